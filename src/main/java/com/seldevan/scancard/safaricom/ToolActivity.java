/*
 * Utilities screen listing saved entries, each a name and a code, loaded from PrefsStore into a
 * RecyclerView through ToolListAdapter. If storage holds nothing, one default balance entry is
 * created and saved first. The floating button opens a dialog whose Add button appends a new
 * entry, writes the whole list back and refreshes the adapter. Scrolling down hides that button.
 * The bottom navigation marks this screen as item 0 and opens MySetting for item 1. It shares the
 * static AdState counter with that screen to decide when a full-screen ad is prepared and shown.
 */
package com.seldevan.scancard.safaricom;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seldevan.scancard.safaricom.ads.AdState;
import com.seldevan.scancard.safaricom.ads.ToolBanner;
import com.seldevan.scancard.safaricom.ads.ToolFullAd;
import com.seldevan.scancard.safaricom.adapter.ListItem;
import com.seldevan.scancard.safaricom.adapter.PrefsStore;
import com.seldevan.scancard.safaricom.adapter.ToolListAdapter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.luseen.spacenavigation.SpaceItem;
import com.luseen.spacenavigation.SpaceNavigationView;
import com.luseen.spacenavigation.SpaceOnClickListener;

import java.util.ArrayList;
import java.util.List;

public class ToolActivity extends AppCompatActivity {

    FloatingActionButton addButton;
    
    /**
     * Passed to the adapter and written to storage whole on every change; the add dialog appends
     * to it in place.
     */
    List<ListItem> items;
    PrefsStore storage;
    RecyclerView recyclerView;
    ToolListAdapter adapter;
    /**
     * Holds the most recently created entry; it is reassigned both for the default entry and for
     * each added entry.
     */
    ListItem pendingItem;

    private void setupSpaceNavigation(Bundle savedInstanceState) {
         SpaceNavigationView nav = findViewById(R.id.space);
        nav.initWithSaveInstanceState(savedInstanceState);
        nav.addSpaceItem(new SpaceItem(getResources().getString(R.string.utilities), R.drawable.icon_tool));
        nav.addSpaceItem(new SpaceItem(getResources().getString(R.string.settings), R.drawable.icon_setting));
        nav.setBackgroundColor(Color.WHITE);
        nav.setCentreButtonIcon(R.drawable.icon_home);
        nav.setCentreButtonColor(getResources().getColor(R.color.colorPrimary));
        nav.setInActiveCentreButtonIconColor(Color.WHITE);
        // Selects the utilities item, index 0, as the current tab.
        nav.changeCurrentItem(0);
        nav.setSpaceOnClickListener(new SpaceOnClickListener() {
            @Override
            public void onItemClick(int itemIndex, String itemName) {
                if(itemIndex==1){
                    // Same rule as in MySetting: at 4 or more the counter resets to 1. MySetting's
                    // onCreate then raises it to 2 and does not prepare its own full-screen ad.
                    if (AdState.adCount>=4) {
                        AdState.adCount=1;
                        AdState.adFlag=true;
                        Intent intent = new Intent(getApplicationContext(), MySetting.class);
                        startActivity(intent);
                        ToolFullAd.getInstance().showAd();
                        finish();
                    }
                    else{
                        // Without an ad, this screen is finished before MySetting is started; the
                        // ad branch starts MySetting first and finishes last.
                        finish();
                        Intent intent = new Intent(getApplicationContext(), MySetting.class);
                        startActivity(intent);
                    }
                }
            }
            
              @Override
            public void onCentreButtonClick() {
               finish();
            }

            @Override
            public void onItemReselected(int itemIndex, String itemName) {

            }


        });
    }

   
    /**
     * Builds the dialog in code: a vertical layout holding a single-line name field above a code
     * field.
     */
    private void showAddDialog() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        final EditText nameInput = new EditText(this);
        nameInput.setTextColor(Color.BLACK);
        nameInput.setSingleLine();
        nameInput.setMaxLines(1);
        nameInput.setHint(getResources().getString(R.string.eg_check_balance));
        layout.addView(nameInput);

        final EditText codeInput = new EditText(this);
        codeInput.setTextColor(Color.BLACK);
        codeInput.setHint(getResources().getString(R.string.eg_101));
        codeInput.setInputType(12307);
        layout.addView(codeInput);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.add_new));
        builder.setView(layout);
        // Not cancelable, so only the Add or Cancel button closes it.
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.add), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both inputs are trimmed, so text of only spaces counts as empty.
                String code = codeInput.getText().toString().trim();
                String name= nameInput.getText().toString().trim();
                // Both empty shows one message, and an empty code alone shows another. A name may
                // be empty: a blank name with code 123 saves an entry with an empty title.
                if (code.isEmpty()&&name.isEmpty()) {
                    showToast(getResources().getString(R.string.not_saved_no_data));
                    return;
                } else if (code.isEmpty()) {
                    showToast(getResources().getString(R.string.not_saved_no_syntax));
                    return;
                } else {
                   
                    pendingItem = new ListItem();
                    pendingItem.setTitle(name);
                    pendingItem.setSubtitle(code);
                    items.add(pendingItem);
                    // The whole list is written each time, not only the new entry, and then the
                    // view is refreshed.
                    storage.writeList(items);
                    adapter.notifyDataSetChanged();
                    showToast(getString(R.string.added));
                }
                
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }
    
    

    // Hides the add button while scrolling down and shows it again otherwise
    private void attachScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Positive dy is a downward scroll; zero or an upward scroll shows the button
                // again.
                if (dy > 0) {
                    addButton.hide(); 

                } else {
                    addButton.show(); 
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }
    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
    private void initViews() {
        storage = new PrefsStore(this);
        addButton = findViewById(R.id.fabAddItemTool);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });
        items = storage.readListItems();
        // A null or empty result gets one default balance entry, which is saved at once so the
        // next read returns it.
        if (items == null || items.size() == 0) {
            pendingItem = new ListItem();
            pendingItem.setTitle(getString(R.string.main_balance));
            pendingItem.setSubtitle(getString(R.string.code_check_balance));
            // A new list is created here because the stored one may be null.
            items = new ArrayList<>();
            items.add(pendingItem);
            storage.writeList(items);
        }
        recyclerView = findViewById(R.id.recycler_view);
        // Created after the defaulting above, so the adapter never gets a null list.
        adapter = new ToolListAdapter(items);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Called after recyclerView is assigned, since the listener is added to it.
        attachScrollListener();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupSpaceNavigation and initViews look up views by id.
        setContentView(R.layout.activity_tool);
        setupSpaceNavigation(savedInstanceState);
        initViews();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));
        } 

        // Counts this creation in the shared ad counter. The full-screen ad is prepared once the
        // count reaches 3, and the banner is set up on every creation.
        AdState.adCount++;
        ToolBanner.getInstance().init(this);
        if(AdState.adCount>=3){
            ToolFullAd.getInstance().init(this);
        }
    }
 
    @Override
    protected void onDestroy() {
        super.onDestroy();
 
    }
}
