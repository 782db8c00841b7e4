package com.paytm.intentupi.callbacks;

/**
 * Implemented by the merchant's app to hear how the payment went.
 */
public interface SetPaytmUpiSdkListener {

    /**
     * A upi app was picked and opened with the payment link.
     */
    void onTransactionComplete();

    /**
     * @param code Why the payment could not start.
     * @param message Which parameter was wrong.
     */
    void onError(PaytmResponseCode code, String message);
}
