/*
 * Static logger that filters each call by a shared threshold, formats messages with Locale.US and
 * forwards them to DebugLog. When caching is enabled, each message also goes into a bounded
 * in-memory list that can be dumped or cleared. initialize switches on stdout printing and
 * optionally the cache, then loadSettings reads the "SydalioLogCache" and "SydalioLogLevel"
 * manifest meta-data entries once per process.
 */
package com.sydalio.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SydalioLog
{
	/**
	 * Fallback line used when formatting throws, showing the raw pattern and the params rendered
	 * by Arrays.toString.
	 */
	public static final String FORMAT_ERROR_MESSAGE = "Error formatting log message: %s, with params: %s";
	/**
	 * Entries look like "D; text"; every access synchronizes on this list itself.
	 */
	public static final List<String> logCache = new ArrayList<String>();
	public static final int MAX_LOG_CACHE_SIZE = 100;
	/**
	 * Set by loadSettings before reading meta-data, so a failed read is not retried.
	 */
	public static boolean initialized = false;

	public static boolean cacheEnabled;
	/**
	 * Compared against android.util.Log priorities; a call logs only when logLevel is at or below
	 * its priority, so the INFO default drops debug and verbose output.
	 */
	public static int logLevel = Log.INFO;
	public static boolean stackTraceEnabled = false;
	public static String tag = "Sydalio";

	/**
	 * Unlike the other levels, assertions ignore logLevel and are always emitted.
	 */
	public static void assertion(String message, Object... params)
	{
		try
		{
			// If the pattern and params do not match, format throws here, so neither the output
			// nor the cache entry happens.
			DebugLog.logAssert(tag, String.format(Locale.US, message, params));
			addToCache("A", String.format(Locale.US, message, params));
		}
		catch (Exception e)
		{
			DebugLog.logError(tag, String.format(Locale.US, FORMAT_ERROR_MESSAGE, message, Arrays.toString(params)));
			e.toString();
		}
	}

	public static void debug(String message, Object... params)
	{
		if ((logLevel <= Log.DEBUG))
		{
			try
			{
				DebugLog.logDebug(tag, String.format(Locale.US, message, params));
				addToCache("D", String.format(Locale.US, message, params));
			}
			catch (Exception e)
			{
				DebugLog.logError(tag, String.format(Locale.US, FORMAT_ERROR_MESSAGE, message, Arrays.toString(params)));
				e.toString();
			}
		}
	}

	public static void error(String message, Object... params)
	{
		if ((logLevel <= Log.ERROR))
		{
			try
			{
				DebugLog.logError(tag, String.format(Locale.US, message, params));
				addToCache("E", String.format(Locale.US, message, params));
			}
			catch (Exception e)
			{
				DebugLog.logError(tag, String.format(Locale.US, FORMAT_ERROR_MESSAGE, message, Arrays.toString(params)));
				e.toString();
			}
			finally
			{
				// The finally block runs even after a formatting failure, so stack traces still
				// print; error("failed %s", ex) logs the message, then ex's full trace as a second
				// line.
				if (stackTraceEnabled)
				{
					for (Object o : params)
					{
						if (o instanceof Exception)
						{
							StringWriter sw = new StringWriter();
							((Exception) o).printStackTrace(new PrintWriter(sw));
							DebugLog.logError(tag, sw.toString());
						}
					}
				}
			}
		}
	}

	public static void info(String message, Object... params)
	{
		if ((logLevel <= Log.INFO))
		{
			try
			{
				DebugLog.logInfo(tag, String.format(Locale.US, message, params));
				addToCache("I", String.format(Locale.US, message, params));
			}
			catch (Exception e)
			{
				DebugLog.logError(tag, String.format(Locale.US, FORMAT_ERROR_MESSAGE, message, Arrays.toString(params)));
				e.toString();
			}
		}
	}

	/**
	 * Does nothing while caching is off; at 100 entries the oldest (index 0) is dropped before
	 * adding, keeping the size at most 100.
	 */
	public static void addToCache(final String levelExpanded, final String message)
	{
		if (cacheEnabled)
		{
			synchronized (logCache)
			{
				String formattedMessage = String.format(Locale.getDefault(), "%s; %s", levelExpanded, message);
				if (logCache.size() >= MAX_LOG_CACHE_SIZE)
				{
					logCache.remove(0);
				}
				logCache.add(formattedMessage);
			}
		}
	}

	public static int getLogLevel()
	{
		return logLevel;
	}

	public static boolean isStackTraceEnabled()
	{
		return stackTraceEnabled;
	}

	public static void clearCache()
	{
		synchronized (logCache)
		{
			logCache.clear();
		}
	}

	/**
	 * Lines are numbered from 0, such as "0: I; text", and are built under the lock so concurrent
	 * adds cannot interleave.
	 */
	public static String dumpCache()
	{
		if (!cacheEnabled)
		{
			return "SydalioLogCache is not enabled.";
		}
		else
		{
			StringBuilder sb = new StringBuilder();
			synchronized (logCache)
			{
				int counter = 0;
				for (String s : logCache)
				{
					sb.append(String.format(Locale.getDefault(), "%d: %s\n", counter, s));
					counter++;
				}
			}
			return sb.toString();
		}
	}

	public static void initialize(Context c)
	{
		initialize(c, false);
	}

	public static void loadSettings(Context c)
	{
		if (initialized)
		{
			return;
		}

		// A null context leaves initialized false, so a later call with a real context can still
		// load settings.
		if(c != null)
		{
			SydalioLog.initialized = true;

			try
			{
				PackageManager pm = c.getPackageManager();
				ApplicationInfo appInfo = pm.getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA);

				if(null != appInfo.metaData)
				{
					Bundle bundle = appInfo.metaData;
					final String key = "SydalioLogCache";
					// getBoolean yields false for an absent key, so a manifest without it turns
					// off a cache that initialize(c, true) had enabled.
					boolean value = bundle.getBoolean(key);
					if (value != cacheEnabled)
					{
						cacheEnabled = value;
						// Logged after cacheEnabled is updated, so when enabling, this line is the
						// first cached entry.
						info("Sydalio Setting found: %s value: %s", key, value);
					}
				}
			}
			catch (Exception e)
			{
			}

			// Separate try blocks keep a failure in the cache lookup from skipping the level
			// lookup.
			try
			{
				PackageManager pm = c.getPackageManager();
				ApplicationInfo appInfo = pm.getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA);
				if(null != appInfo.metaData)
				{
					Bundle bundle = appInfo.metaData;

					final String key = "SydalioLogLevel";
					final String str1 = bundle.getString(key);
					if (null != str1)
					{
						info("Sydalio Setting found: %s value: %s", key, str1);
						setLogLevel(str1);
					}
				}
			}
			catch (Exception e)
			{
				debug("Error getting loglevel. %s", e.getMessage());
			}
		}
		debug("LogLevel: %d", logLevel);
	}

	public static void initialize(Context c, boolean isCacheEnabled)
	{
		// Passing false never disables an already enabled cache.
		if (isCacheEnabled)
		{
			cacheEnabled = true;
		}
		DebugLog.printToStdout = true;
		loadSettings(c);
	}

	public static void setLogLevel(int logLevel)
	{
		// Accepts only Log.VERBOSE through Log.ASSERT (2 to 7); anything else is reported and the
		// current level is kept.
		if (logLevel < Log.VERBOSE || logLevel > Log.ASSERT)
		{
			SydalioLog.error("Invalid LogLevel [%d] it should be Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR or Log.ASSERT", logLevel);
		}
		else
		{
			SydalioLog.logLevel = logLevel;
		}
	}

	/**
	 * Matching is case-insensitive on a letter or a word, so "Warn" or "w" both map to Log.WARN; a
	 * null argument throws, which loadSettings avoids by checking first.
	 */
	public static void setLogLevel(String LogLevel)
	{
		int newLogLevel = Log.VERBOSE;

		if (LogLevel.compareToIgnoreCase("v") == 0 || LogLevel.compareToIgnoreCase("verbose") == 0)
		{
			newLogLevel = Log.VERBOSE;
		}
		else if (LogLevel.compareToIgnoreCase("d") == 0 || LogLevel.compareToIgnoreCase("debug") == 0)
		{
			newLogLevel = Log.DEBUG;
		}
		else if (LogLevel.compareToIgnoreCase("i") == 0 || LogLevel.compareToIgnoreCase("info") == 0)
		{
			newLogLevel = Log.INFO;
		}
		else if (LogLevel.compareToIgnoreCase("w") == 0 || LogLevel.compareToIgnoreCase("warning") == 0 || LogLevel.compareToIgnoreCase("warn") == 0)
		{
			newLogLevel = Log.WARN;
		}
		else if (LogLevel.compareToIgnoreCase("e") == 0 || LogLevel.compareToIgnoreCase("error") == 0)
		{
			newLogLevel = Log.ERROR;
		}
		else if (LogLevel.compareToIgnoreCase("a") == 0 || LogLevel.compareToIgnoreCase("assert") == 0)
		{
			newLogLevel = Log.ASSERT;
		}
		else
		{
			// Returning here leaves logLevel unchanged.
			SydalioLog.error("Invalid LogLevel [%s] it should be 'V' (verbose), 'D' (debug), 'I' (info),'W' (warn), 'E' (error) or 'A' (assert)", LogLevel);
			return;
		}

		setLogLevel(newLogLevel);
	}

	public static void setStackTraceEnabled(boolean isStackTraceEnabled)
	{
		SydalioLog.stackTraceEnabled = isStackTraceEnabled;
	}

	public static void verbose(String message, Object... params)
	{
		// Passes only when the threshold is Log.VERBOSE, the lowest accepted level.
		if ((logLevel <= Log.VERBOSE))
		{
			try
			{
				DebugLog.logVerbose(tag, String.format(Locale.US, message, params));
				addToCache("V", String.format(Locale.US, message, params));
			}
			catch (Exception e)
			{
				DebugLog.logError(tag, String.format(Locale.US, FORMAT_ERROR_MESSAGE, message, Arrays.toString(params)));
				e.toString();
			}
		}
	}

	public static void warn(String message, Object... params)
	{
		if ((logLevel <= Log.WARN))
		{
			try
			{
				DebugLog.logWarning(tag, String.format(Locale.US, message, params));
				addToCache("W", String.format(Locale.US, message, params));
			}
			catch (Exception e)
			{
				DebugLog.logError(tag, String.format(Locale.US, FORMAT_ERROR_MESSAGE, message, Arrays.toString(params)));
				e.toString();
			}
		}
	}
}
