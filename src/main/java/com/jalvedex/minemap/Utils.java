/*
 * Keeps app-wide static state and a few helpers. The state covers the Parse connection settings,
 * the tab and map lists filled at launch, flags that hide ads or images, and an event counter. The
 * helpers show OK and OK/Cancel dialogs and toasts, and open store links. Every field is static
 * and mutable, so screens and tests change them in place and each screen sees the change at once.
 */
package com.jalvedex.minemap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.parse.ParseObject;

import java.util.List;

/**
 * Settings, the lists SplashActivity loads and the small dialogs every screen uses.
 */
public class Utils {

	public static String APP_ID = "minemap";
	public static String CLIENT_KEY = "minemap-client";
	/**
	 * The Parse server; the sample server in server/ listens here.
	 */
	public static String SERVER_URL = "http://localhost:1337/parse/";
	// Tab rows (Type, Name) and map rows
	public static String TAB_CLASS_NAME = "Tab";
	public static String MAP_CLASS_NAME = "Map";

	/**
	 * Null until SplashActivity fills it, before SecondActivity starts.
	 */
	public static List<TabItem> TabList;
	public static List<ParseObject> ParseObjectList;
	/**
	 * The tests expect each entry's Index to equal its position and its Id to match the
	 * ParseObjectList entry at the same position.
	 */
	public static List<MyParseObject> MyParseObjectList;
	public static boolean HideAds = false;
	public static boolean HideImage = false;
	public static int CountEvent = 0;
	public static boolean ParseInitialized = false;

	public static void ShowOkCancelDialog(Context context, String title, String message,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, okListener)
				.setNegativeButton(android.R.string.cancel, cancelListener).show();
	}

	public static void ShowOkDialog(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	// Opens the store page of a package
	public static void OpenStoreLink(Context context, String packageName) {
		// The market: scheme needs an app that handles it; if none is installed, startActivity
		// throws ActivityNotFoundException.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
	}

	public static void ShowToast(Context context, String text, boolean isLong) {
		Toast.makeText(context, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
