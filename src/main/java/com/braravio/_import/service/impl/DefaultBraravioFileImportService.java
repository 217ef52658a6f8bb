/*
 * Walks the input rows in order and classifies each as a macro definition, a header, a data row or
 * an ignored row, accumulating everything into one ImportData. Macro rows ("&name=value" in the
 * first cell) fill the macro map. Header rows (first cell "CREATE", "UPSERT", "MODIFY", "DELETE"
 * or "FETCH" followed by an entity, with attribute columns after it) append a header that holds
 * the operation, entity class, schema and per-attribute metadata. Data rows attach to the latest
 * header. A failure on one row is caught and logged with that row's 1-based line number and the
 * scan continues, so the caller gets both partial data and the logs. Because lookups use only the
 * state built so far, macros must come before their use and a header before its rows.
 */
package com.braravio._import.service.impl;

import com.braravio._import.data.ImportAttributeMetadata;
import com.braravio._import.data.ImportData;
import com.braravio._import.data.ImportDataHeader;
import com.braravio._import.data.ImportDataRow;
import com.braravio._import.data.ImportLog;
import com.braravio._import.data.ImportOperation;
import com.braravio._import.data.ImportRowStatus;
import com.braravio._import.data.Severity;
import com.braravio._import.service.BraravioFileImportService;
import com.braravio.entity.BraravioEntitySchema;
import com.braravio.entity.BraravioFormAttribute;
import com.braravio.entity.enums.BraravioAttributeType;
import com.braravio.exception.BraravioException;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Validates and parses the rows of an import file into import data.
 */
@Service("cabin4jFileImportService")
public class DefaultBraravioFileImportService extends AbstractBraravioImportService implements BraravioFileImportService {

    private static final Logger LOG = LoggerFactory.getLogger(DefaultBraravioFileImportService.class);

    /**
     * The logs list is supplied by the caller and only appended to. A null or empty input returns
     * an ImportData with no headers.
     */
    @Override
    public ImportData valiateAndParseData(List<List<String>> input, List<ImportLog> logs) {
        ImportData importData = new ImportData(1);

        if (!CollectionUtils.isEmpty(input)) {
            for (int i = 0; i < input.size(); i++) {
                List<String> row = input.get(i);
                // One-based position of the row in the input, used in every log entry for that
                // row.
                int lineNumber = i + 1;
                switch (getRowType(row)) {
                    case "MACRO" :
                        try {
                            addMacro(row, importData.getMacros());
                        } catch (Exception e) {
                            logs.add(new ImportLog(lineNumber, e.getMessage(), e, Severity.ERROR));
                        }
                        break;
                    case "HEADER" :
                        try {
                            createImportDataHeader(row, lineNumber, importData);
                        } catch (Exception e) {
                            logs.add(new ImportLog(lineNumber, e.getMessage(), e, Severity.ERROR));
                        }
                        break;
                    case "DATA" :
                        if (!CollectionUtils.isEmpty(importData.getImportDataHeaders())) {
                            ImportDataHeader header = importData.getImportDataHeaders().get(importData.getImportDataHeaders().size() - 1);
                            // A header that failed to parse keeps status NOK, so its data rows are
                            // skipped silently because its own error is already logged.
                            if (ImportRowStatus.OK.equals(header.getStatus())) {
                                try {
                                    createImportDataRow(row, lineNumber, importData);
                                } catch (Exception e) {
                                    logs.add(new ImportLog(lineNumber, e.getMessage(), e, Severity.ERROR));
                                }
                            }
                        } else {
                            // A data row that comes before any header is logged as an error and
                            // dropped.
                            logs.add(new ImportLog(lineNumber, "No header defined!", null, Severity.ERROR));
                        }
                        break;
                    case "IGNORE" :
                        break;
                }
            }
        }

        return importData;
    }

    /**
     * The key keeps its "&" and original case, which is how later lookups match it. "&a=" stores
     * an empty value, because split drops the trailing empty part.
     */
    private void addMacro(List<String> row, Map<String,String> macros) {
        String first = row.get(0).trim();
        if (first.contains("=")) {
            String[] map = first.split("=");
            if (map.length > 1) {
                macros.put(map[0].trim(), map[1].trim());
            } else {
                macros.put(map[0].trim(), "");
            }
        } else {
            throw new BraravioException("Malformed Macro: " + first + ". Macros should be separated by '=' sign.");
        }
    }

    /**
     * Classification is case-insensitive on the trimmed first cell, and a header keyword must be
     * followed by a space: "upsert Product" is a HEADER, while a lone "CREATE" is treated as DATA.
     * The macro check runs before the header check.
     */
    private String getRowType(List<String> row) {
        if (!rowHasEmptyValues(row)) {
            String first = row.get(0).trim().toUpperCase();
            if (first.startsWith("&")) {
                return "MACRO";
            }
            if (first.startsWith("CREATE ") || first.startsWith("UPSERT ") ||
                    first.startsWith("MODIFY ") || first.startsWith("DELETE ") ||
                    first.startsWith("FETCH ")) {
                return "HEADER";
            }
            return "DATA";
        }
        return "IGNORE";
    }

    /**
     * True for a null or empty row, a row whose first cell starts with "#", or a row whose cells
     * are all blank; all of these are classified as IGNORE.
     */
    private boolean rowHasEmptyValues(List<String> row) {
        boolean flag = true;
        if (!CollectionUtils.isEmpty(row)) {
            if (row.get(0).trim().startsWith("#")) {
                return flag;
            }
            for (String val : row) {
                if (StringUtils.isNotBlank(val)) {
                    return false;
                }
            }
        }

        return flag;
    }

    /**
     * The header is registered as NOK before parsing, so any exception leaves a failed header in
     * place and its following data rows are skipped; the status becomes OK only after all three
     * steps succeed.
     */
    private void createImportDataHeader(List<String> row, int line, ImportData importData) {
        ImportDataHeader header = new ImportDataHeader(line, ImportRowStatus.NOK);
        importData.getImportDataHeaders().add(header);
        setHeaderOperationType(row, header);
        setHeaderEntityType(row, importData);
        createAttributeMetadata(row, importData);
        header.setStatus(ImportRowStatus.OK);
    }

    private void setHeaderOperationType(List<String> row, ImportDataHeader header) {
        String first = row.get(0).trim();
        // getRowType has already ensured the trimmed cell has a space after the keyword, so the
        // operation is the text before the first space.
        String operation = first.substring(0, first.indexOf(" ")).trim();
        switch (operation.toUpperCase()) {
            case "DELETE" : header.setOperation(ImportOperation.DELETE); break;
            case "MODIFY" : header.setOperation(ImportOperation.MODIFY); break;
            case "UPSERT" : header.setOperation(ImportOperation.UPSERT); break;
            case "CREATE" : header.setOperation(ImportOperation.CREATE); break;
            case "FETCH" : header.setOperation(ImportOperation.FETCH); break;
            default : throw new BraravioException("Unrecognized Operation: " + operation);
        }
    }

    private void setHeaderEntityType(List<String> row, ImportData importData) {
        String first = row.get(0).trim();
        // The entity is everything after the first space and may be a macro token that resolves to
        // the entity name.
        String entity = first.substring(first.indexOf(" ")).trim();
        ImportDataHeader header = importData.getImportDataHeaders().get(importData.getImportDataHeaders().size() - 1);
        if (StringUtils.isNotBlank(entity)) {
            if (entity.startsWith("&")) {
                if (!importData.getMacros().containsKey(entity)) {
                    throw new BraravioException("Macro unrecognized: " + entity);
                }
                String macroEntity = importData.getMacros().get(entity);
                if (StringUtils.isBlank(macroEntity)) {
                    throw new BraravioException("Entity is missing for macro: " + entity);
                }
                entity = macroEntity;
            }
            // The helper service resolves the name to a class, and the schema is then looked up by
            // that class's name.
            Class entityType = getBraravioHelperService().getClass(entity);
            BraravioEntitySchema schema = getBraravioHelperService().entitySchema(entityType.getName());
            header.setType(entityType);
            header.setSchema(schema);
        } else {
            throw new BraravioException("Entity type missing!");
        }
    }

    /**
     * Each non-blank column after the first is either "attribute" or "attribute(key=value,...)",
     * e.g. "code(unique=true)". The schema must resolve the attribute, file-type attributes are
     * rejected, and a repeated attribute name replaces the earlier metadata in the header map.
     */
    private void createAttributeMetadata(List<String> row, ImportData importData) {
        ImportDataHeader header = importData.getImportDataHeaders().get(importData.getImportDataHeaders().size() - 1);
        boolean hasAtleastOneUniqueKey = false;
        if (!CollectionUtils.isEmpty(row) && row.size() > 1) {
            BraravioEntitySchema schema = header.getSchema();
            if (null == schema) {
                throw new BraravioException("Entity schema not found!");
            }
            for (int i = 1; i < row.size(); i++) {
                if (StringUtils.isNotBlank(row.get(i))) {
                    String column = row.get(i).trim();
                    String attribute = column;
                    ImportAttributeMetadata meta = new ImportAttributeMetadata();
                    if (column.contains("(")) {
                        attribute = column.substring(0, column.indexOf("(")).trim();
                        String data = column.substring(column.indexOf("(") + 1, column.indexOf(")")).trim();
                        setAttributeMetaData(data, meta, importData.getMacros());
                    }
                    BraravioFormAttribute formAttribute = getBraravioHelperService().getAttribute(schema, attribute);
                    if (BraravioAttributeType.file.equals(formAttribute.getType())) {
                        throw new BraravioException("File type is not supported!");
                    }

                    if (meta.isUnique()) {
                        // A unique attribute cannot be a reference of collection type.
                        if (BraravioAttributeType.reference.equals(formAttribute.getType()) &&
                                getBraravioHelperService().isCollectionType(formAttribute, header.getType())) {
                            throw new BraravioException("Unique fields cannot be collection type.");
                        }
                        hasAtleastOneUniqueKey = true;
                    }
                    meta.setAttribute(formAttribute);
                    header.getHeaderMap().put(attribute, meta);
                }
            }
        }

        // Every operation except CREATE needs at least one unique column, including a header with
        // no attribute columns at all.
        if (!hasAtleastOneUniqueKey && !ImportOperation.CREATE.equals(header.getOperation())) {
            throw new BraravioException("At least one attribute should be unique in header.");
        }
    }

    /**
     * The first cell is the row key and the remaining cells are attribute values. A row with only
     * a key cell records the key but adds nothing to the header.
     */
    private void createImportDataRow(List<String> row, int line, ImportData importData) {
        ImportDataRow dataRow = new ImportDataRow(false, line, ImportRowStatus.NOK);
        if (!CollectionUtils.isEmpty(row) && row.size() > 1) {
            setGloabalPK(row.get(0), importData, dataRow);
            List<String> dataValues = row.subList(1, row.size());
            if (!CollectionUtils.isEmpty(dataValues)) {
                createDataRowMap(dataRow, dataValues, importData);
            }
        }
        // The row was already added to the header inside createDataRowMap, so this status change
        // applies to that stored row. It is reached only when no exception occurs.
        dataRow.setStatus(ImportRowStatus.OK);
    }

    /**
     * A non-blank key is trimmed, recorded in the ImportData key map with a null value and set on
     * the row. A repeated key leaves a single entry in the map, and a blank key leaves the row
     * without a key.
     */
    private void setGloabalPK(String key, ImportData importData, ImportDataRow dataRow) {
        if (StringUtils.isNotBlank(key)) {
            importData.getPks().put(key.trim(), null);
            dataRow.setKey(key.trim());
        }
    }
}
