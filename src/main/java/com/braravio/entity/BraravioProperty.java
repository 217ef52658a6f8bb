package com.braravio.entity;

import javax.persistence.Column;
import javax.persistence.Entity;

/**
 * Entity Implementation for System Properties used by Braravio.
 */
@Entity
public class BraravioProperty extends BraravioItem {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** The code. */
    @Column(nullable = false, unique = true)
    private String code;

    /** The value. */
    @Column(name = "property_value", length = 4000)
    private String value;

    /**
     * Instantiates a new Braravio property.
     */
    public BraravioProperty() {
        super();
    }

    /**
     * Instantiates a new Braravio property.
     *
     * @param code
     *            the code
     * @param value
     *            the value
     */
    public BraravioProperty(final String code, final String value) {
        super();
        this.code = code;
        this.value = value;
    }

    /**
     * Gets the code.
     *
     * @return the code
     */
    public String getCode() {
        return code;
    }

    /**
     * Sets the code.
     *
     * @param code
     *            the code to set
     */
    public void setCode(final String code) {
        this.code = code;
    }

    /**
     * Gets the value.
     *
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value.
     *
     * @param value
     *            the value to set
     */
    public void setValue(final String value) {
        // Stored in column property_value, since VALUE is a reserved word in H2.
        this.value = value;
    }
}
