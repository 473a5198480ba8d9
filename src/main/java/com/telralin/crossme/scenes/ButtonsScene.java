/*
 * A scrollable menu of vertically stacked buttons. load picks which buttons to show from the saved
 * last game and whether the companion app is installed, then lays them out. A click switches on
 * the enum stored in the button's user data. It can replace this scene inside its parent, hand the
 * whole screen to the grandparent (game or tutorial), open a store link or show a dialog. On
 * launch it also counts launches and queues the first-launch and threshold-based dialogs.
 */
package com.telralin.crossme.scenes;

import android.content.Intent;
import android.net.Uri;

import com.flurry.android.FlurryAgent;
import com.telralin.crossme.CrossMe;
import com.telralin.crossme.andengine.Button;
import com.telralin.crossme.scenes.dialogs.AdsDialogScene;
import com.telralin.crossme.scenes.dialogs.AppStoreDialogScene;
import com.telralin.crossme.scenes.dialogs.RateDialogScene;
import com.telralin.crossme.scenes.dialogs.RulesDialogScene;
import com.telralin.crossme.scenes.dialogs.TutorialDialogScene;
import com.telralin.crossme.scenes.game.GameScene;
import com.telralin.crossme.scenes.game.TutorialColorScene;
import com.telralin.crossme.scenes.game.TutorialOriginalScene;
import com.telralin.crossme.scenes.game.TutorialScene;
import com.telralin.crossme.utils.Preferences;
import com.telralin.crossme.utils.Utils;
import com.telralin.crossmecolor.premium.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ButtonsScene extends ScrollableScene {

    /**
     * Stored as each button's user data. Display order comes from the insertion order in load, not
     * from this enum.
     */
    public enum Buttons {
        NEW_GAME,
        CONTINUE,
        TUTORIAL,
        RULES,
        ADS,
        SETTINGS
    }

    private ArrayList<Button> buttons = new ArrayList<Button>();
    /**
     * When true, load also runs launch counting, the launch dialogs and first-launch handling.
     */
    private boolean isLaunch = false;
    private Button.OnClickListener buttonOnClickListener = new Button.OnClickListener() {
        @Override
        public void onClick(Button button) {
            Buttons action = (Buttons)button.getUserData();

            switch (action) {
                case NEW_GAME:
                    // NEW_GAME and SETTINGS replace this scene inside its parent with the same
                    // bounds. CONTINUE and TUTORIAL act on the grandparent, so two ancestors must
                    // exist.
                    parent.changeScene(new LevelsScene(parent, x, y, width, height));
                    break;
                case CONTINUE:
                    // The saved scroll position is reset to 0 before the last game is reopened.
                    Preferences.setCwScrollPosition(context, 0f);
                    parent.parent.changeScene(new GameScene(parent.parent, Preferences.getLastGame(context)));
                    break;
                case TUTORIAL:
                    TutorialScene tutorialScene;
                    if (CrossMe.isColor()) tutorialScene = new TutorialColorScene(parent.parent);
                    else tutorialScene = new TutorialOriginalScene(parent.parent);
                    parent.parent.changeScene(tutorialScene);
                    break;
                case ADS:
                    // The store URI comes from a string resource chosen by the color check and
                    // CrossMe.is(n).
                    Intent appLinkIntent = new Intent(Intent.ACTION_VIEW);
                    if (CrossMe.isColor()) {
                        if (CrossMe.is(5)) appLinkIntent.setData(Uri.parse(context.getString(R.string.package_google_play_premium)));
                        else if (CrossMe.is(6)) appLinkIntent.setData(Uri.parse(context.getString(R.string.package_amazon_premium)));
                        else if (CrossMe.is(7)) appLinkIntent.setData(Uri.parse(context.getString(R.string.package_bn_premium)));
                        else appLinkIntent.setData(Uri.parse(context.getString(R.string.package_google_play)));
                    }
                    else {
                        if (CrossMe.is(1)) appLinkIntent.setData(Uri.parse(context.getString(R.string.package_color_google_play_premium)));
                        else if (CrossMe.is(2)) appLinkIntent.setData(Uri.parse(context.getString(R.string.package_color_amazon_premium)));
                        else if (CrossMe.is(3)) appLinkIntent.setData(Uri.parse(context.getString(R.string.package_color_bn_premium)));
                        else appLinkIntent.setData(Uri.parse(context.getString(R.string.package_color_google_play)));
                    }
                    context.startActivity(appLinkIntent);
                    break;
                case RULES:
                    showDialogScene(new RulesDialogScene(ButtonsScene.this));
                    break;
                case SETTINGS:
                    parent.changeScene(new SettingsScene(parent, x, y, width, height));
                    break;
            }
        }
    };

    public ButtonsScene(BaseScene parent, int x, int y, int width, int height, boolean isLaunch) {
        super(parent, x, y, width, height);
        this.isLaunch = isLaunch;
    }

    public ButtonsScene(BaseScene parent, int x, int y, int width, int height) {
        this(parent, x, y, width, height, false);
    }

    @Override
    public void onBack() {
        // An open dialog gets the back press first; with none open, the activity finishes.
        if (hasChildScene()) getChildScene().onBack();
        else context.finish();
    }

    @Override
    public void onDestroySafely() {
        // Buttons are destroyed before the base teardown detaches them.
        for (Button button : buttons) {
            button.onDestroy();
        }
        buttons.clear();
        super.onDestroySafely();
    }

    @Override
    public void load() {
        super.load();

        // LinkedHashMap keeps insertion order, which is top-to-bottom order. With a saved game
        // there are five buttons (CONTINUE labelled "play", NEW_GAME, TUTORIAL, ADS or RULES,
        // SETTINGS); without one there are four.
        Map<Buttons, String> buttonIds = new LinkedHashMap<Buttons, String>();

        if (Preferences.getLastGame(context) != -1) {
            buttonIds.put(Buttons.CONTINUE, getString(R.string.play));
            buttonIds.put(Buttons.NEW_GAME, getString(R.string.new_game));
        }
        else {
            buttonIds.put(Buttons.NEW_GAME, getString(R.string.play));
        }
        buttonIds.put(Buttons.TUTORIAL, getString(R.string.tutorial));

        // ADS and RULES never both appear; the check is for the companion app.
        if (CrossMe.isColor()) {
            if (!Utils.isOriginalInstalled(context)) {
                buttonIds.put(Buttons.ADS, getString(R.string.get_original));
            }
            else {
                buttonIds.put(Buttons.RULES, context.getString(R.string.rules));
            }
        }
        else {
            if (!Utils.isColorInstalled(context)) {
                buttonIds.put(Buttons.ADS, getString(R.string.get_color));
            }
            else {
                buttonIds.put(Buttons.RULES, context.getString(R.string.rules));
            }
        }

        buttonIds.put(Buttons.SETTINGS, getString(R.string.settings));

        loadSprites(buttonIds);

        // Each showDialogScene call destroys the previous child when it runs, so only the last
        // queued dialog stays. At launch 15 with nothing shown yet, rate, ads and app-store are
        // queued, and app-store remains if the variant check passes. On first launch the tutorial
        // dialog comes last.
        if (isLaunch) {
            showDialogs();
            if (Preferences.getIsFirstLaunch(context)) {
                FlurryAgent.onEvent("First Launch " + CrossMe.getName());
                Preferences.setIsFirstLaunch(context, false);
                showDialogTutorial();
                CrossMe.cw.initCrosswordsCount();
            }
            else CrossMe.cw.checkCrosswordsCount();
        }
    }

    @Override
    public void updateSize(int x, int y, int width, int height) {
        super.updateSize(x, y, width, height);
    }

    private void showDialogs() {
        int launchCount = Preferences.getLaunchCount(context);
        // Pre-increment, so the stored count includes this launch.
        Preferences.setLaunchCount(context, ++launchCount);
        showDialogRate();
        showDialogAds();
        showDialogAppStore();
    }

    private void showDialogRate() {
        if (Preferences.getLaunchCount(context) >= 5 && !Preferences.getIsRateDialogShowed(context)) {
            showDialogScene(new RateDialogScene(this));
        }
    }

    private void showDialogAds() {
        if (Preferences.getLaunchCount(context) >= 8 && !Preferences.getIsAdsDialogShowed(context)) {
            // If the alternative app is installed, the dialog is only marked shown, so it is never
            // checked again.
            if (Utils.isAlternativeInstalled(context)) Preferences.setIsAdsDialogShowed(context, true);
            else showDialogScene(new AdsDialogScene(this));
        }
    }

    private void showDialogAppStore() {
        if (Preferences.getLaunchCount(context) >= 15 && !Preferences.getAppStoreDialogShowed(context)) {
            if (CrossMe.is(0) || CrossMe.is(1) || CrossMe.is(2)) {
                showDialogScene(new AppStoreDialogScene(this));
            }
        }
    }

    private void showDialogTutorial() {
        showDialogScene(new TutorialDialogScene(this));
    }

    private void loadSprites(Map<Buttons, String> buttonIds) {
        int offsetY = 0;

        boolean first = true;

        // With cameraSizeExt 400: width 400 - 100 = 300, height (int)(300 / 3.5) = 85.
        int buttonWidth = cameraSizeExt - cameraSizeExt / 4;
        int buttonHeight = (int)(buttonWidth / 3.5f);

        for (Buttons buttonId : buttonIds.keySet()) {
            // the ADS button is drawn taller than the others
            if (buttonId == Buttons.ADS) buttonHeight += buttonHeight / 5;
            Button button = new Button((width - buttonWidth) / 2, offsetY, buttonWidth, buttonHeight, loader);
            if (buttonId == Buttons.ADS) buttonHeight = (int)(buttonWidth / 3.5f);

            button.setOnClickListener(buttonOnClickListener);
            button.setText(fonts.getMedium(), buttonIds.get(buttonId));
            buttons.add(button);

            button.setUserData(buttonId);
            // Touch handling goes through the scrollable parent class instead of plain touch
            // areas.
            registerTouchAreaScroll(button);

            // The first button keeps full scale and adds a gap of a tenth of its height. With
            // height 85, offsetY goes 0, then 93 (93.5 truncated by the int compound assignment),
            // then 178. Later buttons are scaled to 0.9 but advance by their getHeight.
            if (!first) {
                button.setScale(0.9f);
                offsetY += button.getHeight();
            }
            else {
                offsetY += button.getHeight() + button.getHeight() / 10f;
                first = false;
            }
            attachChild(button);
        }
    }


}
