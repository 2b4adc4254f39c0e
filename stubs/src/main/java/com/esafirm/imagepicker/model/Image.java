/*
 * Stand-in for the esafirm android-image-picker library, which is not served here. Only what the
 * app calls is present: an Image is a picked picture's file path.
 */
package com.esafirm.imagepicker.model;

/**
 * One picked image, kept as the path of a readable file.
 */
public class Image {

	private String path;

	public Image(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
