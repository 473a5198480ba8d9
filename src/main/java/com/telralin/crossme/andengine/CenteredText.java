package com.telralin.crossme.andengine;

import com.telralin.crossme.utils.Utils;

import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.util.HorizontalAlign;

/**
 * Text whose lines are centred on each other. With a width, the text is first wrapped at word
 * boundaries to lines narrower than it.
 */
public class CenteredText extends Text {
	public CenteredText(float pX, float pY, float pWidth, Font pFont, String pText) {
		super(pX, pY, pFont, Utils.setTextWidth(pText, pFont, (int) pWidth), HorizontalAlign.CENTER);
	}

	public CenteredText(float pX, float pY, Font pFont, String pText) {
		super(pX, pY, pFont, pText, HorizontalAlign.CENTER);
	}
}
