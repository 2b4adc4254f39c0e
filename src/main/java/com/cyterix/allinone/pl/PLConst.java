package com.cyterix.allinone.pl;

/**
 * Constants of the password locker.
 */
public class PLConst {

	/**
	 * Background colours offered for an item's icon, as "#RRGGBB" strings. They are stored and
	 * compared as these exact strings; the first one is the default, the same "#900314" that
	 * PLData falls back to.
	 */
	public static final String[] ARR_COLORS = { "#900314", "#c62828", "#ad1457", "#6a1b9a", "#4527a0",
			"#283593", "#1565c0", "#00838f", "#00695c", "#2e7d32", "#ef6c00", "#4e342e", "#37474f" };

}
