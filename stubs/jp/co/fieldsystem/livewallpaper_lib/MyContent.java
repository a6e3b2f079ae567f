/*
 * Stand-in for the maker's live wallpaper library (see MyWallpaperService): one thing on the stage,
 * with its images, its moves and its children. Positions are the top left corner in stage pixels.
 */
package jp.co.fieldsystem.livewallpaper_lib;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MyContent {
	public boolean visible = true;
	public float nowX;
	public float nowY;
	/** Mirrored when negative. */
	public float nowScaleX = 1;
	public List<Integer> imageIdList = new ArrayList<Integer>();
	/** Index of the image showing. */
	public Integer nowImage = 0;

	private final List<Integer> imageTimeList = new ArrayList<Integer>();
	private final Map<String, MyContent> children = new LinkedHashMap<String, MyContent>();
	private final List<MyAnim> anims = new ArrayList<MyAnim>();
	private final Resources res;
	private final Map<Integer, Bitmap> bitmaps;
	private final Paint paint = new Paint();
	private int width;
	private int height;
	private boolean imagePlaying;
	private boolean imageLoop;
	private long imageTime;
	private boolean animPlaying;
	private int animIndex;

	MyContent(Resources res, Map<Integer, Bitmap> bitmaps) {
		this.res = res;
		this.bitmaps = bitmaps;
	}

	public MyContent set(String name) {
		MyContent c = new MyContent(res, bitmaps);
		children.put(name, c);
		return c;
	}

	public MyContent get(String name) {
		return children.get(name);
	}

	/** 0 draws scaled images as they are; 1 or more filters them. */
	public void setQuality(int quality) {
		paint.setFilterBitmap(quality > 0);
	}

	/** Adds an image shown for msec when played. */
	public void addImage(int id, int msec) {
		imageIdList.add(id);
		imageTimeList.add(Math.max(1, msec));
	}

	public void addImage(int id) {
		addImage(id, 1);
	}

	public void removeImage(int index) {
		if (index < imageIdList.size()) {
			imageIdList.remove(index);
			imageTimeList.remove(index);
		}
	}

	/** Plays from the first image; without loop it stays on the last. */
	public void startImage(boolean loop) {
		nowImage = 0;
		imageTime = 0;
		imageLoop = loop;
		imagePlaying = true;
	}

	public void stopImage() {
		imagePlaying = false;
	}

	/** Adds a move lasting msec. */
	public void addAnim(int msec) {
		anims.add(new MyAnim(msec));
	}

	public MyAnim getAnim(int index) {
		return anims.get(index);
	}

	/** Runs the moves in order from where the content is; the app never repeats them, so loop is not used. */
	public void startAnim(boolean loop) {
		animIndex = 0;
		animPlaying = !anims.isEmpty();
		if (animPlaying) {
			anims.get(0).begin(this);
		}
	}

	/** Halts where it is. */
	public void stopAnim() {
		animPlaying = false;
	}

	public void removeAnim() {
		animPlaying = false;
		anims.clear();
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/** The set width, else the current image's, else the widest child's. */
	public int getWidth() {
		return size(true);
	}

	private int size(boolean wide) {
		int s = wide ? width : height;
		Bitmap b = bitmap();
		if (s == 0 && b != null) {
			s = wide ? b.getWidth() : b.getHeight();
		}
		if (s == 0) {
			for (MyContent c : children.values()) {
				s = Math.max(s, c.size(wide));
			}
		}
		return s;
	}

	boolean contains(float x, float y) {
		return x >= nowX && x < nowX + size(true) && y >= nowY && y < nowY + size(false);
	}

	private Bitmap bitmap() {
		if (imageIdList.isEmpty()) {
			return null;
		}
		Integer id = imageIdList.get(nowImage);
		Bitmap b = bitmaps.get(id);
		if (b == null) {
			b = BitmapFactory.decodeResource(res, id);
			bitmaps.put(id, b);
		}
		return b;
	}

	/** Advances the images and moves by msec. */
	void update(long msec, int easing) {
		if (imagePlaying) {
			imageTime += msec;
			while (imagePlaying && imageTime >= imageTimeList.get(nowImage)) {
				imageTime -= imageTimeList.get(nowImage);
				if (nowImage < imageIdList.size() - 1) {
					nowImage++;
				} else if (imageLoop) {
					nowImage = 0;
				} else {
					imagePlaying = false;
				}
			}
		}
		if (animPlaying && anims.get(animIndex).step(this, msec, easing)) {
			if (++animIndex < anims.size()) {
				anims.get(animIndex).begin(this);
			} else {
				animPlaying = false;
			}
		}
		for (MyContent c : children.values()) {
			c.update(msec, easing);
		}
	}

	/** Children are placed from the parent's corner and drawn at its size. */
	void draw(Canvas canvas, int boxWidth, int boxHeight) {
		if (!visible) {
			return;
		}
		int w = width > 0 ? width : boxWidth;
		int h = height > 0 ? height : boxHeight;
		Bitmap b = bitmap();
		if (w == 0 && b != null) {
			w = b.getWidth();
			h = b.getHeight();
		}
		canvas.save();
		canvas.translate(nowX, nowY);
		if (nowScaleX < 0) {
			canvas.scale(-1, 1, w / 2f, 0);
		}
		if (b != null) {
			canvas.drawBitmap(b, null, new RectF(0, 0, w, h), paint);
		}
		for (MyContent c : children.values()) {
			c.draw(canvas, w, h);
		}
		canvas.restore();
	}
}
