package com.telralin.crossme.andengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Scaling of the assets to the size a screen asks for, with the platform's own bitmaps.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class BitmapLoaderTest {
	@Test
	public void anAssetAtItsOwnWidthIsCutToTheHeightAsked() {
		// label.png is 320 x 80
		Bitmap bitmap = BitmapLoader.getScaledSource(RuntimeEnvironment.getApplication(), "label.png", Bitmap.Config.ARGB_8888, 320, 60, false)
				.onLoadBitmap(Bitmap.Config.ARGB_8888);
		assertFalse(bitmap.isRecycled());
		assertEquals(320, bitmap.getWidth());
		assertEquals(60, bitmap.getHeight());
	}
}
