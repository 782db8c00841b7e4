/*
 * Error codes for onError; INVALID_PARAM is the only one.
 */
package com.paytm.intentupi.callbacks;

public enum PaytmResponseCode {
    INVALID_PARAM
}
