package com.torvatec.android.library.distant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentValues;
import android.net.Uri;

import com.torvatec.android.library.StandIn;

import java.util.Arrays;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebServiceCallerTest {
	private final Uri collector = Uri.parse("https://support.backlog.example/mobile/backlog/index.php");
	/**
	 * The empty subclass body lets the test make a WebServiceCaller directly.
	 */
	private final WebServiceCaller caller = new WebServiceCaller() {};

	@Before
	public void started() throws Exception {
		StandIn.started();
	}

	@Test
	public void formsArePostedAndTheRepliesRead() throws Throwable {
		String name = "caller" + System.nanoTime();
		// The pair-list overload returns a response that getStringResponse turns into body text;
		// the ContentValues overload returns the text itself.
		assertEquals("OK", caller.getStringResponse(caller.sendPostRequest(collector,
				Arrays.asList(new BasicNameValuePair("application_name", name + "pairs"), new BasicNameValuePair("date", "today")))));

		ContentValues values = new ContentValues();
		values.put("application_name", name + "values");
		values.put("date", "today");
		// &, = and a non-ASCII sign check that values are encoded and come back unchanged.
		values.put("message", "fish & chips = 5 €");
		assertEquals("OK", caller.sendPostRequest(collector, values));

		assertNotNull(StandIn.kept("backlog", "application_name", name + "pairs"));
		assertEquals("fish & chips = 5 €", StandIn.kept("backlog", "application_name", name + "values").getProperty("message"));
	}

	/**
	 * A form without date is refused by the collector, and the refusal surfaces as CallException.
	 */
	@Test(expected = WebServiceCaller.CallException.class)
	public void refusedPostIsACallException() throws Throwable {
		ContentValues values = new ContentValues();
		values.put("application_name", "no date");
		caller.sendPostRequest(collector, values);
	}
}
