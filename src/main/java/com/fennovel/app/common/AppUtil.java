/*
 * Gathers small helpers: size formatting, a reflective field copy, bitmap decoding and video
 * thumbnails, a plain text dialog and free storage space. Several methods only forward to
 * Functions or MapUtil.
 */
package com.fennovel.app.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.view.Gravity;
import android.widget.TextView;

import com.fennovel.app.MainApplication;
import com.fennovel.app.R;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.DecimalFormat;

public class AppUtil {
	/** 文件大小，如 12.3KB、1.50MB */
	public static String formateFileSize(long bytes) {
		DecimalFormat df = new DecimalFormat("0.##");
		// E.g. 12600 bytes gives 12600 / 1024 = 12.30..., printed as 12.3KB by the 0.## pattern;
		// 1572864 bytes gives 1.5MB.
		if (bytes < 1024) {
			return bytes + "B";
		} else if (bytes < 1024 * 1024) {
			return df.format(bytes / 1024.0) + "KB";
		} else if (bytes < 1024L * 1024 * 1024) {
			return df.format(bytes / (1024.0 * 1024)) + "MB";
		}
		return df.format(bytes / (1024.0 * 1024 * 1024)) + "GB";
	}

	public static boolean isZh(Context ctx) {
		return "zh".equals(Functions.getLanguage(ctx));
	}

	/** 把src的各字段复制到dest（同一类） */
	public static void copyProperties(Object src, Object dest) throws Exception {
		// Walks from src's own class up to, not including, Object, so inherited private fields are
		// copied too; src must not be null, dest must be an instance of src's class or Field.set
		// throws, and every reflection failure goes to the caller.
		for (Class<?> c = src.getClass(); c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers())) {
					continue;
				}
				f.setAccessible(true);
				f.set(dest, f.get(src));
			}
		}
	}

	public static String getDirection(int degrees) {
		return MapUtil.getDirection(degrees);
	}

	public static double decimals2(double value) {
		return Functions.decimals2(value);
	}

	public static String secToTime(int seconds) {
		return Functions.secToTime(seconds, MainApplication.getInstance());
	}

	public static int dip2px(Context ctx, float dp) {
		// Adding 0.5 before the cast rounds to nearest: 10dp at density 2.75 is 27.5, which gives
		// 28.
		return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** a frame of the video, w x h; kind is a MediaStore thumbnail kind (others give the mini kind) */
	public static Bitmap getVideoThumbnail(String path, int w, int h, int kind) {
		boolean known = kind == MediaStore.Images.Thumbnails.MICRO_KIND || kind == MediaStore.Images.Thumbnails.FULL_SCREEN_KIND;
		Bitmap bmp = ThumbnailUtils.createVideoThumbnail(path, known ? kind : MediaStore.Images.Thumbnails.MINI_KIND);
		// A video with no readable frame returns null; OPTIONS_RECYCLE_INPUT recycles the full
		// frame once it is scaled and cropped to w x h.
		return bmp == null ? null : ThumbnailUtils.extractThumbnail(bmp, w, h, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	public static Bitmap decodeSampledBitmapFromFd(String path, int reqW, int reqH) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// This first decode reads only the size, so no pixels are allocated.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample while halving again still keeps both sides at or above the request;
		// e.g. 4000x3000 with a request of 1000x750 stops at 4 and decodes about 1000x750.
		while (opts.outWidth / (sample * 2) >= reqW && opts.outHeight / (sample * 2) >= reqH) {
			sample *= 2;
		}
		opts.inSampleSize = sample;
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** "已加入传输列表"的小提示框 */
	public static Dialog createAddTransimDialog(Context ctx, String msg) {
		Dialog dialog = new Dialog(ctx, R.style.loading_dialog);
		TextView tv = new TextView(ctx);
		tv.setText(msg);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(40, 30, 40, 30);
		tv.setBackgroundColor(0xCC000000);
		tv.setTextColor(0xFFFFFFFF);
		dialog.setContentView(tv);
		return dialog;
	}

	/** 存储卡剩余空间（字节） */
	public static long getSDFreeSize() {
		StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return sf.getAvailableBytes();
	}
}
