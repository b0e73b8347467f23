/*
 * Caches image bytes as files and reads them back as Bitmaps or Drawables. Each cache type maps to
 * a subdirectory under a shared Tinmoo directory name: PPCDialog lives on external storage when it
 * is mounted, every other type under the app cache directory. saveBitmap first trims the type's
 * directory, deleting all its files once their total size reaches a limit, then writes the bytes;
 * loaders return null when the file is missing or storage is unavailable.
 */
package com.ixtavia.android.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

class ImageCache {

	private ImageCache() {
	}

	protected static Bitmap loadBitmap(Context context, String fileName, CacheType t) {
		File f = getCacheFile(context, t, fileName);
		return f != null && f.exists() ? BitmapFactory
				.decodeFile(f.getAbsolutePath()) : null;
	}

	private static File getCacheFile(Context context, CacheType t, String fileName) {
		String d = null;
		switch (t) {
		case PPCDialog:
			// Without mounted external storage d stays null, so no file is returned and loading
			// and saving do nothing.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED))
				d = Environment.getExternalStorageDirectory().getAbsolutePath()
						+ File.separator + CacheType.Tinmoo.getDirName() + File.separator
						+ t.getDirName();
			break;
		default:
			d = context.getCacheDir() + File.separator + CacheType.Tinmoo.getDirName()
					+ File.separator + t.getDirName();
			break;
		}

		File f = null;
		if (d != null) {
			File dirFile = new File(d);
			if (!dirFile.exists())
				dirFile.mkdirs();
			// The name is used as it is, so it must contain no path separators.
			f = new File(dirFile, fileName);
		}

		return f;
	}

	private static void trimCache(Context context, CacheType t) {
		String d = null;

		int cacheSize = 0;
		switch (t) {
		// PPCDialog gets a 10 MB limit but no directory path, so it is never trimmed; other types
		// are cleared at 500 KB, so files totalling 512000 bytes already reach the limit.
		case PPCDialog:
			cacheSize = 10 * 1024 * 1024;
			break;
		default:
			d = context.getCacheDir() + File.separator + CacheType.Tinmoo.getDirName()
					+ File.separator + t.getDirName();

			cacheSize = 500 * 1024;
			break;
		}

		if (d != null) {
			int currentCacheSize = 0;
			File dirFile = new File(d);
			if (dirFile.listFiles() != null) {
				File[] files = dirFile.listFiles();
				for (File file : files) {
					currentCacheSize += file.length();
				}
			}

			// Trimming removes the whole directory, not just the oldest files; getCacheFile
			// recreates it on the next access.
			if (currentCacheSize >= cacheSize) {
				// A directory can only be deleted once it is empty.
				File[] files = dirFile.listFiles();
				if (files != null) {
					for (File file : files) {
						file.delete();
					}
				}
				dirFile.delete();
			}
		}
	}

	protected static void saveBitmap(Context context, String fileName, CacheType t,
			byte[] buff) {
		if (buff != null) {
			trimCache(context, t);

			FileOutputStream o = null;
			try {
				File file = getCacheFile(context, t, fileName);
				o = file != null ? new FileOutputStream(file) : null;
				if (o != null)
					o.write(buff);
				if (o != null)
					o.flush();
			} catch (Exception ex) {
				Log.i("TinmooSDK", "FileOutputStream write error...");
			} finally {
				if (o != null) {
					try {
						o.close();
					} catch (IOException e) {
						Log.i("TinmooSDK", "FileOutputStream close error...");
					}
				}
			}
		}
	}

	protected static Drawable loadDrawable(Context context, String fileName,
			CacheType t) {
		File f = getCacheFile(context, t, fileName);
		Drawable d = null;

		if (f != null && f.exists()) {
			d = Drawable.createFromPath(f.getAbsolutePath());
			try {
				// setTargetDensity is looked up by reflection and applied with the display
				// metrics; any failure, including a null drawable, is printed and the drawable is
				// still returned.
				Method method = BitmapDrawable.class.getMethod("setTargetDensity", DisplayMetrics.class);
				method.invoke(d, context.getResources().getDisplayMetrics());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return d;
	}
}
