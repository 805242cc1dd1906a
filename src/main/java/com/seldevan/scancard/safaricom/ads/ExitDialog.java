package com.seldevan.scancard.safaricom.ads;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import com.seldevan.scancard.safaricom.R;
import com.startapp.sdk.ads.banner.Mrec;

/**
 * Singleton exit prompt. init builds the dialog and its ad, and show displays it, so banner and
 * cardView exist only after init has run.
 */
public class ExitDialog {

    private static ExitDialog instance = null;

    public static ExitDialog getInstance() {
        if (instance == null) {
            instance = new ExitDialog();
        }
        return instance;
    }

    public Activity activity;
    private LinearLayout container;
    Mrec banner;
    Dialog dialog;
    CardView cardView;

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void init(Activity activity) {
        this.activity = activity;

        View view = LayoutInflater.from(activity).inflate(R.layout.exit_dialog, null);
        cardView = view.findViewById(R.id.cardView);

        dialog = new Dialog(this.activity, R.style.DialogExitTheme);
        // Not cancelable, so only the two buttons close it.
        dialog.setCancelable(false);
        dialog.setContentView(view);

        Button btnNo = view.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button btnYes = view.findViewById(R.id.btnYes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes whichever activity was passed to the most recent init.
                ExitDialog.this.activity.finish();
            }
        });

        container = view.findViewById(R.id.banner_startapp_300x250);
        banner = new Mrec(this.activity);
        banner.loadAd();
        container.addView(banner);
    }

    /**
     * Reads AdState on every call, so a change to adsRemoved shows up on the next show.
     */
    public void show() {
        if (!AdState.adsRemoved) {
            banner.showBanner();
            cardView.setVisibility(View.VISIBLE);
        } else {
            banner.hideBanner();
            cardView.setVisibility(View.GONE);
        }

        // The isShowing check lets show be called repeatedly without showing the dialog twice.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

}
