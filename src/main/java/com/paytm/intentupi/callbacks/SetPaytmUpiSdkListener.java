package com.paytm.intentupi.callbacks;

/**
 * Implemented by the merchant's app to hear how the payment went.
 */
public interface SetPaytmUpiSdkListener {

    /**
     * The upi app that was picked came back from the payment.
     */
    void onTransactionComplete();

    /**
     * @param code Why the payment could not start.
     * @param message Which parameter was wrong.
     */
    void onError(PaytmResponseCode code, String message);
}
