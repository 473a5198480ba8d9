/*
 * Shows a purchase prompt with Buy and Cancel buttons backed by in-app billing. The constructor
 * connects a Handler-backed observer to ResponseHandler and asks BillingService whether billing is
 * supported. Buy requests the "premium" item and swaps the button area for a spinning loading
 * sprite. The observer's callbacks either restore the buttons when the request is cancelled or
 * fails, or replace the current scene once a PURCHASED state arrives. onDestroySafely()
 * unregisters the observer, closes the purchase database and unbinds the service before freeing
 * its graphics.
 */
package com.telralin.crossme.scenes.dialogs;

import android.os.Handler;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.telralin.crossme.andengine.BitmapLoader;
import com.telralin.crossme.andengine.BitmapTextureAtlasSource;
import com.telralin.crossme.andengine.Button;
import com.telralin.crossme.andengine.CenteredText;
import com.telralin.crossme.andengine.Unloader;
import com.telralin.crossme.billing.BillingService;
import com.telralin.crossme.billing.BillingUtils;
import com.telralin.crossme.billing.Consts;
import com.telralin.crossme.billing.PurchaseDatabase;
import com.telralin.crossme.billing.PurchaseObserver;
import com.telralin.crossme.billing.ResponseHandler;
import com.telralin.crossme.scenes.BaseScene;
import com.telralin.crossme.scenes.CwScene;
import com.telralin.crossme.scenes.MenuScene;
import com.telralin.crossme.utils.Preferences;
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

public class PurchaseDialogScene extends ButtonsDialogScene {
	
	private Text text;
	private Text text2;
	
	private Rectangle rect;
	private Sprite loading;
	private TextureRegion texLoading;
	
	private BillingService billingService;
	private PurchaseDatabase purchaseDatabase;
	private PackPurchaseObserver packPurchaseObserver;
	private Handler handler;
	/**
	 * Stays empty until Buy is tapped; onBackAndUpdate() compares it with "premium" to decide
	 * which scene to open.
	 */
	private String sku = "";
	/**
	 * Starts as true and is overwritten by checkBillingSupported(), by onBillingSupported() and by
	 * the result of each requestPurchase(); while it is false, Buy only logs its analytics event.
	 */
	private boolean isSupported = true;
	
	private BitmapTextureAtlas atlas;
	/**
	 * Passed unchanged to whichever scene replaces this one after a purchase.
	 */
	private int level;
	
	public PurchaseDialogScene(BaseScene parent, int level) {
		super(parent);
		
		this.level = level;

		handler = new Handler();
		packPurchaseObserver = new PackPurchaseObserver(handler);
		billingService = new BillingService();
		billingService.setContext(context);
		purchaseDatabase = new PurchaseDatabase(context);
		ResponseHandler.register(packPurchaseObserver);
		// This return value can later be replaced by the observer's onBillingSupported() callback.
		isSupported = billingService.checkBillingSupported();
		ResponseHandler.register(packPurchaseObserver);		
		
		ArrayList<String> buttons = new ArrayList<String>();
		ArrayList<Button.OnClickListener> listeners = new ArrayList<Button.OnClickListener>();
		
		buttons.add(getString(R.string.buy));
		listeners.add(new Button.OnClickListener() {
			@Override
			public void onClick(Button button) {
				FlurryAgent.onEvent("Purchase Dialog: Buy All");
				
				if ( isSupported == true ) {
					setLoading(true);
					
					sku = "premium";
					
					// The boolean returned by the purchase request becomes the new support flag,
					// and the developer payload is null.
					isSupported = billingService.requestPurchase(sku, null);
				}
			}
		});
		
		buttons.add(getString(R.string.cancel));
		listeners.add(new Button.OnClickListener() {
			@Override
			public void onClick(Button button) {
				onBack();
			}
		});
		
		super.setButtons(buttons, listeners);
	}

	@Override
	public void load() {
		int y = 0;
		
		// Text wraps at seven eighths of the dialog width and is then centred horizontally, for
		// example a 420-pixel wrap width in a 480-pixel dialog; y collects the stacked heights.
		text = new CenteredText(0, 0, width - width / 8, fonts.getSmall(), getString(R.string.dialog_purchase_text));
		text.setPosition((width - text.getWidth()) / 2.0f, y);
		y += text.getHeight() + border;
		
		text2 = new CenteredText(0, 0, width - width / 8, fonts.getSmall(), getString(R.string.dialog_purchase_text2));
		text2.setPosition((width - text2.getWidth()) / 2.0f, y);
		y += text2.getHeight();
		
		// A fully transparent rectangle as tall as both texts plus the border between them holds
		// them, so they move as one entity.
		rect = new Rectangle(0, 0, width, y);
		rect.setColor(0.0f, 0.0f, 0.0f, 0.0f);
		
		rect.attachChild(text);
		rect.attachChild(text2);
		
		heightMove = (int) rect.getHeight();
		
		super.load();
		
		attachMoveable(rect);
		
		// The loading texture is created after super.load(), and the spinner is attached hidden
		// until setLoading(true) shows it.
		loadTextures();
		
		loading = new Sprite(0, 0, texLoading);
		loading.setVisible(false);
		attachStatic(loading);
	}

	private void loadTextures() {
		// The spinner bitmap is requested at one fifth of cameraSizeExt, for example 160 when it
		// is 800.
		BitmapTextureAtlasSource source = BitmapLoader.getLoadingSource(context, (int) (cameraSizeExt / 5.0f));
		
		int atlasW = Utils.getPowerOfTwo(source.getWidth());
		int atlasH = Utils.getPowerOfTwo(source.getHeight());
		
		atlas = loadAtlas(atlasW, atlasH, TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		texLoading = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlas, source, 0, 0); 
		
		engine.getTextureManager().loadTextures(atlas);
	}
	
	@Override
	public void onDestroySafely() {
		ResponseHandler.unregister(packPurchaseObserver);
		
		purchaseDatabase.close();
		
		billingService.unbind();
		
		// The endless rotation modifier is cleared before the sprite is unloaded.
		loading.clearEntityModifiers();
		
		Unloader.unload(loading);
		Unloader.unload(texLoading);
		Unloader.unload(atlas);
		Unloader.unload(text);
		Unloader.unload(text2);
		Unloader.unload(rect);
		
		super.onDestroySafely();
	}
	
	/**
	 * Asks the service to restore past transactions only when BillingUtils reports that this has
	 * not yet been initialised; it is reached from onBillingSupported(true).
	 */
	private void restoreDatabase() {
		if (!BillingUtils.getInitialized(context)) {
			billingService.restoreTransactions();
		}
	}
	
	/**
	 * All entity changes are posted to the engine's update thread because this is called both from
	 * button clicks and from billing callbacks. true starts a looping 1.5-second full turn, hides
	 * rectStatic, shows the spinner and disables every button; false reverses each of those steps.
	 */
	private void setLoading(final boolean value) {
		engine.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				if ( value == true ) {
					LoopEntityModifier rotation = new LoopEntityModifier(
							new RotationModifier(1.5f, 0, 360)
							);
					loading.registerEntityModifier(rotation);
	
					rectStatic.setVisible(false);
					loading.setVisible(true);
	
					for (Button button : buttons) {
						button.setEnabled(false);
					}
				}
				else {
					rectStatic.setVisible(true);
	
					for (Button button : buttons) {
						button.setEnabled(true);
					}
	
					loading.setVisible(false);
					loading.clearEntityModifiers();
				}
			}
		});
	}
	
	@Override
	public void onBack() {
		// Only the Cancel path logs this event; a completed purchase leaves through
		// onBackAndUpdate() instead.
		FlurryAgent.onEvent("Purchase Dialog: Cancel");
		
		super.onBack();
	}
	
	/**
	 * After a purchase of "premium", a MenuScene replaces the scene three parents up, using the
	 * geometry of the scene two parents up. Otherwise, for example when a PURCHASED state arrives
	 * while sku is still empty, a CwScene replaces the grandparent's scene using the parent's
	 * geometry, level and the saved scroll position.
	 */
	private void onBackAndUpdate() {
		if ( sku.equals("premium") ) {
			parent.parent.parent.changeScene(new MenuScene(parent.parent.parent, parent.parent.x, parent.parent.y, parent.parent.width, parent.parent.height, 2, level));
		}
		else {
			parent.parent.changeScene(
					new CwScene(
							parent.parent, 
							parent.x, 
							parent.y, 
							parent.width, 
							parent.height, 
							level,
							Preferences.getCwScrollPosition(context)
							)
					);
		}
	}
	
	/**
	 * Turns billing callbacks into changes on this dialog: it updates the support flag, triggers
	 * the restore, hides the spinner or switches scenes.
	 */
	private class PackPurchaseObserver extends PurchaseObserver {

		public PackPurchaseObserver(Handler handler) {
			super(PurchaseDialogScene.this.context, handler);
		}
		
		@Override
		public void onBillingSupported(boolean supported) {
			Log.i("CrossMe", "supported: " + supported);	
			
			isSupported = supported;
			
			if (supported) {
				restoreDatabase();
			}
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
		        int quantity, long purchaseTime, String developerPayload) {
			
			Log.i("CrossMe", "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);
			
			// Every other purchase state is only logged, and itemId is not checked here.
			if ( purchaseState == Consts.PurchaseState.PURCHASED ) {
				onBackAndUpdate();
			}
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request, 
				Consts.ResponseCode responseCode) {
			
			Log.d("CrossMe", request.mProductId + ": " + responseCode);
			
			// On RESULT_OK the spinner stays up while the dialog waits for
			// onPurchaseStateChange(); both other branches give the buttons back.
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				Log.i("CrossMe", "purchase was successfully sent to server");
			} else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
				Log.i("CrossMe", "user canceled purchase");
				
				setLoading(false);
			} else {
				Log.i("CrossMe", "purchase failed");
				
				setLoading(false);
			}
		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
				Consts.ResponseCode responseCode) {
		    // The restore result is only logged and does not change the dialog.
		    if (responseCode == Consts.ResponseCode.RESULT_OK) {
		        Log.d("CrossMe", "completed RestoreTransactions request");
		    } else {
		        Log.d("CrossMe", "RestoreTransactions error: " + responseCode);
		    }
		}
	}
}
