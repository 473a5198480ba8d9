/*
 * Base for scenes whose content sits inside one ScrollableRectangle covering the scene's area.
 * load() creates that rectangle, and the overloads below route attached shapes and touch areas
 * into it instead of the scene. load() must run before updateSize has any effect and before
 * onDestroySafely, which dereferences scrollRect.
 */
package com.telralin.crossme.scenes;

import com.telralin.crossme.andengine.ScrollableRectangle;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.shape.RectangularShape;

public abstract class ScrollableScene extends BaseScene {
    protected ScrollableRectangle scrollRect;

    private float pos;

    public ScrollableScene(BaseScene parent, int x, int y, int width, int height) {
        this(parent, x, y, width, height, 0);
    }

    /**
     * pos is the initial scroll position, applied once the rectangle is built in load().
     */
    public ScrollableScene(BaseScene parent, int x, int y, int width, int height, float pos) {
        super(parent, x, y, width, height);
        this.pos = pos;
    }

    @Override
    public void load() {
        super.load();

        scrollRect = new ScrollableRectangle(context, this, x, y, width, height);
        scrollRect.setScrollPosition(pos);
        // super.attachChild is used because this class's own attachChild(RectangularShape) would
        // forward scrollRect into itself.
        super.attachChild(scrollRect);

        // register touch event scroll
        super.registerTouchArea(scrollRect);
    }

    public void updateSize(int x, int y, int width, int height) {
        // Resizes are ignored until load() has created scrollRect.
        if (scrollRect != null) {
            super.updateSize(x, y, width, height);

            // The child scene is given the same bounds as this scene.
            scrollRect.setSize(x, y, width, height);

            if (hasChildScene()) {
                getChildScene().updateSize(x, y, width, height);
            }
        }
    }

    @Override
    public void onDestroySafely() {
        scrollRect.onDestroy();

        super.onDestroySafely();
    }

    public void attachChild(RectangularShape pChild) {
        scrollRect.attachChild(pChild);
    }

    public void attachChildToScroll(IEntity pEntity) {
        scrollRect.attachChildToScroll(pEntity);
    }

    public void registerTouchAreaScroll(Scene.ITouchArea pTouchArea) {
        scrollRect.registerTouchArea(pTouchArea);
    }
}
