/*
 * Presents a two-question security form as a RelativeLayout and reports the outcome through a
 * listener. The constructor inflates the layout, wires the widgets, builds one shared list of six
 * questions plus a placeholder row, and gives each spinner its own filtering adapter.
 * showSecurityQuestion must run before the buttons are used, since it sets the screen type and
 * listener that the click handlers read. Choosing a question in one spinner filters it out of the
 * other spinner's list, and Done turns white once neither choice is the placeholder. In
 * forgot-password mode the stored ids and decoded answers are loaded from the Info table and the
 * spinners are locked; in the other modes Done stores the entered pair through LoginHandler.
 */
package com.cyterix.allinone.base.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyterix.allinone.base.db.SqlHelper;
import com.cyterix.allinone.base.utils.DisplayUtils;
import com.cyterix.allinone.base.utils.HardWareUtils;
import com.cyterix.allinone.base.utils.ImageUtils;
import com.cyterix.allinone.base.utils.StringUtils;
import com.cyterix.allinonebase.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SecurityQuestionView extends RelativeLayout {

	/**
	 * Screen-type codes passed to showSecurityQuestion; they choose the title, whether stored
	 * answers are loaded, and what Done does.
	 */
	public static final int	 SCREEN_SET_QUESTION=500;
	public static final int	 SCREEN_FORGOT_PASSWORD=501;
	public static final int	 SCREEN_RE_SET_QUESTION=502;
	/**
	 * Id of the placeholder row at position 0; a selected id equal to it means nothing is chosen
	 * yet, which keeps Done dimmed and makes the click show a prompt.
	 */
	private static final String SELECT_QUESTION_ID="-1"; 
	private Button btnDone;
	private Spinner spinnerSelectQuestionOne,spinnerSelectQuestionTwo;
	private Context mContext;
	private AdapterQuestions adapterQuestionOne;
	private AdapterQuestions adapterQuestionTwo;
	private String selectedQuestionIdOne=SELECT_QUESTION_ID;
	private String selectedQuestionIdTwo=SELECT_QUESTION_ID;
	private TextView tvTitle;
	private EditText tvAnswerOne,tvAnswerTwo;
	private int screenType;
	/**
	 * Decoded answers read from the Info table; set only on the forgot-password path when a row
	 * exists, and compared with the typed answers on Done.
	 */
	private String prevAnswerTwo,prevAnswerOne;
	private View securityQuestionSkipView;
	private SecurityQuestionListener securityQuestionListener;
	
	private class SecurityQuestionData
	{
		public String id;
		public String text;
		
		public SecurityQuestionData(String _id,String _text)
		{
			id=_id;
			text=_text;
		}
		
	}
	
	/**
	 * Shared by both adapters as their unfiltered source, so both spinners offer the same
	 * questions in the same order.
	 */
	private ArrayList<SecurityQuestionData> arrQuestionData=new ArrayList<SecurityQuestionView.SecurityQuestionData>();
	/**
	 * Maps a question id to its row index in arrQuestionData (placeholder at 0), used to select
	 * stored questions in the full list.
	 */
	private HashMap<String,Integer> mapQuestionIdPosition=new HashMap<String, Integer>();
	
	public static interface SecurityQuestionListener
	{
		public void onQuestionSet(boolean isReset);
		public void onQuestionAnswered();
		public void onSecurityQuestionBackPress();
	}
	
	/**
	 * Flag in the private "com.security" preferences; false until showSecurityQuestion first runs,
	 * and it decides whether the skip view appears.
	 */
	public static boolean isSecurityQuestionShown(Context mContext)
	{
		return mContext.getSharedPreferences("com.security", Context.MODE_PRIVATE).getBoolean("security.shown",false);
	}
	
	public static void setIsSecurityQuestionShown(Context mContext,boolean isShown)
	{
		SharedPreferences.Editor editor=mContext.getSharedPreferences("com.security", Context.MODE_PRIVATE).edit();
		editor.putBoolean("security.shown", isShown);
		// commit() writes synchronously and returns a success flag, which is not checked here.
		editor.commit();
	}
	
	/**
	 * Order matters: init must find the spinners before bindAdapter attaches adapters, and
	 * initData must fill the list before the adapters are built; setDoneButtonStatus then dims
	 * Done since both ids start as the placeholder.
	 */
	public SecurityQuestionView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		LayoutInflater.from(context).inflate(R.layout.security_question, this);
		init();
		initData();
		bindAdapter();
		setDoneButtonStatus();
	}
	
	public void showSecurityQuestion(int screenType,SecurityQuestionListener _securityQuestionListener)
	{
		this.screenType=screenType;
		this.securityQuestionListener=_securityQuestionListener;
		// The skip view is visible only while the flag is still false; the flag is set to true a
		// few lines below, so it shows on the first call only.
		boolean isSecurityQuestionSkipViewShown=!isSecurityQuestionShown(mContext);
		securityQuestionSkipView.setVisibility(isSecurityQuestionSkipViewShown?View.VISIBLE:View.GONE);
		
		//Set the screen title
		tvTitle.setText(getResources().getString(screenType==SCREEN_FORGOT_PASSWORD?R.string.security_question_summary_reset:
			screenType==SCREEN_RE_SET_QUESTION?R.string.security_question_summary_change:R.string.security_question_summary_create));
		HardWareUtils.hideKeyBoard(tvAnswerOne);
		
		//Setting up status to shown
		setIsSecurityQuestionShown(mContext, true);
		//Reset question adapter
		adapterQuestionOne.reset();
		adapterQuestionTwo.reset();
		
		// Resetting the adapters restores the full list, so positions from mapQuestionIdPosition
		// line up with rows; for example stored id "4" selects row 4.
		if(screenType==SCREEN_FORGOT_PASSWORD)
		{
			//owner forgot his password, load the stored questions and answers
			String query="select question_one_id, answer_one, question_two_id, answer_two from Info";
			Cursor c=SqlHelper.getInstance(mContext).executeQuery(query);
			if(c!=null)
			{
				if(c.moveToFirst())
				{
					selectedQuestionIdOne = c.getString(c.getColumnIndex("question_one_id"));
					selectedQuestionIdTwo = c.getString(c.getColumnIndex("question_two_id"));
					
					// Answers are stored encoded, so they are decoded here before Done compares
					// them.
					prevAnswerOne = StringUtils.url8Decode(c.getString(c.getColumnIndex("answer_one")));
					prevAnswerTwo = StringUtils.url8Decode(c.getString(c.getColumnIndex("answer_two")));
					
					spinnerSelectQuestionOne.setSelection(mapQuestionIdPosition.get(selectedQuestionIdOne));
					spinnerSelectQuestionTwo.setSelection(mapQuestionIdPosition.get(selectedQuestionIdTwo));
					// Disabled so the user must answer the stored questions; onItemSelected also
					// skips filtering in this mode, so both spinners keep the full list.
					spinnerSelectQuestionOne.setEnabled(false);
					spinnerSelectQuestionTwo.setEnabled(false);
				}
				c.close();
			}
		}
		else
		{
			// Both spinners start on the placeholder; the resulting selection callback sets both
			// ids to "-1", which also clears any exclusion in the other adapter.
			spinnerSelectQuestionOne.setSelection(0);
			spinnerSelectQuestionTwo.setSelection(0);
		}
	}
	private void init()
	{
		spinnerSelectQuestionOne=(Spinner)findViewById(R.id.selectQuestionOne);
		spinnerSelectQuestionTwo=(Spinner)findViewById(R.id.selectQuestionTwo);
		btnDone=(Button)findViewById(R.id.btnSecurityDone);
		tvTitle=(TextView)findViewById(R.id.tvSecurityQuestionSummary);
		tvAnswerOne=(EditText)findViewById(R.id.securityAnswerOne);
		tvAnswerTwo=(EditText)findViewById(R.id.securityAnswerTwo);
		securityQuestionSkipView=findViewById(R.id.tvsecurityQuestionSkip);
		
		//Set event listeners
		spinnerSelectQuestionOne.setOnItemSelectedListener(onQuestionSelected);
		spinnerSelectQuestionTwo.setOnItemSelectedListener(onQuestionSelected);
		btnDone.setOnClickListener(onDoneClicked);
		findViewById(R.id.btnSecurityBack).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back and skip both call onSecurityQuestionBackPress; the listener is only set by
				// showSecurityQuestion.
				securityQuestionListener.onSecurityQuestionBackPress();
			}
		});
		
		securityQuestionSkipView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				securityQuestionListener.onSecurityQuestionBackPress();
			}
		});
	}
	
	/**
	 * Ids "1" to "6" sit at the list index equal to their id, matching the map entries; a new
	 * question needs both the list and the map kept in step.
	 */
	private void initData() {
		
		arrQuestionData.add(new SecurityQuestionData(SELECT_QUESTION_ID, getString(R.string.security_question_select)));
		
		mapQuestionIdPosition.put("1", 1); 
		arrQuestionData.add(new SecurityQuestionData("1", getString(R.string.security_question_1)));
		mapQuestionIdPosition.put("2", 2); 
		arrQuestionData.add(new SecurityQuestionData("2", getString(R.string.security_question_2)));
		mapQuestionIdPosition.put("3", 3); 
		arrQuestionData.add(new SecurityQuestionData("3", getString(R.string.security_question_3)));
		mapQuestionIdPosition.put("4", 4);
		arrQuestionData.add(new SecurityQuestionData("4", getString(R.string.security_question_4)));
		mapQuestionIdPosition.put("5", 5); 
		arrQuestionData.add(new SecurityQuestionData("5", getString(R.string.security_question_5)));
		mapQuestionIdPosition.put("6", 6); 
		arrQuestionData.add(new SecurityQuestionData("6", getString(R.string.security_question_6)));
	}
	
	private String getString(int id)
	{
		return getResources().getString(id);
	}
	private void setDoneButtonStatus()
	{
		// Only the text colour changes; the button stays clickable and onDoneClicked repeats the
		// same check.
		boolean enableButton=!selectedQuestionIdOne.equals(SELECT_QUESTION_ID) && !selectedQuestionIdTwo.equals(SELECT_QUESTION_ID);
		if(enableButton)
			btnDone.setTextColor(Color.WHITE);
		else
			btnDone.setTextColor(Color.parseColor("#77cccccc"));
	}
	
	private void bindAdapter()
	{
		// Both adapters wrap the same arrQuestionData; filtering builds a new list into
		// filteredData, so the shared list itself is not modified.
		adapterQuestionOne=new AdapterQuestions(mContext,android.R.layout.simple_spinner_item, arrQuestionData,spinnerSelectQuestionOne);
		spinnerSelectQuestionOne.setAdapter(adapterQuestionOne);
		
		adapterQuestionTwo=new AdapterQuestions(mContext,android.R.layout.simple_spinner_item, arrQuestionData,spinnerSelectQuestionTwo);
		spinnerSelectQuestionTwo.setAdapter(adapterQuestionTwo);
	}
	
	private OnClickListener onDoneClicked=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			//fetch values from view
			boolean isAllQuestionsSelected = (!selectedQuestionIdOne.equals(SELECT_QUESTION_ID) && !selectedQuestionIdTwo.equals(SELECT_QUESTION_ID));
			String answerOne = tvAnswerOne.getText().toString().trim();
			String answerTwo = tvAnswerTwo.getText().toString().trim();
			
			
			//check for conditions before going to next screen.
			if(isAllQuestionsSelected && !answerOne.equals("") && !answerTwo.equals(""))
			{
				if(screenType==SCREEN_FORGOT_PASSWORD)
				{
					//match the answers ignoring spaces and case
					answerOne = answerOne.replace(" ", "");
					answerTwo = answerTwo.replace(" ", "");
					
					if(prevAnswerOne.equalsIgnoreCase(answerOne) && prevAnswerTwo.equalsIgnoreCase(answerTwo))
						securityQuestionListener.onQuestionAnswered();
					else
						DisplayUtils.showToast(mContext, R.string.security_question_answer_wrong);
				}
				else if(screenType==SecurityQuestionView.SCREEN_RE_SET_QUESTION)
				{
					
						//we need to store this in db
						LoginHandler.storeSecurityQuestion(mContext, selectedQuestionIdOne, answerOne, selectedQuestionIdTwo, answerTwo);
						// true marks a change of existing questions; the SCREEN_SET_QUESTION
						// branch passes false.
						securityQuestionListener.onQuestionSet(true);
						
				}
				else if(screenType==SCREEN_SET_QUESTION)
				{
					//we need to store this in db
					LoginHandler.storeSecurityQuestion(mContext, selectedQuestionIdOne, answerOne, selectedQuestionIdTwo, answerTwo);
					securityQuestionListener.onQuestionSet(false);
				}
			}
			else
			{
				// Shown when either id is the placeholder or either trimmed answer is empty.
				DisplayUtils.showToast(mContext, R.string.security_question_select_both);
			}
			
		}
	};
	
	private AdapterView.OnItemSelectedListener onQuestionSelected=new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			// In forgot-password mode the selections come from storage, so no filtering or id
			// tracking happens.
			if(screenType!=SCREEN_FORGOT_PASSWORD)
			{
				// The adapter holds its spinner, so its view id tells which spinner fired; the
				// chosen id is then filtered out of the other adapter, e.g. picking "3" in spinner
				// one leaves spinner two with placeholder, 1, 2, 4, 5, 6.
				AdapterQuestions currAdapter=(AdapterQuestions)parent.getAdapter();
				Spinner currSpinner=currAdapter.questionSpinner;
				int viewId=currSpinner.getId();
				// pos indexes this adapter's filtered list, so the id is read from filteredData
				// rather than arrQuestionData.
				String selectedId=currAdapter.getSelectedItemId(pos);
				if(viewId==R.id.selectQuestionOne)
				{
					adapterQuestionTwo.removeQuestion(selectedId);
					selectedQuestionIdOne=selectedId;
				}
				else
				{
					adapterQuestionOne.removeQuestion(selectedId);
					selectedQuestionIdTwo=selectedId;
				}
				setDoneButtonStatus();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	};
	
	
	
	/**
	 * Array adapter that can hide one question id through ItemFilter; rows, count and ids are read
	 * from filteredData, not the superclass list.
	 */
	private class AdapterQuestions extends ArrayAdapter<SecurityQuestionData>
	{
		public Spinner questionSpinner;
		private LayoutInflater inflator;
		private int layoutID = android.R.layout.simple_spinner_item;
		private List<SecurityQuestionData> listDetails;
		/**
		 * The single id to exclude; "-1" means exclude nothing.
		 */
		private String filterString=SELECT_QUESTION_ID;
		private ItemFilter mFilter = new ItemFilter();
		private List<SecurityQuestionData> filteredData;

		public AdapterQuestions(Context context, int resource, List<SecurityQuestionData> listDetails,Spinner spinner) {
			super(context, resource, listDetails);
			inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.listDetails = listDetails;
			// Starts as the shared unfiltered list until a filter result replaces it.
			filteredData=listDetails;
			this.questionSpinner=spinner;
		}
		
		public String getSelectedItemId(int pos)
		{
			return filteredData.get(pos).id;
		}
		
		/**
		 * Filter.filter runs performFiltering on a worker thread and publishResults on the UI
		 * thread, so filteredData changes after this returns; each call replaces the previous
		 * exclusion rather than adding to it.
		 */
		public void removeQuestion(String ids)
		{
			filterString=ids;
			getFilter().filter(filterString);
		}
		
		/**
		 * Restores the unfiltered list and clears the exclusion.
		 */
		public void reset()
		{
			filterString=SELECT_QUESTION_ID;
			filteredData=listDetails;
		}

		@Override
		public Filter getFilter() {
			return mFilter;
		}
		
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
			
		}
		
		@Override
		public int getCount() {
			// Follows filteredData, so the spinner sees one fewer row while a question is
			// excluded.
			return filteredData == null ? 0 : filteredData.size();
		}
		
		@Override
		public long getItemId(int position) {
			// The question's own id, so a spinner stays on its question when the other spinner's
			// choice removes a row above it.
			return Long.parseLong(filteredData.get(position).id);
		}
		
		/**
		 * Drop-down rows are inflated fresh on each call, without reusing convertView.
		 */
		public View getCustomView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
			TextView label = (TextView) row.findViewById(android.R.id.text1);
			label.setText(filteredData.get(position).text);
			return row;
		}
		
		/**
		 * Replaces the source list that later filtering reads, then refreshes the views.
		 */
		public void notifyDataSetChanged(List<SecurityQuestionData> listDetails) {
			this.listDetails = listDetails;
			notifyDataSetChanged();
		}	
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The collapsed spinner view reuses convertView when one is given.
			if (convertView == null) {
				convertView = inflator.inflate(layoutID, null, false);
			}

			SecurityQuestionData data = filteredData.get(position);
			TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
			tv.setText(data.text);
			
			ImageUtils.setCompoundDrawable(tv, null, null, getResources().getDrawable(R.drawable.drop_down_arrow),null);
			
			return convertView;
		}
		
		private class ItemFilter extends Filter 
		{
			@Override
			protected FilterResults performFiltering( CharSequence constraint) 
			{
				FilterResults results=new FilterResults();
				
				// Always filters from listDetails rather than the current filteredData, and reads
				// the filterString field instead of the constraint, so only the latest exclusion
				// applies.
				List<SecurityQuestionData> list = listDetails;

				int count = list.size();
				final ArrayList<SecurityQuestionData> nlist = new ArrayList<SecurityQuestionData>(count);


				
				for (int i = 0; i < count; i++) {
					SecurityQuestionData currData = list.get(i);
					// With "-1" every row is kept; otherwise only the matching row is dropped, and
					// the placeholder survives because its id "-1" differs from any real question
					// id.
					if(filterString.equals(SELECT_QUESTION_ID) || !currData.id.equals(filterString))
						nlist.add(currData);
				}

				

				results.values = nlist;
				results.count = nlist.size();

				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint,	FilterResults results) 
			{
				// Runs on the UI thread; swapping the list and notifying makes the spinner redraw
				// with the new count.
				filteredData = (ArrayList<SecurityQuestionData>) results.values;
				notifyDataSetChanged();
			}
	
		}
	}
}
