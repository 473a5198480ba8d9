/*
 * Holds static helpers used across the app: sizing math, conversion between space-separated text
 * and integer lists, cached typefaces and word wrapping for an engine font. It also renders
 * crossword previews, builds share messages, clears folders, checks which app variants are
 * installed and builds size-suffixed image names. The typefaces and the display density in scale
 * are loaded lazily on first use and then reused. getPreviewBitmap relies on getCrosswordSizes and
 * getCrosswordBorder so that the bitmap, its frame and its clip agree.
 */
package com.telralin.crossme.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.telralin.crossme.CrossMe;
import com.telralin.crossme.Crossword;
import com.telralin.crossmecolor.premium.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.anddev.andengine.opengl.font.Font;

public class Utils {
	
	private static Typeface fontViper;
	private static Typeface fontFarFar;
	
	
	public static double getScale() {
		return Resources.getSystem().getDisplayMetrics().density;
	}
	/**
	 * Cached display density, where 0 means it has not been read yet; with density 1.5, getDIP
	 * turns 10 into 15.
	 */
	public static float scale = 0;
	public static int getDIP(double value) {
		if (scale == 0) {
			scale = Resources.getSystem().getDisplayMetrics().density;
		}
		return (int)Math.round(scale * value);
	}
	
	public static ArrayList<Integer> getArrayList(String values) {
		ArrayList<Integer> result = new ArrayList<Integer>();
		// An empty string gives an empty list, and a bad token ends parsing while keeping earlier
		// values, so "1 2 x 4" yields [1, 2].
		if (values.length() != 0) {
			String[] values_str = values.split(" ");
			try {
				for (String val : values_str)
					result.add(Integer.valueOf(val));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}	
		return result;	
	}
	
	public static String getString(ArrayList<Integer> list) {
		StringBuilder sb = new StringBuilder();
		if (list.size() == 0) return sb.toString();
		
		for (int y : list) {
			sb.append(String.valueOf(y)); sb.append(" ");
		}
		// Drops the trailing space so [3, 0, 7] becomes "3 0 7", the format getArrayList reads
		// back.
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}
	
	public static Typeface getFontViper(Context context) {
		// Loaded once from assets with the first context passed, then shared by every later
		// caller.
		if (fontViper == null)
			fontViper = Typeface.createFromAsset(context.getAssets(), "fonts/viper.ttf");
		return fontViper;
	}
	
	public static Typeface getFontFarFar(Context context) {
		if (fontFarFar == null)
			fontFarFar = Typeface.createFromAsset(context.getAssets(), "fonts/farfar.ttf");
		return fontFarFar;
	}
	
	public static String setTextWidth(String text, Font font, int width ) {
		
		// Padding each newline with spaces makes it a token of its own, so forced breaks survive
		// the split on spaces.
		String[] words = text.replaceAll("\n", " \n ").split(" ");
		String currLine = "";
		String result = "";
		for (String s : words) {
			if (s.equals("\n")) {
				if (result.length() != 0 && currLine.length() != 0)
					result += "\n";
				result += currLine + s;
				currLine = "";
			} else {
				// A word joins the current line only while the line plus a space and the word
				// measures under width; otherwise the line is flushed into result and the word
				// starts the next one.
				if (font.getStringWidth(currLine + " " + s) >= width) {
					if (result.length() != 0 && !result.endsWith("\n")) result += "\n";
					result += currLine;
					currLine = s;
				} else {
					if (currLine.length() != 0) currLine += " ";
					currLine += s;
				}
			}
		}
		if (result.length() != 0 && !result.endsWith("\n")) result += "\n";
		result += currLine;
		
		return result;
	}
	
	public static int getPowerOfTwo(int value) {
		int pvalue = 2;
		// Smallest power of two not below value, at least 2: 100 gives 128, 128 stays 128, and 1
		// gives 2.
		while (value > pvalue)
			pvalue = pvalue * 2;
		
		return pvalue;
	}
	
	public static int getPowerOfTwoDecrease(int value) {
		int pvalue = 2;
		while (value > pvalue)
			pvalue = pvalue * 2;
		
		// Steps back to the largest power of two not above value: 100 gives 64, 128 stays 128, and
		// 1 gives 1.
		if (value != pvalue) pvalue = pvalue / 2;		
		return pvalue;
	}
	
	public static int even(int value) {
		return (value % 2 == 0) ? value : value + 1; 
	}
	
	public static int getExtSize(Context context, int size) {
		// On large or bigger screens, sizes above 480 are divided by 1.6, so 800 becomes 500.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE && size > 480 ?
				(int)(size / 1.6f) :size;
	}
	
	private static int[] cleanBuffer;
	public static Bitmap getPreviewBitmap(Context context, Crossword cw, int cw_size, Bitmap texture) {
		if (cleanBuffer == null) {
			cleanBuffer = new int[10*10];
			Arrays.fill(cleanBuffer, 0);
		}
		
		// Each texture tile covers a 5 by 5 block of cells, so the tile count rounds up: 12
		// columns need 3 tiles.
		int bckWidth = cw.hBoxCount / 5;
		if (cw.hBoxCount % 5 > 0) bckWidth++;
		
		int bckHeight = cw.vBoxCount / 5;
		if (cw.vBoxCount % 5 > 0) bckHeight++;
		
		Bitmap cwBitmap;
		
		int border = getCrosswordBorder(cw_size);		
		int[] sizes = getCrosswordSizes(cw, cw_size, texture.getWidth());     	
    	cwBitmap = Bitmap.createBitmap(sizes[0], sizes[1], Config.ARGB_8888);
    	
    	Canvas canvas = new Canvas(cwBitmap);
		
    	Paint paint = new Paint();
		paint.setColor(context.getResources().getColor(R.color.stock));
		paint.setAntiAlias(true);
		paint.setAlpha(100);
		paint.setDither(true);
		
		// The rounded frame is drawn at the raw size and only when the border is nonzero, which
		// needs a crossword size of at least 200.
		if (border != 0) {
			RectF rect = new RectF(0, 0, sizes[2], sizes[3]);
			canvas.drawRoundRect(rect, border * 2, border * 2, paint);
		}
		// Clipping to the inside of the border keeps the partly used last tiles and the cells off
		// the frame.
		canvas.clipRect(border, border, sizes[2] - border, sizes[3] - border);
		
				
    	// Tiles are laid out row by row: index i goes to column i % bckWidth and row i / bckWidth.
    	for (int i=0; i < bckWidth * bckHeight; i++) {
    		canvas.drawBitmap(texture, border + i % bckWidth * texture.getWidth(),
    				border + i / bckWidth * texture.getHeight(), null);
    	}
    	
    	ArrayList<Integer> drawvalues = Preferences.getCrossword(context, cw.id);
    	ArrayList<Integer> drawColorValues = null;
    	if (cw.colors != null ) 
    		drawColorValues = Preferences.getCrosswordColor(context, cw.id);
    	
    	if (drawvalues.size() > 0) {
    		paint.setAlpha(255);
    		
    		int columns = cw.hBoxCount;
    		// One cell is a fifth of a tile's width; saved value i maps to column i % hBoxCount
    		// and row i / hBoxCount.
    		int draw_gap = texture.getWidth() / 5;
    		
    		for (int i = 0; i < drawvalues.size(); i++) {    			
    			int value = drawvalues.get(i);
    			
    			if (drawColorValues != null && drawColorValues.size() != 0) {
    				// When the color list is shorter than the value list, the remaining cells use
    				// color index 0.
    				int color_index = 0;                                           
    				if (i < drawColorValues.size()) 
    					color_index = drawColorValues.get(i);
    				
    				paint.setColor(cw.colors[color_index]);
    			}    			
    			
				if (value == 0) {
					canvas.drawRect(border + (i%columns) * draw_gap, border + (i/columns) * draw_gap,
							border + (i%columns + 1) * draw_gap, border + (i/columns+1) * draw_gap, paint);
				}
    		}
    	}
    	
    	return cwBitmap;
	}
	
	public static int[] getCrosswordSizes(Crossword cw, int cw_size, int cellSize) {
		int border = getCrosswordBorder(cw_size);
		
		// Whole blocks take cellSize each, leftover cells a fifth of it, plus the border on both
		// sides: 12 columns with cellSize 50 and border 2 give 100 + 20 + 4 = 124.
		int width = (cw.hBoxCount / 5) * cellSize + (cw.hBoxCount % 5) * cellSize/5 + 2*border;
    	int height = (cw.vBoxCount / 5) * cellSize + (cw.vBoxCount % 5) * cellSize/5 + 2*border;
    	
    	int wEven = even(width);
    	int hEven = even(height);
    	
    	// Even width and height size the bitmap, while the raw width and height drive the frame
    	// and the clip.
    	return new int[]{ wEven, hEven, width, height};
	}
	
	public static int getCrosswordBorder(int crosswordSize) {
		// One pixel of border per 200 of crossword size, so 400 gives 2 and sizes under 200 get
		// none.
		return crosswordSize / 200;
	}
	
	public static void share(Context context, int cwID) {
		Crossword cw = CrossMe.cw.getCrossword(cwID);
		String message_text = context.getString(R.string.share_text_cw);
		String name = context.getString(cw.name);
		// With an empty name, the quoted placeholder and the space after it are removed instead of
		// replaced.
		if (!name.equals(""))
			 message_text = message_text.replace("NAME", name); 
		else
			 message_text = message_text.replace("\"NAME\" ", name);
		message_text = message_text.replace("APP", context.getString(R.string.app_name));
		message_text = message_text.replace("LEVEL", CrossMe.cw.getLevelName(cw.level));
		
		// Picks the link resource by testing CrossMe.is in the order 1, 5, 2, 6, 3, 7, 4, falling
		// back to the default link.
		if (CrossMe.is(1))
			message_text = message_text.replace("LINK", context.getString(R.string.link_google_play_premium));
		else if (CrossMe.is(5))
			message_text = message_text.replace("LINK", context.getString(R.string.color_link_google_play_premium));
		else if (CrossMe.is(2))
			message_text = message_text.replace("LINK", context.getString(R.string.link_amazon_premium));
		else if (CrossMe.is(6))
			message_text = message_text.replace("LINK", context.getString(R.string.color_link_amazon_premium));
		else if (CrossMe.is(3))
			message_text = message_text.replace("LINK", context.getString(R.string.link_bn_premium));
		else if (CrossMe.is(7))
			message_text = message_text.replace("LINK", context.getString(R.string.color_link_bn_premium));
		else if (CrossMe.is(4))
			message_text = message_text.replace("LINK", context.getString(R.string.color_link_google_play));
		else
			message_text = message_text.replace("LINK", context.getString(R.string.link_google_play));
				
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_SUBJECT, "CrossMe");
		i.putExtra(Intent.EXTRA_TEXT, message_text);
		context.startActivity(Intent.createChooser(i, "CrossMe"));
	}
	
	public static void clearFolder(File rootFile) {
		if (rootFile != null && rootFile.isDirectory()) {
			try {
				// Recurses first because a directory must be empty before delete can remove it;
				// the root itself is kept, and any exception stops the rest of the pass.
				for (File file : rootFile.listFiles()) {
					if (file.isDirectory()) {
						clearFolder(file);
					}
					file.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void clearCache(Context context) {
		clearFolder(context.getCacheDir());
	}
	
	public static int getVersion() {
		return 4;
	}
	
	public static boolean isColorInstalled(Context context) {
		// True if either of the two package names is found; only a NameNotFoundException from both
		// lookups makes it false.
		boolean installed = true;
		try {
			context.getPackageManager().getPackageInfo("com.telralin.crossmecolor", 0);
		} catch (NameNotFoundException e) {
			try {
				context.getPackageManager().getPackageInfo("com.telralin.crossmecolor.premium", 0);
			} catch (NameNotFoundException e1) {
				installed = false;
			}
		}
		return installed;
	}
	
	public static boolean isOriginalInstalled(Context context) {
		boolean installed = true;
		try {
			context.getPackageManager().getPackageInfo("com.telralin.crossme", 0);
		} catch (NameNotFoundException e) {
			try {
				context.getPackageManager().getPackageInfo("com.telralin.crossme.premium", 0);
			} catch (NameNotFoundException e1) {
				installed = false;
			}
		}
		return installed;
	}
	
	public static boolean isAlternativeInstalled(Context context) {	
		// Checks for whichever variant this app is not.
		return CrossMe.isColor() ? isOriginalInstalled(context) : isColorInstalled(context);		
	}
	
	private static final String suffixSmall = "-s";
	private static final String suffixMedium = "-m";
	private static final String suffixLarge = "-l";
	
	public static String getSuffix() {
		// An unset screen size counts as medium; below 480 is small, below 800 is medium, and
		// anything else is large.
		if (Const.screenSize == 0) return suffixMedium;
		if (Const.screenSize < 480) return suffixSmall;
		if (Const.screenSize < 800) return suffixMedium;		
		return suffixLarge;
	}
	
	public static String getImageFileName(String fileName) {
		int extentionStart = fileName.lastIndexOf(".");
		// Inserts the suffix before the last dot, so "bg.png" becomes "bg-m.png" on a medium
		// screen; a name without a dot gives -1 and makes substring throw.
		return fileName.substring(0, extentionStart) + getSuffix() + fileName.substring(extentionStart);		
	}

}
