/*
 * String constants: a hash string and the folder names for images, note images and custom
 * thumbnails.
 */
package com.cyterix.allinone.base.main;

@SuppressWarnings("all")
public class Const
{
	public final static String HASHSTRING = "YOUR_HASH_STRING";
	public static final String IMAGES_FOLDER = "images";
	public static final String IMAGES_NOTEPAD_FOLDER = "notes";
	public static final String IMAGES_PL_CUSTOM_THUMBNAIL_FOLDER = "plCustomThumbNail";
}
