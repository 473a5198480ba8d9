/*
 * Shows a dialog with an App Store badge image above wrapped, centered text, followed by an Open
 * and a Cancel button. Open logs a FlurryAgent event, starts a VIEW intent whose link depends on
 * CrossMe.is(...), and closes. Cancel only closes. The dialog is marked as shown in Preferences as
 * soon as it is constructed. load() stacks badge and text in a transparent rectangle and sets
 * heightMove from it before super.load(). It then attaches the rectangle to the scroll area.
 */
package com.telralin.crossme.scenes.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.flurry.android.FlurryAgent;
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

public class AppStoreDialogScene extends ButtonsDialogScene {

	private Rectangle rect;
	private Text text;
	private Sprite appStore;
	private TextureRegion texAppStore;
	private BitmapTextureAtlas atlas;

	public AppStoreDialogScene(BaseScene parent) {
		super(parent);

		ArrayList<String> names = new ArrayList<String>();
		ArrayList<Button.OnClickListener> events = new ArrayList<Button.OnClickListener>();

		// Labels and listeners are paired by index, so both lists must grow together in button
		// order.
		names.add(getString(R.string.open));
		events.add(new Button.OnClickListener() {

			@Override
			public void onClick(Button sender) {
				// The event is logged before the link is tried, so it is recorded even when no
				// activity opens.
				FlurryAgent.onEvent("App Store Dialog: Open Link");
				Intent i = new Intent(Intent.ACTION_VIEW);
				try {
					// Values 0 or 1 select one link and 4 or 5 the other; for any other value the
					// intent is started without data.
					if (CrossMe.is(0) || CrossMe.is(1))
						i.setData(Uri.parse(getString(R.string.app_store_link)));
					else if (CrossMe.is(4) || CrossMe.is(5))
						i.setData(Uri.parse(getString(R.string.app_store_color_link)));

					// A missing handler only logs the exception, and the dialog still closes.
					context.startActivity(i);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				onBack();
			}
		});

		names.add(getString(R.string.cancel));
		events.add(new Button.OnClickListener() {

			@Override
			public void onClick(Button sender) {
				onBack();
			}
		});

		setButtons(names, events);
		// Set at construction, so either button leaves the dialog marked as shown.
		Preferences.setAppStoreDialogShowed(context, true);
	}

	@Override
	public void load() {
		// posY grows by each element's height plus border. For example, badge 120, text 80 and
		// border 10 give a rectangle 220 high.
		int posY = 0;

		loadTextures();

		appStore = new Sprite(0, 0, texAppStore);
		appStore.setPosition((width - appStore.getWidth()) / 2, posY);
		posY += appStore.getHeight() + border;

		int resID;

		if (CrossMe.isColor())
			resID = R.string.app_store_color_text;
		else
			resID = R.string.app_store_text;

		// Text wraps within seven eighths of the dialog width and is centered.
		text = new CenteredText(0, 0, width - (width / 8), fonts.getSmall(), getString(resID));
		text.setPosition((width - text.getWidth()) / 2, posY);
		posY += text.getHeight() + border;

		rect = new Rectangle(0, 0, width, posY);
		rect.setColor(0, 0, 0, 0);
		rect.attachChild(appStore);
		rect.attachChild(text);

		// Must precede super.load(), which sizes the paper and scroll area from heightMove.
		heightMove = (int) rect.getHeight();

		super.load();

		attachMoveable(rect);
	}

	private void loadTextures() {
		String textureName = "available_on_appstore.png";
		// The badge bitmap targets 70% of cameraSizeExt.
		int tempWidth = (int) (cameraSizeExt * 0.7f);
		BitmapTextureAtlasSource source = BitmapLoader.getRulesSource(context, textureName, tempWidth);

		int atlasWidth = Utils.getPowerOfTwo(source.getWidth());
		int atlasHeight = Utils.getPowerOfTwo(source.getHeight());

		atlas = loadAtlas(atlasWidth, atlasHeight, TextureOptions.BILINEAR);

		// The region is placed at 0,0 in an atlas sized from the bitmap through
		// Utils.getPowerOfTwo.
		texAppStore = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlas, source, 0, 0);

		engine.getTextureManager().loadTextures(atlas);
	}

	@Override
	public void onDestroySafely() {
		// Own resources are released first, then the base class releases buttons, scroll area and
		// paper.
		Unloader.unload(texAppStore);
		Unloader.unload(appStore);
		Unloader.unload(text);
		Unloader.unload(rect);
		Unloader.unload(atlas);
		super.onDestroySafely();
	}
}
