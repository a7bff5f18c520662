package com.torvatec.android.library.system;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

	private Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void deviceIdAndModel() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ShadowBuild.setModel("Nexus One");
		assertEquals("Nexus%20One", DeviceInfo.GetDeviceModel());

		Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "12 ab");
		assertEquals("12%20ab", DeviceInfo.GetDeviceId(RuntimeEnvironment.getApplication()));
		Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, null);
		assertEquals("no_id_Nexus_One", DeviceInfo.GetDeviceId(RuntimeEnvironment.getApplication()));
	}

	@Test
	@Config(qualifiers = "w320dp-h480dp-small")
	public void displayOfTheDevice() {
		String[][] densities = { { "ldpi", "ldpi" }, { "mdpi", "mdpi" }, { "hdpi", "hdpi" }, { "xhdpi", "xhdpi" }, { "xxhdpi", "no_density" } };
		for (String[] density : densities) {
			RuntimeEnvironment.setQualifiers("+" + density[0]);
			assertEquals(density[1], DeviceInfo.GetDeviceDisplayDensity(activity()));
		}

		RuntimeEnvironment.setQualifiers("+mdpi");
		assertEquals("320x480", DeviceInfo.GetDeviceDisplaySize(activity()));

		String[] layoutSizes = { "small", "normal", "large", "xlarge" };
		for (String layoutSize : layoutSizes) {
			RuntimeEnvironment.setQualifiers("+" + layoutSize);
			assertEquals(layoutSize, DeviceInfo.GetDeviceDisplayLayoutSize(RuntimeEnvironment.getApplication()));
		}
	}
}
