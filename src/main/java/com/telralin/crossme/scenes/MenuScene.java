package com.telralin.crossme.scenes;

import com.telralin.crossme.CrossMe;
import com.telralin.crossme.andengine.BitmapLoader;
import com.telralin.crossme.andengine.BitmapTextureAtlasSource;
import com.telralin.crossme.andengine.Unloader;
import com.telralin.crossme.utils.Preferences;
import com.telralin.crossme.utils.Utils;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * Host of the menu pages, a child of MainScene. It shows the logo and the label at the top, and
 * the pages (main menu, levels, puzzle lists, settings, sync, credits) below them replace each
 * other inside it through changeScene.
 */
public class MenuScene extends BaseScene {
    /**
     * Mode 0 opens the main menu; mode 2 opens the puzzle list of the given level.
     */
    public static final int MODE_MENU = 0;
    public static final int MODE_CROSSWORDS = 2;

    private int mode;
    private int level;
    private boolean isLaunch;
    private int top;
    private BitmapTextureAtlas atlas;
    private TextureRegion texLogo, texLabel;
    private Sprite logo, label;

    public MenuScene(BaseScene parent, int x, int y, int width, int height) {
        this(parent, x, y, width, height, MODE_MENU, 0);
    }

    public MenuScene(BaseScene parent, int x, int y, int width, int height, int mode, int level) {
        super(parent, x, y, width, height);
        this.mode = mode;
        this.level = level;
        // The pages fade the cover out when they start, so the menu itself does not.
        setShowAnimationEnterEnabled(false);
    }

    /**
     * Only the menu built at launch shows the launch-count dialogs.
     */
    public void setIsLaunch(boolean isLaunch) {
        this.isLaunch = isLaunch;
    }

    @Override
    public void load() {
        loadTextures();

        logo = new Sprite(0, 0, texLogo);
        label = new Sprite(0, 0, texLabel);
        attachChild(logo);
        attachChild(label);
        setPositions();

        BaseScene page;
        if (mode == MODE_CROSSWORDS) {
            CwScene cwScene = new CwScene(this, x, top, width, height - top, level, Preferences.getCwScrollPosition(context));
            cwScene.setPage(Preferences.getCwPage(context, level));
            page = cwScene;
        } else {
            page = new ButtonsScene(this, x, top, width, height - top, isLaunch);
        }
        page.load();
        setChildScene(page, false, false, false);
        page.onLoadComplete();

        playMusic();
    }

    private void loadTextures() {
        // This build is a premium one unless it is one of the two free builds.
        boolean premium = !CrossMe.is(0) && !CrossMe.is(4);
        BitmapTextureAtlasSource logoSource = BitmapLoader.getLogoSource(context, cameraSizeExt);
        BitmapTextureAtlasSource labelSource = BitmapLoader.getLabelSource(context, width, premium);

        atlas = loadAtlas(Utils.getPowerOfTwo(Math.max(logoSource.getWidth(), labelSource.getWidth())),
                Utils.getPowerOfTwo(logoSource.getHeight() + labelSource.getHeight() + 2),
                TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        texLogo = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlas, logoSource, 0, 0);
        texLabel = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlas, labelSource, 0, logoSource.getHeight() + 2);

        engine.getTextureManager().loadTextures(atlas);
    }

    /**
     * The logo and the label are centred above the page, which takes the rest of the height.
     */
    private void setPositions() {
        logo.setPosition(x + (width - logo.getWidth()) / 2, y);
        label.setPosition(x + (width - label.getWidth()) / 2, y + logo.getHeight());
        top = y + (int) (logo.getHeight() + label.getHeight());
    }

    @Override
    public void updateSize(int x, int y, int width, int height) {
        super.updateSize(x, y, width, height);

        if (logo != null) {
            setPositions();
            if (hasChildScene()) {
                getChildScene().updateSize(x, top, width, height - top);
            }
        }
    }

    @Override
    public void onBack() {
        if (hasChildScene()) {
            getChildScene().onBack();
        }
    }

    @Override
    public void onDestroySafely() {
        Unloader.unload(logo);
        Unloader.unload(label);
        Unloader.unload(texLogo);
        Unloader.unload(texLabel);
        Unloader.unload(atlas);

        super.onDestroySafely();
    }
}
