package com.braravio.data;

import java.util.Map;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * DTO Representation for Params Data used by Braravio: a JSON request body of the form
 * {"params":{...}}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamsData {

    /** The params. */
    private Map<String, Object> params;

    /**
     * Instantiates a new params data.
     */
    public ParamsData() {
    }

    /**
     * Gets the params.
     *
     * @return the params, or null when none were sent
     */
    public Map<String, Object> getParams() {
        return params;
    }

    /**
     * Sets the params.
     *
     * @param params
     *            the new params
     */
    public void setParams(final Map<String, Object> params) {
        this.params = params;
    }
}
