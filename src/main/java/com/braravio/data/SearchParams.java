package com.braravio.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * DTO Representation for one Search Parameter used by Braravio: a field path, a comparator such
 * as "equals" or "is null", and the value to compare with.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchParams {

    /** The field. */
    private String field;

    /** The comparator. */
    private String comparator;

    /** The value. */
    private Object value;

    /**
     * Instantiates a new search params. Used when a search query is read from JSON.
     */
    public SearchParams() {
    }

    /**
     * Instantiates a new search params.
     *
     * @param field
     *            the field
     * @param comparator
     *            the comparator
     * @param value
     *            the value
     */
    public SearchParams(final String field, final String comparator, final Object value) {
        super();
        this.field = field;
        this.comparator = comparator;
        this.value = value;
    }

    /**
     * Gets the field.
     *
     * @return the field
     */
    public String getField() {
        return field;
    }

    /**
     * Sets the field.
     *
     * @param field
     *            the new field
     */
    public void setField(final String field) {
        this.field = field;
    }

    /**
     * Gets the comparator.
     *
     * @return the comparator
     */
    public String getComparator() {
        return comparator;
    }

    /**
     * Sets the comparator.
     *
     * @param comparator
     *            the new comparator
     */
    public void setComparator(final String comparator) {
        this.comparator = comparator;
    }

    /**
     * Gets the value.
     *
     * @return the value
     */
    public Object getValue() {
        return value;
    }

    /**
     * Sets the value.
     *
     * @param value
     *            the new value
     */
    public void setValue(final Object value) {
        this.value = value;
    }
}
