/*
 * Builds and runs every drawable of a puzzle screen: the tiled background and frame, the grid of
 * cell boxes, the row and column numbers, the clock and battery indicator, and the on-screen
 * buttons. The constructor runs the load steps in a fixed order because later steps read
 * rectangles and groups that earlier steps leave in fields. loadBackground records the grid and
 * number-area rectangles that loadBoxes and loadNumbers place sprites against, and loadHud needs
 * the undo sprite before it builds the Chooser. The top and left number panels sit in their own
 * sprite groups, so the arrow buttons can slide them into view while a finger is held and snap
 * them back on release. onDestroy undoes the setup and unloads sprites before the textures they
 * draw from.
 */
package com.telralin.crossme.scenes.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.Settings;

import com.telralin.crossme.CrossMe;
import com.telralin.crossme.Crossword;
import com.telralin.crossme.Main;
import com.telralin.crossme.andengine.Box;
import com.telralin.crossme.andengine.GradCamera;
import com.telralin.crossme.andengine.Unloader;
import com.telralin.crossme.scenes.dialogs.GameMenuDialogScene;
import com.telralin.crossme.scenes.dialogs.RulesDialogScene;
import com.telralin.crossme.utils.Preferences;
import com.telralin.crossmecolor.premium.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.anddev.andengine.engine.camera.hud.HUD;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.MoveXModifier;
import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.batch.SpriteGroup;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.opengl.vertex.RectangleVertexBuffer;
import org.anddev.andengine.util.modifier.IModifier;

public class GameSceneSprites {
	
	private Main context;
	private GameScene game;
	private GradCamera camera;
	
	public int widthField;
	public int heightField;
	
	public GameSceneTextures textures;
	
	/**
	 * Copies the scene's context and camera, then builds everything in one pass; the object is
	 * fully usable only after the constructor returns.
	 */
	public GameSceneSprites(GameScene game) {
		this.context = game.context;
		this.game = game;
		this.camera = game.camera;
		
		// The field size must exist before loadBackground, which sizes the full-width borders and
		// the frame from widthField and heightField; it is also written back to game so the scene
		// sees the same numbers.
		this.widthField = getFieldWidth();
		this.heightField = getFieldHeight();
		
		this.game.widthField = widthField;
		this.game.heightField = heightField;
		
		this.textures = new GameSceneTextures(game);
		
		// Order matters: loadBackground sets field, fieldTop and fieldLeft, which loadBoxes and
		// loadNumbers read, and creates staffGroup, which loadInfo attaches the battery to;
		// loadHud builds the Chooser, whose constructor reads the undo sprite created earlier in
		// the same method.
		loadBackground();
		loadBoxes();
		loadInfo();
		loadNumbers();
		loadHud();
	}
	
	/**
	 * Stored as user data on sprites in numGroupTop and numGroupLeft, so code walking those groups
	 * can tell digit sprites from the hidden cross sprites that share them.
	 */
	public static final int TYPE_NUMBER = 0;
	public static final int TYPE_CROSS = 1;
	
	protected SpriteGroup frameGroup;
	protected SpriteGroup borderGroup;
	protected SpriteGroup fieldGroup;
	
	protected SpriteGroup staffGroup;
	protected SpriteGroup fieldGroupTop;
	protected SpriteGroup fieldGroupLeft;
	protected SpriteGroup borderGroupTop;
	protected SpriteGroup borderGroupLeft;
	
	protected SpriteGroup boxes;
	
	protected SpriteGroup hudGroup;
	protected HUD hud;
	
	protected Sprite ringSelf;
	protected Rectangle ring;
	
	/**
	 * Keys are hNumCount plus the column index for the top side and the negated key for the
	 * doubled bottom side; each list holds one cross sprite per number in that column. leftNumMap
	 * uses vNumCount plus the row index in the same way.
	 */
	public Map<Integer, ArrayList<Sprite>> topNumMap = new HashMap<Integer, ArrayList<Sprite>>();
	public Map<Integer, ArrayList<Sprite>> leftNumMap = new HashMap<Integer, ArrayList<Sprite>>();
	
	/**
	 * loadBoxes gives each box the id col + row * hBoxCount and attaches them in that same
	 * row-major order, so the child index equals the id; an id at or beyond the child count yields
	 * null.
	 */
	public Box getBox(int id) {
		if (id < boxes.getChildCount())
			return (Box) boxes.getChild(id);
		else return null;
	}
	
	/**
	 * Pixel thickness of one border strip. NUMBER_WIDTH is the step from the first to the second
	 * digit of a two-digit number.
	 */
	public static final int BORDER = 3;
	public static final int NUMBER_WIDTH = 22;
	public static final int NUMBER_HEIGHT = 36;
	
	/**
	 * Adds the left number area, the grid and, when doubling is on, the right number area, plus
	 * one BORDER after any part whose count is not a multiple of 5. Example: hNumCount 3,
	 * hBoxCount 10, no doubling gives widthNums + 3 + widthBoxes; with doubling and hBoxCount 12
	 * it is widthNums + 3 + widthBoxes + 3 + widthNums + 3.
	 */
	public int getFieldWidth() {
		int result = game.widthNums;
		if (game.hNumCount % 5 != 0)
			result += BORDER;
		result += game.widthBoxes;
		if (game.isDoublingNums) {
			if (game.hBoxCount % 5 != 0)
				result += BORDER;
			result += game.widthNums;
			if (game.hNumCount % 5 != 0)
				result += BORDER;
		} else {
			if (game.hBoxCount % 5 != 0)
				result += BORDER;
		}
		return result;
	}

	/**
	 * Same rule as getFieldWidth on the vertical axis, using vNumCount, vBoxCount, heightNums and
	 * heightBoxes.
	 */
	public int getFieldHeight() {
		int result = game.heightNums;
		if (game.vNumCount % 5 != 0)
			result += BORDER;
		result += game.heightBoxes;
		if (game.isDoublingNums) {
			if (game.vBoxCount % 5 != 0)
				result += BORDER;
			result += game.heightNums;
			if (game.vNumCount % 5 != 0)
				result += BORDER;
		} else {
			if (game.vBoxCount % 5 != 0)
				result += BORDER;
		}
		return result;
	}
	
	protected Text sourceText;
	protected Text labelText;
	protected ChangeableText timeText;
	protected AnimatedSprite battery;
	private SimpleDateFormat sdfTime;
	private Calendar calendarTime;
	
	protected Rectangle topNumArrow;
	protected Rectangle leftNumArrow;
	
	protected Sprite selector;
	protected Sprite selectorHeader;
	
	protected Sprite menu;
	protected Sprite question;
	protected Sprite undo;

	/**
	 * Null unless game.isColor; one selector per crossword color, indexed by color id.
	 */
	private PressedRect[] colorSelectors;
	
	private Chooser chooser;
	
	/**
	 * Re-lays the buttons against the current game.width and game.height. A button turned off in
	 * preferences has width and height 0, so a hidden menu leaves question flush with the right
	 * edge. Finally it re-evaluates the arrows and retracts any number panel left out.
	 */
	public void updatePosition() {
		float x = game.width - menu.getWidth();
		menu.setPosition(x, 0);
		x -= question.getWidth();
		question.setPosition(x, 0);
		undo.setPosition(0, game.height - undo.getHeight());
		chooser.setPosition(0, game.height - undo.getHeight() - chooser.getHeight());
		updatePositionColors();
		checkNumbersArrows();
		hideNumbers();
	}
	
	public void setHudVisible(boolean visible) {
		setHudVisible(visible, false);
	}
	
	/**
	 * Hiding the HUD hides the arrows at once, but showing it lets checkNumbersArrows decide, so
	 * an arrow comes back only when the camera position calls for it.
	 */
	public void setHudVisible(boolean visible, boolean unload) {
		if (!visible) {
			topNumArrow.setVisible(visible);
			leftNumArrow.setVisible(visible);
		} else checkNumbersArrows();
		// The ring is hidden on both paths; only showRing makes it visible again.
		ring.setVisible(false);
		for (int i = 0; i < hudGroup.getChildCount(); i++)
			hudGroup.getChild(i).setVisible(visible);
		if (colorSelectors != null)
			for (PressedRect pressedRect : colorSelectors)
				pressedRect.setVisible(visible);
		chooser.setVisible(visible);
		// With unload set, the touch areas are removed on the engine's update thread rather than
		// on the caller's thread. The entities stay attached and only stop taking touches.
		if (!visible && unload) {
			game.engine.runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					hud.unregisterTouchArea(topNumArrow);
					hud.unregisterTouchArea(leftNumArrow);
					hud.unregisterTouchArea(ring);
					for (int i = 0; i < hudGroup.getChildCount(); i++)
						hud.unregisterTouchArea((Sprite) hudGroup.getChild(i));
					if (colorSelectors != null)
						for (PressedRect pressedRect : colorSelectors)
							hud.unregisterTouchArea(pressedRect);
					hud.unregisterTouchArea(chooser);
				}
			});
		}
	}
	
	private ArrayList<Sprite> listSlashes = new ArrayList<Sprite>();
	
	/**
	 * Returns the live list that loadNumbers fills with every cross sprite from all sides, not a
	 * copy.
	 */
	public ArrayList<Sprite> getSlashes() {
		return this.listSlashes;
	}
	
	/**
	 * Tears down in dependency order: time and battery hooks, texts, background groups, boxes,
	 * number groups, HUD, lookup maps, then textures. Each group's children are unloaded before
	 * the group is detached and dropped.
	 */
	public void onDestroy() {
		// battery is only set by loadInfo after its early return, and that same pass registers
		// both the receiver and the timer, so this check pairs each unregister with a register.
		if (battery != null) {
			// unregister battery receiver and handler
			context.unregisterReceiver(batteryReceiver);
			game.engine.unregisterUpdateHandler(timeUpdateHandler);
		}
		
		Unloader.unload(timeText);
		Unloader.unload(labelText);
		Unloader.unload(sourceText);
		
		int k = 0;
		for (k = 0; k < fieldGroup.getChildCount(); k++) 
			Unloader.unload((BaseSprite) fieldGroup.getChild(k));
		fieldGroup.detachChildren();
		fieldGroup = null;
		for (k = 0; k < borderGroup.getChildCount(); k++) 
			Unloader.unload((BaseSprite) borderGroup.getChild(k));
		borderGroup.detachChildren();
		borderGroup = null;
		for (k = 0; k < frameGroup.getChildCount(); k++) 
			Unloader.unload((BaseSprite) frameGroup.getChild(k));
		frameGroup.detachChildren();
		frameGroup = null;
		for (k = 0; k < staffGroup.getChildCount(); k++) 
			Unloader.unload((BaseSprite) staffGroup.getChild(k));
		staffGroup.detachChildren();
		staffGroup = null;
		
		for (k = 0; k < boxes.getChildCount(); k++) 
			Unloader.unload((Box) boxes.getChild(k));
		boxes.detachChildren();
		boxes = null;
		
		for (k = 0; k < numGroupTop.getChildCount(); k++) 
			Unloader.unload((BaseSprite) numGroupTop.getChild(k));
		numGroupTop.detachChildren();
		numGroupTop = null;
		for (k = 0; k < numGroupLeft.getChildCount(); k++) 
			Unloader.unload((BaseSprite) numGroupLeft.getChild(k));
		numGroupLeft.detachChildren();
		numGroupLeft = null;
		
		// The background groups exist only in color mode and are null otherwise.
		if (numGroupTopBg != null) {
			for (k = 0; k < numGroupTopBg.getChildCount(); k++) 
				Unloader.unload((BaseSprite) numGroupTopBg.getChild(k));
			numGroupTopBg.detachChildren();
			numGroupTopBg = null;
		}
		if (numGroupLeftBg != null) {
			for (k = 0; k < numGroupLeftBg.getChildCount(); k++) 
				Unloader.unload((BaseSprite) numGroupLeftBg.getChild(k));
			numGroupLeftBg.detachChildren();
			numGroupLeftBg = null;
		}
		
		// Clears HUD touch areas and detaches the HUD entities before their resources are
		// unloaded.
		cleanHud();
		// Child 0 of each arrow rectangle is the arrow image sprite attached in loadHud.
		Unloader.unload((Sprite) topNumArrow.getChild(0));
		Unloader.unload(topNumArrow);
		Unloader.unload((Sprite) leftNumArrow.getChild(0));
		Unloader.unload(leftNumArrow);
		Unloader.unload(ring);
		for (k = 0; k < hudGroup.getChildCount(); k++) 
			Unloader.unload((Sprite) hudGroup.getChild(k));
		hudGroup.detachChildren();
		hudGroup = null;
		if (colorSelectors != null)
			for (PressedRect pressedRect : colorSelectors) {
				Unloader.unload(pressedRect.getBgSprite());
				Unloader.unload(pressedRect.getColorSprite());
				Unloader.unload(pressedRect);
			}
		chooser.unload();
		
		listSlashes.clear();
		topNumMap.clear();
		leftNumMap.clear();
		
		// Textures go last because every sprite unloaded above draws from them.
		textures.onDestroy();
		textures = null;
		
		// After this, any later call that reaches game or context throws a NullPointerException,
		// so the object must not be used again.
		context = null;
		game = null;
	}
	
	/**
	 * Field, border and frame pieces each get a deep copy of their region because getSprite
	 * resizes the region it is given. getFrameMirrorSprite and getCornerSprite pass shared regions
	 * and are only ever called with -1 sizes, so those regions keep their size.
	 */
	private Rect getFieldSprite(int x, int y, int width, int height, int rotation, boolean enabled) {
		return getSprite(x, y, width, height, rotation, enabled, textures.texField.deepCopy(), fieldGroup);
	}
	
	private Rect getFieldSprite(int x, int y, int width, int height, int rotation, boolean enabled, SpriteGroup group) {
		return getSprite(x, y, width, height, rotation, enabled, textures.texField.deepCopy(), group);
	}
	
	private Rect getBorderSprite(int x, int y, int width, int height, int rotation, boolean enabled) {
		return getSprite(x, y, width, height, rotation, enabled, textures.texBorder.deepCopy(), borderGroup);
	}
	
	private Rect getBorderSprite(int x, int y, int width, int height, int rotation, boolean enabled, SpriteGroup group) {
		return getSprite(x, y, width, height, rotation, enabled, textures.texBorder.deepCopy(), group);
	}
	
	private Rect getFrameSprite(int x, int y, int width, int height, int rotation, boolean enabled) {
		return getSprite(x, y, width, height, rotation, enabled, textures.texFrame.deepCopy(), frameGroup);
	}
	
	/**
	 * Vertical sides use the vertical mirror texture; 0 and 180 degrees use the horizontal one.
	 */
	private Rect getFrameMirrorSprite(int x, int y, int width, int height, int rotation, boolean enabled) {
		TextureRegion region;
		switch (rotation) {
		case 90:
		case -90:
			region = textures.texFrameAddVert;
			break;
		default:
			region = textures.texFrameAddHor;
			break;
		}
		return getSprite(x, y, width, height, rotation, enabled, region, staffGroup);
	}
	
	private Rect getCornerSprite(int x, int y, int width, int height, int rotation) {
		return getSprite(x, y, width, height, rotation, true, textures.texFrameCorner, staffGroup);
	}
	
	/**
	 * Creates one sprite from region, sizes it, rotates it so it fills the rectangle from (x, y)
	 * to (x + width, y + height) on screen, and adds it to group. The returned Rect is that
	 * on-screen footprint, which callers chain to place the next piece.
	 */
	private Rect getSprite(int x, int y, int width, int height, int rotation, boolean enabled, TextureRegion region, SpriteGroup group) {
		Rect result;
		// A disabled piece creates no sprite and returns an empty Rect at (x, y), so a following
		// piece placed at its right or bottom lands at x or y and takes its place.
		if (!enabled)
			result = new Rect(x, y, x, y);
		else {
			// At ±90 degrees the texture's width runs vertically on screen, so the requested
			// on-screen height sets the region width and vice versa; width and height are then
			// re-read as on-screen extents.
			switch (rotation) {
			case 90:
			case -90:
				if (height != -1)
					region.setWidth(height);
				if (width != -1)
					region.setHeight(width);
				width = region.getHeight();
				height = region.getWidth();
				break;
			default:
				if (width != -1)
					region.setWidth(width);
				if (height != -1)
					region.setHeight(height);
				break;
			}
			Sprite sprite = new Sprite(x, y, region);
			// A size of -1 keeps the region's own size on that axis.
			if (width == -1)
				width = region.getWidth();
			if (height == -1)
				height = region.getHeight();
			// Rotating 90 about the top-left corner swings the image into negative x, so it is
			// moved right by its on-screen width. For -90 the pivot is the bottom-right corner and
			// the offset (-regionWidth + regionHeight, -regionHeight) brings it back into [x, x +
			// regionHeight] by [y, y + regionWidth]. Other angles turn about the sprite's default
			// centre, so 180 stays in place.
			switch (rotation) {
			case -90:
				sprite.setRotationCenter(region.getWidth(), region.getHeight());
				sprite.setPosition(sprite.getX() - region.getWidth() + region.getHeight(), 
						sprite.getY() - region.getHeight());
				break;
			case 90:
				sprite.setRotationCenter(0, 0);
				sprite.setPosition(sprite.getX() + width, sprite.getY());
				break;
			}
			sprite.setRotation(rotation);
			group.attachChild(sprite);
			result = new Rect(x, y, x + width, y + height);
		}
		return result;
	}
	
	/**
	 * Tiles the background from field, border and frame pieces, each placed from the previous
	 * piece's Rect. Parts of any side whose count is not a multiple of 5 are split into two pieces
	 * with a border strip between them. Pieces for the right and bottom number areas are enabled
	 * only when isDoublingNums. The rectangles that later steps need are kept in fields.
	 */
	public void loadBackground() {
		int x = 0;
		int y = 0;
		int width;
		int height;
		Rect tl, tr, bl, br2;
		
		fieldGroup = new SpriteGroup(textures.atlasField, 5 * 4);
		fieldGroup.setIgnoreUpdate(true);
		fieldGroup.setChildrenIgnoreUpdate(true);
		game.attachChild(fieldGroup);
		
		// These four groups hold the parts that slide with the number panels. They are not
		// attached here; loadNumbers attaches them after the boxes so the sliding panels draw
		// above the grid.
		fieldGroupTop = new SpriteGroup(textures.atlasField, 2);
		fieldGroupLeft = new SpriteGroup(textures.atlasField, 2);
		
		borderGroup = new SpriteGroup(textures.atlasBorder, 10);
		borderGroup.setIgnoreUpdate(true);
		fieldGroup.setChildrenIgnoreUpdate(true);
		game.attachChild(borderGroup);
		
		borderGroupTop = new SpriteGroup(textures.atlasBorder, 1);
		borderGroupLeft = new SpriteGroup(textures.atlasBorder, 1);
		
		frameGroup = new SpriteGroup(textures.atlasFrame, 4 * 2);
		frameGroup.setIgnoreUpdate(true);
		fieldGroup.setChildrenIgnoreUpdate(true);
		game.attachChild(frameGroup);
		
		staffGroup = new SpriteGroup(textures.atlasStaff, 4 * 5);
		staffGroup.setIgnoreUpdate(true);
		fieldGroup.setChildrenIgnoreUpdate(true);
		game.attachChild(staffGroup);
		
		width = game.widthNums;
		height = game.heightNums;

		// Splits the number area into a leading piece of size modulo 256 and the remainder.
		// Example: widthNums 309 gives a 53-wide tl, a 3-wide border at x 53 and a 256-wide tr at
		// x 56, ending at 312, which is widthNums plus the BORDER that getFieldWidth adds.
		if (game.hNumCount % 5 != 0) 
			width %= 256;
		if (game.vNumCount % 5 != 0) 
			height %= 256;
		// tl
		x = 0;
		y = 0;
		tl = getFieldSprite(x, y, width, height, 0, true);

		// t
		x = 0;
		y = tl.bottom;
		width = game.widthNums;
		height = BORDER;
		// Horizontal strip under tl across the left number column, repeated over the right number
		// column when doubling; drawn only when vNumCount is not a multiple of 5.
		getBorderSprite(x, y, width, height, 0, game.vNumCount % 5 != 0);
		if (game.isDoublingNums)
			getBorderSprite(x + width + game.widthBoxes, y, width, height, 0, game.vNumCount % 5 != 0);

		// left to tt
		x = width;
		y = tl.bottom;
		width = game.widthBoxes;
		height = BORDER;
		// The strip above the grid columns goes into borderGroupTop so it slides with the top
		// number panel; its Rect also gives the y at which the lower top pieces start.
		borderNumH = getBorderSprite(x, y, width, height, 0, game.vNumCount % 5 != 0, borderGroupTop);
	
		// l
		x = tl.right;
		y = 0;
		width = BORDER;
		height = heightField;
		// Full-height vertical strip right of tl, kept in borderGroupLeft so it slides with the
		// left panel; its right edge is where the right-hand left-number pieces start.
		borderNumV = getBorderSprite(x, y, width, height, 90, game.hNumCount % 5 != 0, borderGroupLeft);
		
		// tr
		x = borderNumV.right;
		y = 0;
		width = game.widthNums - game.widthNums % 256;
		height = game.heightNums;
		if (game.vNumCount > 5 && game.vNumCount % 5 != 0) 
			height %= 256;
		// Only drawn when hNumCount is above 5 and not a multiple of 5; for 5 or fewer numbers the
		// whole width already sits in tl.
		tr = getFieldSprite(x, y, width, height, 0, game.hNumCount % 5 != 0 && game.hNumCount > 5);
		
		// bl
		x = 0;
		y = borderNumH.bottom;
		width = game.hNumCount > 5 && game.hNumCount % 5 != 0 ? game.widthNums % 256 : game.widthNums;
		height = game.heightNums - game.heightNums % 256;
		bl = getFieldSprite(x, y, width, height, 0, game.vNumCount % 5 != 0 && game.vNumCount > 5);
		
		// br
		x = borderNumV.right;
		y = borderNumH.bottom;
		width = game.widthNums - game.widthNums % 256;
		height = game.heightNums - game.heightNums % 256;
		getFieldSprite(x, y, width, height, 0, game.hNumCount % 5 != 0 && game.hNumCount > 5 && game.vNumCount % 5 != 0 && game.vNumCount > 5);
		
		// fieldTB
		x = tr.right;
		y = 0;
		width = game.widthBoxes;
		height = game.vNumCount % 5 != 0 ? game.heightNums % 256 : game.heightNums;
		// fieldTT and fieldTB are the two top-number pieces above the grid, both in fieldGroupTop.
		// When the split is off, fieldTB is an empty Rect whose bottom equals fieldTT's.
		fieldTT = getFieldSprite(x, y, width, height, 0, true, fieldGroupTop);
		width = game.widthBoxes;
		height = game.heightNums - game.heightNums % 256;
		fieldTB = getFieldSprite(x, borderNumH.bottom, width, height, 0, game.vNumCount % 5 != 0, fieldGroupTop);
		
		// fieldTop is the piece touching the grid, so its bottom is the line the top numbers stack
		// up from and its left is the x origin for their columns.
		if (game.vNumCount % 5 != 0) 
			fieldTop = fieldTB; 
		else 
			fieldTop = fieldTT;
		
		// fieldLR
		x = 0;
		y = bl.bottom;
		width = game.hNumCount % 5 != 0 ? game.widthNums % 256 : game.widthNums;
		height = game.heightBoxes;
		fieldLL = getFieldSprite(x, y, width, height, 0, true, fieldGroupLeft);
 		x = borderNumV.right;
		y = bl.bottom;
		width = game.widthNums - game.widthNums % 256;
		height = game.heightBoxes;
		fieldLR = getFieldSprite(x, y, width, height, 0, game.hNumCount % 5 != 0, fieldGroupLeft);
		
		// fieldLeft is likewise the left-number piece touching the grid; its right edge is where
		// the left numbers stack leftwards from.
		if (game.hNumCount % 5 != 0)
			fieldLeft =  fieldLR;
		else
			fieldLeft = fieldLL;
		
		// field
		x = fieldLR.right;
		y = fieldTB.bottom;
		width = game.widthBoxes;
		height = game.heightBoxes;
		// The grid background sits right of the left numbers and below the top numbers; loadBoxes
		// places cells from its top-left corner.
		field = getFieldSprite(x, y, width, height, 0, true);
		
		// borderH
		x = 0;
		y = field.bottom;
		width = widthField;
		height = BORDER;
		// Closing borders right of and below the grid appear only when the box count is not a
		// multiple of 5, matching getFieldWidth and getFieldHeight.
		Rect borderH = getBorderSprite(x, y, width, height, 0, game.vBoxCount % 5 != 0);
		
		// borderV
		x = field.right;
		y = 0;
		width = BORDER;
		height = heightField;
		Rect borderV = getBorderSprite(x, y, width, height, 90, game.hBoxCount % 5 != 0);
		
		// tr
		x = borderV.right;
		y = 0;
		width = game.widthNums;
		height = game.vNumCount % 5 != 0 ? game.heightNums % 256 : game.heightNums;
		// The following pieces build the right and bottom number areas; with doubling off they are
		// empty Rects, but fieldRight and fieldBottom still get positions.
		getFieldSprite(x, y, width, height, 0, game.isDoublingNums);
		
		// br
		x = borderV.right;
		y = borderNumH.bottom;
		width = game.widthNums;
		height = game.heightNums - game.heightNums % 256;
		br2 = getFieldSprite(x, y, width, height, 0, game.vNumCount % 5 != 0 && game.isDoublingNums);
		
		// borderR
		x = br2.right;
		y = 0;
		width = BORDER;
		height = heightField;
		getBorderSprite(x, y, width, height, 90, game.hNumCount % 5 != 0 && game.isDoublingNums);
		
		// fieldR
		x = borderV.right;
		y = br2.bottom;
		width = game.widthNums;
		height = game.heightBoxes;
		fieldRight = getFieldSprite(x, y, width, height, 0, game.isDoublingNums);
		
		// bl
		x = 0;
		y = borderH.bottom;
		width = game.hNumCount % 5 != 0 ? game.widthNums % 256 : game.widthNums;
		height = game.heightNums;
		getFieldSprite(x, y, width, height, 0, game.isDoublingNums);
		
		// fieldL
		x = borderNumV.right;
		y = borderH.bottom;
		width = game.widthNums - game.widthNums % 256;
		height = game.heightNums;
		Rect fieldL = getFieldSprite(x, y, width, height, 0, game.hNumCount % 5 != 0 && game.isDoublingNums);
		
		// borderH
		x = 0;
		y = fieldL.bottom;
		width = widthField;
		height = BORDER;
		getBorderSprite(x, y, width, height, 0, game.vNumCount % 5 != 0 && game.isDoublingNums);
		
		// fieldBottom
		x = fieldL.right;
		y = borderH.bottom;
		width = game.widthBoxes;
		height = game.heightNums;
		fieldBottom = getFieldSprite(x, y, width, height, 0, game.isDoublingNums);
		
		// bottom-right corner
		x = borderV.right;
		y = borderH.bottom;
		width = game.widthNums;
		height = game.heightNums;
		getFieldSprite(x, y, width, height, 0, game.isDoublingNums);
		
		// Extra pixels added to frame pieces so neighbouring pieces overlap instead of leaving a
		// gap.
		int shadow = 2;
		
		// frame
		x = -1;
		y = -textures.texFrame.getHeight();
		// The top frame is made of a short piece, a mirror piece and a long piece. Example:
		// widthField 600 gives 600 % 256 = 88, so top1 runs from -1 with width 44 + 2 = 46, and
		// top2 starts at 87 with width 600 - 88 + 2 = 514.
		width = widthField % 256;
		width /= 2;
		width += shadow;
		height = -1;
		// Pieces with this condition are skipped when the frame texture's width equals widthField
		// (or heightField for the sides); the long piece on each side is always drawn.
		Rect top1 = getFrameSprite(x, y, width, height, 0, textures.texFrame.getWidth() != widthField);
		
		// frame
		x = top1.right - 1;
		y = top1.top;
		width = -1;
		height = -1;
		getFrameMirrorSprite(x, y, width, height, 0, textures.texFrame.getWidth() != widthField);
		
		// frame
		x = widthField % 256 - 1;
		y = top1.top;
		width = widthField - widthField % 256 + shadow;
		height = -1;
		Rect top2 = getFrameSprite(x, y, width, height, 0, true);
		
		// frame
		x = -1;
		y = heightField;
		width = widthField - widthField % 256 + shadow;
		height = -1;
		Rect bottom1 = getFrameSprite(x, y, width, height, 180, true);
		
		// frame
		x = bottom1.right - 1;
		y = bottom1.top;
		width = -1;
		height = -1;
		// width is reused to carry the mirror piece's right edge as the x of the next bottom
		// piece.
		width = getFrameMirrorSprite(x, y, width, height, 180, textures.texFrame.getWidth() != widthField).right;
		
		// frame
		x = width - 1;
		y = bottom1.top;
		width = widthField % 256;
		width /= 2;
		width += shadow;
		height = -1;
		Rect bottom2 = getFrameSprite(x, y, width, height, 180, textures.texFrame.getWidth() != widthField);
		
		// frame
		x = -textures.texFrame.getHeight();
		y = -1;
		width = -1;
		height = heightField - heightField % 256 + shadow;
		// The left side is rotated -90, so getSprite takes its on-screen width from the region's
		// height and places it just left of x 0.
		Rect left1 = getFrameSprite(x, y, width, height, -90, true);
		
		// frame
		x = left1.left;
		y = left1.bottom - 1;
		width = -1;
		height = -1;
		height = getFrameMirrorSprite(x, y, width, height, -90, textures.texFrame.getWidth() != heightField).bottom;
		
		// frame
		x = left1.left;
		y = height - 1;
		width = -1;
		height = heightField % 256;
		height /= 2;
		height += shadow;
		getFrameSprite(x, y, width, height, -90, textures.texFrame.getWidth() != heightField);
		
		// frame
		x = widthField;
		y = -1;
		width = -1;
		height = heightField % 256;
		height /= 2;
		height += shadow;
		Rect right1 = getFrameSprite(x, y, width, height, 90, textures.texFrame.getWidth() != heightField);
		
		// frame
		x = right1.left;
		y = right1.bottom - 1;
		width = -1;
		height = -1;
		height = getFrameMirrorSprite(x, y, width, height, 90, textures.texFrame.getWidth() != heightField).bottom;
		
		// frame
		x = right1.left;
		y = height - 1;
		width = -1;
		height = heightField - heightField % 256 + shadow;
		Rect right2 = getFrameSprite(x, y, width, height, 90, true);
		
		// frame
		x = right2.left;
		y = top2.top;
		width = -1;
		height = -1;
		// Four corners, one per rotation, each set against the outer edge of the side pieces that
		// meet there.
		getCornerSprite(x, y, width, height, 0);
		
		// frame
		x = -textures.texFrameCorner.getWidth();
		y = top1.top;
		width = -1;
		height = -1;
		getCornerSprite(x, y, width, height, -90);
		
		// frame
		x = -textures.texFrameCorner.getWidth();
		y = bottom1.top;
		width = -1;
		height = -1;
		getCornerSprite(x, y, width, height, 180);
		
		// frame
		x = right2.left;
		y = bottom2.top;
		width = -1;
		height = -1;
		getCornerSprite(x, y, width, height, 90);
	}

	/**
	 * Creates one hidden Box per cell in row-major order and attaches them as one batched group
	 * above the background.
	 */
	public void loadBoxes() {
		int x = 0;
		int y = 0;
		int row = 0;
		int col = 0;

		/* Shared vertex buffer for all boxes. */
		RectangleVertexBuffer rectangleVertexBuffer = new RectangleVertexBuffer(
				GL11.GL_DYNAMIC_DRAW, true);

		// One buffer sized to a single tile serves every box, since all cells share that size.
		rectangleVertexBuffer.update(textures.texBox.getTileWidth(),
				textures.texBox.getTileHeight());

		boxes = new SpriteGroup(textures.atlasBoxes, game.boxCount);

		/* Cells are 50 pixels wide with a border after every fifth one. */
		for (row = 0; row < game.vBoxCount; row++) {
			// Each group of five adds two BORDER widths and each cell adds 50. Example: row 7
			// gives field.top + 6 + 3 + 350 = field.top + 359; row 4 ends at 253 and row 5 starts
			// at 259, leaving a 6-pixel gap between groups.
			y = field.top + (row / 5 + 1) * BORDER;
			y += (row / 5) * BORDER;
			y += row * 50;
			for (col = 0; col < game.hBoxCount; col++) {
				x = field.left + (col / 5 + 1) * BORDER;
				x += (col / 5) * BORDER;
				x += col * 50;
				Box box = new Box(x, y, textures.texBox.deepCopy(), rectangleVertexBuffer);
				// The id is col + row * hBoxCount; getBox relies on it matching the attach order.
				box.id = col + row * game.hBoxCount;
				box.setVisible(false);
				boxes.attachChild(box);
			}
		}
		
		game.attachChild(boxes);
	}

	/**
	 * Marks a color as dark enough to need the inverted digit textures. Below alpha 100 it is
	 * never dark. Strongly blue colors lose 50 from blue before the sum test. Example: (40, 40,
	 * 200) becomes (40, 40, 150), which sums to 230, under 250, so it is dark; unadjusted it would
	 * sum to 280 and not be.
	 */
	private boolean isInverted(int color) {
		boolean result = false;
		int alpha = Color.alpha(color);
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);
		if (alpha >= 100) {
			if (b > 2 * r && b > 2 * g)
				b -= 50;
			if (r + g + b < 250)
				result = true;
		}
		return result;
	}
	
	/**
	 * The Bg groups are created only in color mode and stay null otherwise; onDestroy and the show
	 * and hide methods check for that.
	 */
	protected SpriteGroup numGroupTop;
	protected SpriteGroup numGroupLeft;
	protected SpriteGroup numGroupTopBg;
	protected SpriteGroup numGroupLeftBg;
	
	/**
	 * For each line it adds, per number, one or two digit sprites and a hidden cross sprite, plus
	 * a colored background tile in color mode, and records the crosses in the line maps and in
	 * listSlashes. Positions follow the same 50-pixel grid with double borders every five as
	 * loadBoxes, measured from the number-area rectangles set in loadBackground.
	 */
	public void loadNumbers() {
		int x, y, row, col;
		Crossword cw = game.crossword;
		
		// Attached before the number groups so the sliding background pieces draw beneath the
		// digits.
		game.attachChild(fieldGroupTop);
		game.attachChild(fieldGroupLeft);
		game.attachChild(borderGroupTop);
		game.attachChild(borderGroupLeft);
		
		/* Get vertex and texture buffer from a rectangle. */
		RectangleVertexBuffer[] rectVertexBuffer = new RectangleVertexBuffer[10];
		RectangleVertexBuffer[] rectVertexBufferInvert = new RectangleVertexBuffer[10];
		// One buffer per digit, sized to that digit's texture, shared by every sprite showing that
		// digit.
		for (int k = 0; k < 10; k++) {
			rectVertexBuffer[k] = new RectangleVertexBuffer(GL11.GL_DYNAMIC_DRAW, true);
			rectVertexBuffer[k].update(textures.texNumbers[k].getWidth(), textures.texNumbers[k].getHeight());
		}
		boolean[] inverts = null;
		if (game.isColor) {
			for (int k = 0; k < 10; k++) {
				rectVertexBufferInvert[k] = new RectangleVertexBuffer(GL11.GL_DYNAMIC_DRAW, true);
				rectVertexBufferInvert[k].update(textures.texNumbersInv[k].getWidth(), textures.texNumbersInv[k].getHeight());
			}
			// inverts is indexed by color id, the same id stored in ct and cl.
			inverts = new boolean[cw.colors.length];
			for (int i = 0; i < cw.colors.length; i++)
				inverts[i] = isInverted(cw.colors[i]);
		}
		RectangleVertexBuffer rectVertexBufferCross = new RectangleVertexBuffer(GL11.GL_DYNAMIC_DRAW, true);
		rectVertexBufferCross.update(textures.texCrossForNumber.getWidth(), textures.texCrossForNumber.getHeight());

		// Capacity allows three sprites per number, two digits plus a cross, for each number slot,
		// doubled when the numbers appear on both sides.
		numGroupLeft = new SpriteGroup(textures.atlasNums, game.vBoxCount * game.hNumCount * 3 * (game.isDoublingNums ? 2 : 1));
		numGroupLeft.setChildrenIgnoreUpdate(true);
		numGroupTop = new SpriteGroup(textures.atlasNums, game.hBoxCount * game.vNumCount * 3 * (game.isDoublingNums ? 2 : 1));
		numGroupTop.setChildrenIgnoreUpdate(true);
		if (game.isColor) {
			numGroupLeftBg = new SpriteGroup(textures.atlasBoxes, game.vBoxCount * game.hNumCount * 3 * (game.isDoublingNums ? 2 : 1));
			numGroupLeftBg.setChildrenIgnoreUpdate(true);
			numGroupTopBg = new SpriteGroup(textures.atlasBoxes, game.hBoxCount * game.vNumCount * 3 * (game.isDoublingNums ? 2 : 1));
			numGroupTopBg.setChildrenIgnoreUpdate(true);
		}
		Sprite sprite;
		
		// Base values for the line-map keys, so top column 0 is keyed hNumCount and left row 0 is
		// keyed vNumCount.
		int topNumStart = game.hNumCount;
		int leftNumStart = game.vNumCount;

		// top numbers, stacked upwards from the bottom of the top area
		for (col = 0; col < game.hBoxCount; col++) {
			x = fieldTop.left + (col / 5 + 1) * BORDER;
			x += (col / 5) * BORDER;
			x += col * 50;
			
			ArrayList<Sprite> listCross = new ArrayList<Sprite>();
			this.topNumMap.put(topNumStart + col, listCross);

			for (row = 0; row < game.crossword.t[col].length; row++) {
				// Number 0 of each column sits next to the grid and later ones stack upwards.
				// Example: row 0 is at fieldTop.bottom - 53, and row 5 is at fieldTop.bottom - 9 -
				// 300.
				y = fieldTop.bottom - (row / 5 + 1) * BORDER;
				y -= (row / 5) * BORDER;
				y -= (row + 1) * 50;
				
				boolean invert = false;
				if (game.isColor) {
					TiledTextureRegion box = textures.texBox.deepCopy();
					AnimatedSprite bg = new AnimatedSprite(x, y, box);
					// The background tile index is 8 + colorId * 5, the same formula
					// Chooser.setColor uses for its fill.
					bg.setCurrentTileIndex(8 + game.crossword.ct[col][row] * 5);
					numGroupTopBg.attachChild(bg);
					invert = inverts[game.crossword.ct[col][row]];
				}
				int value = game.crossword.t[col][row];
				// Two-digit values show the tens at x + 3 and the units NUMBER_WIDTH further
				// right; single digits are centered at x + 14. Values must stay below 100, since
				// value / 10 indexes the ten digit buffers.
				if (value >= 10) {
					sprite = new Sprite(x + 3, y + 7, invert ? textures.texNumbersInv[value / 10] : 
						textures.texNumbers[value / 10], 
							invert ? rectVertexBufferInvert[value / 10] : rectVertexBuffer[value / 10]);
					sprite.setUserData(TYPE_NUMBER);
					numGroupTop.attachChild(sprite);
					
					sprite = new Sprite(x + 3 + NUMBER_WIDTH, y + 7, invert ? textures.texNumbersInv[value % 10] : 
						textures.texNumbers[value % 10], 
							invert ? rectVertexBufferInvert[value % 10] : rectVertexBuffer[value % 10]);
					sprite.setUserData(TYPE_NUMBER);
					numGroupTop.attachChild(sprite);
				} else {
					sprite = new Sprite(x + 14, y + 7, invert ? textures.texNumbersInv[value] : 
						textures.texNumbers[value], 
							invert ? rectVertexBufferInvert[value] : rectVertexBuffer[value]);
					sprite.setUserData(TYPE_NUMBER);
					numGroupTop.attachChild(sprite);
				}
				// The cross uses the same inversion as the digits and starts hidden; the same
				// sprite is listed in the line map, its group and listSlashes.
				sprite = new Sprite(x, y, invert ? textures.texCrossForNumberInv : textures.texCrossForNumber, rectVertexBufferCross);
				sprite.setUserData(TYPE_CROSS);
				sprite.setVisible(false);
				listCross.add(sprite);
				numGroupTop.attachChild(sprite);
				listSlashes.add(sprite);
			}
		}

		// left numbers, stacked leftwards from the right of the left area
		for (row = 0; row < game.vBoxCount; row++) {
			y = fieldLeft.top + (row / 5 + 1) * BORDER;
			y += (row / 5) * BORDER;
			y += row * 50;
			
			ArrayList<Sprite> listCross = new ArrayList<Sprite>();
			this.leftNumMap.put(leftNumStart + row, listCross);

			for (col = 0; col < game.crossword.l[row].length; col++) {
				// Number 0 of each row sits next to the grid and later ones stack leftwards.
				// Example: col 0 is at fieldLeft.right - 53.
				x = fieldLeft.right - (col / 5 + 1) * BORDER;
				x -= (col / 5) * BORDER;
				x -= (col + 1) * 50;
				
				boolean invert = false;
				if (game.isColor) {
					TiledTextureRegion box = textures.texBox.deepCopy();
					AnimatedSprite bg = new AnimatedSprite(x, y, box);
					bg.setCurrentTileIndex(8 + game.crossword.cl[row][col] * 5);
					numGroupLeftBg.attachChild(bg);
					invert = inverts[game.crossword.cl[row][col]];
				}
				int value = game.crossword.l[row][col];
				if (value >= 10) {
					sprite = new Sprite(x + 3, y + 7, invert ? textures.texNumbersInv[value / 10] : 
						textures.texNumbers[value / 10], 
							invert ? rectVertexBufferInvert[value / 10] : rectVertexBuffer[value / 10]);
					sprite.setIgnoreUpdate(true);
					sprite.setUserData(TYPE_NUMBER);
					numGroupLeft.attachChild(sprite);
					
					sprite = new Sprite(x + 3 + NUMBER_WIDTH, y + 7, invert ? textures.texNumbersInv[value % 10] : 
						textures.texNumbers[value % 10], 
							invert ? rectVertexBufferInvert[value % 10] : rectVertexBuffer[value % 10]);
					sprite.setUserData(TYPE_NUMBER);
					numGroupLeft.attachChild(sprite);
				} else {
					sprite = new Sprite(x + 14, y + 7, invert ? textures.texNumbersInv[value] : 
						textures.texNumbers[value], 
							invert ? rectVertexBufferInvert[value] : rectVertexBuffer[value]);
					sprite.setUserData(TYPE_NUMBER);
					numGroupLeft.attachChild(sprite);
				}
				sprite = new Sprite(x, y, invert ? textures.texCrossForNumberInv : textures.texCrossForNumber, rectVertexBufferCross);
				sprite.setUserData(TYPE_CROSS);
				sprite.setVisible(false);
				listCross.add(sprite);
				numGroupLeft.attachChild(sprite);
				listSlashes.add(sprite);
			}
		}
		
		if (game.isDoublingNums) {
			// bottom numbers, in reversed order, keyed with negative indexes
			for (col = 0; col < game.hBoxCount; col++) {
				x = fieldBottom.left + (col / 5 + 1) * BORDER;
				x += (col / 5) * BORDER;
				x += col * 50;
				
				ArrayList<Sprite> listCross = new ArrayList<Sprite>();
				this.topNumMap.put(-(topNumStart + col), listCross);

				for (row = 0; row < game.crossword.t[col].length; row++) {
					y = fieldBottom.top + (row / 5 + 1) * BORDER;
					y += (row / 5) * BORDER;
					y += row * 50;
					
					boolean invert = false;
					if (game.isColor) {
						TiledTextureRegion box = textures.texBox.deepCopy();
						AnimatedSprite bg = new AnimatedSprite(x, y, box);
						// Row 0 here is next to the grid but shows the last entry of t, so reading
						// top to bottom both the top copy and this copy show the numbers in the
						// same order.
						bg.setCurrentTileIndex(8 + game.crossword.ct[col][game.crossword.t[col].length - row - 1] * 5);
						numGroupTopBg.attachChild(bg);
						invert = inverts[game.crossword.ct[col][game.crossword.t[col].length - row - 1]];
					}
					int value = game.crossword.t[col][game.crossword.t[col].length - row - 1];
					if (value >= 10) {
						sprite = new Sprite(x + 3, y + 7, invert ? textures.texNumbersInv[value / 10] : 
							textures.texNumbers[value / 10], 
								invert ? rectVertexBufferInvert[value / 10] : rectVertexBuffer[value / 10]);
						sprite.setIgnoreUpdate(true);
						sprite.setUserData(TYPE_NUMBER);
						numGroupTop.attachChild(sprite);
						
						sprite = new Sprite(x + 3 + NUMBER_WIDTH, y + 7, invert ? textures.texNumbersInv[value % 10] : 
							textures.texNumbers[value % 10], 
								invert ? rectVertexBufferInvert[value % 10] : rectVertexBuffer[value % 10]);
						sprite.setUserData(TYPE_NUMBER);
						numGroupTop.attachChild(sprite);
					} else {
						sprite = new Sprite(x + 14, y + 7, invert ? textures.texNumbersInv[value] : 
							textures.texNumbers[value], 
								invert ? rectVertexBufferInvert[value] : rectVertexBuffer[value]);
						sprite.setUserData(TYPE_NUMBER);
						numGroupTop.attachChild(sprite);
					}
					sprite = new Sprite(x, y, invert ? textures.texCrossForNumberInv : textures.texCrossForNumber, rectVertexBufferCross);
					sprite.setUserData(TYPE_CROSS);
					sprite.setVisible(false);
					listCross.add(sprite);
					numGroupTop.attachChild(sprite);
					listSlashes.add(sprite);
				}
			}

			// right numbers, in reversed order, keyed with negative indexes
			for (row = 0; row < game.vBoxCount; row++) {
				y = fieldRight.top + (row / 5 + 1) * BORDER;
				y += (row / 5) * BORDER;
				y += row * 50;
				
				ArrayList<Sprite> listCross = new ArrayList<Sprite>();
				this.leftNumMap.put(-(leftNumStart + row), listCross);

				for (col = 0; col < game.crossword.l[row].length; col++) {
					x = fieldRight.left + (col / 5 + 1) * BORDER;
					x += (col / 5) * BORDER;
					x += col * 50;
					
					boolean invert = false;
					if (game.isColor) {
						TiledTextureRegion box = textures.texBox.deepCopy();
						AnimatedSprite bg = new AnimatedSprite(x, y, box);
						bg.setCurrentTileIndex(8 + game.crossword.cl[row][game.crossword.l[row].length - col - 1] * 5);
						numGroupLeftBg.attachChild(bg);
						// Reversed as on the bottom, so the left and right copies read the same
						// from left to right.
						invert = inverts[game.crossword.cl[row][game.crossword.l[row].length - col - 1]];
					}
					int value = game.crossword.l[row][game.crossword.l[row].length - col - 1];
					if (value >= 10) {
						sprite = new Sprite(x + 3, y + 7, invert ? textures.texNumbersInv[value / 10] : 
							textures.texNumbers[value / 10], 
								invert ? rectVertexBufferInvert[value / 10] : rectVertexBuffer[value / 10]);
						sprite.setIgnoreUpdate(true);
						sprite.setUserData(TYPE_NUMBER);
						numGroupLeft.attachChild(sprite);
						
						sprite = new Sprite(x + 3 + NUMBER_WIDTH, y + 7, invert ? textures.texNumbersInv[value % 10] : 
							textures.texNumbers[value % 10], 
								invert ? rectVertexBufferInvert[value % 10] : rectVertexBuffer[value % 10]);
						sprite.setUserData(TYPE_NUMBER);
						numGroupLeft.attachChild(sprite);
					} else {
						sprite = new Sprite(x + 14, y + 7, invert ? textures.texNumbersInv[value] : 
							textures.texNumbers[value], 
								invert ? rectVertexBufferInvert[value] : rectVertexBuffer[value]);
						sprite.setUserData(TYPE_NUMBER);
						numGroupLeft.attachChild(sprite);
					}
					sprite = new Sprite(x, y, invert ? textures.texCrossForNumberInv : textures.texCrossForNumber, rectVertexBufferCross);
					sprite.setUserData(TYPE_CROSS);
					sprite.setVisible(false);
					listCross.add(sprite);
					numGroupLeft.attachChild(sprite);
					listSlashes.add(sprite);
				}
			}
		}
		
		// Both background groups are attached before the digit groups, so tiles draw under the
		// digits.
		if (numGroupTopBg != null && numGroupLeftBg != null) {
			game.attachChild(numGroupTopBg);
			game.attachChild(numGroupLeftBg);
		}
		game.attachChild(numGroupTop);
		game.attachChild(numGroupLeft);
	}
	
	/**
	 * Each element may be null, because loadInfo returns early for tutorials and solved puzzles
	 * and the source link exists only for one source and locale.
	 */
	public void hideInfo() {
		if (labelText != null)
			labelText.setVisible(false);
		if (battery != null)
			battery.setVisible(false);
		if (timeText != null)
			timeText.setVisible(false);
		if (sourceText != null)
			sourceText.setVisible(false);
	}
	
	/**
	 * Builds the title, the optional source link, the clock and the battery icon above and below
	 * the grid, then starts the receiver and timer that keep the last two current.
	 */
	public void loadInfo() {
		if (game.isTutorial || game.isSolved) return;
		String titleText;
		if (game.crossword.name == R.string.random)
			titleText = game.getString(R.string.random);
		else {
			ArrayList<Crossword> listCrosswords = CrossMe.cw.getCrosswords(game.crossword.level);
			// The index is the 1-based position within the level's list. Example: level 2 and
			// third in its list gives "# 3.3"; if indexOf finds nothing it returns -1 and the
			// index becomes 0.
			int index = listCrosswords.indexOf(game.crossword) + 1;
			titleText = "# " + ((game.crossword.level + 1) + "." + (index));
		}
		// Puzzles at least 8 wide also show their size, for example "  10x15".
		if (game.crossword.hBoxCount >= 8)
			titleText += "  " + game.crossword.hBoxCount + "x" + game.crossword.vBoxCount;
		
		this.labelText = new Text(0, 0, game.fonts.getGame(), titleText);
		// Right-aligned so the text ends at widthField + 76.8, above the grid at y -76.8.
		this.labelText.setPosition(widthField + 51.2f + 25.6f - labelText.getWidth(), -76.8f);
		game.attachChild(labelText);

		switch (game.crossword.source) {
		case NONOGRAMS_RU:
			if (Locale.getDefault().getLanguage().equals("ru")) {
				// A tap opens the site: the press must start with one pointer, it is cancelled by
				// moving more than 10 pixels on either axis, and it fires on release only inside
				// the text's bounds.
				this.sourceText = new Text(0, 0, game.fonts.getGame(), game.getString(R.string.source) + " www.nonograms.ru") {
					private PointF startPoint = new PointF();
					private boolean isDown;
					
					@Override
					public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
						
						switch(pSceneTouchEvent.getAction()) {
						case TouchEvent.ACTION_DOWN:
							if (pSceneTouchEvent.getMotionEvent().getPointerCount() != 1) {
								isDown = false;
							} else {
								isDown = true;
								startPoint.set(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
							}
							break;
						case TouchEvent.ACTION_MOVE:
							if (isDown) {
								if (Math.abs(startPoint.x - pSceneTouchEvent.getX()) > 10 || Math.abs(startPoint.y - pSceneTouchEvent.getY()) > 10) {
									isDown = false;
								}
							}
							break;
						case TouchEvent.ACTION_UP:
							if (isDown) {
								if (!isVisible()) return false;
								isDown = false;
								
								if (0 < pTouchAreaLocalX && 0 < pTouchAreaLocalY && getWidth() > pTouchAreaLocalX && getHeight() > pTouchAreaLocalY) {
									Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.nonograms.ru"));
									context.startActivity(browserIntent);
								}
							}
						}
						// Always returns false, so the touch is not reported as handled.
						return false;
					}
				};
				this.sourceText.setPosition(widthField + 51.2f - sourceText.getWidth(), heightField + 20.480001f);
				this.sourceText.setColor(0, 0, 1);
				game.attachChild(sourceText);
				game.registerTouchArea(sourceText);
			}
		}
		
		calendarTime = Calendar.getInstance();
		// Uses "hh:mm a" only when the system setting is exactly "12"; a missing setting falls
		// back to 24-hour "HH:mm".
		String time12_24 = Settings.System.getString( context.getContentResolver(), Settings.System.TIME_12_24);
		if (time12_24 == null || !time12_24.equals("12")) {
		    sdfTime = new SimpleDateFormat("HH:mm");        
		}
		else {
		    sdfTime = new SimpleDateFormat("hh:mm a");
		}
		
		this.timeText = new ChangeableText(-76.8f, -76.8f, game.fonts.getGame(), "22:22", 5);
		game.attachChild(timeText);
		
		// The icon goes into staffGroup, which batches sprites from atlasStaff, so its region is
		// drawn through that group.
		this.battery = new AnimatedSprite(timeText.getY() + timeText.getWidth() + 25.6f, -69.12f, textures.texBatery);
		staffGroup.attachChild(battery);
		
		// Sets the time at once so the text does not show its placeholder until the first 5-second
		// tick.
		calendarTime.setTimeInMillis(System.currentTimeMillis());
		timeText.setText(sdfTime.format(calendarTime.getTime()));
		
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level
		// right after registering.
		context.registerReceiver(this.batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		game.engine.registerUpdateHandler(timeUpdateHandler);
	}
	
	/**
	 * Tile index for the battery icon: 0 is full and 4 is empty.
	 */
	private int batteryLevel = -1;
	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			int level = intent.getIntExtra(android.os.BatteryManager.EXTRA_LEVEL, -1);
			int scale = intent.getIntExtra(android.os.BatteryManager.EXTRA_SCALE, -1);
			// Maps the charge fraction to tiles 4 down to 0, truncating. Example: 50 of 100 gives
			// 4 - 2.5 = 1.5, so tile 1; 10 of 100 gives tile 3; a full charge gives -1, raised to
			// 0.
			batteryLevel = (int) (4 - (float)level / scale * 5);
			if (batteryLevel < 0) batteryLevel = 0;
			if (battery != null)
				battery.setCurrentTileIndex(batteryLevel);
		}
	};
	
    /**
     * Repeats every 5 seconds. It reads calendarTime and sdfTime, which loadInfo sets before
     * registering it.
     */
    private TimerHandler timeUpdateHandler = new TimerHandler(5, true, new ITimerCallback() {
        @Override
        public void onTimePassed(TimerHandler pTimerHandler) {
        	calendarTime.setTimeInMillis(System.currentTimeMillis());
        	timeText.setText(sdfTime.format(calendarTime.getTime()));
        }
    });
	
	/**
	 * Builds the HUD on the camera: menu, help and undo buttons, the two number-panel arrows, the
	 * ring with its counter, the Chooser and, in color mode, one selector per color. Buttons
	 * turned off in preferences are neither attached nor registered and get size 0, which the
	 * layout code relies on.
	 */
	protected void loadHud() {
		hud = camera.getHUD();
		// Room for the three buttons plus a spare, and two sprites per color selector.
		int count = 4;
		if (game.isColor)
			count += game.crossword.colors.length * 2;
		hudGroup = new SpriteGroup(textures.atlasHud, count);
		hud.attachChild(hudGroup, 0);
		int x;
		int y;
		
		x = game.width - textures.texMenu.getWidth();
		menu = new Sprite(x, 0, textures.texMenu) {
			private boolean isDown;
			
			// An invisible button must not capture touches, so hit testing is skipped while it is
			// hidden.
			public boolean contains(float pX, float pY) {
				return isVisible() ? super.contains(pX, pY) : false;
			};
			
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// If a number panel is out, the first touch only retracts it and is not treated as
				// a press.
				if (hideNumbers()) return false;
				
				switch(pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					// A press starts only with one pointer, is dropped if a second pointer appears
					// while moving, and acts on release.
					if (pSceneTouchEvent.getMotionEvent().getPointerCount() == 1) {
						isDown = true;
					}
					break;
				case TouchEvent.ACTION_MOVE:
					if (pSceneTouchEvent.getMotionEvent().getPointerCount() != 1) {
						isDown = false;
					}
					break;
				case TouchEvent.ACTION_UP:
					if (isDown && isVisible()) {
						isDown = false;
						setHudVisible(false);
						game.showDialogScene(new GameMenuDialogScene(game, game.crossword.id));
					}
					break;
				}
				// Returns true while pressed, so the touch counts as handled for that time.
				return isDown;
			}
		};
		
		// With the menu off, x moves to the screen edge so the help button takes the top-right
		// corner.
		if (Preferences.isHudMenuEnabled(context)) { 
			hudGroup.attachChild(menu);
			hud.registerTouchArea(menu);
		} else {
			x = game.width;
			menu.setWidth(0);
			menu.setHeight(0);
		}

		// x still holds the menu's left edge, so help sits right next to it.
		x -= textures.texQuestion.getWidth();
		question = new Sprite(x, 0, textures.texQuestion) {
			private boolean isDown;
			
			public boolean contains(float pX, float pY) {
				return isVisible() ? super.contains(pX, pY) : false;
			};
			
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (hideNumbers()) return false;
				
				switch(pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					if (pSceneTouchEvent.getMotionEvent().getPointerCount() == 1) {
						isDown = true;
					}
					break;
				case TouchEvent.ACTION_MOVE:
					if (pSceneTouchEvent.getMotionEvent().getPointerCount() != 1) {
						isDown = false;
					}
					break;
				case TouchEvent.ACTION_UP:
					if (isDown && isVisible()) {
						isDown = false;
						setHudVisible(false);
						game.showDialogScene(new RulesDialogScene(game));
					}
					break;
				}
				return isDown;
			}
		};
		
		if (Preferences.isHudHelpEnabled(context)) {
			hudGroup.attachChild(question);
			hud.registerTouchArea(question);
		} else {
			question.setWidth(0);
			question.setHeight(0);
		}

		x = 0;
		y = game.height - textures.texUndo.getHeight();
		undo = new Sprite(x, y, textures.texUndo) {
			private boolean isDown;
			
			public boolean contains(float pX, float pY) {
				return isVisible() ? super.contains(pX, pY) : false;
			};
			
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (hideNumbers()) return false;
				
				switch(pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					if (pSceneTouchEvent.getMotionEvent().getPointerCount() == 1) {
						isDown = true;
					}
					break;
				case TouchEvent.ACTION_MOVE:
					if (pSceneTouchEvent.getMotionEvent().getPointerCount() != 1) {
						isDown = false;
					}
					break;
				case TouchEvent.ACTION_UP:
					if (isDown && isVisible()) {
						isDown = false;
						game.onUndo();
					}
					break;
				}
				return isDown;
			}
		};
		
		if (Preferences.isHudUndoEnabled(context)) { 
			hudGroup.attachChild(undo);
			hud.registerTouchArea(undo);
		} else {
			undo.setWidth(0);
			undo.setHeight(0);
		}

		// top num arrow
	
		topNumArrow = new Rectangle(0, 0, 
				textures.texArrowNums.getWidth() + textures.texArrowNums.getHeight(), 
				textures.texArrowNums.getWidth()) {
			private boolean isDown;
			
			public boolean contains(float pX, float pY) {
				return isVisible() ? super.contains(pX, pY) : false;
			};
			
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// A hidden arrow drops any press in progress and ignores the touch.
				if (!isVisible()) {
					isDown = false;
					return false;
				}
				
				switch(pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					if (pSceneTouchEvent.getMotionEvent().getPointerCount() == 1) {
						isDown = true;
					}
					// Showing the top panel retracts the left one, so only one panel is out at a
					// time; the panel stays out only until ACTION_UP.
					showNumbersTop();
					hideNumbersLeft();

					camera.setBoundsCheckEnabled(true);
					break;
				case TouchEvent.ACTION_MOVE:
					if (pSceneTouchEvent.getMotionEvent().getPointerCount() != 1) {
						isDown = false;
					}
					break;
				case TouchEvent.ACTION_UP:
					isDown = false;
					hideNumbersTop();
					break;
				}
				return isDown;
			}
		};
		// Starts hidden just above the screen; checkNumbersArrows slides it down to y 0 when
		// needed.
		topNumArrow.setPosition(topNumArrow.getX(), -topNumArrow.getHeight());
		topNumArrow.setColor(0, 0, 0, 0);
		topNumArrow.setVisible(false);
		// The arrow image is turned 90 degrees about its top-left corner, so it is moved right by
		// the rectangle's full width to land inside the transparent hit area.
		Sprite tnas = new Sprite(textures.texArrowNums.getWidth() + textures.texArrowNums.getHeight(), 
				0, textures.texArrowNums);
		tnas.setRotationCenter(0, 0);
		tnas.setRotation(90);
		topNumArrow.attachChild(tnas);
		hud.attachChild(topNumArrow, 0);
		hud.registerTouchArea(topNumArrow);

		// left num arrow
		
		leftNumArrow = new Rectangle(0, 0, 
				textures.texArrowNums.getWidth(), 
				textures.texArrowNums.getWidth() + textures.texArrowNums.getHeight()) {
			private boolean isDown;
			
			public boolean contains(float pX, float pY) {
				return isVisible() ? super.contains(pX, pY) : false;
			};
			
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (!isVisible()) {
					isDown = false;
					return false;
				}
				
				switch(pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					if (pSceneTouchEvent.getMotionEvent().getPointerCount() == 1) {
						isDown = true;
					}
					showNumbersLeft();
					hideNumbersTop();

					camera.setBoundsCheckEnabled(true);
					break;
				case TouchEvent.ACTION_MOVE:
					if (pSceneTouchEvent.getMotionEvent().getPointerCount() != 1) {
						isDown = false;
					}
					break;
				case TouchEvent.ACTION_UP:
					isDown = false;
					hideNumbersLeft();
					break;
				}
				return isDown;
			}
		};
		// Starts off-screen to the left; getHeight, the longer side, is used as the offset here
		// and in the slide animations.
		leftNumArrow.setPosition(-leftNumArrow.getHeight(), leftNumArrow.getY());
		leftNumArrow.setColor(0, 0, 0, 0);
		leftNumArrow.setVisible(false);
		Sprite lnas = new Sprite(0, textures.texArrowNums.getWidth(), textures.texArrowNums);
		leftNumArrow.attachChild(lnas);
		hud.attachChild(leftNumArrow, 0);
		hud.registerTouchArea(leftNumArrow);
		
		// ring
		
		ringSelf = new Sprite(0, 0, textures.texRing);
		// A transparent rectangle carries the ring image and the counter, so showRing can scale
		// them together.
		ring = new Rectangle(0, 0, ringSelf.getWidth(), ringSelf.getHeight());
		ring.setColor(0, 0, 0, 0);
		ring.setVisible(false);
		ring.attachChild(ringSelf);
		hud.attachChild(ring, 0);
		
		// The counter text holds at most two characters, and setLongNum re-centers it after each
		// change.
		longNumText = new ChangeableText(0, 0, game.fonts.getSmall(), "1", 2);
		longNumText.setPosition(ringSelf.getWidth() / 10 - longNumText.getWidth() / 2, ringSelf.getHeight() / 15);
		ring.attachChild(longNumText);
		
		
		// Created after undo, which its constructor reads for its position.
		chooser = new Chooser();
		
		if (Preferences.isHudChooserEnabled(context)) {
			hud.attachChild(chooser, 0);
			hud.registerTouchArea(chooser);
		} else {
			chooser.setWidth(0);
			chooser.setHeight(0);
		}
		
		// colors
		
		if (game.isColor) {
			// Selectors are transparent touch rectangles on the HUD; their visible sprites go into
			// hudGroup and are linked back through setSprites.
			int[] colors = game.crossword.colors;
			colorSelectors = new PressedRect[colors.length];
			for (int i = 0; i < colors.length; i++) {
				PressedRect selector = new PressedRect(0, 0, 
						textures.texColorSelector.getWidth(),
						textures.texColorSelector.getHeight(), i);
				selector.setOnColorChangeListener(onColorChangeListener);
				hud.attachChild(selector, 0);
				hud.registerTouchArea(selector);
				colorSelectors[i] = selector;
				
				// x and y still hold the undo button's corner, so these positions are provisional;
				// updatePositionColors after the loop places every selector.
				Sprite bg = new Sprite(x, y, textures.texColorSelector);
				hudGroup.attachChild(bg);
				
				Sprite sprite = new Sprite(x + (selector.getWidth() - textures.texSelectorColors[i].getWidth()) / 2, 
						y + (selector.getHeight() - textures.texSelectorColors[i].getHeight()) / 2, 
						textures.texSelectorColors[i]);
				hudGroup.attachChild(sprite);
				
				selector.setSprites(bg, sprite);
				// Color 0 starts selected and full size; the rest start scaled down, with no
				// animation and no listener call.
				if (i != 0)
					selector.setNormal();
				else {
					currentSelector = selector;
					currentSelector.setPressed();
				}
			}
			updatePositionColors();
		}
	}
	
	/**
	 * The last selector sits in the highest row, so this is the height of all selector rows.
	 * Example: two rows of height h give game.height - (game.height - 2h) = 2h; without colors it
	 * is 0.
	 */
	public int getColorSelectorHeight() {
		return colorSelectors != null ? game.height - (int) colorSelectors[colorSelectors.length - 1].getY() : 0;
	}
	
	/**
	 * Lays the selectors out in rows from the bottom, starting right of the undo button, or of the
	 * Chooser if undo is off, with a gap of one fifth of that button's width.
	 */
	private void updatePositionColors() {
		if (game.isColor) {
			int startX;
			if (Preferences.isHudUndoEnabled(context)) {
				startX = (int) (undo.getWidth() + undo.getWidth() / 5);
			} else if (Preferences.isHudChooserEnabled(context)) {
				startX = (int) (chooser.getWidth() + chooser.getWidth() / 5);
			} else startX = 0;
			int x = startX;
			int y = game.height - textures.texColorSelector.getHeight();
			for (int i = 0; i < colorSelectors.length; i++) {
				PressedRect selector = colorSelectors[i];
				selector.setPosition(x, y);
				
				Sprite bg = selector.getBgSprite();
				bg.setPosition(x, y);
				
				Sprite sprite = selector.getColorSprite();
				sprite.setPosition(x + (selector.getWidth() - sprite.getWidth()) / 2, 
						y + (selector.getHeight() - sprite.getHeight()) / 2);
				
				x += selector.getWidth();
				// Wraps when the next selector would overflow. Example: width 480, startX 120,
				// selectors 80 wide: they go at 120, 200, 280 and 360; then x 440 + 80 exceeds
				// 480, so the next row starts at 120, one selector height higher.
				if (x + selector.getWidth() > game.width) {
					x = startX;
					y -= selector.getHeight();
				}
			}
		}
	}
	
	/**
	 * A bottom-left button that cycles a locked input mode and passes it to game.controls. Its
	 * background, fill and cross sprites are attached to the HUD on their own rather than as
	 * children, so the overrides below keep them in step with the rectangle.
	 */
	public class Chooser extends Rectangle {
		private AnimatedSprite fill;
		private AnimatedSprite cross;
		private Sprite bg;
		// -1: none, 0: fill, 1: cross, 2: check
		private int mode = -1;
		private boolean isDown;
		
		/**
		 * Sits just above the undo button, so undo must exist first.
		 */
		public Chooser() {
			super(0, game.height - undo.getHeight() - textures.texColorSelector.getHeight(), 
					textures.texColorSelector.getWidth(), 
					textures.texColorSelector.getHeight());
			setColor(0, 0, 0, 0);
			
			this.fill = new AnimatedSprite(0, 0, textures.texBox.deepCopy());
			fill.setCurrentTileIndex(8);
			fill.setVisible(false);
			fill.setScale(0.7f);
			// The companion sprites are attached only when the Chooser is turned on; otherwise
			// they exist but are never drawn.
			if (Preferences.isHudChooserEnabled(context))
				hud.attachChild(fill, 0);
			
			this.cross = new AnimatedSprite(0, 0, textures.texBox.deepCopy());
			cross.setCurrentTileIndex(4);
			cross.setVisible(false);
			if (Preferences.isHudChooserEnabled(context))
				hud.attachChild(cross, 0);
			
			this.bg = new Sprite(0, getY(), textures.texColorSelector);
			bg.setAlpha(0.3f);
			bg.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			if (Preferences.isHudChooserEnabled(context))
				hud.attachChild(bg, 0);
			
			fill.setPosition(bg.getX() + (bg.getWidth() - fill.getWidth()) / 2, 
					bg.getY() + (bg.getHeight() - fill.getHeight()) / 2);
			cross.setPosition(bg.getX() + (bg.getWidth() - cross.getWidth()) / 2, 
					bg.getY() + (bg.getHeight() - cross.getHeight()) / 2);
		}
		
		@Override
		public boolean contains(float pX, float pY) {
			return isVisible() ? super.contains(pX, pY) : false;
		};
		
		@Override
		public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,
				float pTouchAreaLocalY) {
			if (hideNumbers()) return false;
			
			switch(pSceneTouchEvent.getAction()) {
			case TouchEvent.ACTION_DOWN:
				if (pSceneTouchEvent.getMotionEvent().getPointerCount() == 1) {
					isDown = true;
				}
				break;
			case TouchEvent.ACTION_MOVE:
				if (pSceneTouchEvent.getMotionEvent().getPointerCount() != 1) {
					isDown = false;
				}
				break;
			case TouchEvent.ACTION_UP:
				if (isDown && isVisible()) {
					isDown = false;
					// Cycles through -1, 0, 1, 2 and back to -1.
					mode++;
					if (mode > 2)
						mode = -1;
					game.controls.setLockedMode(mode);
					
					// Each case undoes only what the previous mode showed, so the visuals assume
					// the modes are always stepped in order: -1 dims the background, 0 brightens
					// it and shows the fill, 1 swaps fill for cross, and 2 hides the cross.
					switch (mode) {
					case -1:
						bg.setAlpha(0.3f);
						break;
					case 0:
						bg.setAlpha(1f);
						fill.setVisible(true);
						break;
					case 1:
						fill.setVisible(false);
						cross.setVisible(true);
						break;
					case 2:
						cross.setVisible(false);
						break;
					}
				}
				break;
			}
			return isDown;
		}
		
		/**
		 * Same tile formula as the number backgrounds, so the fill shows the chosen color.
		 */
		public void setColor(int color) {
			fill.setCurrentTileIndex(color * 5 + 8);
		}
		
		@Override
		public boolean detachSelf() {
			bg.detachSelf();
			fill.detachSelf();
			cross.detachSelf();
			return super.detachSelf();
		}
		
		@Override
		public void setVisible(boolean pVisible) {
			super.setVisible(pVisible);
			bg.setVisible(pVisible);
			if (!pVisible) {
				fill.setVisible(false);
				cross.setVisible(false);
			} else {
				switch (mode) {
				case -1:
					break;
				case 0:
					fill.setVisible(true);
					break;
				case 1:
					fill.setVisible(false);
					cross.setVisible(true);
					break;
				case 2:
					cross.setVisible(false);
					break;
				}
			}
		}
		
		@Override
		public void setPosition(float pX, float pY) {
			super.setPosition(pX, pY);
			bg.setPosition(0, getY());
			fill.setPosition(bg.getX() + (bg.getWidth() - fill.getWidth()) / 2, 
					bg.getY() + (bg.getHeight() - fill.getHeight()) / 2);
			cross.setPosition(bg.getX() + (bg.getWidth() - cross.getWidth()) / 2, 
					bg.getY() + (bg.getHeight() - cross.getHeight()) / 2);
		}
		
		public void unload() {
			Unloader.unload(this);
			Unloader.unload(bg);
			Unloader.unload(fill);
			Unloader.unload(cross);
		}
	}
	
	private PressedRect currentSelector;

	/**
	 * Called from switchPressed when a selector becomes pressed. The previous selector is toggled
	 * off through switchPressed, which does not call back because that selector is now unpressed.
	 * Then the scene's color and the Chooser fill are updated.
	 */
	private OnColorChangeListener onColorChangeListener = new OnColorChangeListener() {
		@Override
		public void onColorChange(PressedRect pressedRect) {
			if (currentSelector != null && currentSelector != pressedRect) {
				currentSelector.switchPressed();
				currentSelector = pressedRect;
			}
			game.setColorId(pressedRect.colorId);
			chooser.setColor(pressedRect.colorId);
		}
	};

	/**
	 * A transparent touch rectangle for one color whose background and color sprites live in
	 * hudGroup; selection is shown by scale, full size when pressed and 0.7 otherwise. setSprites
	 * must be called before any scaling method.
	 */
	public class PressedRect extends Rectangle {
		private Sprite bg;
		private Sprite color;
		
		private boolean isDown;
		private boolean isPressed;
		
		private float scaled = 0.7f;
		public int colorId;
		
		private OnColorChangeListener onColorChangeListener;
		
		public PressedRect(float x, float y, int width, int height, int colorId) {
			super(x, y, width, height);
			setColor(0, 0, 0, 0);
			this.colorId = colorId;
		}

		public void setOnColorChangeListener(OnColorChangeListener onColorChangeListener) {
			this.onColorChangeListener = onColorChangeListener;
		}
		
		public boolean contains(float pX, float pY) {
			return isVisible() ? super.contains(pX, pY) : false;
		};
		
		@Override
		public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,
				float pTouchAreaLocalY) {
			if (hideNumbers()) return false;
			
			switch(pSceneTouchEvent.getAction()) {
			case TouchEvent.ACTION_DOWN:
				if (pSceneTouchEvent.getMotionEvent().getPointerCount() == 1) {
					isDown = true;
				}
				break;
			case TouchEvent.ACTION_MOVE:
				if (pSceneTouchEvent.getMotionEvent().getPointerCount() != 1) {
					isDown = false;
				}
				break;
			case TouchEvent.ACTION_UP:
				if (isDown && isVisible()) {
					isDown = false;
					// Tapping the current selector does nothing, so a color cannot be deselected
					// by tapping it again.
					if (currentSelector != this)
						switchPressed();
				}
				break;
			}
			return isDown;
		}
		
		public void setSprites(Sprite bg, Sprite c) {
			this.bg = bg;
			this.color = c;
		}
		
		public Sprite getBgSprite() {
			return this.bg;
		}
		
		public Sprite getColorSprite() {
			return this.color;
		}

		/**
		 * Clears running scale animations first so quick toggles do not stack, then animates over
		 * 0.2 seconds from the current scale to 1 or to the scaled-down size.
		 */
		public void switchPressed() {
			isPressed = !isPressed;
			if (isPressed && onColorChangeListener != null) 
				onColorChangeListener.onColorChange(this);
			bg.clearEntityModifiers();
			color.clearEntityModifiers();
			if (isPressed) {
				bg.registerEntityModifier(new ScaleModifier(0.2f, bg.getScaleX(), 1));
				color.registerEntityModifier(new ScaleModifier(0.2f, color.getScaleX(), 1));
			} else {
				bg.registerEntityModifier(new ScaleModifier(0.2f, bg.getScaleX(), scaled));
				color.registerEntityModifier(new ScaleModifier(0.2f, color.getScaleX(), scaled));
			}
		}
		
		/**
		 * setNormal and setPressed change scale and state at once with no animation and no
		 * listener call.
		 */
		public void setNormal() {
			bg.setScale(scaled);
			color.setScale(scaled);
			isPressed = false;
		}

		public void setPressed() {
			bg.setScale(1);
			color.setScale(1);
			isPressed = true;
		}
	}
	
	public interface OnColorChangeListener {
		public void onColorChange(PressedRect pressedRect);
	}
	
	private ChangeableText longNumText;

	/**
	 * Re-centers the text around one eighth of the ring width after the text width changes.
	 */
	public void setLongNum(int num) {
		longNumText.setText(String.valueOf(num));
		longNumText.setPosition(ringSelf.getWidth() / 8 - longNumText.getWidth() / 2, longNumText.getY());
	}

	/**
	 * Showing grows the ring from 0.01 to full size over 0.1 seconds, but only when it is hidden,
	 * so repeated calls do not restart the animation.
	 */
	protected void showRing(boolean visible) {
		if (visible) {
			if (!ring.isVisible()) {
				ScaleModifier scaleModifier = new ScaleModifier(0.1f, 0.01f, 1);
				ring.setScale(0.01f);
				ring.setVisible(true);
				ring.registerEntityModifier(scaleModifier);
			}
		} else {
			if (ring.isVisible()) {
				ring.clearEntityModifiers();
				ring.setVisible(false);
			}
		}
	}

	/**
	 * Removes every touch area from the HUD, not only those added here, then detaches the HUD
	 * entities; the Chooser also takes its companion sprites with it.
	 */
	public void cleanHud() {
		hud.clearTouchAreas();
		
		topNumArrow.detachSelf();
		leftNumArrow.detachSelf();
		ring.detachSelf();
		hudGroup.detachSelf();
		chooser.detachSelf();
		if (colorSelectors != null) {
			for (PressedRect pressedRect : colorSelectors) 
				pressedRect.detachSelf();
		}
	}
	
	protected void checkNumbersArrows() {
		// The top arrow is shown only when the top numbers are scrolled out of view and, with
		// doubling, the bottom numbers are out of view as well. Example: heightNums 150 and camera
		// top 200 shows it; camera top 100 hides it. Showing slides it down over 0.2 seconds
		// unless it already sits at y 0.
		float cameraTop = camera.getCenterY() - camera.getHeight() / 2;
		if (!(cameraTop < game.heightNums || 
				(game.isDoublingNums && cameraTop + camera.getHeight() > game.heightNums + game.heightBoxes))) {
			if (!topNumArrow.isVisible()) {
				topNumArrow.setVisible(true);
				if (topNumArrow.getY() != 0) {
					MoveYModifier move = new MoveYModifier(0.2f, - topNumArrow.getHeight(), 0);
					topNumArrow.registerEntityModifier(move);
				}
			}
		} else {
			if (topNumArrow.isVisible()) {
				// Hiding slides it up first and makes it invisible only when the slide ends.
				MoveYModifier move = new MoveYModifier(0.2f, 0, - topNumArrow.getHeight());
				topNumArrow.registerEntityModifier(move);
				move.addModifierListener(new IModifier.IModifierListener<IEntity>() {
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}
					
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						topNumArrow.setVisible(false);
					}
				});
			}
		}
		
		// Same test on the horizontal axis for the left arrow, against widthNums and, with
		// doubling, the right number area.
		float cameraLeft = camera.getCenterX() - camera.getWidth() / 2;
		if (!(cameraLeft < game.widthNums || 
				(game.isDoublingNums && cameraLeft + camera.getWidth() > game.widthNums + game.widthBoxes))) {
			if (!leftNumArrow.isVisible()) {
				leftNumArrow.setVisible(true);
				if (leftNumArrow.getX() != 0) {
					MoveXModifier move = new MoveXModifier(0.2f, - leftNumArrow.getHeight(), 0);
					leftNumArrow.registerEntityModifier(move);
				}
			}
		} else {
			if (leftNumArrow.isVisible()) {
				MoveXModifier move = new MoveXModifier(0.2f, 0, - leftNumArrow.getHeight());
				leftNumArrow.registerEntityModifier(move);
				move.addModifierListener(new IModifier.IModifierListener<IEntity>() {
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}
					
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						leftNumArrow.setVisible(false);
					}
				});
			}
		}
	}

	/**
	 * Rectangles recorded by loadBackground and read when placing boxes and numbers and when
	 * sliding panels. A disabled piece holds an empty Rect at its start point.
	 */
	private Rect borderNumH;
	private Rect borderNumV;

	private Rect fieldTop;
	private Rect fieldTT, fieldTB;

	private Rect field;

	private Rect fieldLeft;
	private Rect fieldLR, fieldLL;

	private Rect fieldRight;
	private Rect fieldBottom;

	/**
	 * Set while the top panel is out; hideNumbers reads it.
	 */
	public boolean isNumbersTopVisible;
	
	/**
	 * Marks the panel as out even when no slide is needed. If the top numbers are already partly
	 * visible nothing moves; otherwise the panel slides down so its top reaches the camera's top
	 * edge, or, if it is taller than the camera, so its bottom reaches the camera's bottom edge.
	 */
	private void showNumbersTop() {
		isNumbersTopVisible = true;
		float startY = fieldTB.bottom;
		float cameraTop = camera.getCenterY() - camera.getHeight() / 2;
		if (cameraTop < startY) return;

		float endY = cameraTop;
		// Example: camera top 400, panel bottom 200, camera height 800: groups move from offset
		// 200, bottom edge at the top of the view, to 400, top edge at the top of the view. With
		// camera height 150 the end offset drops by 50 so the panel's bottom edge lands at the
		// bottom of the view.
		if (camera.getHeight() < startY) {
			endY -= (startY - camera.getHeight());
		}
		MoveYModifier move = new MoveYModifier(0.2f, cameraTop - startY, endY);
		fieldGroupTop.clearEntityModifiers();
		fieldGroupTop.registerEntityModifier(move);
		borderGroupTop.clearEntityModifiers();
		// Each group gets its own copy because a modifier tracks its own progress.
		borderGroupTop.registerEntityModifier(move.deepCopy());

		numGroupTop.clearEntityModifiers();
		numGroupTop.registerEntityModifier(move.deepCopy());
		if (numGroupTopBg != null) {
			numGroupTopBg.clearEntityModifiers();
			numGroupTopBg.registerEntityModifier(move.deepCopy());
		}
	}

	/**
	 * Snaps every top-panel group back to offset 0 at once, cancelling any slide in progress.
	 */
	void hideNumbersTop() {
		isNumbersTopVisible = false;
		fieldGroupTop.clearEntityModifiers();
		fieldGroupTop.setPosition(0, 0);
		borderGroupTop.clearEntityModifiers();
		borderGroupTop.setPosition(0, 0);
		
		numGroupTop.clearEntityModifiers();
		numGroupTop.setPosition(0, 0);
		if (numGroupTopBg != null) {
			numGroupTopBg.clearEntityModifiers();
			numGroupTopBg.setPosition(0, 0);
		}
	}
	
	public boolean isNumbersLeftVisible;
	
	private void showNumbersLeft() {
		isNumbersLeftVisible = true;
		float startX = fieldLR.right;
		float cameraLeft = camera.getCenterX() - camera.getWidth() / 2;
		if (cameraLeft < startX) return;

		float endX = cameraLeft;
		if (camera.getWidth() < startX) {
			endX -= (startX - camera.getWidth());
		}
		MoveXModifier move = new MoveXModifier(0.2f, cameraLeft - startX, endX);
		fieldGroupLeft.clearEntityModifiers();
		fieldGroupLeft.registerEntityModifier(move);
		borderGroupLeft.clearEntityModifiers();
		borderGroupLeft.registerEntityModifier(move.deepCopy());
		
		numGroupLeft.clearEntityModifiers();
		numGroupLeft.registerEntityModifier(move.deepCopy());
		if (numGroupLeftBg != null) {
			numGroupLeftBg.clearEntityModifiers();
			numGroupLeftBg.registerEntityModifier(move.deepCopy());
		}
	}

	/**
	 * Same as hideNumbersTop for the left panel.
	 */
	void hideNumbersLeft() {
		isNumbersLeftVisible = false;
		fieldGroupLeft.clearEntityModifiers();
		fieldGroupLeft.setPosition(0, 0);
		borderGroupLeft.clearEntityModifiers();
		borderGroupLeft.setPosition(0, 0);
		
		numGroupLeft.clearEntityModifiers();
		numGroupLeft.setPosition(0, 0);
		if (numGroupLeftBg != null) {
			numGroupLeftBg.clearEntityModifiers();
			numGroupLeftBg.setPosition(0, 0);
		}
	}
	
	/**
	 * Retracts at most one panel per call, the top panel first, and returns true if it retracted
	 * one; the HUD buttons use this to swallow the touch.
	 */
	public boolean hideNumbers() {
		if (isNumbersTopVisible) {
			hideNumbersTop();
			return true;
		} else if (isNumbersLeftVisible) {
			hideNumbersLeft();
			return true;
		}
		return false;
	}

}
