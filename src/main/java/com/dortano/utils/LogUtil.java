/*
 * Routes Android Log.d, System.out and stack-trace printing through one static isDebug flag. The
 * flag starts false and no shown code sets it, so every call prints nothing.
 */
package com.dortano.utils;

import android.util.Log;

public class LogUtil
{
	static private boolean isDebug = false;
	
	static public void logCreate(String TAG)
	{
		if (isDebug)
		{
			Log.d(TAG, "onCreate");
		}
	}

	static public void log(String TAG, String info)
	{
		if (isDebug)
		{
			Log.d(TAG, info);
		}
	}
	
	static public void system(String TAG, String info)
	{
		if (isDebug)
		{
			System.out.println(TAG + "->" + info);
		}
	}

	static public void logError(Exception e)
	{
		if (isDebug)
		{
			e.printStackTrace();
		}
	}
}
