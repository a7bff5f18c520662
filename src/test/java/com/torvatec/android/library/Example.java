package com.torvatec.android.library;

import android.os.Bundle;

import com.torvatec.android.library.activity.DiotaSupportFragmentActivity;
import com.torvatec.android.library.distant.MeloraApi;
import com.torvatec.android.library.distant.WebServiceCaller;
import com.torvatec.android.library.remotetrace.BackLogHandler;
import com.torvatec.android.library.system.GoogleAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The library as an application uses it, under Robolectric with the stand-ins of stubs/:
 * mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	/** The application's first screen. */
	public static class MainActivity extends DiotaSupportFragmentActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			System.out.println("BackLogHandler.register: " + BackLogHandler.register(this));
			System.out.println("BackLogHandler.sendMessage: " + BackLogHandler.sendMessage(this, "Hello from the example"));
			try {
				MeloraApi api = MeloraApi.getInstance();
				System.out.println("MeloraApi.CreateNelphAccount: " + api.CreateNelphAccount(this, "example", "secret", "example@example.org"));
				System.out.println("MeloraApi.NelphLogin: " + api.NelphLogin(this, "example", "secret"));
				// A wrong password comes back as a reply rather than a CallException;
				// MeloraApiTest expects code 401 in it.
				System.out.println("MeloraApi.NelphLogin, wrong password: " + api.NelphLogin(this, "example", "wrong"));
			} catch (WebServiceCaller.CallException e) {
				System.out.println("MeloraApi: the call failed");
			}
			new GoogleAnalytics(this).trackEvent("Example", "Open", "MainActivity");
		}
	}

	@Test
	public void run() throws Exception {
		// Without the server up, every remote call in onCreate would fail.
		StandIn.started();
		// setup drives create, start and resume, so onCreate has run before the log is read.
		Robolectric.buildActivity(MainActivity.class).setup();
		// Analytics hits are visible only as log entries under this tag.
		for (ShadowLog.LogItem hit : ShadowLog.getLogsForTag("GoogleAnalyticsTracker"))
			System.out.println("GoogleAnalyticsTracker: " + hit.msg);
	}
}
