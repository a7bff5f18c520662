package com.torvatec.android.library.distant;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.torvatec.android.library.StandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MeloraApiTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final MeloraApi api = MeloraApi.getInstance();
	/**
	 * nanoTime gives each test a username the server has not seen.
	 */
	private final String username = "user" + System.nanoTime();

	@Before
	public void started() throws Exception {
		StandIn.started();
	}

	@Test
	public void accountIsCreatedSignedInFoundByDeviceAndRenamed() throws Throwable {
		// 200 means created; creating the same name again gives 409, as the next test shows.
		JSONObject created = new JSONObject(api.CreateNelphAccount(context, username, "secret", "me@example.org"));
		assertEquals(200, created.getInt("code"));
		assertEquals(username, created.getString("username"));

		assertEquals(username, new JSONObject(api.NelphLogin(context, username, "secret")).getString("username"));
		// NelphGetProfil takes only the context, so the server finds the account from the device
		// the calls came from.
		assertEquals(username, new JSONObject(api.NelphGetProfil(context)).getString("username"));

		JSONObject renamed = new JSONObject(api.NelphChangeUsername(context, username, username + "b"));
		assertEquals(username + "b", renamed.getString("username"));
		// The profile follows the rename, so the device stays bound to the same account.
		assertEquals(username + "b", new JSONObject(api.NelphGetProfil(context)).getString("username"));
	}

	@Test
	public void wrongPasswordAndTakenNameComeBackAsErrors() throws Throwable {
		api.CreateNelphAccount(context, username, "secret", "me@example.org");
		// Refusals arrive as a normal reply carrying code and error, not as a CallException.
		JSONObject refused = new JSONObject(api.NelphLogin(context, username, "wrong"));
		assertEquals(401, refused.getInt("code"));
		assertEquals("wrong password", refused.getString("error"));
		// 409: the name is taken, whatever the password and email.
		assertEquals(409, new JSONObject(api.CreateNelphAccount(context, username, "x", "y")).getInt("code"));
	}

	@Test
	public void socialLoginsCreateThenFindTheBoundAccount() throws Throwable {
		String fbid = "fb" + System.nanoTime();
		// An unknown fbid creates an account under the given username.
		String first = api.NelphFacebookLogin(context, username, fbid, "fbuser", "Name", "First", "Last", "female", "01/01/1990");
		assertEquals("Account created", new JSONObject(first).getString("message"));
		// The same fbid signs in to the account it is bound to and ignores the username passed,
		// here other.
		JSONObject again = new JSONObject(api.NelphFacebookLogin(context, "other", fbid, "fbuser", "Name", "First", "Last", "female", "01/01/1990"));
		assertEquals("Logged in", again.getString("message"));
		assertEquals(username, again.getString("username"));

		String twid = "tw" + System.nanoTime();
		assertEquals(username + "t", new JSONObject(api.NelphTwitterLogin(context, username + "t", twid, "twuser", "Name")).getString("username"));
		// With an empty username, the twid alone finds the account.
		assertEquals(username + "t", new JSONObject(api.NelphTwitterLogin(context, "", twid, "twuser", "Name")).getString("username"));
	}
}
