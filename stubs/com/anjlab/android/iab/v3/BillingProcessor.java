// Stand-in for the in-app billing library (a billing service that cannot run here): it answers
// unpaid. Nothing is owned and purchase() buys nothing, unless a test's own call to
// recordPurchaseForTest has recorded that product; then purchase() reports it as bought.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingProcessor {
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    private static final Set<String> recordedForTest = new HashSet<>();
    private final Set<String> owned = new HashSet<>();
    private final IBillingHandler handler;

    public interface IBillingHandler {
        void onProductPurchased(String productId, PurchaseInfo details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    public interface IPurchasesResponseListener {
        void onPurchasesSuccess();

        void onPurchasesError();
    }

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
    }

    // For tests only: the next purchase of this product succeeds
    public static void recordPurchaseForTest(String productId) {
        recordedForTest.add(productId);
    }

    public void initialize() {
        handler.onBillingInitialized();
    }

    public void loadOwnedPurchasesFromGoogleAsync(IPurchasesResponseListener listener) {
        listener.onPurchasesSuccess();
    }

    public boolean purchase(Activity activity, String productId) {
        if (!recordedForTest.remove(productId)) {
            handler.onBillingError(BILLING_RESPONSE_RESULT_USER_CANCELED, null);
            return false;
        }
        owned.add(productId);
        handler.onProductPurchased(productId, new PurchaseInfo(productId));
        return true;
    }

    public void consumePurchaseAsync(String productId, IPurchasesResponseListener listener) {
        owned.remove(productId);
        listener.onPurchasesSuccess();
    }

    public List<String> listOwnedProducts() {
        return new ArrayList<>(owned);
    }

    public boolean isPurchased(String productId) {
        return owned.contains(productId);
    }

    public void release() {
    }
}
