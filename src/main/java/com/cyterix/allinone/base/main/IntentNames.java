/*
 * Maps each app screen to its activity's fully qualified class name and an intent action string.
 * HOME and NOTE_PAD have empty intent names, so only their class names identify them.
 */
package com.cyterix.allinone.base.main;

public enum IntentNames {
	HOME("com.cyterix.allinone.MainActivity",""),
	NOTES("com.cyterix.allinone.notes.ActivityNotes","com.cyterix.allinone.notes"), 
	NOTE_PAD("com.cyterix.allinone.notes.ActivityNotePad",""), 
	PASSWORD_LOCKER("com.cyterix.allinone.pl.ActivityPLMain","com.cyterix.allinone.pl"), 
	CHECKLIST("com.cyterix.allinone.cl.ActivityCLMain","com.cyterix.allinone.checklist");

	private String className;
	private String intentName;
	private IntentNames(String className,String intentName) {
		this.className = className;
		this.intentName = intentName;
	}

	public String getIntentName() {
		return intentName;
	}
	
	public String getClassName() {
		return className;
	}
}
