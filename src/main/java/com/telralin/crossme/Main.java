/*
 * Runs the game as an AndEngine activity. At creation it settles launch and version preferences
 * and the opened crossword set. It then builds a portrait camera and a 30 fps engine sized to the
 * display, and passes keys, pause and resume to MainScene. Most Android lifecycle callbacks at the
 * end call their matching ...Main method first and the Kiwi hook second. Scene, fonts, loader,
 * Waker and the billing service are released together by tearDown, and the isDestroied flag keeps
 * onDestroyMain from running it again after a finishing pause already did.
 */
package com.telralin.crossme;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.amazon.android.Kiwi;
import com.flurry.android.FlurryAgent;
import com.telralin.crossme.andengine.FontManager;
import com.telralin.crossme.andengine.GradCamera;
import com.telralin.crossme.andengine.Loader;
import com.telralin.crossme.andengine.Unloader;
import com.telralin.crossme.andengine.Waker;
import com.telralin.crossme.billing.BillingService;
import com.telralin.crossme.billing.BillingUtils;
import com.telralin.crossme.scenes.MainScene;
import com.telralin.crossme.utils.FlurryWrapper;
import com.telralin.crossme.utils.Preferences;
import com.telralin.crossme.utils.Utils;

import java.util.ArrayList;

import org.anddev.andengine.audio.music.Music;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.LimitedFPSEngine;
import org.anddev.andengine.engine.camera.hud.HUD;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.WakeLockOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.extension.input.touch.controller.MultiTouch;
import org.anddev.andengine.extension.input.touch.controller.MultiTouchController;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class Main extends BaseGameActivity
{
    public Music music;

    public Loader loader;
    public FontManager fonts;

    public int cameraWidth, cameraHeight;
    public GradCamera camera;
    protected MainScene scene;

    private BillingService billingService;
    private boolean isDestroied;
    private Unloader unloader;
    
    protected void onCreateMain(Bundle aSavedInstanceState)
    {
        super.onCreate(aSavedInstanceState);

        // When getIsFirstLaunchOld is false but the first-launch flag is still set, an analytics
        // event is logged and the flag is cleared. Clearing it skips the version stamp below, so
        // compareVersions still sees the stored version and can run its upgrade steps.
        if(!Preferences.getIsFirstLaunchOld(this) &&
            Preferences.getIsFirstLaunch(this))
        {
            FlurryAgent.onEvent("First Launch from Free Version");
            Preferences.setIsFirstLaunch(this, false);
        }

        if(!Preferences.getIsFirstLaunchOld2(this) &&
            Preferences.getIsFirstLaunch(this))
        {
            Preferences.setIsFirstLaunch(this, false);
        }

        // Only a launch that keeps the flag stamps the current version up front. compareVersions
        // then finds old and new equal and skips every upgrade branch.
        if(Preferences.getIsFirstLaunch(this))
        {
            Preferences.setVersion(this, Utils.getVersion());
        }

        compareVersions();
        
        // Rebuilds the opened crossword set on the shared CrossMe.cw before any scene exists.
        CrossMe.cw.updateOpenedCws();

        unloader = new Unloader(this);

        // Vibration is switched off in the stored preferences whenever CrossMe.is reports 2, 3, 6
        // or 7, and this happens on every creation.
        if(CrossMe.is(2) || CrossMe.is(3) || CrossMe.is(6) || CrossMe.is(7))
        {
            Preferences.setVibrate(this, false);
        }
    }

    @Override
    public void onLoadComplete()
    {
        // The Waker instance is not kept here; later code reaches it through Waker.inst().
        new Waker(this);
        checkPacks();
    }

    @Override
    public Engine onLoadEngine()
    {
        // init must run first so that cameraWidth and cameraHeight hold the display size used by
        // the camera and the resolution policy.
        init();
        camera = new GradCamera(0, 0, cameraWidth, cameraHeight);
        camera.setHUD(new HUD());
        final EngineOptions engineOptions = new EngineOptions(true,
                EngineOptions.ScreenOrientation.PORTRAIT, new RatioResolutionPolicy(
                        cameraWidth, cameraHeight), camera);

        engineOptions.setNeedsMusic(true);
        engineOptions.getRenderOptions().disableExtensionVertexBufferObjects();

        final LimitedFPSEngine engine = new LimitedFPSEngine(engineOptions, 30);

        // Multi-touch support is recorded in Preferences for other code to read. Any exception
        // from the check is treated as no support.
        try
        {
            if (MultiTouch.isSupported(this))
            {
                Preferences.setIsMultiTouch(this, true);
                engine.setTouchController(new MultiTouchController());
            }
            else
            {
                Preferences.setIsMultiTouch(this, false);
            }
        }
        catch (final Exception e)
        {
            Preferences.setIsMultiTouch(this, false);
            e.printStackTrace();
        }

        return engine;
    }

    @Override
    public void onConfigurationChanged(Configuration aConfig)
    {
        super.onConfigurationChanged(aConfig);

        // Re-reads the display size after a configuration change and pushes it to the camera
        // bounds, the engine's resolution policy and the scene.
        init();

        if (camera != null)
        {
            camera.mMinX = 0;
            camera.mMinY = 0;
            camera.mMaxX = cameraWidth;
            camera.mMaxY = cameraHeight;
        }

        if (getEngine() != null)
        {
            getEngine().getEngineOptions().mResolutionPolicy = new RatioResolutionPolicy(
                cameraWidth, cameraHeight);
        }

        if (scene != null)
        {
            // The resize is posted to the engine's update thread rather than run on the thread
            // that delivered the change.
            getEngine().runOnUpdateThread(new Runnable()
            {
                public void run()
                {
                    scene.updateSize(0, 0, cameraWidth, cameraHeight);
                }
            });
        }
    }

    @Override
    public void onLoadResources()
    {
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
    }

    @Override
    public Scene onLoadScene()
    {
        scene = new MainScene(this);
        return scene;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back and menu go to the scene, but the method still returns false and does not call
        // super. Volume keys count as consumed only when the scene accepts them; otherwise super
        // handles them.
        boolean isKeyConsumed = false;
        if(keyCode == KeyEvent.KEYCODE_BACK && scene != null)
        {
            scene.onBack();
        }
        else if(keyCode == KeyEvent.KEYCODE_MENU && scene != null)
        {
            scene.onMenu();
        }
        else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP && scene != null &&
                scene.onVolumeUp())
        {
            isKeyConsumed = true;
        }
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && scene != null &&
                scene.onVolumeDown())
        {
            isKeyConsumed = true;
        }
        else
        {
            isKeyConsumed = super.onKeyDown(keyCode, event);
        }

        return isKeyConsumed;
    }

    public void onPauseMain()
    {
        super.onPause();
        // Teardown happens at the pause of a finishing activity, so resources are released before
        // onDestroy arrives.
        if(isFinishing())
        {
            tearDown();
        }
    }

    public void onDestroyMain()
    {
        super.onDestroy();
        // Skips teardown when onPauseMain has already run it.
        if(!isDestroied)
        {
            tearDown();
        }
    }

    private void tearDown()
    {
        // Set first so that a later onDestroyMain skips this method.
        isDestroied = true;
        if(scene != null)
        {
            scene.onDestroySafely();
            scene = null;
        }

        if(fonts != null)
        {
            fonts.onDestroy();
            fonts = null;
        }

        if(loader != null)
        {
            loader.onDestroy();
            loader = null;
        }
        music = null;
        camera = null;

        if(Waker.inst() != null)
        {
            Waker.inst().onDestroy();
        }

        if(billingService != null)
        {
            billingService.unbind();
        }
        // unloader is created in onCreateMain, so this relies on creation having completed.
        unloader.onDestroy();
    }

    protected void onStartMain()
    {
        super.onStart();
        // Analytics sessions are opened and closed only when CrossMe.release is set.
        if(CrossMe.release)
        {
            FlurryWrapper.start_flurry_session(this);
        }
    }
    
    protected void onStopMain()
    {
        super.onStop();
        if(CrossMe.release)
        {
            FlurryWrapper.stop_flurry_session(this);
        }
    }
    
    public void onPauseGame()
    {
        super.onPauseGame();
        if(music != null)
        {
            music.pause();
        }
        if(scene != null)
        {
            scene.onPause();
        }
        Waker.inst().onPause();
    }

    public void onResumeGame()
    {
        super.onResumeGame();
        if(scene != null)
        {
            scene.onResume();
        }
        Waker.inst().onResume();
    }

    /**
     * Display.getWidth and getHeight report the current orientation, so the two values swap after
     * a rotation.
     */
    private void init()
    {
        Display display = getWindowManager().getDefaultDisplay();
        cameraWidth = display.getWidth();
        cameraHeight = display.getHeight();
    }

    @Override
    public void releaseWakeLock()
    {
        // For 3 and 7 the keep-screen-on flag is never touched. For the others, engine wake-lock
        // requests map to that window flag instead of a system wake lock.
        if(!CrossMe.is(3) && !CrossMe.is(7))
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void acquireWakeLock(WakeLockOptions aWakeLockOptions)
    {
        if(!CrossMe.is(3) && !CrossMe.is(7))
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void checkPacks()
    {
        // For 0 and 4, a billing service is started to restore past transactions, but only while
        // billing is not yet initialized. tearDown unbinds it.
        if(CrossMe.is(0) || CrossMe.is(4))
        {
            if(!BillingUtils.getInitialized(this))
            {
                billingService = new BillingService();
                billingService.setContext(this);
                billingService.restoreTransactionsOnly();
            }
        }
    }

    private void compareVersions()
    {
        int oldVersion = Preferences.getVersion(this);
        int newVersion = Utils.getVersion();

        // Runs only when the stored version differs from the current one, and only the first
        // matching branch applies. For example, a stored 0 resets crosswords 204 and 211 but not
        // 239, while a stored 3 resets only 239.
        if(oldVersion != newVersion)
        {
            if(!CrossMe.isColor())
            {
                if(oldVersion < 1)
                {
                    Preferences.setIsNeedToClearCache(this, true);
                    // An empty saved list makes CrosswordsOriginal.loadPuzzle return null for
                    // these ids, so they start from an empty grid, and their solved flag is
                    // cleared.
                    Preferences.setCrossword(this, 204, new ArrayList<Integer>());
                    Preferences.setSolved(this, 204, false);
                    Preferences.setCrossword(this, 211, new ArrayList<Integer>());
                    Preferences.setSolved(this, 211, false);
                }
                else if(oldVersion < 2)
                {
                    // Users with more than 10 launches are marked as having already seen the rate
                    // dialog.
                    if(Preferences.getLaunchCount(this) > 10)
                    {
                        Preferences.setIsRateDialogShowed(this, true);
                    }
                }
                else if(oldVersion < 4)
                {
                    Preferences.setCrossword(this, 239, new ArrayList<Integer>());
                    Preferences.setSolved(this, 239, false);
                }
            }
            // The new version is stored even when CrossMe.isColor() is true and every upgrade
            // branch is skipped.
            Preferences.setVersion(this, newVersion);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //////////////////////// kiwi methods /////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Kiwi gets the first chance at the result; the base handling runs only when Kiwi does not
        // claim it.
        if (!Kiwi.onActivityResult(this, requestCode, resultCode, data))
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onCreate(Bundle savedInstanceState)
    {
        // The app's own setup runs before Kiwi.onCreate.
        onCreateMain(savedInstanceState);
        Kiwi.onCreate(this, true);
    }

    public Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        // A dialog from Kiwi takes precedence, and the base dialog is used only when Kiwi returns
        // null.
        if ((dialog = Kiwi.onCreateDialog(this, id)) != null)
        {
            return dialog;
        }
        else
        {
            return super.onCreateDialog(id);
        }
    }

    public Dialog onCreateDialog(int id, Bundle args)
    {
        Dialog dialog = null;
        // Kiwi receives only the id; args are passed on to the base method alone.
        if ((dialog = Kiwi.onCreateDialog(this, id)) != null)
        {
            return dialog;
        }
        else
        {
            return super.onCreateDialog(id, args);
        }
    }

    public void onDestroy()
    {
        onDestroyMain();
        Kiwi.onDestroy(this);
    }

    public void onPause()
    {
        onPauseMain();
        Kiwi.onPause(this);
    }

    public void onResume()
    {
        // Unlike the other lifecycle callbacks, resume has no ...Main step and calls the
        // superclass directly.
        super.onResume();
        Kiwi.onResume(this);
    }

    public void onStart()
    {
        onStartMain();
        Kiwi.onStart(this);
    }

    public void onStop()
    {
        onStopMain();
        Kiwi.onStop(this);
    }
}
