/*
 * Shows a dialog with a centered title image above wrapped, centered small text, followed by three
 * buttons. The first opens a store page chosen by CrossMe.get(). The second resets the launch
 * count and clears the shown flag. The third only closes. The constructor marks the dialog as
 * shown in Preferences before any button is pressed. load() builds the texture, stacks title and
 * text in a transparent rectangle, and sets heightMove from that rectangle before calling
 * super.load(). It then attaches the rectangle with attachMoveable, which needs the scroll area
 * that only exists after load.
 */
package com.telralin.crossme.scenes.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.telralin.crossme.CrossMe;
import com.telralin.crossme.andengine.BitmapLoader;
import com.telralin.crossme.andengine.BitmapTextureAtlasSource;
import com.telralin.crossme.andengine.Button;
import com.telralin.crossme.andengine.CenteredText;
import com.telralin.crossme.andengine.Unloader;
import com.telralin.crossme.scenes.BaseScene;
import com.telralin.crossme.utils.Preferences;
import com.telralin.crossme.utils.Utils;
import com.telralin.crossmecolor.premium.R;

import java.util.ArrayList;

import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class AdsDialogScene extends ButtonsDialogScene {

	private Rectangle rect;
	private Text text;
	private Sprite title;
	private TextureRegion texTitle;
	private BitmapTextureAtlas atlas;

	public AdsDialogScene(BaseScene parent) {
		super(parent);

		ArrayList<String> names = new ArrayList<String>();
		ArrayList<Button.OnClickListener> events = new ArrayList<Button.OnClickListener>();

		// names and events are paired by index, so each button must add exactly one label and one
		// listener, in the same order.
		names.add(getString(R.string.try_label));
		events.add(new Button.OnClickListener() {

			@Override
			public void onClick(Button sender) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				try {
					// Each value from 0 to 7 picks one store URI string; for any other value no
					// case matches and the intent is started with no data set.
					switch (CrossMe.get()) {
					case 0:
						i.setData(Uri.parse(getString(R.string.package_color_google_play)));
						break;
					case 1:
						i.setData(Uri.parse(getString(R.string.package_color_google_play_premium)));
						break;
					case 2:
						i.setData(Uri.parse(getString(R.string.package_color_amazon_premium)));
						break;
					case 3:
						i.setData(Uri.parse(getString(R.string.package_color_bn_premium)));
						break;
					case 4:
						i.setData(Uri.parse(getString(R.string.package_google_play)));
						break;
					case 5:
						i.setData(Uri.parse(getString(R.string.package_google_play_premium)));
						break;
					case 6:
						i.setData(Uri.parse(getString(R.string.package_amazon_premium)));
						break;
					case 7:
						i.setData(Uri.parse(getString(R.string.package_bn_premium)));
						break;
					}
					// If no activity can handle the intent, the exception is only logged, so the
					// dialog still closes below.
					context.startActivity(i);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				onBack();
			}
		});

		names.add(getString(R.string.dialog_rate_later));
		events.add(new Button.OnClickListener() {

			@Override
			public void onClick(Button sender) {
				// Resetting the launch count to 0 and writing false undoes the flag the
				// constructor set, so only this button leaves the dialog unmarked.
				Preferences.setLaunchCount(context, 0);
				Preferences.setIsAdsDialogShowed(context, false);
				onBack();
			}
		});

		names.add(getString(R.string.dialog_rate_no));
		events.add(new Button.OnClickListener() {

			@Override
			public void onClick(Button sender) {
				onBack();
			}
		});

		setButtons(names, events);
		// Written at construction, so the dialog counts as shown even if it is closed with the
		// first or third button.
		Preferences.setIsAdsDialogShowed(context, true);
	}

	@Override
	public void load() {
		// posY advances by each element's height plus border, so after the text it equals the full
		// content height. For example, title 100, text 60 and border 10 give 180.
		int posY = 0;

		loadTextures();

		title = new Sprite(0, 0, texTitle);
		title.setPosition((width - title.getWidth()) / 2, posY);
		posY += title.getHeight() + border;

		int resID;

		if (CrossMe.isColor())
			resID = R.string.dialog_ads_color_text;
		else
			resID = R.string.dialog_ads_text;

		// Text wraps within seven eighths of the dialog width and is then centered horizontally.
		text = new CenteredText(0, 0, width - (width / 8), fonts.getSmall(), getString(resID));
		text.setPosition((width - text.getWidth()) / 2, posY);
		posY += text.getHeight() + border;

		rect = new Rectangle(0, 0, width, posY);
		// Alpha 0 makes this a transparent container that moves title and text as one unit.
		rect.setColor(0, 0, 0, 0);
		rect.attachChild(title);
		rect.attachChild(text);

		// heightMove must be set before super.load(), because setPaperHeight sizes the paper and
		// scroll area from it and may shrink it to fit heightMax.
		heightMove = (int) rect.getHeight();

		super.load();

		attachMoveable(rect);
	}

	private void loadTextures() {
		String textureName;

		if (CrossMe.isColor())
			textureName = "label.png";
		else
			textureName = "color_label.png";

		// The bitmap is sized to 70% of cameraSizeExt; for example, 800 gives 560.
		int tempWidth = (int) (cameraSizeExt * 0.7f);
		BitmapTextureAtlasSource source = BitmapLoader.getRulesSource(context, textureName, tempWidth);

		int atlasWidth = Utils.getPowerOfTwo(source.getWidth());
		int atlasHeight = Utils.getPowerOfTwo(source.getHeight());

		atlas = loadAtlas(atlasWidth, atlasHeight, TextureOptions.BILINEAR);

		// The region sits at the atlas origin, and the atlas sides come from the bitmap size
		// through Utils.getPowerOfTwo.
		texTitle = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlas, source, 0, 0);

		engine.getTextureManager().loadTextures(atlas);
	}

	@Override
	public void onDestroySafely() {
		// Releases this dialog's own sprites, text and atlas, then lets the base class release
		// buttons, scroll area and paper.
		Unloader.unload(texTitle);
		Unloader.unload(title);
		Unloader.unload(text);
		Unloader.unload(rect);
		Unloader.unload(atlas);
		super.onDestroySafely();
	}
}
