/*
 * Shown after a crossword is solved. It displays a congratulation title and a line naming the
 * crossword and its level. Its buttons share the result, return to the menu, or start the
 * following crossword when there is one. The constructor looks up the following id once, and that
 * value decides whether the Next button exists and which game it opens. onBack plays the exit
 * animation and only then tears down the HUD and the parent scene.
 */
package com.telralin.crossme.scenes.dialogs;

import com.flurry.android.FlurryAgent;
import com.telralin.crossme.CrossMe;
import com.telralin.crossme.Crossword;
import com.telralin.crossme.andengine.Button;
import com.telralin.crossme.andengine.Button.OnClickListener;
import com.telralin.crossme.andengine.CenteredText;
import com.telralin.crossme.andengine.Unloader;
import com.telralin.crossme.scenes.BaseScene;
import com.telralin.crossme.scenes.game.GameScene;
import com.telralin.crossme.utils.Preferences;
import com.telralin.crossme.utils.Utils;
import com.telralin.crossmecolor.premium.R;

import java.util.ArrayList;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.util.modifier.IModifier;
import org.anddev.andengine.util.modifier.IModifier.IModifierListener;

public class GameCompleteDialogScene extends ButtonsDialogScene {
  private Text title;
  private Text name;
  private Text text;
  
  private Rectangle rect;
  
  private int id;
  /**
   * A value of -1 means there is no following crossword.
   */
  private int next = -1;

  public GameCompleteDialogScene(BaseScene parent, final int id) {
    super(parent);
    FlurryAgent.onEvent("Complete Dialog");
    
    this.id = id;
    
    next = CrossMe.cw.getCrosswordNext(id);
    ArrayList<String> labels = new ArrayList<String>();
    ArrayList<OnClickListener> listeners = new ArrayList<OnClickListener>();
    
    labels.add(getString(R.string.tell_friends));
    listeners.add(new OnClickListener() {

      @Override
      public void onClick(Button button) {
        FlurryAgent.onEvent("Complete Dialog: Share");
        share();
      }
      
    });
    
    labels.add(getString(R.string.menu));
    listeners.add(new OnClickListener() {

      @Override
      public void onClick(Button button) {
        onBack();
      }
    });
        
    // The Next button is added only when a following crossword exists. That gives three buttons
    // (share, menu, next), or two when next is -1.
    if (next != -1) {
      labels.add(getString(R.string.next));
      listeners.add(new OnClickListener() {

        @Override
        public void onClick(Button button) {
          if (GameCompleteDialogScene.this.parent != null) {
            Crossword current = CrossMe.cw.getCrossword(id); 
            Crossword following = CrossMe.cw.getCrossword(next);
            // When the next crossword is on a different level, the saved scroll position is reset
            // to 0 before the last game is recorded.
            if (current.level != following.level) {
              Preferences.setCwScrollPosition(context, 0);
            }
            Preferences.setLastGame(context, next);
            // The new game scene is installed on the parent's own parent, which replaces the
            // finished game rather than stacking on it.
            GameCompleteDialogScene.this.parent.parent.changeScene(new GameScene(GameCompleteDialogScene.this.parent.parent, next));
          }
        }
      });
    }
    
    setButtons(labels, listeners);
  }
  
  public void share() {
    Utils.share(context, id);    
  }

  @Override
  public void load() {
    float top = 0;  
    // The text is capped at seven eighths of the width. For example, a width of 480 gives 420.
    title = new CenteredText(0, 0, width - width/8, fonts.getSmall(), getString(R.string.congratulations));
    title.setPosition((width - title.getWidth())/2.0f, top);
    top += title.getHeight() + border;
    
    Crossword cw = CrossMe.cw.getCrossword(id);
    String s = getString(R.string.complete_text);
    String cwname = getString(cw.name);
    // NAME is replaced by the crossword's name. When the name is empty, "NAME " is removed
    // together with its trailing space, so no double space is left. LEVEL is always replaced by
    // the level name.
    if (!cwname.equals("")) {
      s = s.replace("NAME", cwname);
    } else {
      s = s.replace("NAME ", "");
    }
    s = s.replace("LEVEL", CrossMe.cw.getLevelName(cw.level));
    name = new CenteredText(0, 0, width - width/8, fonts.getSmall(), s);
    name.setPosition((width - name.getWidth())/2.0f, top);
    top += name.getHeight();
    
    rect = new Rectangle(0, 0, width, top);
    rect.setColor(0.0f, 0.0f, 0.0f, 0.0f);
    rect.attachChild(title);
    rect.attachChild(name);
    
    // heightMove is taken from the finished layout before super.load() runs.
    heightMove = (int) rect.getHeight();
    super.load();
    
    attachMoveable(rect);
  }
  
  @Override
  public void onBack() {
    showAnimationExit(new IModifierListener<IEntity>() {

      @Override
      public void onModifierStarted(IModifier<IEntity> modifier, IEntity entity) {
      }

      @Override
      public void onModifierFinished(IModifier<IEntity> modifier, IEntity entity) {
        // Once the exit animation ends, the steps run in this order: detach this dialog, clean the
        // game's HUD, send the game scene back, then destroy this dialog. The cast requires the
        // parent to be a GameScene.
        parent.clearChildScene();
        ((GameScene)parent).sprites.cleanHud();
        parent.onBack();
        onDestroy();
      }
    });
  }

  @Override
  public void onDestroySafely() {
    // Cleanup runs only while context is non-null, and the superclass cleanup is inside the same
    // check.
    if (context != null) {
      Unloader.unload(title);
      Unloader.unload(text);
      Unloader.unload(name);
      Unloader.unload(rect);
      super.onDestroySafely();
    }
  }
}
