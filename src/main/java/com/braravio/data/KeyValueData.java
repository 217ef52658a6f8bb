package com.braravio.data;

/**
 * DTO Representation for a Key and Value pair used by Braravio.
 */
public class KeyValueData {

    /** The key. */
    private final String key;

    /** The value. */
    private final String value;

    /**
     * Instantiates a new key value data.
     *
     * @param key
     *            the key
     * @param value
     *            the value
     */
    public KeyValueData(final String key, final String value) {
        super();
        this.key = key;
        this.value = value;
    }

    /**
     * Gets the key.
     *
     * @return the key
     */
    public String getKey() {
        return key;
    }

    /**
     * Gets the value.
     *
     * @return the value
     */
    public String getValue() {
        return value;
    }
}
