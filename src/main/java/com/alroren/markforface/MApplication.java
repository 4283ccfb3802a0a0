package com.alroren.markforface;

import android.app.Application;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.IOException;

public class MApplication extends Application{

	@Override
	public void onCreate() {
		super.onCreate();
		DisplayMetrics metric=getApplicationContext().getResources().getDisplayMetrics();
		int screenHeight=metric.heightPixels;
		int screenWidth=metric.widthPixels;
		// Decoded images in memory are capped at screen size. The disc cache lives at
		// Util.cachePath, the directory AboutActivity measures and clears, and drops the least
		// recently used files beyond 100 MB.
		DiskCache discCache;
		try {
			discCache = new LruDiscCache(new File(Util.cachePath), new HashCodeFileNameGenerator(), 100 * 1024 * 1024);
		} catch (IOException e) {
			// Left unset, the loader makes its own cache of the size below.
			discCache = null;
		}
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
		    .memoryCacheExtraOptions(screenWidth,screenHeight)
		    .discCacheSize(100 * 1024 * 1024)
		    .discCache(discCache)
		    .build();
		// Must run before any ImageLoader.getInstance() use, such as clearing the cache in
		// AboutActivity.
		ImageLoader.getInstance().init(config);
		
	}
	
	
}
