/*
 * Models one senior-mode launcher item: its launch intent, its place in the grid (flat index,
 * cell, screen, spans), and its title, icon and style. fixCellXY turns the flat index into a cell
 * using the page grid size from SeniorPagedView. addToContentValue writes the fields into a
 * ContentValues row, adding the icon as a flattened bitmap only for custom icons.
 * startActivitySafely asks SeniorUtility whether this is the more, setting, message, dialer or
 * people item and takes that path, otherwise it starts the stored intent.
 */
package com.melrolia.foxlauncher.seniorlauncher;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.melrolia.foxlauncher.ItemInfo;
import com.melrolia.foxlauncher.LauncherSettings;
import com.melrolia.foxlauncher.utility.LogTool;

public class SeniorItemInfo {
	private static final String TAG = "FoxLauncher.SeniorItemInfo";
    /**
     * Request code used when opening the app selector for a result; SeniorLauncherAdapter declares
     * the same value 0x100 so its onActivityResult can match it.
     */
    public static final int REQUEST_MORE = 0x100; /*Same to senior more in launcher*/
   
	/**
	 * Request code for the settings screen; SeniorLauncherAdapter matches the same 0x101 to enter
	 * edit mode when settings return enter_edit.
	 */
	public static final int REQUEST_SETTING = 0x101; /*Same to senior setting in launcher senior setting*/
	public boolean selected = false;
    /**
     * Stays -1 until assigned, and addToContentValue writes it as the _id column.
     */
    public int id = -1;
    /**
     * Flat position across all pages; fixCellXY reduces it to a cell within one page.
     */
    public int index;
    public Intent intent;
    /**
     * cellX and cellY stay -1 until fixCellXY runs.
     */
    public int cellX = -1;
    public int cellY = -1;
    public int screen = -1;
    public int spanX = 1;
    public int spanY = 1;
    public int itemType;
    public Drawable icon;
    int iconType;
    public boolean isSystemAp = false;
    String iconPackage;
    String iconResource;      
    public String title;
    String iconStyleName; /*Old man style for creating bg and other*/
    boolean customIcon;
   
    
    public SeniorItemInfo(){       
              
    }
    /**
     * Copies the launch intent into a new Intent, but shares the same Drawable icon object. The
     * id, index, cells, screen, itemType, selected flag and icon package/resource are not copied,
     * so the copy keeps their defaults, such as id -1, until it is placed.
     */
    public SeniorItemInfo(SeniorItemInfo appInfo) {
        this.intent = new Intent(appInfo.intent);
        this.spanX=appInfo.spanX;
        this.spanY=appInfo.spanY;
        this.icon=appInfo.icon;
        this.iconType=appInfo.iconType;
        this.title=appInfo.title;
        this.iconStyleName=appInfo.iconStyleName;
        this.isSystemAp=appInfo.isSystemAp;
        this.customIcon=appInfo.customIcon;
    }
    public String getIconStyleName() {
		return iconStyleName;
	}
	public void setIconStyleName(String iconStyleName) {
		this.iconStyleName = iconStyleName;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public android.graphics.drawable.Drawable getIcon() {
		return icon;
	}
	public void setIcon(android.graphics.drawable.Drawable icon) {
		this.icon = icon;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public boolean isSelected() {
		return selected;
	}  
	
    public boolean isSameItem(SeniorItemInfo app){    	
    	// Matches on component only, so extras and actions are ignored. Returns false when app is
    	// null, when either intent is null, or when this item has no component.
    	return app != null && this.intent != null && this.intent.getComponent() != null && app.intent != null && this.intent.getComponent().equals(app.intent.getComponent());
    }
    
    /**
     * set x y through configure
     */
    public void fixCellXY(){          
        // Example: a 3x4 page holds 12 items, so index 17 gives 17 % 12 = 5, then cellX = 5 % 3 =
        // 2 and cellY = 5 / 3 = 1. The screen field is not changed here.
        int indexInScreen = this.index%(SeniorPagedView.getPageGridX()*SeniorPagedView.getPageGridY());
        this.cellX = indexInScreen%SeniorPagedView.getPageGridX();
        this.cellY = indexInScreen/SeniorPagedView.getPageGridX();
    }
    
   
	/**
	 * intent must be non-null because it is serialised with toUri. The icon and iconType keys are
	 * put only for custom icons whose drawable converts to a bitmap; otherwise neither key is
	 * added.
	 */
	public void addToContentValue(ContentValues values ) {
    	values.put("_id", id);
    	values.put("_index", this.index);
        values.put("intent", intent.toUri(0));
        values.put("title", title);
        values.put("cellX", cellX);
        values.put("cellY", cellY);
        values.put("screen", screen);
        values.put("spanX", spanX);
        values.put("spanY", spanY);
        values.put("itemType", itemType);
        if(customIcon){
        	Bitmap b = SeniorUtility.drawable2Bitmap(icon);
        	if(b != null) {
        		byte[] data = ItemInfo.flattenBitmap(b);
				values.put("icon", data);	
				values.put("iconType", LauncherSettings.Senior.ICON_TYPE_BITMAP);
        	}            
        }
    }
    
    
    public void startActivitySafely(Context context){
    	// Checks run in order and the first match wins. An exception from the final startActivity
    	// is not caught here; SeniorLauncherAdapter.startActivitySafely catches it and shows a
    	// toast.
    	if(SeniorUtility.isMoreItem(this)){
    		startSeniorAppSelector(context);
    	} else if (SeniorUtility.isSettingItem(this)) {
    		startSeniorSetting(context);
    	} else if (SeniorUtility.isMessageItem(this)) {
    		startMessageActivity(context);
    	} else if (SeniorUtility.isContactDialerItem(this)) {
    		startDialerActivity(context);
    	} else if (SeniorUtility.isContactPeopleItem(this)) {
    		startPeopleActivity(context);
    	} else {
    		context.startActivity(intent);
    	}   	
    }
    
    /**
     * The context must be an Activity for the cast. The result arrives in the adapter under
     * REQUEST_MORE.
     */
    public void startSeniorAppSelector(Context context){
        Intent intent = new Intent();
        intent.setClass(context, SeniorAppSelector.class);
        // REORDER_TO_FRONT brings an existing selector instance forward instead of stacking a new
        // one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        ((Activity)context).startActivityForResult(intent,
                SeniorItemInfo.REQUEST_MORE); 
    }
    
    public void startSeniorSetting(Context context){
    	// Like the app selector, this casts context to Activity so it can start for a result.
    	Intent intent = new Intent();
        intent.setClass(context, SeniorLauncherSettings.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        ((Activity) context).startActivityForResult(intent,
                REQUEST_SETTING);   	
    }
    
    public void startMessageActivity(Context context) {	
		// Starts by action string. If that fails, it falls back to this item's own intent, and any
		// exception from the fallback goes to the caller.
		Intent i_messager = new Intent("com.android.mms.oldman.OldManConversationList");
		try {			
			context.startActivity(i_messager);
		} catch (Exception e) {
			LogTool.logW(TAG, "start old man message error" + e.toString());
			context.startActivity(intent);
		}
	}
    
    public void startDialerActivity(Context context) {		
        Intent intent_dialer = new Intent();		
        // Explicit component in the contacts package. RESET_TASK_IF_NEEDED resets that task when
        // it is brought forward from the launcher.
        intent_dialer.setClassName("com.android.contacts","com.android.contacts.activities.BIGDialerActivity");
        intent_dialer.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);	
        try {
            context.startActivity(intent_dialer);
        } catch (Exception ef) {
        	LogTool.logW(TAG, "start old man contractDialer error" + ef.toString());
        	context.startActivity(intent);
        }
    }
    
    public void startPeopleActivity( Context context ) {
    	Intent intent_people = new Intent();
        // Same pattern as the dialer: an explicit contacts component, falling back to the item's
        // own intent on failure.
        intent_people.setClassName("com.android.contacts","com.android.contacts.activities.BIGPeopleActivity");
        intent_people.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        try {
            context.startActivity(intent_people);
        } catch (Exception ef) {
        	LogTool.logW(TAG, "start old man contactpeople error" + ef.toString());
            context.startActivity(intent);
        }
    }
    
	@Override
	public String toString() {
		// Debug text covering every field except the icon drawable.
		String str = "";
		str += "id = " + id;
		str += ", index = " + index;
		str += ", intent = " + intent;
		str += ", title = " + title;
		str += ", cellX = " + cellX;
		str += ", cellY = " + cellY;
		str += ", screen = " + screen;
		str += ", spanX = " + spanX;
		str += ", spanY = " + spanY;
		str += ", item_type = " + itemType;
		str += ", icon_type = " + iconType;
		str += ", icon_package = " + iconPackage;
		str += ", iconResource = " + iconResource;
		str += ", iconStyleName = " + iconStyleName;
		str += ", isSystemAp = " + isSystemAp;
		str += ", selected = " + selected;
		str += ", customIcon = " + customIcon;
		return str;
	}

}
