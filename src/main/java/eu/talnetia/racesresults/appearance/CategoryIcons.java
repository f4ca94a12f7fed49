/*
 * Turns a sport's stored icon code, or a picker's result code, into two drawables of the same
 * number: the plain one and the white one. getImageByCategory scans the 45 constants by name and
 * falls back to IMAGE01, while getImageByResult indexes values() by ordinal. The names are what
 * T_SPORTS keeps and the order is what result codes mean. Renaming a constant strands stored
 * codes, and reordering shifts every code after the change.
 */
package eu.talnetia.racesresults.appearance;

import eu.talnetia.racesresults.R;

/**
 * Sport icons. The name is the code stored in T_SPORTS.sport_icon; the ordinal is SetImage's
 * result code.
 */
public enum CategoryIcons {
    IMAGE01(R.drawable.icon_01, R.drawable.icon_white_01),
    IMAGE02(R.drawable.icon_02, R.drawable.icon_white_02),
    IMAGE03(R.drawable.icon_03, R.drawable.icon_white_03),
    IMAGE04(R.drawable.icon_04, R.drawable.icon_white_04),
    IMAGE05(R.drawable.icon_05, R.drawable.icon_white_05),
    IMAGE06(R.drawable.icon_06, R.drawable.icon_white_06),
    IMAGE07(R.drawable.icon_07, R.drawable.icon_white_07),
    IMAGE08(R.drawable.icon_08, R.drawable.icon_white_08),
    IMAGE09(R.drawable.icon_09, R.drawable.icon_white_09),
    IMAGE10(R.drawable.icon_10, R.drawable.icon_white_10),
    IMAGE11(R.drawable.icon_11, R.drawable.icon_white_11),
    IMAGE12(R.drawable.icon_12, R.drawable.icon_white_12),
    IMAGE13(R.drawable.icon_13, R.drawable.icon_white_13),
    IMAGE14(R.drawable.icon_14, R.drawable.icon_white_14),
    IMAGE15(R.drawable.icon_15, R.drawable.icon_white_15),
    IMAGE16(R.drawable.icon_16, R.drawable.icon_white_16),
    IMAGE17(R.drawable.icon_17, R.drawable.icon_white_17),
    IMAGE18(R.drawable.icon_18, R.drawable.icon_white_18),
    IMAGE19(R.drawable.icon_19, R.drawable.icon_white_19),
    IMAGE20(R.drawable.icon_20, R.drawable.icon_white_20),
    IMAGE21(R.drawable.icon_21, R.drawable.icon_white_21),
    IMAGE22(R.drawable.icon_22, R.drawable.icon_white_22),
    IMAGE23(R.drawable.icon_23, R.drawable.icon_white_23),
    IMAGE24(R.drawable.icon_24, R.drawable.icon_white_24),
    IMAGE25(R.drawable.icon_25, R.drawable.icon_white_25),
    IMAGE26(R.drawable.icon_26, R.drawable.icon_white_26),
    IMAGE27(R.drawable.icon_27, R.drawable.icon_white_27),
    IMAGE28(R.drawable.icon_28, R.drawable.icon_white_28),
    IMAGE29(R.drawable.icon_29, R.drawable.icon_white_29),
    IMAGE30(R.drawable.icon_30, R.drawable.icon_white_30),
    IMAGE31(R.drawable.icon_31, R.drawable.icon_white_31),
    IMAGE32(R.drawable.icon_32, R.drawable.icon_white_32),
    IMAGE33(R.drawable.icon_33, R.drawable.icon_white_33),
    IMAGE34(R.drawable.icon_34, R.drawable.icon_white_34),
    IMAGE35(R.drawable.icon_35, R.drawable.icon_white_35),
    IMAGE36(R.drawable.icon_36, R.drawable.icon_white_36),
    IMAGE37(R.drawable.icon_37, R.drawable.icon_white_37),
    IMAGE38(R.drawable.icon_38, R.drawable.icon_white_38),
    IMAGE39(R.drawable.icon_39, R.drawable.icon_white_39),
    IMAGE40(R.drawable.icon_40, R.drawable.icon_white_40),
    IMAGE41(R.drawable.icon_41, R.drawable.icon_white_41),
    IMAGE42(R.drawable.icon_42, R.drawable.icon_white_42),
    IMAGE43(R.drawable.icon_43, R.drawable.icon_white_43),
    IMAGE44(R.drawable.icon_44, R.drawable.icon_white_44),
    IMAGE45(R.drawable.icon_45, R.drawable.icon_white_45);

    /**
     * The icon_NN drawable, as opposed to the icon_white_NN one in imageWhite.
     */
    public final int drawableId;
    /**
     * The icon_white_NN drawable whose number matches drawableId in every constant.
     */
    private final int imageWhite;

    CategoryIcons(int drawableId, int imageWhite) {
        this.drawableId = drawableId;
        this.imageWhite = imageWhite;
    }

    /**
     * The constant's name; passing it to getImageByCategory returns this same constant.
     */
    public String getCode() {
        return name();
    }

    /**
     * The white form of the icon; its number always matches drawableId's.
     */
    public int getImageWhite() {
        return imageWhite;
    }

    /** A code that is no constant, such as the "IMAGE00" default or null, gives IMAGE01. */
    public static CategoryIcons getImageByCategory(String code) {
        // Costs one pass over 45 names per lookup. Any other string, including a lower-case code,
        // ends at IMAGE01.
        for (CategoryIcons image : values()) {
            if (image.name().equals(code)) return image;
        }
        return IMAGE01;
    }

    public static CategoryIcons getImageByResult(int ordinal) {
        // An ordinal outside 0 to 44 throws ArrayIndexOutOfBoundsException instead of falling
        // back.
        return values()[ordinal];
    }
}
