/*
 * Shares a tweet with a message the user can edit. init must be called first, since it sets every
 * field; it restores the saved Twitter session and shows the post prompt right away when the
 * session is valid. Otherwise it starts authorization with a SessionListener, and
 * TwitterAuthListener.onAuthSucceed shows the same prompt once login works. When a
 * TwitterShareListener is given, the prompt is handed to it with the message. Otherwise a built-in
 * dialog is shown, and its OK button posts through TwitterPost with the current token and secret.
 */
package com.torvatec.android.library.thirdparty.twitter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.EditText;
import android.widget.Toast;

import com.torvatec.android.library.R;
import com.google.android.apps.analytics.easytracking.EasyTracker;

public class TwitterShare {
	private static final String TAG = TwitterShare.class.getSimpleName();
	protected static final boolean DEBUG_LOGS_FILE_ENABLED = false;
	
	private Activity activity;
	private TwitterAuth twitter;
	private TwitterAuth.AuthListener listener;
	private SessionListener sessionListener;
	private TwitterPost post;
	private EasyTracker mTracker;
	private TwitterPost.TwitterPostListener mTwitterPostListener;
	private String mMsgPost = "";
	/**
	 * Handler() binds to the looper of the thread that builds this object, so construction must
	 * happen on a thread with a looper, normally the UI thread.
	 */
	private Handler handler = new Handler();
	private TwitterShareListener mListener;
	
	public void init(Activity activity, TwitterAuth twitter, TwitterPost post, String msg, EasyTracker oGATracker, TwitterPost.TwitterPostListener twitterPostListener, TwitterShareListener twitterShareListener) {
		this.twitter = twitter;
		this.post = post;
		this.activity = activity;
		this.mTracker = oGATracker;
		this.listener = new TwitterAuthListener();
		this.sessionListener = new SessionListener();
		this.mTwitterPostListener = twitterPostListener;
		this.mMsgPost = msg;
		this.mListener = twitterShareListener;
		// The session listener is set up before the branch below, so getAuthorizeUrl gets a ready
		// listener that reports back through TwitterAuthListener.
		sessionListener.init(activity, handler, sessionListener, twitter, listener);
		TwitterSessionStore.restore(twitter, activity);
		if(twitter.isSessionValid()){
			if(mListener == null)
				showDialogPost(msg);
			else
				mListener.showDialogPostOnTwitter(msg);
		}
		else {
			twitter.getAuthorizeUrl(sessionListener, activity);
		}	
	}
	
	private void showDialogPost (String msg) {
		
		// We display a dialog to allow the user to enter a message.
		final EditText text = new EditText(activity);
		text.setText(msg);
		
		new AlertDialog.Builder(activity)
		.setIcon(R.drawable.app_icon)
		.setTitle(activity.getString(R.string.share_twitter))
		.setView(text)
		.setCancelable(true)
		.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{	
				// The posted text is whatever is in the edit box when OK is pressed, not the
				// original msg; the token is read at click time.
				post.post(text.getText().toString(), activity, twitter.getToken(), twitter.getTokenSecret(), mTracker, mTwitterPostListener);
			}
		})
		.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener()
		{	
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				if(mTracker != null) {
					// Only cancel is tracked here; tracking of a real post is left to TwitterPost
					// and its listener.
					mTracker.trackEvent(activity.getString(R.string.app_name), "ShareTwitter", "Cancel", 0);
				}
			}
		})
		.show();
	}
	
	public class TwitterAuthListener implements TwitterAuth.AuthListener {
		@Override
		public void onAuthSucceed() {
			if(mListener == null)
				showDialogPost(mMsgPost);
			else
				mListener.showDialogPostOnTwitter(mMsgPost);
		}
		
		@Override
		public void onLogoutSucceed() {
		}
		
		@Override
		public void onError(final String error) {
			// The toast is posted to the UI thread, so onError can be called from a background
			// thread.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(
							activity,
							activity.getString(R.string.twitter_login_failed)
									+ error, Toast.LENGTH_SHORT).show();
		
				}
			});
		}
	}
	
	/**
	 * Implemented by callers that want to show their own post UI; it receives the prefilled
	 * message.
	 */
	public interface TwitterShareListener{
		public void showDialogPostOnTwitter(String msg);
	}
	
}
