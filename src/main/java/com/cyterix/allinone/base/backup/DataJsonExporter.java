/*
 * Collects a database export through a fixed call order: prepairExport once, then per table
 * startTable, a startRow, populateRowWithField and endRow run per row, and endTable, and at the
 * end getExportAsString wraps all tables under the database name. The fields hold the current
 * table and row between calls, so a field written before startRow, or a row before startTable,
 * meets a null and fails.
 */
package com.cyterix.allinone.base.backup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the database export read back by BackUpImporter:
 * {"<dbName>":{"<table>":[{"<column>":"<value>",...},...],...}}.
 * Values are kept as strings; null values are left out of the row.
 */
public class DataJsonExporter {
    private String dbName;
    private JSONObject jsonTables;
    private String tableName;
    private JSONArray jsonRows;
    private JSONObject jsonRow;

    public void prepairExport(String dbName) {
        this.dbName = dbName;
        this.jsonTables = new JSONObject();
    }

    public void startTable(String tableName) {
        this.tableName = tableName;
        this.jsonRows = new JSONArray();
    }

    public void startRow() {
        jsonRow = new JSONObject();
    }

    public void populateRowWithField(String columnName, String value) throws JSONException {
        if (value != null) {
            jsonRow.put(columnName, value);
        }
    }

    public void endRow() {
        jsonRows.put(jsonRow);
        // Cleared so a field written after endRow without a new startRow fails instead of changing
        // the finished row.
        jsonRow = null;
    }

    public void endTable() throws JSONException {
        // A later table with the same name replaces this one, since put overwrites an existing
        // key.
        jsonTables.put(tableName, jsonRows);
        tableName = null;
        jsonRows = null;
    }

    public String getExportAsString() throws JSONException {
        JSONObject jsonExport = new JSONObject();
        jsonExport.put(dbName, jsonTables);
        return jsonExport.toString();
    }
}
