/*
 * A base scene for AndEngine that stores its bounds and takes the shared engine, camera, fonts,
 * loader and a HUD "cover" rectangle from its parent's context. It runs the cover fades between
 * scenes. Subclasses create texture atlases through loadAtlas. Each atlas stays pending until its
 * listener reports it loaded to hardware, and the scene becomes visible only when none are
 * pending. changeScene fades the cover in, then on the update thread destroys the current child,
 * loads the new scene and attaches it. The new scene's second draw starts its entry fade, which
 * ends in onSceneStart. Pause, resume, menu and volume calls are passed down the chain of child
 * scenes.
 */
package com.telralin.crossme.scenes;

import android.graphics.Rect;

import com.telralin.crossme.Main;
import com.telralin.crossme.andengine.FontManager;
import com.telralin.crossme.andengine.GradCamera;
import com.telralin.crossme.andengine.Loader;
import com.telralin.crossme.andengine.Waker;
import com.telralin.crossme.scenes.dialogs.DialogScene;
import com.telralin.crossme.utils.Preferences;
import com.telralin.crossme.utils.Utils;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.ITexture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.ITextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.bitmap.BitmapTexture;
import org.anddev.andengine.util.modifier.IModifier;

public abstract class BaseScene extends Scene {

    /**
     * Scene bounds. A width or height of 0 given to the constructor is replaced by the parent's
     * value in init.
     */
    public int x;
    public int y;
    public int width;
    public int height;
    /**
     * Reference size taken from Utils.getExtSize of the smaller camera dimension; subclasses size
     * their widgets from it.
     */
    public int cameraSizeExt;
    public BaseScene parent;
    /**
     * Last child of the camera HUD, picked up in init. Its Boolean user data is true while an exit
     * fade runs and false once an entry fade starts. Its first child is faded on its own timing.
     */
    public Rectangle cover;
    public Engine engine;
    public GradCamera camera;
    public Loader loader;
    /**
     * True from the start of the exit fade until the new scene is attached; changeScene ignores
     * calls while it is set.
     */
    public boolean isCovered;
    public Main context;
    public FontManager fonts;
    /**
     * Atlases from loadAtlas that have not yet reported being loaded to hardware; a non-empty list
     * means the scene is still waiting.
     */
    private ArrayList<ITexture> textures = new ArrayList<ITexture>();
    protected boolean isCheckAnimationEnter = true;
    private int checkAnimationEnterCount = 0;
    /**
     * When set, checkResume resumes the engine before the entry animation runs, then clears the
     * flag.
     */
    public boolean isPaused;
    /**
     * Removes each loaded atlas from the pending list and calls show when the last one arrives.
     * The unload and load-exception callbacks do nothing.
     */
    protected ITextureAtlas.ITextureAtlasStateListener<IBitmapTextureAtlasSource> textureAtlasStateListener = new ITextureAtlas.ITextureAtlasStateListener<IBitmapTextureAtlasSource>() {
        @Override
        public void onLoadedToHardware(final ITexture pTexture) {
            textures.remove(pTexture);
            if (textures.size() == 0) {
                show();
            }
        }

        @Override
        public void onUnloadedFromHardware(ITexture pTexture) {
        }

        @Override
        public void onTextureAtlasSourceLoadExeption(ITextureAtlas<IBitmapTextureAtlasSource> pTextureAtlas, IBitmapTextureAtlasSource pTextureAtlasSource, Throwable pThrowable) {
        }
    };

    /**
     * The scene starts invisible and only appears through show. init runs inside this constructor,
     * so an override of init runs before any subclass field initializers.
     */
    public BaseScene(BaseScene parent, int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.parent = parent;
        setVisible(false);
        setBackgroundEnabled(false);
        setTouchAreaBindingEnabled(true);
        init();
    }

    /**
     * Only a scene with a parent gets shared references, and the parent must still hold its
     * context (it does not after onDestroySafely).
     */
    protected void init() {
        if (parent != null) {
            if (width == 0) width = parent.width;
            if (height == 0) height = parent.height;
            context = parent.context;
            cameraSizeExt = Utils.getExtSize(context, Math.min(context.cameraWidth, context.cameraHeight));
            fonts = context.fonts;
            engine = context.getEngine();
            camera = context.camera;
            // The cast requires the HUD's last child to be a Rectangle.
            if (camera.getHUD().getChildCount() > 0) cover = (Rectangle) camera.getHUD().getChild(camera.getHUD().getChildCount() - 1);
            loader = context.loader;
        }
    }

    public void load() {

    }

    /**
     * Returns "" once the scene is destroyed and context is null.
     */
    public String getString(int id) {
        if (context != null) return context.getString(id);
        return "";
    }

    /**
     * If atlases are still pending, show is called later from textureAtlasStateListener instead.
     */
    public void onLoadComplete() {
        if (!isWaitForTexture()) {
            show();
        }
    }

    public boolean isWaitForTexture() {
        return textures.size() != 0;
    }

    /**
     * Only stores the values; subclasses override it to re-layout.
     */
    public void updateSize(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void showDialogScene(final DialogScene scene) {
        showDialogScene(scene, true);
    }

    /**
     * The Rect stores width and height in its right and bottom fields, as a snapshot of the bounds
     * to compare against after the swap.
     */
    public void showDialogScene(final DialogScene scene, final boolean isModalUpdated) {
        final Rect rect = new Rect(x, y, width, height);

        engine.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {

                // Only one child scene is kept, so an open dialog is destroyed before the new one
                // is attached.
                if (hasChildScene()) {
                    getChildScene().onDestroySafely();
                    getChildScene().detachSelf();
                }

                scene.load();
                // Draw is not modal, so this scene keeps drawing under the dialog. Touch is always
                // modal, and update is modal only when isModalUpdated is set.
                setChildScene(scene, false, isModalUpdated, true);
                scene.onLoadComplete();

                // If the bounds changed before this ran, updateSize is called again with the
                // current values so overrides can re-layout.
                if (!(rect.left == x && rect.top == y && rect.right == width && rect.bottom == height)) {
                    updateSize(x, y, width, height);
                }
            }
        });
    }

    /**
     * Does nothing while a transition is underway or after destroy, when engine is null. The swap
     * happens only from the exit-fade listener, so it needs a cover.
     */
    public void changeScene(final BaseScene scene) {
        final Rect rect = new Rect(x, y, width, height);
        if (!isCovered) {
            if (engine != null) {
                engine.runOnUpdateThread(new Runnable() {

                    @Override
                    public void run() {
                        showAnimationExit(new IModifier.IModifierListener<IEntity>() {
                            @Override
                            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                                isCovered = true;
                            }

                            @Override
                            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                // Defers the swap to the next update pass instead of doing it
                                // inside the modifier callback.
                                if (engine != null) engine.runOnUpdateThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (hasChildScene()) {
                                            getChildScene().onDestroySafely();
                                            clearChildScene();
                                        }

                                        scene.load();
                                        // Attached with drawing, updates and touches all
                                        // non-modal.
                                        setChildScene(scene, false, false, false);
                                        scene.onLoadComplete();
                                        isCovered = false;
                                        if (!scene.isWaitForTexture()) scene.show();

                                        if (!(rect.left == x && rect.top == y && rect.right == width && rect.bottom == height)) {
                                            updateSize(x, y, width, height);
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Fades from alpha 1 to 0 over 0.3 s; the listener is optional.
     */
    protected IEntityModifier getFadeOutModifier(IModifier.IModifierListener<IEntity> listener) {
        IEntityModifier fadeOutModifier = new AlphaModifier(0.3f, 1.0f, 0.0f);
        if (listener != null) fadeOutModifier.addModifierListener(listener);
        return fadeOutModifier;
    }

    protected IEntityModifier getFadeOutModifier() {
        return getFadeOutModifier(null);
    }

    protected IEntityModifier getFadeInModifier(float alpha, IModifier.IModifierListener<IEntity> listener) {
        // Duration scales with the distance left: starting at alpha 0 it takes 0.25 s, at 0.6 it
        // takes 0.1 s. The listener is added without a null check.
        IEntityModifier fadeInModifier = new AlphaModifier((1f - alpha) / 4f, alpha, 1.0f);
        fadeInModifier.addModifierListener(listener);
        return fadeInModifier;
    }

    protected IEntityModifier getFadeOutLoadingModifier() {
        return new AlphaModifier(0.1f, 1.0f, 0.0f);
    }

    /**
     * Holds for 0.2 s, then goes from the given alpha to 1 over 0.05 s.
     */
    protected IEntityModifier getFadeInLoadingModifier(float alpha) {
        return new SequenceEntityModifier(
                new DelayModifier(0.2f),
                new AlphaModifier(0.05f, alpha, 1.0f));
    }

    public void onBack() {
    }

    public void onPause() {
        if (hasChildScene()) getChildScene().onPause();
    }

    /**
     * Back is allowed only when a cover exists and is either not in an exit fade or already fully
     * transparent. The unboxing requires the cover's user data to hold a Boolean.
     */
    public boolean isOnBackAvailable() {
        if (cover != null && (!(Boolean) cover.getUserData() || cover.getAlpha() == 0f)) return true;
        return false;
    }

    public void onMenu() {
        if (hasChildScene()) getChildScene().onMenu();
    }

    /**
     * Returns the answer of the deepest child scene, or false when there is no child.
     */
    public boolean onVolumeUp() {
        if (hasChildScene()) return getChildScene().onVolumeUp();
        return false;
    }

    public boolean onVolumeDown() {
        if (hasChildScene()) return getChildScene().onVolumeDown();
        return false;
    }

    /**
     * Every child scene must be a BaseScene, or this cast fails.
     */
    @Override
    public BaseScene getChildScene() {
        return (BaseScene) super.getChildScene();
    }

    public void show() {
        setVisible(true);
    }

    public void onResume() {
        if (hasChildScene()) getChildScene().onResume();
    }

    /**
     * Destroys the child chain from the bottom up, then drops shared references. Afterwards
     * changeScene and getString become no-ops, but onDestroy would fail because engine is null.
     */
    public void onDestroySafely() {
        if (hasChildScene()) {
            getChildScene().onDestroySafely();
            clearChildScene();
        }
        detachChildren();
        context = null;
        fonts = null;
        parent = null;
        engine = null;
        camera = null;
        cover = null;
        loader = null;
    }

    /**
     * Defers the teardown to the update thread, like the other scene-graph changes here.
     */
    public void onDestroy() {
        engine.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                onDestroySafely();
            }
        });
    }

    public void playMusic() {
        if (context != null && context.music != null && Preferences.getPlayMusic(context)) {
            context.music.play();
        }
    }

    public void pauseMusic() {
        if (context != null && context.music != null) {
            if (context.music.isPlaying()) context.music.pause();
        }
    }

    /**
     * Each atlas counts as pending until loaded to hardware. Atlases must be created before
     * onLoadComplete so that show waits for them.
     */
    public BitmapTextureAtlas loadAtlas(int width, int height, TextureOptions textureOptions) {
        BitmapTextureAtlas texture = new BitmapTextureAtlas(width, height, textureOptions, textureAtlasStateListener);
        textures.add(texture);
        return texture;
    }

    public BitmapTextureAtlas loadAtlas(int width, int height, BitmapTexture.BitmapTextureFormat bitmapTextureFormat, TextureOptions textureOptions) {
        BitmapTextureAtlas texture = new BitmapTextureAtlas(width, height, bitmapTextureFormat, textureOptions, textureAtlasStateListener);
        textures.add(texture);
        return texture;
    }

    /**
     * First draw: count goes to 1. Second draw: the flag is cleared and the entry fade is
     * scheduled. Re-enabling with setShowAnimationEnterEnabled(true) leaves the count at 1, so the
     * next draw triggers at once.
     */
    protected void checkAnimationEnter() {
        if (isCheckAnimationEnter) {
            // the enter animation starts on the second draw
            if (checkAnimationEnterCount > 0) {
                isCheckAnimationEnter = false;
                checkResume();
            }
            else {
                checkAnimationEnterCount++;
            }
        }
    }

    private void checkResume() {
        context.getEngine().runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                if (isPaused) {
                    context.getEngine().onResume();
                    isPaused = false;
                }
                showAnimationEnter();
            }
        });
    }

    public void setShowAnimationEnterEnabled(boolean value) {
        isCheckAnimationEnter = value;
    }

    /**
     * Makes the cover and its first child opaque instantly, without a fade.
     */
    public void showCover() {
        if (cover != null) {
            cover.setAlpha(1f);
            cover.getChild(0).setAlpha(1f);
        }
    }

    public void showAnimationEnter() {
        if (cover != null) {
            // Clearing the flag lets isOnBackAvailable allow back during the entry fade.
            cover.setUserData(false);
            cover.registerEntityModifier(getFadeOutModifier(new IModifier.IModifierListener<IEntity>() {
                @Override
                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

                }

                @Override
                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                    onSceneStart();
                }
            }));
            // The child's running fades are cleared and its alpha reset before its 0.1 s fade-out
            // starts.
            cover.getChild(0).clearEntityModifiers();
            cover.getChild(0).setAlpha(0f);
            cover.getChild(0).registerEntityModifier(getFadeOutLoadingModifier());
        }
    }

    public void onSceneStart() {

    }

    /**
     * Fades start from the current alphas, so interrupting an entry fade continues from there. A
     * cover at 0.6 reaches 1 in 0.1 s, and the listener fires then.
     */
    public void showAnimationExit(IModifier.IModifierListener<IEntity> listener) {
        if (cover != null) {
            cover.setUserData(true);
            float alpha = cover.getAlpha();
            float childAlpha = cover.getChild(0).getAlpha();
            cover.clearEntityModifiers();
            cover.registerEntityModifier(getFadeInModifier(alpha, listener));
            cover.getChild(0).clearEntityModifiers();
            cover.getChild(0).registerEntityModifier(getFadeInLoadingModifier(childAlpha));
        }
    }

    @Override
    protected void onManagedDraw(GL10 pGL, Camera pCamera) {
        super.onManagedDraw(pGL, pCamera);

        // Runs after every frame is drawn, which is how the second draw is detected.
        checkAnimationEnter();
    }

    @Override
    public boolean onSceneTouchEvent(TouchEvent pSceneTouchEvent) {
        // Only ACTION_DOWN notifies Waker, and it happens before normal touch dispatch.
        if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) Waker.inst().touch();
        return super.onSceneTouchEvent(pSceneTouchEvent);
    }
}
