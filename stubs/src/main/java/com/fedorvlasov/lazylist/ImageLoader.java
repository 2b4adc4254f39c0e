/*
 * Stand-in for Fedor Vlasov's LazyList image loader, which is not served here. The app only ever
 * constructs it; every image is loaded through Universal-Image-Loader instead.
 */
package com.fedorvlasov.lazylist;

import android.content.Context;

/**
 * Constructed by the note image adapters and never used afterwards, so it holds nothing.
 */
public class ImageLoader {

	public ImageLoader(Context context) {
	}
}
