/*
 * Wraps a Play Billing client for one activity. The constructor builds the client with this object
 * as both the purchase listener and the connection listener, then starts connecting at once. When
 * setup succeeds, two asynchronous queries run: one turns the in-app SKU details into a map keyed
 * by SKU, and the other passes on the owned purchases that are in the purchased state. Each
 * reaches the listener only on an OK answer. Results of the flow that launchPurchaseFlow starts
 * come back through onPurchasesUpdated, which acknowledges purchased items not yet acknowledged
 * and reports each purchased item to the listener.
 */
package com.seldevan.scancard.safaricom.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Connects to the store, loads the in-app SKU details and owned purchases, and runs the purchase
 * flow. Nothing is reported while the store is unavailable.
 */
public class PurchaseManager implements PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Callbacks the owner receives; all three are invoked from billing-client callbacks, never
     * directly from the owner's calls into this class.
     */
    public interface PurchaseListener {
        void onPurchasesLoaded(List<Purchase> purchases);

        /**
         * The map is keyed by SKU string, so the owner can look up the SkuDetails it later hands
         * to launchPurchaseFlow.
         */
        void onSkuDetailsLoaded(HashMap<String, SkuDetails> skuDetails);

        /**
         * Called once for each purchased item in an update, whether or not the item was already
         * acknowledged.
         */
        void onPurchaseVerified(Purchase purchase);
    }

    private static final String TAG = "PurchaseManager";

    private final Activity activity;
    private final PurchaseListener listener;
    private final List<String> skuList;
    private final BillingClient billingClient;

    public PurchaseManager(Activity activity, PurchaseListener listener, List<String> skuList) {
        this.activity = activity;
        this.listener = listener;
        this.skuList = skuList;
        // enablePendingPurchases lets the store report purchases that are not yet paid; both
        // purchase paths below filter those out by state. Setting this object as the listener
        // routes flow results to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        // Connecting in the constructor means the queries start as soon as the object exists; the
        // outcome arrives in onBillingSetupFinished.
        billingClient.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // On any non-OK setup result no query runs and the listener hears nothing; neither this
        // method nor onBillingServiceDisconnected reconnects.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.i(TAG, "Store unavailable: " + billingResult.getDebugMessage());
            return;
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(BillingClient.SkuType.INAPP)
                .build();
        // The two queries are independent, so onSkuDetailsLoaded and onPurchasesLoaded can arrive
        // in either order.
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details) {
                // A failed response or a null list drops the answer without a callback; the map is
                // empty when the store returns no details for the requested SKUs.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && details != null) {
                    HashMap<String, SkuDetails> map = new HashMap<>();
                    for (SkuDetails skuDetails : details) {
                        // If the reply lists the same SKU twice, the later entry replaces the
                        // earlier one.
                        map.put(skuDetails.getSku(), skuDetails);
                    }
                    listener.onSkuDetailsLoaded(map);
                }
            }
        });
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Only paid purchases are handed on; pending ones are not owned yet.
                    List<Purchase> paid = new ArrayList<>();
                    for (Purchase purchase : purchases) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            paid.add(purchase);
                        }
                    }
                    // Called with an empty list when nothing is owned, so the owner can tell "none
                    // owned" apart from "no answer yet".
                    listener.onPurchasesLoaded(paid);
                }
            }
        });
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.i(TAG, "Store disconnected");
    }

    /** Starts the store's purchase flow; with no details loaded yet it starts nothing. */
    public void launchPurchaseFlow(SkuDetails skuDetails) {
        if (skuDetails == null) {
            return;
        }
        billingClient.launchBillingFlow(activity,
                BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Cancelled or failed results, and OK results with a null list, end here without any
        // listener call.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            // Acknowledging tells the store the purchase was granted; its result is only logged
            // and does not hold back the listener call below.
            if (!purchase.isAcknowledged()) {
                billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build(),
                        new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult result) {
                                Log.i(TAG, "Acknowledged: " + result.getResponseCode());
                            }
                        });
            }
            listener.onPurchaseVerified(purchase);
        }
    }
}
