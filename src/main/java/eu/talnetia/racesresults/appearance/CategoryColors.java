/*
 * Turns a sport's stored colour code, or a picker's result code, into its drawable and colour
 * resources. Codes are matched by a linear scan of the 20 constants, while result codes index
 * values() directly. Renaming a constant leaves stored codes unmatched, so they fall back to
 * COLOR01. Reordering changes which colour a result code stands for.
 */
package eu.talnetia.racesresults.appearance;

import eu.talnetia.racesresults.R;

/**
 * Sport colours. The name is the code stored in T_SPORTS.sport_color; the ordinal is SetColor's
 * result code.
 */
public enum CategoryColors {
    COLOR01(R.drawable.color_01, R.drawable.circle_01, R.color.category_01),
    COLOR02(R.drawable.color_02, R.drawable.circle_02, R.color.category_02),
    COLOR03(R.drawable.color_03, R.drawable.circle_03, R.color.category_03),
    COLOR04(R.drawable.color_04, R.drawable.circle_04, R.color.category_04),
    COLOR05(R.drawable.color_05, R.drawable.circle_05, R.color.category_05),
    COLOR06(R.drawable.color_06, R.drawable.circle_06, R.color.category_06),
    COLOR07(R.drawable.color_07, R.drawable.circle_07, R.color.category_07),
    COLOR08(R.drawable.color_08, R.drawable.circle_08, R.color.category_08),
    COLOR09(R.drawable.color_09, R.drawable.circle_09, R.color.category_09),
    COLOR10(R.drawable.color_10, R.drawable.circle_10, R.color.category_10),
    COLOR11(R.drawable.color_11, R.drawable.circle_11, R.color.category_11),
    COLOR12(R.drawable.color_12, R.drawable.circle_12, R.color.category_12),
    COLOR13(R.drawable.color_13, R.drawable.circle_13, R.color.category_13),
    COLOR14(R.drawable.color_14, R.drawable.circle_14, R.color.category_14),
    COLOR15(R.drawable.color_15, R.drawable.circle_15, R.color.category_15),
    COLOR16(R.drawable.color_16, R.drawable.circle_16, R.color.category_16),
    COLOR17(R.drawable.color_17, R.drawable.circle_17, R.color.category_17),
    COLOR18(R.drawable.color_18, R.drawable.circle_18, R.color.category_18),
    COLOR19(R.drawable.color_19, R.drawable.circle_19, R.color.category_19),
    COLOR20(R.drawable.color_20, R.drawable.circle_20, R.color.category_20);

    /** Colour picker button background. */
    public final int drawableId;
    private final int circle;
    private final int color;

    CategoryColors(int drawableId, int circle, int color) {
        this.drawableId = drawableId;
        this.circle = circle;
        this.color = color;
    }

    /**
     * Returns the constant's name, the same string getColorByCategory matches, so a stored code
     * reads back as the same colour.
     */
    public String getCode() {
        return name();
    }

    /** Circle behind a sport icon. */
    public int getCircle() {
        return circle;
    }

    /** Background of a result's date. */
    public int getColor() {
        return color;
    }

    /** A code that is no constant, such as the "COLOR00" default or null, gives COLOR01. */
    public static CategoryColors getColorByCategory(String code) {
        for (CategoryColors color : values()) {
            // The match is exact and case-sensitive, so "color01" does not find COLOR01.
            if (color.name().equals(code)) return color;
        }
        return COLOR01;
    }

    public static CategoryColors getColorByResult(int ordinal) {
        // An ordinal outside 0 to 19 throws ArrayIndexOutOfBoundsException; unlike
        // getColorByCategory, there is no fallback.
        return values()[ordinal];
    }
}
