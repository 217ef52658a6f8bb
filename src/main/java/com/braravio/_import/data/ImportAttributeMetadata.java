package com.braravio._import.data;

import com.braravio.entity.BraravioFormAttribute;

/**
 * The metadata of one header column, read from the parentheses after the column name, e.g.
 * code(unique=true), together with the form attribute the column stands for.
 */
public class ImportAttributeMetadata {

    private boolean unique;
    /**
     * The "attribute" entry: how a referenced instance is found, e.g. "code" or "*" for a row
     * key of this import.
     */
    private String reference;
    private String defaultValue;
    /**
     * How a collection value is applied: "append" keeps the existing elements.
     */
    private String mode;
    /**
     * Whether a unique column whose value parses to null is searched with "is null".
     */
    private boolean nullSearch;
    private BraravioFormAttribute attribute;

    public ImportAttributeMetadata() {}

    public boolean isUnique() {
        return unique;
    }

    public void setUnique(boolean unique) {
        this.unique = unique;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public boolean isNullSearch() {
        return nullSearch;
    }

    public void setNullSearch(boolean nullSearch) {
        this.nullSearch = nullSearch;
    }

    public BraravioFormAttribute getAttribute() {
        return attribute;
    }

    public void setAttribute(BraravioFormAttribute attribute) {
        this.attribute = attribute;
    }
}
