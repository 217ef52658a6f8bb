/*
 * Holds one parsed header row of an import file together with the data rows that follow it: the
 * operation, the entity class and schema it targets, the per-column attribute metadata, its file
 * line and whether it parsed.
 */
package com.braravio._import.data;

import com.braravio.entity.BraravioEntitySchema;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImportDataHeader {

    private ImportOperation operation;
    private Class type;
    /**
     * Rows that parsed under this header; the parser appends to this list in file order.
     */
    private List<ImportDataRow> rows = new ArrayList<ImportDataRow>();
    /**
     * Insertion-ordered, so iteration follows the header's column order; data values are matched
     * to attributes by this position.
     */
    private Map<String,ImportAttributeMetadata> headerMap = new LinkedHashMap<String,ImportAttributeMetadata>();
    private int lineNumber;
    /**
     * The parser sets NOK when the header is created and OK only after every part of it was read;
     * the no-argument constructor leaves it null.
     */
    private ImportRowStatus status;
    private BraravioEntitySchema schema;

    public ImportDataHeader(int line, ImportRowStatus status) {
        this.lineNumber = line;
        this.status = status;
    }

    public ImportDataHeader() {}

    public ImportOperation getOperation() {
        return operation;
    }

    public void setOperation(ImportOperation operation) {
        this.operation = operation;
    }

    public Class getType() {
        return type;
    }

    public void setType(Class type) {
        this.type = type;
    }

    public List<ImportDataRow> getRows() {
        return rows;
    }

    public void setRows(List<ImportDataRow> rows) {
        this.rows = rows;
    }

    public Map<String,ImportAttributeMetadata> getHeaderMap() {
        return headerMap;
    }

    public void setHeaderMap(Map<String,ImportAttributeMetadata> headerMap) {
        this.headerMap = headerMap;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(int line) {
        this.lineNumber = line;
    }

    public ImportRowStatus getStatus() {
        return status;
    }

    public void setStatus(ImportRowStatus status) {
        this.status = status;
    }

    public BraravioEntitySchema getSchema() {
        return schema;
    }

    public void setSchema(BraravioEntitySchema schema) {
        this.schema = schema;
    }
}
