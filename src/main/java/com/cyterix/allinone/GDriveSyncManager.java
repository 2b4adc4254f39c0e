/*
 * Runs a Google Drive backup from an Activity: syncData checks the network, then Play Services,
 * then a chosen account. Each missing prerequisite opens a dialog or picker, and its result comes
 * back through onActivityResult, which calls syncData again. When every check passes, the activity
 * is finished and BackUpService.startGDriveSync is called with the export or import action. The
 * worker methods either export app data to a temp archive and upload it to the Drive app-data
 * folder under a fixed name, or download that file to a temp path and import it. Every stage is
 * reported through one updatable notification, and the credential and the lazily built Drive
 * client are shared by all paths.
 */
package com.cyterix.allinone;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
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
import com.cyterix.allinone.base.storage.GlobalStorage;
import com.cyterix.allinone.base.utils.DisplayUtils;
import com.cyterix.allinone.base.utils.FileUtils;
import com.cyterix.allinone.base.utils.Logging;
import com.cyterix.allinone.base.utils.MainThread;
import com.cyterix.allinone.base.utils.NetworkUtils;
import com.cyterix.allinonemain.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class GDriveSyncManager {


    /**
     * Request codes given to startActivityForResult and matched in onActivityResult's switch; each
     * must differ from the others, or a result would reach the wrong case.
     */
    private static final int REQUEST_ACCOUNT_PICKER = 20;
    private static final int REQUEST_AUTHORIZATION = 31;
    private static final int REQUEST_GOOGLE_PLAY_SERVICES = 21;
    public static final int REQUEST_ACCESS_CODE = 55;
    private static final int REQUEST_PERMISSION_GET_ACCOUNTS = 44;
    private static final String BACKUP_FILE_NAME = "App_Data";

    /**
     * Key in GlobalStorage for the picked account name; onActivityResult writes it and
     * getAccountName reads it.
     */
    private static final String PREF_ACCOUNT_NAME = "accountName";
    /**
     * Null until getGoogleService first builds it; later calls reuse the same client.
     */
    private Drive mService = null;
    /**
     * The app-data scope limits the credential to Drive's hidden application folder, which is the
     * one space that uploadToDrive and downloadFromDrive use.
     */
    private static final String[] SCOPES = {DriveScopes.DRIVE_APPDATA};
    private Activity mContext;
    /**
     * Holds the selected account; chooseAccount, onActivityResult and syncData set its name, and
     * the Drive client signs requests with it.
     */
    private GoogleAccountCredential mCredential;
    /**
     * Created by the first showNotification call; later calls only update it.
     */
    private NotificationHelper notificationHelper;
    /**
     * Every stage uses this single id, so each status replaces the previous notification instead
     * of adding another.
     */
    private static final int NOTIFICATION_ID = 340;
    /**
     * Compared in syncData with BackUpActivity.ACTION_TYPE_EXPORT and ACTION_TYPE_IMPORT; any
     * other value finishes the activity without starting a sync.
     */
    private int actionType;

    /**
     * The credential is built here with no account selected, so the first syncData with Play
     * Services present goes to chooseAccount.
     */
    public GDriveSyncManager(Activity context, int actionType) {
        this.mContext = context;
        this.actionType = actionType;
        initGDrive();
    }

    private void initGDrive() {
        // The exponential back-off is set as the credential's retry policy for token requests.
        mCredential = GoogleAccountCredential.usingOAuth2(
                mContext, Arrays.asList(SCOPES))
                .setBackOff(new ExponentialBackOff());
    }

    /**
     * Checks run in a fixed order: network, Play Services, account. Each failed check starts one
     * UI step and returns, and the success result of that step calls syncData again, so every
     * check runs again each time. When not connected, nothing happens.
     */
    public void syncData() {
        if (NetworkUtils.isConnected(mContext, true)) {
            if (!isGooglePlayServicesAvailable()) {
                // If the error is not user-resolvable, no dialog appears and the flow ends here.
                acquireGooglePlayServices();
            } else if (mCredential.getSelectedAccountName() == null) {
                chooseAccount();
            } else {
                // The activity is finished before the toast and the service start, and mContext is
                // still passed as the Context to both.
                mContext.finish();
                // Reloads the stored name. The picker path saves it to storage before calling
                // syncData, so this sets the same account the user just chose.
                mCredential.setSelectedAccountName(getAccountName(mContext));
                if (actionType == BackUpActivity.ACTION_TYPE_EXPORT) {
                    DisplayUtils.showToast(mContext, R.string.backup_export_started);
                    BackUpService.startGDriveSync(mContext, BackUpActivity.ACTION_TYPE_EXPORT);
                } else if (actionType == BackUpActivity.ACTION_TYPE_IMPORT) {
                    DisplayUtils.showToast(mContext, R.string.backup_import_started);
                    BackUpService.startGDriveSync(mContext, BackUpActivity.ACTION_TYPE_IMPORT);
                }
            }
        }
    }


    private Drive getGoogleService() {
        if (mService == null) {
            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();

            mService = new Drive.Builder(transport, jsonFactory, mCredential)
                    .setApplicationName("Drive API Android Quickstart")
                    .build();
        }
        return mService;
    }

    /**
     * A RESULT_OK return from the recovery screen comes back as REQUEST_ACCESS_CODE, and
     * onActivityResult then runs syncData again.
     */
    public void startUserReceoverableIntent(Intent errorIntent) {
        mContext.startActivityForResult(errorIntent, REQUEST_ACCESS_CODE);
    }

    /**
     * Attempts to set the account used with the API credentials. If an account
     * name was previously saved it will use that one; otherwise an account
     * picker dialog will be shown to the user. Note that the setting the
     * account to use with the credentials object requires the app to have the
     * GET_ACCOUNTS permission, which is requested here if it is not already
     * present. The AfterPermissionGranted annotation indicates that this
     * function will be rerun automatically whenever the GET_ACCOUNTS permission
     * is granted.
     */
    @AfterPermissionGranted(REQUEST_PERMISSION_GET_ACCOUNTS)
    private void chooseAccount() {
        if (EasyPermissions.hasPermissions(
                mContext, Manifest.permission.GET_ACCOUNTS)) {
            String accountName = getAccountName(mContext);
            // A stored name whose account has left the device leaves the credential's name null;
            // the picker opens for it as for no stored name.
            if (accountName != null && mCredential.setSelectedAccountName(accountName).getSelectedAccountName() != null) {
                // The credential now has a name, so the account check in syncData passes and the
                // flow goes on to start the service.
                syncData();
            } else {
                // Start a dialog from which the user can choose an account
                mContext.startActivityForResult(
                        mCredential.newChooseAccountIntent(),
                        REQUEST_ACCOUNT_PICKER);
            }
        } else {
            // Request the GET_ACCOUNTS permission via a user dialog
            EasyPermissions.requestPermissions(
                    mContext,
                    "This app needs to access your Google account (via Contacts).",
                    REQUEST_PERMISSION_GET_ACCOUNTS,
                    Manifest.permission.GET_ACCOUNTS);
        }
    }

    /**
     * Returns null until an account has been picked and saved. It is static so callers without an
     * instance can read the stored name.
     */
    public static String getAccountName(Context context) {

        return GlobalStorage.getInstance(context).getString(PREF_ACCOUNT_NAME, null);
    }

    /**
     * Only ConnectionResult.SUCCESS counts as available; every other status code, such as missing
     * or outdated services, returns false.
     */
    private boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability apiAvailability =
                GoogleApiAvailability.getInstance();
        final int connectionStatusCode =
                apiAvailability.isGooglePlayServicesAvailable(mContext);
        return connectionStatusCode == ConnectionResult.SUCCESS;
    }

    /**
     * Queries the status again and shows a dialog only when the user can resolve the error; other
     * codes end the attempt silently.
     */
    private void acquireGooglePlayServices() {
        GoogleApiAvailability apiAvailability =
                GoogleApiAvailability.getInstance();
        final int connectionStatusCode =
                apiAvailability.isGooglePlayServicesAvailable(mContext);
        if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
            showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
        }
    }

    /**
     * The dialog's outcome reaches onActivityResult under REQUEST_GOOGLE_PLAY_SERVICES, and
     * RESULT_OK there runs syncData again.
     */
    void showGooglePlayServicesAvailabilityErrorDialog(
            final int connectionStatusCode) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        Dialog dialog = apiAvailability.getErrorDialog(
                mContext,
                connectionStatusCode,
                REQUEST_GOOGLE_PLAY_SERVICES);
        dialog.show();
    }


    /**
     * Called when an activity launched here (specifically, AccountPicker
     * and authorization) exits, giving you the requestCode you started it with,
     * the resultCode it returned, and any additional data from it.
     *
     * @param requestCode code indicating which activity result is incoming.
     * @param resultCode  code indicating the result of the incoming
     *                    activity result.
     * @param data        Intent (containing result data) returned by incoming
     *                    activity result.
     */
    public void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        // Each handled code calls syncData again only on RESULT_OK, so a cancelled step stops the
        // flow. Codes not listed here are ignored.
        switch (requestCode) {
            case REQUEST_GOOGLE_PLAY_SERVICES:
                if (resultCode == Activity.RESULT_OK) {
                    syncData();
                }
                break;
            case REQUEST_ACCOUNT_PICKER:
                // The name is saved to storage before syncData runs. The order matters because
                // syncData resets the credential from storage, and saving afterwards would let it
                // pick up a stale or null name.
                if (resultCode == Activity.RESULT_OK && data != null &&
                        data.getExtras() != null) {
                    String accountName =
                            data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        GlobalStorage.getInstance(mContext).setString(PREF_ACCOUNT_NAME, accountName);
                        mCredential.setSelectedAccountName(accountName);
                        syncData();
                    }
                }
                break;
            case REQUEST_AUTHORIZATION:
                if (resultCode == Activity.RESULT_OK) {
                    syncData();
                }
                break;
            case REQUEST_ACCESS_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    syncData();
                }
                break;
        }
    }

    /**
     * Sync stages passed to showNotification; the two COMPLETE and two FAILED values are treated
     * as final and get cancel and close buttons.
     */
    private enum GDriveSyncStatus {
        STATUS_EXPORTING_APPDATA,
        STATUS_UPLOADING_APPDATA,
        STATUS_DOWNLOADING_APPDATA,
        STATUS_EXTRACTING_APPDATA,
        STATUS_EXPORT_COMPLETE,
        STATUS_IMPORT_COMPLETE,
        STATUS_EXPORT_FAILED,
        STATUS_IMPORT_FAILED
    }

    /**
     * Receives BackUpImporter's result for extractImportedFile.
     */
    private ImportListener importListener = new ImportListener() {
        @Override
        public void onImportComplete(boolean isSuccess) {
            if (isSuccess) showNotification(GDriveSyncStatus.STATUS_IMPORT_COMPLETE);
            else showNotification(GDriveSyncStatus.STATUS_IMPORT_FAILED);
            // The temp import path is deleted whether the import succeeded or failed.
            FileUtils.deleteDirectory(new File(BackUpUtils.getBackUpImportTempPath(mContext)));
        }
    };


    /**
     * Receives BackUpExporter's callbacks from exportAndUpload; only completion has any effect,
     * and the two pre-export hooks do nothing.
     */
    private ExportListener exportListener = new ExportListener() {
        @Override
        public void onPreExportDatabase() {

        }

        @Override
        public void onPreExportAndCompress() {

        }

        @Override
        public void onExportCompleted(boolean isSuccess, final String exportedPath) {
            if (isSuccess) {
                try {
                    // On success, the exported archive is uploaded at once on the thread that
                    // delivered this callback.
                    uploadToDrive(exportedPath);

                } catch (IOException e) {
                    Logging.e("Error", "Error in uploading to drive :" + e.getMessage());
                    // The class is compared exactly, so only a UserRecoverableAuthIOException
                    // itself opens the recovery screen; any other IOException, subclasses
                    // included, shows the export-failed notification.
                    if (e.getClass().equals(UserRecoverableAuthIOException.class)) {
                        startUserReceoverableIntent(((UserRecoverableAuthIOException) e).getIntent());
                    } else {
                        showNotification(GDriveSyncStatus.STATUS_EXPORT_FAILED);
                    }
                    e.printStackTrace();
                } catch (UserRecoverableAuthException e) {
                    startUserReceoverableIntent(e.getIntent());
                }
            } else {
                // Failure is posted to the UI thread because it shows a toast, and the toast text
                // ends with exportedPath as given.
                MainThread.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {

                        showNotification(GDriveSyncStatus.STATUS_EXPORT_FAILED);
                        DisplayUtils.showToast(mContext, "Unable to Export!" + exportedPath);
                    }
                });

            }
        }
    };

    /**
     * Maps a stage to a title and summary, then creates the notification on first use or updates
     * the same id afterwards.
     */
    private void showNotification(GDriveSyncStatus status) {
        boolean showCancel = false;
        boolean showCloseButton = false;
        String title = "";
        String summary = "";
        // Only the four final states get cancel and close buttons; the in-progress states show
        // neither.
        if (status == GDriveSyncStatus.STATUS_EXPORT_COMPLETE || status == GDriveSyncStatus.STATUS_IMPORT_COMPLETE ||
                status == GDriveSyncStatus.STATUS_IMPORT_FAILED || status == GDriveSyncStatus.STATUS_EXPORT_FAILED)
            showCloseButton = showCancel = true;
        // Every enum constant matches one branch below, so title and summary never stay empty.
        if (status == GDriveSyncStatus.STATUS_IMPORT_COMPLETE) {
            title = "Import Complete";
            summary = "Imported Successfully";
        } else if (status == GDriveSyncStatus.STATUS_EXPORT_COMPLETE) {
            title = "Export Complete";
            summary = "Exported Successfully";
        } else if (status == GDriveSyncStatus.STATUS_EXPORTING_APPDATA || status == GDriveSyncStatus.STATUS_UPLOADING_APPDATA) {
            title = "Export is in progress";
            summary = "Exporting app data";
        } else if (status == GDriveSyncStatus.STATUS_DOWNLOADING_APPDATA || status == GDriveSyncStatus.STATUS_EXTRACTING_APPDATA) {
            title = "Import is in progress";
            summary = "Importing app data";
        } else if (status == GDriveSyncStatus.STATUS_EXPORT_FAILED) {
            title = "Export failed";
            summary = "Exporting app data failed";

        } else if (status == GDriveSyncStatus.STATUS_IMPORT_FAILED) {
            title = "Import failed";
            summary = "Importing app data failed";
        }

        // MainActivity is given as the notification's target only when it is created; updates
        // change only the text and buttons.
        if (notificationHelper == null) {
            notificationHelper = new NotificationHelper(mContext);
            notificationHelper.createSimpleNotification(NOTIFICATION_ID, title, summary,
                    R.drawable.ic_launcher, MainActivity.class, showCancel, showCloseButton);
        } else {
            notificationHelper.updateNotification(NOTIFICATION_ID, title, summary, showCancel, showCloseButton);
        }
    }

    /**
     * Downloads on a new thread. An IOException is only printed, and no status notification
     * follows it.
     */
    private void downloadAndImport() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    downloadFromDrive();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).

                start();
    }

    /**
     * Export runs on a new thread: the exporter writes to the temp export path and reports to
     * exportListener, which uploads the result.
     */
    private void exportAndUpload() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                showNotification(GDriveSyncStatus.STATUS_EXPORTING_APPDATA);
                BackUpExporter backUpExporter = new BackUpExporter(mContext, BackUpUtils.getBackUpExportToTempPath(mContext), exportListener);
                backUpExporter.export();
            }
        }).start();
    }

    /**
     * files().create adds a new Drive file on each call, so repeated exports leave several files
     * with the same name, and downloadFromDrive takes the first one the listing returns.
     */
    private void uploadToDrive(String srcFilePath) throws IOException, UserRecoverableAuthException {
        Drive mService = getGoogleService();

        File fileToUpload = new File(srcFilePath);

        // File's metadata.
        com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
        // The upload is named BACKUP_FILE_NAME; downloadFromDrive finds the backup by this same
        // name, so the two must stay equal.
        fileMetadata.setName(BACKUP_FILE_NAME);

        // "appDataFolder" is Drive's alias for the app's hidden folder, which must match the space
        // that downloadFromDrive lists.
        fileMetadata.setParents(Collections.singletonList("appDataFolder"));

        FileContent mediaContent = new FileContent("application/data", fileToUpload);
        // Only the new file's id is requested, and the response is not kept. A failed request
        // throws here, so the complete notification shows only after Drive accepts the upload.
        mService.files().create(fileMetadata, mediaContent).setFields("id").execute();
        showNotification(GDriveSyncStatus.STATUS_EXPORT_COMPLETE);
    }

    private void downloadFromDrive() throws IOException {
        Drive googleDriveService = getGoogleService();
        // Only the first page is read, at most ten files. nextPageToken is requested but never
        // followed, so a backup beyond those ten is not found, and the method returns without
        // writing.
        FileList result = googleDriveService.files().list()
                .setSpaces("appDataFolder")
                .setFields("nextPageToken, files(id, name)")
                .setPageSize(10)
                .execute();
        for (com.google.api.services.drive.model.File file : result.getFiles()) {
            if (file.getName().equals(BACKUP_FILE_NAME)) {
                // The output file opens only for a matching entry, and the finally block closes it
                // even if the download throws.
                OutputStream out = new FileOutputStream(BackUpUtils.getBackUpImportTempPath(mContext));
                try {
                    Drive.Files.Get request = googleDriveService.files().get(file.getId());
                    // The progress listener starts the import once the download reports
                    // completion, so extraction needs no separate call here.
                    request.getMediaHttpDownloader().setProgressListener(new CustomProgressListener());
                    request.executeMediaAndDownloadTo(out);
                } finally {
                    out.close();
                }
                // Stops at the first file with the backup name; later matches are not examined.
                break;
            }
        }
    }


    /**
     * Imports from the same temp path the download wrote to; importListener then reports the
     * outcome and deletes that path.
     */
    private void extractImportedFile() {
        BackUpImporter backUpImporter = new BackUpImporter(mContext, BackUpUtils.getBackUpImportTempPath(mContext), importListener);
        backUpImporter.importData();
    }


    /**
     * Called on the download thread. In-progress updates print the downloader's progress value to
     * standard output, and completion switches the notification to extracting and starts the
     * import.
     */
    private class CustomProgressListener implements MediaHttpDownloaderProgressListener {

        public void progressChanged(MediaHttpDownloader downloader) {
            switch (downloader.getDownloadState()) {
                case MEDIA_IN_PROGRESS:
                    System.out.println(downloader.getProgress());
                    break;
                case MEDIA_COMPLETE:
                    showNotification(GDriveSyncStatus.STATUS_EXTRACTING_APPDATA);
                    extractImportedFile();
                    System.out.println("Download is complete!");
            }
        }
    }


}
