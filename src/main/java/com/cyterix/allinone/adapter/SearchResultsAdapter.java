/*
 * Searches notes and checklists in the main database for a string and shows the matches in a list
 * that uses one row layout per item type. search empties the list and starts a SearchAsynch task,
 * which runs processSearch off the UI thread and appends its rows in onPostExecute. The static
 * instance field holds the most recently created task, so a newer search, or an empty string, can
 * cancel the previous one before its results arrive. getView inflates or reuses rows through a
 * Holder tag and animates each row the first time the list scrolls down to it.
 */
package com.cyterix.allinone.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterix.allinone.base.config.AppTheme;
import com.cyterix.allinone.base.db.SqlHelper;
import com.cyterix.allinone.base.main.AsyncTaskExecutor;
import com.cyterix.allinone.base.utils.StringUtils;
import com.cyterix.allinone.base.utils.TaskAnalyser;
import com.cyterix.allinonemain.R;

import java.util.ArrayList;
import java.util.List;

public class SearchResultsAdapter extends ArrayAdapter<SearchResultData> {

    /**
     * View type indexes that ListView uses to pool recycled rows; they must stay in the range 0 to
     * TYPE_MAX_COUNT - 1.
     */
    private static final int ITEM_TYPE_NOTES = 0;
    private static final int ITEM_TYPE_CL = 1;
    private static final int TYPE_MAX_COUNT = 2;

    private LayoutInflater inflator;
    private ArrayList<SearchResultData> arrResults;
    private Context mContext;
    /**
     * Highest position already animated; starting at -1 lets position 0 animate the first time.
     */
    private int lastPosition = -1;

    /**
     * Static, so it is shared by every adapter instance; each SearchAsynch constructor overwrites
     * it with the newest task.
     */
    private static SearchAsynch instance;


    /**
     * Maps a checklist status to its indicator drawable; 0 means no icon, and SparseIntArray.get
     * also returns 0 for any status not listed.
     */
    private static SparseIntArray mapCheckIndicator = new SparseIntArray() {
        {
            put(SearchResultData.CHECK_STATUS_NONE,0);
            put(SearchResultData.CHECK_STATUS_IN_PROGRESS,R.drawable.home_search_cl_progress);
            put(SearchResultData.CHECK_STATUS_COMPLETED,R.drawable.home_search_cl_completed);
        }
    };


    public SearchResultsAdapter(Context context, int resource,
                                List<SearchResultData> objects) {
        super(context, resource, objects);
        mContext = context;
        // The cast needs an ArrayList, or it throws ClassCastException; ArrayAdapter keeps this
        // same list, so changing arrResults changes what the adapter shows.
        arrResults = (ArrayList<SearchResultData>) objects;
        this.inflator = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Throws NullPointerException on a null string; an empty string cancels the pending task and
     * shows an empty list straight away.
     */
    public void search(String searchStr) {
        arrResults.clear();

        if (searchStr.equals("")) {
            if (instance != null)
                instance.cancel(true);
            notifyDataSetChanged();
        } else {

            if(instance!=null) {
                synchronized (instance) {
                    instance.cancel(true);
                }
            }

            // The constructor stores the new task in instance before it runs, so the next call to
            // search cancels this one.
            AsyncTaskExecutor.executeConcurrently(new SearchAsynch(), new String[]{searchStr});
        }

    }

    /**
     * Synchronized on the adapter, so two background searches never query at the same time.
     */
    private synchronized ArrayList<SearchResultData> processSearch(String searchStr) {
        TaskAnalyser.Start("searchresult start");
        ArrayList<SearchResultData> results = new ArrayList<SearchResultData>();
        // Encodes the term the same way stored titles and texts are encoded (rows are decoded
        // below), then doubles quotes so the term stays inside the SQL string literals.
        searchStr = StringUtils.url8Encode(searchStr).replace("'", "''");
        SqlHelper sqlHelper = SqlHelper.getInstance(mContext, SqlHelper.DB_NAME_MAIN, SqlHelper.DB_VERSION_MAIN);

        // Notes have component type 1, checklists 2
        String query = StringUtils.format("SELECT -1 AS Status, " +
                        "Notes.id AS ID," +
                        "Notes.Theme as Theme, " +
                        "Notes.Title  AS Title, " +
                        "Notes.Text AS Text,%d AS  ComponentType, " +
                        "Notes.GroupID  AS GroupID, " +
                        "Notes.Reminder AS Reminder " +
                        "FROM Notes WHERE Notes.Title LIKE '%%%s%%' OR Notes.Text LIKE '%%%s%%' " +
                        "UNION " +
                        "SELECT " +
                        "(SELECT CASE WHEN  CompletedItems = 0 THEN %d ELSE CASE WHEN CompletedItems  > TotalItems  " +
                        "THEN %d ELSE CASE WHEN CompletedItems = TotalItems THEN %d ELSE %d END END END), " +
                        "Checklist.id,0," +
                        "Checklist.Title ,'' , %d AS ComponentType, " +
                        "CheckList.GroupID  AS GroupID, " +
                        "Checklist.Reminder  FROM Checklist WHERE Checklist.Title LIKE '%%%s%%' " +
                        "ORDER BY ComponentType"
                , SearchResultData.TYPE_NOTES, searchStr, searchStr, SearchResultData.CHECK_STATUS_NONE,
                SearchResultData.CHECK_STATUS_IN_PROGRESS, SearchResultData.CHECK_STATUS_COMPLETED,
                SearchResultData.CHECK_STATUS_IN_PROGRESS, SearchResultData.TYPE_CHECKLIST, searchStr);



        // Notes get status -1; a checklist's status comes from its item counts, so 0 completed
        // gives NONE, 5 of 5 gives COMPLETED and 3 of 5 gives IN_PROGRESS. In the format string,
        // %% becomes a literal % wildcard, so the term can match anywhere in the field. Checklists
        // report theme 0 and empty text, and UNION drops exact duplicate rows.
        Cursor c = sqlHelper.executeQuery(query);

        // A null cursor or a query with no rows yields an empty list.
        if (c != null && c.moveToFirst()) {
            do {
                String title, text, itemID, groupID;
                int itemType, theme, checkStatus;

                title = StringUtils.url8Decode(c.getString(c.getColumnIndex("Title")));
                text = StringUtils.url8Decode(c.getString(c.getColumnIndex("Text")));
                itemType = c.getInt(c.getColumnIndex("ComponentType"));
                theme = c.getInt(c.getColumnIndex("Theme"));
                checkStatus = c.getInt(c.getColumnIndex("Status"));
                groupID = c.getString(c.getColumnIndex("GroupID"));
                itemID = c.getString(c.getColumnIndex("ID"));

                SearchResultData searchData = new SearchResultData(title, text, itemID, groupID, itemType, theme, checkStatus);
                results.add(searchData);

            } while (c.moveToNext());
        }

        if (c != null) {
            c.close();
        }

        TaskAnalyser.ShowDiff("searchresult parsing complete");
        return results;
    }

    /**
     * Position -1 maps to -1, positions past the end map to the notes type, and an item type that
     * is neither notes nor checklist also falls back to the notes layout.
     */
    @Override
    public int getItemViewType(int position) {
        int type = ITEM_TYPE_NOTES;
        if (position == -1)
            return -1;
        if (position >= arrResults.size())
            return 0;

        SearchResultData data = arrResults.get(position);
        if (data.getItemType() == SearchResultData.TYPE_NOTES)
            type = ITEM_TYPE_NOTES;
        else if (data.getItemType() == SearchResultData.TYPE_CHECKLIST)
            type = ITEM_TYPE_CL;


        return type;
    }

    @Override
    public void notifyDataSetChanged() {
            // Resetting this lets every row animate again when a new result set is shown.
            lastPosition = -1;
        super.notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchResultData data = arrResults.get(position);

        int itemType = getItemViewType(position);

        Holder holder;

        // ListView passes back only views of the same type, because getViewTypeCount reports both
        // types, so a reused row's Holder always matches its layout.
        if (convertView == null) {

            int layout = -1;
            if (itemType == ITEM_TYPE_NOTES)
                layout = R.layout.search_item_view_notes;
            else if (itemType == ITEM_TYPE_CL)
                layout = R.layout.search_item_view_checklist;


            convertView = inflator.inflate(layout, null);
            // Holder fields are null for views that a layout lacks, so only the fields the current
            // type uses are touched below.
            holder = new Holder(convertView, itemType);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        if (itemType == ITEM_TYPE_NOTES) {
            // Notes are tinted with their theme colour at half opacity; checklist rows keep their
            // layout background.
            convertView.setBackgroundColor(AppTheme.THEME_CONFIG.getTheme(data.getTheme())
                    .getColorWithHalfOpacity());
            holder.tvSearchResultText.setText(data.getText());
        }
        else if (itemType == ITEM_TYPE_CL) {
            int resID = mapCheckIndicator.get(data.getCheckStatus());
            if (resID == 0)
                holder.ivSearchResultCheck.setImageDrawable(null);
            else
                holder.ivSearchResultCheck.setImageDrawable(mContext.getResources().getDrawable(resID));
        }

        holder.tvTitle.setText(data.getTitle());


        //Animation
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
            convertView.startAnimation(animation);
            lastPosition = position;
        }


        return convertView;
    }


    private class Holder {
        public TextView tvTitle;
        public TextView tvSearchResultText;
        public ImageView ivSearchResultCheck;

        public Holder(View convertView, int type) {

            tvTitle = (TextView) convertView.findViewById(R.id.tvSearchResultLabel);
            tvSearchResultText = (TextView) convertView.findViewById(R.id.tvSearchResultText);
            ivSearchResultCheck = (ImageView) convertView.findViewById(R.id.ivSearchResultCheck);

        }
    }

    /**
     * Runs one search on a worker thread; the AsyncTask framework skips onPostExecute when the
     * task is cancelled.
     */
    private class SearchAsynch extends AsyncTask<String, Void, ArrayList<SearchResultData>> {

        public SearchAsynch() {
            instance = this;
        }

        @Override
        protected ArrayList<SearchResultData> doInBackground(String... params) {
            return processSearch(params[0]);
        }

        @Override
        protected void onPostExecute(ArrayList<SearchResultData> results) {
            super.onPostExecute(results);
            // Only a task that was not cancelled by a newer search adds its results, on the UI thread
            arrResults.addAll(results);
            notifyDataSetChanged();

            TaskAnalyser.ShowDiff("searchresult done");


        }
    }

}
