/*
 * Asks the player to rate the game and offers Rate, Later and No buttons. The constructor records
 * that the dialog has been shown. Rate opens a store page chosen by the build check and then
 * closes the dialog. Later resets the launch count and clears the shown flag so the prompt can
 * return, while No just closes the dialog and leaves the flag set.
 */
package com.telralin.crossme.scenes.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.telralin.crossme.CrossMe;
import com.telralin.crossme.andengine.Button;
import com.telralin.crossme.andengine.CenteredText;
import com.telralin.crossme.andengine.Unloader;
import com.telralin.crossme.scenes.BaseScene;
import com.telralin.crossme.utils.Preferences;
import com.telralin.crossmecolor.premium.R;

import java.util.ArrayList;

import org.anddev.andengine.entity.text.Text;

public class RateDialogScene extends ButtonsDialogScene {

	private Text text;

	public RateDialogScene(BaseScene parent) {
		super(parent);
		
		ArrayList<String> labels = new ArrayList<String>();
		ArrayList<Button.OnClickListener> listeners = new ArrayList<Button.OnClickListener>();

		labels.add(getString(R.string.dialog_rate_rate));
		listeners.add(new Button.OnClickListener() {
			@Override
			public void onClick(Button button) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					
					// builds 0, 1, 4 and 5 open the market page of this package, the others use store-specific links
					if ( CrossMe.is(0) ||
							 CrossMe.is(1) ||
							 CrossMe.is(4) ||
							 CrossMe.is(5) ) {
						
						String packageName = context.getPackageName();
						intent.setData(Uri.parse("market://details?id=" + packageName));
					}
					else if ( CrossMe.is(2) ) {
						intent.setData(Uri.parse(getString(R.string.link_amazon_premium)));
					}
					else if ( CrossMe.is(6) ) {
						intent.setData(Uri.parse(getString(R.string.color_link_amazon_premium)));
					}
					else if ( CrossMe.is(3) ) {
						intent.setData(Uri.parse(getString(R.string.link_bn_premium)));
					}
					else if ( CrossMe.is(7) ) {
						intent.setData(Uri.parse(getString(R.string.color_link_bn_premium)));
					}
					else {
						// For any other build the handler returns before onBack(), so the dialog
						// stays open and nothing is launched.
						return;
					}
					   
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				
				onBack();
			}
		});
		
		labels.add(getString(R.string.dialog_rate_later));
		listeners.add(new Button.OnClickListener() {
			@Override
			public void onClick(Button button) {
				// Resetting the launch count to 0 and clearing the shown flag lets the prompt be
				// offered again later.
				Preferences.setLaunchCount(context, 0);
				Preferences.setIsRateDialogShowed(context, false);
				onBack();
			}
		});
		
		labels.add(getString(R.string.dialog_rate_no));
		listeners.add(new Button.OnClickListener() {
			@Override
			public void onClick(Button button) {
				onBack();
			}
		});
		
		super.setButtons(labels, listeners);
		
		// The flag is set as soon as the dialog is built, before any button is pressed; only Later
		// clears it again.
		Preferences.setIsRateDialogShowed(context, true);
	}

	@Override
	public void load() {
		// The message wraps at seven eighths of the dialog width, and its height becomes
		// heightMove before super.load() runs.
		text = new CenteredText(0, 0, width - width / 8, fonts.getSmall(), getString(R.string.dialog_rate_text));

		heightMove = (int) text.getHeight();
		
		super.load();
		
		attachMoveable(text);
	}
		
	@Override
	public void onDestroySafely() {
		Unloader.unload(text);
		
		super.onDestroySafely();
	}
	
}
