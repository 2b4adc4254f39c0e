/*
 * Restores a bundle made by BackUpExporter: unzips it into a fixed temp folder, inserts every
 * saved row back into the database, copies note images and applies the saved login settings.
 * importData runs these steps in order; an exception from unzipping or from reading the database
 * JSON ends in onFailed. Failures in single rows, image copying or settings are only printed. Both
 * outcomes delete the temp extract folder and then report the status to the listener.
 */
package com.cyterix.allinone.base.backup;

import android.content.Context;
import android.database.SQLException;

import com.cyterix.allinone.base.common.NotesImagePath;
import com.cyterix.allinone.base.db.SqlHelper;
import com.cyterix.allinone.base.login.LoginHandler;
import com.cyterix.allinone.base.login.SecurityQuestionView;
import com.cyterix.allinone.base.utils.FileUtils;
import com.cyterix.allinone.base.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackUpImporter {
    private Context mContext;
    private ImportListener importListener;
    private String exportedFilePath;
    private SqlHelper sqlHelper;

    public BackUpImporter(Context context, String filePath, ImportListener listener) {
        this.mContext = context;
        this.importListener = listener;
        this.exportedFilePath = filePath;
        this.sqlHelper = SqlHelper.getInstance(mContext);
    }

    public void importData() {
        try {
            extractZip();
            importDatabase();
            copyExtraFiles();
            importSharedPref();
            onSuccess();

        } catch (Exception e) {
            e.printStackTrace();
            onFailed();
        }
    }

    private void copyExtraFiles() {

        // The bundle is expected to hold the exporter's temp folder name with a notes folder
        // inside it.
        File extractedNoteImages = new File(BackUpUtils.getTempExtractFolder() + File.separator + BackUpUtils.TEMP_FOLDER_NAME + File.separator + "notes");
        File notepadImgaes = new File(NotesImagePath.getNotepadImagesFolder(mContext));

        if (extractedNoteImages.exists()) {
            try {
                FileUtils.copyFolder(extractedNoteImages, notepadImgaes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    private void importSharedPref() {
        try {
            InputStream in = new FileInputStream(new File(BackUpUtils.getTempExtractFolder() + File.separator + BackUpUtils.TEMP_FOLDER_NAME + File.separator + BackUpUtils.BACKUP_SHARED_PREF_FILE_NAME));
            String jsonString = StringUtils.convertStreamToString(in);
            if (jsonString != null) {
                JSONObject jsonSharedPref = new JSONObject(jsonString);
                // optBoolean gives false for a missing key, so an older file without these flags
                // turns both settings off.
                boolean isPasswordEnabled = jsonSharedPref.optBoolean("isPasswordEnabled");
                String passwordSalt = jsonSharedPref.optString("passwordSalt");
                boolean isSecurityShown = jsonSharedPref.optBoolean("isSecurityShown");

                LoginHandler.setAppPasswordEnabled(mContext,isPasswordEnabled);
                // Only a non-empty salt replaces the current one.
                if (passwordSalt != null && !passwordSalt.isEmpty()) {
                    LoginHandler.setSalt(mContext,passwordSalt);
                }
                SecurityQuestionView.setIsSecurityQuestionShown(mContext,isSecurityShown);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void importDatabase() throws FileNotFoundException, JSONException {
        InputStream in = new FileInputStream(new File(BackUpUtils.getTempExtractFolder() + File.separator + BackUpUtils.TEMP_FOLDER_NAME + File.separator + BackUpUtils.BACKUP_SQLITE_FILE_NAME));
        String jsonString = StringUtils.convertStreamToString(in);
        if (jsonString != null) {
            JSONObject jsonDB = new JSONObject(jsonString);

            // Each key under this root is a table name mapped to an array of row objects; a value
            // that is not an array throws ClassCastException, which importData catches.
            jsonDB = jsonDB.getJSONObject("AllInOne.sqlite");

            for (Iterator<String> iter = jsonDB.keys(); iter.hasNext(); ) {
                String key = iter.next();

                Object value = jsonDB.get(key);

                importTable(key, (JSONArray) value);
            }
        }
    }

    /**
     * A row that cannot be read is skipped, and the rest of the table is still imported.
     */
    private void importTable(String tableName, JSONArray jsonArrTableData) {
        int arrLenght = jsonArrTableData.length();

        for (int i = 0; i < arrLenght; i++) {
            try {
                insertIntoDb(tableName, jsonArrTableData.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Rows are added to the existing data; nothing is deleted first. A SQLException from the
     * insert is printed, and only that row is lost.
     */
    private void insertIntoDb(String tableName, JSONObject jsonData) {

        Iterator<String> iter = jsonData.keys();
        StringBuffer queryKeys = new StringBuffer();
        StringBuffer queryValues = new StringBuffer();
        queryKeys.append("(");
        queryValues.append("(");
        boolean isFirst = true;
        // One iterator feeds both lists, so the column names and values stay in the same order.
        while (iter.hasNext()) {
            String key = iter.next();

            try {

                if (!isFirst) {
                    queryKeys.append(",");
                    queryValues.append(",");
                }
                isFirst = false;

                Object value = jsonData.get(key);
                // Quotes are doubled so they stay inside the SQL literals
                queryKeys.append("'").append(key.replace("'", "''")).append("'");
                // Every value goes in as a quoted string; for example, {"id":"3","Title":"a'b"}
                // becomes ('id','Title') VALUES ('3','a''b').
                queryValues.append("'").append(String.valueOf(value).replace("'", "''")).append("'");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        queryKeys.append(")");
        queryValues.append(")");

        String query = StringUtils.format("Insert into '%s' %s VALUES %s", tableName.replace("'", "''"), queryKeys, queryValues);

        try {
            sqlHelper.execSQL(query);
        } catch (SQLException e) {
            e.printStackTrace();

        }
    }

    /**
     * Unzips into the fixed temp folder that the later steps read from.
     */
    private void extractZip() {
        ZipExtract extractor = new ZipExtract();
        extractor.extract(BackUpUtils.getTempExtractFolder(), exportedFilePath);
    }

    private void onSuccess() {
        deleteTemp();
        importListener.onImportComplete(true);
    }

    private void deleteTemp() {
        File backupFolder = new File(BackUpUtils.getTempExtractFolder());
        FileUtils.deleteDirectory(backupFolder);
    }

    private void onFailed() {
        rollBack();
        importListener.onImportComplete(false);
    }

    private void rollBack() {
        deleteTemp();
    }
}
