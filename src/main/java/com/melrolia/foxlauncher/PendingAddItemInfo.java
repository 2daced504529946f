package com.melrolia.foxlauncher;

import android.content.ComponentName;

/**
 * Represents an item in the launcher's data model identified by a component name.
 * It is used when the actual target item is not yet known (configuration activity
 * still needs to run).
 */
class PendingAddItemInfo extends ItemInfo {
	/**
	 * Package-private and set directly by callers. Nothing here initializes it.
	 */
	ComponentName componentName;
}
