/*
 * Lists the notes of one group as a list or a staggered grid, with selection, multi-delete,
 * sorting, theme changes and opening a note in the notepad screen. A single adapter is bound to
 * both views and shares the arrNotesData list, whose contents are replaced in place. Database work
 * runs in TaskAsynch: doInBackground loads or changes data and hands list edits to the UI thread,
 * and onPostExecute refreshes the adapter. Deletions and reordering recorded by the list listener
 * stay pending until updateChanges writes them, which happens before every reload, before opening
 * a note and on leaving with back.
 */
package com.cyterix.allinone.notes;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.etsy.android.grid.StaggeredGridView;
import com.cyterix.allinone.base.config.AppTheme;
import com.cyterix.allinone.base.core.Navigator;
import com.cyterix.allinone.base.cusom.floatingmenu.FloatingActionButton;
import com.cyterix.allinone.base.cusom.floatingmenu.FloatingActionsMenu;
import com.cyterix.allinone.base.custom.list.SuperListView;
import com.cyterix.allinone.base.customviews.CustomDialog;
import com.cyterix.allinone.base.customviews.CustomDialogListener;
import com.cyterix.allinone.base.main.AsyncTaskExecutor;
import com.cyterix.allinone.base.main.SecureBaseActivity;
import com.cyterix.allinone.base.theme.ThemeDialog;
import com.cyterix.allinone.base.theme.ThemeListener;
import com.cyterix.allinone.base.utils.MainThread;
import com.cyterix.allinone.base.utils.StringUtils;
import com.cyterix.allinone.base.utils.TypeCastUtils;
import com.cyterix.allinone.base.views.TwoNavBars;
import com.cyterix.allinone.notes.controller.NotesDBController;
import com.cyterix.allinone.notes.controller.NotesNavMenus;
import com.cyterix.allinone.notes.utils.NotePadFileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalrovia.adapter.AdapterNotes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivityNotes extends SecureBaseActivity {

    /**
     * The adapter keeps this same list, so new data is copied into it with clear and addAll
     * instead of replacing the field.
     */
    private ArrayList<NoteData> arrNotesData = new ArrayList<NoteData>();
    /**
     * Set when the notepad is opened so onResume reloads the notes only after returning from it,
     * not on the first resume after onCreate.
     */
    private boolean startedNotePadActivity = false;
    /**
     * Group id passed to every database load and sort; nothing in this class changes it from "-1".
     */
    private String groupID = "-1";
    /**
     * Current view mode; setAdapter pushes it into the adapter.
     */
    private boolean showingGridView = false;

    private NotesDBController dbController;
    private SuperListView lvNotes;
    private StaggeredGridView gridNotes;
    private FloatingActionsMenu floatingMenuAddItem;
    private NotesNavMenus navMenuController;
    private AdapterNotes adapterNotes;
    /**
     * Forwards note taps to the notepad and changes in the selection count to the nav bar, which
     * picks its menu from that count.
     */
    private NotesListViewListener listViewListener = new NotesListViewListener(adapterNotes, mContext) {

        @Override
        public void openNotePad(NoteData selectedNote) {
            openNotepadActivity(selectedNote.getId());
        }

        @Override
        public void onDragged(int oldPos, int newPos) {
        }

        @Override
        public void onItemSelectedOrDeselected(int selectedSize) {
            navMenuController.showMenu(selectedSize);
        }
    };
    private ThemeListener themeDialogListener = new ThemeListener() {

        @Override
        public void onThemeSelected(AppTheme.THEME_CONFIG theme) {
            // A theme picked with nothing selected is ignored, since the task only themes the
            // selected notes.
            if (listViewListener.getSelectedItems().size() > 0) {
                executeTask(TaskAsynch.TYPE_CHANGE_THEME, theme.getID());
            }
        }
    };
    private FloatingActionsMenu.FloatingActionListener floatActionListener = new FloatingActionsMenu.FloatingActionListener() {

        @Override
        public boolean onMainBtnClicked(View v) {
            // The main floating button opens the notepad with id "-1" for a new note.
            openNotepadActivity("-1");
            return false;
        }

        @Override
        public boolean onSubMenuClicked(FloatingActionButton v) {
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes_main);

        init();
        // Read after init, because createNavBar inside init is what creates navMenuController.
        showingGridView = navMenuController.isShowingGrid();
        bindAdapter();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both image loader caches, disk and memory, are cleared when the screen closes.
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
    }

    private void init() {
        lvNotes = (SuperListView) findViewById(R.id.lvNotesList);
        gridNotes = (StaggeredGridView) findViewById(R.id.gridNotes);
        floatingMenuAddItem = (FloatingActionsMenu) findViewById(R.id.floatingMenuAddItem);
        lvNotes.init(listViewListener);
        listViewListener.setListViewListener(lvNotes, gridNotes);
        dbController = new NotesDBController(this);
        floatingMenuAddItem.initFloatMenuListener(floatActionListener);
        createNavBar();

    }

    private void createNavBar() {
        navMenuController = new NotesNavMenus(this, (TwoNavBars) findViewById(R.id.navBarViews)) {

            @Override
            public void deselectAllItems() {
                listViewListener.deselectAllItems();
            }

            @Override
            public void deleteSelectedItems() {
                // The number of selected notes fills the placeholder in the confirmation text.
                final int totalItem = listViewListener.getSelectedItems().size();
                String message = StringUtils.getFormattedString(
                        ActivityNotes.this.getString(R.string.note_delete_multiple_dialog_summary),
                        new String[] { String.valueOf(totalItem) });
                CustomDialog dialog = new CustomDialog(ActivityNotes.this.mContext,
                        ActivityNotes.this.getString(R.string.delete), message, new String[] {
                        ActivityNotes.this.getString(R.string.cancel), ActivityNotes.this.getString(R.string.ok) },
                        R.drawable.nav_bar_icon_delete,
                        new CustomDialogListener() {

                            @Override
                            public void onCancelled() {

                            }

                            @Override
                            public boolean onButtonClick(int index) {
                                // Buttons are cancel then ok, so index 1 means ok and starts the
                                // background delete.
                                if (index == 1) {
                                    executeTask(TaskAsynch.TYPE_DELETE_SELECTED_NOTES);
                                }
                                return false;
                            }
                        });
                dialog.show();
            }

            @Override
            public void onSortByItemClick(int sortType, boolean isAscending) {
                // Sort type and direction become params[0] and params[1] of the task.
                executeTask(TaskAsynch.TYPE_SORT_BY, sortType, isAscending);
            }

            @Override
            public void onThemClicked() {
                openThemeDialog();
            }

            @Override
            public void onChangeViewType(boolean isGridView) {
                // Only the flag and adapter change here; once the adapter exists, setAdapter takes
                // its update branch.
                showAdapter(isGridView);
            }
        };
        navMenuController.createMenus();
    }

    private void showAdapter(boolean isGridView) {
        showingGridView = isGridView;
        setAdapter();
    }

    private void setComponentVisibility() {
        if (showingGridView) {
            gridNotes.setVisibility(View.VISIBLE);
            lvNotes.setVisibility(View.GONE);
        } else {
            gridNotes.setVisibility(View.GONE);
            lvNotes.setVisibility(View.VISIBLE);
        }
    }

    private void openThemeDialog() {
        ThemeDialog themeDialog = new ThemeDialog(mContext, themeDialogListener, false, AppTheme.THEME_CONFIG.YELDII);
        themeDialog.show();
    }

    private void bindAdapter() {
        executeTask(TaskAsynch.TYPE_BIND_ADAPTER);
    }

    /**
     * Runs on a background thread: pending changes are written first, then the group's notes are
     * loaded and copied into arrNotesData on the UI thread under its lock. A null result leaves
     * the current list as it is.
     */
    private void parseAdapterData() {
        updateChanges();
        final ArrayList<NoteData> arrNewData = dbController.getArrNotes(groupID);
        if (arrNewData != null) {
            MainThread.runOnUIThread(new Runnable() {

                @Override
                public void run() {
                    synchronized (arrNotesData) {
                        arrNotesData.clear();
                        arrNotesData.addAll(arrNewData);
                    }
                }
            });
        }
    }

    /**
     * Same as the other parseAdapterData, but the notes come back sorted by sortBy in the given
     * direction.
     */
    private void parseAdapterData(int sortBy, boolean isAscending) {
        updateChanges();
        final ArrayList<NoteData> arrNewData = dbController.sortBy(groupID, sortBy, isAscending);
        if (arrNewData != null) {
            MainThread.runOnUIThread(new Runnable() {

                @Override
                public void run() {
                    synchronized (arrNotesData) {
                        arrNotesData.clear();
                        arrNotesData.addAll(arrNewData);
                    }
                }
            });
        }
    }

    @SuppressLint("NewApi")
    private void setAdapter() {
        if (arrNotesData != null) {
            // The first call builds the adapter, binds it to both views and the listener, then
            // picks which view is visible; later calls only refresh the data and view mode.
            if (adapterNotes == null) {
                adapterNotes = new AdapterNotes(mContext, R.layout.notes_item_view_list, arrNotesData, lvNotes,
                        gridNotes, listViewListener);
                adapterNotes.setShowingGridView(showingGridView);
                gridNotes.setAdapter(adapterNotes);
                lvNotes.setAdapter(adapterNotes);
                listViewListener.setAdapter(adapterNotes);
                setComponentVisibility();
            } else {
                adapterNotes.setShowingGridView(showingGridView);
                adapterNotes.notifyDataSetChanged(arrNotesData);
            }
        }
    }

    /**
     * Writes what the list listener only recorded: each removed note is deleted from the database
     * with its images, then the pending list is emptied so no note is deleted twice. The order is
     * stored whenever isReoredered is set.
     */
    private void updateChanges() {
        if (listViewListener.arrDeletedNotes.size() > 0) {
            for (NoteData deleteNote : listViewListener.arrDeletedNotes) {
                dbController.deleteNote(deleteNote.getId());
                NotePadFileUtils.deleteAllNotePadImages(this, deleteNote.getId());
            }
            listViewListener.arrDeletedNotes.clear();
        }
        if (listViewListener.isReoredered) {
            dbController.storeOrder(arrNotesData);
        }
    }

    private void deselectAllItems() {
        listViewListener.deselectAllItems();
        showCurrnetMenu();
    }

    private void showCurrnetMenu() {
        navMenuController.showMenu(listViewListener.getSelectedItems().size());
    }

    @Override
    public void onBackPressed() {
        // Back first clears a selection; only with nothing selected does it save pending changes
        // in the background and finish in onPostExecute.
        if (listViewListener.isAnyItemSelected()) {
            deselectAllItems();
        } else {
            executeTask(TaskAsynch.TYPE_BACK_PRESS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (startedNotePadActivity) {
            startedNotePadActivity = false;
            bindAdapter();
        }
    }

    public void openNotepadActivity(String id) {
        // Pending deletes and order are written before leaving, so the notepad and the reload on
        // return see them.
        updateChanges();
        Intent startNoteView = new Intent(mContext, ActivityNotePad.class);
        startNoteView.putExtra(Navigator.EXTRA_ITEM_ID, id);
        startActivity(startNoteView);
        startedNotePadActivity = true;
    }

    /**
     * The extra arguments reach doInBackground as params; each call runs a new task, with progress
     * shown until onPostExecute.
     */
    private void executeTask(int type, Object... object) {
        TaskAsynch task = new TaskAsynch(type);
        AsyncTaskExecutor.executeConcurrently(task, object);
    }

    /**
     * Background worker keyed by type: doInBackground does the database and file work for the
     * type, and onPostExecute refreshes the UI for the same type.
     */
    private class TaskAsynch extends AsyncTask<Object, Void, Void> {

        public static final int TYPE_BACK_PRESS = 1;
        public static final int TYPE_BIND_ADAPTER = 2;
        public static final int TYPE_DELETE_SELECTED_NOTES = 3;
        public static final int TYPE_SORT_BY = 4;
        public static final int TYPE_CHANGE_THEME = 5;

        private int type;

        public TaskAsynch(int type) {
            this.type = type;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress("", true);
        }

        @Override
        protected Void doInBackground(final Object... params) {
            if (type == TYPE_BACK_PRESS) {
                updateChanges();
            } else if (type == TYPE_BIND_ADAPTER) {
                parseAdapterData();
            } else if (type == TYPE_DELETE_SELECTED_NOTES) {
                // Keys are positions in arrNotesData. The notes are collected first and removed by
                // object on the UI thread, because removing by index would shift later positions:
                // with keys 1 and 3 of five notes, removing index 1 first would move the old index
                // 3 to 2.
                HashMap<Integer, Boolean> selectedData = listViewListener.getSelectedItems();
                final ArrayList<NoteData> arrDeleteNotes = new ArrayList<NoteData>();
                for (Map.Entry<Integer, Boolean> elem : selectedData.entrySet()) {
                    NoteData noteData = arrNotesData.get(elem.getKey());
                    dbController.deleteNote(noteData.getId());
                    NotePadFileUtils.deleteAllNotePadImages(ActivityNotes.this, noteData.getId());
                    arrDeleteNotes.add(noteData);
                }
                MainThread.runOnUIThread(new Runnable() {

                    @Override
                    public void run() {
                        for (NoteData data : arrDeleteNotes) {
                            arrNotesData.remove(data);
                        }
                    }
                });

            } else if (type == TYPE_SORT_BY) {
                // params[0] is the sort type and params[1] the ascending flag; marking the list
                // reordered makes the next updateChanges store this order.
                parseAdapterData(TypeCastUtils.objToInt(params[0]), (Boolean) params[1]);
                listViewListener.isReoredered = true;

            } else if (type == TYPE_CHANGE_THEME) {
                // params[0] is the theme id, applied to the selected positions before the list is
                // reloaded.
                dbController.updateTheme(arrNotesData, listViewListener.getSelectedItems(),
                        TypeCastUtils.objToInt(params[0]));
                parseAdapterData();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            hideProgress();
            if (type == TYPE_BACK_PRESS) {
                finish();
            } else if (type == TYPE_BIND_ADAPTER || type == TYPE_SORT_BY) {
                setAdapter();
            } else if (type == TYPE_DELETE_SELECTED_NOTES) {
                // The adapter is refreshed before the selection is cleared; deselectAllItems also
                // resets the nav menu from the new selection count.
                setAdapter();
                deselectAllItems();
            } else if (type == TYPE_CHANGE_THEME) {
                deselectAllItems();
                setAdapter();
            }
        }
    }
}
