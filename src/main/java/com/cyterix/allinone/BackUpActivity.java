/*
 * Shows the backup screen for one action, export or import, chosen by an intent extra, and lets
 * the user send it to Google Drive or to a local folder. A Drive click hands control to
 * GDriveSyncManager. A local click checks the storage permission and opens a DirectoryBrowser,
 * whose selection starts BackUpService and closes the screen. Both paths first read the static
 * progress flags of BackUpService, so a new job is refused while one is running. Activity and
 * permission results are forwarded to the sync manager or to EasyPermissions.
 */
package com.cyterix.allinone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.cyterix.allinone.base.core.PermissionChecker;
import com.cyterix.allinone.base.dirbrowser.DirectoryBrowser;
import com.cyterix.allinone.base.main.BaseActivity;
import com.cyterix.allinone.base.utils.TypeCastUtils;
import com.cyterix.allinonemain.R;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class BackUpActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Action codes carried in the "actionType" extra and passed on to GDriveSyncManager and
     * BackUpService. Any other value gives an empty title, and selecting a folder then does
     * nothing.
     */
    public static final int ACTION_TYPE_EXPORT = 1;
    public static final int ACTION_TYPE_IMPORT = 2;
    private static final String TAG = "BackupActivity";

    //Request Code
    private static final int REQ_PERMISSION_WRITE_STORAGE = 35;
    /**
     * View tags that tell the shared click listener which of the two buttons was pressed.
     */
    private static final int TAG_DRIVE = 1;
    private static final int TAG_LOCAL = 2;


    private int actionType = 0;
    private DirectoryBrowser dirBrowser = null;
    private GDriveSyncManager gDriveSyncManager;

    /**
     * Builds the launch intent. Callers pass ACTION_TYPE_EXPORT or ACTION_TYPE_IMPORT.
     */
    public static Intent getIntent(Context context, int actionType) {
        Intent intent = new Intent(context, BackUpActivity.class);
        intent.putExtra("actionType", actionType);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before BaseActivity.onCreate runs. init must run before initGDrive,
        // because the sync manager is built with the actionType that init reads.
        setContentView(R.layout.export_view);
        super.onCreate(savedInstanceState);
        init();
        initGDrive();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void init() {
        // A missing extra falls back to export.
        actionType = getIntent().getIntExtra("actionType", ACTION_TYPE_EXPORT);
        String title = "";
        if (actionType == ACTION_TYPE_EXPORT) {
            title = getStringVal(R.string.export_to_title);
        } else if (actionType == ACTION_TYPE_IMPORT) {
            title = getStringVal(R.string.import_to_title);
        }
        ((TextView) findViewById(R.id.backUpTitle)).setText(title);
        findViewById(R.id.backUpClose).setOnClickListener(onCloseClick);
        findViewById(R.id.bckUpDrive).setOnClickListener(onClick);
        findViewById(R.id.bckUpLocal).setOnClickListener(onClick);
        // The tags are read back in onClick through TypeCastUtils.objToInt to pick the branch.
        findViewById(R.id.bckUpDrive).setTag(TAG_DRIVE);
        findViewById(R.id.bckUpLocal).setTag(TAG_LOCAL);

    }

    private void initGDrive() {
        gDriveSyncManager = new GDriveSyncManager(this, actionType);
    }

    private View.OnClickListener onCloseClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            int tag = TypeCastUtils.objToInt(view.getTag());
            switch (tag) {
                case TAG_DRIVE:
                    if (!syncInProgress()) {
                        gDriveSyncManager.syncData();
                    }
                    break;
                case TAG_LOCAL:
                    if (!syncInProgress()) {
                        // The chooser opens here only when the check returns true. Otherwise it is
                        // opened from onRequestPermissionsResult for REQ_PERMISSION_WRITE_STORAGE.
                        if (requestStoragePermission()) {
                            // Export passes true, so only folders are shown for the destination.
                            // Import passes false, so entries other than folders can be selected.
                            showDirectoryChooser(actionType == ACTION_TYPE_EXPORT);
                        }
                    }
                    break;
            }
        }
    };

    private boolean requestStoragePermission() {
        return PermissionChecker.checkPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, REQ_PERMISSION_WRITE_STORAGE);
    }

    /**
     * Returns true and shows a toast while BackUpService has any import or export running, local
     * or Drive. The flags are static, so they reflect any service run in this process.
     */
    private boolean syncInProgress() {
        boolean inProgress = false;
        if (BackUpService.isImportOrExportInProgress()) {
            showToast(R.string.backup_backup_in_progress);
            inProgress = true;
        }
        return inProgress;
    }

    private void showDirectoryChooser(boolean showOnlyFolder) {

        // Checked again because this method is also reached from the permission result, after time
        // may have passed.
        if (BackUpService.isImportOrExportInProgress()) {
            showToast("Another process is running. Please wait and retry");
        } else if (actionType == ACTION_TYPE_EXPORT && BackUpService.isLocalExportInProgress) {
            showToast("Export process in progress");
        } else if (actionType == ACTION_TYPE_IMPORT && BackUpService.isLocalImportInProgress) {
            showToast("Import is in progress");
        } else {
            // The browser is built on first use and reused on later clicks.
            if (null == dirBrowser) {
                dirBrowser = new DirectoryBrowser(mContext, dirFolderListener, showOnlyFolder);
            }
            dirBrowser.showBrowser(showOnlyFolder);
        }
    }

    private DirectoryBrowser.DirectoryBrowserListener dirFolderListener = new DirectoryBrowser.DirectoryBrowserListener() {
        @Override
        public void onDirectorySelected(String selectedFullPath) {
            // The chosen path goes to the service as the export destination or the import bundle.
            // The screen then closes, and progress continues in the service's notification.
            if (actionType == ACTION_TYPE_EXPORT) {
                BackUpService.startLocalExportService(mContext, selectedFullPath);
                finish();
            } else if (actionType == ACTION_TYPE_IMPORT) {
                BackUpService.startLocalImportService(mContext, selectedFullPath);
                finish();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, is also passed to the sync manager.
        gDriveSyncManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQ_PERMISSION_WRITE_STORAGE:
                // The answer to the storage request resumes the local flow that onClick started.
                showDirectoryChooser(actionType == ACTION_TYPE_EXPORT);
                break;
            default:
                // Request codes that are not ours go to EasyPermissions, which then calls
                // onPermissionsGranted or onPermissionsDenied, and after a grant reruns the sync
                // manager's @AfterPermissionGranted method.
                EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this, gDriveSyncManager);
                break;
        }
    }
}
