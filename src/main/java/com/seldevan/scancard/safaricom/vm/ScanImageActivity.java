/*
 * Lets the user crop an image, reads a long run of digits from it with on-device text recognition,
 * and offers to dial, copy or share that code. onCreate checks read-storage permission and then
 * opens the crop screen. onActivityResult loads the cropped file and hands it to recognizeText,
 * whose success callback calls showResult or showNoCodeDetected. A prefix and suffix saved in
 * PrefsStore wrap the code when dialing and can be edited through dialogs. The flags scanDone and
 * noCodeDetected carry scan state between these callbacks: they decide whether cancelling a crop
 * closes the screen and whether the cropped image stays visible.
 */
package com.seldevan.scancard.safaricom.vm;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.seldevan.scancard.safaricom.R;
import com.seldevan.scancard.safaricom.adapter.BeepPlayer;
import com.seldevan.scancard.safaricom.adapter.PrefsStore;
import com.seldevan.scancard.safaricom.ads.ScanImageBanner;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.text.FirebaseVisionText;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.IOException;

public class ScanImageActivity extends AppCompatActivity {

    /**
     * Preference keys for the dialing prefix and suffix, read in showResult and written by the
     * call button and the edit dialogs.
     */
    private final String prefixKey = "PREFIX_RECHARGE";
    private final String suffixKey = "SUFFIX_RECHARGE";

    /**
     * Text of the line that recognition examined last; showResult filters it for display, so it
     * must be set before that call.
     */
    String rawText = "";
    private TextView prefixText;
    private TextView suffixText;
    private TextView resultText;

    private LinearLayout resultLayout;

    ImageButton reScanButton;
    ImageButton callButton;
    ImageButton copyButton;
    ImageButton shareButton;

    ImageView croppedImage;
    LinearLayout noCodeLayout;

    /**
     * Becomes true once a result or the no-code message has been shown and is never reset, so
     * after that a cancelled crop leaves the activity open.
     */
    boolean scanDone;
    /**
     * Stays true after a scan that found nothing, so that hideResults leaves the cropped image
     * visible.
     */
    boolean noCodeDetected;
    private BeepPlayer beepPlayer;
    private boolean vibrateEnabled = true;
    PrefsStore preferences;
    AlertDialog permissionDialog;

    private void startCrop() {
        // The cropper answers through onActivityResult under its own request code. The size limits
        // allow a wide, short strip: at least 350 x 50 and at most 600 tall.
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .setActivityTitle(getString(R.string.scan))
                .setBorderLineColor(Color.RED)
                .setAutoZoomEnabled(false)
                .setMinCropResultSize(350, 50)
                .setMaxCropResultSize(99999, 600)
                .start(this);
    }

    private void vibrate() {
        // Any exception while getting or using the vibrator is swallowed, so a failed vibration
        // never stops a result from being shown.
        try {
            Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            v.vibrate(100);
        } catch (Exception ignored) {
        }
    }

    private void showNoCodeDetected() {
        noCodeDetected = true;
        // Shows the cropped image again if hideResults had hidden it, so the user sees what was
        // scanned next to the message.
        if (croppedImage != null && croppedImage.getVisibility() == View.GONE) {
            croppedImage.setVisibility(View.VISIBLE);
        }
        noCodeLayout.setVisibility(View.VISIBLE);
        scanDone = true;
    }

    private void recognizeText(FirebaseVisionImage image) {
        FirebaseVision.getInstance()
                .getOnDeviceTextRecognizer()
                .processImage(image)
                .addOnSuccessListener(new OnSuccessListener<FirebaseVisionText>() {
                    @Override
                    public void onSuccess(FirebaseVisionText result) {
                        // A result with no text at all counts as no code.
                        if (result.getTextBlocks().size() == 0) {
                            showNoCodeDetected();
                            return;
                        }

                        // Lines are checked block by block in recognition order, and the first
                        // line with at least ten digits wins. For example, "PIN: 1234 5678-90" has
                        // ten digits and is accepted, while "Serial 12345" is not.
                        for (FirebaseVisionText.TextBlock block : result.getTextBlocks()) {
                            for (int i = 0; i < block.getLines().size(); i++) {
                                FirebaseVisionText.Line line = block.getLines().get(i);

                                rawText = line.getText();
                                if (keepDigits(rawText).length() >= 10) {
                                    showResult();
                                    return;
                                } else if (i == block.getLines().size() - 1) {
                                    showNoCodeDetected();
                                }
                            }

                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Only a toast is shown; scanDone and noCodeDetected stay as they were.
                        Toast.makeText(getApplicationContext(), getString(R.string.an_error_occurred), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void requestStoragePermission() {
        // Request code 129 must match the check in onRequestPermissionsResult.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, READ_EXTERNAL_STORAGE)) {
            showPermissionDialog();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{READ_EXTERNAL_STORAGE}, 129);
        }
    }

    /**
     * Resets the screen for a new scan. The buttons are animated out and hidden every time, while
     * the result panel is animated only if it is visible.
     */
    private void hideResults() {
        resultText.setText("");
        if (!noCodeDetected) {
            croppedImage.setVisibility(View.GONE);
        }
        callButton.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_bottom));
        callButton.setVisibility(View.GONE);

        copyButton.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_bottom));
        copyButton.setVisibility(View.GONE);

        shareButton.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_bottom));
        shareButton.setVisibility(View.GONE);

        if (resultLayout.getVisibility() == View.VISIBLE) {
            resultLayout.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_bottom));
            resultLayout.setVisibility(View.GONE);
        }
    }

    private void showPermissionDialog() {
        // Setting Dialog Message
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(getResources().getString(R.string.no_read_storage_permission));
        // Not cancelable, so the user must pick a button: Close finishes the activity, and the
        // other re-requests the permission, whose answer comes back to onRequestPermissionsResult.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(this.getResources().getString(R.string.Close), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                finish();
            }
        });
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.settings), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ActivityCompat.requestPermissions(ScanImageActivity.this, new String[]{READ_EXTERNAL_STORAGE}, 129);
            }
        });
        // Showing Alert Message
        permissionDialog = alertDialogBuilder.create();
        permissionDialog.show();
    }

    /**
     * Must run before any callback that touches these views or the preferences; onCreate calls it
     * before the crop screen can start. Vibration follows the "preferences_vibrate" setting and
     * defaults to on.
     */
    private void initViews() {
        beepPlayer = new BeepPlayer(this);
        preferences = new PrefsStore(this);
        beepPlayer.refresh();
        vibrateEnabled = preferences.readBooleanOrDefault("preferences_vibrate", true);

        croppedImage = findViewById(R.id.imgCroppedCard);
        noCodeLayout = findViewById(R.id.llNoCardCodeDetected);
        resultLayout = findViewById(R.id.llResult);
        prefixText = findViewById(R.id.txtPrefix);
        resultText = findViewById(R.id.txtResult);
        suffixText = findViewById(R.id.txtSuffix);

        reScanButton = findViewById(R.id.btnReScan);
        callButton = findViewById(R.id.btnCallToRecharge);
        copyButton = findViewById(R.id.btnCopy);
        shareButton = findViewById(R.id.btnShare);
    }

    /**
     * The \s class keeps every whitespace character; e.g. "PIN: 1234 5678-90" becomes " 1234
     * 567890", which showResult trims to "1234 567890".
     */
    String keepDigitsAndSpaces(String text) {
        return text.replaceAll("[^0-9\\s]", "");
    }

    /**
     * Used only to count digits for the ten-digit test, not for display.
     */
    String keepDigits(String text) {
        return text.replaceAll("[^0-9]", "");
    }

    public void showResult() {
        // Marks the scan done and clears noCodeDetected before updating the views, so a later
        // hideResults will hide the cropped image.
        scanDone = true;
        noCodeDetected = false;
        beepPlayer.playBeep();
        if (vibrateEnabled)
            vibrate();
        noCodeLayout.setVisibility(View.GONE);
        croppedImage.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.VISIBLE);
        resultLayout.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_top));
        resultText.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
        prefixText.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_to_right));
        suffixText.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_to_left));
        callButton.setVisibility(View.VISIBLE);
        callButton.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tron));
        reScanButton.setVisibility(View.VISIBLE);
        copyButton.setVisibility(View.VISIBLE);
        copyButton.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_bottom));
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_bottom));

        String prefix = preferences.readString(prefixKey);
        String suffix = preferences.readString(suffixKey);

        // An empty stored prefix or suffix is replaced by the default string resource and written
        // back, so later reads find a value.
        if (!prefix.isEmpty()) {
            prefixText.setText(prefix);
        } else {
            prefixText.setText(getResources().getString(R.string.prefixToRecharge));
            preferences.writeString(prefixKey, getString(R.string.prefixToRecharge));
        }

        if (!suffix.isEmpty()) {
            suffixText.setText(suffix);
        } else {
            suffixText.setText(getResources().getString(R.string.suffixToRecharge));
            preferences.writeString(suffixKey, getString(R.string.suffixToRecharge));
        }

        resultText.setText(keepDigitsAndSpaces(rawText).trim());

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the cropper's answer is handled here; results for any other request code go only to
        // super.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);

            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();
                croppedImage.setImageURI(resultUri);
                FirebaseVisionImage image = null;
                try {
                    image = FirebaseVisionImage.fromFilePath(this, resultUri);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, getString(R.string.an_error_occurred), Toast.LENGTH_SHORT).show();
                    return;
                }
                recognizeText(image);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, getString(R.string.an_error_occurred), Toast.LENGTH_SHORT).show();
                finish();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Cancelling before any scan has been shown closes the activity; once a scan has
                // been shown, the activity stays open.
                if (!scanDone) {
                    finish();
                }
            }
        }
    }

    public void onBtnCallClicked(View view) {
        // Spaces and the "..." placeholder are stripped and the cleaned values saved before the
        // number is built; e.g. prefix "*1*", code "1234 5678 9012" and suffix "#" dial
        // "*1*123456789012#".
        String prefix = prefixText.getText().toString().replace(" ", "").replace("...", "");
        String suffix = suffixText.getText().toString().replace(" ", "");

        preferences.writeString(prefixKey, prefix);
        preferences.writeString(suffixKey, suffix);

        String code = prefix + resultText.getText().toString().replace(" ", "") + suffix;
        // Uri.encode percent-escapes characters such as '#', which would otherwise start a
        // fragment in the tel: URI. ACTION_DIAL only fills in the dialer and does not place the
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(code)));
        startActivity(intent);
    }

    public void onBtnCopyClicked(View view) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Copies the displayed code, including any edit made through txtResultClicked.
        ClipData clip = ClipData.newPlainText("Card Code", resultText.getText());
        clipboard.setPrimaryClip(clip);

        String notification = getString(R.string.copied) + " " + resultText.getText().toString();
        Toast.makeText(getApplicationContext(), notification, Toast.LENGTH_SHORT).show();
    }

    public void onBtnReScanClicked(View view) {
        // The crop screen opens asynchronously, so hideResults runs at once and the old result is
        // already gone when the user comes back.
        startCrop();
        hideResults();
    }

    public void onBtnShareClicked(View view) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String shareBody = resultText.getText().toString();
        String shareSubject = getResources().getString(R.string.card_code);
        // Sends the displayed code as plain text through a chooser, with the card_code string as
        // its subject.
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_via)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_from_image);

        // On M and later the theme-aware getColor is used; Lollipop up to M uses the older
        // overload, and earlier versions keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.black, getTheme()));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        }

        initViews();
        // Without read-storage permission, the crop screen opens only after
        // onRequestPermissionsResult reports a grant.
        if (ContextCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermission();
        } else {
            startCrop();
        }
        ScanImageBanner.getInstance().init(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 129) {
            // Only a single granted result counts; a denial or an empty result array shows the
            // permission dialog instead.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCrop();
            } else {
                showPermissionDialog();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void txtPrefixClicked(View view) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        final EditText input = new EditText(getApplicationContext());

        input.setInputType(12307);
        input.setMaxLines(1);
        input.setTextColor(Color.BLACK);
        input.setSingleLine();
        input.requestFocus();
        // The "..." placeholder appears as an empty field.
        input.setText(prefixText.getText().toString().equals("...") ? "" : prefixText.getText());

        // Displays a message with a inputText box
        alert.setTitle(R.string.change_prefix);
        alert.setView(input);
        alert.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                String prefix = input.getText().toString();
                prefixText.setText(prefix);
                // Saved to both the view and the preferences at once, exactly as typed; spaces are
                // stripped only when dialing.
                preferences.writeString(prefixKey, prefix);
            }
        });
        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });
        alert.show();

    }

    public void txtResultClicked(View view) {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        final EditText input = new EditText(getApplicationContext());

        input.setInputType(12307);
        input.setMaxLines(1);
        input.setTextColor(Color.BLACK);
        input.setSingleLine();
        input.requestFocus();
        input.setText(resultText.getText());

        // Displays a message with a inputText box
        alert.setTitle(getResources().getString(R.string.card_code_detected));
        alert.setView(input);
        alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Only the displayed code changes: it is not saved and rawText is untouched. Call,
                // copy and share read this text view, so they use the edited value.
                String code = input.getText().toString();
                resultText.setText(code);
            }
        });
        alert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });
        alert.show();
    }

    public void txtSuffixClicked(View view) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        final EditText input = new EditText(getApplicationContext());

        input.setInputType(12307);
        input.setMaxLines(1);
        input.setTextColor(Color.BLACK);
        input.setSingleLine();
        input.requestFocus();
        input.setText(suffixText.getText());

        // Displays a message with a inputText box
        alert.setTitle(R.string.change_suffix);
        alert.setView(input);
        alert.setPositiveButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                String suffix = input.getText().toString();
                suffixText.setText(suffix);
                // Saved at once to the view and the preferences, the same way as the prefix.
                preferences.writeString(suffixKey, suffix);
            }
        });
        alert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });
        alert.show();
    }
}
