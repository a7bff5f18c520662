/*
 * Posts to a Facebook wall through the SDK's "feed" dialog. The constructor restores the saved
 * session into the Facebook object and builds an async runner on it. init turns its arguments into
 * dialog parameters and opens the dialog. When the dialog returns a post_id, the new post is
 * requested through the runner and an "Ok" share event is tracked; without one, a "Cancel" event
 * is tracked. The optional FacebookPostListener hears about every completed dialog and about
 * errors from the dialog or the request.
 */
package com.torvatec.android.library.thirdparty.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.torvatec.android.library.R;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.google.android.apps.analytics.easytracking.EasyTracker;

import org.json.JSONException;

public class FacebookShare {
	
	protected static String LOG_TAG = FacebookShare.class.getSimpleName();
	
	protected static final boolean DEBUG_LOGS_FILE_ENABLED = false;

	private Activity mActivity;
	private Facebook mFacebook;		 
	private AsyncFacebookRunner mAsyncRunner;
	private EasyTracker mTracker;
	private FacebookPostListener mListener;
	
	public FacebookShare(Activity activity, Facebook facebook, EasyTracker tracker, FacebookPostListener listener){
		mActivity = activity;
		mFacebook = facebook;
		mTracker = tracker;
		mListener = listener;
		SessionStore.restore(mFacebook, mActivity);
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);
	}
	
	/**
	 * Only non-null arguments go into the bundle, so passing null leaves that field out of the
	 * feed dialog entirely.
	 */
	public void init(String picture, String link, String description, String msg, String name){
		Bundle b = new Bundle();
		if(picture != null)
			b.putString("picture", picture);
		if(description != null)
			b.putString("description", description);
		if(link != null)
			b.putString("link", link);
		if(msg != null)
			b.putString("message", msg);
		if(name != null)
			b.putString("name", name);
		
		mFacebook.dialog(mActivity, "feed", b, new SampleDialogListener());
	}
	
	public class WallPostRequestListener extends BaseRequestListener {

	    @Override
	    public void onComplete(final String response, final Object state) {
	        try { 
	            // The parsed message is discarded and the UI runnable below is empty; this request
	            // only logs parse or Facebook errors.
	            Util.parseJson(response).getString("message");
	        } catch (JSONException e) {
	            Log.e("Facebook-Example", "JSON Error in response");
	        } catch (FacebookError e) {
	            Log.e("Facebook-Example", "Facebook Error: " + e.getMessage());
	        }
	            mActivity.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {

	            }
	        });
	    }
	    
	    @Override
	    public void onFacebookError(FacebookError e, Object state) {
	    	// Request errors reach the listener as onFacebookErrorPost; with no listener, only the
	    	// base class handling runs.
	    	super.onFacebookError(e, state);
	    	if(mListener != null)
	    		mListener.onFacebookErrorPost();
	    }
	    
	}
	
	public class SampleDialogListener extends BaseDialogListener {
        
        @Override
        public void onComplete(Bundle values) {
            final String postId = values.getString("post_id");
            // No post_id means the dialog closed without posting, so this counts as a cancel for
            // tracking.
            if (postId != null) {
                mAsyncRunner.request(postId, new WallPostRequestListener());
	            
                if(mTracker != null) {
            		mTracker.trackEvent(mActivity.getString(R.string.app_name), "ShareFacebook", "Ok", 0);
            	}
	            
            } else {
            	if(mTracker != null) {
            		mTracker.trackEvent(mActivity.getString(R.string.app_name), "ShareFacebook", "Cancel", 0);
            	}
            }
            // The listener is told the dialog finished in both cases, without waiting for the
            // wall-post request to complete.
            if(mListener != null)
            	mListener.onFinishFacebookPostListener();
        }
        
        @Override
        public void onError(DialogError e) {
        	// With no listener, the error falls back to a short toast that includes the dialog
        	// error text.
        	if(mListener != null)
        		mListener.onFacebookErrorPost();
        	else
        		Toast.makeText(mActivity, "Error posting to Facebook: "+ e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        
	}
		
	public interface FacebookPostListener{
		public void onFinishFacebookPostListener();
		public void onFacebookErrorPost();
	}

}
