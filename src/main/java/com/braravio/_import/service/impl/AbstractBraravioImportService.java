/*
 * Shared helpers for import services: they parse column metadata text and bind a data row's values
 * to header attributes. setAttributeMetaData reads comma-separated key=value pairs into an
 * ImportAttributeMetadata, replacing macro tokens (starting with "&") in whole values or in
 * colon-separated parts. createDataRowMap assigns each row value to an attribute of the most
 * recent header in the ImportData, applies defaults and macro substitution, and appends the row to
 * that header. Both read the macro map already collected in ImportData, so a macro must be defined
 * before the header or row that uses it.
 */
package com.braravio._import.service.impl;

import com.braravio._import.data.ImportAttributeMetadata;
import com.braravio._import.data.ImportData;
import com.braravio._import.data.ImportDataHeader;
import com.braravio._import.data.ImportDataRow;
import com.braravio.constants.Constants;
import com.braravio.exception.BraravioException;
import com.braravio.security.service.BraravioSecurityService;
import com.braravio.service.BraravioHelperService;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractBraravioImportService {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractBraravioImportService.class);

    /**
     * The helper and security services are field-injected by Spring; the setters below allow
     * replacing them outside the container.
     */
    @Autowired
    private BraravioHelperService braravioHelperService;
    @Autowired
    private BraravioSecurityService braravioSecurityService;

    /**
     * Example: data "unique=true, attribute=code:&cat" with macros {"&cat" -> "category"} sets
     * unique to true and reference to "code:category". A blank data string leaves the metadata
     * untouched, and any malformed pair, unknown macro or unknown key throws BraravioException.
     */
    protected void setAttributeMetaData(String data, ImportAttributeMetadata metaData,
                                        Map<String, String> macros) throws BraravioException {
        if (StringUtils.isNotBlank(data)) {
            for (String arg : data.split(",")) {
                String[] params = splitOnFirstOccurence(arg.trim());
                // A blank entry (for example between two commas) yields null, and a key with no
                // "=" yields an empty value; both are rejected here.
                if (null == params || params.length <= 1 || !StringUtils.isNotBlank(params[0]) || !StringUtils.isNotBlank(params[1])) {
                    throw new BraravioException("Malformed metadata: " + data);
                }

                String key = params[0];
                String value = params[1];
                if (value.contains(":")) {
                    StringBuffer newVal = new StringBuffer();
                    // A leading or doubled colon produces an empty part and throws, while split
                    // discards trailing empty parts.
                    for (String v : value.split(":")) {
                        if (!StringUtils.isNotBlank(v)) {
                            throw new BraravioException("Malformed meta data for key: " + key);
                        }

                        v = v.trim();
                        if (v.startsWith("&")) {
                            if (!macros.containsKey(v)) {
                                throw new BraravioException("Macro unrecognized: " + v);
                            }
                            // Macros are looked up by the exact trimmed token, including its
                            // leading "&".
                            newVal.append(macros.get(v)).append(":");
                        } else {
                            newVal.append(v).append(":");
                        }
                    }
                    // Drops the one trailing colon that the loop appends after the last part.
                    value = StringUtils.removeEnd(newVal.toString(), ":");
                } else if (value.startsWith("&")) {
                    if (!macros.containsKey(value)) {
                        throw new BraravioException("Macro unrecognized: " + value);
                    }
                    value = macros.get(value);
                }

                switch (key) {
                    // Boolean.parseBoolean gives true only for case-insensitive "true", so a value
                    // such as "yes" sets false without an error.
                    case "unique" : metaData.setUnique(Boolean.parseBoolean(value)); break;
                    case "attribute" : metaData.setReference(value); break;
                    case "default" : metaData.setDefaultValue(value); break;
                    case "mode" : metaData.setMode(value); break;
                    case "nullSearch" : metaData.setNullSearch(Boolean.parseBoolean(value)); break;
                    default : throw new BraravioException("Metadata unrecognized: " + data);
                }
            }
        }
    }

    /**
     * Values are matched by position: the n-th value goes to the n-th key the header map yields
     * when iterated. Example: keys [code (attribute=code:catalog), name (default=N/A)] and values
     * ["A1:cat1", ""] give code -> "A1:cat1" and name -> "N/A".
     */
    protected void createDataRowMap(ImportDataRow dataRow, List<String> dataValues, ImportData importData) {
        // Rows always belong to the last header read so far.
        ImportDataHeader header = importData.getImportDataHeaders().get(importData.getImportDataHeaders().size() - 1);
        Map<String,String> macros = importData.getMacros();
        int index = 0;
        Map<String,ImportAttributeMetadata> headerMap = header.getHeaderMap();
        for (String attribute : headerMap.keySet()) {
            ImportAttributeMetadata metadata = headerMap.get(attribute);
            String data = "";
            // A row shorter than the header gives the remaining attributes an empty string, which
            // a default can then fill; values beyond the header's attribute count are ignored.
            if (dataValues.size() > index) {
                data = dataValues.get(index).trim();
            }
            if (StringUtils.isBlank(data) && StringUtils.isNotBlank(metadata.getDefaultValue())) {
                data = metadata.getDefaultValue().trim();
            }

            // For a composite reference the value needs at least as many colons as the reference,
            // e.g. reference "code:catalog" (one colon) rejects "A1" and accepts "A1:cat1".
            if (null != metadata.getReference() && metadata.getReference().contains(":")) {
                int colCount = StringUtils.countMatches(metadata.getReference(), ":");
                int dataColCount = StringUtils.countMatches(data, ":");
                if (dataColCount < colCount) {
                    throw new BraravioException("Malformed data. Number of value does not match the number of meta values defined for " + metadata.getReference());
                }
                StringBuffer newVal = new StringBuffer();
                // Splits only on colons not preceded by "~", so "~:" stays inside a part.
                for (String v : data.split("(?<!\\~)\\:")) {
                    if (!StringUtils.isNotBlank(v)) {
                        throw new BraravioException("Malformed data. Cannot have empty references between colons for " + data);
                    }

                    v = v.trim();
                    if (v.startsWith("&")) {
                        if (!macros.containsKey(v)) {
                            throw new BraravioException("Macro unrecognized: " + v);
                        }
                        newVal.append(macros.get(v)).append(":");
                    } else {
                        newVal.append(v).append(":");
                    }
                }
                data = StringUtils.removeEnd(newVal.toString(), ":");
            } else if (data.startsWith("&")) {
                if (!macros.containsKey(data)) {
                    throw new BraravioException("Macro unrecognized: " + data);
                }
                data = macros.get(data);
            }
            // Runs after macro substitution, so text taken from macros is converted as well.
            data = data.replaceAll(Constants.SplitPatterns.REVERSE_PIPE, "|");

            dataRow.getRowVals().put(attribute, data);

            index ++;
        }
        // The row is appended only once every attribute has been mapped; if any attribute throws,
        // the header's row list is left unchanged.
        header.getRows().add(dataRow);
    }

    /**
     * Splits at the first "=" only, so "default=a=b" gives key "default" and value "a=b". Input
     * with no "=" gives an empty value, and blank input returns null.
     */
    private String[] splitOnFirstOccurence(String s) {
        String[] sub = new String[2];
        if (StringUtils.isNotBlank(s) && s.contains("=")) {
            int ind = s.indexOf("=");
            sub[0] = s.substring(0, ind).trim();
            sub[1] = s.substring(ind + 1).trim();
        } else if (StringUtils.isNotBlank(s)) {
            sub[0] = s.trim();
            sub[1] = "";
        } else {
            return null;
        }

        return sub;
    }

    public BraravioSecurityService getBraravioSecurityService() {
        return braravioSecurityService;
    }

    public void setBraravioSecurityService(BraravioSecurityService braravioSecurityService) {
        this.braravioSecurityService = braravioSecurityService;
    }

    public BraravioHelperService getBraravioHelperService() {
        return braravioHelperService;
    }

    public void setBraravioHelperService(BraravioHelperService braravioHelperService) {
        this.braravioHelperService = braravioHelperService;
    }
}
