/*
 * Runs the merchant-side flow end to end under Robolectric. Two fake UPI apps are registered, the
 * builder gets the payee fields plus a note and a currency, and startTransaction launches the
 * options screen from the merchant activity. The launched intent is taken from the shadow, and its
 * data extra is printed as the built link. That intent then starts a real UpiOptionsActivity,
 * whose list is laid out so that each app name can be printed. The listener only prints, and
 * nothing is asserted.
 */
package com.paytm.intentupi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.paytm.intentupi.activities.UpiOptionsActivity;
import com.paytm.intentupi.callbacks.PaytmResponseCode;
import com.paytm.intentupi.callbacks.SetPaytmUpiSdkListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The example: a merchant's screen takes a payment (mvn -B test -Dtest=MerchantExample). */
@RunWith(RobolectricTestRunner.class)
public class MerchantExample {

    @Test
    public void takePayment() throws Exception {
        PaytmIntentUpiSdkTest.installUpiApp("com.bank.upi");
        PaytmIntentUpiSdkTest.installUpiApp("net.one97.paytm");
        AppCompatActivity merchant = PaytmIntentUpiSdkTest.merchant();

        new PaytmIntentUpiSdk.PaytmIntentUpiSdkBuilder("shop@bank", "Corner Shop", "5411", "ORDER1", "149.00",
                new SetPaytmUpiSdkListener() {
                    @Override
                    public void onTransactionComplete() {
                        System.out.println("UPI app came back");
                    }

                    @Override
                    public void onError(PaytmResponseCode code, String message) {
                        System.out.println(code + ": " + message);
                    }
                }).setTransactionNote("Order 1").setCurrency("INR").build().startTransaction(merchant);

        // Returns null if the SDK launched nothing, in which case the next line would throw.
        Intent started = shadowOf(merchant).getNextStartedActivity();
        System.out.println("link: " + started.getStringExtra("data"));
        UpiOptionsActivity options = Robolectric.buildActivity(UpiOptionsActivity.class, started).setup().get();
        RecyclerView apps = options.findViewById(R.id.rv_apps);
        // The list is measured and laid out explicitly so its rows exist as children before they
        // are counted.
        apps.measure(0, 0);
        apps.layout(0, 0, 480, 800);
        for (int i = 0; i < apps.getChildCount(); i++) {
            System.out.println("app: " + ((TextView) apps.getChildAt(i).findViewById(R.id.txtAppName)).getText());
        }
    }
}
