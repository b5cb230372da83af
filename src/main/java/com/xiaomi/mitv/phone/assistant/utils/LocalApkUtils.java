/*
 * Collects details about APK files on external storage from two sources: a MediaStore query for
 * paths ending in .apk, ordered newest first, and a direct listing of the DOWNLOAD_DIRS folders.
 * listLocalApks builds a LocalApkInfo for each MediaStore row and removes that path from the
 * scanned list. It then adds each remaining scanned path at the front of the result.
 * buildLocalApkInfo parses the archive with PackageManager to get the package name, icon and
 * label. When no label is found it falls back to the file name.
 */
package com.xiaomi.mitv.phone.assistant.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.xiaomi.mitv.phone.assistant.request.model.LocalApkInfo;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

public final class LocalApkUtils {
	public static final int MODE_NONE = 0;

	public static final int MODE_BASIC = 1;

	public static final int MODE_MEDIUM = 2;

	public static final int MODE_FULL = 3;

	/**
	 * Joined to the storage root, this scans the root folder itself. listFiles goes only one level
	 * deep, so subfolders are not searched.
	 */
	private static final String DIR_EXTERNAL_ROOT = "/";
	private static final String DIR_EXTERNAL_DOWNLOAD = "Download";
	private static final String DIR_360_DOWNLOAD = "360Browser/download";

	private static final String DIR_UC_DOWNLOAD = "UCDownloads";
	private static final String DIR_QQ_DOWNLOAD = "QQBrowser/安装包";

	// Directories under external storage scanned for .apk files
	public static final String DOWNLOAD_DIRS[] = {
			DIR_EXTERNAL_DOWNLOAD,
			DIR_360_DOWNLOAD,
			DIR_UC_DOWNLOAD,
			DIR_QQ_DOWNLOAD,
			DIR_EXTERNAL_ROOT,
	};

    private static long getFileSize(String path) {
        File file = new File(path);
        // A missing path yields 0.
        return !file.exists() ? 0 : file.length();
    }

	// Queries external media files whose _data ends with .apk, newest first
	private static Cursor queryApkFiles(Context context, String[] selection) {
        Uri contentUri = MediaStore.Files.getContentUri("external");
        // The parameter named selection is passed as the projection, that is, the columns the
        // cursor returns.
        return context.getContentResolver().query(contentUri, selection, "_data LIKE '%.apk'",
                null,
                MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
	}

    private static Uri getExternalFilesUri() {
    	return MediaStore.Files.getContentUri("external");
    }

	/**
	 * Returns null when the file is missing, hidden, or cannot be parsed as a package.
	 */
	private static LocalApkInfo buildLocalApkInfo(String filePath, Context context) {
		LocalApkInfo info = null;

		File f = new File(filePath);
		if (f.exists() && !f.isHidden()) {
			String appLabel = "";
			String pkgName = "";
			Drawable icon = null;

			// get app name and pkg name
			PackageManager manager = context.getPackageManager();
            // getPackageArchiveInfo returns null for files that are not valid packages, which
            // skips building the info.
            PackageInfo pInfo = manager.getPackageArchiveInfo(filePath,
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_PERMISSIONS);

			if (pInfo != null) {
	            info = new LocalApkInfo(f);

                try {
                    // Pointing both source paths at the archive lets loadIcon read resources from
                    // the uninstalled file.
                    pInfo.applicationInfo.sourceDir = filePath;
                    pInfo.applicationInfo.publicSourceDir = filePath;
                    icon = pInfo.applicationInfo.loadIcon(manager);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                pkgName = pInfo.packageName;
                info.setAppPkgName(pkgName);
                info.setAppIconDrawable(icon);

		        // For example, "/sdcard/Download/foo.apk" with no readable label is named
		        // "foo.apk".
		        appLabel = getAppLabelOrNull(context, filePath);
		        if (appLabel == null) {
		            appLabel = getFileName(filePath);
		        }
		        info.setAppName(appLabel);
			}
		}
        return info;
	}

    /**
     * Same lookup as getAppLabelOrNull, but it falls back to the file name when there is no label.
     */
    private static String getAppLabel(Context context, String apkFile) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = getPackageArchiveInfo(context, apkFile);
        CharSequence label = null;
        String appName = null;
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            appInfo.sourceDir = apkFile;
            appInfo.publicSourceDir = apkFile;
            label = pm.getApplicationLabel(appInfo);
            if (label != null) {
                appName = label.toString();
            }
        }

        if (appName == null) {
            appName = getFileName(apkFile);
        }

        return appName;
    }

    private static String getFileName(String filePath) {
        String path = "";
        // Takes the text after the last '/', so "/a/b.apk" gives "b.apk". A path with no '/' gives
        // an empty string.
        int seperatorIndex = filePath.lastIndexOf('/');
        if (seperatorIndex != -1) {
            int pathstart = seperatorIndex + 1;
            path = filePath.substring(pathstart);
        }

        return path;
    }

    private static PackageInfo getPackageArchiveInfo(Context context, String apkFile) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;

        try {
            // Any exception is printed and the method returns null, the same result as an
            // unparseable archive.
            info = pm.getPackageArchiveInfo(apkFile, PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    private static Drawable getAppIcon(Context context, String apkFile) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = getPackageArchiveInfo(context, apkFile);
        Drawable d = null;
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            appInfo.sourceDir = apkFile;
            appInfo.publicSourceDir = apkFile;
            // Returns null when the archive cannot be parsed.
            d = pm.getApplicationIcon(appInfo);
        }
        return d;
    }

	// Files found in DOWNLOAD_DIRS but not in the media store are put first
	public static ArrayList<LocalApkInfo> listLocalApks(Context context) {
		FileFilter filter = null;

		ArrayList<String> apkFilePathList = new ArrayList<String>();

		// "mounted" is the value of Environment.MEDIA_MOUNTED; any other state skips the folder
		// scan.
		if (Environment.getExternalStorageState().equals("mounted")) {
			File externalPath = Environment.getExternalStorageDirectory();
			if (externalPath != null) {
				filter = new FileFilter() {
					public boolean accept(File f) {
						// The match is case-sensitive, so names ending in ".APK" are not picked up
						// here.
						return f.getName().endsWith(".apk");
					}
				};

				for (int i = 0; i < DOWNLOAD_DIRS.length; i++) {
					File apkSubDir = new File(
									externalPath.getAbsolutePath(),
									DOWNLOAD_DIRS[i]);

					File[] files = apkSubDir.listFiles(filter);
					// listFiles returns null when the folder is missing or is not a directory.
					if (files == null || files.length <= 0) {
						continue;
					}

					files = apkSubDir.listFiles(filter);
					for (File tmpFile : files) {
						// Absolute paths are stored so they can be compared with the MediaStore
						// _data values below.
						apkFilePathList.add(tmpFile.getAbsolutePath());
					}
				}
			}
		}

		for (String file : apkFilePathList) {
		}

		ArrayList<LocalApkInfo> infos = new ArrayList<LocalApkInfo>();
        // The column order matters: index 1 is the DATA path read in the loop.
        String[] dummyProjection = new String[] {
                MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_MODIFIED
        };

        Cursor cursor = null;
        try {
            cursor = queryApkFiles(context, dummyProjection);
            if (cursor != null) {
                for (; cursor.moveToNext();) {
					String apkFilePath = cursor.getString(1);
					// Removing the path here means a file found by both methods appears only once,
					// in MediaStore order.
					if (apkFilePathList.contains(apkFilePath)) {
						apkFilePathList.remove(apkFilePath);
					}
					LocalApkInfo info = buildLocalApkInfo(apkFilePath, context);
					if (info != null) {
						infos.add(info);
					}
                }
            }
        } finally {
            // The cursor is closed in finally, even if building an info throws.
            if (cursor != null) {
                cursor.close();
            }
        }

		new StringBuilder("jdoe size: ").append(apkFilePathList.size());

		for (String path : apkFilePathList) {
			LocalApkInfo info = buildLocalApkInfo(path, context);

			if (info != null) {
				// Inserting at index 0 puts the scanned-only files before the MediaStore ones, in
				// reverse order: leftovers [a, b] end up as [b, a, …].
				infos.add(0, info);
			}
		}
		return infos;
	}

    /**
     * Returns null when the archive cannot be parsed or has no label.
     */
    private static String getAppLabelOrNull(Context context, String apkFile) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = getPackageArchiveInfo(context, apkFile);
        CharSequence label = null;
        String appName = null;
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            appInfo.sourceDir = apkFile;
            appInfo.publicSourceDir = apkFile;
            label = pm.getApplicationLabel(appInfo);
            if (label != null) {
                appName = label.toString();
            }
        }

        return appName;
    }
}
