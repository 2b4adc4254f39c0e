/*
 * Callbacks from BackUpExporter: one before the database, one before compression, then one final
 * result.
 */
package com.cyterix.allinone.base.backup;

public interface ExportListener {
    public void onPreExportDatabase();
    public void onPreExportAndCompress();
    public void onExportCompleted(boolean status, String fileFullPath);
}
