package com.torvatec.android.library.activity;

import android.app.ActivityGroup;

/**
 * Base of the library's activity groups: the local activity manager of {@link ActivityGroup}
 * runs the children.
 */
public class DiotaActivityGroup extends ActivityGroup {
}
