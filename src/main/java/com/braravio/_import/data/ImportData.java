package com.braravio._import.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A whole parsed import: its headers in file order, the macros it defines, the keys of its rows
 * with the primary keys they were saved under, and the current pass.
 */
public class ImportData {

    private List<ImportDataHeader> importDataHeaders = new ArrayList<ImportDataHeader>();
    /**
     * Macro name, including the leading '&amp;', to its value.
     */
    private Map<String, String> macros = new HashMap<String, String>();
    /**
     * Row key to the primary key of the saved instance. A HashMap, because keys are put with a
     * null value until the row is saved.
     */
    private Map<String, String> pks = new HashMap<String, String>();
    private int pass;

    /**
     * The pass is the one the import starts from.
     */
    public ImportData(int pass) {
        this.pass = pass;
    }

    public List<ImportDataHeader> getImportDataHeaders() {
        return importDataHeaders;
    }

    public Map<String, String> getMacros() {
        return macros;
    }

    public Map<String, String> getPks() {
        return pks;
    }

    public int getPass() {
        return pass;
    }

    public void setPass(int pass) {
        this.pass = pass;
    }
}
