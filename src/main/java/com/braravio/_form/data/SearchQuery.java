package com.braravio._form.data;

import com.braravio.data.SearchParams;

import java.util.List;

/**
 * The Class SearchQuery.
 */
public class SearchQuery {
	
	/** The params. */
	private List<SearchParams> params;
	
	/** The cardinality. */
	private String cardinality = "";
	
	/** The page size. */
	private int pageSize = 10;
	
	/** The current page. */
	private int currentPage = 1;
	
	/** The table. */
	private boolean table;
	
	/**
	 * Get Query Params.
	 *
	 * @return the params
	 */
	public List<SearchParams> getParams() {
		// May be null: the field has no initial list, and the setter keeps the caller's list
		// itself.
		return params;
	}

	/**
	 * Sets Query params.
	 *
	 * @param params the new params
	 */
	public void setParams(List<SearchParams> params) {
		this.params = params;
	}

	/**
	 * Get Cardinality.
	 *
	 * @return the cardinality
	 */
	public String getCardinality() {
		// Starts as an empty string, so this returns null only after setCardinality(null) is
		// called.
		return cardinality;
	}

	/**
	 * Sets Cardinality.
	 *
	 * @param cardinality the new cardinality
	 */
	public void setCardinality(String cardinality) {
		this.cardinality = cardinality;
	}

	/**
	 * Gets PageSize.
	 *
	 * @return the page size
	 */
	public int getPageSize() {
		// Defaults to 10 when never set; any int is stored as given, with no range check, so zero
		// or negative sizes pass through.
		return pageSize;
	}

	/**
	 * Sets PageSize.
	 *
	 * @param pageSize the new page size
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * Gets CurrentPage.
	 *
	 * @return the current page
	 */
	public int getCurrentPage() {
		// Defaults to 1 and, like the page size, is stored without any range check.
		return currentPage;
	}

	/**
	 * Sets CurrentPage.
	 *
	 * @param currentPage the new current page
	 */
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	/**
	 * Checks isTabular. This is used for tables.
	 *
	 * @return true, if is tabular
	 */
	public boolean isTable() {
		return table;
	}

	/**
	 * Sets Tabular.
	 *
	 * @param table the new table
	 */
	public void setTable(boolean table) {
		this.table = table;
	}
}
