/*
 * Writes a backup bundle: every user table of the app database as JSON, a small JSON file of login
 * settings, and the note images, all gathered in a temp folder under the destination and zipped
 * into one file. export sets the order: database first, then settings, images, zip and temp
 * cleanup, with the listener told before each stage. On failure or any exception, the backup
 * folder is deleted and the listener gets false along with the zip path.
 */
package com.cyterix.allinone.base.backup;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.cyterix.allinone.base.db.SqlHelper;
import com.cyterix.allinone.base.login.LoginHandler;
import com.cyterix.allinone.base.login.SecurityQuestionView;
import com.cyterix.allinone.base.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.json.JSONException;
import org.json.JSONObject;

public class BackUpExporter {
    private Context mContext;
    private DataJsonExporter dataExporter;
    private ExportListener exportListener;
    private SqlHelper sqlHelper;
    private String destinationBaseDirectory;

    public BackUpExporter(Context context, String exportDirectory, ExportListener listener) {
        this.mContext = context;
        this.exportListener = listener;
        this.sqlHelper = SqlHelper.getInstance(mContext);
        destinationBaseDirectory = exportDirectory;
    }

    /**
     * Errors here are only printed, so a missing settings file does not stop the export.
     */
    public void exportSharedPref() {
        boolean isPasswordEnabled = LoginHandler.isAppPasswordEnabled(mContext);
        String passwordSalt =LoginHandler.getSalt(mContext);
        boolean isSecurityShown = SecurityQuestionView.isSecurityQuestionShown(mContext);

        JSONObject jsonSharedPref = new JSONObject();
        try {
            jsonSharedPref.put("isPasswordEnabled",isPasswordEnabled);
            jsonSharedPref.put("passwordSalt",passwordSalt);
            jsonSharedPref.put("isSecurityShown",isSecurityShown);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            writeToFile(jsonSharedPref.toString(), BackUpUtils.getSharedPrefFile(destinationBaseDirectory));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void export() {

        try {
            exportListener.onPreExportDatabase();
            // False when sqlite_master returns no rows; exceptions from later steps go to the
            // catch below.
            boolean success = exportDatabase();
            if (success) {

                exportListener.onPreExportAndCompress();
                exportSharedPref();
                compressFiles();
                deleteTemp();
                onSuccess();
            } else {
                onFailed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            onFailed();
        }


    }

    private void onSuccess() {
        exportListener.onExportCompleted(true, BackUpUtils.getCompressedZipFile(destinationBaseDirectory).getAbsolutePath());
    }

    private void onFailed() {
        rollBack();
        exportListener.onExportCompleted(false, BackUpUtils.getCompressedZipFile(destinationBaseDirectory).getAbsolutePath());
    }

    private void compressFiles() throws Exception {
        ZipCompress zipCompress = new ZipCompress();

        // Copying the images into the temp folder puts them in the same zip as the JSON files.
        File notepadImgaes = new File(FileUtils.getImagesFolder(mContext));
        if (notepadImgaes.exists()) {
            FileUtils.copyFolder(notepadImgaes, BackUpUtils.getTempCompressFolder(destinationBaseDirectory));
        }

        zipCompress.compress(BackUpUtils.getTempCompressFolder(destinationBaseDirectory).getAbsolutePath() + "/", BackUpUtils.getCompressedZipFile(destinationBaseDirectory).getAbsolutePath());
    }

    private boolean exportDatabase() throws Exception {
        String query = "select * from sqlite_master";

        boolean success = true;
        Cursor c = sqlHelper.executeQuery(query);
        if (c != null && c.moveToFirst()) {
            dataExporter = new DataJsonExporter();
            // The root key name must match the key BackUpImporter reads back from this JSON.
            dataExporter.prepairExport("AllInOne.sqlite");
            do {
                String table = c.getString(c.getColumnIndex("name"));
                // sqlite_master also lists indexes, views and triggers; only tables are kept,
                // minus Android and SQLite bookkeeping tables and names with index-like prefixes.
                if (c.getString(c.getColumnIndex("type")).equalsIgnoreCase("table") && !table.equals("android_metadata") && !table.equals("sqlite_sequence") && !table.startsWith("uidx") && !table.startsWith("idx_") && !table.startsWith("_idx")) {
                    exportTable(table);
                }

            } while (c.moveToNext());

            writeToFile(dataExporter.getExportAsString(), BackUpUtils.getSqlExportedFile(destinationBaseDirectory));


        } else {
            success = false;
        }
        if (c != null) {
            c.close();
        }

        return success;
    }

    private void exportTable(String tableName) throws Exception {
        String query = "select * from " + tableName;

        Cursor c = sqlHelper.executeQuery(query);

        dataExporter.startTable(tableName);

        while (c.moveToNext()) {
            dataExporter.startRow();

            String valueId = c.getString(1);
            if (valueId == null || TextUtils.isEmpty(valueId)) {
                c.getString(0);
            }

            // Every column is read with getString, so numbers and other values are stored as text.
            for (int i = 0; i < c.getColumnCount(); i++) {
                dataExporter.populateRowWithField(c.getColumnName(i), c.getString(i));
            }

            dataExporter.endRow();
        }

        c.close();
        dataExporter.endTable();


    }


    private void writeToFile(String data, File file) throws IOException {
        // Deleting first means a file from an earlier export is fully replaced, not partly
        // overwritten.
        if (file.exists()) {
            file.delete();
        }
        file.createNewFile();

        // getBytes uses the platform default charset.
        ByteBuffer buff = ByteBuffer.wrap(data.getBytes());
        FileOutputStream outputStream = new FileOutputStream(file);
        FileChannel channel = outputStream.getChannel();
        try {
            channel.write(buff);
        } finally { // Close
            if (outputStream != null) {
                outputStream.close();
            }

            if (channel != null) {
                channel.close();
            }
        }
    }

    private void deleteTemp() {
        File tempFolder = BackUpUtils.getTempCompressFolder(destinationBaseDirectory);
        FileUtils.deleteDirectory(tempFolder);
    }

    /**
     * Removes the whole backup folder, including any earlier bundle in it.
     */
    private void rollBack() {
        File backupFolder = BackUpUtils.getBackUpFolderParent(destinationBaseDirectory);
        FileUtils.deleteDirectory(backupFolder);

        if (backupFolder.exists()) {
            backupFolder.delete();
        }
    }
}
