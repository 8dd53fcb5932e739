package com.hihonor.hianalytics;

/**
 * KeyValue
 */
public class KeyValue {
    /**
     * Both fields are set only in the constructor and never changed afterward.
     */
    private String key;
    private String value;

    /**
     * KeyValue constructed
     * 
     * @param key key
     * @param value value
     */
    public KeyValue(String key, String value) {
        // Null key or value is stored as given; no check is made.
        this.key = key;
        this.value = value;
    }

    /**
     * Get value
     * 
     * @return String
     */
    public String getValue() {
        return this.value;
    }

    /**
     * Get key
     * 
     * @return String
     */
    public String getKey() {
        return this.key;
    }
}
