/*
 * Tests DiotaTabGroupActivity's stack of children started through its LocalActivityManager. Back
 * pops the top child and shows the one below it, and with one child left it finishes the group.
 * Options menu calls reach only the top child. Each test starts with two children: first at the
 * bottom, second on top.
 */
package com.torvatec.android.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DiotaTabGroupActivityTest.ShadowSdkSandboxActivityAuthority.class)
public class DiotaTabGroupActivityTest {
	private DiotaTabGroupActivity group;

	/** Robolectric's package manager has no SDK sandbox, which LocalActivityManager asks about on SDK 35. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class ShadowSdkSandboxActivityAuthority {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// false keeps LocalActivityManager on its normal start path.
			return false;
		}
	}

	public static class Child extends Activity {
		/**
		 * Records the menu callbacks in order, so a test can see which child got them.
		 */
		final StringBuilder menuCalls = new StringBuilder();

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			menuCalls.append("create ");
			return true;
		}

		@Override
		public boolean onPrepareOptionsMenu(Menu menu) {
			menuCalls.append("prepare ");
			return true;
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			menuCalls.append("selected");
			return true;
		}
	}

	/**
	 * A second activity class, registered and started just like Child.
	 */
	public static class OtherChild extends Child {
	}

	@Before
	public void createGroup() {
		group = Robolectric.buildActivity(DiotaTabGroupActivity.class).setup().get();
		for (Class<?> child : new Class<?>[] { Child.class, OtherChild.class }) {
			// Robolectric's package manager resolves only activities it knows, so both children
			// are registered before they start.
			ActivityInfo info = new ActivityInfo();
			info.packageName = group.getPackageName();
			info.name = child.getName();
			shadowOf(group.getPackageManager()).addOrUpdateActivity(info);
		}
		// Started in order, so second sits on top and is the one shown.
		group.startChildActivity("first", new Intent(group, Child.class));
		group.startChildActivity("second", new Intent(group, OtherChild.class));
	}

	private View shown() {
		// The group puts the shown child's decor view first in its content frame.
		return ((ViewGroup) group.findViewById(android.R.id.content)).getChildAt(0);
	}

	private Child child(String id) {
		return (Child) group.getLocalActivityManager().getActivity(id);
	}

	@Test
	public void backShowsThePreviousChildThenFinishesTheGroup() {
		Child second = child("second");
		assertSame(second.getWindow().getDecorView(), shown());

		// With two children, back finishes only the top one.
		group.onBackPressed();
		assertTrue(second.isFinishing());
		// Android hands a child's finish to its parent; Robolectric's finish stops at the flag.
		group.finishFromChild(second);
		// finishFromChild removed second from the manager, and the group now shows first.
		assertEquals(null, group.getLocalActivityManager().getActivity("second"));
		assertSame(child("first").getWindow().getDecorView(), shown());
		assertFalse(group.isFinishing());

		// With one child left, back finishes the group itself.
		group.onBackPressed();
		assertTrue(group.isFinishing());
	}

	@Test
	public void optionsMenuReachesTheCurrentChild() {
		RoboMenu menu = new RoboMenu(group);
		// Each call must reach Child, which returns true.
		assertTrue(group.onCreateOptionsMenu(menu));
		assertTrue(group.onPrepareOptionsMenu(menu));
		assertTrue(group.onOptionsItemSelected(new RoboMenuItem(group)));
		// Only the top child saw the calls, and in this order.
		assertEquals("create prepare selected", child("second").menuCalls.toString());
		assertEquals("", child("first").menuCalls.toString());
	}
}
