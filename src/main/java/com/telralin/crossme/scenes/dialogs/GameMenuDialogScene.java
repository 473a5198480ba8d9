/*
 * A pause menu shown over a running game, with one button per label stacked in a transparent
 * rectangle. It offers Resume, Recreate (only for random crosswords), Reset through a confirmation
 * dialog, and Menu. The constructor fills the label and listener lists in pairs, so the indices in
 * load() line up.
 */
package com.telralin.crossme.scenes.dialogs;

import com.telralin.crossme.CrossMe;
import com.telralin.crossme.Crossword;
import com.telralin.crossme.RandomCrossword;
import com.telralin.crossme.andengine.Button;
import com.telralin.crossme.andengine.Button.OnClickListener;
import com.telralin.crossme.andengine.Unloader;
import com.telralin.crossme.scenes.BaseScene;
import com.telralin.crossme.scenes.game.GameScene;
import com.telralin.crossme.utils.Preferences;
import com.telralin.crossmecolor.premium.R;

import java.util.ArrayList;

import org.anddev.andengine.entity.primitive.Rectangle;

public class GameMenuDialogScene extends DialogScene {
  private ArrayList<String> labels = new ArrayList<String>();
  private ArrayList<OnClickListener> listeners = new ArrayList<OnClickListener>();
  
  private Rectangle rect;
  
  public GameMenuDialogScene(BaseScene parent, int id) {
    super(parent);
    final Crossword crossword = CrossMe.cw.getCrossword(id);
    
    labels.add(getString(R.string.resume));
    listeners.add(new OnClickListener() {
  
      @Override
      public void onClick(Button button) {
        onBack();
      }
      
    });
    
    // A random crossword is recognised by its name resource, which makes the cast to
    // RandomCrossword below valid.
    if (crossword.name == R.string.random) {
      labels.add(getString(R.string.recreate));
      listeners.add(new OnClickListener() {
    
        @Override
        public void onClick(Button button) {
          ((GameScene)GameMenuDialogScene.this.parent).resetCrossword();      
          Preferences.removeRandomCrosswordData(context, crossword.id);
          ((RandomCrossword)crossword).makeCrossword(context);          
          GameMenuDialogScene.this.parent.parent.changeScene(new GameScene(GameMenuDialogScene.this.parent.parent, crossword.id));
        }
        
      });
    }
    
    labels.add(getString(R.string.reset));
    listeners.add(new OnClickListener() {
      
      @Override
      public void onClick(Button button) {
        GameMenuDialogScene.this.parent.showDialogScene(new ResetConfirmDialogScene(GameMenuDialogScene.this.parent));
      }
      
    });
  
    labels.add(getString(R.string.menu));
    listeners.add(new OnClickListener() {
  
      @Override
      public void onClick(Button button) {
        // Unlike Resume, Menu plays no exit animation: it detaches the dialog, sends the game back
        // and destroys itself at once.
        GameMenuDialogScene.this.parent.clearChildScene();
        GameMenuDialogScene.this.parent.onBack();
        onDestroy();
      }
    });
  }

  @Override
  public void load() {
    int w = cameraSizeExt - cameraSizeExt/4;
    int h = (int) (cameraSizeExt / 5.0f);

    // The height is n buttons plus n - 1 half-border gaps. For example, 4 labels with h 96 and
    // border 10 give 4 * 96 + 3 * 5 = 399.
    rect = new Rectangle(0, 0, width, labels.size()*h + (border/2) * (labels.size() - 1));
    rect.setColor(0.0f, 0.0f, 0.0f, 0.0f);
    
    Button button;
    int top = 0;
    for (int i=0; i<labels.size(); i++) {
      button = new Button((width - w)/2, top, w, h, loader);
      button.setOnClickListener(listeners.get(i));
      button.setText(fonts.getMedium(), labels.get(i));
      buttons.add(button);
      rect.attachChild(button);
      // Each step adds one gap plus one button, so no gap is added after the last button, which
      // matches the rect height.
      top += (border/2 + h);
    }
    
    heightStatic = (int) rect.getHeight();
    super.load();
    
    attachStatic(rect);
  }
  
  @Override
  public void onDestroySafely() {
    // Cleanup is skipped entirely when context is null.
    if (context != null) {
      Unloader.unload(rect);
      super.onDestroySafely();
    }
  }
}
