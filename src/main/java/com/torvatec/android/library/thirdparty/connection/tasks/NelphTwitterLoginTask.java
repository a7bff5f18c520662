/*
 * Logs a user into the Nelph service with a Twitter account, running the network work off the UI
 * thread. The token and secret held in the TwitterAuth are checked against Twitter, then the
 * screen name, id and real name are sent to MeloraApi along with the username passed as the first
 * execute parameter. doInBackground returns 0 only when the server's JSON reply has code 200, and
 * -2 for every failure. onPostExecute then either clears the stored Twitter session and shows an
 * error dialog, or saves the account in the "nelph" preferences. The context is cast to Activity
 * and to SocialActivity, so it must be a SocialActivity.
 */
package com.torvatec.android.library.thirdparty.connection.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.torvatec.android.library.R;
import com.torvatec.android.library.distant.MeloraApi;
import com.torvatec.android.library.distant.WebServiceCaller;
import com.torvatec.android.library.thirdparty.connection.SocialActivity;
import com.torvatec.android.library.thirdparty.twitter.TwitterAuth;
import com.torvatec.android.library.thirdparty.twitter.TwitterSessionStore;
import com.torvatec.android.library.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;

public class NelphTwitterLoginTask extends AsyncTask<String, Void, Integer> {
	
	protected static String LOG_TAG = NelphTwitterLoginTask.class.getSimpleName();
	
	protected static final boolean DEBUG_LOGS_FILE_ENABLED = false;

	private Context mContext;
	private TwitterAuth mTwitterAuth;
	
	private ProgressDialog mProgressDialog;
	
	/**
	 * Holds the server's success text or its error text, for the toast or the error dialog; the
	 * empty string means the server gave no text.
	 */
	private String message;
	private boolean mFromUnity;
	/**
	 * Starts as parameters[0] and is replaced by the server's "username" on success, so the saved
	 * value can differ from what the caller passed.
	 */
	private String username;
	private String twitterPicture;
	private String twitterUsername;
	private String twitterID;
	
	public NelphTwitterLoginTask(Context context, TwitterAuth twitter, boolean fromUnity) {
		this.mContext = context;
		this.mTwitterAuth = twitter;
		message = "";
		mFromUnity = fromUnity;
	}

	@Override
	protected void onPreExecute() {
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(mContext.getString(R.string.wait_login));
		mProgressDialog.setIndeterminate(true);
		// Cancelling the dialog calls cancel(true) through the listener below, so onCancelled runs
		// instead of onPostExecute.
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();


		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		
			@Override
			public void onCancel(DialogInterface dialog) {
				
				NelphTwitterLoginTask.this.cancel(true);
			}
		});
		
	}

	@Override
	protected Integer doInBackground(String... parameters) {
		String strResult = null;
		
		Twitter twitter = new TwitterFactory().getInstance();
		// The consumer key and secret come from app resources; the context must be an Activity or
		// this cast throws.
		twitter.setOAuthConsumer(((Activity)mContext).getString(R.constants.twitter_consumer_key), ((Activity)mContext).getString(R.constants.twitter_consumer_secret));
		AccessToken accessToken = new AccessToken(mTwitterAuth.getToken(), mTwitterAuth.getTokenSecret());
		twitter.setOAuthAccessToken(accessToken);
		
		User twitterUser = null;
		
		try {
			// A TwitterException leaves twitterUser null, which takes the plain -2 branch without
			// clearing the session here; onPostExecute clears it for any -2.
			twitterUser = twitter.verifyCredentials();
		} catch (TwitterException e) {
			e.printStackTrace();
		}
		
		// If the user has been successfully authorize with Twitter.
		if(twitterUser != null) {
			username = parameters[0];
			// The downloaded avatar is kept only to be written to preferences on success.
			twitterPicture = Utils.downloadAvatar(twitterUser.getProfileImageURL());
			twitterUsername = twitterUser.getScreenName();
			twitterID = Long.toString(twitterUser.getId());
			String realName = twitterUser.getName();
			
			try {
				strResult = MeloraApi.getInstance().NelphTwitterLogin(mContext, username, twitterID, twitterUsername, realName);
			} catch (WebServiceCaller.CallException e1) {
				e1.printStackTrace();
			}
			// A null or empty reply, for example after a CallException, skips parsing and falls
			// through to the session clear and -2.
			if (strResult != null && strResult.length() > 0) {
				try {
					JSONObject result = new JSONObject(strResult);
					// Any code other than 200 stores the "error" text and falls through to -2; a
					// missing key throws JSONException, which also returns -2.
					if(result.getInt("code") == 200) {						
						message = result.getString("message");
						username = result.getString("username");
						return 0;
					} else {
						message = result.getString("error");							
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					return -2;
				}
			}
			// The session is cleared here and again in onPostExecute on -2; clearing twice is
			// harmless only if clear tolerates an already empty store.
			TwitterSessionStore.clear(mTwitterAuth, mContext);
			return -2;
			
		} else {
			return -2;
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		
		// When the activity is finishing, all UI work is skipped, including the session clear, the
		// preferences write and finish().
		if(!((Activity)mContext).isFinishing()) {
			
			mProgressDialog.dismiss();
		
			// We update the Shared Preferences.
			if(result == -2) {
				
				// If there is an error while trying to log the user in, we clear the Twitter connection parameters.
				TwitterSessionStore.clear(mTwitterAuth, mContext);
				
				// Error path: the dialog has no action on dismiss, so the user stays on the
				// activity.
				AlertDialog errorDialog = createErrorDialog();
				errorDialog.show();		
				
			} else {
					
				// Only result 0 reaches here, so message holds the server's success text.
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();				
				
				// The stored username is the one the server returned, not parameters[0].
				SharedPreferences settings = mContext.getSharedPreferences("nelph", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// These keys are what other code reads to know a Twitter-linked account exists;
				// the name is the Twitter screen name, not the Nelph username.
				editor.putBoolean("nelph_tw_account_exist", true);
				editor.putString("nelph_tw_account_name", twitterUsername);
				editor.putString("nelph_tw_account_picture", twitterPicture);
				editor.putString("nelph_account_username", username);
				
				// Commit is important!
				editor.commit();
			}			
			
			// We update the UI
			((SocialActivity)mContext).refreshUI();

			// If we did the connection from Unity, we should finish the Activity and send it the Finish command with the result.
			if(mFromUnity) {
				((SocialActivity)mContext).setResult(Activity.RESULT_OK);
				((SocialActivity)mContext).finish();
			}
		}
	}
	
	@Override
	protected void onCancelled() {
		
	    super.onCancelled();
		    
	    // Runs on the UI thread after cancel(true); the dismiss is guarded because the dialog may
	    // already be gone.
	    if(!((Activity)mContext).isFinishing()) {
		    
			// We close the dialog.
	    	if(mProgressDialog != null) {
			    if(mProgressDialog.isShowing()) {
			    	try {
			    		mProgressDialog.dismiss();
			    	} catch(Exception e) {
			    		
			    	}
			    }
	    	}
	    }
	}
		
	private AlertDialog createErrorDialog() {
		AlertDialog errorDialog = new AlertDialog.Builder(mContext).setIcon(R.drawable.app_icon).setTitle(mContext.getString(R.string.title_error)).setMessage(mContext.getString(R.string.error_twitter_login)).setCancelable(false).setPositiveButton(mContext.getString(R.string.dismiss), new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				
			}
		}).create();
	
		// A non-empty server message is appended after a blank line under the fixed error text; an
		// empty one leaves only the fixed text.
		if(!message.equals("")) {
			errorDialog.setMessage(mContext.getString(R.string.error_twitter_login) + "\n\n" + message);
		}
		
		return errorDialog;
	}
	
}
