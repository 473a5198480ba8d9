/*
 * Root scene that builds the app's shell in two update-thread passes. The first pass creates fonts
 * and a black loading cover on the camera HUD. 100 ms later the second pass clears the cache if
 * flagged, loads fonts, textures and looping music, and sets the background. It then opens either
 * a menu or a game to restore as its single child scene. The scene publishes its screen dimensions
 * into Const statics that other scenes read, and forwards resize, back and menu events to
 * whichever child scene is active.
 */
package com.telralin.crossme.scenes;

import android.opengl.GLES20;
import android.os.Handler;

import com.telralin.crossme.Main;
import com.telralin.crossme.andengine.FontManager;
import com.telralin.crossme.andengine.Loader;
import com.telralin.crossme.andengine.Unloader;
import com.telralin.crossme.scenes.game.GameScene;
import com.telralin.crossme.utils.Const;
import com.telralin.crossme.utils.Preferences;
import com.telralin.crossme.utils.Utils;
import com.telralin.crossmecolor.premium.R;

import java.io.IOException;

import org.anddev.andengine.audio.music.MusicFactory;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.background.SpriteBackground;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.entity.util.FPSLogger;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.util.Debug;

public class MainScene extends BaseScene {
    private boolean showFps = false;
    private Text text;
    private Sprite bg;
    /**
     * Created with the default constructor, so it posts to the Looper of the thread that
     * constructs this scene.
     */
    private Handler handler = new Handler();
    /**
     * Runs on the Handler's thread after the delay, then hops onto the engine update thread for
     * the heavy loading; the context check skips initialization if context has been cleared in the
     * meantime.
     */
    private Runnable initTask = new Runnable() {
        public void run() {
            engine.runOnUpdateThread(new Runnable() {
                public void run() {
                    if (context != null) {
                        initDelayed();
                    }
                }
            });
        }
    };

    public MainScene(Main context) {
        super(null, 0, 0, context.cameraWidth, context.cameraHeight);
        // The scene has no parent above it, so it acts as its own parent.
        parent = this;
        this.context = context;

        // Must run before any layout below, because setSizes fills the Const values that loadBg
        // and other scenes read.
        init();

        setBackgroundEnabled(true);
        setVisible(true);
        setShowAnimationEnterEnabled(false);

        // Fonts and the cover are made first on the update thread so the loading text exists; the
        // rest of loading is deferred 100 ms through initTask.
        engine.runOnUpdateThread(new Runnable() {
            public void run() {
                context.fonts = new FontManager(context);
                fonts = context.fonts;
                loadCover();
                handler.postDelayed(initTask, 100);
            }
        });
    }

    protected void init() {
        super.init();

        setSizes();
    }

    private void setSizes() {
        Const.screenSize = cameraSizeExt;
        Const.screenWidth = width;
        Const.screenHeight = height;
        // screenMin and screenMax hold the short and long sides, e.g. 800x480 gives 480 and 800.
        Const.screenMin = width < height ? width : height;
        Const.screenMax = width > height ? width : height;
    }

    public void updateSize(int x, int y, int width, int height) {
        super.updateSize(x, y, width, height);

        setSizes();

        // Skipped until the first update-thread pass has built cover and text, which that same
        // pass creates.
        if (cover != null) {
            cover.setSize(width, height);
            text.setPosition((width - text.getWidth()) / 2, (height - text.getHeight()) / 2);
            if (hasChildScene()) {
                // A menu keeps its own width and is re-centered, e.g. width 800 with a 480-wide
                // menu gives left 160; any other child fills the whole scene.
                if (getChildScene() instanceof MenuScene) {
                    int left = (width - getChildScene().width) / 2;
                    getChildScene().updateSize(left, 0, getChildScene().width, height);
                } else {
                    getChildScene().updateSize(0, 0, width, height);
                }
            }
        }
    }

    private void initDelayed() {
        // The flag is reset before clearing, so each request clears the cache once.
        if (Preferences.getIsNeedToClearCache(context)) {
            Preferences.setIsNeedToClearCache(context, false);
            Utils.clearCache(context);
        }

        // load fonts
        fonts.loadFonts();

        //load textures
        context.loader = new Loader(context, this);
        // Kept in both the activity and this scene; loadBg reads loader.texBg, so this must come
        // before load().
        loader = context.loader;

        // load musics
        MusicFactory.setAssetBasePath("mfx/");
        // On failure the error is only logged and loading continues without music.
        try {
            context.music = MusicFactory.createMusicFromAsset(engine.getMusicManager(), context, "koto.mp3");
            context.music.setLooping(true);
            context.music.setVolume(0.05f);
        } catch (final IOException e) {
            Debug.e(e);
        }

        // load my scene
        load();

        // show menu or game
        if (Preferences.getNeedToRestoreGame(context) == -1) {
            // The menu is as wide as the shorter side and centered, e.g. 800x480 gives w 480 and
            // left 160.
            int w = Math.min(width, height);
            MenuScene menu = new MenuScene(this, (width - w) / 2, 0, w, height);
            setChildScene(menu);
            menu.setShowAnimationEnterEnabled(false);
            menu.setIsLaunch(true);
            menu.load();
        } else {
            GameScene gameScene = new GameScene(this, Preferences.getNeedToRestoreGame(context));
            setChildScene(gameScene);
            gameScene.load();
        }
    }

    public void onBack() {
        // When isOnBackAvailable is false the key is ignored; otherwise the child handles it, and
        // with no child the activity finishes.
        if (isOnBackAvailable()) {
            if (hasChildScene()) {
                getChildScene().onBack();
            } else {
                context.finish();
            }
        }
    }

    public void onMenu() {
        if (isOnBackAvailable()) {
            if (hasChildScene()) {
                getChildScene().onMenu();
            }
        }
    }

    private void loadCover() {
        // Full-screen black rectangle that consumes touches while its alpha is non-zero, blocking
        // what lies beneath; at alpha 0 touches pass through.
        cover = new Rectangle(0, 0, width, height) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                return getAlpha() != 0f;
            }
        };
        cover.setColor(0f, 0f, 0f);
        cover.setUserData(true);

        // loading text
        text = new Text(0, 0, fonts.getMedium(), getString(R.string.loading));
        text.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        text.setColor(1, 1, 1);
        text.setPosition((width - text.getWidth()) / 2, (height - text.getHeight()) / 2);
        cover.attachChild(text);

        // Attached to the camera HUD rather than this scene, so it draws above the scene's own
        // content.
        camera.getHUD().attachChild(cover);
        camera.getHUD().registerTouchArea(cover);
    }

    public void load() {
        loadBg();

        // fps
        if (showFps) {
            final FPSLogger fpsCounter = new FPSLogger(10f);
            engine.registerUpdateHandler(fpsCounter);

            // Capacity is the placeholder's length, 10 characters, leaving room for readings of up
            // to five characters after "FPS: ".
            final ChangeableText fpsText = new ChangeableText(0, 0, fonts.getMedium(), "FPS: XXXXX", "FPS: XXXXX".length());
            Rectangle rect = new Rectangle(0, height - fpsText.getHeight(), fpsText.getWidth(), fpsText.getHeight());
            rect.setColor(1, 1, 1, 0.4f);
            rect.attachChild(fpsText);
            rect.setUserData(1);

            // Inserted at HUD index 0 so entities attached earlier, such as the cover, draw over
            // it.
            camera.getHUD().attachChild(rect, 0);
            // Repeating timer that refreshes the label every 0.05 seconds.
            engine.registerUpdateHandler(new TimerHandler(0.05f, true, new ITimerCallback() {
                public void onTimePassed(final TimerHandler pTimerHandler) {
                    fpsText.setText("FPS: " + fpsCounter.getFPS());
                }
            }));
        }
    }

    private void loadBg() {
        bg = new Sprite(0, 0, loader.texBg);
        // Both sides are set to the longer screen side so the square background covers the screen
        // in either orientation.
        bg.setWidth(Const.screenMax);
        bg.setHeight(Const.screenMax);
        setBackground(new SpriteBackground(bg));
    }

    @Override
    public void onDestroySafely() {
        // Frees this scene's own entities before the base class tears down the rest.
        Unloader.unload(bg);
        Unloader.unload(text);
        Unloader.unload(cover);

        super.onDestroySafely();
    }
}
