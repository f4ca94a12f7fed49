/*
 * Holds one sport's settings as a plain mutable bean; every field but sportPosition is a String
 * that starts as null, sportPosition is an int that starts at 0, and each setter stores its
 * argument unchanged.
 */
package eu.talnetia.racesresults.model;

@SuppressWarnings("unused")
public class Sport {

    private String sportId;
    private String sportColor;
    private String sportIcon;
    private String sportName;
    private String sportUserId;
    /**
     * As the only int field, an unset position reads as 0 rather than null, which cannot be told
     * apart from a position set to 0.
     */
    private int sportPosition;
    /**
     * Kept as text; nothing here interprets its value.
     */
    private String sportSmallerUnits;

    public String getSportColor() {
        return sportColor;
    }

    public String getSportIcon() {
        return sportIcon;
    }

    public String getSportId() {
        return sportId;
    }

    public String getSportName() {
        return sportName;
    }

    public int getSportPosition() {
        return sportPosition;
    }

    public String getSportSmallerUnits() {
        return sportSmallerUnits;
    }

    public String getSportUserId() {
        return sportUserId;
    }

    public void setSportColor(String sportColor) {
        this.sportColor = sportColor;
    }

    public void setSportIcon(String sportIcon) {
        this.sportIcon = sportIcon;
    }

    public void setSportId(String sportId) {
        this.sportId = sportId;
    }

    public void setSportName(String sportName) {
        this.sportName = sportName;
    }

    public void setSportPosition(int sportPosition) {
        this.sportPosition = sportPosition;
    }

    public void setSportSmallerUnits(String sportSmallerUnits) {
        this.sportSmallerUnits = sportSmallerUnits;
    }

    public void setSportUserId(String sportUserId) {
        this.sportUserId = sportUserId;
    }
}
