/*
 * Lets the player type a sync id on an on-screen grid of digit and letter buttons, then saves it.
 * Each symbol tap appends to one shared ChangeableText. The OK button saves a full-length id to
 * preferences, closes the dialog and has the parent SyncScene refresh its id; a shorter entry only
 * shows a toast. load() builds the text and the grid inside a transparent rectangle and sets its
 * height before calling super.load(). It attaches and registers the buttons after that call.
 */
package com.telralin.crossme.scenes.dialogs;

import android.widget.Toast;

import com.telralin.crossme.andengine.Button;
import com.telralin.crossme.andengine.Button.OnClickListener;
import com.telralin.crossme.andengine.Unloader;
import com.telralin.crossme.scenes.BaseScene;
import com.telralin.crossme.scenes.SyncScene;
import com.telralin.crossme.utils.Preferences;
import com.telralin.crossme.utils.Sync;
import com.telralin.crossmecolor.premium.R;

import java.util.ArrayList;

import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.text.ChangeableText;

public class EnterSyncIdDialogScene extends ButtonsDialogScene {
  private ChangeableText text;
  private Rectangle rect;
  private ArrayList<Button> symbolButtons = new ArrayList<Button>();
  
  private OnClickListener clickListenerSymbol = new OnClickListener() {

    @Override
    public void onClick(Button button) {
      // Appends the tapped button's symbol, kept in its user data, then re-centres the text
      // because its width grew. The text holds no more than an id's six characters.
      String s = text.getText();
      if (s.length() >= Sync.ID_COUNT) return;
      s += (String)button.getUserData();
      text.setText(s);
      text.setPosition((width - text.getWidth())/2.0f, text.getY());
    }
  };
  
  public EnterSyncIdDialogScene(BaseScene parent) {
    super(parent);
    ArrayList<String> labels = new ArrayList<String>();
    ArrayList<OnClickListener> listeners = new ArrayList<OnClickListener>();

    labels.add(getString(R.string.ok));
    listeners.add(new OnClickListener() {

      @Override
      public void onClick(Button button) {
        String id = text.getText();
        if (id.length() < Sync.ID_COUNT) {
          // Android toasts must be created on a thread with a looper, so the toast is posted to
          // the UI thread. The typed text is kept, so the player can keep typing.
          context.runOnUiThread(new Runnable() {
            public void run() {
              Toast.makeText(context, R.string.sync_enter_id_small_length, Toast.LENGTH_LONG).show(); 
            }
          });
        } else {
          // The id is stored before the dialog closes and before the parent is told to refresh.
          // The cast assumes this dialog was opened with a SyncScene as parent.
          Preferences.setSyncId(context, id);
          SyncScene syncScene = (SyncScene)EnterSyncIdDialogScene.this.parent;
          onBack();
          syncScene.updateSyncId();
        }
      }
      
    });
    labels.add(getString(R.string.cancel));
    listeners.add(new OnClickListener() {
      @Override
      public void onClick(Button button) {
        onBack();
      }
    });
    setButtons(labels, listeners);
  }

  @Override
  public void load() {
    int top = 0;
    
    // The text is measured with a six-character placeholder and given room for Sync.ID_COUNT
    // characters. It is then emptied, and later taps re-centre it by its real width.
    text = new ChangeableText(0, border, fonts.getMedium(), "000000", Sync.ID_COUNT);
    text.setPosition((width - text.getWidth())/2.0f, top);
    text.setText("");
    top += text.getHeight()+border*2;
    
    // digits 0-9 followed by letters a-z
    String[] symbols = new String[36];
    for (int i=0; i<10; i++) {
      symbols[i] = String.valueOf((char)('0' + i)); 
    } 
    for (int i=10; i<36; i++) {
      symbols[i] = String.valueOf((char)('a' + i - 10));  
    }
    
    // This halves the border field itself, not a local copy, so every later read of border on this
    // scene gets the smaller spacing.
    border = border/2;
    int cols = 6;
    // A row has 6 buttons, 5 gaps between them and 3 borders of margin on each side, which is cols
    // + 5 = 11 borders. For example, with cameraSizeExt 480 and border 10, the width is (480 -
    // 110) / 6 = 61 after integer division.
    int buttonWidth = (cameraSizeExt - border * (cols + 5))/cols;
    int left = 0;
    for (int i=0; i<symbols.length; i++) {
      // At the start of each row, left resets to the margin, and top moves down one button plus a
      // gap on every row but the first. The 36 symbols give 6 rows.
      if (i%cols == 0) {
        left = (width - cameraSizeExt)/2 + border * 3;
        if (i != 0) {
          top += border + buttonWidth;
        }
      } else {
        left += border + buttonWidth;
      }
      Button symbolButton = new Button(left, top, buttonWidth, buttonWidth, loader);
      symbolButton.setText(fonts.getMedium(), symbols[i]);
      symbolButton.setUserData(symbols[i]);
      symbolButton.setOnClickListener(clickListenerSymbol);
      symbolButtons.add(symbolButton);
    }
    // This adds the last row's height, so top is now the full content height used for rect.
    top += border + buttonWidth;
    
    rect = new Rectangle(0, 0, width, top);
    rect.setColor(0.0f, 0.0f, 0.0f, 0.0f);
    rect.attachChild(text);
    
    // heightMove must be set before super.load().
    heightMove = (int) rect.getHeight();
    super.load();
    
    for (Button button: symbolButtons) {
      rect.attachChild(button);
      // Registering each button as a touch area of scrollRect lets its taps reach
      // clickListenerSymbol.
      scrollRect.registerTouchArea(button);
    }
    
    attachMoveable(rect);
  }
  
  @Override
  public void onBack() {
    super.onBack();
  }

  @Override
  public void onDestroySafely() {
    Unloader.unload(text);
    Unloader.unload(rect);
    for (Button button: symbolButtons) {
      button.onDestroy();
    }
    super.onDestroySafely();
  }
}
