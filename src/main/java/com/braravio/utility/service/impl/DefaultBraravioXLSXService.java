/*
 * Reads one sheet of an uploaded Excel workbook into a list of rows, each a list of cell strings.
 * getXLSXFileContent picks the XSSF or HSSF reader by file-name suffix. It takes the named sheet,
 * or the first one, and passes each row index from first to last to parseRow, which pads skipped
 * columns with empty strings.
 */
package com.braravio.utility.service.impl;

import com.braravio.exception.BraravioException;
import com.braravio.utility.service.BraravioXLSXService;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service("cabin4jXLSXService")
public class DefaultBraravioXLSXService implements BraravioXLSXService{
	
	
	private static final Logger LOG = LoggerFactory.getLogger(DefaultBraravioXLSXService.class);
	
	/**
	 * Read xlsx file from multipart.
	 *
	 * */
	@Override
	public List<List<String>> getXLSXFileContent(MultipartFile file, String sheetName) throws BraravioException{
		
		List<List<String>> content = new ArrayList<>();
		
		Workbook workbook = null;
		
		// Tracks the current row for the error message; it stays -1 if reading fails before the
		// loop starts.
		int row = -1;
		
		InputStream stream = null;
		
		String fileName = FilenameUtils.getName(file.getOriginalFilename());
		try {
			
		stream = file.getInputStream();
			
		// Matching is case-insensitive, and "xlsx" is tested before "xls", so "data.XLSX" uses
		// XSSFWorkbook.
		if (fileName.toLowerCase().endsWith("xlsx")) {
			workbook = new XSSFWorkbook(stream);
		} else if (fileName.toLowerCase().endsWith("xls")) {
			workbook = new HSSFWorkbook(stream);
		} else {
			throw new BraravioException("Unknown file format '" + FilenameUtils.getExtension(fileName) + "'");
		}
		
		
		Sheet sheet = null;
		
		if(StringUtils.isNotBlank(sheetName)){
			// If no sheet has this name, sheet stays null, and the loop's failure is reported with
			// row -1.
			sheet = workbook.getSheet(sheetName.trim());
		}else{
			
			sheet = workbook.getSheetAt(0);
			
		}
		
		// Both bounds are inclusive, and an absent row adds an empty list, so positions in the
		// output follow sheet order.
		for(int i = sheet.getFirstRowNum(); i <= sheet.getLastRowNum(); i++){
			
		
			row = i;
			
			content.add(parseRow(sheet.getRow(i)));
			
		}
		
		}catch(BraravioException e){
			
			throw e;
			
		}catch(Exception e){
				throw new BraravioException("Exception occured while reading xlsx file. - " + row, e);
		}finally{
			
			try{
				if(stream != null){
					stream.close();
				}
				if(workbook != null){
					workbook.close();
				}
			}catch(IOException e){
				LOG.warn("Exception occured while releasing resources.", e);
			}
			
		}
		
		return content;
	}

	
	/**
	 * The cell iterator skips undefined cells, so each string's position in the list is its column
	 * index.
	 */
	private List<String> parseRow(Row row){
		if(null != row){
			
			Iterator<Cell> cells = row.cellIterator();
			
			List<String> rowData = new ArrayList<>();
			
			if(cells.hasNext()){
				
				Cell cell = cells.next();
				
				int currentCell = cell.getColumnIndex();
				
				int previousCell = 0;
				
				// Walk column by column, padding gaps between defined cells with empty strings
				while(true){
					// With cells at columns 0 and 2, column 0 adds "a", column 1 adds "" and
					// column 2 adds "c", giving ["a", "", "c"].
					if(previousCell == currentCell){
						
						if(CellType.NUMERIC.equals(cell.getCellTypeEnum())){
							// Numeric cells are read as doubles, so 5 becomes "5.0".
							rowData.add(previousCell, String.valueOf(cell.getNumericCellValue()));
						}else if(CellType.STRING.equals(cell.getCellTypeEnum())){
							rowData.add(previousCell, cell.getStringCellValue());
						}else if(CellType.BOOLEAN.equals(cell.getCellTypeEnum())){
							rowData.add(previousCell, String.valueOf(cell.getBooleanCellValue()));
						}else{
							// blank, formula and error cells give an empty value
							rowData.add(previousCell, "");
						}
						
						if(!cells.hasNext()){
							break;
						}else{
							
							cell = cells.next();
							currentCell = cell.getColumnIndex();
							
						}
						
					}else{
						rowData.add(previousCell, "");
					}
					previousCell++;
				}
				
			}
			return rowData;
		}
		// A null row yields the shared immutable empty list.
		return Collections.EMPTY_LIST;
	}

}
