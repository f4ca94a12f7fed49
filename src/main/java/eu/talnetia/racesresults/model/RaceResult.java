/*
 * Holds one race result as a plain mutable bean: every field is a String that starts as null, and
 * each setter stores its argument as given, with no parsing, trimming or range checks, so numbers,
 * dates and flags are kept as whatever text the caller supplies.
 */
package eu.talnetia.racesresults.model;

/**
 * Only silences warnings about members that nothing in the project calls; it changes no behaviour.
 */
@SuppressWarnings("unused")
public class RaceResult {

    /**
     * Nothing here generates this identifier or checks that it is unique, so callers must set it
     * before relying on it.
     */
    private String resultId;
    private String resultDate;
    private String resultSport;
    private String resultNote;
    /**
     * Distance is stored in two independent fields; the class does not combine kilometres and
     * metres or keep them consistent.
     */
    private String resultLengthKm;
    private String resultLengthM;
    /**
     * The combined time and its hours, minutes and seconds parts are four separate fields with
     * separate setters.
     */
    private String resultTime;
    private String resultTimeHours;
    private String resultTimeMinutes;
    private String resultTimeSeconds;
    /**
     * Overall position, field size and percentage are stored independently; no percentage is
     * computed from the other two here.
     */
    private String resultPosition;
    private String resultAmount;
    private String resultPercentage;
    private String resultNoteMore;
    private String resultUrl;
    /**
     * Category position and amount mirror the overall pair and likewise get no checks, for example
     * that position does not exceed amount.
     */
    private String resultCategoryPosition;
    private String resultCategoryAmount;
    private String resultLocation;
    /**
     * Stored as text rather than a boolean, so any value a caller passes, including null, is kept
     * unchanged.
     */
    private String resultUnfinished;

    public String getResultAmount() {
        return resultAmount;
    }

    public String getResultCategoryAmount() {
        return resultCategoryAmount;
    }

    public String getResultCategoryPosition() {
        return resultCategoryPosition;
    }

    public String getResultDate() {
        return resultDate;
    }

    public String getResultId() {
        return resultId;
    }

    public String getResultLengthKm() {
        return resultLengthKm;
    }

    public String getResultLengthM() {
        return resultLengthM;
    }

    public String getResultLocation() {
        return resultLocation;
    }

    public String getResultNote() {
        return resultNote;
    }

    public String getResultNoteMore() {
        return resultNoteMore;
    }

    public String getResultPercentage() {
        return resultPercentage;
    }

    public String getResultPosition() {
        return resultPosition;
    }

    public String getResultSport() {
        return resultSport;
    }

    public String getResultTime() {
        return resultTime;
    }

    public String getResultTimeHours() {
        return resultTimeHours;
    }

    public String getResultTimeMinutes() {
        return resultTimeMinutes;
    }

    public String getResultTimeSeconds() {
        return resultTimeSeconds;
    }

    public String getResultUnfinished() {
        return resultUnfinished;
    }

    public String getResultUrl() {
        return resultUrl;
    }

    public void setResultAmount(String resultAmount) {
        this.resultAmount = resultAmount;
    }

    public void setResultCategoryAmount(String resultCategoryAmount) {
        this.resultCategoryAmount = resultCategoryAmount;
    }

    public void setResultCategoryPosition(String resultCategoryPosition) {
        this.resultCategoryPosition = resultCategoryPosition;
    }

    public void setResultDate(String resultDate) {
        this.resultDate = resultDate;
    }

    public void setResultId(String resultId) {
        this.resultId = resultId;
    }

    public void setResultLengthKm(String resultLengthKm) {
        this.resultLengthKm = resultLengthKm;
    }

    public void setResultLengthM(String resultLengthM) {
        this.resultLengthM = resultLengthM;
    }

    public void setResultLocation(String resultLocation) {
        this.resultLocation = resultLocation;
    }

    public void setResultNote(String resultNote) {
        this.resultNote = resultNote;
    }

    public void setResultNoteMore(String resultNoteMore) {
        this.resultNoteMore = resultNoteMore;
    }

    public void setResultPercentage(String resultPercentage) {
        this.resultPercentage = resultPercentage;
    }

    public void setResultPosition(String resultPosition) {
        this.resultPosition = resultPosition;
    }

    public void setResultSport(String resultSport) {
        this.resultSport = resultSport;
    }

    /**
     * Sets only the combined time; the hours, minutes and seconds fields keep their old values, so
     * code that edits a time must set every part it reads back later.
     */
    public void setResultTime(String resultTime) {
        this.resultTime = resultTime;
    }

    public void setResultTimeHours(String resultTimeHours) {
        this.resultTimeHours = resultTimeHours;
    }

    public void setResultTimeMinutes(String resultTimeMinutes) {
        this.resultTimeMinutes = resultTimeMinutes;
    }

    public void setResultTimeSeconds(String resultTimeSeconds) {
        this.resultTimeSeconds = resultTimeSeconds;
    }

    public void setResultUnfinished(String resultUnfinished) {
        this.resultUnfinished = resultUnfinished;
    }

    public void setResultUrl(String resultUrl) {
        this.resultUrl = resultUrl;
    }
}
