/*
 * Reads launcher data back from a backup: copyFile copies one file byte for byte to a destination
 * path, and each restore method opens a copied database file, reads every row of one table into
 * new info objects and returns them as a list. The restore methods share no state: each opens its
 * own database handle, runs one full-table query and closes both cursor and database before
 * returning. Failures are logged and never thrown, so callers see false from copyFile or a short
 * or empty list from a restore method.
 */
package com.melrolia.foxlauncher.backup;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melrolia.foxlauncher.utility.LogTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;

public class BackupUtils {
	public static final String TAG = "Foxlauncher.BackupUtils";
    
	/**
	 * Returns true only when every byte was written and both streams closed without an exception;
	 * any failure is logged and gives false, and a partly written destination file can be left
	 * behind.
	 */
	public static boolean copyFile(File srcFile, String dstFilePath) {
        boolean result = false;
        FileInputStream in = null;
        FileOutputStream out = null;
        
		try{
			in = new FileInputStream(srcFile);

			// Missing parent directories are created first, because FileOutputStream cannot open a
			// file inside a directory that does not exist.
			File fd = new File(dstFilePath);
			if (!fd.getParentFile().exists()) {
				fd.getParentFile().mkdirs();
			}
			out = new FileOutputStream(fd);

			// Copies in chunks of up to 2048 bytes: a 5000-byte file takes reads of 2048, 2048 and
			// 904 bytes, then read returns -1 and the loop ends; writing only count bytes keeps
			// stale buffer bytes out of the last chunk.
			byte[] buffer = new byte[2048];

			int count = 0;
			
			while ((count = in.read(buffer)) != -1)
				out.write(buffer, 0, count);

			// Output is flushed and closed before result is set, so an error while closing still
			// makes the method return false.
			out.flush();
			out.close();

			in.close();
			result = true;
        } catch(Exception e) {
        	LogTool.logI(TAG, "copyFile failed", e);
            e.printStackTrace();
        } finally {
        	// A failed copy leaves them open. Closing a closed stream does nothing.
        	IOUtils.closeQuietly(out);
        	IOUtils.closeQuietly(in);
        }
        return result;
    }
	
	/**
	 * Maps each favorites row to a FavoritesInfo, copying position, widget, icon, mode and
	 * password fields by column name. A missing file gives an empty list at once; if the open, the
	 * query or any read throws, the error is logged and the rows gathered so far are returned.
	 */
	public ArrayList<FavoritesInfo> getFavoritesRestore(String path){
		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		ArrayList<FavoritesInfo> dataList = new ArrayList<FavoritesInfo>();
		
		File dbFile = new File(path);

		// Checked first because openOrCreateDatabase would otherwise create a new, empty database
		// at this path.
		if (!dbFile.exists()) {
			return dataList;
		}
		try {
			db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
			
			// All-null arguments select every column and every row with no ORDER BY, so list order
			// is whatever SQLite returns.
			cursor = db.query(BackupConstant.TABLE_FAVORITES, null, null, null, null, null, null);
			// Read once per file, so every item from one call carries the same value in
			// mData_Version.
			int dataVersion = db.getVersion();
			
			// moveToFirst is false for an empty table, which skips the do-while and leaves the
			// list empty.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					FavoritesInfo itemInfo = new FavoritesInfo();
					itemInfo.mData_Version = dataVersion;
					// Each column index is looked up by name on every row, so the column order of
					// the backup table does not matter.
					itemInfo._id = cursor.getInt(cursor.getColumnIndex(BackupConstant._ID));
					itemInfo.title = cursor.getString(cursor.getColumnIndex(BackupConstant._TITLE));
					itemInfo.intent = cursor.getString(cursor.getColumnIndex(BackupConstant._INTENT));
					itemInfo.container = cursor.getInt(cursor.getColumnIndex(BackupConstant._CONTAINER));
					itemInfo.screen = cursor.getInt(cursor.getColumnIndex(BackupConstant._SCREEN));
					itemInfo.cellX = cursor.getInt(cursor.getColumnIndex(BackupConstant._CELLX));
					itemInfo.cellY = cursor.getInt(cursor.getColumnIndex(BackupConstant._CELLY));
					itemInfo.spanX = cursor.getInt(cursor.getColumnIndex(BackupConstant._SPANX));
					itemInfo.spanY = cursor.getInt(cursor.getColumnIndex(BackupConstant._SPANY));
					itemInfo.itemType = cursor.getInt(cursor.getColumnIndex(BackupConstant._ITEMTYPE));
					itemInfo.password = cursor.getString(cursor.getColumnIndex(BackupConstant._PASSWORD));
					itemInfo.addtofoldertime = cursor.getInt(cursor.getColumnIndex(BackupConstant._ADDTOFOLDERTIME));
					itemInfo.appWidgetId = cursor.getInt(cursor.getColumnIndex(BackupConstant._APPWIDGETID));
					itemInfo.isShortcut = cursor.getInt(cursor.getColumnIndex(BackupConstant._ISSHORTCUT));
					itemInfo.iconType = cursor.getInt(cursor.getColumnIndex(BackupConstant._ICONTYPE));
					itemInfo.iconPackage = cursor.getString(cursor.getColumnIndex(BackupConstant._ICONPACKAGE));
					itemInfo.iconResource = cursor.getString(cursor.getColumnIndex(BackupConstant._ICONRESOURCE));
					// The icon blob is stored as returned by the cursor; a NULL column gives a
					// null array.
					itemInfo.icon = cursor.getBlob(cursor.getColumnIndex(BackupConstant._ICON));
					itemInfo.uri = cursor.getString(cursor.getColumnIndex(BackupConstant._URI));
					itemInfo.displayMode = cursor.getInt(cursor.getColumnIndex(BackupConstant._DISPLAYMODE));
					itemInfo.userMode = cursor.getInt(cursor.getColumnIndex(BackupConstant._USERMODE));
					itemInfo.layerMode = cursor.getInt(cursor.getColumnIndex(BackupConstant._LAYERMODE));
					itemInfo.appWidgetProvider = cursor.getString(cursor.getColumnIndex(BackupConstant._APPWIDGET_PROVIDER));


					dataList.add(itemInfo);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			LogTool.logI(TAG, "query from favorites error : ", e);
		} finally {
			// The cursor is closed before the database it came from; the null checks cover a
			// failure that happens before either one was assigned.
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		
		return dataList;
	}
	
	/**
	 * Same contract as getFavoritesRestore, for the applications table. These rows have _index and
	 * frequency but no screen, cell or span columns.
	 */
	public ArrayList<ApplicationDataInfo> getApplicationsRestore(String path){
		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		ArrayList<ApplicationDataInfo> dataList = new ArrayList<ApplicationDataInfo>();
		
		File dbFile = new File(path);

		if (!dbFile.exists()) {
			return dataList;
		}
		try {
			db = SQLiteDatabase.openOrCreateDatabase(dbFile, null); 
			
			cursor = db.query(BackupConstant.TABLE_APPLICATION, null, null, null, null, null, null);
			int dataVersion = db.getVersion();
			
			// An empty applications table gives an empty list, which callers cannot tell apart
			// from a missing file or a failed read.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					ApplicationDataInfo itemInfo = new ApplicationDataInfo();
					itemInfo.mData_Version = dataVersion;
					itemInfo._id = cursor.getInt(cursor.getColumnIndex(BackupConstant._ID));
					itemInfo._index = cursor.getInt(cursor.getColumnIndex(BackupConstant._INDEX));
					itemInfo.container = cursor.getInt(cursor.getColumnIndex(BackupConstant._CONTAINER));					
					itemInfo.title = cursor.getString(cursor.getColumnIndex(BackupConstant._TITLE));
					itemInfo.intent = cursor.getString(cursor.getColumnIndex(BackupConstant._INTENT));
					itemInfo.itemType = cursor.getInt(cursor.getColumnIndex(BackupConstant._ITEMTYPE));					
					itemInfo.password = cursor.getString(cursor.getColumnIndex(BackupConstant._PASSWORD));
					itemInfo.addtofoldertime = cursor.getInt(cursor.getColumnIndex(BackupConstant._ADDTOFOLDERTIME));					
					itemInfo.iconType = cursor.getInt(cursor.getColumnIndex(BackupConstant._ICONTYPE));
					itemInfo.iconPackage = cursor.getString(cursor.getColumnIndex(BackupConstant._ICONPACKAGE));
					itemInfo.iconResource = cursor.getString(cursor.getColumnIndex(BackupConstant._ICONRESOURCE));
					itemInfo.icon = cursor.getBlob(cursor.getColumnIndex(BackupConstant._ICON));
					// Every field of ApplicationDataInfo is filled in this loop, including
					// mData_Version set above, so no field keeps its default for a row that was
					// read.
					itemInfo.frequency = cursor.getInt(cursor.getColumnIndex(BackupConstant._FREQUENCY));
					itemInfo.userMode = cursor.getInt(cursor.getColumnIndex(BackupConstant._USERMODE));

					dataList.add(itemInfo);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			LogTool.logI(TAG, "query from favorites error : ", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		
		return dataList;
	}
	
	/**
	 * Same contract as getFavoritesRestore, for the senior table. These rows have _index and a
	 * screen position but no container or password.
	 */
	public ArrayList<SeniorDataInfo> getSeniorRestore(String path){
		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		ArrayList<SeniorDataInfo> dataList = new ArrayList<SeniorDataInfo>();
		
		File dbFile = new File(path);

		if (!dbFile.exists()) {
			return dataList;
		}
		try {
			db = SQLiteDatabase.openOrCreateDatabase(dbFile, null); 
			
			// If the copied file has no such table, the query throws, the catch logs it and the
			// empty list is returned.
			cursor = db.query(BackupConstant.TABLE_SENIOR, null, null, null, null, null, null);
			int dataVersion = db.getVersion();
			
			if (cursor != null && cursor.moveToFirst()) {
				do {
					SeniorDataInfo itemInfo = new SeniorDataInfo();
					itemInfo.mData_Version = dataVersion;
					itemInfo._id = cursor.getInt(cursor.getColumnIndex(BackupConstant._ID));
					itemInfo._index = cursor.getInt(cursor.getColumnIndex(BackupConstant._INDEX));				
					itemInfo.title = cursor.getString(cursor.getColumnIndex(BackupConstant._TITLE));
					itemInfo.intent = cursor.getString(cursor.getColumnIndex(BackupConstant._INTENT));
					itemInfo.itemType = cursor.getInt(cursor.getColumnIndex(BackupConstant._ITEMTYPE));
					itemInfo.iconType = cursor.getInt(cursor.getColumnIndex(BackupConstant._ICONTYPE));
					itemInfo.iconPackage = cursor.getString(cursor.getColumnIndex(BackupConstant._ICONPACKAGE));
					itemInfo.iconResource = cursor.getString(cursor.getColumnIndex(BackupConstant._ICONRESOURCE));
					itemInfo.icon = cursor.getBlob(cursor.getColumnIndex(BackupConstant._ICON));
					// The position fields are read last here; since each is found by name, this
					// order need not match the table.
					itemInfo.cellX = cursor.getInt(cursor.getColumnIndex(BackupConstant._CELLX));
					itemInfo.cellY = cursor.getInt(cursor.getColumnIndex(BackupConstant._CELLY));
					itemInfo.screen = cursor.getInt(cursor.getColumnIndex(BackupConstant._SCREEN));
					itemInfo.spanX = cursor.getInt(cursor.getColumnIndex(BackupConstant._SPANX));
					itemInfo.spanY = cursor.getInt(cursor.getColumnIndex(BackupConstant._SPANY));

					dataList.add(itemInfo);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			LogTool.logI(TAG, "query from favorites error : ", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// These closes also run after a failed open or query, so the database handle is
			// released on every way out of the try.
			if (db != null) {
				db.close();
			}
		}
		
		return dataList;
	}
}
