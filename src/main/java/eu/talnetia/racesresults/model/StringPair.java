package eu.talnetia.racesresults.model;

/**
 * Simple class to hold 2 string variables
 */
public class StringPair {
    /**
     * Both fields are public and mutable and start as null.
     */
    public String key;
    public String value;
}
