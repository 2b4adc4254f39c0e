package com.cyterix.allinone.base.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.Toast;

import com.cyterix.allinonebase.R;

public class Utils {

	/**
	 * Starts the camera for a result. No output file is given, so the result carries a small
	 * Bitmap in its "data" extra.
	 */
	public static void openCameraIntent(Activity activity, int requestCode) {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			// Without a camera app the request is dropped and only logged, so the caller gets no
			// result for requestCode.
			activity.startActivityForResult(cameraIntent, requestCode);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static void copyTextToClipBoard(Context mContext, String text) {
		ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		// "text" is only the clip's label, not its content.
		clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
		Toast.makeText(mContext, R.string.text_copied_to_clip_board, Toast.LENGTH_SHORT).show();
	}
}
