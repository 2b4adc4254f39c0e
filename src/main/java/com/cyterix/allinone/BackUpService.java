/*
 * Runs backup jobs on the IntentService worker thread: a local export or import, or a Google Drive
 * export or import in the app's appDataFolder. onHandleIntent dispatches on the intent extras.
 * Exports run through BackUpExporter into exportListener, which uploads the result for Drive.
 * Drive imports download the newest matching file to a temp path, and the download progress
 * listener starts BackUpImporter, which reports to importListener. The static flags mark a running
 * job for BackUpActivity, and one notification shows the status.
 */
package com.cyterix.allinone;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.media.MediaHttpDownloader;
import com.google.api.client.googleapis.media.MediaHttpDownloaderProgressListener;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.FileList;
import com.cyterix.allinone.base.backup.BackUpExporter;
import com.cyterix.allinone.base.backup.BackUpImporter;
import com.cyterix.allinone.base.backup.BackUpUtils;
import com.cyterix.allinone.base.backup.ExportListener;
import com.cyterix.allinone.base.backup.ImportListener;
import com.cyterix.allinone.base.main.NotificationHelper;
import com.cyterix.allinone.base.utils.DisplayUtils;
import com.cyterix.allinone.base.utils.FileUtils;
import com.cyterix.allinone.base.utils.MainThread;
import com.cyterix.allinone.base.utils.StringUtils;
import com.cyterix.allinone.cl.ActivityCLMain;
import com.cyterix.allinone.notes.ActivityNotePad;
import com.cyterix.allinonemain.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;

public class BackUpService extends IntentService {

    /**
     * These flags are set for Drive jobs as well as local ones. Being static, they outlive one
     * service instance and stay true if a job never reports back.
     */
    public static boolean isLocalExportInProgress = false;
    public static boolean isLocalImportInProgress = false;
    /**
     * Actions for MainActivity.sendBackUpNotificationMessage. IMPORT_COMPLETE follows every
     * import, and USER_RECOVERABLE carries the Drive consent intent.
     */
    public static final String BROADCAST_MSG_IMPORT_COMPLETE = "com.cyterix.allinone.import.complete";
    public static final String BROADCAST_MSG_USER_RECOVERABLE = "com.cyterix.allinone.user.recoverable";

    /**
     * One fixed id, so each new status replaces the previous notification instead of adding
     * another.
     */
    private static final int NOTIFICATION_ID = 180;
    /**
     * Name given to every upload and searched for on download.
     */
    private static final String BACKUP_FILE_NAME = "App_Data";
    private NotificationHelper notificationHelper;
    /**
     * Set from each intent in onHandleIntent. The listeners read it to choose Drive or local texts
     * and the Drive-only steps.
     */
    private boolean isGDriveBackUp;
    private int gDriveActionType;

    /**
     * True while either flag is set, whatever started the job.
     */
    public static boolean isImportOrExportInProgress() {
        return isLocalExportInProgress || isLocalImportInProgress;
    }

    /**
     * Each of the three starters puts a different boolean extra on the intent. onHandleIntent
     * checks isGDriveSync first, then localExport, then localImport.
     */
    public static void startLocalExportService(Context mContext, String destinationPath) {
        Intent intent = new Intent(mContext, BackUpService.class);
        intent.putExtra("localExport", true);
        intent.putExtra("destinationPath", destinationPath);
        mContext.startService(intent);
    }

    public static void startLocalImportService(Context mContext, String bundlePath) {
        Intent intent = new Intent(mContext, BackUpService.class);
        intent.putExtra("localImport", true);
        intent.putExtra("bundlePath", bundlePath);
        mContext.startService(intent);
    }

    public static void startGDriveSync(Context mContext, int actionType) {
        Intent intent = new Intent(mContext, BackUpService.class);
        intent.putExtra("isGDriveSync", true);
        intent.putExtra("gdriveActionType", actionType);
        mContext.startService(intent);
    }

    /**
     * Receives the result of BackUpImporter for both local and Drive imports.
     */
    private ImportListener importListener = new ImportListener() {
        @Override
        public void onImportComplete(boolean isSuccess) {
            isLocalImportInProgress = false;
            String title;
            String msg;
            if (isSuccess) {
                title = getString(R.string.backup_import_completed_title);
                msg = getString(R.string.backup_import_completed_summary);
                if (isGDriveBackUp) {
                    // deleteOnExit only schedules deletion for when the process ends, so the
                    // downloaded temp file stays on disk until then.
                    new File(BackUpUtils.getBackUpImportTempPath(getApplicationContext())).deleteOnExit();
                }
            } else {
                title = getString(R.string.backup_import_completed_failed_title);
                msg = getString(isGDriveBackUp ? R.string.backup_import_completed_failed_summary_gdrive : R.string.backup_import_completed_failed_summary_local);
            }
            // Alarms are recreated after every import, failed or not, before the notification and
            // broadcast.
            setAlarms();
            showNotification(title, msg, true);
            // No intent is attached; the action string alone tells MainActivity that the import
            // ended.
            MainActivity.sendBackUpNotificationMessage(getApplicationContext(), null, BackUpActivity.ACTION_TYPE_IMPORT, BROADCAST_MSG_IMPORT_COMPLETE);
        }
    };


    private ExportListener exportListener = new ExportListener() {
        @Override
        public void onPreExportDatabase() {
        }

        @Override
        public void onPreExportAndCompress() {

        }

        @Override
        public void onExportCompleted(boolean isSuccess, String exportedPath) {
            // For Drive, a successful export is only the first step. The flag is cleared by
            // uploadToDrive on success, or by the catch blocks below. A failed export is reported
            // below and nothing is uploaded.
            if (isGDriveBackUp && isSuccess) {
                try {
                    uploadToDrive(exportedPath);
                } catch (IOException e) {
                    isLocalExportInProgress = false;
                    e.printStackTrace();
                    // The class is compared exactly. A plain UserRecoverableAuthIOException, which
                    // is an IOException and so lands in this catch, gets the permission prompt
                    // with its consent intent. Any other IO error reports a failed Drive export.
                    if (e.getClass().equals(UserRecoverableAuthIOException.class)) {
                        showNotification(R.string.backup_gdrive_permission_title, R.string.backup_gdrive_permission_summary, true);
                        MainActivity.sendBackUpNotificationMessage(getApplicationContext(), ((UserRecoverableAuthIOException) e).getIntent(), gDriveActionType, BROADCAST_MSG_USER_RECOVERABLE);
                    } else {
                        showNotification(R.string.backup_export_completed_failed_title, R.string.backup_export_completed_failed_summary_gdrive, true);
                    }

                } catch (UserRecoverableAuthException e) {
                    // The intent carried by the exception lets MainActivity show the consent
                    // screen. Nothing here retries the upload, so the user has to start the sync
                    // again.
                    showNotification(R.string.backup_gdrive_permission_title, R.string.backup_gdrive_permission_summary, true);
                    isLocalExportInProgress = false;
                    e.printStackTrace();
                    MainActivity.sendBackUpNotificationMessage(getApplicationContext(), e.getIntent(), gDriveActionType, BROADCAST_MSG_USER_RECOVERABLE);
                }
            } else {
                // Reached for local exports of either outcome and for failed Drive exports.
                isLocalExportInProgress = false;
                String title;
                String msg;
                if (isSuccess) {
                    title = getString(R.string.backup_export_completed_title);
                    // Always false here, because a successful Drive export goes to the upload
                    // above. The Drive summary is never used.
                    if (isGDriveBackUp)
                        msg = getString(R.string.backup_export_completed_drive_summary);
                    else {
                        // exportedPath from the exporter is filled into the local summary string.
                        msg = StringUtils.getFormattedString(getApplicationContext(), R.string.backup_export_completed_local_summary, new String[]{exportedPath});
                    }
                } else {
                    title = getString(R.string.backup_export_completed_failed_title);
                    msg = getString(isGDriveBackUp ? R.string.backup_export_completed_failed_summary_gdrive : R.string.backup_export_completed_failed_summary_local);
                }
                showNotification(title, msg, true);
            }
        }
    };

    public BackUpService() {
        super("BackupService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The extras are read afresh for each intent. An intent with none of the three extras does
        // nothing.
        boolean localExport = intent.getBooleanExtra("localExport", false);
        boolean localImport = intent.getBooleanExtra("localImport", false);
        isGDriveBackUp = intent.getBooleanExtra("isGDriveSync", false);
        if (isGDriveBackUp) {
            handleGDriveSync(intent);
        } else if (localExport) {
            String destinationPath = intent.getStringExtra("destinationPath");
            exportAppData(destinationPath);

        } else if (localImport) {
            String bundlePath = intent.getStringExtra("bundlePath");
            importAppData(bundlePath);
        }
    }

    private void handleGDriveSync(Intent intent) {
        // A missing type defaults to export, as in BackUpActivity.
        gDriveActionType = intent.getIntExtra("gdriveActionType", BackUpActivity.ACTION_TYPE_EXPORT);
        if (gDriveActionType == BackUpActivity.ACTION_TYPE_EXPORT) {
            exportAndUploadToGDrive();
        } else if (gDriveActionType == BackUpActivity.ACTION_TYPE_IMPORT) {
            downloadFromDriveAndImport();
        }
    }

    private void downloadFromDriveAndImport() {
        // The flag is set inside the try. After a successful download it stays set until
        // importListener clears it when extraction finishes; the catch blocks clear it on errors.
        showNotification(R.string.backup_importing_title, R.string.backup_importing_drive_summary, true);
        try {
            isLocalImportInProgress = true;
            downloadFromDrive();
        } catch (IOException e) {
            isLocalImportInProgress = false;
            e.printStackTrace();
            // Same exact-class test as in exportListener, but with literal texts instead of string
            // resources.
            if (e.getClass().equals(UserRecoverableAuthIOException.class)) {
                showNotification("Grant Permission", "Grant permission for drive", true);
                MainActivity.sendBackUpNotificationMessage(getApplicationContext(), ((UserRecoverableAuthIOException) e).getIntent(), gDriveActionType, BROADCAST_MSG_USER_RECOVERABLE);
            } else {
                showNotification("Import Failed", "Unable to import from drive", true);
            }
        } catch (UserRecoverableAuthException e) {
            showNotification("Grant Permission", "Grant permission for drive", true);
            isLocalImportInProgress = false;
            e.printStackTrace();
            MainActivity.sendBackUpNotificationMessage(getApplicationContext(), e.getIntent(), gDriveActionType, BROADCAST_MSG_USER_RECOVERABLE);
        }
    }

    private void downloadFromDrive() throws IOException, UserRecoverableAuthException {
        Drive mService = getGoogleService();
        // Only the first page of up to 10 entries is searched, newest first. If no file named
        // BACKUP_FILE_NAME is found, the import is reported as failed.
        FileList result = mService.files().list()
                .setSpaces("appDataFolder")
                .setFields("nextPageToken, files(id, name)")
                .setOrderBy("createdTime desc")
                .setPageSize(10)
                .execute();
        for (com.google.api.services.drive.model.File file : result.getFiles()) {
            // The first file with a matching name is used. Each upload creates a new file, so
            // several files can share this name; the list is newest first.
            if (file.getName().equals(BACKUP_FILE_NAME)) {
                // Opening the stream truncates any earlier download at the import temp path. The
                // finally block closes it even if the download throws.
                OutputStream out = new FileOutputStream(BackUpUtils.getBackUpImportTempPath(getApplicationContext()));
                try {
                    Drive.Files.Get request = mService.files().get(file.getId());
                    // Extraction is not started after this call. The listener starts it when the
                    // download state reaches MEDIA_COMPLETE.
                    request.getMediaHttpDownloader().setProgressListener(new CustomProgressListener());
                    request.executeMediaAndDownloadTo(out);
                } finally {
                    out.close();
                }
                // Returning skips the failure report below. Success is reported later by
                // importListener, after extraction.
                return;
            }
        }
        // Reached when no listed entry matches, including an empty list. This clears the import
        // flag and runs the failure notification, alarms and broadcast.
        importListener.onImportComplete(false);
    }


    /**
     * Handles state changes from the downloader. Progress values are printed, and completion
     * starts the import of the temp file.
     */
    private class CustomProgressListener implements MediaHttpDownloaderProgressListener {

        @Override
        public void progressChanged(MediaHttpDownloader downloader) {
            switch (downloader.getDownloadState()) {
                case MEDIA_IN_PROGRESS:
                    System.out.println(downloader.getProgress());
                    break;
                case MEDIA_COMPLETE:
                    extractDownloadedFile();
                    System.out.println("Download is complete!");
                    break;
            }
        }
    }


    /**
     * Imports from the same temp path that downloadFromDrive writes to. importListener then
     * reports the outcome.
     */
    private void extractDownloadedFile() {
        BackUpImporter backUpImporter = new BackUpImporter(getApplicationContext(), BackUpUtils.getBackUpImportTempPath(getApplicationContext()), importListener);
        backUpImporter.importData();
    }

    /**
     * Each call creates a new file named BACKUP_FILE_NAME in appDataFolder instead of replacing an
     * older one, and asks only for the new id. The success notification, flag reset and
     * temp-directory removal run only after execute returns. On an exception the export temp
     * directory is left, and the caller's catch blocks report the error.
     */
    private void uploadToDrive(String srcFilePath) throws IOException, UserRecoverableAuthException {

        Drive mService = getGoogleService();
        File fileToUpload = new File(srcFilePath);
        com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
        fileMetadata.setName(BACKUP_FILE_NAME);
        fileMetadata.setParents(Collections.singletonList("appDataFolder"));
        FileContent mediaContent = new FileContent("application/data", fileToUpload);
        mService.files().create(fileMetadata, mediaContent)
                .setFields("id")
                .execute();
        showNotification(R.string.backup_export_completed_title, R.string.backup_export_completed_drive_summary, true);
        isLocalExportInProgress = false;
        FileUtils.deleteDirectory(new File(BackUpUtils.getBackUpExportToTempPath(getApplicationContext())));
    }
    /**
     * Only the app-data scope is requested, so the client sees just the files this app stored in
     * appDataFolder.
     */
    private static final String[] SCOPES = {DriveScopes.DRIVE_APPDATA};
    /**
     * Builds a new Drive client on each call. It uses an OAuth2 credential for the account name
     * that GDriveSyncManager stored, with an exponential back-off policy.
     */
    private Drive getGoogleService() {
        Drive mService = null;
        GoogleAccountCredential mCredential = null;
        if (mService == null) {
            mCredential = GoogleAccountCredential.usingOAuth2(
                    getApplicationContext(), Arrays.asList(SCOPES))
                    .setBackOff(new ExponentialBackOff());
            mCredential.setSelectedAccountName(GDriveSyncManager.getAccountName(getApplicationContext()));
            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
            mService = new com.google.api.services.drive.Drive.Builder(
                    transport, jsonFactory, mCredential)
                    .setApplicationName("Drive API Android Quickstart")
                    .build();
        }
        return mService;
    }

    /**
     * Exports into the export temp path. exportListener then uploads the result because
     * isGDriveBackUp is set.
     */
    private void exportAndUploadToGDrive() {
        exportAppData(BackUpUtils.getBackUpExportToTempPath(getApplicationContext()));
    }

    /**
     * onHandleIntent runs on a worker thread, so the toast is posted to the UI thread.
     */
    private void showMessage(final String msg) {
        MainThread.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                DisplayUtils.showToast(getApplicationContext(), msg);
            }
        });
    }


    private void showNotification(int titleRes, int msgRes, boolean canCancel) {
        String title = getString(titleRes);
        String msg = getString(msgRes);
        showNotification(title, msg, canCancel);
    }

    /**
     * The first call on this service instance creates the notification, and later calls update it
     * under the same id. canCancel is passed for both of the helper's boolean arguments.
     */
    private void showNotification(String title, String msg, boolean canCancel) {
        if (null == notificationHelper) {
            notificationHelper = new NotificationHelper(getApplicationContext());
            notificationHelper.createSimpleNotification(NOTIFICATION_ID, title, msg, R.drawable.icon_small, MainActivity.class, canCancel, canCancel);
        } else {
            notificationHelper.updateNotification(NOTIFICATION_ID, title, msg, canCancel, canCancel);
        }
    }

    /**
     * Used for local imports. The flag set here is cleared by importListener.
     */
    private void importAppData(String bundlePath) {
        showNotification(R.string.backup_importing_title,
                isGDriveBackUp ? R.string.backup_importing_drive_summary : R.string.backup_importing_local_summary, true);
        isLocalImportInProgress = true;
        BackUpImporter backUpImporter = new BackUpImporter(getApplicationContext(), bundlePath, importListener);
        backUpImporter.importData();
    }

    /**
     * Asks ActivityCLMain and ActivityNotePad to create their alarms again.
     */
    private void setAlarms() {
        ActivityCLMain.createAlarmOnReboot(getApplicationContext());
        ActivityNotePad.createAlarmOnReboot(getApplicationContext());
    }

    /**
     * Shared by local and Drive exports. The flag is set before the exporter runs and is cleared
     * in exportListener or uploadToDrive.
     */
    private void exportAppData(String destinationPath) {
        showNotification(R.string.backup_exporting_title,
                isGDriveBackUp ? R.string.backup_exporting_summary_gdrive : R.string.backup_exporting_summary_local, true);
        isLocalExportInProgress = true;
        BackUpExporter backUpExporter = new BackUpExporter(getApplicationContext(), destinationPath, exportListener);
        backUpExporter.export();
    }
}
