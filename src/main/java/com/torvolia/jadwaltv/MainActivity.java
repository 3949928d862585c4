/*
 * Hosts the app's single screen: a navigation drawer whose entries come from the channel table in
 * DBUtility, plus a content frame that holds either FragmentBola or a FragmentTV for the chosen
 * channel. Picking an entry uses its menu item id as an index into arrayMenu, swaps the fragment
 * through selectItem, sets the title that FragmentTV reads, and shows an interstitial if one has
 * been loaded. onCreate sets up views, analytics, ads and the menu in that order before the first
 * selectItem, because selectItem logs an analytics event. A banner is hidden while the drawer is
 * open, and a dialog with the changelog appears when the stored version differs from the running
 * one.
 */
package com.torvolia.jadwaltv;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.torvolia.jadwaltv.fragment.FragmentBola;
import com.torvolia.jadwaltv.util.DBUtility;
import com.torvolia.jadwaltv.util.ItemMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MainActivity extends AppCompatActivity {

    private DrawerLayout mDrawerLayout;
    NavigationView navigationView;
    public ArrayList<ItemMenu> arrayMenu;
    /**
     * Index of the current drawer entry; 0 is the default state, which onBackPressed treats as the
     * home screen.
     */
    int pos;
    int isFirst;
    AdView adView;
    /**
     * version is the running version; versionNow and changeLog are read from the "user"
     * preferences in loadPref.
     */
    String version,changeLog,versionNow;
    Dialog customDialog;

    /**
     * Null until an ad loads, and set back to null after it is dismissed or fails to show, so each
     * loaded ad is shown at most once.
     */
    private InterstitialAd mInterstitialAd;
    String TAG="INTERSTITIAL";

    FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        version="4.0";
        navigationView = findViewById(R.id.nav_view);

        View headerview = navigationView.getHeaderView(0);
        TextView tvDate=headerview.findViewById(R.id.tvDate);
        tvDate.setText(getDate());
        Log.i("date",getDate());

        mDrawerLayout = findViewById(R.id.drawer);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // Must be set before selectItem below, since selectItem calls setEvent, which logs through
        // this instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        loadAd();

       loadPref();

        // The first screen is the football fragment; "1" is one of the two links that selectItem
        // maps to FragmentBola.
        selectItem("1");

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem item) {

                // Clears every check mark first, so only the tapped entry stays highlighted.
                int size = navigationView.getMenu().size();
                for (int i = 0; i < size; i++) {
                    navigationView.getMenu().getItem(i).setChecked(false);
                }
                item.setChecked(true);
                // setItemMenu gives each item its arrayMenu index as its id, so the id can be used
                // directly to look up the link and channel name.
                pos = item.getItemId();
                selectItem(arrayMenu.get(pos).link);
                setTitle(arrayMenu.get(pos).chanel);

                if (mInterstitialAd != null) {
                    mInterstitialAd.show(MainActivity.this);
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }

                return true;
            }
        });

        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The banner is hidden while the drawer covers the screen and restored
                        // when it closes.
                        adView.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adView.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

    }

    private String getDate(){
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes
        // this array; Wednesday gives 4, which maps to index 3, "Wednesday".
        String dayOfTheWeek = new String[]{
                "Sunday",
                "Monday",
                "Tuesday",
                "Wednesday",
                "Thursday",
                "Friday",
                "Saturday"}[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];

        // Two-digit day, abbreviated month and two-digit year in the default locale, joined after
        // the weekday for the drawer header.
        String date=new SimpleDateFormat("dd MMM yy").format(new Date());
        return dayOfTheWeek+", "+date;
    }


    private void loadAd() {

       // The SDK is initialized on a background thread so the main thread does not wait for it;
       // the completion callback does nothing.
       new Thread(
               ()->{
                   MobileAds.initialize(MainActivity.this, new OnInitializationCompleteListener() {
                       @Override
                       public void onInitializationComplete(InitializationStatus initializationStatus) {
                       }
                   });
               }
       ).start();

        adView =findViewById(R.id.adView);
        // One request is reused for both the interstitial and the banner loaded at the end of this
        // method.
        AdRequest adRequest = new AdRequest.Builder().build();

        // the interstitial ad
        InterstitialAd.load(this,"ca-app-pub-0000000000000000/0000000000", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                // The mInterstitialAd reference will be null until an ad is loaded.
                mInterstitialAd = interstitialAd;
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        // Called when a click is recorded for an ad.
                        Log.d(TAG, "Ad was clicked.");
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when ad is dismissed.
                        // Set the ad reference to null so you don't show the ad a second time.
                        Log.d(TAG, "Ad dismissed fullscreen content.");
                        mInterstitialAd = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when ad fails to show.
                        Log.e(TAG, "Ad failed to show fullscreen content.");
                        mInterstitialAd = null;
                    }

                    @Override
                    public void onAdImpression() {
                        // Called when an impression is recorded for an ad.
                        Log.d(TAG, "Ad recorded an impression.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when ad is shown.
                        Log.d(TAG, "Ad showed fullscreen content.");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // Handle the error
                 mInterstitialAd=null;
            }
        });
        adView.loadAd(adRequest);


    }

    @Override
    public void onBackPressed() {
        // From the first entry, back sends the app to the background instead of finishing it; from
        // any other entry it returns to entry 0 and resets pos.
        if (pos==0) {
            moveTaskToBack(true);
        } else {
            pos = 0;
            selectItem(arrayMenu.get(0).link);
            setTitle(arrayMenu.get(0).chanel);
        }
    }

    private void loadPref() {
        DBUtility db=new DBUtility(getApplicationContext());
        SharedPreferences pref=getSharedPreferences("first",MODE_PRIVATE);
        isFirst=pref.getInt("isFirst",0);
        Log.i("PREF STATS",""+isFirst);

        // Unless the stored flag equals 6, the channel rows are inserted again before the menu is
        // read; both branches then build the drawer from the database.
        if (isFirst!=6) {
            db.insertChanel();
            arrayMenu=db.queryMenu();
            setItemMenu();
        } else {
            arrayMenu=db.queryMenu();
            setItemMenu();
        }

        SharedPreferences pref2=getSharedPreferences("user",  MODE_PRIVATE);
        // If nothing is stored, "1.1" is used, which differs from version, so the dialog appears
        // whenever no matching version has been saved.
        versionNow=pref2.getString("version","1.1");
        changeLog=pref2.getString("log","");
        if (!versionNow.equals(version)) {
            showDialog(changeLog);

        }
    }

    private void showDialog(String changelog){
        customDialog = new Dialog(MainActivity.this);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.layout_dialog_version);
        // With cancel disabled, back presses and outside taps do not close the dialog; only the
        // close button dismisses it.
        customDialog.setCancelable(false);

        TextView tvVersion=customDialog.findViewById(R.id.tvVersion);
        TextView tvLog=customDialog.findViewById(R.id.tvLog);
        tvLog.setText(changelog);
        tvVersion.setText("Versi : "+version);

        RelativeLayout btnUpdate=customDialog.findViewById(R.id.btnUpdate);

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.torvolia.jadwaltv"));
                // Restricts the intent to the Play Store package, so the listing opens in the
                // store app rather than a browser chooser.
                i.setPackage("com.android.vending");
                startActivity(i);
            }
        });

        RelativeLayout btnClose=customDialog.findViewById(R.id.btnClose);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });

        customDialog.show();
    }


    private void setItemMenu(){
        Menu menu = navigationView.getMenu();
        for (int i=0;i<arrayMenu.size();i++) {
            // The item id is the list index i, and onNavigationItemSelected depends on that
            // mapping; all items share order 0, so they appear in insertion order.
            menu.add(0,i, 0,arrayMenu.get(i).chanel);
        }

    }

    private void selectItem(String link) {
        FragmentManager fm=getSupportFragmentManager();
        setEvent(link);
        Fragment fragment;

        Bundle arg=new Bundle();

        // "1" and "bola" both open the football fragment, and any other link is treated as a TV
        // schedule page URL.
        if (link.equals("1")||link.equals("bola")) {
            fragment=new FragmentBola();
            arg.putString("link","bola");
        } else {
            fragment=new FragmentTV();
            arg.putString("link",link);
            // FragmentTV reads "link" from these arguments in onCreateView, so they must be set
            // before the transaction.
            fragment.setArguments(arg);
        }
        // replace removes whatever fragment was in the frame, so only one schedule screen exists
        // at a time.
        fm.beginTransaction().replace(R.id.content_frame,fragment).commit();


        mDrawerLayout.closeDrawers();
    }

    private void setEvent(String link) {
        Bundle bundle = new Bundle();
        bundle.putString("open_page",link);
        // Records each page opened as a "view_item" event with the link under "open_page".
        mFirebaseAnalytics.logEvent("view_item",bundle);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's home button shows the menu icon set in onCreate and opens the drawer
            // from the start edge.
            mDrawerLayout.openDrawer(GravityCompat.START);
        }



        return super.onOptionsItemSelected(item);
    }
}
