package org.anddev.andengine.opengl.font;

import android.graphics.Paint;
import android.graphics.Typeface;

import org.anddev.andengine.opengl.texture.ITexture;

/**
 * Stand-in for the 2D engine's font: text is measured with an android.graphics.Paint of the given
 * typeface and size; no glyph is rendered into the texture.
 */
public class Font {
	private final ITexture mTexture;
	private final Paint mPaint = new Paint();
	private final int mLineHeight;

	public Font(final ITexture pTexture, final Typeface pTypeface, final float pSize, final boolean pAntiAlias, final int pColor) {
		mTexture = pTexture;
		mPaint.setTypeface(pTypeface);
		mPaint.setTextSize(pSize);
		mPaint.setAntiAlias(pAntiAlias);
		mPaint.setColor(pColor);
		final Paint.FontMetricsInt metrics = mPaint.getFontMetricsInt();
		mLineHeight = metrics.descent - metrics.ascent;
	}

	public ITexture getTexture() {
		return mTexture;
	}

	/**
	 * Would render these glyphs into the texture ahead of use; glyphs are only measured here.
	 */
	public void prepareLetters(final char... pCharacters) {
	}

	public synchronized int getStringWidth(final String pText) {
		return (int) Math.ceil(mPaint.measureText(pText));
	}

	public int getLineHeight() {
		return mLineHeight;
	}
}
