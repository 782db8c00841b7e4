/*
 * Keeps one process-wide listener slot, created lazily by the first getInstance call; a later
 * setListener call replaces the earlier listener, and it stays stored until replaced.
 */
package com.paytm.intentupi;

import com.paytm.intentupi.callbacks.SetPaytmUpiSdkListener;

/**
 * Holds the merchant's listener between PaytmIntentUpiSdk and UpiOptionsActivity.
 */
public class SingletonClass {

    private static SingletonClass instance;
    private SetPaytmUpiSdkListener listener;

    private SingletonClass(){
    }

    /**
     * Synchronized so two threads making the first call at once cannot create two instances.
     */
    public static synchronized SingletonClass getInstance(){
        if(instance == null){
            instance = new SingletonClass();
        }
        return instance;
    }

    public SetPaytmUpiSdkListener getListener() {
        return listener;
    }

    public void setListener(SetPaytmUpiSdkListener listener) {
        this.listener = listener;
    }
}
