package com.braravio.data;

import java.util.List;

/**
 * DTO Representation for a Search Result used by Braravio: one page of results and its
 * pagination.
 *
 * @param <T>
 *            the type of the results
 */
public class SearchResult<T> {

    /** The results. */
    private List<T> results;

    /** The pagination. */
    private PaginationData pagination;

    /**
     * Instantiates a new search result. Results and pagination stay null until they are set.
     */
    public SearchResult() {
    }

    /**
     * Gets the results.
     *
     * @return the results
     */
    public List<T> getResults() {
        return results;
    }

    /**
     * Sets the results.
     *
     * @param results
     *            the new results
     */
    public void setResults(final List<T> results) {
        this.results = results;
    }

    /**
     * Gets the pagination.
     *
     * @return the pagination
     */
    public PaginationData getPagination() {
        return pagination;
    }

    /**
     * Sets the pagination.
     *
     * @param pagination
     *            the new pagination
     */
    public void setPagination(final PaginationData pagination) {
        this.pagination = pagination;
    }
}
