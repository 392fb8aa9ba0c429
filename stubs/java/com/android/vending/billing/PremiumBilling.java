// Stand-in for the Google Play in-app billing of the premium version (no store is reachable
// here): every purchase attempt answers "not paid", so the premium flag is never granted.
package com.android.vending.billing;

import android.app.Activity;

public class PremiumBilling {

    public interface PurchaseListener {
        void onPurchaseFinished(boolean paid);
    }

    public PremiumBilling(Activity activity) {
    }

    public void purchase(String sku, PurchaseListener listener) {
        listener.onPurchaseFinished(false);
    }
}
