/*
 * Turns a note into a checklist: the title becomes the group and each non-blank line of the text
 * becomes an item. Both are handed by reflection to the checklist controller's bulkInsert, and the
 * group id it returns is passed back.
 */
package com.cyterix.allinone.base.transformer;

import com.cyterix.allinone.base.core.Reflector;
import com.cyterix.allinone.base.main.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class Transformer {
	private static final String CHECK_LIST_INSERT_METHOD = "bulkInsert";
	private static final String CHECK_LIST_DB_CONTROLLER_NAME = "com.cyterix.allinone.cl.controller.CLDBController";

	public static String fromNoteToChecklist(BaseActivity baseActivity,String title,String text) {
		// Returned unchanged when anything in the try block throws, for example a null text.
		String groupid="-1";
		try{
			Class<?>[] paramsTypes={BaseActivity.class,
					HashMap.class,
					ArrayList.class
			};
			
			//creating group
			HashMap<String, String> mapTitle=new HashMap<String, String>();
			mapTitle.put("Title", title);
			
			//creating items
			ArrayList<HashMap<String, String>> arrItems=new ArrayList<HashMap<String,String>>();
			
			String[] arrStrTitles=text.split("\n");
			for(String string:arrStrTitles){
				// Trimming also drops a trailing \r, so "Milk\n\n  Eggs " yields just the items
				// Milk and Eggs.
				string=string.trim();

				if(string.equals(""))
					continue;				
				HashMap<String, String> mapItem=new HashMap<String, String>();
				mapItem.put("Title", string);
				arrItems.add(mapItem);
			}
			
			Object[] objParams={baseActivity,mapTitle,arrItems};
			groupid=(String)Reflector.invokeMethod(
					CHECK_LIST_DB_CONTROLLER_NAME, 
					CHECK_LIST_INSERT_METHOD, 
					paramsTypes, 
					objParams
					);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return groupid;
	}

}
