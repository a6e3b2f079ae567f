/*
 * Robolectric tests that drive the wallpaper engine through Host, which attaches it to a 427 × 427
 * bitmap surface, so stage points are halved when they are touched or read. Host.run advances the
 * main looper's simulated clock, and the engine's frames run during that time. Host.act reports
 * which numbered koma child of the cat content is visible, and each test treats that number as the
 * running action.
 */
package uistore.fieldsystem.shadowcat_free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import jp.co.fieldsystem.livewallpaper_lib.MyContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionTest {
	/**
	 * Koma numbers that Host.act returns. The walk test waits for the first, and a touch on the
	 * cat must give one of the other two.
	 */
	private static final int ARUKU = 1;
	private static final int PUNCH = 2;
	private static final int IKAKU = 13;

	@Test
	public void wallpaperDrawsTheSceneAndTheCatChangesActionUntilDestroyed() {
		Action.ActionEngine engine = Host.show(false);
		Host.run(1000);
		MyContent cat = engine.get("nekoMC");
		int first = Host.act(engine);
		MyContent koma = cat.get("koma" + first);
		// Stage (10, 10) is read from surface pixel (5, 5) and must match the middle pixel of the
		// first background image.
		assertEquals(Host.colour(R.drawable.bg0), Host.shown(10, 10));
		// The point 100 px right and 100 px down from the cat's corner must show the centre pixel
		// of the image its running koma is on.
		assertEquals(Host.colour(koma.imageIdList.get(koma.nowImage)), Host.shown(cat.nowX + 100, cat.nowY + 100));
		// Waits up to 60 simulated seconds, one second at a time, for the action to change on its
		// own.
		for (int s = 0; s < 60 && Host.act(engine) == first; s++) {
			Host.run(1000);
		}
		assertNotEquals(first, Host.act(engine));

		// The engine registers a receiver for the package name plus ".STATUS_CODE", and onDestroy
		// must unregister it.
		Application app = RuntimeEnvironment.getApplication();
		Intent status = new Intent(app.getPackageName() + ".STATUS_CODE");
		assertFalse(shadowOf(app).getReceiversForIntent(status).isEmpty());
		engine.onDestroy();
		assertTrue(shadowOf(app).getReceiversForIntent(status).isEmpty());
	}

	@Test
	public void touchOnTheCatStartsAReactionAndTouchElsewhereChangesNothing() {
		Action.ActionEngine engine = Host.show(false);
		Host.run(100);
		MyContent cat = engine.get("nekoMC");
		int before = Host.act(engine);
		// This touch lands 20 px left of the cat's corner, outside the area the cat covers, so the
		// action must stay the same.
		Host.touch(engine, cat.nowX - 20, cat.nowY + 100);
		assertEquals(before, Host.act(engine));
		// A touch inside the cat, with no time run since, switches straight to a reaction.
		Host.touch(engine, cat.nowX + 100, cat.nowY + 100);
		int reaction = Host.act(engine);
		assertTrue(reaction == PUNCH || reaction == IKAKU);
	}

	@Test
	public void reactionIgnoresTouchesPlaysOnceAndHandsOnFromItsLastImage() {
		Action.ActionEngine engine = Host.show(false);
		MyContent cat = engine.get("nekoMC");
		Host.touch(engine, cat.nowX + 100, cat.nowY + 100);
		int reaction = Host.act(engine);
		MyContent koma = cat.get("koma" + reaction);
		// Half a second into the reaction its images have moved past the first one.
		Host.run(500);
		int showing = koma.nowImage;
		assertTrue(showing > 0);
		// A second touch during the reaction must leave the image index where it is.
		Host.touch(engine, cat.nowX + 100, cat.nowY + 100);
		assertEquals(showing, (int) koma.nowImage);
		// After 3 s in all, the reaction has played through once without looping and rests on its
		// last image, while another koma has become visible.
		Host.run(2500);
		assertEquals(koma.imageIdList.size() - 1, (int) koma.nowImage);
		assertNotEquals(reaction, Host.act(engine));
	}

	@Test
	public void walkMovesTheCatAndTurnsAtTheStageEdge() {
		Action.ActionEngine engine = Host.show(false);
		MyContent cat = engine.get("nekoMC");
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Action.SHARED_PREFS_NAME, 0);
		// Each pref change restarts the engine in a random state; wait for a walk to the right.
		for (int i = 1; i < 500 && (Host.act(engine) != ARUKU || cat.nowScaleX != 1); i++) {
			// Values cycle 1, 2, 3, 0, so each commit differs from the one before it and counts as
			// a change. Up to 499 changes are tried.
			prefs.edit().putInt("selectbg", i % 4).commit();
		}
		float x = cat.nowX;
		Host.run(1000);
		// A rightward walk covers about 80 stage px in one second, within 10 px.
		assertEquals(80, cat.nowX - x, 10);
		// Putting the cat at x 810 brings it to the stage's right edge, where it must mirror
		// (scale x −1) and keep walking.
		cat.nowX = 810;
		Host.run(1000);
		assertEquals(-1, cat.nowScaleX, 0);
		assertEquals(ARUKU, Host.act(engine));
		// After the turn the cat is back near 720, about 90 px left of where it was put.
		assertEquals(720, cat.nowX, 15);
	}

	@Test
	public void birdFliesAcrossTheStageAndLeavesIt() {
		Action.ActionEngine engine = Host.show(false);
		MyContent bird = engine.get("bird");
		// Calls Tori up to 5000 times until the bird appears, since its start is not immediate.
		for (int i = 0; i < 5000 && !bird.visible; i++) {
			engine.Tori();
		}
		assertTrue(bird.visible);
		float start = bird.nowX;
		// The bird ends on the side opposite its start. From the right it leaves off the left edge
		// at −width. From x 0 or less it ends at the stage width of 854.
		float end = start > 0 ? -bird.getWidth() : 854;
		Host.run(5000);
		// Halfway through its flight, 5 s in, the bird is within 40 px of the midpoint, which
		// implies a roughly even flight of about 10 s.
		assertEquals((start + end) / 2, bird.nowX, 40);
		Host.run(5500);
		assertEquals(end, bird.nowX, 0);
		// Once the bird has arrived, one more Tori call is allowed to hide it.
		if (bird.visible) {
			engine.Tori();
		}
		assertFalse(bird.visible);
	}
}
