/*
 * Configures the process-wide Universal Image Loader and loads images through it. The application
 * context is kept, so the loader holds no activity. Each configuration destroys an already
 * initialised loader first, because ImageLoader ignores a second init.
 */
package com.fennovel.app.common;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/** 图片加载（Universal Image Loader） */
public class ImageHelper {
	private Context mContext;

	public ImageHelper(Context ctx) {
		mContext = ctx.getApplicationContext();
	}

	public void initImageLoader() {
		init(new ImageLoaderConfiguration.Builder(mContext).defaultDisplayImageOptions(options()));
	}

	/** 图片缓存到dir，文件名由gen生成 */
	public void setCacheDir(String dir, FileNameGenerator gen) {
		// The disk cache has no size limit and no reserve directory; gen decides each cached
		// file's name.
		init(new ImageLoaderConfiguration.Builder(mContext).defaultDisplayImageOptions(options())
				.diskCache(new UnlimitedDiskCache(new File(dir), null, gen)));
	}

	private void init(ImageLoaderConfiguration.Builder builder) {
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		ImageLoader.getInstance().init(builder.build());
	}

	private DisplayImageOptions options() {
		// Both caches are on: memory for repeated binds, disk across restarts.
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	}

	public void loadImage(String uri, ImageView iv) {
		ImageLoader.getInstance().displayImage(uri, iv);
	}

	public ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}
}
