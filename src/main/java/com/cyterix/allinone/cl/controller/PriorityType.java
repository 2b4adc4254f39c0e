/*
 * Maps a stored priority number to its level and the colour that shows it, with NONE (transparent)
 * as the fallback.
 */
package com.cyterix.allinone.cl.controller;

import android.graphics.Color;

public enum PriorityType {
	
	NONE(-1, Color.parseColor("#00000000")) ,
	LOW(0, Color.parseColor("#e1e1e1")) ,
	MEDIUM(1, Color.parseColor("#d8cb00")) ,
	HIGH(2, Color.parseColor("#fe6969")) , ;

	private int priority;
	private int color;

	private PriorityType(int priority, int color) {
		this.priority = priority;
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public int getPriority() {
		return priority;
	}

	/**
	 * Linear search over the levels. Any number with no match, such as 7, yields NONE, just as -1
	 * does.
	 */
	public static PriorityType getPriority(int priorityInt) {
		PriorityType result = NONE;
		for (PriorityType p : PriorityType.values()) {
			if (p.priority == priorityInt) {
				result = p;
				break;
			}
		}
		return result;
	}

}
