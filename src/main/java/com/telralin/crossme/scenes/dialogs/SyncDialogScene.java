/*
 * Modal progress dialog that runs one server operation on a background thread, chosen by type:
 * TYPE_SYNC syncs with the server and TYPE_CHECK_ID creates a sync id. load builds a message and a
 * spinning loading sprite inside a transparent rectangle, then starts the worker. Results come
 * back as toasts posted to the UI thread. The sync worker closes the dialog when done, while the
 * id worker either closes it after a failure toast or switches to a SyncScene; Cancel goes through
 * onBack, which interrupts the worker first.
 */
package com.telralin.crossme.scenes.dialogs;

import android.widget.Toast;

import com.telralin.crossme.andengine.BitmapLoader;
import com.telralin.crossme.andengine.BitmapTextureAtlasSource;
import com.telralin.crossme.andengine.Button;
import com.telralin.crossme.andengine.CenteredText;
import com.telralin.crossme.andengine.Unloader;
import com.telralin.crossme.scenes.BaseScene;
import com.telralin.crossme.scenes.SyncScene;
import com.telralin.crossme.utils.Sync;
import com.telralin.crossme.utils.Utils;
import com.telralin.crossmecolor.premium.R;

import java.util.ArrayList;

import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.RotationModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class SyncDialogScene extends ButtonsDialogScene {

	public static final int TYPE_CHECK_ID 		= 0;
	public static final int TYPE_SYNC			= 1;
	
	private Sprite loading;
	private TextureRegion texLoading;
	private BitmapTextureAtlas atlas;
	private Text text;
	/**
	 * Worker started by load; onBack interrupts it, and the worker checks context before and after
	 * its blocking call.
	 */
	private Thread workThread;
	private int type;
	private Rectangle rect;
	
	public SyncDialogScene(BaseScene parent, int type) {
		super(parent);
		this.type = type;
		ArrayList<String> btns = new ArrayList<String>();
		ArrayList<Button.OnClickListener> listeners = new ArrayList<Button.OnClickListener>();		
		btns.add(getString(R.string.cancel));
		listeners.add(new Button.OnClickListener() {
			@Override
			public void onClick(Button button) {
				onBack();
			}
		});
		setButtons(btns, listeners);		
	}
	
	@Override
	public void load() {
		int top = 0;
		// An unrecognised type leaves the message empty and starts no worker.
		String mes = "";
		switch (type) {
		case TYPE_SYNC:
			mes = getString(R.string.sync);
			break;
		case TYPE_CHECK_ID:
			mes = getString(R.string.sync_dialog_connection);						
			break;
		}
		text = new CenteredText(0, 0, width-width/8, fonts.getSmall(), mes);
		text.setPosition((width-text.getWidth())/2, top);
		top += text.getHeight() + border;
		loadTextures();
		
		loading = new Sprite(0, 0, texLoading);
		loading.setPosition((width-loading.getWidth())/2, top);
		// Spins the loading sprite a full turn every 1.5 seconds, looping until onDestroySafely
		// clears its modifiers.
		LoopEntityModifier rotate = new LoopEntityModifier(new RotationModifier(1.5f, 0, 360));
		loading.registerEntityModifier(rotate);
		top += loading.getHeight() + border;
		
		// Transparent container sized to the stacked text and spinner, so the pair moves as one
		// movable item.
		rect = new Rectangle(0, 0, width, top);
		rect.setColor(0,0,0,0);
		rect.attachChild(text);
		rect.attachChild(loading);
		heightMove = (int) rect.getHeight();
		super.load();
		attachMoveable(rect);
		
		switch (type) {
		case TYPE_SYNC:
			sync();
			break;
		case TYPE_CHECK_ID:
			checkId();
			break;
		}
	}
	
	private void sync() {
		workThread = new Thread(new Runnable() {		
			@Override
			public void run() {
				// If context has become null before or after the blocking call, the thread exits
				// with no toast and no onBack.
				if (context == null)
					return;
				final int error = Sync.syncWithServer(context);
				if (context == null)
					return;
				
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Any error other than SYNC_ERROR_NONE shows the failure message.
						int messageRes = R.string.sync_failed;
						switch (error) {
						case Sync.SYNC_ERROR_NONE:
							messageRes = R.string.sync_success;
							break;
						case Sync.SYNC_ERROR_NO_CONNECTION:
							messageRes = R.string.sync_failed;
							break;
						}						
						Toast.makeText(context, messageRes, Toast.LENGTH_LONG).show();						
					}
				});
				// onBack is called on the worker thread right after the toast is posted, not on
				// the UI thread.
				onBack();
			}
		});
		workThread.start();
	}
	
	private void checkId() {
		workThread = new Thread(new Runnable() {		
			@Override
			public void run() {
				if (context == null)
					return;
				final int error = Sync.makeSyncId(context);
				if (context == null)
					return;
				
				if (error != Sync.SYNC_ERROR_NONE) {
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, R.string.sync_dialog_connection_failed, Toast.LENGTH_LONG).show();						
						}
					});			
					onBack();
				} else
					parent.parent.changeScene(new SyncScene(parent.parent, parent.x, parent.y, parent.width, parent.height));
			}
		});
		workThread.start();
	}
	
	@Override
	public void onBack() {
		if (workThread != null)
			workThread.interrupt();
		super.onBack();
	}
	
	private void loadTextures() {
		// The loading image is sized to a fifth of cameraSizeExt, e.g. 160 for 800.
		BitmapTextureAtlasSource src = BitmapLoader.getLoadingSource(context, (int)(cameraSizeExt / 5f));
		int w = Utils.getPowerOfTwo(src.getWidth());
		int h = Utils.getPowerOfTwo(src.getHeight());		
		atlas = loadAtlas(w, h, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		texLoading = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlas, src, 0, 0);
		engine.getTextureManager().loadTextures(atlas);
	}
	
	@Override
	public void onDestroySafely() {
		// The rotation modifier is cleared before the sprite is unloaded, and all of this dialog's
		// entities and textures are released before the base teardown.
		loading.clearEntityModifiers();
		Unloader.unload(loading);
		Unloader.unload(texLoading);
		Unloader.unload(atlas);	
		Unloader.unload(text);
		Unloader.unload(rect);
		super.onDestroySafely();
	}
}
