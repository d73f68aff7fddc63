/*
 * Static Android helpers for the app shell: closing the app, setting full-screen and
 * keep-screen-on flags, choosing a writable storage path, converting between dp and pixels,
 * deleting a directory tree and checking for the main thread. hdNativeInterface uses IsInUIThread
 * to decide whether to run sound calls directly or post them.
 */
package com.eltavan.libraryInterface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;

public class hdUtil 
{
	private hdUtil()
	{
	}
	
	
	public static void DestroyApplication(final Activity _activity) 
	{
		_activity.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				try 
				{
					// On API 15 and above it moves the task back, finishes the activity and kills
					// the process. Older versions only bring up the home screen. Any exception
					// falls through to finish and kill.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) 
					{
						_activity.moveTaskToBack(true);
						_activity.finish();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
					else
					{
						Intent intent = new Intent();
					    intent.setAction(Intent.ACTION_MAIN);
					    intent.addCategory(Intent.CATEGORY_HOME);
					    _activity.startActivity(intent);
					}
				} 
				catch (Exception e)
				{
					_activity.finish();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}
		});
		
	}
	
	public static void SetDefaultScreenMode(Activity _act)
	{
		_act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		_act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	public static String GetExtractPath(Activity _activity)
	{
		// Prefers the app's external files directory and falls back to internal storage. Both
		// results end with a separator.
		String strExtractPath = GetSdcardStoragePath(_activity);
		
		if(strExtractPath == null)
			strExtractPath = GetSystemStoragePath(_activity);
		
		return strExtractPath;
	}
	
	public static String GetSystemStoragePath(Activity _activity)
	{
		String path = null;
		try 
		{
			path = _activity.getFilesDir().getPath();
		} 
		catch (NullPointerException e) 
		{
		}
		
		if (path == null) 
		{
			// Builds the usual internal files path from the package name when getFilesDir gives
			// none.
			path = "/data/data/" + _activity.getPackageName() + File.separator + "files";
		}
		return path + File.separator;
	}
	
	public static String GetSdcardStoragePath(Activity act)
	{
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			File file = act.getExternalFilesDir(null);
			
			if(file == null)
				return null;
			else 
				return file.getAbsolutePath() + File.separator;
		}
		
		return null;
	}

	
	public static int PixelFromDP(int dp, Context act)
	{
		float density = act.getResources().getDisplayMetrics().densityDpi;
		// DENSITY_DEFAULT is 160. At 480 dpi, 10 dp gives 30 px, and the int cast truncates any
		// fraction.
		return (int) (dp * (density/DisplayMetrics.DENSITY_DEFAULT));
	}
	
	public static int DPFromPixel(int px, Context act)
	{
		float density = act.getResources().getDisplayMetrics().densityDpi;
		// At 480 dpi, 45 px gives 15 dp and 44 px gives 14 (14.67 truncated).
		return (int) (px / (density/DisplayMetrics.DENSITY_DEFAULT));
	}

	
	public static void DeleteDirectory(String dir)
	{

		File file = new File(dir);
		if(!file.exists())
		{
			return;
		}


		// listFiles returns null when the path is not a directory or cannot be read. Then only the
		// final delete runs.
		File [] childList = file.listFiles();
		if(childList != null)
		{
			for(File childFile: childList)
			{
				if(childFile.isDirectory())
				{
					DeleteDirectory(childFile.getAbsolutePath());
				}
				else
				{
					childFile.delete();
				}
			}
		}

		// Deleted last, because a directory must be empty to be removed. Failed deletes are not
		// reported.
		file.delete();
	}
	
	
	public static boolean IsInUIThread() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// isCurrentThread exists from API 23. Older versions compare thread objects.
			return Looper.getMainLooper().isCurrentThread();
		} else {
			return Thread.currentThread() == Looper.getMainLooper().getThread();
		}
	}
}
