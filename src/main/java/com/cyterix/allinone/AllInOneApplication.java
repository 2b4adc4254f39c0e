package com.cyterix.allinone;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up Universal-Image-Loader once for the whole app, before the note adapters load images.
 */
public class AllInOneApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any activity is created, so the loader is ready by the time a note adapter
        // shows its first image.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
