package com.braravio.data;

/**
 * DTO Representation for Pagination Data used by Braravio.
 */
public class PaginationData {

    /** The current page. */
    private long currentPage;

    /** The total results. */
    private long totalResults;

    /** The page size. */
    private long pageSize;

    /** The total pages. */
    private long totalPages;

    /** The result size. */
    private long resultSize;

    /**
     * Instantiates a new pagination data.
     */
    public PaginationData() {
    }

    /**
     * Instantiates a new pagination data.
     *
     * @param currentPage
     *            the current page
     * @param totalResults
     *            the total results
     * @param pageSize
     *            the page size
     */
    public PaginationData(final long currentPage, final long totalResults, final long pageSize) {
        // With this constructor, totalPages and resultSize stay 0. Nothing here derives totalPages
        // from totalResults and pageSize, so callers must pass it themselves.
        super();
        this.currentPage = currentPage;
        this.totalResults = totalResults;
        this.pageSize = pageSize;
    }

    /**
     * Instantiates a new pagination data.
     *
     * @param currentPage
     *            the current page
     * @param totalResults
     *            the total results
     * @param pageSize
     *            the page size
     * @param totalPages
     *            the total pages
     */
    public PaginationData(final long currentPage, final long totalResults, final long pageSize, final long totalPages) {
        // This chains to the three-argument constructor, so the shared fields are assigned in one
        // place only.
        this(currentPage, totalResults, pageSize);
        this.totalPages = totalPages;
    }

    /**
     * Instantiates a new pagination data.
     *
     * @param currentPage
     *            the current page
     * @param totalResults
     *            the total results
     * @param pageSize
     *            the page size
     * @param totalPages
     *            the total pages
     * @param resultSize
     *            the result size
     */
    public PaginationData(final long currentPage, final long totalResults, final long pageSize, final long totalPages,
            final long resultSize) {
        // This chains in turn, so all five fields are set. resultSize is stored as given and is
        // not checked against pageSize.
        this(currentPage, totalResults, pageSize, totalPages);
        this.resultSize = resultSize;
    }

    /**
     * Gets the current page.
     *
     * @return the current page
     */
    public long getCurrentPage() {
        return currentPage;
    }

    /**
     * Sets the current page.
     *
     * @param currentPage
     *            the new current page
     */
    public void setCurrentPage(final long currentPage) {
        // No setter checks ranges. Negative values, a zero page size or a page beyond totalPages
        // are stored unchanged.
        this.currentPage = currentPage;
    }

    /**
     * Gets the total results.
     *
     * @return the total results
     */
    public long getTotalResults() {
        return totalResults;
    }

    /**
     * Sets the total results.
     *
     * @param totalResults
     *            the new total results
     */
    public void setTotalResults(final long totalResults) {
        this.totalResults = totalResults;
    }

    /**
     * Gets the page size.
     *
     * @return the page size
     */
    public long getPageSize() {
        return pageSize;
    }

    /**
     * Sets the page size.
     *
     * @param pageSize
     *            the new page size
     */
    public void setPageSize(final long pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Gets the total pages.
     *
     * @return the total pages
     */
    public long getTotalPages() {
        return totalPages;
    }

    /**
     * Sets the total pages.
     *
     * @param totalPages
     *            the new total pages
     */
    public void setTotalPages(final long totalPages) {
        this.totalPages = totalPages;
    }

    /**
     * Gets the result size.
     *
     * @return the result size
     */
    public long getResultSize() {
        return resultSize;
    }

    /**
     * Sets the result size.
     *
     * @param resultSize
     *            the new result size
     */
    public void setResultSize(final long resultSize) {
        this.resultSize = resultSize;
    }
}
