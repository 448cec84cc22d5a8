/*
 * Holds one entry's fields for display; Index locates its source object in Utils.ParseObjectList
 * when counters are saved.
 */
package com.jalvedex.minemap;

import com.parse.ParseFile;

public class MyParseObject {
	
	public String Id;
	public String Name;
	public String Date;
	public int Download;
	public int Vote;
	public int Type;
	public int Index;
	public int AdsClick;
	public boolean IsAds;
	public String AdsPackage;
	
	public ParseFile Icon;
	public ParseFile HtmlFile;
	public ParseFile Zip;
}
