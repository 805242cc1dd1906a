/*
 * Settings screen that builds a mixed list of section titles, two plain views, three switches read
 * from default SharedPreferences and four icon rows, and hands it to SettingsAdapter on a
 * RecyclerView. A bottom SpaceNavigationView marks this screen as item 1 and opens ToolActivity
 * for item 0. This screen and ToolActivity share the static AdState counter. Each creation adds
 * one, and the full-screen ad is prepared from a count of 3. Navigating away shows that ad and
 * resets the counter once the count reaches 4.
 */
package com.seldevan.scancard.safaricom;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seldevan.scancard.safaricom.ads.AdState;
import com.seldevan.scancard.safaricom.ads.SettingBanner;
import com.seldevan.scancard.safaricom.ads.SettingFullAd;
import com.seldevan.scancard.safaricom.adapter.CheckableItem;
import com.seldevan.scancard.safaricom.adapter.IconItem;
import com.seldevan.scancard.safaricom.adapter.SettingsAdapter;
import com.luseen.spacenavigation.SpaceItem;
import com.luseen.spacenavigation.SpaceNavigationView;
import com.luseen.spacenavigation.SpaceOnClickListener;

import java.util.ArrayList;
import java.util.List;

public class MySetting extends AppCompatActivity {

    /**
     * Static, so it keeps the width in pixels last measured by any instance; 0 until populateItems
     * runs.
     */
    public static int screenWidth = 0;
    private static SharedPreferences preferences;
    private RecyclerView recyclerView;
    /**
     * Mixed-type rows in display order: Strings, a HorizontalScrollView, an EditText, and
     * CheckableItem and IconItem objects.
     */
    private List<Object> items;

    /**
     * Needs preferences, recyclerView and items set first, which initViews does before calling it.
     */
    private void populateItems() {
        items.add(getString(R.string.settings));
        // The returned width is ignored; the call is made for its update of screenWidth.
        updateScreenWidth();
        items.add(new HorizontalScrollView(this));
        items.add(new EditText(this));
        
       
        CheckableItem vibrate = new CheckableItem();
        // Vibrate and beep default to on, and in-app calling to off, when their keys are unset.
        vibrate.setChecked(preferences.getBoolean("preferences_vibrate", true));
        vibrate.setTitle(getString(R.string.vibrate));
        items.add(vibrate);

        CheckableItem beep = new CheckableItem();
        beep.setChecked(preferences.getBoolean("preferences_play_beep", true));
        beep.setTitle(getString(R.string.beep));
        items.add(beep);
        
        CheckableItem callInApp = new CheckableItem();
        callInApp.setChecked(preferences.getBoolean("preferences_call_in_app", false));
        // Two strings joined by a newline, so this title spans two lines.
        callInApp.setTitle(getString(R.string.call_in_app)+"\n"+getString(R.string.will_use_sim_outgoing_calls));
        items.add(callInApp);

        items.add(getString(R.string.options));

        IconItem rate = new IconItem();
        rate.setIcon(getResources().getDrawable(R.drawable.icon_star_black));
        rate.setLabel(getString(R.string.rate_app));
        items.add(rate);

        IconItem send = new IconItem();
        send.setIcon(getResources().getDrawable(R.drawable.icon_email_black));
        send.setLabel(getString(R.string.feedBack));
        items.add(send);

        items.add(getString(R.string.more));
        
        IconItem privacy = new IconItem();
        privacy.setIcon(getResources().getDrawable(R.drawable.icon_privacy_policy));
        privacy.setLabel(getString(R.string.privacy_policy));
        items.add(privacy);

        IconItem info = new IconItem();
        info.setIcon(getResources().getDrawable(R.drawable.icon_info));
        info.setLabel(getString(R.string.about_us));
        items.add(info);

        SettingsAdapter adapter = new SettingsAdapter(this, items);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Reads the default display's width in pixels, stores it in screenWidth and returns it.
     */
    private int updateScreenWidth() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return screenWidth = displaymetrics.widthPixels;
    }

    private void setupSpaceNavigation(Bundle savedInstanceState) {
         SpaceNavigationView nav = findViewById(R.id.space);
        nav.initWithSaveInstanceState(savedInstanceState);
        nav.addSpaceItem(new SpaceItem(getResources().getString(R.string.utilities), R.drawable.icon_tool));
        nav.addSpaceItem(new SpaceItem(getResources().getString(R.string.settings), R.drawable.icon_setting));
        nav.setBackgroundColor(Color.WHITE);
        nav.setCentreButtonIcon(R.drawable.icon_home);
        nav.setCentreButtonColor(getResources().getColor(R.color.colorPrimary));
        // Selects the settings item, index 1, as the current tab.
        nav.changeCurrentItem(1);
        nav.setInActiveCentreButtonIconColor(Color.WHITE);
        nav.setSpaceOnClickListener(new SpaceOnClickListener() {
            @Override
            public void onItemClick(int itemIndex, String itemName) {
                // Only index 0, the utilities item, navigates; index 1 is this screen.
                if(itemIndex==0){
                    // At 4 or more the counter drops to 1 before ToolActivity starts. Its onCreate
                    // then raises it to 2, below the 3 needed to prepare its own full-screen ad.
                    // Example: count 4 here, 1 after the reset, 2 in ToolActivity.
                    if (AdState.adCount>=4) {
                     AdState.adCount=1;
                     AdState.adFlag=true;
                     Intent intent = new Intent(getApplicationContext(), ToolActivity.class);
                     startActivity(intent);
                     SettingFullAd.getInstance().showAd();
                     finish();
                      }
                     else{
                     Intent intent = new Intent(getApplicationContext(), ToolActivity.class);
                     startActivity(intent);
                     finish();
                     }
                }
            }


            @Override
            public void onCentreButtonClick() {
               // Closes this screen and returns to whatever activity is below it.
               finish();
            }

            @Override
            public void onItemReselected(int itemIndex, String itemName) {

            }
           
          
        });
    }
    private void initViews() {
        // Preferences must be loaded before populateItems reads the switch states.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        recyclerView = findViewById(R.id.rv_settings);
        items = new ArrayList<>();
        populateItems();
    }
        

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews and setupSpaceNavigation look up views by id.
        setContentView(R.layout.activity_setting);
        initViews();
        setupSpaceNavigation(savedInstanceState);
        // Status bar colour can only be set from API 21, so older devices keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));
        } 
        
        // Example: a count of 2 on entry becomes 3 here, so the full-screen ad is prepared; the
        // banner is set up on every creation.
        AdState.adCount++;
        SettingBanner.getInstance().init(this);
        if(AdState.adCount>=3){
            SettingFullAd.getInstance().init(this);
        }
       
     
     }
      @Override
    protected void onDestroy() {
        super.onDestroy();
    
    }
    @Override
    protected void onPause() {
        super.onPause();
    
    }
    @Override
    protected void onResume() {
        super.onResume();
    
    }

  
}
