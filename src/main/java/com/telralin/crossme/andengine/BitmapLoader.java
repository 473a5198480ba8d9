/*
 * Builds AndEngine BitmapTextureAtlasSource objects whose size is fixed when they are made, while
 * the pixels are made later, when the source calls its OnLoadBitmapListener with the target width
 * and height. Asset images are read from the "gfx/" folder of the app's assets. Their dimensions
 * are read first with a bounds-only decode, so sources can be sized without loading pixels. Some
 * listeners decode, scale, crop, mirror or combine assets; others paint tiles directly on a
 * Canvas. Scaled results can be saved in the app cache directory under name plus width, and a
 * failure counter kept in Preferences turns cache reads and writes off once it goes above 2.
 */
package com.telralin.crossme.andengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.telralin.crossme.CrossMe;
import com.telralin.crossme.andengine.BitmapTextureAtlasSource.OnLoadBitmapListener;
import com.telralin.crossme.utils.Const;
import com.telralin.crossme.utils.Preferences;
import com.telralin.crossme.utils.Utils;
import com.telralin.crossmecolor.premium.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.anddev.andengine.util.StreamUtils;

public class BitmapLoader {
	
	/**
	 * Decodes only the image header, so no pixel memory is allocated, and returns {outWidth,
	 * outHeight}; result stays null when opening the asset throws IOException.
	 */
	public static int[] getBitmapSize(final Context context, String name) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		int[] result = null;
		InputStream bitmapInputStream = null;
		try {
			bitmapInputStream = context.getAssets().open("gfx/" + name);
			BitmapFactory.decodeStream(bitmapInputStream, null, options);
			result = new int[] {options.outWidth, options.outHeight};
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			StreamUtils.close(bitmapInputStream);
		}
		return result;
	}
	
	/**
	 * A null config selects the plain decodeStream branch, which uses the decoder's default pixel
	 * format.
	 */
	public static Bitmap getBitmapAsset(final Context context, String name) {
		return getBitmapAsset(context, name, null);
	}
	
	/**
	 * Decodes the whole asset at its own size; a non-null config is passed as inPreferredConfig.
	 * Returns null when the asset cannot be opened, and decodeStream itself yields null for data
	 * it cannot decode.
	 */
	public static Bitmap getBitmapAsset(final Context context, String name, Bitmap.Config config) {
		Bitmap bitmap = null;
		InputStream bitmapInputStream = null;
		try {
			bitmapInputStream = context.getAssets().open("gfx/" + name);
			if (config != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = config;
				bitmap = BitmapFactory.decodeStream(bitmapInputStream, null, options);
			} else {
				bitmap = BitmapFactory.decodeStream(bitmapInputStream);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			StreamUtils.close(bitmapInputStream);
		}
		return bitmap;
	}
	
	/**
	 * Returns null without touching the disk once the cache failure count exceeds 2, and also when
	 * no file exists under this name, so callers fall back to decoding the asset.
	 */
	public static Bitmap getCachedBitmap(final Context context, final String name, Bitmap.Config config) {
		Bitmap bitmap = null;
		if (Preferences.getCacheFailedCount(context) <= 2) {
			File dataFile = new File(context.getCacheDir(), name);
			if (dataFile.exists()) {
				InputStream bitmapInputStream = null;
				try {
					bitmapInputStream = new FileInputStream(dataFile);
					if (config != null) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inPreferredConfig = config;
						bitmap = BitmapFactory.decodeStream(bitmapInputStream, null, options);
					} else {
						bitmap = BitmapFactory.decodeStream(bitmapInputStream);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					StreamUtils.close(bitmapInputStream);
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * Reports the cached file's size when the cache is enabled and the file exists, otherwise the
	 * asset's size; a cached file holds a scaled copy, so the two can differ.
	 */
	public static int[] getCachedBitmapSize(final Context context, final String name) {
		int[] sizes = null;
		if (Preferences.getCacheFailedCount(context) > 2) {
			sizes = getBitmapSize(context, name);
		} else {
			File dataFile = new File(context.getCacheDir(), name);
			if (!dataFile.exists()) {
				sizes = getBitmapSize(context, name);
			} else {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				InputStream bitmapInputStream = null;
				try {
					bitmapInputStream = new FileInputStream(dataFile);
					BitmapFactory.decodeStream(bitmapInputStream, null, options);
					sizes = new int[] {options.outWidth, options.outHeight};
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					StreamUtils.close(bitmapInputStream);
				}
			}
		}
		return sizes;
	}
	
	public static BitmapTextureAtlasSource getScaledSource(final Context context, final String name, 
			final Bitmap.Config config, final int width, final int height) {
		// Caching is on by default.
		return getScaledSource(context, name, config, width, height, true);
	}
	
	/**
	 * The cache key is name plus pWidth only, e.g. "bg.jpg" at width 1024 is stored as
	 * "bg.jpg1024", so two requests with the same width but different heights share one file.
	 */
	public static BitmapTextureAtlasSource getScaledSource(final Context context, final String name, 
			final Bitmap.Config config, final int width, final int height, final boolean useCache) {
		return new BitmapTextureAtlasSource(width, height, new OnLoadBitmapListener() {
			@Override
			public Bitmap onLoadBitmap(int pWidth, int pHeight) {
				Bitmap result = null;
				if (useCache) {
					result = getCachedBitmap(context, name + pWidth, config);
					// A cache hit is returned as it is, without comparing its size to pWidth and
					// pHeight.
					if (result != null) {
						return result;
					}
				}
				Bitmap bitmap = null;
				if (config != null) {
					bitmap = getBitmapAsset(context, name, config);
				} else {
					bitmap = getBitmapAsset(context, name);
				}
				// Scaling follows the target width and keeps the aspect ratio, e.g. an 800x600
				// asset at pWidth 400 gives scaledHeight 400*600/800 = 300.
				if (pWidth != bitmap.getWidth() || pHeight != bitmap.getHeight()) {
					int scaledHeight = (pWidth * bitmap.getHeight()) / bitmap.getWidth();
					result = Bitmap.createScaledBitmap(bitmap, pWidth, scaledHeight, true);
					// At the asset's own size the source itself comes back and must stay alive.
					if (result != bitmap) bitmap.recycle();
					// Only a result taller than pHeight is cropped, and the top rows are kept: a
					// 1000x1500 asset at 1024x1024 scales to 1024x1536 and is cut to the top 1024
					// rows. A shorter result stays shorter than pHeight.
					if (result.getHeight() > pHeight) {
						Bitmap croppedBitmap = Bitmap.createBitmap(result, 0, 0, pWidth, pHeight);
						result.recycle();
						result = null;
						System.gc();
						result = croppedBitmap;
					}
				} else {
					// An asset already at the exact size is handed back undecorated.
					result = bitmap;
					bitmap = null;
				}
				System.gc();
				// Saving here lets the next load at the same width take the cache path.
				if (useCache) {
					saveCachedBitmap(context, result, name + pWidth, config);
				}
				return result;
			}
		});
	}
	
	/**
	 * Height follows the asset's aspect ratio, e.g. a 480x320 asset at width 240 gives 320*240/480
	 * = 160; ARGB_8888 and caching are fixed.
	 */
	public static BitmapTextureAtlasSource getScaledSource(final Context context, final String name, int width) {
		int[] sizes = getBitmapSize(context, name);
		int height = (sizes[1] * width) / sizes[0];
		return getScaledSource(context, name, Bitmap.Config.ARGB_8888, width, height, true);
	}
	
	/**
	 * Same height rule as above, with caching left to the caller.
	 */
	public static BitmapTextureAtlasSource getScaledSource(final Context context, final String name, int width, boolean useCache) {
		int[] sizes = getBitmapSize(context, name);
		int height = (sizes[1] * width) / sizes[0];
		return getScaledSource(context, name, Bitmap.Config.ARGB_8888, width, height, useCache);
	}
	
	/**
	 * The source takes the asset's own size, and the listener ignores pWidth and pHeight, decoding
	 * the asset unscaled on every load.
	 */
	public static BitmapTextureAtlasSource getSource(final Context context, final String name, final Bitmap.Config config) {
		int[] sizes = getBitmapSize(context, name);
		return new BitmapTextureAtlasSource(sizes[0], sizes[1], new OnLoadBitmapListener() {
			@Override
			public Bitmap onLoadBitmap(int pWidth, int pHeight) {
				return getBitmapAsset(context, name, config);
			}
		});
	}
	
	/**
	 * Stores JPEG when config is null or RGB_565 and PNG for any other config, so alpha survives
	 * for ARGB assets. A success resets the counter to 0 and any exception adds one, so three
	 * failures in a row raise it to 3 and disable all cache reads and writes.
	 */
	private static void saveCachedBitmap(final Context context, Bitmap bitmap,  final String name, final Bitmap.Config config) {
		if (Preferences.getCacheFailedCount(context) <= 2) {
			OutputStream outStream = null;
			try {
				File dataFile = new File(context.getCacheDir(), name);
				outStream = new FileOutputStream(dataFile);
				Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
				if ((config != null) && (config != Bitmap.Config.RGB_565))
					format = Bitmap.CompressFormat.PNG;
				bitmap.compress(format, 70, outStream);
				Preferences.setCacheFailedCount(context, 0);
			} catch (Exception e) {
				int count = Preferences.getCacheFailedCount(context);
				count++;
				Preferences.setCacheFailedCount(context, count);
				e.printStackTrace();
			} finally {
				StreamUtils.close(outStream);
			}
		}
	}
	
	public static BitmapTextureAtlasSource getBgSource(final Context context, int width, int height) {
		// The background is a square that is capped at 1024 on each side and decoded as RGB_565,
		// so its cache file is written as JPEG.
		int size = Const.screenMax;
		if (size > 1024)
			size = 1024;
		String bgFileName;
		if(CrossMe.isColor())
			bgFileName = "color_bg.jpg";
		else
			bgFileName = "bg.jpg";
		return getScaledSource(context, bgFileName, Bitmap.Config.RGB_565, size, size);
	}
	
	/**
	 * The atlas holds crosses.png on top, with one row per color below it, each row as tall as
	 * crosses.png; e.g. a 250x50 asset with 3 colors gives 250x200.
	 */
	public static BitmapTextureAtlasSource getBoxesSource(final Context context, final int[] colors) {
		int[] sizes = getBitmapSize(context, "crosses.png");
		final int width = sizes[0];
		final int height = (colors.length + 1) * sizes[1];
		return new BitmapTextureAtlasSource(width, height, new OnLoadBitmapListener() {
			@Override
			public Bitmap onLoadBitmap(int pWidth, int pHeight) {
				Bitmap resultBitmap =  Bitmap.createBitmap(pWidth, pHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(resultBitmap);
				Bitmap crossesBitmap = getBitmapAsset(context, "crosses.png", Bitmap.Config.ARGB_8888);
				canvas.drawBitmap(crossesBitmap, 0.0f, 0.0f, null);
				
				Paint paint = new Paint();
				// Each color row gets five 50x50 squares left to right, starting at dy = (i + 1) *
				// asset height; the 50-pixel step does not depend on the asset's width.
				for (int i = 0; i < colors.length; i++) {
					paint.setColor(colors[i]);
					int dx = 0;
					int dy = (i + 1) * crossesBitmap.getHeight();
					// The color's own alpha is captured before the inner loop changes the paint,
					// so every step is computed from the original value.
					int alpha = paint.getAlpha();
					for (int j = 0; j < 5; j++) {
						// With one color the alpha ramp is fixed at 25, 75, 125, 175, 200. With
						// several colors it is a fraction of the color's alpha, e.g. 255 gives 51,
						// 85, 127, 235, 255.
						if (colors.length == 1) {
							switch (j) {
							case 0:
								paint.setAlpha(25);
								break;
							case 1:
								paint.setAlpha(75);
								break;
							case 2:
								paint.setAlpha(125);
								break;
							case 3:
								paint.setAlpha(175);
								break;
							case 4:
								paint.setAlpha(200);
								break;

							default:
								break;
							}
						} else {
							switch (j) {
							case 0:
								paint.setAlpha(alpha / 5);
								break;
							case 1:
								paint.setAlpha(alpha / 3);
								break;
							case 2:
								paint.setAlpha(alpha / 2);
								break;
							case 3:
								paint.setAlpha(alpha - 20);
								break;
							case 4:
								paint.setAlpha(alpha);
								break;

							default:
								break;
							}
						}
						canvas.drawRect(dx, dy, dx + 50, dy + 50, paint);
						dx += 50;
					}
				}
				// Its pixels are already copied into resultBitmap, so the decoded asset is freed
				// before returning.
				crossesBitmap.recycle();
				crossesBitmap = null;
				System.gc();
				return resultBitmap;
			}
		});
	}
	
	public static BitmapTextureAtlasSource getFieldSource(final Context context) {
		return getSource(context, "field.jpg", Bitmap.Config.RGB_565);
	}
	
	/**
	 * Both dimensions are multiplied by Const.screenSize / 700, e.g. screenSize 1400 turns a
	 * 100x40 asset into 200x80, keeping the aspect ratio up to integer truncation.
	 */
	public static BitmapTextureAtlasSource getHudSource(final Context context, final String name) {
		int baseDiag = 700;
		int[] sizes = BitmapLoader.getBitmapSize(context, name);
		float ratio = (float) baseDiag / (float) Const.screenSize;
		int diag = (int) (sizes[0] / ratio);
		int height = (int) (sizes[1] / ratio);
		return BitmapLoader.getScaledSource(context, name, Bitmap.Config.ARGB_8888, diag, height);
	}
	
	public static BitmapTextureAtlasSource getNumCrossSource(final Context context) {
		return getNumCrossSource(context, false);
	}
	
	public static BitmapTextureAtlasSource getNumCrossSource(final Context context, boolean inverted) {
		String crossFile;
		// The inverted variant loads color_cross.png, again unscaled.
		if(inverted)
			crossFile = "color_cross.png";
		else
			crossFile = "cross.png";
		return getSource(context, crossFile, Bitmap.Config.ARGB_8888);
	}
	
	public static BitmapTextureAtlasSource getBatterySource(final Context context) {
		return getSource(context, "battery.png", Bitmap.Config.ARGB_8888);
	}
	
	public static BitmapTextureAtlasSource getCornerSource(final Context context) {
		return getSource(context, "frame_corner.png", Bitmap.Config.ARGB_8888);
	}
	
	public static BitmapTextureAtlasSource getNumSource(final Context context, final int pos) {
		return getNumSource(context, pos, false);
	}
	
	/**
	 * Draws pos as centered text on a fixed 22x36 tile; the baseline is at height / 4 * 3 with
	 * integer division first, i.e. 36 / 4 * 3 = 27. The color comes from R.color.stock, or
	 * R.color.field when inverted.
	 */
	public static BitmapTextureAtlasSource getNumSource(final Context context, final int pos, final boolean inverted) {
		final int width = 22;
		final int height = 36;
		
		return new BitmapTextureAtlasSource(width, height, new OnLoadBitmapListener() {
			
			@Override
			public Bitmap onLoadBitmap(int pWidth, int pHeight) {
				Bitmap resultBitmap =  Bitmap.createBitmap(pWidth, pHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(resultBitmap);
				Paint paint = new Paint();
				if (!inverted) {
					paint.setColor(context.getResources().getColor(R.color.stock));
				} else {
					paint.setColor(context.getResources().getColor(R.color.field));
				}
				paint.setAntiAlias(true);
				paint.setTextSize(32.0f);
				paint.setTextAlign(Paint.Align.CENTER);
				paint.setTypeface(Utils.getFontViper(context));
				canvas.drawText(String.valueOf(pos), 
						resultBitmap.getWidth() / 2, resultBitmap.getHeight() / 4 * 3, paint);
				return resultBitmap;
			}
		});
	}
	
	/**
	 * Fills a 50x50 swatch inset by one pixel with the full color, then adds a one-pixel border in
	 * the same color at half its alpha (255 becomes 127).
	 */
	public static BitmapTextureAtlasSource getColorSource(final Context context, final int color) {
		final int width = 50;
		final int height = 50;
		return new BitmapTextureAtlasSource(width, height, new OnLoadBitmapListener() {
			@Override
			public Bitmap onLoadBitmap(int pWidth, int pHeight) {
				Bitmap resultBitmap =  Bitmap.createBitmap(pWidth, pHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(resultBitmap);
				Paint paint = new Paint();
				paint.setColor(color);
				canvas.drawRect(1.0f, 1.0f, 
						resultBitmap.getWidth() - 1.0f, resultBitmap.getHeight() - 1.0f, paint);
				paint.setAlpha(paint.getAlpha() / 2);
				canvas.drawRect(0.0f, 0.0f, 
						resultBitmap.getWidth(), 1.0f, paint);
				canvas.drawRect(0.0f, resultBitmap.getHeight() - 1.0f, 
						resultBitmap.getWidth(), resultBitmap.getHeight(), paint);
				// The side edges run from 1 to height - 1, so corner pixels painted by the top and
				// bottom strips are not painted twice.
				canvas.drawRect(0.0f, 1.0f, 
						1.0f, resultBitmap.getHeight() - 1.0f, paint);
				canvas.drawRect(resultBitmap.getWidth() - 1.0f, 1.0f, 
						resultBitmap.getWidth(), resultBitmap.getHeight() - 1.0f, paint);
				return resultBitmap;
			}
		});
	}
	
	/**
	 * The size scales 120 by baseWidth / 700 and then takes 70% of that, e.g. baseWidth 700 gives
	 * 120 and then 84.
	 */
	public static BitmapTextureAtlasSource getSelectorColorSource(final Context context, final int baseWidth, final int color) {
		float baseDiag = 700.0f;
		float ratio = baseDiag / baseWidth;
		int realSize = (int) (120.0f / ratio);
		realSize = (int) (realSize * 0.7f);
		return new BitmapTextureAtlasSource(realSize, realSize, new OnLoadBitmapListener() {
			@Override
			public Bitmap onLoadBitmap(int pWidth, int pHeight) {
				Bitmap resultBitmap =  Bitmap.createBitmap(pWidth, pHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(resultBitmap);
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setColor(0xFFD6BB8D);
				RectF dockRect = new RectF(0, 0, pWidth, pHeight);
				// Both rounded rects share bounds and a corner radius of a fifth of the width; the
				// fixed tan fill shows through only where the given color is translucent.
				canvas.drawRoundRect(dockRect, pWidth / 5, pWidth / 5, paint);
				paint.setColor(color);
				RectF colorRect = new RectF(0, 0, pWidth, pHeight);
				canvas.drawRoundRect(colorRect, pWidth / 5, pWidth / 5, paint);
				return resultBitmap;
			}
		});
	}
	
	/**
	 * Only the width is caller-chosen; the height is frame.png's own height.
	 */
	public static BitmapTextureAtlasSource getFrameAdditionalSource(final Context context, int width) {
		int[] sizes = getBitmapSize(context, "frame.png");
		return new BitmapTextureAtlasSource(width, sizes[1], new OnLoadBitmapListener() {
			@Override
			public Bitmap onLoadBitmap(int pWidth, int pHeight) {
				Bitmap bitmap = getBitmapAsset(context, "frame.png", Bitmap.Config.ARGB_8888);
				// Reflect
				Matrix matrix = new Matrix();
				// Mirrors frame.png left to right, then keeps the rightmost pWidth columns of the
				// mirror, which are the original's leftmost columns flipped. pWidth must not
				// exceed the asset width, or the crop x becomes negative and createBitmap throws
				// IllegalArgumentException.
				matrix.setScale(-1, 1);
				Bitmap reflectedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				
				// Crop
				Bitmap resultBitmap = Bitmap.createBitmap(reflectedBitmap, 
						bitmap.getWidth() - pWidth, 0, pWidth, bitmap.getHeight());
				
				bitmap.recycle();
				bitmap = null;
				reflectedBitmap.recycle();
				reflectedBitmap = null;
				System.gc();
				
				return resultBitmap;
			}
		});
	}
	
	public static BitmapTextureAtlasSource getPaperSource(final Context context, int cameraSize) {
		String sourceFileName = "paper.png";
		int[] size = BitmapLoader.getBitmapSize(context, sourceFileName);
		// Height is the paper's height at cameraSize width, doubled and then passed through
		// Utils.getPowerOfTwoDecrease; e.g. a 512x256 asset at cameraSize 800 gives 400, so 800 is
		// passed in.
		int height = (cameraSize * size[1]) / size[0];
		height = Utils.getPowerOfTwoDecrease(height * 2);
		return new BitmapTextureAtlasSource(cameraSize, height, new OnLoadBitmapListener() {
			@Override
			public Bitmap onLoadBitmap(int pWidth, int pHeight) {
				// The cache stores the finished mirrored composite under the same name-plus-width
				// key scheme as getScaledSource.
				Bitmap paper = getCachedBitmap(context, "paper.png" + pWidth,
						Bitmap.Config.ARGB_8888);
				if (paper == null) {
					Bitmap bitmap = getBitmapAsset(context, "paper.png", Bitmap.Config.ARGB_8888);
					int scaledHeight = (pWidth * bitmap.getHeight()) / bitmap.getWidth();
					// Rescaling is skipped when the asset already has pWidth and the matching
					// aspect height.
					if (pWidth != bitmap.getWidth() || scaledHeight != bitmap.getHeight()) {
						Bitmap tmpBitmap = Bitmap.createScaledBitmap(bitmap, pWidth, scaledHeight, true);
						bitmap.recycle();
						bitmap = tmpBitmap;
						tmpBitmap = null;
					}

					Matrix matrix = new Matrix();
					matrix.setScale(1, -1);
					Bitmap reflectedBitmap = Bitmap.createBitmap(
							bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					
					Bitmap resultBitmap = Bitmap.createBitmap(pWidth, pHeight, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(resultBitmap);
					// The image's bottom edge sits on the vertical center, and its vertically
					// flipped copy starts at the center below it. A half taller than pHeight/2 is
					// clipped at the outer edge, and a shorter one leaves transparent bands.
					canvas.drawBitmap(bitmap, 0.0f, pHeight/2 - bitmap.getHeight(), null);
					canvas.drawBitmap(reflectedBitmap, 0.0f, pHeight/2, null);

					bitmap.recycle();
					bitmap = null;
					reflectedBitmap.recycle();
					reflectedBitmap = null;
					System.gc();
					
					// saveCachedBitmap checks the failure counter itself, so this call writes
					// nothing when caching is disabled.
					saveCachedBitmap(context, resultBitmap, "paper.png" + pWidth,
							Bitmap.Config.ARGB_8888);
					paper = resultBitmap;
				}
				return paper;
			}
		});
	}
	
	public static BitmapTextureAtlasSource getDialogHeaderSource(final Context context, int width) {
		return getDialogBorderSource(context, width, "paper_header.png");
	}
	
	private static BitmapTextureAtlasSource getDialogBorderSource(final Context context, int cameraSizeExt, String nameAsset) {
		int[] size = getBitmapSize(context, nameAsset);
		int width = cameraSizeExt;
		// Width loses a fortieth, e.g. 800 becomes 780, and height follows the asset's aspect
		// ratio.
		width -= (width / 40);
		int height = (width * size[1]) / size[0];
		return BitmapLoader.getScaledSource(context, nameAsset, Bitmap.Config.ARGB_8888, width, height);
	}

	public static BitmapTextureAtlasSource getLogoSource(final Context context, int cameraSizeExt) {		
		// A square of half cameraSizeExt is requested; getScaledSource scales by width and crops
		// only height, so a taller logo loses its bottom rows.
		int width = cameraSizeExt / 2;
		String logoName = "logo.png";
		if(CrossMe.isColor())
			logoName = "color_logo.png";
		return BitmapLoader.getScaledSource(context, logoName, Bitmap.Config.ARGB_8888, width, width);
	}
	
	public static BitmapTextureAtlasSource getCompleteSource(final Context context, int width) {
		return BitmapLoader.getScaledSource(context, "solved.png", Bitmap.Config.ARGB_8888, width, width);
	}
	
	public static BitmapTextureAtlasSource getNewSource(final Context context, int width) {
		return BitmapLoader.getScaledSource(context, "new.png", Bitmap.Config.ARGB_8888, width, width);
	}
	
	public static BitmapTextureAtlasSource getLabelSource(final Context context, int cameraSize, boolean premium) {
		
		String logoName = "label.png";
		// The asset is chosen from the color mode and the premium flag, and the width is 90% of
		// cameraSize, e.g. 800 becomes 720.
		if(CrossMe.isColor()) {
			if(premium)
				logoName = "color_label_premium.png";
			else
				logoName = "color_label.png";
		}
		else {
			if(premium)
				logoName = "label_premium.png";
			else
				logoName = "label.png";
		}

		int[] size = BitmapLoader.getBitmapSize(context, logoName);
		int width = cameraSize;
		width -= (width / 10);
		int height = (width * size[1]) / size[0];
		return BitmapLoader.getScaledSource(context, logoName, Bitmap.Config.ARGB_8888, width, height);
	}
	
	public static BitmapTextureAtlasSource getCheckboxSource(final Context context, int cameraSizeExt) {
		int[] checkboxSize = BitmapLoader.getBitmapSize(context, "checkbox.png");
		int checkboxWidth = (cameraSizeExt * 4) / 7;
		// Width is 4/7 of cameraSizeExt, rounded down to a multiple of 4, e.g. 800 gives 457 and
		// then 456.
		while (checkboxWidth % 4 != 0) {
			checkboxWidth--;
		}
		int checkboxHeight = (checkboxWidth * checkboxSize[1]) / checkboxSize[0];
		return BitmapLoader.getScaledSource(context, "checkbox.png", Bitmap.Config.ARGB_8888, checkboxWidth, checkboxHeight);
	}
	
	public static BitmapTextureAtlasSource getSettingsSource(final Context context, String backFileName) {
		int[] sourceSize = getBitmapSize(context, backFileName);
		// Width is a fifth of Const.screenSize, and height keeps the asset's aspect ratio.
		int width = Const.screenSize / 5;
		int height = (width * sourceSize[1]) / sourceSize[0];
		return BitmapLoader.getScaledSource(context, backFileName, Bitmap.Config.ARGB_8888, width, height);
	}


	
	public static BitmapTextureAtlasSource getRulesSource(final Context context, String backFileName, int cameraSizeExt) {
		return getRulesSource(context, backFileName, cameraSizeExt, true);
	}
	
	public static BitmapTextureAtlasSource getRulesSource(final Context context, String backFileName, int cameraSizeExt, boolean useCache) {
		// This goes through the aspect-ratio overload with ARGB_8888.
		return getScaledSource(context, backFileName, cameraSizeExt, useCache);
	}
	
	public static BitmapTextureAtlasSource getLoadingSource(final Context context, int cameraSizeExt) {
		return getScaledSource(context, "loading.png", cameraSizeExt);
	}
	
	public static BitmapTextureAtlasSource getScoreloopSource(final Context context, int cameraSizeExt) {
		return getScaledSource(context, "scoreloop.png", cameraSizeExt);
	}
	
	public static BitmapTextureAtlasSource getButtonCornerSource(final Context context, int screenSize) {
		String cornerName = "button_corner.png";
		// Utils.getImageFileName maps the base name to the asset actually loaded, and that asset
		// is used unscaled.
		String name = Utils.getImageFileName(cornerName);
		return getSource(context, name, Bitmap.Config.ARGB_8888);
	}
	
	public static BitmapTextureAtlasSource getButtonFrameSource(final Context context, int screenSize) {
		String frameName = "button_frame.png";
		String name = Utils.getImageFileName(frameName);
		return getSource(context, name, Bitmap.Config.ARGB_8888);
	}
}
