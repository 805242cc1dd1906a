/*
 * The app's main screen. It runs the camera through a text-recognition processor, and when a code
 * is detected it stops the preview and shows the digits between an editable prefix and suffix,
 * which the user can dial, copy or rescan. onCreate reads the stored ad-removal flag, builds the
 * views and ad singletons, creates the PurchaseManager and either starts the camera or asks for
 * permission. onResume reloads preferences and rechecks the remote-config update flag. Purchase
 * callbacks and the stored flag together keep AdState.adsRemoved, the banner, return ads and the
 * upgrade button in agreement.
 */
package com.seldevan.scancard.safaricom;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.seldevan.scancard.safaricom.ads.AdState;
import com.seldevan.scancard.safaricom.ads.ExitDialog;
import com.seldevan.scancard.safaricom.ads.MainBanner;
import com.seldevan.scancard.safaricom.ads.MainFullAd;
import com.seldevan.scancard.safaricom.adapter.BeepPlayer;
import com.seldevan.scancard.safaricom.adapter.NetworkChecker;
import com.seldevan.scancard.safaricom.adapter.PrefsStore;
import com.seldevan.scancard.safaricom.adapter.StaticText;
import com.seldevan.scancard.safaricom.billing.PurchaseManager;
import com.seldevan.scancard.safaricom.billing.SignatureVerifier;
import com.seldevan.scancard.safaricom.camera.CameraSource;
import com.seldevan.scancard.safaricom.camera.CameraSourcePreview;
import com.seldevan.scancard.safaricom.ocr.TextRecognitionProcessor;
import com.seldevan.scancard.safaricom.others.GraphicOverlay;
import com.seldevan.scancard.safaricom.vm.ScanImageActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.luseen.spacenavigation.SpaceItem;
import com.luseen.spacenavigation.SpaceNavigationView;
import com.luseen.spacenavigation.SpaceOnClickListener;
import com.startapp.sdk.adsbase.StartAppSDK;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * One instance is the listener for the recognizer (onDetected), for permission results, for every
 * button click (onClick dispatches by view id) and for PurchaseManager callbacks.
 */
public class MainActivity extends AppCompatActivity implements TextRecognitionProcessor.TextListener,
        ActivityCompat.OnRequestPermissionsResultCallback,
        View.OnClickListener, PurchaseManager.PurchaseListener {

    /**
     * These fields are static, so each instance's initViews reassigns them; onDetected, onClick
     * and the dialogs all read them.
     */
    private static TextView resultText,
    prefixText, suffixText;

    /**
     * Overwritten from preferences in loadSavedLength and onResume. A stored -1 triggers the
     * first-time dialog, and updateStatusText shows 1020, 1220 and -1 all as the first list_config
     * label.
     */
    static public int numberLength = 1020;
    private static String TAG = "MainActivity";
    private CameraSource cameraSource = null;
    private CameraSourcePreview cameraPreview;
    private GraphicOverlay graphicOverlay;
    private TextView statusText, suggestText, scanFromImageText;

    /**
     * Both flags are refreshed from preferences on every onResume, so changes made in the settings
     * screen apply when the user returns.
     */
    private boolean vibrateEnabled = true;
    private boolean callInApp = false;

    /**
     * These keys store prefix and suffix in PrefsStore; onDetected replaces an empty stored value
     * with the string-resource default and writes it back.
     */
    private final String prefixKey = "PREFIX_RECHARGE";
    private final String suffixKey = "SUFFIX_RECHARGE";

    private ImageButton flashButton, reScanButton, callButton, copyButton, upgradeButton;
    private ImageView scanFromImageButton;
    private LinearLayout resultLayout, scanFromImageLayout;

    static PrefsStore prefs;

    /**
     * Tracks the flash state for the toggle button. onPause clears it, and showScanningState
     * reapplies torch mode while it is still set.
     */
    boolean torchOn = false;

    private BeepPlayer beepPlayer;
    /**
     * Set in onCreate when the camera was started there, so the first onResume does not start it a
     * second time; every onResume clears it at its end.
     */
    boolean previewStarted;
    SpaceNavigationView navigationView;

    //In app purchases
    PurchaseManager purchaseManager;
    /**
     * Replaced wholesale by onSkuDetailsLoaded; buyRemoveAds looks up the entry keyed by
     * removeAdsSku.
     */
    HashMap<String, SkuDetails> skuDetails = new HashMap<>();
    /**
     * Both are filled from string resources in onCreate, before the PurchaseManager is built.
     */
    String removeAdsSku = "";
    private String publicKey = "";
    /**
     * Assigned each time the upgrade dialog is built; onPurchaseVerified hides the intro part and
     * shows the success part.
     */
    LinearLayout introUpgradeLayout, upgradeSuccessLayout;

    //Check Network
    NetworkChecker networkChecker = new NetworkChecker(this);

    //Ads
    boolean adsSuspended = false;

    //Remote Config
    FirebaseRemoteConfig remoteConfig;
    boolean launchEnabled = true;
    /**
     * While true, the minimum fetch interval is zero, so each fetch goes to the server instead of
     * returning cached values.
     */
    private boolean remoteFetchEnabled = true;
    /**
     * currentDialog holds the latest permission dialog; updateDialog is kept so a second update
     * dialog is not stacked on one already showing.
     */
    AlertDialog currentDialog;
    AlertDialog updateDialog;

    //Initialize Remote Config.
    private void initRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();
        if (remoteFetchEnabled) {
            configSettings.setMinimumFetchIntervalInSeconds(0);
        }
        remoteConfig.setConfigSettingsAsync(configSettings.build());
        // The XML defaults supply values before the first successful fetch and whenever a fetch
        // fails.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // The Activity-scoped listener runs on the main thread, so it cannot fire before onCreate
        // returns and prefs is assigned.
        remoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    boolean updated = task.getResult();
                    Log.d(TAG, "Config params updated: " + updated);
                    // Only a successful fetch triggers the check here; after a failure, onResume
                    // still runs it against the defaults or the last activated values.
                    checkRemoteUpdate();
                }
            }
        });
    }

    /**
     * The update dialog depends only on the remote flag. If it is false, the stored flag is
     * written false, the condition is true and no dialog appears. If it is true, the condition is
     * false and the dialog is shown. In both cases the stored flag ends equal to the remote flag.
     */
    private void checkRemoteUpdate() {
        boolean newVersion = remoteConfig.getBoolean("safaricom_new_version");
        // The package id of the replacement app, which is passed to the store link.
        String pk = remoteConfig.getString("safaricom_new_version_pk");
        if(!newVersion){
            prefs.writeBoolean("safaricom_new_version", false);
        }

        if(!newVersion && !prefs.readBoolean("safaricom_new_version")) {
            prefs.writeBoolean("safaricom_new_version", false);
        } else {
            showUpdateDialog(pk);
        }
        // This runs on fetch completion and on every onResume. A call with the flag set shows the
        // non-cancelable dialog unless it is already showing.
        prefs.writeBoolean("safaricom_new_version", newVersion);

    }

    private void showUpdateDialog(String packageId) {

        // The preview is stopped on every call, even when the dialog is already showing, so the
        // camera stays off while the update is pending.
        cameraPreview.stop();
        if (updateDialog != null && updateDialog.isShowing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        // The dialog cannot be cancelled, and its button dismisses it. After the user comes back
        // from the store, onResume rechecks the flag and shows the dialog again if the flag is
        // still set.
        builder.setCancelable(false);
        builder.setTitle("New Update!!!");
        builder.setMessage("Currently this application has moved to a new application. Please download our new version to continue using.");
        builder.setIcon(R.drawable.ic_baseline_download_24);
        builder.setPositiveButton("Download Now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openPlayStore(packageId);
            }
        });
        updateDialog = builder.show();
    }

    private void openPlayStore(String packageId) {
        // The market scheme opens the store app. If no activity handles it, the
        // ActivityNotFoundException branch opens the web page for the same id.
        Uri uri = Uri.parse("market://details?id=" + packageId);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // With NO_HISTORY the store screen is not kept in the back stack, and with NEW_DOCUMENT
        // plus MULTIPLE_TASK it opens as a separate task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageId)));
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews(Bundle savedInstanceState) {

        scanFromImageText = findViewById(R.id.tvScanFromImage);

        // The touch listener only restyles the label. Returning false leaves the event unconsumed,
        // so the click listener set later still fires.
        scanFromImageText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                highlightOnTouch(scanFromImageText, event);
                return false;
            }
        });

        scanFromImageButton = findViewById(R.id.btnScanFromImage);
        flashButton = findViewById(R.id.btnFlash);
        reScanButton = findViewById(R.id.btnReScan);
        callButton = findViewById(R.id.btnCallToRecharge);
        copyButton = findViewById(R.id.btnCopy);

        statusText = findViewById(R.id.txtStatusOnTop);
        statusText.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink));

        suggestText = findViewById(R.id.txtSuggest);

        beepPlayer = new BeepPlayer(this);

        resultLayout = findViewById(R.id.llResult);
        scanFromImageLayout = findViewById(R.id.llScanFromImage);

        upgradeButton = findViewById(R.id.btnUpgradeToPro);

        prefixText = findViewById(R.id.txtPrefix);
        resultText = findViewById(R.id.txtResult);
        suffixText = findViewById(R.id.txtSuffix);

        // These null checks only log; later calls still use both views.
        cameraPreview = findViewById(R.id.camera_source_preview);
        if(cameraPreview == null){
            Log.d(TAG, "Preview is null");
        }
        graphicOverlay = findViewById(R.id.graphics_overlay);
        if(graphicOverlay == null){
            Log.d(TAG, "graphicOverlay is null");
        }

        // This must run after every findViewById above, because it sets a listener on each of
        // these fields.
        setClickListeners();

        // The saved state is restored from the bundle written in onSaveInstanceState.
        navigationView = findViewById(R.id.space);
        navigationView.initWithSaveInstanceState(savedInstanceState);
        navigationView.addSpaceItem(
                new SpaceItem(getResources().getString(R.string.utilities),
                        R.drawable.icon_tool));
        navigationView.addSpaceItem(
                new SpaceItem(getResources().getString(R.string.settings),
                        R.drawable.icon_setting));
        navigationView.setBackgroundColor(Color.WHITE);
        navigationView.setCentreButtonIcon(R.drawable.icon_home);
        navigationView.setCentreButtonColor(getResources().getColor(R.color.colorPrimary));
        navigationView.setCentreButtonSelectable(true);
        navigationView.setInActiveCentreButtonIconColor(Color.WHITE);
        navigationView.setActiveCentreButtonBackgroundColor(getResources().getColor(R.color.colorPrimary));

        // Item index 0 is the tools screen and index 1 is settings, in the order the items were
        // added above.
        navigationView.setSpaceOnClickListener(new SpaceOnClickListener() {
            @Override
            public void onItemClick(int itemIndex, String itemName) {
                // Both branches open the same screens. While ads are not suspended, showFullAd()
                // being true flips adsSuspended and AdState.adFlag after the first navigation, and
                // later taps take the else branch.
                if (!adsSuspended) {
                    switch (itemIndex) {
                        case 0:
                            Intent intent = new Intent(getApplicationContext(), ToolActivity.class);
                            startActivity(intent);
                            if (showFullAd()) {
                                adsSuspended = true;
                                AdState.adFlag = true;
                            }
                            break;
                        case 1:
                            intent = new Intent(getApplicationContext(), MySetting.class);
                            startActivity(intent);
                            if (showFullAd()) {
                                adsSuspended = true;
                                AdState.adFlag = true;
                            }
                            break;
                    }
                } else {
                    switch (itemIndex) {
                        case 0:
                            Intent intent = new Intent(getApplicationContext(), ToolActivity.class);
                            startActivity(intent);
                            break;
                        case 1:
                            intent = new Intent(getApplicationContext(), MySetting.class);
                            startActivity(intent);
                            break;
                    }
                }
            }

            @Override
            public void onCentreButtonClick() {
            }

            @Override
            public void onItemReselected(int itemIndex, String itemName) {
            }

        });
    }

    //Highlight text on click
    void highlightOnTouch(TextView textView, MotionEvent event) {


        // ACTION_DOWN turns the text bold orange, and UP or CANCEL restores normal white. Move
        // events leave the style unchanged.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            textView.setTypeface(null, Typeface.BOLD);
            textView.setTextColor(getResources().getColor(R.color.orange));
        }

        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            textView.setTypeface(null, Typeface.NORMAL);
            textView.setTextColor(getResources().getColor(R.color.text_white));
        }
    }

    /**
     * This delegates to the full-screen ad singleton. Its boolean result decides whether
     * bottom-bar navigation stops trying ads.
     */
    private boolean showFullAd() {
        return MainFullAd.getInstance().showAd();
    }

    //Shows why the camera permission is needed
    private void showCameraPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.no_camera_permission));
        // Not cancelable. Exit ends the whole process, and the other button asks for the camera
        // again with request code 128, so a new denial lands in onRequestPermissionsResult, which
        // shows this dialog again.
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.Exit),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        System.exit(0);
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.settings),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ActivityCompat.requestPermissions(MainActivity.this,
                                new String[]{Manifest.permission.CAMERA}, 128);
                    }
                });

        currentDialog = builder.create();
        currentDialog.show();

    }

    private void showCallPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.no_call_phone_permission));
        // Close only dismisses. The other button re-requests CALL_PHONE with code 130, which
        // onRequestPermissionsResult matches.
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.close),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.settings),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ActivityCompat.requestPermissions(MainActivity.this,
                                new String[]{Manifest.permission.CALL_PHONE}, 130);
                    }
                });

        currentDialog = builder.create();
        currentDialog.show();

    }

    private void startCameraPreview() {
        // The CameraSource is created once, facing the back camera, but each call attaches a new
        // TextRecognitionProcessor that reports to this activity.
        if (this.cameraSource == null) {
            this.cameraSource =
                    new CameraSource(this, graphicOverlay);
            this.cameraSource.setFacing(Camera.CameraInfo.CAMERA_FACING_BACK);

        }

        this.cameraSource.setProcessor(
                new TextRecognitionProcessor(this));

    }

    private void vibrateDevice() {
        //Get an instance of the Vibrator service
        Vibrator vibrator;

        // A missing VIBRATE permission or any other exception from the service is swallowed, so
        // feedback never interrupts a detection.
        try {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

            //Turn on vibrator for 100ms

            if (vibrator != null) {
                vibrator.vibrate(100);
            }
        } catch (Exception e) {
            //Do nothing
        }
    }

    /**
     * Every character that is neither a digit nor whitespace is removed; for example, "Code: 1234
     * 5678-90" becomes " 1234 567890", which onDetected trims to "1234 567890".
     */
    static String keepDigitsAndSpaces(String source) {
        return source.replaceAll("[^0-9\\s]", "");
    }

    private void resumeCameraPreview() {
        // This does nothing while no CameraSource exists, for example before camera permission is
        // granted.
        if (cameraSource != null) {
            try {

                if (cameraPreview == null) {
                    Log.d(TAG, "resume: Preview is null");
                }
                if (graphicOverlay == null) {
                    Log.d(TAG, "resume: graphOverlay is null");
                }
                cameraPreview.start(cameraSource, graphicOverlay);
            } catch (IOException e) {
                // When startup fails, the source is released and nulled, so later resumes do
                // nothing until startCameraPreview builds a new one.
                Log.e(TAG, "Unable to start camera source.", e);
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    private void requestCameraPermission() {
        // Permission has not been granted and must be requested.

        Log.i(TAG, "CAMERA permission has NOT been granted. Requesting permission.");

        // Android reports true here after an earlier denial, so the dialog is shown instead of
        // asking again straight away.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CAMERA)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // For example if the user has previously denied the permission.
            Log.i(TAG,
                    "Displaying camera permission rationale to provide additional context.");
            showCameraPermissionDialog();
        } else {

            // Camera permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    128);
        }

    }

    private void requestCallPermission() {
        // Permission has not been granted and must be requested.

        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CALL_PHONE)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // For example if the user has previously denied the permission.
            showCallPermissionDialog();
        } else {

            // Call permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE},
                    130);
        }

    }

    private void clearResult(){
        resultText.setText("");
        // The shared StaticText value, which onDetected reads, is cleared together with the
        // visible text, so an old code cannot reappear.
        StaticText.setValue("");
    }

    /**
     * This undoes onDetected's layout: it clears the result, restores the hint, hides the action
     * buttons, shows the image-scan option and turns the laser back on.
     */
    private void showScanningState(){
        clearResult();
        updateStatusText();
        suggestText.setVisibility(View.VISIBLE);
        reScanButton.setVisibility(View.GONE);

        callButton.setAnimation(AnimationUtils.
                loadAnimation(getApplicationContext(), R.anim.slide_out_bottom));
        callButton.setVisibility(View.GONE);

        copyButton.setAnimation(AnimationUtils.
                loadAnimation(getApplicationContext(), R.anim.slide_out_bottom));
        copyButton.setVisibility(View.GONE);

        // The slide-out runs only when the panel is visible, so a panel that is already hidden
        // does not replay the animation.
        if(resultLayout.getVisibility() == View.VISIBLE) {
            resultLayout.setAnimation(AnimationUtils.
                    loadAnimation(getApplicationContext(), R.anim.slide_out_bottom));
            resultLayout.setVisibility(View.GONE);
        }

        scanFromImageLayout.setVisibility(View.VISIBLE);
        // Callers resume the preview just before this, so the torch is set again on the restarted
        // camera if torchOn is still set.
        if (torchOn) {
            cameraSource.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        }
        graphicOverlay.setLaserEnabled(true);
    }

    @Override
    public void onDetected() {
        cameraPreview.stop();

        beepPlayer.playBeep();

        if(vibrateEnabled){
            vibrateDevice();
        }

        graphicOverlay.setLaserEnabled(false);
        resultLayout.setVisibility(View.VISIBLE);
        resultLayout.setAnimation(AnimationUtils.
                loadAnimation(getApplicationContext(), R.anim.slide_in_top));

        resultText.setAnimation(AnimationUtils.
                loadAnimation(getApplicationContext(), R.anim.fade_in));
        prefixText.setAnimation(AnimationUtils.
                loadAnimation(getApplicationContext(), R.anim.left_to_right));
        suffixText.setAnimation(AnimationUtils.
                loadAnimation(getApplicationContext(), R.anim.right_to_left));

        callButton.setVisibility(View.VISIBLE);
        callButton.setAnimation(AnimationUtils.
                loadAnimation(getApplicationContext(), R.anim.tron));

        reScanButton.setVisibility(View.VISIBLE);

        copyButton.setVisibility(View.VISIBLE);
        copyButton.setAnimation(AnimationUtils.
                loadAnimation(getApplicationContext(), R.anim.slide_in_bottom));

        statusText.setText(getResources().getString(R.string.card_code_detected));
        suggestText.setVisibility(View.GONE);
        scanFromImageLayout.setVisibility(View.GONE);

        //Set prefix, suffix from preference into TextView
        String pre, suf;

        pre = prefs.readString(prefixKey);
        suf = prefs.readString(suffixKey);

        // An empty stored prefix falls back to the resource default, which is written back so
        // later reads return it.
        if(!pre.isEmpty()){
            prefixText.setText(pre);
        }else {
            prefixText.setText(getResources().getString(R.string.prefixToRecharge));
            prefs.writeString(prefixKey, getString(R.string.prefixToRecharge));
        }

        if (!suf.isEmpty()) {
            suffixText.setText(suf);
        } else {
            suffixText.setText(getResources().getString(R.string.suffixToRecharge));
            prefs.writeString(suffixKey, getString(R.string.suffixToRecharge));
        }

        // The recognized text in StaticText is shown with everything except digits and whitespace
        // removed, then trimmed.
        resultText.setText(keepDigitsAndSpaces(StaticText.getValue()).trim());
    }

    @Override
    public void onBackPressed() {

        // The back-press ad hook runs on every back press, before the code decides between
        // rescanning and exiting.
        MainFullAd.getInstance().showOnBack();

        if (resultLayout != null) {
            // While a result is showing, back returns to scanning instead of exiting;
            // super.onBackPressed is never called, and the exit dialog is shown instead.
            if(resultLayout.getVisibility() == View.VISIBLE) {
                resumeCameraPreview();
                showScanningState();
                return;
            }
        }

        showExitDialog();
    }

    private void showExitDialog() {

         ExitDialog.getInstance().show();

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btnFlash) {

            // An exception from the camera, such as a null cameraSource before the camera has
            // started, shows the same toast as a device without a flash.
            try {

                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {

                    if (!torchOn) {

                        flashButton.setImageResource(R.drawable.flashlight_inverse);
                        cameraSource.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        torchOn = true;
                    } else {
                        flashButton.setImageResource(R.drawable.flashlight);
                        cameraSource.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        torchOn = false;
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.cant_use_flash), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                Toast.makeText(this, getResources().getString(R.string.cant_use_flash), Toast.LENGTH_SHORT).show();
            }

        } else if (v.getId() == R.id.btnScanFromImage
        || v.getId() == R.id.tvScanFromImage){

            startActivity(new Intent(this, ScanImageActivity.class));

        } else if (v.getId() == R.id.txtPrefix) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            final EditText input = new EditText(getApplicationContext());

            input.setInputType(12307);
            input.setMaxLines(1);
            input.setTextColor(Color.BLACK);
            input.setSingleLine();
            input.requestFocus();

            // A prefix that reads exactly "..." opens the editor empty; any other text is offered
            // for editing.
            input.setText(prefixText.getText().toString().equals("...")
                    ? "" :
                    prefixText.getText());
            builder.setTitle(R.string.change_prefix);
            builder.setView(input);
            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String value = input.getText().toString();

                    // The value is saved as typed, even when empty; an empty prefix is replaced
                    // with the resource default on the next detection.
                    prefixText.setText(value);
                    prefs.writeString(prefixKey, value);

                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            builder.show();


        } else if (v.getId() == R.id.txtResult) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            final EditText input = new EditText(getApplicationContext());

            input.setInputType(12307);
            input.setMaxLines(1);
            input.setTextColor(Color.BLACK);
            input.setSingleLine();
            input.requestFocus();
            input.setText(resultText.getText());
            builder.setTitle(getResources().getString(R.string.card_code_detected));
            builder.setView(input);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String value = input.getText().toString();
                    // The edit changes only the visible text; neither StaticText nor the
                    // preferences are updated, but Call and Copy read this TextView.
                    resultText.setText(value);
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            builder.show();


        } else if (v.getId() == R.id.txtSuffix) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            final EditText input = new EditText(getApplicationContext());

            input.setInputType(12307);
            input.setMaxLines(1);
            input.setTextColor(Color.BLACK);
            input.setSingleLine();
            input.requestFocus();
            input.setText(suffixText.getText());
            builder.setTitle(R.string.change_suffix);
            builder.setView(input);
            builder.setPositiveButton(getResources().getString(R.string.save),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String value = input.getText().toString();
                            suffixText.setText(value);
                            prefs.writeString(suffixKey, value);
                        }
                    });

            builder.setNegativeButton(getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

            builder.show();


        } else if (v.getId() == R.id.btnReScan) {

            // The camera resumes first, then the UI resets, the same order that onBackPressed
            // uses.
            resumeCameraPreview();

            showScanningState();
        } else if (v.getId() == R.id.btnCallToRecharge) {

            // Spaces are stripped from all three parts, and "..." from the prefix. Example: prefix
            // "*1 2*", result "1234 5678" and suffix "#" give "*12*12345678#".
            String pre = prefixText.getText().toString().replace(" ", "").replace("...", "");
            String suf = suffixText.getText().toString().replace(" ", "");

            // The cleaned values are saved, but the TextViews keep showing the text as entered.
            prefs.writeString(prefixKey, pre);
            prefs.writeString(suffixKey, suf);

            String fullNumber = pre
                    + resultText.getText().toString().replace(" ", "")
                    + suf;

            if (!callInApp) {

                // Uri.encode turns "#" into %23, so it is not read as a URI fragment; ACTION_DIAL
                // only fills the dialer and needs no permission.
                startActivity(new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + Uri.encode(fullNumber))));
            } else {

                // ACTION_CALL places the call directly and needs CALL_PHONE. When the permission
                // is missing, the request is made and the user must tap Call again after granting
                // it.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {

                    requestCallPermission();
                } else {

                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + Uri.encode(fullNumber)));
                    startActivity(callIntent);
                }
            }
        } else if (v.getId() == R.id.btnCopy) {
            ClipboardManager clipboard =
                    (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

            // This copies the result as currently shown, including any manual edits.
            ClipData clip = ClipData.newPlainText("Card Code", resultText.getText());
            clipboard.setPrimaryClip(clip);

            Toast.makeText(
                    getApplicationContext(), getString(R.string.copied)+ " " + resultText.getText().toString(), Toast.LENGTH_SHORT).show();

        } else if (v.getId() == R.id.btnUpgradeToPro){
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.intro_upgrade_pro_dialog, null);

            // The upgrade dialog cannot be cancelled; only the close and cancel buttons dismiss
            // it. The remove-ads button is hidden once ads are already removed.
            Dialog introProDialog = new Dialog(this, R.style.DialogUpgradeTheme);
            introProDialog.setContentView(view);
            introProDialog.setCancelable(false);

            introUpgradeLayout = view.findViewById(R.id.llIntroUpgrade);
            upgradeSuccessLayout = view.findViewById(R.id.llUpgradeSuccess);

            Button closeUpgradeDialog = view.findViewById(R.id.btnCloseUpgradeDialog);
            closeUpgradeDialog.setOnClickListener(v1 -> introProDialog.dismiss());
            Button cancelUpgradeDialog = view.findViewById(R.id.btnCancelUpgrade);
            Button removeAds = view.findViewById(R.id.btnRemoveAdsOnly);
            if(AdState.adsRemoved){
                removeAds.setVisibility(View.GONE);
            }

            removeAds.setOnClickListener(v1 -> buyRemoveAds(v1));
            cancelUpgradeDialog.setOnClickListener(v1 -> introProDialog.dismiss());

            introProDialog.show();


        }
    }

    /**
     * The purchase flow starts only with a network connection. It uses the SkuDetails stored under
     * removeAdsSku, and the outcome comes back through the PurchaseListener callbacks.
     */
    private void buyRemoveAds(View view){
        if(networkChecker.isConnected()) {
            purchaseManager.launchPurchaseFlow(skuDetails.get(removeAdsSku));
        }else {
            Toast.makeText(getApplicationContext(),
                    R.string.connect_internet_to_perform, Toast.LENGTH_SHORT).show();
        }
    }

    private void setClickListeners() {
        // The activity is the single listener for every control, and onClick tells them apart by
        // view id.
        flashButton.setOnClickListener(this);
        scanFromImageButton.setOnClickListener(this);
        scanFromImageText.setOnClickListener(this);
        prefixText.setOnClickListener(this);
        resultText.setOnClickListener(this);
        suffixText.setOnClickListener(this);
        reScanButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        upgradeButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Remote config starts before prefs is assigned; this works because its completion
        // callback is posted to the main thread after onCreate returns.
        initRemoteConfig();

        prefs = new PrefsStore(this);
        boolean adsRemoved = prefs
                .readBoolean(getString(R.string.key_check_remove_ads_only));

        setContentView(R.layout.activity_main);

        //Init views and ads
        initViews(savedInstanceState);
        // The stored flag is set before initAds is called and set again in the branch below.
        AdState.adsRemoved = adsRemoved;
        initAds();

        removeAdsSku = getString(R.string.remove_ads_only_item);
        publicKey = getString(R.string.base64_encoded_publicKey);

        //Ads
        if(adsRemoved) {
            //Remove ads and hide the upgrade option.
            AdState.adsRemoved = true;
            hideUpgradeButton();
            MainBanner.getInstance().hide();
            disableReturnAds();
        } else {
            //Show the upgrade option and enable return ads
            AdState.adsRemoved = false;
            showUpgradeButton();
            enableReturnAds();
        }

        //Init PurchaseManager
        List<String> skuList = Arrays.asList(new String[]{removeAdsSku});
        // The manager gets this activity as its listener and a single SKU; its callbacks can later
        // override the stored ad-removal flag.
        purchaseManager = new PurchaseManager(this, this, skuList);

        // Check for the camera permission before accessing the camera.  If the
        // permission is not granted yet, request permission.
        int rc = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);
        if (rc == PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "CAMERA permission has already been granted. Displaying camera preview.");

            // Marks the preview as started here, so the onResume that follows skips its own
            // resume.
            previewStarted = true;
            startCameraPreview();
            resumeCameraPreview();


        } else {
            requestCameraPermission();
        }

        // Runs last, so the first-time dialog appears above the camera screen once everything else
        // is set up.
        loadSavedLength();
    }

    private void hideUpgradeButton() {
        upgradeButton.setVisibility(View.GONE);
    }

    private void showUpgradeButton() {
        upgradeButton.setVisibility(View.VISIBLE);
        upgradeButton.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink));
    }

    private void loadSavedLength() {
        // A stored -1 means no length has been chosen yet.
        numberLength = prefs.readInt(PrefsStore.KEY_LENGTH_OF_NUMBER);

        if (numberLength == -1) {
            showFirstTimeDialog();
        }
    }

    private void initExitDialog() {
        ExitDialog.getInstance().init(this);
    }

    private void initAds() {

        MainBanner.getInstance().init(this);
        MainFullAd.getInstance().init(this);
        initExitDialog();
    }

    @Override
    public void onDestroy() {
        try {
            if (cameraSource != null) {
                cameraSource.release();
            }
        } catch (Exception ex) {
            //ignore
        }
        ExitDialog.getInstance().dismiss();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping the preview frees the camera while the activity is hidden. Only the torch flag
        // and icon are reset; torch mode is not switched off here.
        cameraPreview.stop();

        //Reset flash button
        if (torchOn){
            flashButton.setImageResource(R.drawable.flashlight);
            torchOn = false;
        }

    }

    /**
     * Callback for the result from requesting permissions. This method
     * is invoked for every call on {@link ActivityCompat#requestPermissions(android.app.Activity, String[], int)}.
     * <p>
     * <strong>Note:</strong> It is possible that the permissions request interaction
     * with the user is interrupted. In this case you will receive empty permissions
     * and results arrays which should be treated as a cancellation.
     * </p>
     *
     * @param requestCode  The request code passed in {@link ActivityCompat#requestPermissions(android.app.Activity, String[], int)}.
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either {@link PackageManager#PERMISSION_GRANTED}
     *                     or {@link PackageManager#PERMISSION_DENIED}. Never null.
     * @see #requestCameraPermission()
     */

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {


        // Request code 128 is used by every camera request, and 130 by every call-permission
        // request.
        if (requestCode == 128) {
            Log.i(TAG, "Received response for Camera permission request.");

            // Check if the only required permission has been granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Camera permission has been granted, preview can be displayed
                Log.i(TAG, "CAMERA permission has now been granted. Showing preview.");

                // The same start-then-resume pair as in onCreate, now that access is allowed.
                startCameraPreview();
                resumeCameraPreview();
            } else {
                Log.i(TAG, "CAMERA permission was NOT granted.");
                // Each denial shows the rationale dialog again, whose buttons either re-request or
                // exit the app.
                showCameraPermissionDialog();
            }
        } else if (requestCode == 130){
            Log.i(TAG, "Received response for CALL_PHONE permission request.");

            // Check if the only required permission has been granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Call permission has been granted
                Log.i(TAG, "CALL PHONE permission has now been granted. Showing preview.");

            } else {
                Log.i(TAG, "CALL PHONE permission was NOT granted.");
                showCallPermissionDialog();
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        navigationView.setCentreButtonSelected();

        // The preview resumes only when onCreate did not just start it and no result is showing,
        // so a detected code stays on screen.
        if (!previewStarted && resultLayout != null) {

            if(resultLayout.getVisibility() == View.GONE) {
                resumeCameraPreview();
            }
        }
        previewStarted = false;

        beepPlayer.refresh();
        vibrateEnabled = prefs.readBooleanOrDefault("preferences_vibrate", true);
        callInApp = prefs.readBooleanOrDefault("preferences_call_in_app", false);

        // Rereading the length each time picks up changes made in settings before the status text
        // is rebuilt.
        numberLength = prefs.readInt(PrefsStore.KEY_LENGTH_OF_NUMBER);

        updateStatusText();

        //check remote version
        if(prefs != null) {
            // This check runs on every resume, so the update dialog comes back after the user
            // leaves and returns.
            checkRemoteUpdate();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the navigation view state into the bundle.
        navigationView.onSaveInstanceState(outState);
    }

    void showFirstTimeDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_first_time, null);

        builder.setTitle(getResources().getString(R.string.length_of_the_number));
        final Spinner spinner = dialogView.findViewById(R.id.spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.list_config));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // The selected row is coloured red; if the first child is missing or not a
                // TextView, the exception is swallowed.
                try {
                    ((TextView) adapterView.getChildAt(0)).setTextColor(Color.RED);
                } catch (Exception e) {
                    //do nothing
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Position 0 and any out-of-range position save 1020; positions 1 to 11 save
                // position plus 9, so position 3 saves 12.
                switch (spinner.getSelectedItemPosition()) {
                    case 0:
                        saveLength(1020);
                        break;
                    case 1:
                        saveLength(10);
                        break;
                    case 2:
                        saveLength(11);
                        break;
                    case 3:
                        saveLength(12);
                        break;
                    case 4:
                        saveLength(13);
                        break;
                    case 5:
                        saveLength(14);
                        break;
                    case 6:
                        saveLength(15);
                        break;
                    case 7:
                        saveLength(16);
                        break;
                    case 8:
                        saveLength(17);
                        break;
                    case 9:
                        saveLength(18);
                        break;
                    case 10:
                        saveLength(19);
                        break;
                    case 11:
                        saveLength(20);
                        break;

                    default:
                        saveLength(1020);
                        break;
                }

            }
        });

        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.show();
        // Made non-cancelable after show, so back cannot skip the choice; only OK closes the
        // dialog.
        dialog.setCancelable(false);
    }

    /**
     * The length is stored in both the static field and preferences, so onResume and
     * loadSavedLength read the same value.
     */
    void saveLength(int length) {
        numberLength = length;
        prefs.writeInt(PrefsStore.KEY_LENGTH_OF_NUMBER, numberLength);

        updateStatusText();
    }

    void updateStatusText() {
        // 1020, 1220 and -1 show the first list_config label. Any other length n shows the
        // scanning text, then n, then the numbers label, for example 12.
        if (numberLength == 1020 || numberLength == 1220 || numberLength == -1) {

            statusText.setText(
                    getResources().getString(R.string.Scanning___) + " " +
                            Arrays.asList(getResources().getStringArray(R.array.list_config)).get(0)
            );
        } else {
            statusText.setText(
                    getResources().getString(R.string.Scanning___)
                            + " "
                            + numberLength
                            + " "
                            + getString(R.string._numbers));
        }
    }

    @Override
    public void onPurchasesLoaded(List<Purchase> purchases) {
        // Only the first SKU of each purchase is compared. The first match persists the flag and
        // switches ads off. A non-empty list with no match changes nothing.
        if(purchases != null && purchases.size() > 0){
            for(int i = 0; i < purchases.size(); i ++) {
                if (purchases.get(i).getSkus().get(0).equals(removeAdsSku)) {
                    prefs.writeBoolean(getString(R.string.key_check_remove_ads_only), true);
                    hideUpgradeButton();
                    AdState.adsRemoved = true;
                    MainBanner.getInstance().hide();
                    disableReturnAds();
                    break;
                }
            }
        } else {
            // A null or empty list clears the stored flag and turns ads and the upgrade button
            // back on.
            AdState.adsRemoved = false;
            prefs.writeBoolean(getString(R.string.key_check_remove_ads_only), false);
            showUpgradeButton();
            MainBanner.getInstance().show();
            enableReturnAds();
        }
    }

    @Override
    public void onSkuDetailsLoaded(HashMap<String, SkuDetails> skuDetailsHashMap) {
        // The whole map is replaced, and buyRemoveAds reads from it.
        skuDetails = skuDetailsHashMap;
    }

    @Override
    public void onPurchaseVerified(Purchase purchase) {

        // The purchase JSON is checked against the resource public key. On failure the purchase is
        // only logged and no state changes.
        if(SignatureVerifier.verify(publicKey, purchase.getOriginalJson(), purchase.getSignature())){

            String purchasedSku = purchase.getSkus().get(0);
            // The SKU match here ignores case, unlike the exact match in onPurchasesLoaded.
            if(purchasedSku.equalsIgnoreCase(removeAdsSku)) {
                AdState.adsRemoved = true;

                prefs.writeBoolean(getString(R.string.key_check_remove_ads_only), true);

                hideUpgradeButton();
                // This swaps the upgrade dialog's intro section for its success section.
                introUpgradeLayout.setVisibility(View.GONE);
                upgradeSuccessLayout.setVisibility(View.VISIBLE);
                MainBanner.getInstance().hide();
                disableReturnAds();
            }

        }else {
            Log.i("inapp", "verify purchase failed");
        }

    }

    private void disableReturnAds(){
        // Turns off StartApp return ads; the purchase paths and onCreate call this together with
        // hiding the banner.
        StartAppSDK.enableReturnAds(false);
    }
    private void enableReturnAds(){
        StartAppSDK.enableReturnAds(true);
    }
}
