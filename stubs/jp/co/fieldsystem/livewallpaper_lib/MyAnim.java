/*
 * Stand-in for the maker's live wallpaper library (see MyWallpaperService): one timed move of a
 * MyContent, from where the content is when the move begins to the toMove target.
 */
package jp.co.fieldsystem.livewallpaper_lib;

public class MyAnim {
	private final long time;
	private long elapsed;
	private float fromX;
	private float fromY;
	private float toX;
	private float toY;

	MyAnim(long msec) {
		time = Math.max(1, msec);
	}

	public void toMove(float x, float y) {
		toX = x;
		toY = y;
	}

	void begin(MyContent c) {
		fromX = c.nowX;
		fromY = c.nowY;
		elapsed = 0;
	}

	/** Advances and places the content; true once the move is over. */
	boolean step(MyContent c, long msec, int easing) {
		elapsed = Math.min(time, elapsed + msec);
		float t = (float) elapsed / time;
		// positive easing slows down towards the end, negative speeds up
		t += easing / 100f * t * (1 - t);
		c.nowX = fromX + (toX - fromX) * t;
		c.nowY = fromY + (toY - fromY) * t;
		return elapsed == time;
	}
}
