/*
 * Holds fixed id arrays, one per widget kind, plus int constants that name positions inside those
 * arrays. A caller pairs an array such as menuAttrIds with a constant of the same prefix, such as
 * menuAttrIndex19, to reach one entry. Each constant's value is the number at the end of its name.
 * Nothing links a constant to its array except that prefix, so a constant stays right only while
 * its array keeps the same length and order. The class holds only static final fields and has no
 * methods or other state.
 */
package app.ui.resources;

/**
 * Styleable attribute arrays and the indices of their entries.
 */

public final class ResourceIndex {
    /* Position of an attribute within the matching attribute array below. */
    public static final int buttonAttrIndex5 = 5;
    /**
     * sliderAttrIds has seven entries, so slider positions run 0 to 6; sliderAttrIndex2 reaches
     * the third id, 0x7f04009b.
     */
    public static final int sliderAttrIndex2 = 2;
    /**
     * menuAttrIds has 21 entries, so menu constants must stay within 0 to 20; position 6 holds
     * 0x7f040048, the first id after the six leading 0x0101 entries.
     */
    public static final int menuAttrIndex6 = 6;
    /**
     * snackbarAttrIds holds three ids, which snackbarAttrIndex0 to 2 cover completely; index 1 is
     * 0x0101057f, the same id recyclerAttrIds keeps at its own index 1.
     */
    public static final int snackbarAttrIndex1 = 1;
    /**
     * tintAttrIds has eight entries; tintAttrIndex4 selects 0x7f040048, an id that buttonAttrIds
     * places at position 1 instead, so a constant from one array gives the wrong entry if used on
     * another.
     */
    public static final int tintAttrIndex5 = 5;
    public static final int textAppearanceAttrIndex5 = 5;
    /**
     * textAppearanceAttrIds has 63 entries, seven full rows of eight plus seven, so its constants
     * range 0 to 62; counting from 56 at the start of the last row, textAppearanceAttrIndex59
     * lands on 0x7f0402e9.
     */
    public static final int textAppearanceAttrIndex59 = 59;
    /**
     * buttonAttrIndex6 reads 0x7f040057, the last of the consecutive run 0x7f040053 to 0x7f040057
     * that starts at index 2.
     */
    public static final int buttonAttrIndex6 = 6;
    public static final int sliderAttrIndex3 = 3;
    public static final int menuAttrIndex7 = 7;
    public static final int snackbarAttrIndex2 = 2;
    public static final int tintAttrIndex6 = 6;
    public static final int textAppearanceAttrIndex6 = 6;
    public static final int textAppearanceAttrIndex60 = 60;
    public static final int buttonAttrIndex7 = 7;
    public static final int sliderAttrIndex4 = 4;
    public static final int menuAttrIndex8 = 8;
    public static final int tintAttrIndex7 = 7;
    public static final int textAppearanceAttrIndex7 = 7;
    public static final int textAppearanceAttrIndex61 = 61;
    public static final int buttonAttrIndex8 = 8;
    public static final int sliderAttrIndex5 = 5;
    public static final int menuAttrIndex9 = 9;
    /**
     * expandableAttrIds has two entries, so expandableAttrIndex0 and expandableAttrIndex1 are its
     * whole range.
     */
    public static final int expandableAttrIndex0 = 0;
    public static final int textAppearanceAttrIndex8 = 8;
    public static final int textAppearanceAttrIndex62 = 62;
    public static final int buttonAttrIndex9 = 9;
    public static final int sliderAttrIndex6 = 6;
    public static final int menuAttrIndex10 = 10;
    public static final int expandableAttrIndex1 = 1;
    /**
     * motionAttrIds holds 26 ids, and motionAttrIndex0 to motionAttrIndex25 each name the entry
     * counted from zero; index 23, for example, is 0x7f04031b.
     */
    public static final int motionAttrIndex0 = 0;
    public static final int textAppearanceAttrIndex9 = 9;
    public static final int buttonAttrIndex10 = 10;
    public static final int menuAttrIndex11 = 11;
    public static final int motionAttrIndex1 = 1;
    public static final int textAppearanceAttrIndex10 = 10;
    /**
     * timePickerAttrIds has three entries; index 0 holds 0x01010034, which snackbarAttrIds and
     * toolbarAttrIds also keep at index 0.
     */
    public static final int timePickerAttrIndex0 = 0;
    public static final int buttonAttrIndex11 = 11;
    /**
     * switchAttrIds has two entries, reached by switchAttrIndex0 and switchAttrIndex1.
     */
    public static final int switchAttrIndex0 = 0;
    public static final int menuAttrIndex12 = 12;
    /**
     * rangeAttrIds has a single id, so rangeAttrIndex0 is its only position; any larger index
     * throws ArrayIndexOutOfBoundsException.
     */
    public static final int rangeAttrIndex0 = 0;
    public static final int motionAttrIndex2 = 2;
    public static final int textAppearanceAttrIndex11 = 11;
    public static final int timePickerAttrIndex1 = 1;
    public static final int switchAttrIndex1 = 1;
    public static final int menuAttrIndex13 = 13;
    public static final int motionAttrIndex3 = 3;
    public static final int textAppearanceAttrIndex12 = 12;
    public static final int timePickerAttrIndex2 = 2;
    /**
     * toolbarAttrIds has 42 entries, so toolbar constants must stay within 0 to 41; the first
     * seven positions hold 0x0101 ids, and toolbarAttrIndex7 is the first 0x7f04 one, 0x7f040088.
     */
    public static final int toolbarAttrIndex0 = 0;
    public static final int menuAttrIndex14 = 14;
    /**
     * carouselAttrIndex20 reads 0x7f04025a, the id just before the 0x7f0402c4 and 0x7f0402c7 pair
     * at positions 21 and 22.
     */
    public static final int carouselAttrIndex0 = 0;
    public static final int motionAttrIndex4 = 4;
    public static final int textAppearanceAttrIndex13 = 13;
    public static final int toolbarAttrIndex1 = 1;
    /**
     * tabAttrIds has three entries; tabAttrIndex1 reads 0x7f040249, the same id that shapeAttrIds
     * holds as its only entry.
     */
    public static final int tabAttrIndex0 = 0;
    public static final int menuAttrIndex15 = 15;
    public static final int carouselAttrIndex1 = 1;
    public static final int motionAttrIndex5 = 5;
    public static final int textAppearanceAttrIndex14 = 14;
    public static final int toolbarAttrIndex2 = 2;
    public static final int tabAttrIndex1 = 1;
    public static final int menuAttrIndex16 = 16;
    public static final int carouselAttrIndex2 = 2;
    public static final int motionAttrIndex6 = 6;
    public static final int textAppearanceAttrIndex15 = 15;
    public static final int toolbarAttrIndex3 = 3;
    public static final int tabAttrIndex2 = 2;
    /**
     * menuAttrIndex19 reads 0x7f0402f3 and menuAttrIndex20 the final menu id, 0x7f0402f4.
     */
    public static final int menuAttrIndex19 = 19;
    public static final int carouselAttrIndex3 = 3;
    public static final int motionAttrIndex7 = 7;
    public static final int textAppearanceAttrIndex16 = 16;
    public static final int toolbarAttrIndex4 = 4;
    public static final int menuAttrIndex20 = 20;
    public static final int carouselAttrIndex4 = 4;
    public static final int motionAttrIndex8 = 8;
    public static final int textAppearanceAttrIndex17 = 17;
    public static final int toolbarAttrIndex5 = 5;
    /**
     * textInputAttrIds has two entries, reached by textInputAttrIndex0 and textInputAttrIndex1.
     */
    public static final int textInputAttrIndex0 = 0;
    public static final int carouselAttrIndex5 = 5;
    public static final int motionAttrIndex9 = 9;
    public static final int textAppearanceAttrIndex18 = 18;
    public static final int toolbarAttrIndex6 = 6;
    public static final int textInputAttrIndex1 = 1;
    /**
     * progressAttrIds has three entries; its last two, 0x7f0402c2 and 0x7f0402d7, also sit in
     * sliderAttrIds at positions 4 and 6, so progressAttrIndex1 and sliderAttrIndex4 name one id
     * through different numbers.
     */
    public static final int progressAttrIndex0 = 0;
    public static final int carouselAttrIndex6 = 6;
    public static final int motionAttrIndex10 = 10;
    public static final int textAppearanceAttrIndex19 = 19;
    public static final int toolbarAttrIndex7 = 7;
    public static final int progressAttrIndex1 = 1;
    public static final int carouselAttrIndex7 = 7;
    public static final int motionAttrIndex11 = 11;
    public static final int textAppearanceAttrIndex20 = 20;
    public static final int toolbarAttrIndex8 = 8;
    /**
     * checkBoxAttrIds has two entries; index 0 is 0x7f040051, which is also the single entry of
     * badgeAttrIds.
     */
    public static final int checkBoxAttrIndex0 = 0;
    public static final int progressAttrIndex2 = 2;
    public static final int carouselAttrIndex8 = 8;
    public static final int motionAttrIndex12 = 12;
    public static final int textAppearanceAttrIndex21 = 21;
    public static final int toolbarAttrIndex9 = 9;
    public static final int checkBoxAttrIndex1 = 1;
    public static final int carouselAttrIndex9 = 9;
    public static final int motionAttrIndex13 = 13;
    public static final int textAppearanceAttrIndex22 = 22;
    public static final int toolbarAttrIndex10 = 10;
    /**
     * navigationAttrIds has ten entries, so navigation constants lie in 0 to 9; indices 1 through
     * 4 walk the consecutive ids 0x7f04010a to 0x7f04010d.
     */
    public static final int navigationAttrIndex1 = 1;
    public static final int carouselAttrIndex10 = 10;
    public static final int motionAttrIndex14 = 14;
    public static final int textAppearanceAttrIndex23 = 23;
    public static final int toolbarAttrIndex11 = 11;
    /**
     * cardAttrIds has 17 entries; cardAttrIndex15 reads 0x7f0402d0, and cardAttrIndex16 reads the
     * last id, 0x7f04037b.
     */
    public static final int cardAttrIndex0 = 0;
    public static final int navigationAttrIndex2 = 2;
    public static final int carouselAttrIndex11 = 11;
    public static final int motionAttrIndex15 = 15;
    public static final int textAppearanceAttrIndex24 = 24;
    public static final int toolbarAttrIndex12 = 12;
    public static final int cardAttrIndex1 = 1;
    public static final int navigationAttrIndex3 = 3;
    public static final int carouselAttrIndex12 = 12;
    public static final int motionAttrIndex16 = 16;
    public static final int textAppearanceAttrIndex25 = 25;
    public static final int toolbarAttrIndex13 = 13;
    public static final int cardAttrIndex2 = 2;
    public static final int navigationAttrIndex4 = 4;
    public static final int carouselAttrIndex13 = 13;
    public static final int motionAttrIndex17 = 17;
    public static final int textAppearanceAttrIndex26 = 26;
    public static final int toolbarAttrIndex14 = 14;
    public static final int cardAttrIndex3 = 3;
    public static final int navigationAttrIndex6 = 6;
    public static final int carouselAttrIndex14 = 14;
    public static final int motionAttrIndex18 = 18;
    public static final int textAppearanceAttrIndex27 = 27;
    public static final int toolbarAttrIndex15 = 15;
    public static final int cardAttrIndex4 = 4;
    public static final int navigationAttrIndex7 = 7;
    public static final int carouselAttrIndex15 = 15;
    public static final int motionAttrIndex19 = 19;
    public static final int textAppearanceAttrIndex28 = 28;
    public static final int toolbarAttrIndex16 = 16;
    public static final int cardAttrIndex5 = 5;
    public static final int navigationAttrIndex8 = 8;
    public static final int carouselAttrIndex16 = 16;
    public static final int motionAttrIndex20 = 20;
    public static final int textAppearanceAttrIndex29 = 29;
    public static final int toolbarAttrIndex17 = 17;
    public static final int cardAttrIndex6 = 6;
    public static final int navigationAttrIndex9 = 9;
    public static final int carouselAttrIndex17 = 17;
    public static final int motionAttrIndex21 = 21;
    public static final int textAppearanceAttrIndex30 = 30;
    public static final int toolbarAttrIndex18 = 18;
    public static final int cardAttrIndex7 = 7;
    public static final int carouselAttrIndex18 = 18;
    public static final int motionAttrIndex22 = 22;
    public static final int textAppearanceAttrIndex31 = 31;
    /**
     * themeAttrIds has eight entries, reached by themeAttrIndex0 to themeAttrIndex7; its index 0,
     * 0x010100d4, is also position 0 of menuAttrIds and carouselAttrIds.
     */
    public static final int themeAttrIndex0 = 0;
    public static final int toolbarAttrIndex19 = 19;
    public static final int cardAttrIndex8 = 8;
    /**
     * appBarAttrIds has ten entries; its first four ids equal menuAttrIds positions 1 to 4, so
     * appBarAttrIndex0 and menuAttrIndex1 reach the same id from different arrays.
     */
    public static final int appBarAttrIndex0 = 0;
    public static final int carouselAttrIndex19 = 19;
    public static final int motionAttrIndex23 = 23;
    public static final int textAppearanceAttrIndex32 = 32;
    public static final int themeAttrIndex1 = 1;
    public static final int toolbarAttrIndex20 = 20;
    public static final int cardAttrIndex9 = 9;
    public static final int appBarAttrIndex1 = 1;
    public static final int carouselAttrIndex20 = 20;
    public static final int motionAttrIndex24 = 24;
    public static final int textAppearanceAttrIndex33 = 33;
    public static final int themeAttrIndex2 = 2;
    public static final int toolbarAttrIndex21 = 21;
    public static final int cardAttrIndex10 = 10;
    public static final int appBarAttrIndex2 = 2;
    public static final int motionAttrIndex25 = 25;
    public static final int textAppearanceAttrIndex34 = 34;
    public static final int themeAttrIndex3 = 3;
    public static final int toolbarAttrIndex22 = 22;
    public static final int cardAttrIndex11 = 11;
    public static final int appBarAttrIndex3 = 3;
    /**
     * shapeAttrIds has one entry, so shapeAttrIndex0 is its only valid position.
     */
    public static final int shapeAttrIndex0 = 0;
    public static final int textAppearanceAttrIndex35 = 35;
    public static final int themeAttrIndex4 = 4;
    public static final int toolbarAttrIndex23 = 23;
    public static final int cardAttrIndex12 = 12;
    public static final int appBarAttrIndex4 = 4;
    /**
     * searchAttrIds has 16 entries, the first twelve with the 0x0101 prefix; searchAttrIndex12 is
     * therefore the first 0x7f04 id, 0x7f040176, and searchAttrIndex14 is 0x7f040322.
     */
    public static final int searchAttrIndex0 = 0;
    public static final int textAppearanceAttrIndex36 = 36;
    public static final int themeAttrIndex5 = 5;
    public static final int toolbarAttrIndex24 = 24;
    public static final int cardAttrIndex15 = 15;
    public static final int appBarAttrIndex5 = 5;
    /**
     * colorAttrIds holds a single id, so colorAttrIndex0 is its only position.
     */
    public static final int colorAttrIndex0 = 0;
    public static final int searchAttrIndex1 = 1;
    public static final int textAppearanceAttrIndex37 = 37;
    public static final int themeAttrIndex6 = 6;
    public static final int toolbarAttrIndex25 = 25;
    public static final int cardAttrIndex16 = 16;
    public static final int appBarAttrIndex6 = 6;
    public static final int searchAttrIndex2 = 2;
    public static final int textAppearanceAttrIndex38 = 38;
    public static final int themeAttrIndex7 = 7;
    public static final int toolbarAttrIndex26 = 26;
    public static final int appBarAttrIndex7 = 7;
    /**
     * dividerAttrIds holds only 0x7f040058, reached by dividerAttrIndex0.
     */
    public static final int dividerAttrIndex0 = 0;
    public static final int searchAttrIndex3 = 3;
    public static final int textAppearanceAttrIndex39 = 39;
    public static final int toolbarAttrIndex27 = 27;
    public static final int badgeAttrIndex0 = 0;
    public static final int appBarAttrIndex8 = 8;
    public static final int searchAttrIndex4 = 4;
    public static final int textAppearanceAttrIndex40 = 40;
    /**
     * pickerAttrIds has two consecutive ids, 0x7f040218 and 0x7f040219, at positions 0 and 1.
     */
    public static final int pickerAttrIndex0 = 0;
    public static final int toolbarAttrIndex28 = 28;
    public static final int appBarAttrIndex9 = 9;
    /**
     * stateListAttrIds has ten entries reached by stateListAttrIndex0 to 9; positions 4 and 5 jump
     * from 0x7f0400f1 to 0x7f0400f3, so a position cannot be worked out by subtracting the first
     * id from an id.
     */
    public static final int stateListAttrIndex0 = 0;
    public static final int searchAttrIndex5 = 5;
    public static final int textAppearanceAttrIndex41 = 41;
    public static final int pickerAttrIndex1 = 1;
    public static final int toolbarAttrIndex29 = 29;
    /**
     * dialogAttrIds has two entries, reached by dialogAttrIndex0 and dialogAttrIndex1.
     */
    public static final int dialogAttrIndex0 = 0;
    public static final int stateListAttrIndex1 = 1;
    public static final int searchAttrIndex6 = 6;
    public static final int textAppearanceAttrIndex42 = 42;
    public static final int toolbarAttrIndex30 = 30;
    public static final int dialogAttrIndex1 = 1;
    /**
     * fontAttrIds and fontFamilyAttrIds hold the same two ids in the same order, so fontAttrIndex1
     * and fontFamilyAttrIndex1 both select 0x7f04037c.
     */
    public static final int fontAttrIndex0 = 0;
    public static final int stateListAttrIndex2 = 2;
    public static final int searchAttrIndex7 = 7;
    public static final int textAppearanceAttrIndex43 = 43;
    /**
     * chipAttrIds has seven entries, and chipAttrIndex6 reads the last one, 0x7f04037e.
     */
    public static final int chipAttrIndex0 = 0;
    public static final int toolbarAttrIndex31 = 31;
    public static final int fontAttrIndex1 = 1;
    public static final int stateListAttrIndex3 = 3;
    public static final int searchAttrIndex8 = 8;
    public static final int textAppearanceAttrIndex44 = 44;
    public static final int chipAttrIndex1 = 1;
    public static final int toolbarAttrIndex32 = 32;
    /**
     * drawerAttrIds has three entries, covered by drawerAttrIndex0 to 2.
     */
    public static final int drawerAttrIndex0 = 0;
    public static final int stateListAttrIndex4 = 4;
    public static final int searchAttrIndex9 = 9;
    public static final int textAppearanceAttrIndex45 = 45;
    public static final int chipAttrIndex2 = 2;
    public static final int toolbarAttrIndex33 = 33;
    public static final int drawerAttrIndex1 = 1;
    public static final int fontFamilyAttrIndex0 = 0;
    public static final int stateListAttrIndex5 = 5;
    public static final int searchAttrIndex10 = 10;
    public static final int textAppearanceAttrIndex46 = 46;
    public static final int chipAttrIndex3 = 3;
    public static final int toolbarAttrIndex34 = 34;
    public static final int drawerAttrIndex2 = 2;
    public static final int fontFamilyAttrIndex1 = 1;
    public static final int stateListAttrIndex6 = 6;
    public static final int searchAttrIndex12 = 12;
    public static final int textAppearanceAttrIndex47 = 47;
    public static final int chipAttrIndex4 = 4;
    public static final int toolbarAttrIndex35 = 35;
    public static final int stateListAttrIndex7 = 7;
    public static final int searchAttrIndex14 = 14;
    public static final int textAppearanceAttrIndex48 = 48;
    public static final int chipAttrIndex5 = 5;
    public static final int toolbarAttrIndex36 = 36;
    /**
     * spinnerAttrIds has one entry, so spinnerAttrIndex0 is its only position.
     */
    public static final int spinnerAttrIndex0 = 0;
    /**
     * radioAttrIds holds only 0x7f0402c4 and 0x7f0402c7, the pair that toolbarAttrIds keeps at
     * positions 37 and 38.
     */
    public static final int radioAttrIndex0 = 0;
    public static final int stateListAttrIndex8 = 8;
    public static final int textAppearanceAttrIndex49 = 49;
    public static final int chipAttrIndex6 = 6;
    public static final int toolbarAttrIndex37 = 37;
    public static final int radioAttrIndex1 = 1;
    public static final int stateListAttrIndex9 = 9;
    /**
     * sheetAttrIds has one entry, reached by sheetAttrIndex0.
     */
    public static final int sheetAttrIndex0 = 0;
    public static final int textAppearanceAttrIndex50 = 50;
    public static final int toolbarAttrIndex39 = 39;
    public static final int menuAttrIndex0 = 0;
    public static final int textAppearanceAttrIndex51 = 51;
    public static final int buttonAttrIndex0 = 0;
    public static final int toolbarAttrIndex40 = 40;
    public static final int menuAttrIndex1 = 1;
    /**
     * recyclerAttrIds has three entries, covered by recyclerAttrIndex0 to 2.
     */
    public static final int recyclerAttrIndex0 = 0;
    public static final int tintAttrIndex0 = 0;
    public static final int textAppearanceAttrIndex0 = 0;
    public static final int textAppearanceAttrIndex52 = 52;
    public static final int buttonAttrIndex1 = 1;
    public static final int toolbarAttrIndex41 = 41;
    public static final int menuAttrIndex2 = 2;
    public static final int recyclerAttrIndex1 = 1;
    public static final int tintAttrIndex1 = 1;
    public static final int textAppearanceAttrIndex1 = 1;
    public static final int textAppearanceAttrIndex55 = 55;
    public static final int buttonAttrIndex2 = 2;
    public static final int menuAttrIndex3 = 3;
    public static final int recyclerAttrIndex2 = 2;
    public static final int tintAttrIndex2 = 2;
    public static final int textAppearanceAttrIndex2 = 2;
    public static final int textAppearanceAttrIndex56 = 56;
    public static final int buttonAttrIndex3 = 3;
    public static final int sliderAttrIndex0 = 0;
    public static final int menuAttrIndex4 = 4;
    public static final int tintAttrIndex3 = 3;
    public static final int textAppearanceAttrIndex3 = 3;
    public static final int textAppearanceAttrIndex57 = 57;
    public static final int buttonAttrIndex4 = 4;
    public static final int sliderAttrIndex1 = 1;
    public static final int menuAttrIndex5 = 5;
    public static final int snackbarAttrIndex0 = 0;
    public static final int tintAttrIndex4 = 4;
    public static final int textAppearanceAttrIndex4 = 4;
    public static final int textAppearanceAttrIndex58 = 58;

    /**
     * Ids are listed in ascending numeric order in this array and in every array below. Inserting
     * or removing one shifts each later position, so every constant for that array past the change
     * would need the same shift. final fixes only the array reference, so the constants also
     * depend on no caller writing into these elements.
     */
    public static final int[] themeAttrIds = {
        0x010100d4, 0x0101048f, 0x01010540, 0x7f040133, 0x7f040147, 0x7f04021b, 0x7f04021c, 0x7f0402f1,
    };

    public static final int[] pickerAttrIds = {
        0x7f040218, 0x7f040219,
    };

    public static final int[] chipAttrIds = {
        0x7f040040, 0x7f04004a, 0x7f04004c, 0x7f040197, 0x7f040251, 0x7f040277, 0x7f04037e,
    };

    /**
     * Thirteen entries, positions 0 to 12; the same 0x7f0402c4 and 0x7f0402c7 pair closing this
     * array also closes radioAttrIds, at different positions.
     */
    public static final int[] buttonAttrIds = {
        0x01010440, 0x7f040048, 0x7f040053, 0x7f040054, 0x7f040055, 0x7f040056, 0x7f040057, 0x7f040059,
        0x7f04005a, 0x7f04005b, 0x7f040183, 0x7f0402c4, 0x7f0402c7,
    };

    /**
     * Forty-two entries in five full rows of eight plus two, so the last valid position is 41,
     * which toolbarAttrIndex41 reads as 0x7f04033f.
     */
    public static final int[] toolbarAttrIds = {
        0x01010034, 0x01010095, 0x01010098, 0x010100ab, 0x0101011f, 0x0101014f, 0x010101e5, 0x7f040088,
        0x7f040089, 0x7f04008c, 0x7f04008d, 0x7f04008f, 0x7f040090, 0x7f040091, 0x7f040093, 0x7f040094,
        0x7f040095, 0x7f040096, 0x7f040097, 0x7f040098, 0x7f040099, 0x7f04009e, 0x7f04009f, 0x7f0400a0,
        0x7f0400a2, 0x7f0400af, 0x7f0400b0, 0x7f0400b1, 0x7f0400b2, 0x7f0400b3, 0x7f0400b4, 0x7f0400b5,
        0x7f04013e, 0x7f04018e, 0x7f04019a, 0x7f04019e, 0x7f0402b4, 0x7f0402c4, 0x7f0402c7, 0x7f0402d0,
        0x7f04033b, 0x7f04033f,
    };

    public static final int[] sliderAttrIds = {
        0x7f040087, 0x7f04009a, 0x7f04009b, 0x7f04009c, 0x7f0402c2, 0x7f0402d6, 0x7f0402d7,
    };

    public static final int[] switchAttrIds = {
        0x7f0400ab, 0x7f0400ae,
    };

    public static final int[] tabAttrIds = {
        0x7f0400ac, 0x7f040249, 0x7f0402c3,
    };

    public static final int[] textInputAttrIds = {
        0x7f0401d8, 0x7f0401d9,
    };

    public static final int[] checkBoxAttrIds = {
        0x7f040051, 0x7f040052,
    };

    /**
     * Seventeen entries; 0x0101000e at index 0 is also the first entry of textAppearanceAttrIds.
     */
    public static final int[] cardAttrIds = {
        0x0101000e, 0x7f040048, 0x7f040049, 0x7f04005c, 0x7f040133, 0x7f04013e, 0x7f040157, 0x7f040158,
        0x7f04018e, 0x7f040198, 0x7f040253, 0x7f0402a4, 0x7f0402b4, 0x7f0402c4, 0x7f0402c7, 0x7f0402d0,
        0x7f04037b,
    };

    public static final int[] badgeAttrIds = {
        0x7f040051,
    };

    public static final int[] dialogAttrIds = {
        0x7f0401c1, 0x7f04021f,
    };

    public static final int[] drawerAttrIds = {
        0x01010109, 0x01010200, 0x7f040180,
    };

    public static final int[] spinnerAttrIds = {
        0x01010220,
    };

    /**
     * Twenty-one entries in rows of eight, eight and five, giving positions 0 to 20.
     */
    public static final int[] menuAttrIds = {
        0x010100d4, 0x010101b7, 0x010101b8, 0x010101b9, 0x010101ba, 0x010101e5, 0x7f040048, 0x7f040049,
        0x7f0400f2, 0x7f040133, 0x7f040199, 0x7f04019b, 0x7f04019c, 0x7f04019d, 0x7f04019f, 0x7f0401a0,
        0x7f0402b4, 0x7f0402c4, 0x7f0402c7, 0x7f0402f3, 0x7f0402f4,
    };

    public static final int[] progressAttrIds = {
        0x7f040086, 0x7f0402c2, 0x7f0402d7,
    };

    public static final int[] navigationAttrIds = {
        0x0101020d, 0x7f04010a, 0x7f04010b, 0x7f04010c, 0x7f04010d, 0x7f040276, 0x7f0402aa, 0x7f040392,
        0x7f040393, 0x7f040394,
    };

    public static final int[] appBarAttrIds = {
        0x010101b7, 0x010101b8, 0x010101b9, 0x010101ba, 0x7f0401b1, 0x7f0401ba, 0x7f0401bb, 0x7f0401c2,
        0x7f0401c3, 0x7f0401c7,
    };

    public static final int[] fontAttrIds = {
        0x7f04007a, 0x7f04037c,
    };

    /**
     * Same contents as fontAttrIds, but each initializer creates its own array object, so a write
     * into one is not seen through the other.
     */
    public static final int[] fontFamilyAttrIds = {
        0x7f04007a, 0x7f04037c,
    };

    public static final int[] radioAttrIds = {
        0x7f0402c4, 0x7f0402c7,
    };

    public static final int[] recyclerAttrIds = {
        0x010104b6, 0x0101057f, 0x7f04021e,
    };

    public static final int[] snackbarAttrIds = {
        0x01010034, 0x0101057f, 0x7f04021e,
    };

    public static final int[] expandableAttrIds = {
        0x7f0400ad, 0x7f0401ca,
    };

    public static final int[] rangeAttrIds = {
        0x7f040272,
    };

    /**
     * Twenty-three entries in rows of eight, eight and seven, giving positions 0 to 22.
     */
    public static final int[] carouselAttrIds = {
        0x010100d4, 0x010100dd, 0x0101011f, 0x7f040133, 0x7f040187, 0x7f0401b0, 0x7f0401b2, 0x7f0401b4,
        0x7f0401b5, 0x7f0401b6, 0x7f0401b7, 0x7f0401ba, 0x7f0401bb, 0x7f0401bc, 0x7f0401bd, 0x7f0401be,
        0x7f0401bf, 0x7f0401c0, 0x7f0401c4, 0x7f0401c7, 0x7f04025a, 0x7f0402c4, 0x7f0402c7,
    };

    public static final int[] shapeAttrIds = {
        0x7f040249,
    };

    public static final int[] colorAttrIds = {
        0x7f0401ad,
    };

    public static final int[] dividerAttrIds = {
        0x7f040058,
    };

    public static final int[] stateListAttrIds = {
        0x7f0400ed, 0x7f0400ee, 0x7f0400ef, 0x7f0400f0, 0x7f0400f1, 0x7f0400f3, 0x7f0400f4, 0x7f0400f5,
        0x7f0400f6, 0x7f0400f7,
    };

    public static final int[] tintAttrIds = {
        0x0101011f, 0x7f040020, 0x7f040031, 0x7f040045, 0x7f040048, 0x7f040049, 0x7f040133, 0x7f04024f,
    };

    /**
     * The run of consecutive ids breaks after 0x7f040319 at index 22, so from position 23 on, a
     * position no longer equals the id minus 0x7f040303.
     */
    public static final int[] motionAttrIds = {
        0x7f040303, 0x7f040304, 0x7f040305, 0x7f040306, 0x7f040307, 0x7f040308, 0x7f040309, 0x7f04030a,
        0x7f04030b, 0x7f04030c, 0x7f04030d, 0x7f04030e, 0x7f04030f, 0x7f040310, 0x7f040311, 0x7f040312,
        0x7f040313, 0x7f040314, 0x7f040315, 0x7f040316, 0x7f040317, 0x7f040318, 0x7f040319, 0x7f04031b,
        0x7f04031c, 0x7f04031d,
    };

    /**
     * Sixteen entries; 0x01010095 and 0x01010098 at positions 0 and 3 also appear in
     * toolbarAttrIds at positions 1 and 2.
     */
    public static final int[] searchAttrIds = {
        0x01010095, 0x01010096, 0x01010097, 0x01010098, 0x0101009a, 0x0101009b, 0x01010161, 0x01010162,
        0x01010163, 0x01010164, 0x010103ac, 0x01010585, 0x7f040176, 0x7f04017e, 0x7f040322, 0x7f04033e,
    };

    public static final int[] sheetAttrIds = {
        0x7f04033c,
    };

    /**
     * Sixty-three entries; 0x7f0402c4 sits at index 53 here, against index 37 in toolbarAttrIds
     * and 11 in buttonAttrIds, so each position is only meaningful with its own array.
     */
    public static final int[] textAppearanceAttrIds = {
        0x0101000e, 0x0101009a, 0x01010150, 0x7f040062, 0x7f040063, 0x7f040064, 0x7f040065, 0x7f040066,
        0x7f040067, 0x7f040068, 0x7f040069, 0x7f04006a, 0x7f04006b, 0x7f04006c, 0x7f0400f8, 0x7f0400f9,
        0x7f0400fa, 0x7f0400fb, 0x7f0400fc, 0x7f0400fd, 0x7f040136, 0x7f040137, 0x7f040138, 0x7f040139,
        0x7f04013a, 0x7f04013b, 0x7f04013f, 0x7f040140, 0x7f040141, 0x7f040142, 0x7f040143, 0x7f040144,
        0x7f040145, 0x7f040148, 0x7f040189, 0x7f04018a, 0x7f04018b, 0x7f04018c, 0x7f040191, 0x7f040192,
        0x7f040193, 0x7f040194, 0x7f04028b, 0x7f04028c, 0x7f04028d, 0x7f04028e, 0x7f04028f, 0x7f040298,
        0x7f040299, 0x7f04029a, 0x7f0402a0, 0x7f0402a1, 0x7f0402a2, 0x7f0402c4, 0x7f0402c7, 0x7f0402e5,
        0x7f0402e6, 0x7f0402e7, 0x7f0402e8, 0x7f0402e9, 0x7f0402fb, 0x7f0402fc, 0x7f0402fd,
    };

    /**
     * Three entries; positions 1 and 2 hold the consecutive ids 0x7f04013c and 0x7f04013d.
     */
    public static final int[] timePickerAttrIds = {
        0x01010034, 0x7f04013c, 0x7f04013d,
    };

}
