/*
 * Builds a scrolling credits panel. load stacks centered text lines down a transparent rectangle
 * whose height ends at the bottom of the last line. Each text goes into a list so that
 * onDestroySafely can unload it. The first line shows the package's version name and counts taps
 * on itself. onBack sends the event to an open child scene first; otherwise it replaces this scene
 * with the settings scene, using the same bounds.
 */
package com.telralin.crossme.scenes;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.telralin.crossme.andengine.CenteredText;
import com.telralin.crossme.andengine.Unloader;
import com.telralin.crossmecolor.premium.R;

import java.util.ArrayList;

import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;

public class CreditsScene extends ScrollableScene {
	/**
	 * Holds every text created in load so onDestroySafely can unload them. Clearing it afterwards
	 * makes a repeated destroy a no-op.
	 */
	private ArrayList<Text> texts = new ArrayList<Text>();
	
	public CreditsScene(BaseScene parent, int x, int y, int width, int height) {
		super(parent, x, y, width, height);
	}

	@Override
	public void onBack() {
		if(hasChildScene()) {
			getChildScene().onBack();
		} else {
			super.onBack();
			parent.changeScene(new SettingsScene(parent, x, y, width, height));
		}
	}
	
	@Override
	public void onDestroySafely() {
		for(Text text : texts) {
			Unloader.unload(text);
		}
		texts.clear();
		super.onDestroySafely();
	}
	

	@Override
	public void load() {
		super.load();
		
		// The alpha is zero, so the rectangle is only an invisible container. Its height is set at
		// the end of load, so the scrollable area matches the stacked text.
		Rectangle rect = new Rectangle(0,0,width,height);
		rect.setColor(0f, 0f, 0f, 0f);
		// Gap between groups of lines. For example, width 720 gives 36 px.
		int border = width/20;
		float top = 0;
		
		// Kept as the shown value if the package lookup throws.
		String version = "1.0";
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		version = getString(R.string.dialog_about_version)+ " " + version;
		CenteredText text = new CenteredText(0,0, width*0.9f, fonts.getSmall(), version) {
			 // The tap count lives in this one text instance and persists across touches until it
			 // reaches five.
			 int count = 0;  
			 // Every fifth tap inside the version text shows a hidden toast
			 @Override
		     public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
		                                  float pTouchAreaLocalX, float pTouchAreaLocalY) {
		          switch(pSceneTouchEvent.getAction()) {
		          case TouchEvent.ACTION_UP:
		        	  // Only a release whose local point is strictly inside the text's bounds
		        	  // counts. Every touch event is consumed, because the method returns true in
		        	  // all cases.
		        	  if(0 < pTouchAreaLocalX && 0 < pTouchAreaLocalY &&
		        			  getWidth() > pTouchAreaLocalX && getHeight() > pTouchAreaLocalY) {
		        		  count++;
		        		  if(count == 5) {
		        			  // Resetting to zero makes the tenth, fifteenth and later taps
		        			  // trigger again.
		        			  count = 0;
			        		  Toast.makeText(context, "made by jdoe", Toast.LENGTH_SHORT).show();
		        		  }

		        	  }
		        	  break;
		          }
		          return true;
		     }
		};
		
		text.setPosition((width - text.getWidth())/2f, top);
		texts.add(text);
		// Only this first text is registered with scrollRect as a touch area, so the later lines
		// never receive touches.
		scrollRect.registerTouchArea(text);
		rect.attachChild(text);
		top += text.getHeight() + border;

		text = new CenteredText(0,0, fonts.getSmall(), "www.studio.example");
		text.setPosition((width - text.getWidth())/2f, top);
		texts.add(text);
		rect.attachChild(text);
		// No border is added here, so the next line sits directly under this one as a pair.
		top += text.getHeight();
		
		text = new CenteredText(0,0, fonts.getSmall(), "support@studio.example");
		text.setPosition((width - text.getWidth())/2f, top);
		texts.add(text);
		rect.attachChild(text);
		top += text.getHeight() + border;
		
		text = new CenteredText(0,0, fonts.getSmall(), "Example Studio 2012");
		text.setPosition((width - text.getWidth())/2f, top);
		texts.add(text);
		rect.attachChild(text);
		top += text.getHeight() + border;
		
		// The last text gets a wrap width of seven eighths of the scene width.
		text = new CenteredText(0,0, width - width/8, fonts.getSmall(),
				getString(R.string.dialog_about_andengine));
		text.setPosition((width - text.getWidth())/2f, top);
		texts.add(text);
		rect.attachChild(text);
		// The container ends exactly at the bottom edge of the final text.
		rect.setHeight(text.getY() + text.getHeight());
		
		rect.setPosition(0, 0);
		this.attachChild(rect);
	}
}
