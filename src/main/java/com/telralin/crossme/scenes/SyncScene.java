/*
 * Sync page stacking a hint, the current sync id and two buttons down a scroll area, spaced by
 * width/40 (12 at width 480). One button opens a sync dialog and the other opens a dialog to enter
 * an id. updateSyncId refreshes the shown id and starts a sync. Back returns to SettingsScene.
 * load() must run before updateSyncId or onDestroySafely, both of which use the fields it sets.
 */
package com.telralin.crossme.scenes;

import com.telralin.crossme.andengine.Button;
import com.telralin.crossme.andengine.CenteredText;
import com.telralin.crossme.andengine.Unloader;
import com.telralin.crossme.scenes.dialogs.EnterSyncIdDialogScene;
import com.telralin.crossme.scenes.dialogs.SyncDialogScene;
import com.telralin.crossme.utils.Sync;
import com.telralin.crossmecolor.premium.R;

import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;

public class SyncScene extends ScrollableScene {
    private Text textHint;
    private ChangeableText textId;
    private Button buttonSync;
    private Button buttonEnterId;

    private Button.OnClickListener clickListenerSync = new Button.OnClickListener() {
        public void onClick(Button button) {
            showDialogScene(new SyncDialogScene(SyncScene.this, SyncDialogScene.TYPE_SYNC));
        }
    };
    private Button.OnClickListener clickListenerEnterId = new Button.OnClickListener() {
        public void onClick(Button button) {
            showDialogScene(new EnterSyncIdDialogScene(SyncScene.this));
        }
    };

    public SyncScene(BaseScene parent, int x, int y, int width, int height) {
        super(parent, x, y, width, height);
    }

    /**
     * An open dialog receives the back key first; otherwise this scene is replaced by
     * SettingsScene.
     */
    public void onBack() {
        if (hasChildScene()) {
            getChildScene().onBack();
        } else {
            super.onBack();
            parent.changeScene(new SettingsScene(parent, x, y, width, height));
        }
    }

    @Override
    public void onDestroySafely() {
        Unloader.unload(textHint);
        Unloader.unload(textId);
        // Buttons are destroyed before the base class releases the scroll rectangle.
        buttonSync.onDestroy();
        buttonEnterId.onDestroy();

        super.onDestroySafely();
    }

    public void load() {
        super.load();

        float top = 0;
        // Vertical gap between items, scaled to the scene width.
        int border = (width / 40);

        // hint
        textHint = new CenteredText(0, 0, width * 0.9f, fonts.getSmall(), getString(R.string.sync_hint));
        textHint.setPosition((width - textHint.getWidth()) / 2, top);
        top += textHint.getHeight() + border;
        attachChild(textHint);

        // id
        textId = new ChangeableText(0, 0, fonts.getMedium(), Sync.getSyncId(context), Sync.ID_COUNT);
        textId.setPosition((width - textId.getWidth()) / 2, top);
        // A double gap separates the id from the buttons.
        top += textId.getHeight() + border * 2;
        attachChild(textId);

        // buttons
        int w = cameraSizeExt - (cameraSizeExt / 4), h = cameraSizeExt / 5;
        buttonSync = new Button((width - w) / 2, top, w, h, loader);
        buttonSync.setOnClickListener(clickListenerSync);
        registerTouchAreaScroll(buttonSync);
        buttonSync.setText(fonts.getSmall(), getString(R.string.sync_synchronize_puzzles));
        top += buttonSync.getHeight() + border;
        attachChild(buttonSync);

        buttonEnterId = new Button((width - w) / 2, top, w, h, loader);
        buttonEnterId.setOnClickListener(clickListenerEnterId);
        registerTouchAreaScroll(buttonEnterId);
        buttonEnterId.setText(fonts.getSmall(), getString(R.string.sync_enter_id));
        top += buttonEnterId.getHeight() + border;
        attachChild(buttonEnterId);
    }

    public void updateSyncId() {
        textId.setText(Sync.getSyncId(context));
        // Re-centered horizontally because the new id may change the text width; the Y position is
        // kept.
        textId.setPosition((width - textId.getWidth()) / 2, textId.getY());

        // sync after setting manually id
        showDialogScene(new SyncDialogScene(this, SyncDialogScene.TYPE_SYNC));
    }
}
