package com.braravio._form.data;

import java.util.Map;

/**
 * One row of a table: the primary key of the instance and its cells.
 */
public class TableData {

	/** The primary key of the row's instance, as a String ("null" when it has none). */
	private final String pk;

	/** The cells, keyed by column path in header order. */
	private final Map<String, String> row;

	/**
	 * Instantiates a new table data.
	 *
	 * @param pk the primary key of the row's instance
	 * @param row the cells, keyed by column path
	 */
	public TableData(final String pk, final Map<String, String> row) {
		// The map is kept by reference, so its order (a LinkedHashMap from the caller) is kept.
		this.pk = pk;
		this.row = row;
	}

	/**
	 * Gets the primary key.
	 *
	 * @return the pk
	 */
	public String getPk() {
		return pk;
	}

	/**
	 * Gets the cells, keyed by column path.
	 *
	 * @return the row
	 */
	public Map<String, String> getRow() {
		return row;
	}
}
