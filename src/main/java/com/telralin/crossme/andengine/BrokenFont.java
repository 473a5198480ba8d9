/*
 * Font subclass whose constructor forwards texture, typeface, size, anti-alias flag and color
 * unchanged to AndEngine's Font, adding no behavior.
 */
package com.telralin.crossme.andengine;

import android.content.Context;
import android.graphics.Typeface;

import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.ITexture;

public class BrokenFont extends Font{

	public BrokenFont(Context context, ITexture pTexture,
			Typeface pTypeface, float pSize, boolean pAntiAlias, int pColor) {
		super(pTexture, pTypeface, pSize, pAntiAlias, pColor);
	}
}
