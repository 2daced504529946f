/*
 * Backs up the launcher's database file and shared-preference files into either a plain folder or
 * a zip archive, and restores them from those same two layouts. Both backup and restore choose
 * their mode by which of "backupPath" and "backupZip" is set in the argument Bundle; with both or
 * neither set, nothing is copied and zero counts come back. Each operation installs a fresh
 * CancelCallback that sets a shared AtomicBoolean, which the copy loops check between files.
 * Progress is reported as a percentage after each file, and every restore ends by scheduling the
 * process kill through mHandler.
 */
package com.melrolia.foxlauncher.backup;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.melrolia.backuptool.BackupRestoreService;
import com.melrolia.backuptool.CancelCallback;
import com.melrolia.backuptool.ZipUtils;
import com.melrolia.foxlauncher.utility.LogTool;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import net.lingala.zip4j.exception.ZipException;

import org.apache.commons.io.FileUtils;

public class LauncherBackupService extends BackupRestoreService {
	public static final String TAG = "LauncherBackupService";
	/**
	 * Replaced at the start of every backup and restore, so cancel reaches whichever operation
	 * started last; before the first one it is null and cancel does nothing.
	 */
	public CancelCallback mCancelCallback;
	private BackupUtils mBackupUtils;
	/**
	 * Shared by the running operation and its callback; reset to false at each start so a cancel
	 * left over from an earlier run does not stop the next one.
	 */
	private AtomicBoolean mCanceled = new AtomicBoolean(false);
	// Kills the process after a restore so the launcher reloads its data
	private Handler mHandler = new Handler() {
		// Ignores the message contents, so any message posted to this handler ends the process.
		public void handleMessage(Message msg) {
			android.os.Process.killProcess(android.os.Process.myPid());
		};
	};

	@Override
	public Bundle backup(Bundle args) {
		// Without this reset, a cancel from a previous run would make the backup return at its
		// first check.
		mCanceled.set(false);
		mCancelCallback = new CancelCallback() {

			@Override
			public void onCancel() {
				mCanceled.set(true);
			}
		};
		int successCount = 0;
		Bundle results = new Bundle();
		// Read with get and a cast, so a non-String value under either key throws
		// ClassCastException instead of being treated as absent.
		String backupPath = (String) args.get("backupPath");
		String backupZipFile = (String) args
				.get("backupZip");
		LogTool.logI(TAG, backupPath + " into => \n" + backupZipFile);
		File dbFile = new File("/data/data/com.melrolia.foxlauncher/databases/launcher.db");
		File prefsParentFile = new File("/data/data/com.melrolia.foxlauncher"
				+ File.separator + "shared_prefs");
		// Total taken before any copying and used as the progress denominator: one for an existing
		// database plus one per entry in shared_prefs. With the database and 3 preference files
		// this is 4, and the first successful copy reports 25%.
		int backupCount = getBackupFileCount();
		// Folder mode writes into a "foxlauncher" subfolder with the same layout that
		// restoredFromFile and getRestoredFileCount read back.
		if (backupPath != null && backupZipFile == null) {
			backupPath = backupPath + File.separator
					+ "foxlauncher";
			File folder = new File(backupPath);
			if (!folder.exists()) {
				folder.mkdirs();
			}

			if (mCanceled.get()) {
				return cancelBundle(backupCount, successCount);
			}
			// The copy is tried even when the database file is absent; only a true result from
			// copyFile counts as a success.
			if (BackupUtils.copyFile(dbFile, backupPath + File.separator
					+ dbFile.getName())) {
				successCount++;
				updateProgress(successCount, backupCount);
			}
			if (prefsParentFile.exists()) {
				File[] prefFiles = prefsParentFile.listFiles();
				for (File file : prefFiles) {
					if (mCanceled.get()) {
						return cancelBundle(backupCount, successCount);
					}
					if (BackupUtils.copyFile(file, backupPath + File.separator
							+ "shared_prefs" + File.separator
							+ file.getName())) {
						successCount++;
						updateProgress(successCount, backupCount);
					}
				}
			}
		} else if (backupPath == null && backupZipFile != null) {
			// Zip mode puts the database under the entry folder "foxlauncher" and the preferences
			// under "foxlauncher/shared_prefs", matching what restoredFromZip extracts.
			if (dbFile.exists()) {
				if (mCanceled.get()) {
					return cancelBundle(backupCount, successCount);
				}
				try {
					boolean zipDBSuccess = ZipUtils.addFiles(backupZipFile,
							"foxlauncher",
							dbFile.getAbsolutePath());
					if (zipDBSuccess) {
						successCount++;
						updateProgress(successCount, backupCount);
					}
				} catch (ZipException e) {
					// A failed entry is logged and skipped, so successCount ends below backupCount
					// and the caller can see the shortfall.
					LogTool.logI(TAG, "zip launcher data base failed", e);
				}
			}
			if (prefsParentFile.exists()) {
				String[] preFilesPath = prefsParentFile.list();
				for (String prefPath : preFilesPath) {
					if (mCanceled.get()) {
						return cancelBundle(backupCount, successCount);
					}
					// list() gives bare names, so the full path is rebuilt before it is handed to
					// the zip call.
					prefPath = prefsParentFile.getAbsolutePath()
							+ File.separator + prefPath;
					try {
						boolean zipPrefSuccess = ZipUtils.addFiles(
								backupZipFile, "foxlauncher"
										+ File.separator
										+ "shared_prefs", prefPath);
						if (zipPrefSuccess) {
							successCount++;
							updateProgress(successCount, backupCount);
						}
					} catch (ZipException e) {
						LogTool.logI(TAG, "zip Launcher " + prefPath
								+ " failed", e);
					}
				}
			}
		}
		// A finished backup reports its total under "backupCount", and so does a cancelled one
		// through cancelBundle.
		results.putInt("backupCount", backupCount);
		results.putInt("successCount", successCount);
		return results;
	}

	/**
	 * Only raises the flag; the running loop notices it at its next check, so a file copy already
	 * under way still finishes.
	 */
	public Bundle cancel(Bundle args) {
		if (mCancelCallback != null) {
			mCancelCallback.onCancel();
		}
		return new Bundle();
	}

	public Bundle isBackedUp(Bundle args) {
		return new Bundle();
	}

	public Bundle restore(Bundle args) {
		// Same reset and fresh callback as in backup, so cancel also works during a restore.
		mCanceled.set(false);
		mCancelCallback = new CancelCallback() {

			@Override
			public void onCancel() {
				mCanceled.set(true);
			}
		};
		// Using getString with a null default means a missing key selects the other mode instead
		// of failing.
		String backupPath = args.getString(
				"backupPath", null);
		String backupZip = args.getString("backupZip",
				null);
		// Passed only to the folder restore; the zip restore always passes true to
		// restoredDBFromFile.
		boolean isDataReplace = args.getBoolean("replace",false);
		LogTool.logI(TAG, backupPath + " = " + backupZip);
		// Created once and kept for later restores.
		if (mBackupUtils == null) {
			mBackupUtils = new BackupUtils();
		}
		// Index 0 holds the success count and index 1 the total; it stays {0, 0} when neither mode
		// applies.
		int result[] = new int[2];
		if (backupPath != null && backupZip == null) {// from the file
			result = restoredFromFile(backupPath,isDataReplace);

		} else if (backupPath == null && backupZip != null) {// from the zip file
			result = restoredFromZip(backupZip);
		}
		// Scheduled on every path out of restore, including cancel, failure and the case where no
		// mode applied.
		mHandler.sendEmptyMessageDelayed(0, 500);
		Bundle resultBundle = new Bundle();
		// Keys map to reversed array slots: the total comes from result[1] and the successes from
		// result[0].
		resultBundle.putInt("restoreCount", result[1]);
		resultBundle.putInt("successCount", result[0]);
		return resultBundle;

	}

	/**
	 * Total is the database result (0 or 1) plus the number of backed-up preference files. With
	 * database rows and 2 preferences the total is 3, and progress goes 33%, 66%, 100%.
	 */
	private int[] restoredFromFile(String backupPath,boolean isDataReplace) {
		File prefsParentFile = new File(backupPath + File.separator
				+ "foxlauncher" + File.separator
				+ "shared_prefs");
		int prefsCount = 0;
		if (prefsParentFile.exists()) {
			prefsCount = prefsParentFile.listFiles().length;
		}
		int[] resultCounts;
		// Cancelled before any work: reports no successes, with the total taken from the files
		// present in the backup.
		if (mCanceled.get()) {
			 resultCounts= new int[2];
			resultCounts[1] = getRestoredFileCount(backupPath);
			return resultCounts;
		}
		int[] result = restoredDBFromFile(backupPath,isDataReplace);
		// The database step is reported even when it restored nothing; with no rows and no
		// preferences the count is 0 and updateProgress reports 0%.
		updateProgress(result[0], result[1] + prefsCount);
		int successCount = result[0];
		if (prefsCount > 0) {
			File[] prefsFileList = prefsParentFile.listFiles();
			for (File prefs : prefsFileList) {
				if (mCanceled.get()) {
					// The total here comes from getRestoredFileCount, which counts the database
					// file if it exists, while the normal return counts it only when it held rows,
					// so the two totals can differ by one.
					return new int[] { successCount,
							getRestoredFileCount(backupPath) };
				}
				if (restoreSharePreference(prefs)) {
					successCount++;
					updateProgress(successCount, result[1] + prefsCount);
				}
			}
		}
		 resultCounts = new int[] { successCount,
				result[1] + prefsCount };
		return resultCounts;
	}

	/**
	 * Only the tables that have rows in the backup are cleared. With no rows at all nothing changes
	 * and {0, 0} is returned; otherwise the method reports {1, 1}.
	 */
	private int[] restoredDBFromFile(String backupPath,boolean isDataReplace) {
		// Expects the folder layout written by backup: backupPath/foxlauncher/launcher.db.
		String databasePath = backupPath + File.separator
				+ "foxlauncher" + File.separator
				+ "launcher.db";
		ArrayList<FavoritesInfo> favInfos = mBackupUtils
				.getFavoritesRestore(databasePath);
		ArrayList<ApplicationDataInfo> appInfos = mBackupUtils
				.getApplicationsRestore(databasePath);
		ArrayList<SeniorDataInfo> seniorInfos = mBackupUtils
				.getSeniorRestore(databasePath);
		if (favInfos.size() > 0 || appInfos.size() > 0
				|| seniorInfos.size() > 0) {
			int restoreCount = 0, successCount = 0;
			// restoreCount is always 1, so the block below always runs once any list has rows.
			restoreCount = 1;
			if (restoreCount > 0) {
				ContentResolver resolver = getContentResolver();
				// clear the current tables before inserting the backup rows
				if (favInfos.size() > 0) {
					resolver.delete(BackupConstant.CONTENT_URI_FAVORITES,
							null, null);
				}
				if (appInfos.size() > 0) {
					resolver.delete(
							BackupConstant.CONTENT_URI_APPLICATIONS, null,
							null);
				}
				if (seniorInfos.size() > 0) {
					resolver.delete(BackupConstant.CONTENT_URI_SENIOR, null,
							null);
				}
				
				// Rows are inserted with their saved _id values, so restored items keep the ids
				// they had in the backup.
				for (int i = 0; i < favInfos.size(); i++) {
					FavoritesInfo favInfo = favInfos.get(i);

					ContentValues tempValues = new ContentValues();
					tempValues.put("_id",
							favInfo._id);
					tempValues.put("title",
							favInfo.title);
					tempValues.put("intent",
							favInfo.intent);
					tempValues.put("container",
							favInfo.container);
					tempValues.put("screen",
							favInfo.screen);
					tempValues.put("cellX",
							favInfo.cellX);
					tempValues.put("cellY",
							favInfo.cellY);
					tempValues.put("spanX",
							favInfo.spanX);
					tempValues.put("spanY",
							favInfo.spanY);
					tempValues.put("itemType",
							favInfo.itemType);
					tempValues.put("password",
							favInfo.password);
					tempValues
							.put("addtofoldertime",
									favInfo.addtofoldertime);
					tempValues.put("appWidgetId",
							favInfo.appWidgetId);
					tempValues.put("isShortcut",
							favInfo.isShortcut);
					tempValues.put("iconType",
							favInfo.iconType);
					tempValues.put("iconPackage",
							favInfo.iconPackage);
					tempValues.put("iconResource",
							favInfo.iconResource);
					tempValues.put("icon",
							favInfo.icon);
					tempValues.put("uri",
							favInfo.uri);
					tempValues.put("displayMode",
							favInfo.displayMode);
					tempValues.put("userMode",
							favInfo.userMode);
					tempValues.put("layerMode",
							favInfo.layerMode);
					tempValues
							.put("appWidgetProvider",
									favInfo.appWidgetProvider);

					// The return value of insert is not checked; successCount rises once after all
					// three tables are written, whatever the inserts return.
					resolver.insert(BackupConstant.CONTENT_URI_FAVORITES,
							tempValues);
				}

				for (int i = 0; i < appInfos.size(); i++) {
					ApplicationDataInfo appInfo = appInfos.get(i);

					ContentValues tempValues = new ContentValues();
					tempValues.put("_id", appInfo._id);
					tempValues.put("_index", appInfo._index);
					tempValues.put("container", appInfo.container);
					tempValues.put("title", appInfo.title);
					tempValues.put("intent", appInfo.intent);
					tempValues.put("itemType", appInfo.itemType);
					tempValues.put("password", appInfo.password);
					tempValues.put("addtofoldertime",
							appInfo.addtofoldertime);
					tempValues.put("iconType", appInfo.iconType);
					tempValues.put("iconResource",
							appInfo.iconResource);
					tempValues.put("iconPackage",
							appInfo.iconPackage);
					tempValues.put("icon", appInfo.icon);
					tempValues.put("frequency", appInfo.frequency);
					tempValues.put("userMode", appInfo.userMode);

					resolver.insert(BackupConstant.CONTENT_URI_APPLICATIONS,
							tempValues);		
				}

				for (int i = 0; i < seniorInfos.size(); i++) {
					SeniorDataInfo seniorDataInfo = seniorInfos.get(i);

					ContentValues tempValues = new ContentValues();
					tempValues.put("_id", seniorDataInfo._id);
					tempValues.put("_index", seniorDataInfo._index);
					tempValues.put("title", seniorDataInfo.title);
					tempValues.put("intent", seniorDataInfo.intent);
					tempValues.put("cellX", seniorDataInfo.cellX);
					tempValues.put("cellY", seniorDataInfo.cellY);
					tempValues.put("spanX", seniorDataInfo.spanX);
					tempValues.put("spanY", seniorDataInfo.spanY);
					tempValues.put("screen", seniorDataInfo.screen);
					tempValues.put("itemType", seniorDataInfo.itemType);
					tempValues.put("iconType", seniorDataInfo.iconType);
					tempValues.put("iconResource",seniorDataInfo.iconResource);
					tempValues.put("iconPackage",seniorDataInfo.iconPackage);
					tempValues.put("icon", seniorDataInfo.icon);
					resolver.insert(BackupConstant.CONTENT_URI_SENIOR,tempValues);
				}
				successCount++;
			}
			return new int[] { successCount, restoreCount };
		}
		return new int[2];
	}

	/**
	 * Writes into the launcher's shared_prefs folder under the same file name. The existing file
	 * is deleted first; if that delete fails, nothing is copied and false is returned, leaving the
	 * old file in place.
	 */
	private boolean restoreSharePreference(File prefsFile) {
		File toFile = new File("/data/data/com.melrolia.foxlauncher"
				+ File.separator + "shared_prefs" + File.separator
				+ prefsFile.getName());
		boolean deleteSuccess = true;
		boolean restoredSuccess = false;
		if (toFile.exists()) {
			deleteSuccess = toFile.delete();
		}
		if (deleteSuccess) {
			restoredSuccess = BackupUtils.copyFile(prefsFile,
					toFile.getAbsolutePath());
		}

		return restoredSuccess;
	}

	/**
	 * Extracts the archive's "foxlauncher" folder next to the zip, which yields the folder layout,
	 * so restoredDBFromFile is reused with the zip's parent folder as backupPath. The database
	 * counts as one success whether or not it held rows. Any exception is caught and logged, and
	 * the counts reached so far are returned.
	 */
	private int[] restoredFromZip(String backupZip) {
		int[] result = new int[2];
		File zipFile = new File(backupZip);
		try {
			if (zipFile.exists()) {
				boolean extractSuccess = ZipUtils.extractFolder(backupZip,
						zipFile.getParent(), "foxlauncher");
				if (extractSuccess) {
					File extractFile = new File(zipFile.getParent()
							+ File.separator + "foxlauncher");
					// The total is counted from the extracted files, one for launcher.db plus one
					// per preference file.
					result[1] = getRestoredFileCount(zipFile.getParent());
					File[] files = extractFile.listFiles();
					for (File file : files) {
						String fileName = file.getName();
						if ("launcher.db".equals(fileName)) {
							if (mCanceled.get()) {
								return result;
							}
							restoredDBFromFile(zipFile.getParent(),true);
							updateProgress(++result[0], result[1]);
						} else if ("shared_prefs".equals(fileName)) {
							File[] prefsFiles = file.listFiles();
							for (File pref : prefsFiles) {
								if (mCanceled.get()) {
									return result;
								}
								if (restoreSharePreference(pref)) {
									updateProgress(++result[0], result[1]);
								}
							}

						}
					}
					// The extracted copy is removed only after a run that was not cancelled, since
					// the cancel checks return before this line.
					FileUtils.deleteDirectory(extractFile);
				}
			}
		} catch (Exception e) {
			LogTool.logI(TAG, "error ", e);
		}
		return result;
	}

	/**
	 * Truncates toward zero: 2 of 3 gives 66. A count of 0 makes the ratio NaN, which casts to 0%.
	 */
	private void updateProgress(int successCount, int count) {
		int percent = (int) (100 * (successCount * 1.0f / count));
		updateProgress(percent);
	}

	/**
	 * Counts one if launcher.db exists plus every entry under shared_prefs in
	 * backupPath/foxlauncher; 0 if that folder is missing.
	 */
	private int getRestoredFileCount(String backupPath) {

		int count = 0;
		File backUpFile = new File(backupPath + File.separator
				+ "foxlauncher");
		if (backUpFile.exists()) {
			File dbFile = new File(backUpFile.getAbsolutePath()
					+ File.separator + "launcher.db");
			if (dbFile.exists()) {
				count = count + 1;
			}
			File prefsFile = new File(backUpFile.getAbsolutePath()
					+ File.separator + "shared_prefs");
			if (prefsFile.exists()) {
				count += prefsFile.listFiles().length;
			}
		}
		return count;
	}

	/**
	 * Same counting rule as getRestoredFileCount, applied to the launcher's live data folders.
	 */
	private int getBackupFileCount() {
		File dbFile = new File("/data/data/com.melrolia.foxlauncher/databases/launcher.db");
		File prefsParentFile = new File("/data/data/com.melrolia.foxlauncher"
				+ File.separator + "shared_prefs");

		return (dbFile.exists() ? 1 : 0)
				+ (prefsParentFile.exists() ? prefsParentFile.list().length : 0);
	}

	/**
	 * Uses the same keys as a finished backup, so callers read a cancelled result the same way.
	 */
	private Bundle cancelBundle(int backupCount, int successCount) {
		Bundle results = new Bundle();
		results.putInt("backupCount", backupCount);
		results.putInt("successCount", successCount);
		return results;
	}

}
