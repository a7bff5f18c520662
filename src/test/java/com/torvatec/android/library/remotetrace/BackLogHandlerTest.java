/*
 * Tests BackLogHandler's crash path end to end. register installs DefaultExceptionHandler over the
 * existing default handler. A crash is written to the files folder and handed on. The next
 * register in a fresh process uploads and deletes readable .stacktrace files. The tests also check
 * messages sent from an activity and from a plain context, and the label used as the application
 * name. Because BackLogHandler keeps static state for the whole process, each test resets it by
 * reflection and restores the JVM's default handler afterwards.
 */
package com.torvatec.android.library.remotetrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.torvatec.android.library.StandIn;
import com.torvatec.android.library.system.DeviceInfo;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackLogHandlerTest {
	/**
	 * Captured when the test instance is built, before any test replaces it.
	 */
	private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
	private Activity activity;

	@Before
	public void startApplication() throws Exception {
		StandIn.started();
		newProcess();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void restoreHandler() {
		Thread.setDefaultUncaughtExceptionHandler(original);
	}

	/** The handler keeps its application fields and its file listing for the life of the process. */
	private static void newProcess() throws Exception {
		// Reflection, since the fields are private statics; these names must match
		// BackLogHandler's.
		Field initialized = BackLogHandler.class.getDeclaredField("mPackageInformationInitialized");
		Field fileList = BackLogHandler.class.getDeclaredField("stackTraceFileList");
		initialized.setAccessible(true);
		fileList.setAccessible(true);
		// false makes the next call read the package and device fields again; null drops the
		// remembered file listing.
		initialized.set(null, false);
		fileList.set(null, null);
	}

	@Test
	public void crashIsWrittenByTheInstalledHandlerAndUploadedAtTheNextStart() throws Exception {
		final Throwable[] handedOn = new Throwable[1];
		// Stands in for the platform's handler so the hand-on can be seen.
		Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn[0] = throwable);
		// false on a first start, with no stack traces to send yet.
		assertFalse(BackLogHandler.register(activity));
		// The handler is not installed by the time register returns, so the test waits for it.
		StandIn.until(() -> Thread.getDefaultUncaughtExceptionHandler() instanceof DefaultExceptionHandler);

		RuntimeException crash = new RuntimeException("crash" + System.nanoTime());
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertSame(crash, handedOn[0]);

		// Holds a single header line, too short for the upload to read.
		File unparsable = new File(activity.getFilesDir(), "unparsable.stacktrace");
		new FileWriter(unparsable).append("4.4\n").close();
		// The crash file plus this one.
		assertEquals(2, activity.getFilesDir().list().length);

		newProcess();
		assertTrue(BackLogHandler.register(activity));
		// The crash file is uploaded and deleted; the unreadable one stays.
		StandIn.until(() -> activity.getFilesDir().list().length == 1);
		assertTrue(unparsable.exists());

		// Found by the unique crash message inside the uploaded stack trace.
		Properties report = StandIn.kept("backlog", "stacktrace", crash.getMessage());
		assertEquals("Torvatec Library", report.getProperty("application_name"));
		assertEquals("com.torvatec.android.library", report.getProperty("package_name"));
		assertEquals("1.0", report.getProperty("version_name"));
		assertEquals("1", report.getProperty("version_code"));
		assertEquals(Build.VERSION.RELEASE, report.getProperty("android_version"));
		assertEquals(DeviceInfo.GetDeviceModel(), report.getProperty("phone_model"));
		assertEquals(DeviceInfo.GetDeviceDisplaySize(activity), report.getProperty("size"));
		// The exception was created in this class, so its name appears in the trace.
		assertTrue(report.getProperty("stacktrace").contains(getClass().getName()));
	}

	@Test
	public void messagesAreSentWithTheDeviceFields() throws Exception {
		String message = "message" + System.nanoTime();
		assertTrue(BackLogHandler.sendMessage(activity, message + "activity"));
		Properties report = StandIn.kept("backlog", "message", message + "activity");
		assertEquals(DeviceInfo.GetDeviceId(activity), report.getProperty("device_id"));
		assertEquals(DeviceInfo.GetDeviceDisplayDensity(activity), report.getProperty("density"));
		assertEquals(DeviceInfo.GetDeviceDisplayLayoutSize(activity), report.getProperty("layout_size"));

		newProcess();
		// From a plain context the display fields are not read, and density comes through as the
		// fixed text Not send from activity.
		assertTrue(BackLogHandler.sendMessage(RuntimeEnvironment.getApplication(), message + "context"));
		report = StandIn.kept("backlog", "message", message + "context");
		assertEquals("Torvatec Library", report.getProperty("application_name"));
		assertEquals("Not send from activity", report.getProperty("density"));
	}

	@Test
	public void plainTextLabelIsSentAsTheApplicationName() throws Exception {
		ApplicationInfo application = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
		// labelRes 0 makes the label come from nonLocalizedLabel instead of a resource.
		application.labelRes = 0;
		application.nonLocalizedLabel = "Plain label";
		String message = "message" + System.nanoTime();
		assertTrue(BackLogHandler.sendMessage(activity, message + "activity"));
		assertEquals("Plain label", StandIn.kept("backlog", "message", message + "activity").getProperty("application_name"));

		newProcess();
		// After a reset, the context path reads the same plain label.
		assertTrue(BackLogHandler.sendMessage(RuntimeEnvironment.getApplication(), message + "context"));
		assertEquals("Plain label", StandIn.kept("backlog", "message", message + "context").getProperty("application_name"));
	}
}
