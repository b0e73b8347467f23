/*
 * Checks that ImageCache empties a cache type's folder once its files reach the limit, before
 * saving the new picture, and that AdUtils' width breakpoints give each boundary width to the
 * lower band.
 */
package com.ixtavia.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {

	@Test
	public void imageCacheEmptiesAFullFolderBeforeSaving() {
		Context context = RuntimeEnvironment.getApplication();
		// The folder is nested twice under the app's cache directory, each level named by
		// getDirName().
		File dir = new File(context.getCacheDir(),
				CacheType.Tinmoo.getDirName() + File.separator + CacheType.Tinmoo.getDirName());
		// Two files of 300 KB each make 600 KB before the third save.
		ImageCache.saveBitmap(context, "a.png", CacheType.Tinmoo, new byte[300 * 1024]);
		ImageCache.saveBitmap(context, "b.png", CacheType.Tinmoo, new byte[300 * 1024]);
		assertTrue(new File(dir, "a.png").exists());
		// 600 KB reach the 500 KB limit: the folder is emptied, then the new picture saved.
		ImageCache.saveBitmap(context, "c.png", CacheType.Tinmoo, new byte[10]);
		assertFalse(new File(dir, "a.png").exists());
		assertFalse(new File(dir, "b.png").exists());
		assertEquals(10, new File(dir, "c.png").length());
	}

	@Test
	public void widthBreakpointsAreInclusiveUpperBounds() {
		// 240 gives 38 and 241 gives 50, so the breakpoint width itself still belongs to the band
		// below.
		assertEquals(38, AdUtils.getBannerHeightForWidth(240, 0));
		assertEquals(50, AdUtils.getBannerHeightForWidth(241, 0));
		assertEquals(80, AdUtils.getBannerHeightForWidth(540, 0));
		assertEquals(100, AdUtils.getBannerHeightForWidth(541, 0));
		// 480 and 541 fall in different bands, giving 61 and 84 px of padding.
		assertEquals(61, AdUtils.getPaddingForWidth(480));
		assertEquals(84, AdUtils.getPaddingForWidth(541));
		// Text size changes between 720 and 721, again with the boundary in the lower band.
		assertEquals(32, AdUtils.getTextSizeForWidth(720, 0));
		assertEquals(33, AdUtils.getTextSizeForWidth(721, 0));
	}
}
