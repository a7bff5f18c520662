/*
 * Hosts child activities inside one window through a LocalActivityManager and keeps its own back
 * stack of their ids. startChildActivity pushes an id and shows that child's window. A back press
 * finishes the top child, and finishFromChild then pops the stack, destroys that child unless its
 * id still appears lower in the stack, and restarts the previous id. Options menu calls go to the
 * child on top of the stack.
 */
package com.torvatec.android.library.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

public class DiotaTabGroupActivity extends DiotaActivityGroup {			
	/** Keep track of the back stack. */
	private ArrayList<String> mIdList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);				
		//Initialize the back stack
		if (mIdList == null)
			mIdList = new ArrayList<String>();		
	}

	/**
	 * This is called when a child activity of this one calls its
	 * finish method.  This implementation calls {@link LocalActivityManager}
	 * to finish the sub-activity in the window.
	 */
	@Override
	public void finishFromChild(Activity child) {
		LocalActivityManager manager = getLocalActivityManager();
		int index = mIdList.size()-1;

		// With one entry or none there is nothing to go back to, so the whole group finishes.
		if (index < 1) {
			finish();
		}
		else {
			int count = 0;
			// Counts how often the top id occurs. For stack [A, B, A] the top A occurs twice, so
			// it is not destroyed, because the lower entry still uses the same child.
			for(int i=0;i<mIdList.size();i++){
				if (mIdList.get(i).compareTo(mIdList.get(index)) == 0)
					count ++;
			}

			if (count == 1)
				destroy(mIdList.get(index));

			//Remove the Current Activity
			mIdList.remove(index);

			// After the pop, the new top is restarted with the intent it was first started with,
			// and its window replaces the content view.
			index--;

			//Start the Back Activity
			String lastId = mIdList.get(index);
			Activity lastActivity = manager.getActivity(lastId);
			Intent lastIntent = lastActivity.getIntent();
			Window newWindow = manager.startActivity(lastId, lastIntent);				

			setContentView(newWindow.getDecorView());
		}
	}

	@SuppressWarnings("unchecked")
	public boolean destroy(String id){
		boolean succeed = true;
		LocalActivityManager activityManager = getLocalActivityManager();
		if (activityManager != null) {
			activityManager.destroyActivity(id, false);
			try {
				Field mActivitiesField = LocalActivityManager.class.getDeclaredField("mActivities");
				if (mActivitiesField != null) {
					mActivitiesField.setAccessible(true);
					Map<String, Object> mActivities = (Map<String, Object>) mActivitiesField.get(activityManager);
					if (mActivities != null) {
						mActivities.remove(id);
					}
					Field mActivityArrayField = LocalActivityManager.class.getDeclaredField("mActivityArray");
					if (mActivityArrayField != null) {
						mActivityArrayField.setAccessible(true);
						ArrayList<Object> mActivityArray = (ArrayList<Object>) mActivityArrayField.get(activityManager);
						if (mActivityArray != null) {
							for (Object record : mActivityArray) {
								Field idField = record.getClass().getDeclaredField("id");
								if (idField != null) {
									idField.setAccessible(true);
									String _id = (String) idField.get(record);
									if (id.equals(_id)) {
										mActivityArray.remove(record);
										// Leaving the loop right after the removal keeps the
										// iterator from advancing over the changed list.
										break;
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else
			succeed = false;
		return succeed;
	}	

	public void startChildActivity(String Id, Intent intent) {
		// FLAG_ACTIVITY_CLEAR_TOP is added to the caller's intent, and the id is pushed only when
		// the manager returns a window.
		Window window = getLocalActivityManager().startActivity(Id, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

		if (window != null) {			
			mIdList.add(Id);
			setContentView(window.getDecorView());
		}
	}

	@Override
	public void onBackPressed() {	
		int length = mIdList.size();
		if (length > 1) {
			// Get the current running Activity from the "back" stack
			Activity current = getLocalActivityManager().getActivity(mIdList.get(length-1));	            
			// Finish that Activity
			current.finish();	            
		} 
		else 
			finish();	        
	}


	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 * 
	 * When a menu key is pressed, this method will be called to request the Menu, 
	 * and it will in turn call this method on the active activity only. 
	 * Thus, the items contained in the options menu below do not directly correspond 
	 * to the current activity being viewed in the Group, but rather to the "parent" 
	 * of this group.
	 * 
	 * In order for the items and callbacks of the "active" Activity to be called, those 
	 * methods must be delegated in the same way as the "back" button.
	 */	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {	    
		// With an empty stack no child is asked and false is returned, so no menu is shown.
		boolean result = false; 

		int length = mIdList.size();	    
		if (length > 0) {
			Activity current = getLocalActivityManager().getActivity(mIdList.get(length-1));
			result = current.onCreateOptionsMenu(menu);
		}

		return result;
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {	    
		boolean result = false; 

		int length = mIdList.size();	    
		if (length > 0) {
			Activity current = getLocalActivityManager().getActivity(mIdList.get(length-1));
			result = current.onPrepareOptionsMenu(menu);
		}

		return result;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	
		boolean result = false; 

		int length = mIdList.size();	    
		if (length > 0) {
			Activity current = getLocalActivityManager().getActivity(mIdList.get(length-1));
			result = current.onOptionsItemSelected(item);
		}

		return result;
	}	
}
