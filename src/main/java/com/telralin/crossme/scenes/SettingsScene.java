/*
 * Settings grid of square buttons, each carrying a Buttons value as user data that one shared
 * click listener switches on. Four buttons toggle a preference and dim their icon to half alpha
 * when off; the others open a dialog or replace this scene through the parent. load() builds
 * parallel lists of button ids and label resources, and loadTextures packs the seven icons into
 * one atlas. loadSprites then lays the buttons out in rows of up to three, centering a lone last
 * button. Back returns to ButtonsScene.
 */
package com.telralin.crossme.scenes;

import com.flurry.android.FlurryAgent;
import com.telralin.crossme.CrossMe;
import com.telralin.crossme.andengine.BitmapLoader;
import com.telralin.crossme.andengine.BitmapTextureAtlasSource;
import com.telralin.crossme.andengine.Button;
import com.telralin.crossme.andengine.CenteredText;
import com.telralin.crossme.andengine.Unloader;
import com.telralin.crossme.scenes.dialogs.HudEnableDialogScene;
import com.telralin.crossme.scenes.dialogs.SyncDialogScene;
import com.telralin.crossme.utils.Const;
import com.telralin.crossme.utils.Preferences;
import com.telralin.crossme.utils.Sync;
import com.telralin.crossme.utils.Utils;
import com.telralin.crossmecolor.premium.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class SettingsScene extends ScrollableScene {
    /**
     * Each value identifies one button and also keys the icon texture and icon sprite maps.
     */
    public enum Buttons {
        MUSIC, VIBRATION, DOUBLING, BUTTONS, VOLUMES, SYNC, CREDITS
    }

    private BitmapTextureAtlas atlasButtons;
    /**
     * Kept so onDestroySafely can destroy each button.
     */
    private ArrayList<Button> buttons = new ArrayList<Button>();
    /**
     * Icon sprite per button, used by setAlpha to show toggle state.
     */
    private Map<Buttons, Sprite> contents = new HashMap<Buttons, Sprite>();
    private Map<Buttons, TextureRegion> textures = new HashMap<Buttons, TextureRegion>();

    private Button.OnClickListener buttonOnClickListener = new Button.OnClickListener() {
        public void onClick(Button button) {
            // Every button's user data is a Buttons value, set in loadSprites.
            final Buttons action = (Buttons) button.getUserData();
            boolean checked = true;
            switch (action) {
                case MUSIC:
                    // Music
                    checked = !Preferences.getPlayMusic(context);
                    Preferences.setPlayMusic(context, checked);
                    // Music may be null if it was never created, in which case only the preference
                    // changes.
                    if (context.music != null) {
                        if (checked) {
                            context.music.play();
                        } else {
                            FlurryAgent.onEvent("Settings: Music Stop");
                            context.music.pause();
                        }
                    }
                    setAlpha(action, checked);
                    break;

                case VIBRATION:
                    // Vibration
                    checked = !Preferences.getVibrate(context);
                    Preferences.setVibrate(context, checked);
                    FlurryAgent.onEvent("Settings: Vibration");
                    setAlpha(action, checked);
                    break;

                case DOUBLING:
                    // Doubling Numbers
                    checked = !Preferences.getDoublingNumbers(context);
                    Preferences.setDoublingNumbers(context, checked);
                    FlurryAgent.onEvent("Settings: Doubling Numbers");
                    setAlpha(action, checked);
                    break;

                case VOLUMES:
                    // Volume Buttons
                    checked = !Preferences.getZoomByVolumeButtons(context);
                    Preferences.setZoomByVolumeButtons(context, checked);
                    setAlpha(action, checked);
                    break;

                case BUTTONS:
                    // Buttons Settings
                    showDialogScene(new HudEnableDialogScene(SettingsScene.this));
                    break;

                case SYNC:
                    // Sync
                    if (Sync.getSyncId(context) == null) {
                        showDialogScene(new SyncDialogScene(SettingsScene.this, SyncDialogScene.TYPE_CHECK_ID));
                    } else {
                        parent.changeScene(new SyncScene(parent, x, y, width, height));
                    }
                    break;

                case CREDITS:
                    // Credits
                    parent.changeScene(new CreditsScene(parent, x, y, width, height));
                    break;
            }
        }
    };

    public SettingsScene(BaseScene parent, int x, int y, int width, int height) {
        super(parent, x, y, width, height);
    }

    /**
     * A child dialog scene gets the key first; otherwise this scene is replaced by ButtonsScene.
     */
    public void onBack() {
        if (hasChildScene()) {
            getChildScene().onBack();
        } else {
            super.onBack();
            parent.changeScene(new ButtonsScene(parent, x, y, width, height));
        }
    }

    @Override
    public void onDestroySafely() {
        // Buttons, then texture regions, then the shared atlas are released before the scroll
        // rectangle and base scene.
        for (Button button : buttons) {
            button.onDestroy();
        }
        buttons.clear();
        for (TextureRegion tex : textures.values()) {
            Unloader.unload(tex);
        }
        Unloader.unload(atlasButtons);

        super.onDestroySafely();
    }

    public void load() {
        super.load();

        // ids and labels are parallel lists: index i pairs a button with its label, so both must
        // be added together and in display order.
        List<Buttons> buttonIds = new ArrayList<Buttons>();
        List<Integer> labels = new ArrayList<Integer>();
        buttonIds.add(Buttons.MUSIC);
        labels.add(R.string.settings_music);

        // VIBRATION is left out when CrossMe.is is true for any of 3, 2, 7 or 6, giving six
        // buttons instead of seven.
        if (!CrossMe.is(3) && !CrossMe.is(2) && !CrossMe.is(7) && !CrossMe.is(6)) {
            buttonIds.add(Buttons.VIBRATION);
            labels.add(R.string.settings_vibration);
        }

        buttonIds.add(Buttons.DOUBLING);
        labels.add(R.string.settings_doubling_numbers);
        buttonIds.add(Buttons.VOLUMES);
        labels.add(R.string.settings_volumes);
        buttonIds.add(Buttons.BUTTONS);
        labels.add(R.string.settings_set_buttons);
        buttonIds.add(Buttons.SYNC);
        labels.add(R.string.settings_sync);
        buttonIds.add(Buttons.CREDITS);
        labels.add(R.string.settings_credits);

        loadSprites(buttonIds, labels);
    }

    private void loadSprites(List<Buttons> buttonIds, List<Integer> labels) {
        // Textures must exist before the loop, since each button's icon sprite reads
        // textures.get(action).
        loadTextures();

        // Square buttons at 40% of screenSize. lastColumn is the index of the last column, so
        // there are at most 3 columns, with gaps of 10% of w. For example, screenSize 480 and
        // width 480 give w 192, 384/192-1 = 1 (two columns), and left (480-192*2.1)/2 = 38.
        int w = (int) (Const.screenSize * 0.4), h = w;
        int column = 0;
        int lastColumn = (int) ((width * 0.8) / w) - 1;
        if (lastColumn > 2) {
            lastColumn = 2;
        }
        int left = (int) ((width - w * (lastColumn + 1 + lastColumn * 0.1)) / 2)
                , top = 0;

        // Trace at width 480 with seven buttons (w 192, step 211): rows at top 0, 211 and 422 hold
        // two buttons each, at left 38 and 249. After i = 5 ends a row, the last button is
        // centered at left 144, top 633.
        for (int i = 0; i < buttonIds.size(); i++) {
            final Buttons action = buttonIds.get(i);

            // button
            Button button = new Button(left, top, w, h, loader);
            button.setOnClickListener(buttonOnClickListener);
            buttons.add(button);
            button.setUserData(action);
            // Registered on the scroll rectangle rather than on the scene itself.
            registerTouchAreaScroll(button);

            // text
            Text text = new CenteredText(0, 0, button.getWidth(), fonts.getSmall(), getString(labels.get(i)));
            // Label is centered horizontally with its bottom at 95% of the button height.
            text.setPosition((button.getWidth() - text.getWidth()) / 2f, button.getHeight() * 0.95f - text.getHeight());
            button.attachChild(text);


            // content
            Sprite content = new Sprite(0, 0, textures.get(action));
            // Icon is centered, then raised by 15% of the button height, clear of the label.
            content.setPosition((button.getWidth() - content.getWidth()) / 2f
                    , (button.getHeight() - content.getHeight()) / 2f - button.getHeight() * 0.15f);
            button.attachChild(content);
            contents.put(action, content);
            // Only toggle buttons get an initial alpha from their preference; the rest stay fully
            // opaque.
            switch (action) {
                case MUSIC:
                    content.setAlpha(Preferences.getPlayMusic(context) ? 1 : 0.5f);
                    break;
                case VIBRATION:
                    content.setAlpha(Preferences.getVibrate(context) ? 1 : 0.5f);
                    break;
                case DOUBLING:
                    content.setAlpha(Preferences.getDoublingNumbers(context) ? 1 : 0.5f);
                    break;
                case VOLUMES:
                    content.setAlpha(Preferences.getZoomByVolumeButtons(context) ? 1 : 0.5f);
                    break;
            }

            // position
            if (column != lastColumn) {
                left += (int) (w * 1.1);
                column++;
            } else {
                // If exactly one button remains after this row, it is centered alone; otherwise
                // the next row starts at the same left as the first.
                if (i + 1 == buttonIds.size() - 1) {
                    left = (width - w) / 2;
                } else {
                    left = (int) ((width - w * (lastColumn + 1 + lastColumn * 0.1)) / 2);
                }
                top += (int) (h * 1.1);
                column = 0;
            }

            attachChild(button);
        }
    }

    private void setAlpha(Buttons button, boolean value) {
        // Requires loadSprites to have put an icon for this button in contents; dims it to 0.5
        // when the setting is off.
        contents.get(button).setAlpha(value ? 1 : 0.5f);
    }

    private void loadTextures() {
        BitmapTextureAtlasSource musicSource = BitmapLoader.getSettingsSource(context, "settings_music.png"),
                vibrationSource = BitmapLoader.getSettingsSource(context, "settings_vibration.png"),
                doublingSource = BitmapLoader.getSettingsSource(context, "settings_doubling.png"),
                zoomSource = BitmapLoader.getSettingsSource(context, "settings_zoom_by_volumes.png"),
                buttonsSource = BitmapLoader.getSettingsSource(context, "settings_set_buttons.png"),
                syncSource = BitmapLoader.getSettingsSource(context, "settings_sync.png"),
                aboutSource = BitmapLoader.getSettingsSource(context, "settings_about.png");

        // The atlas holds four icons across and two rows down with 2-pixel padding, rounded to a
        // power of two; e.g. a 64x64 icon needs 266 by 134 before rounding.
        int width = Utils.getPowerOfTwo(musicSource.getWidth() * 4 + 5 * 2),
                height = Utils.getPowerOfTwo(musicSource.getHeight() * 2 + 3 * 2);
        atlasButtons = loadAtlas(width, height, TextureOptions.BILINEAR_PREMULTIPLYALPHA);

        // Every cell step uses the music icon's width and height, so the layout treats all seven
        // icons as that size.
        int left = 2, top = 2;
        textures.put(Buttons.MUSIC, BitmapTextureAtlasTextureRegionFactory.createFromSource(atlasButtons, musicSource, left, top));
        left += musicSource.getWidth() + 2;
        textures.put(Buttons.VIBRATION, BitmapTextureAtlasTextureRegionFactory.createFromSource(atlasButtons, vibrationSource, left, top));
        left += musicSource.getWidth() + 2;
        textures.put(Buttons.DOUBLING, BitmapTextureAtlasTextureRegionFactory.createFromSource(atlasButtons, doublingSource, left, top));
        left += musicSource.getWidth() + 2;
        textures.put(Buttons.VOLUMES, BitmapTextureAtlasTextureRegionFactory.createFromSource(atlasButtons, zoomSource, left, top));
        // The second row starts below the first row's height plus padding and holds BUTTONS, SYNC,
        // then CREDITS.
        left = 2;
        top += musicSource.getHeight() + 2;
        textures.put(Buttons.BUTTONS, BitmapTextureAtlasTextureRegionFactory.createFromSource(atlasButtons, buttonsSource, left, top));
        left += musicSource.getWidth() + 2;
        textures.put(Buttons.SYNC, BitmapTextureAtlasTextureRegionFactory.createFromSource(atlasButtons, syncSource, left, top));
        left += musicSource.getWidth() + 2;
        textures.put(Buttons.CREDITS, BitmapTextureAtlasTextureRegionFactory.createFromSource(atlasButtons, aboutSource, left, top));

        // The atlas is uploaded only after every region is placed in it.
        engine.getTextureManager().loadTextures(atlasButtons);
    }
}
