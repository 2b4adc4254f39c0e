/*
 * Builds the paths used by backup export and import. Under a destination directory, backups live
 * in All_In_One_BackUp, with a temp folder holding sqliteBackUp and sharedPref and the zip named
 * allinone_backup_bundle beside it. The folder getters create missing folders, so even the file
 * getters create parent folders. The extract folder is fixed on external storage and is not
 * created here.
 */
package com.cyterix.allinone.base.backup;

import android.content.Context;
import android.os.Environment;

import com.cyterix.allinone.base.utils.FileUtils;

import java.io.File;

public class BackUpUtils {

    public static final String TEMP_FOLDER_NAME = "temp";
    public static final String BACKUP_FOLDER_NAME = "All_In_One_BackUp";
    public static final String BACKUP_BUNDLE_NAME = "allinone_backup_bundle";
    public static final String BACKUP_SQLITE_FILE_NAME = "sqliteBackUp";
    public static final String BACKUP_SHARED_PREF_FILE_NAME = "sharedPref";
    public static File getBackUpFolderParent(String directoryFullPath) {
        File destinationFile = new File(directoryFullPath + File.separator + BACKUP_FOLDER_NAME);
        // The result of mkdirs is ignored, so a folder that cannot be created shows up later as a
        // file error.
        if (!destinationFile.exists()) {
            destinationFile.mkdirs();
        }
        return destinationFile;
    }


    public static File getTempCompressFolder(String directoryFullPath) {
        File tempFolder = new File(getBackUpFolderParent(directoryFullPath) + File.separator + TEMP_FOLDER_NAME);
        if (!tempFolder.exists()) {
            tempFolder.mkdirs();
        }
        return tempFolder;
    }

    public static File getSqlExportedFile(String directoryFullPath) {
        return new File(getTempCompressFolder(directoryFullPath) + File.separator + BACKUP_SQLITE_FILE_NAME);
    }

    public static File getSharedPrefFile(String directoryFullPath) {
        return new File(getTempCompressFolder(directoryFullPath) + File.separator + BACKUP_SHARED_PREF_FILE_NAME);
    }

    public static File getCompressedZipFile(String directoryFullPath) {
        return new File(getBackUpFolderParent(directoryFullPath) + File.separator + BACKUP_BUNDLE_NAME);
    }

    public static String getTempExtractFolder() {
        File tempFolder = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/t/allinone_temp");

        return tempFolder.getAbsolutePath();
    }

    /**
     * These two paths sit under the app's base path from FileUtils, not under the destination
     * directory.
     */
    public static String getBackUpExportToTempPath(Context mContext) {
        return FileUtils.getBasePath(mContext) + File.separator + "tempBundle";
    }

    public static String getBackUpImportTempPath(Context mContext) {
        return FileUtils.getBasePath(mContext) + File.separator + "importTempFile";
    }
}
