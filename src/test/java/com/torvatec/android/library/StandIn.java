/*
 * Test helpers around a local server on ports 80 and 443. The server writes what it receives as
 * properties files under target/standin/<kind>, and kept reads those files back. until pumps the
 * main looper, so that callbacks posted from background threads run while a test waits.
 */
package com.torvatec.android.library;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLog;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/** The stand-ins of stubs/ as the tests see them, and waiting for work done off the UI thread. */
public class StandIn {

	/** Waits until the server, which Maven starts beside the tests, accepts connections. */
	public static void started() throws InterruptedException {
		until(() -> {
			// Both ports must accept; the sockets close straight away.
			try (Socket http = new Socket("127.0.0.1", 80); Socket https = new Socket("127.0.0.1", 443)) {
				return true;
			} catch (IOException e) {
				return false;
			}
		});
	}

	/** Runs the main looper until the condition holds. */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		// A 30-second budget. Each pass runs pending main-looper tasks and then sleeps 20 ms, so
		// there are roughly 1500 checks at most.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			// Runs the Runnables that background threads posted to the main looper, which the
			// condition often depends on.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** What the server keeps (kind backlog or statuses) whose field holds the text, or null. */
	public static Properties kept(String kind, String field, String text) throws IOException {
		File[] files = new File("target/standin/" + kind).listFiles();
		// listFiles gives null when the folder does not exist yet, which counts as nothing kept.
		for (File file : files == null ? new File[0] : files) {
			Properties properties = new Properties();
			try (FileInputStream in = new FileInputStream(file)) {
				properties.load(in);
			}
			// A substring match, so a unique nanoTime text picks each test's own record among
			// those left by earlier runs.
			if (properties.getProperty(field, "").contains(text))
				return properties;
		}
		return null;
	}

	/** Whether the analytics stand-in has dispatched a hit that holds the text. */
	public static boolean tracked(String hit) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalyticsTracker"))
			if (item.msg.contains(hit))
				return true;
		return false;
	}

	/** Where the page sends the browser. */
	public static String redirect(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Not following the redirect keeps the Location header, which carries the callback URL.
		connection.setInstanceFollowRedirects(false);
		return connection.getHeaderField("Location");
	}

	/** A new Twitter user of the server, signed in as a browser would. */
	public static AccessToken twitterAccount() throws Exception {
		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer("consumer-key", "consumer-secret");
		RequestToken request = twitter.getOAuthRequestToken("test://callback");
		// Plays the browser's part: the authorization page's redirect carries the oauth_verifier
		// that completes the exchange.
		String verifier = Uri.parse(redirect(request.getAuthorizationURL())).getQueryParameter("oauth_verifier");
		return twitter.getOAuthAccessToken(request, verifier);
	}
}
