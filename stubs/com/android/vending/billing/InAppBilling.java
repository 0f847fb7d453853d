/*
 * Stand-in for Google Play in-app billing. No store is reachable here, so every purchase comes back
 * unpaid.
 */
package com.android.vending.billing;

public class InAppBilling {
  public interface PurchaseListener {
    void onPurchaseFinished(String productId, boolean paid);
  }

  /** The app's public key, with which the store's answers would be verified. */
  public final String licenseKey;

  public InAppBilling(String licenseKey) {
    this.licenseKey = licenseKey;
  }

  public void purchase(String productId, PurchaseListener listener) {
    listener.onPurchaseFinished(productId, isPaid(productId));
  }

  /** The store's answer for this purchase: unpaid, as no store is reachable. */
  protected boolean isPaid(String productId) {
    return false;
  }
}
