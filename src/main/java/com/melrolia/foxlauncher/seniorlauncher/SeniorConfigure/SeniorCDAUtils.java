/*
 * Seeds the "senior" table of the launcher database from the senior favorites XML, one row per
 * favorite activity. loadSeniorFavorites opens the file through SeniorConfigureManager and walks
 * every start tag under the senior_favorites root, giving each tag a running index. For
 * senior_favorite tags it passes the attributes to addSeniorAppShortCut, which resolves the
 * activity, builds its launch intent and inserts the row. isMainLauncherActivity decides whether
 * that row is an application or a shortcut. One ContentValues and one Intent are reused across all
 * rows.
 */
package com.melrolia.foxlauncher.seniorlauncher.SeniorConfigure;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;

import com.melrolia.foxlauncher.LauncherProvider;
import com.melrolia.foxlauncher.LauncherSettings;
import com.melrolia.foxlauncher.utility.LogTool;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SeniorCDAUtils {
	
	private static final String TAG = "FoxLauncher..SeniorCDAUtils";
	
	Context mContext;
    /**
     * Set by loadSeniorFavorites before any insert; addSeniorAppShortCut draws row ids from it, so
     * it depends on that assignment having happened first.
     */
    LauncherProvider.DatabaseHelper mOpenHelper;
	
	public SeniorCDAUtils(Context context){
		mContext = context;
	}
	
	/**
	 * Does nothing when openHelper is null. Rows are inserted one at a time without a transaction,
	 * so a parse or runtime error stops the loop but keeps the rows already written, and the error
	 * is only logged.
	 */
	public void loadSeniorFavorites(LauncherProvider.DatabaseHelper openHelper){
		
		if(openHelper != null){
			mOpenHelper = openHelper;
			SQLiteDatabase db = openHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			
			// Shared by every addSeniorAppShortCut call, which sets its component and flags in
			// place before turning it into a URI; setFlags replaces the flags each time, so no row
			// inherits another row's flags.
			final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
	        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	        
	        int cellX = 0;
	        int cellY = 0;
	        
	        XmlPullParser parser;
	        try(InputStream in = SeniorConfigureManager.getXmlFileInputStream(SeniorConfigureManager.SENIOR_FAVORITE_FILE_NAME)){
	        	parser = SeniorConfigureManager.getXmlPullParser(in);
	        	SeniorConfigureManager.beginDocument(parser, "senior_favorites");
	        	
	        	final int depth = parser.getDepth();
	        	int type;
	        	
	        	// Ends at the end tag that brings the depth back to the root's, or at the end of
	        	// the document; start tags at any depth inside the root are handled.
	        	while(((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT){
	        		if(type != XmlPullParser.START_TAG){
	        			continue;
	        		}
	        		
	        		final String name = parser.getName();
	        		
	        		// Attributes missing from the tag stay as empty strings.
	        		String packageName = "";
	        		String className = "";
	        		for(int i = 0; i < parser.getAttributeCount(); i++){
	        			if(parser.getAttributeName(i).equals("packageName")){
	        				packageName = parser.getAttributeValue(i);
	        			}else if(parser.getAttributeName(i).equals("className")){
	        				className = parser.getAttributeValue(i);
	        			}
	        		}
	        		
	        		// Cleared per tag so that no column from the previous row carries over.
	        		values.clear();
	        		// Every start tag takes the next sequential index.
	        		values.put("_index", cellX + cellY * 4);
	        		
	        		if("senior_favorite".equals(name)){
	        			addSeniorAppShortCut(db, values, packageName, className, mainIntent);
	        		}
	        		// The column wraps at 4; for example, the sixth start tag has cellX 1 and
	        		// cellY 1, giving _index 5. Tags other than senior_favorite still advance the
	        		// counter, which leaves a gap in the indexes.
	        		++cellX;
	        		if(cellX >= 4){
	        			cellX = 0;
	        			++cellY;
	        		}
	        	}
	        	
	        }catch(XmlPullParserException e){
	        	LogTool.logW(TAG, "Got exception parsing seniorfavorites.", e);
	        }catch (IOException e) {
				LogTool.logW(TAG, "Got exception parsing seniorfavorites.", e);
			}catch (RuntimeException e) {
				LogTool.logW(TAG, "Got exception parsing seniorfavorites.", e);
			}
		}
		
	}
	
    /**
     * Returns true after inserting a row, and false when the activity cannot be found under either
     * the given or the canonical package name; loadSeniorFavorites ignores the result.
     */
    private boolean addSeniorAppShortCut(SQLiteDatabase db, ContentValues values,String packageName, String className,Intent mainIntent){
    	
    	ComponentName cn;
    	
    	final PackageManager packageManager = mContext.getPackageManager();
    	try{
    		ActivityInfo ai;
    		try{
    			cn = new ComponentName(packageName,className);
    			ai = packageManager.getActivityInfo(cn, 0);
    		}catch(PackageManager.NameNotFoundException nnfe){
    			// The package may have been renamed; retry with its canonical name.
    			String[] packages = packageManager.currentToCanonicalPackageNames(new String[] { packageName });
    			cn = new ComponentName(packages[0], className);
    			// A second NameNotFoundException falls through to the outer catch, so the favorite
    			// is logged and skipped.
    			ai = packageManager.getActivityInfo(cn, 0);
    		}
    		
    		final Intent intent = mainIntent;
    		intent.setComponent(cn);
    		int itemType = LauncherSettings.Senior.ITEM_TYPE_APPLICATION;

    		// ITEM_TYPE_APPLICATION for an activity the package exposes as a launcher entry point,
    		// ITEM_TYPE_SHORTCUT for any other activity, which also drops FLAG_ACTIVITY_NEW_TASK.
    		if (isMainLauncherActivity(packageManager, cn)) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			} else {
				intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				itemType = LauncherSettings.Senior.ITEM_TYPE_SHORTCUT;
			}        		
			
			 // Stored as a URI string that includes the component and the flags just set.
			 values.put("intent", intent.toUri(0));

    		 values.put("title", ai.loadLabel(packageManager).toString());
    		 values.put("itemType", itemType);
    		 values.put("spanX", 1);
    		 values.put("spanY", 1);
    		 // The cell columns are -1; the row's position is carried only by _index.
    		 values.put("cellX", -1);
    		 values.put("cellY", -1);
    		 
    		 // Each row takes a fresh id from the database helper.
    		 values.put("_id", mOpenHelper.generateNewId());

    		 db.insert("senior", null, values);
    		 
    		 return true;
    		
    	}catch(PackageManager.NameNotFoundException e){
    		LogTool.logW(TAG, "Unable to add senior favorite: " + packageName + "/" +className, e);
    	}
		return false;
    	
    }
    /**
     * True only when one of the package's MAIN/LAUNCHER activities has exactly cn's class name;
     * false when there is no match or when an argument is null.
     */
    private boolean isMainLauncherActivity(PackageManager packageManager,
			ComponentName cn) {
		boolean isLauncher = false;
		if (packageManager != null && cn != null
				&& cn.getPackageName() != null) {
			final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			mainIntent.setPackage(cn.getPackageName());
			List<ResolveInfo> ris = packageManager.queryIntentActivities(
					mainIntent, 0);
			for (ResolveInfo ri : ris) {
				if(ri.activityInfo.name.equals(cn.getClassName())){
					isLauncher = true;
					break;
				}
			}
		}
		return isLauncher;
	}

}
