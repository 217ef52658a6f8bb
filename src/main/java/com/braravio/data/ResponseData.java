package com.braravio.data;

import java.util.HashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * DTO Representation for the Response Data used by Braravio. It is the body of every JSON
 * request and response of the platform, in the form {"fields":{...}}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseData {

    /** The fields. */
    private Map<String, Object> fields = new HashMap<String, Object>();

    /**
     * Instantiates a new response data with an empty, mutable map of fields.
     */
    public ResponseData() {
    }

    /**
     * Gets the fields.
     *
     * @return the fields
     */
    public Map<String, Object> getFields() {
        // The map itself is returned, not a copy, so callers can put values into it.
        return fields;
    }

    /**
     * Sets the fields.
     *
     * @param fields
     *            the new fields
     */
    public void setFields(final Map<String, Object> fields) {
        // The map is kept by reference: callers set it first and fill it afterwards. A map such
        // as Collections.singletonMap stays read-only.
        this.fields = fields;
    }

    /**
     * Gets the value of one field.
     *
     * @param key
     *            the key of the field
     * @return the value, or null when there are no fields or no field with that key
     */
    public Object getResponseValueOf(final String key) {
        if (null == fields) {
            return null;
        }
        return fields.get(key);
    }
}
