/*
 * Hosts the app's fragments in R.id.fragment, starting with MenuFragment, and layers ads over
 * navigation. Each fragment back stack change raises the shared Utils.CountEvent; on reaching
 * Max_Event it resets and loads an AppNext interstitial, which shows itself once loaded and falls
 * back to StartApp on error. When Utils.HideAds is set no ad objects are created, so the null
 * checks in the lifecycle and show methods turn ad calls into no-ops. Back and Home are routed by
 * MenuFragment.isFragmentUIActive(): at the menu Back asks before exiting, elsewhere they pop the
 * stack. onDestroy releases the lists SplashActivity loaded into Utils.
 */
package com.jalvedex.minemap;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

public class SecondActivity extends Activity {

    /**
     * Static so other classes can reach it through SecondActivity; null until onCreate has run.
     */
    public static SharedPreferences sharedPreferences;
    public static String APPNEXT_ID ="YOUR_APPNEXT_PLACEMENT_ID";
    public static String STARTAPP_DEV= "YOUR_STARTAPP_DEV_ID";
    public static String STARTAPP_APP = "YOUR_STARTAPP_APP_ID";
    ProgressDialog mProgressDialog;
    FragmentManager fm;
    MenuFragment menuFragment;
    AdView mAdView;
    /**
     * Back stack changes between interstitials; after onBackPressed resets the counter to 5, the
     * next interstitial comes 23 changes later.
     */
    int Max_Event=28;
    /**
     * Both ad objects stay null when Utils.HideAds is set.
     */
    StartAppAd startAppAd;
    Interstitial AppNextAd;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!Utils.HideAds)
            StartAppSDK.init(this, STARTAPP_DEV, STARTAPP_APP, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        getActionBar().setDisplayShowHomeEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#5ba036")));
        getActionBar().setStackedBackgroundDrawable(
                new ColorDrawable(Color.parseColor("#5ba036")));// Set color of Actionbar
        sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        // Kept in fm so the Help item and the Home button act on the same back stack the listener
        // counts.
        fm = getFragmentManager();
        // Count back stack changes and show an interstitial every Max_Event changes
        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener()
        {
            @Override
            public void onBackStackChanged() {
                // Pushes and pops both fire this, so opening a fragment and backing out of it
                // counts as two events. Counting goes on even when ads are hidden; showAppNext
                // then does nothing.
                Utils.CountEvent=Utils.CountEvent+1;
                if (Utils.CountEvent>=Max_Event)
                {
                    Utils.CountEvent=0;
                    showAppNext();
                }
                System.out.println("#Event count " + Utils.CountEvent);
            }
        });
        menuFragment = new MenuFragment();
        // Display Fragment
        FragmentTransaction fragmentTransaction = getFragmentManager()
                .beginTransaction();
        fragmentTransaction.replace(R.id.fragment, menuFragment);
        // Adding the menu itself to the back stack makes the count 1 while it shows; popping that
        // entry would leave R.id.fragment empty.
        fragmentTransaction.addToBackStack(null);
        // The commit only schedules the transaction, so the listener first fires after onCreate
        // returns, once CountEvent has been set below.
        fragmentTransaction.commitAllowingStateLoss();
        if (!Utils.HideAds) {
            AdmobInit();
            startAppAd = new StartAppAd(this);
            AppNextAd= new Interstitial(this,APPNEXT_ID);
            // The interstitial is shown as soon as it loads, so each loadAd call in showAppNext
            // also shows an ad.
            AppNextAd.setOnAdLoadedCallback(new OnAdLoaded() {
                @Override
                public void adLoaded() {
                    System.out.println("#Loaded");
                    AppNextAd.showAd();
                }

            });
            // If AppNext fails, StartApp is tried instead. A StartApp failure calls showAppNext,
            // which tries AppNext again.
            AppNextAd.setOnAdErrorCallback(new OnAdError() {
                @Override
                public void adError(String error) {
                    showStartapp();
                }
            });
            // Starting at Max_Event makes the first back stack change, from the menu transaction
            // above, raise the count to 29, reset it to 0 and load an interstitial right after
            // launch.
            Utils.CountEvent = Max_Event;
        }
    }

    // load Admob Ads
    private void AdmobInit(){
        // Called only when ads are shown, so mAdView stays null otherwise and the lifecycle
        // methods skip it.
        mAdView = (AdView) findViewById(R.id.adView);
        // Requests from the listed test device receive test ads rather than live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID").build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Setting a help button to the Action Bar
        menu.add(0, 0, 0, "Help")
                .setIcon(R.drawable.help)
                .setOnMenuItemClickListener(
                        new MenuItem.OnMenuItemClickListener() {

                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                System.out.println("#Click Ac");
                                getActionBar().setNavigationMode(
                                        ActionBar.NAVIGATION_MODE_STANDARD);
                                // Set Up animation for changing Fragment
                                FragmentTransaction transaction = fm
                                        .beginTransaction();

                                // The four animations are enter, exit, pop enter and pop exit, so
                                // leaving Help slides the opposite way.
                                transaction.setCustomAnimations(R.anim.slide_in_left,
                                        R.anim.slide_out_left,
                                        R.anim.slide_out_right,
                                        R.anim.slide_in_right);
                                transaction.replace(R.id.fragment, new HelpFragment());
                                // On the back stack so Back or Home returns to the previous
                                // fragment; both this push and the later pop count toward the next
                                // interstitial.
                                transaction.addToBackStack(null);
                                transaction.commit();

                                // Returning false lets the platform also pass the item to
                                // onOptionsItemSelected, where id 0 falls to the default branch.
                                return false;

                            }
                        }).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean mReturnValue;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home pops only when an entry exists and the menu is not the visible fragment; at
                // the menu it does nothing but is still reported as handled.
                if ((fm.getBackStackEntryCount() > 0)
                        && !menuFragment.isFragmentUIActive()) {
                    fm.popBackStack();
                }
                mReturnValue = true;
                break;

            default:
                mReturnValue = super.onOptionsItemSelected(item);
                break;
        }
        return mReturnValue;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ad objects exist only if Utils.HideAds was false in onCreate, hence the null checks here
        // and in onPause.
        if (mAdView!=null) mAdView.resume();
        if (startAppAd!=null) startAppAd.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAdView!=null) mAdView.pause();
        if (startAppAd!=null)  startAppAd.onPause();
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        mAdView = null;
        super.onDestroy();
        // These lists were filled by SplashActivity; clearing and nulling them drops the shared
        // data once this activity ends.
        if (Utils.ParseObjectList != null) Utils.ParseObjectList.clear();
        if (Utils.MyParseObjectList!= null) Utils.MyParseObjectList.clear();
        if (Utils.TabList != null) Utils.TabList.clear();
        Utils.ParseObjectList = null;
        Utils.MyParseObjectList = null;
        Utils.TabList = null;
    }

    @Override
    public void onBackPressed() {
        // Back when FragmentUI active(MainFragment)
        if (menuFragment.isFragmentUIActive()) {
            // At the menu a StartApp back-press ad plays only once the count reaches 20. Resetting
            // to 5 means 15 more changes before the next exit ad and 23 before the next
            // interstitial.
            if ((startAppAd != null) && (Utils.CountEvent>=20)) {
                // StartApp exit ad
                startAppAd.onBackPressed();
                Utils.CountEvent=5;
            }

            // Create Exit Dialog
            Utils.ShowOkCancelDialog(
                    this,
                    "Exit App!",
                    "Are you sure want to exit?",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // Finishing happens only from this listener, after the user confirms;
                            // the dialog appears whether or not an exit ad was triggered.
                            finish();

                        }
                    }, null);
        } else {
            // Away from the menu, Back pops the fragment stack as usual, which the listener
            // counts.
            super.onBackPressed();
        }
    }

    /**
     * The listener shows the ad only after it arrives; on failure control passes back to AppNext,
     * so the two networks alternate until one serves an ad.
     */
    public void showStartapp() {
        if (startAppAd != null) {
            startAppAd.loadAd(new AdEventListener() {
                @Override
                public void onReceiveAd(Ad ad) {
                    startAppAd.showAd();
                }

                @Override
                public void onFailedToReceiveAd(Ad ad) {
                    showAppNext();
                }
            });
        }
    }

    /**
     * Loading is enough to display the ad, since the loaded callback set in onCreate calls showAd.
     */
    public void showAppNext(){
        if (AppNextAd != null) {
            AppNextAd.loadAd();
        }
    }

}
