package com.braravio._import.strategy;

import com.braravio._import.data.ImportData;
import com.braravio._import.data.ImportLog;
import com.braravio.entity.BraravioUser;

import java.util.List;

/**
 * Imports already parsed data and appends any problems to logs. The user varargs may be empty.
 */
public interface BraravioImportStrategy {
	/**
	 * Import Data
	 * @param importData
	 * @param logs
	 * @param importPass
	 * @param user
	 */
	public void importData(ImportData importData, final List<ImportLog> logs, final int importPass, BraravioUser...user);
}
