/*
 * Checks MyApplication's static helpers on a 360x640 dp xhdpi screen, where density 2 gives
 * 720x1280 px. setUp empties the static aliveActivitys list so counts start from zero, and stores
 * a url so MainActivity starts on its later-start path.
 */
package com.pellelin.app100000914;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** MyApplication's helpers, on a 360x640 dp screen at density 2. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyApplicationTest {
	Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		MyApplication.aliveActivitys.clear();
		UserStore store = new UserStore(context);
		store.putString("url", "http://shop.example/");
		store.commit();
	}

	MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void finishHelpersReachRegisteredActivities() {
		MainActivity first = start();
		MainActivity second = start();
		// Each started MainActivity must have added itself to aliveActivitys.
		assertEquals(2, MyApplication.aliveActivitys.size());

		// finishTarget matches the exact class: Activity.class finishes neither MainActivity, and
		// MainActivity.class finishes only the first registered one.
		MyApplication.finishTarget(Activity.class);
		assertFalse(first.isFinishing() || second.isFinishing());
		MyApplication.finishTarget(MainActivity.class);
		assertTrue(first.isFinishing());
		assertFalse(second.isFinishing());

		// A null entry shows that finishAllActivity skips nulls without throwing and still
		// finishes the remaining activity.
		MyApplication.aliveActivitys.add(null);
		MyApplication.finishAllActivity();
		assertTrue(second.isFinishing());
	}

	@Test
	public void adapterScreenSizesViewsToScreenFractions() {
		assertEquals(720, MyApplication.screenWidth);
		assertEquals(1280, MyApplication.screenHeight);

		View inLinear = new View(context);
		new LinearLayout(context).addView(inLinear, new LinearLayout.LayoutParams(1, 1));
		// Sizes are screen fractions cut to int: 720 × 0.5 = 360 and 1280 × 0.25 = 320.
		MyApplication.AdapterScreenForLinearLayout(inLinear, 0.5, 0.25);
		assertEquals(360, inLinear.getLayoutParams().width);
		assertEquals(320, inLinear.getLayoutParams().height);

		View inRelative = new View(context);
		new RelativeLayout(context).addView(inRelative, new RelativeLayout.LayoutParams(1, 1));
		// Truncation, not rounding: 1280 × 0.333 = 426.24 gives 426, and 720 × 0.1 gives 72.
		MyApplication.AdapterScreenForRelativeLayout(inRelative, 0.1, 0.333);
		assertEquals(72, inRelative.getLayoutParams().width);
		assertEquals(426, inRelative.getLayoutParams().height);

		View inFrame = new View(context);
		new FrameLayout(context).addView(inFrame, new FrameLayout.LayoutParams(1, 1));
		// A factor of 1 keeps the full width 720; 1280 × 0.75 = 960.
		MyApplication.AdapterScreenForFrameLayout(inFrame, 1, 0.75);
		assertEquals(720, inFrame.getLayoutParams().width);
		assertEquals(960, inFrame.getLayoutParams().height);
	}

	@Test
	public void dip2pxRoundsAtScreenDensity() {
		assertEquals(2.0f, MyApplication.screenDensity, 0f);
		// 10.3 dp × 2 = 20.6 becomes 21 and 10.2 × 2 = 20.4 becomes 20, which shows rounding
		// rather than truncation.
		assertEquals(21, MyApplication.dip2px(context, 10.3f));
		assertEquals(20, MyApplication.dip2px(context, 10.2f));
	}
}
