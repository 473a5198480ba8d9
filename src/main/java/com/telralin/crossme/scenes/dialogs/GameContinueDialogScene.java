/*
 * A one-button dialog that slides up from the bottom of a game scene. The type chosen in the
 * constructor sets its single label and action. TYPE_CONTINUE opens the game-complete dialog on
 * the parent, and TYPE_MENU leaves the game. The two-argument constructor defaults to
 * TYPE_CONTINUE.
 */
package com.telralin.crossme.scenes.dialogs;

import com.telralin.crossme.andengine.Button;
import com.telralin.crossme.andengine.Button.OnClickListener;
import com.telralin.crossme.scenes.BaseScene;
import com.telralin.crossme.scenes.game.GameScene;
import com.telralin.crossmecolor.premium.R;

import java.util.ArrayList;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.util.modifier.IModifier;
import org.anddev.andengine.util.modifier.IModifier.IModifierListener;
import org.anddev.andengine.util.modifier.ease.EaseSineOut;

public class GameContinueDialogScene extends DialogScene {
  public static final int TYPE_CONTINUE = 0;
  public static final int TYPE_MENU = 1;
  
  private ArrayList<String> labels = new ArrayList<String>();
  private ArrayList<OnClickListener> listeners = new ArrayList<OnClickListener>();
 
  private Button button;
  
  public GameContinueDialogScene(BaseScene parent, final int id, int type) {
    super(parent);
    
    // type must be one of the two constants; load() reads entry 0 of both lists, which only these
    // cases fill.
    switch (type) {
      case TYPE_CONTINUE:
        labels.add(getString(R.string.cont));
        listeners.add(new OnClickListener() {
    
          @Override
          public void onClick(Button button) {
            GameContinueDialogScene.this.parent.showDialogScene(new GameCompleteDialogScene(GameContinueDialogScene.this.parent, id));
          }
          
        });
        break;
      case TYPE_MENU:
        labels.add(getString(R.string.menu));
        listeners.add(new OnClickListener() {
    
          @Override
          public void onClick(Button button) {
            onBack();
          }
          
        });
        break;
    }

    // For example, a cameraSizeExt of 480 gives a border of 9 after integer division.
    border = cameraSizeExt / 50;
  }
  
  public GameContinueDialogScene(BaseScene parent, final int id) {
    this(parent, id, TYPE_CONTINUE);
  }

  @Override
  public void load() {
    // The button spans three quarters of cameraSizeExt and is one sixth as tall. For example, 480
    // gives 360 by 80, centred horizontally.
    int w = cameraSizeExt - cameraSizeExt/4;
    int h = cameraSizeExt / 6;
    
    button = new Button((width - w)/2, 0, w, h, loader);
    button.setOnClickListener(listeners.get(0));
    button.setText(fonts.getSmall(), labels.get(0));
    buttons.add(button);

    // heightStatic must be set before super.load().
    heightStatic = (int) button.getHeight();
    super.load();

    attachStatic(button);
  }
  
  @Override
  public void onBack() {
    // After the exit animation, this closes the dialog and leaves the game in the same order as
    // GameCompleteDialogScene. The parent must be a GameScene.
    showAnimationExit(new IModifierListener<IEntity>() {

      @Override
      public void onModifierStarted(IModifier<IEntity> modifier, IEntity entity) {
      }

      @Override
      public void onModifierFinished(IModifier<IEntity> modifier, IEntity entity) {
        parent.clearChildScene();
        ((GameScene)parent).sprites.cleanHud();
        parent.onBack();
        onDestroy();
      }
    });
  }
  
  @Override
  protected IEntityModifier getEnterModifier() {
    // Over 0.3 s, this slides up from y = height, just below the screen, until the paper base and
    // header sit on the bottom edge.
    return new MoveYModifier(0.3f, height, height - (paperBase.getHeight() + paperHeader.getHeight()), EaseSineOut.getInstance());
  }
  
  @Override
  protected IEntityModifier getFadeOutModifier() {
    // Alpha runs from 0 to 0 over 0.2 s, so no visible fade takes place. getFadeInModifier does
    // the same.
    return new AlphaModifier(0.2f, 0, 0);
  }
  
  @Override
  protected IEntityModifier getFadeInModifier() {
    return new AlphaModifier(0.2f, 0, 0);
  }
}
