/*
 * Shows a splash screen while it sets up the Parse client and loads the app's data, then hands
 * over to SecondActivity. onCreate configures Parse, an automatic anonymous user and a public-read
 * default ACL, then starts LoadDatabase. Its background step fills the static Utils.TabList,
 * Utils.ParseObjectList and Utils.MyParseObjectList, which SecondActivity clears in its onDestroy.
 * On success the splash finishes and SecondActivity opens; if a Parse query fails a toast is shown
 * and the splash stays.
 */
package com.jalvedex.minemap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.parse.Parse;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, as the platform requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);
        // Initialize Parse once per process (it refuses a second set-up) against Utils.SERVER_URL
        if (!Utils.ParseInitialized) {
            Parse.initialize(new Parse.Configuration.Builder(this).applicationId(Utils.APP_ID)
                    .clientKey(Utils.CLIENT_KEY).server(Utils.SERVER_URL).build());
            Utils.ParseInitialized = true;
        }
        // Gives the app a current user without any login step.
        ParseUser.enableAutomaticUser();
        // Set default ACLs
        final ParseACL defaultACL = new ParseACL();
        defaultACL.setPublicReadAccess(true);
        // Objects saved from now on get public read access; the true flag also grants the current
        // user access.
        ParseACL.setDefaultACL(defaultACL, true);
        new LoadDatabase().execute();

    }

    // Loads tabs and map list from Parse, then opens SecondActivity
    private class LoadDatabase extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Created before the try, so even a failed load leaves an empty list rather than the
            // previous contents.
            Utils.MyParseObjectList = new ArrayList<MyParseObject>();
            try {
                // Load TabList
                if (Utils.TabList != null) Utils.TabList.clear();
                // Old lists are cleared before being replaced, which empties them for any code
                // still holding the old references.
                if (Utils.ParseObjectList != null) Utils.ParseObjectList.clear();
                Utils.TabList = new ArrayList<TabItem>();
                Utils.ParseObjectList = new ArrayList<ParseObject>();
                ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(Utils.TAB_CLASS_NAME);
                query.orderByAscending("Type");
                List<ParseObject> TabParseList = query.find();
                for (ParseObject object : TabParseList) {
                    // A tab row that cannot be read is logged and skipped rather than ending the
                    // load; tabs keep the ascending Type order from the query.
                    try {
                        // Get Data From Parse
                        int Type = object.getInt("Type");
                        String Name = object.getString("Name");
                        Utils.TabList.add(new TabItem(Type, Name));
                    } catch (Exception e) {
                        Log.e("#Error TabList", "Exception " + e.getMessage());
                    }
                }
                // Get Apk package
                String Package=getApplicationInfo().packageName;
                // Load map list
                ParseQuery<ParseObject> query2 = new ParseQuery<ParseObject>(Utils.MAP_CLASS_NAME);
                // Newest maps first, at most 1000 rows.
                query2.orderByDescending("createdAt");
                query2.setLimit(1000);
                // The query result replaces the list created above; the loop reads it by index
                // because it removes rows as it goes.
                Utils.ParseObjectList = query2.find();
                // A row whose AdsPackage equals this app's package, ignoring case, is removed from
                // ParseObjectList and never added to MyParseObjectList; index-- makes the next
                // pass revisit the same slot. For rows A, self, B: A is added with Index 0, self
                // is removed at 1, and B, now at 1, is added with Index 1. A null AdsPackage never
                // matches.
                for (int index = 0; index < Utils.ParseObjectList.size(); index++) {
                    ParseObject object = Utils.ParseObjectList.get(index);
                    try {
                        // Get data from parse
                        ParseFile Icon = (ParseFile) object.get("Icon");
                        ParseFile Zip = (ParseFile) object.get("Zip");
                        ParseFile Html = (ParseFile) object.get("Html");
                        int VoteUp = object.getInt("Vote");
                        int Download = object.getInt("Download");
                        int Type = object.getInt("Type");
                        int Ads = object.getInt("Ads");
                        int AdsClick = object.getInt("AdsClick");
                        Date Date = object.getCreatedAt();
                        String Name = object.getString("Name");
                        String AdsPackage = object.getString("AdsPackage");
                        String Id = object.getObjectId();
                        MyParseObject myParseObject = new MyParseObject();
                        // Index is the object's position in MyParseObjectList at the moment it is
                        // added.
                        myParseObject.Index = Utils.MyParseObjectList.size();
                        myParseObject.Id = Id;
                        myParseObject.Icon = Icon;
                        myParseObject.Zip = Zip;
                        myParseObject.Vote = VoteUp;
                        myParseObject.Download = Download;
                        myParseObject.Date = DateFormat.format("yyyy-MM-dd",
                                Date).toString();
                        myParseObject.Type = Type;
                        // Only Ads equal to 1 marks an ad entry; 0 or any other value gives false.
                        myParseObject.IsAds = Ads == 1;
                        myParseObject.AdsClick = AdsClick;
                        myParseObject.AdsPackage = AdsPackage;
                        myParseObject.Name = Name;
                        myParseObject.HtmlFile = Html;
                        // Remove self map
                        if (Package.equalsIgnoreCase(myParseObject.AdsPackage)) Utils.ParseObjectList.remove(index--);
                            else Utils.MyParseObjectList.add(myParseObject);
                    } catch (Exception e) {
                        // A row that throws is logged and stays in ParseObjectList but is not
                        // added to MyParseObjectList.
                        Log.e("#Error ParseObjectList", "Exception " + e.getMessage());
                    }
                }
                return true;
            } catch (ParseException e) {
                Log.e("#Error", e.getMessage());
                e.printStackTrace();
                return false;
            }
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                Intent i = new Intent(SplashActivity.this, SecondActivity.class);
                // Go to second activity
                startActivity(i);
                // Finishing removes the splash so Back from SecondActivity does not return to it.
                finish();
            } else {
                // On failure the splash stays open; this class makes no further load attempt.
                Toast.makeText(getApplicationContext(),
                        "Can not load database! Please check your network!",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
