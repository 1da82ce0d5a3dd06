/*
 * A screen for users without a license. It offers an upgrade or buy button and a try button, loads
 * a full-page ad, and queries the billing client for existing in-app purchases and for the details
 * of the "noads_upgrade" item. onCreate sets up the views, starts a BillingCheckRunnable thread
 * and loads the ad. Where in-app purchase is supported, it also connects the billing client. After
 * a successful setup, checkPurchases records in App.purchasedNoAds whether any in-app purchase
 * exists and opens the map once the license holds; otherwise the details panel is shown and a
 * details query starts. Closing the ad reloads it and opens the map, and onResume finishes the
 * screen once the license holds.
 */
package org.oscim.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import ads.AdParams;
import ads.FullPageAd;
import ads.FullPageAdListener;

import appcompat.CompatActivity;

import billing.BillingOutcome;
import billing.BillingOutcomes;
import billing.ConnectionListener;
import billing.SkuDetailsQuery;
import billing.SkuDetailsTimeout;
import billing.SkuEntry;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.c_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import logging.BillingLog;

import bravavan.com.R;

import ui.BillingCheckRunnable;
import ui.ButtonClickListener;
import ui.ExceptionLogger;
import ui.PurchasesHandler;
import ui.SkuDetailsHandler;
import ui.UpgradeClickListener;

public class TrackyIAPActivity extends CompatActivity {

    public Button upgradeButton;
    public ViewGroup detailsView;
    public SkuDetails skuDetails;
    public BillingClient billingClient;
    public FullPageAd adView;

    public static final int zeroCode = 0;

    public boolean adLoaded;

    public final void checkPurchases(){
       Log.d("TrackyIAPActivity", "Billing: checkIfUserBoughtNoAds");

        // billingClient is set to null when billing setup fails, and then this method does
        // nothing.
        BillingClient client = billingClient;
        if(client!=null) {
            BillingClientImpl clientImpl = (BillingClientImpl) client;
            Purchase.PurchasesResult purchaseResult;
            // Not ready, timeout, cancellation and other errors each produce a result with the
            // matching BillingOutcomes code instead of throwing.
            if (!clientImpl.isReady()) {
                purchaseResult = new Purchase.PurchasesResult(BillingOutcomes.NOT_READY, null);
            } else if (TextUtils.isEmpty("inapp")) {
                BillingLog.write("BillingClient", "Please provide a valid SKU type.");
                purchaseResult = new Purchase.PurchasesResult(BillingOutcomes.EMPTY_SKU_TYPE, null);
            } else {
                // The query is scheduled through clientImpl.g, and the caller then blocks on the
                // future for up to 5000 ms. The calling thread therefore waits up to five seconds.
                Future<?> future = clientImpl.g(new c_2(clientImpl, "inapp"), 5000L, null, clientImpl.c);
                try {
                    purchaseResult = (Purchase.PurchasesResult) future.get(5000L, TimeUnit.MILLISECONDS);
                } catch (TimeoutException | CancellationException e) {
                    purchaseResult = new Purchase.PurchasesResult(BillingOutcomes.TIMEOUT, null);
                } catch (Exception e) {
                    purchaseResult = new Purchase.PurchasesResult(BillingOutcomes.INTERNAL_ERROR, null);
                }
            }
            int cnt = purchaseResult.a.size();

            // Any purchased in-app item counts: one item gives true, zero gives false.
            App.purchasedNoAds = (cnt > 0) ? true : false;

            Log.d("TrackyIAPActivity", String.format("Billing: purchased %b (#items: %d)", App.purchasedNoAds, cnt ));

            // When the license check passes after this update, a toast confirms it, the details
            // panel is hidden and the map opens.
            if(App.hasLicense() == true){
                App.showToast(getResources().getString(R.string.permissions_ok), 1);

                detailsView.setVisibility(View.INVISIBLE);
                startMapActivity();
            }
        }
    }

    public final void startMapActivity(){
        Intent newActivity = new Intent(this, MapActivity.class);
        newActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        startActivity(newActivity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("TrackyIAPActivity","onCreate");
        setContentView(R.layout.activity_trackyiap);

        detailsView = findViewById(R.id.details);
        // Stays hidden until billing setup decides whether purchase details should be offered.
        detailsView.setVisibility(View.INVISIBLE);

        upgradeButton = findViewById(R.id.buttonUpgrade);

        // The label depends on whether in-app purchase is supported on this device.
        String txt = (App.supportsInAppPurchase() ? App.resources.getString(R.string.upgrade) : App.resources.getString(R.string.buy));
        upgradeButton.setText(txt);
        upgradeButton.setOnClickListener(new UpgradeClickListener(this));

        Button tryoutLink = findViewById(R.id.buttonTry);
        tryoutLink.setOnClickListener(new ButtonClickListener(this));

        // Runs BillingCheckRunnable on its own thread, alongside the billing connection set up
        // below.
        Thread bill_checker = new Thread(new BillingCheckRunnable(this));
        bill_checker.start();

        adView = new FullPageAd(this);
        adView.setUnitId(getResources().getString(R.string.FullPageAdUnitID_TrackyIAP));
        AdParams adRequest = new AdParams.Builder().build();
        adView.load(adRequest);

        adView.setListener(new FullPageAdListener() {
            @Override
            public void onLoaded() {
                Log.d("TrackyIAPActivity", "onAdLoaded");
                adLoaded = true;
            }

            @Override
            public void onFailedToLoad(int errorCode) {
                Log.d("TrackyIAPActivity", "onAdFailedToLoad");
            }

            @Override
            public void onClosed() {
                Log.d("TrackyIAPActivity", "onAdClosed");
                // A fresh ad is requested for the next time before the map opens, so closing the
                // ad is also a way into the app.
                adView.load(new AdParams.Builder().build());
                startMapActivity();
            }
        });

        {
            Log.d("TrackyIAPActivity", "Billing: init");
            PurchasesHandler purchasesUpdatedListener = new PurchasesHandler(this);

            // Purchase updates are delivered to a PurchasesHandler bound to this activity.
            billingClient = new BillingClientImpl(null, true, this, purchasesUpdatedListener);
            if (App.supportsInAppPurchase()) {
                billingClient.startConnection(new ConnectionListener() {
                    @Override
                    public void onDisconnected() {
                        Log.w("TrackyIAPActivity", "Billing: onBillingServiceDisconnected");
                        // After a disconnect, waits one second and reconnects with the same
                        // listener. This repeats on every disconnect as long as billingClient is
                        // non-null. The sleep blocks whichever thread delivers the callback.
                        try {
                            if (billingClient != null) {
                                Thread.sleep(1000);
                                billingClient.startConnection(this);
                            }
                        } catch (Exception e) {
                            ExceptionLogger.log(e, new StringBuilder("Billing: exception "), "TrackyIAPActivity");
                        }
                    }
                    @Override
                    public void onSetupFinished(BillingOutcome billingResult) {
                        String bla = String.format("Billing: onBillingSetupFinished: %s (%d)", billingResult.message, billingResult.code);
                        Log.d("TrackyIAPActivity", bla);

                        // Code 0 is treated as a successful setup; any other code takes the
                        // failure branch.
                        if (billingResult.code == 0) {
                            Log.d("TrackyIAPActivity", "Billing: onBillingSetupFinished ok");

                            ArrayList<String> skuAllList = new ArrayList<String>();
                            skuAllList.add("noads_upgrade");

                            final List<String> skuList = new ArrayList<>(skuAllList);

                            // Purchases are checked first, so an existing purchase skips the
                            // details query entirely.
                            checkPurchases();

                            if (!App.hasLicense()) {

                                detailsView.setVisibility(View.VISIBLE);

                                BillingClient client = billingClient;
                                SkuDetailsHandler skuDetailsHandler = new SkuDetailsHandler(this);
                                BillingClientImpl clientImpl = (BillingClientImpl) client;
                                // Same not-ready and empty-type handling as in checkPurchases, but
                                // failures are passed to skuDetailsHandler.onSkuDetails instead of
                                // being returned.
                                if (!clientImpl.isReady()) {
                                    skuDetailsHandler.onSkuDetails(BillingOutcomes.NOT_READY, null);
                                } else if (TextUtils.isEmpty("inapp")) {
                                    BillingLog.write("BillingClient", "Please fix the input params. SKU type can't be empty.");
                                    skuDetailsHandler.onSkuDetails(BillingOutcomes.EMPTY_SKU_TYPE, null);
                                } else {
                                    ArrayList<SkuEntry> skuEntries = new ArrayList<>();
                                    for (String sku : skuList) {
                                        // An empty SKU aborts with IllegalArgumentException; the
                                        // only entry here is "noads_upgrade".
                                        if (TextUtils.isEmpty(sku)) {
                                            throw new IllegalArgumentException("SKU must be set.");
                                        }
                                        skuEntries.add(new SkuEntry(sku));
                                    }
                                    // The details query gets a 30000 ms limit, with
                                    // SkuDetailsTimeout as the timeout callback. If g returns
                                    // null, the handler is told at once with the outcome from
                                    // clientImpl.f().
                                    if (clientImpl.g(new SkuDetailsQuery(clientImpl, "inapp", skuEntries, skuDetailsHandler), 30000L,
                                            new SkuDetailsTimeout(skuDetailsHandler), clientImpl.d()) == null) {
                                        skuDetailsHandler.onSkuDetails(clientImpl.f(), null);
                                    }
                                }
                            }
                        } else {
                            // Clearing billingClient makes later checkPurchases calls do nothing
                            // and stops the reconnect loop. The details panel is still shown.
                            billingClient = null;
                            detailsView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } else {
                detailsView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("TrackyIAPActivity", "onResume");

        // Closes this screen once the license holds, for example on returning after a purchase.
        if(App.hasLicense()) {
            Log.d("TrackyIAPActivity", "finish");
            finish();
        }
    }
}
