/*
 * Tests the SDK under Robolectric, with the test class itself acting as the merchant listener.
 * Each callback appends a string to events, so assertions check exactly which callbacks fired and
 * in what order. Helpers register fake UPI apps in the shadow package manager, build a themed
 * merchant activity and capture the intent that startTransaction launches. The cases cover the
 * built link and its percent-encoding, pass-through of a ready link, app ordering and result
 * handling on the options screen, the no-app fallbacks, validation errors and a null listener.
 */
package com.paytm.intentupi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaytmIntentUpiSdkTest implements SetPaytmUpiSdkListener {

    /**
     * The invalid-link cases are made from this by string replacement, so each replaced fragment
     * must appear in it exactly as written.
     */
    static final String LINK = "upi://pay?pa=shop@bank&pn=Shop&mc=5411&tr=T1&am=10.00";
    /**
     * JUnit creates a new instance for each test method, so every test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    @Override
    public void onTransactionComplete() {
        events.add("complete");
    }

    @Override
    public void onError(PaytmResponseCode code, String message) {
        events.add(code + ": " + message);
    }

    /** Registers an app that opens upi: links, as an installed UPI app does. */
    static void installUpiApp(String packageName) throws Exception {
        // The filter matches ACTION_VIEW with the DEFAULT category and the upi scheme, so a view
        // intent for a upi: URI resolves to this activity.
        ComponentName component = new ComponentName(packageName, packageName + ".PayActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("upi");
        // The component is added first so that attaching the filter to it can succeed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /** The merchant's screen. */
    static AppCompatActivity merchant() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup runs onCreate, because AppCompatActivity needs an
        // AppCompat theme at that point.
        controller.get().setTheme(R.style.Theme_AppCompat_Light);
        return controller.setup().get();
    }

    private Intent startWith(PaytmIntentUpiSdk.PaytmIntentUpiSdkBuilder builder) {
        AppCompatActivity merchant = merchant();
        builder.build().startTransaction(merchant);
        // Returns null when the SDK launched nothing; the validation cases rely on that.
        return shadowOf(merchant).getNextStartedActivity();
    }

    private PaytmIntentUpiSdk.PaytmIntentUpiSdkBuilder builder(String... fields) {
        // Values map to the constructor in order: payee VPA, payee name, merchant code,
        // transaction ref id and amount. Fewer than five values throws
        // ArrayIndexOutOfBoundsException.
        return new PaytmIntentUpiSdk.PaytmIntentUpiSdkBuilder(fields[0], fields[1], fields[2], fields[3], fields[4], this);
    }

    @Test
    public void payWithFieldsOpensOptionsWithTheBuiltLink() throws Exception {
        installUpiApp("com.bank.upi");
        PaytmIntentUpiSdk sdk = builder("shop@bank", "Corner Shop", "5411", "T1", "10.00")
                .setTransactionNote("Tea").setMinimumAmount("5.00").setCurrency("INR").setTxnRefUrl("https://shop.in/t1").build();
        AppCompatActivity merchant = merchant();
        // One built instance is started twice; the second launch, read afterwards, must carry the
        // same link.
        sdk.startTransaction(merchant);
        sdk.startTransaction(merchant);
        Intent started = shadowOf(merchant).getNextStartedActivity();

        assertEquals(UpiOptionsActivity.class.getName(), started.getComponent().getClassName());
        // Expected encoding: @ becomes %40, the space becomes %20, and in the URL : and / become
        // %3A and %2F. The optional fields follow am in the order tn, mam, cu, url.
        String link = "upi://pay?pa=shop%40bank&pn=Corner%20Shop&mc=5411&tr=T1&am=10.00&tn=Tea&mam=5.00&cu=INR"
                + "&url=https%3A%2F%2Fshop.in%2Ft1";
        assertEquals(link, started.getStringExtra("data"));
        assertEquals(link, shadowOf(merchant).getNextStartedActivity().getStringExtra("data"));
        // The amount also travels as its own extra, separate from the link.
        assertEquals("10.00", started.getStringExtra("amount"));
        assertTrue(events.isEmpty());
    }

    @Test
    public void payWithLinkPassesItOnUnchanged() throws Exception {
        installUpiApp("com.bank.upi");
        // With only a link set, null fields still lead to a launch whose data equals LINK
        // character for character.
        Intent started = startWith(builder(null, null, null, null, null).setGenericDeepLink(LINK));

        assertEquals(LINK, started.getStringExtra("data"));
    }

    @Test
    public void optionsScreenListsAppsPaytmFirstAndOpensThePickedOne() throws Exception {
        installUpiApp("com.bank.upi");
        installUpiApp("net.one97.paytm");
        Intent started = startWith(builder("shop@bank", "Shop", "5411", "T1", "10.00"));
        ActivityController<UpiOptionsActivity> controller = Robolectric.buildActivity(UpiOptionsActivity.class, started).setup();
        UpiOptionsActivity options = controller.get();
        RecyclerView apps = options.findViewById(R.id.rv_apps);
        // Layout creates the row views, so child 0 exists and can be clicked.
        apps.measure(0, 0);
        apps.layout(0, 0, 480, 800);

        assertEquals("Payment options", options.getTitle().toString());
        assertEquals(options.getString(R.string.paytm_intent_amount, "10.00"),
                ((TextView) options.findViewById(R.id.txtAmount)).getText().toString());
        assertEquals(2, apps.getAdapter().getItemCount());
        // Child 0 belongs to net.one97.paytm even though that app was installed second, so that
        // package is listed first whatever the install order.
        apps.getChildAt(0).performClick();
        // The picked app is opened for a result, which is how receiveResult later reaches the
        // options screen.
        ShadowActivity.IntentForResult opened = shadowOf(options).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, opened.intent.getAction());
        assertEquals("net.one97.paytm", opened.intent.getComponent().getPackageName());
        assertEquals(started.getStringExtra("data"), opened.intent.getDataString());
        // Pausing and stopping, as happens when the UPI app takes the foreground, must neither
        // report completion nor finish the screen.
        controller.pause().stop();
        assertTrue(events.isEmpty() && !options.isFinishing());
        // The activity result alone triggers onTransactionComplete and finishes the screen; here
        // it is RESULT_OK with no data.
        shadowOf(options).receiveResult(opened.intent, Activity.RESULT_OK, null);
        assertEquals(List.of("complete"), events);
        assertTrue(options.isFinishing());

        options = Robolectric.buildActivity(UpiOptionsActivity.class, started).setup().get();
        // A fresh screen also finishes on the toolbar's home item.
        shadowOf(options).clickMenuItem(android.R.id.home);
        assertTrue(options.isFinishing());
    }

    @Test
    public void noUpiAppShowsBottomSheetOrToast() {
        AppCompatActivity merchant = merchant();
        builder("shop@bank", "Shop", "5411", "T1", "10.00").build().startTransaction(merchant);
        // The sheet's fragment transaction runs on the main looper, so the looper is idled before
        // the lookup; the same applies after the dismiss.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) merchant.getSupportFragmentManager().findFragmentByTag("NoPspFoundBottomSheet");
        assertTrue(sheet.getDialog().isShowing());
        sheet.getDialog().findViewById(R.id.btnClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(merchant.getSupportFragmentManager().findFragmentByTag("NoPspFoundBottomSheet"));

        // Started from the application context instead of an activity, the same no-app case shows
        // a toast rather than the sheet.
        builder("shop@bank", "Shop", "5411", "T1", "10.00").build().startTransaction(RuntimeEnvironment.getApplication());
        assertEquals("No UPI app found on this device", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(merchant).getNextStartedActivity());
    }

    @Test
    public void invalidFieldOrLinkReportsErrorAndStartsNothing() throws Exception {
        installUpiApp("com.bank.upi");
        // Each case is {field index, bad value, expected message}. The other fields keep valid
        // values, so only one field is wrong per case; for example, both a second @ and an empty
        // part after @ are rejected as a VPA.
        String[][] fieldCases = {{"0", "shop@bank@x", "Invalid PayeeVpa"}, {"0", "shop@", "Invalid PayeeVpa"},
                {"1", "", "Invalid PayeeName"}, {"2", "", "Invalid Merchant Code"}, {"3", "", "Invalid TransactionRefId"},
                {"4", "10.5", "Invalid Amount. It should be upto 2 decimal places"}};
        for (String[] fieldCase : fieldCases) {
            // A fresh array on each pass keeps one case's bad value out of the next.
            String[] fields = {"shop@bank", "Shop", "5411", "T1", "10.00"};
            fields[Integer.parseInt(fieldCase[0])] = fieldCase[1];
            assertNull(startWith(builder(fields)));
            // remove(0) consumes the reported error, and the final isEmpty check proves that no
            // extra callbacks fired.
            assertEquals("INVALID_PARAM: " + fieldCase[2], events.remove(0));
        }
        // Each case is {fragment of LINK, replacement, message}. Replacing mc=5411 with x= removes
        // the mc key entirely rather than leaving it empty.
        String[][] linkCases = {{"upi://pay", "upi://collect", "Invalid Deeplink"}, {"pa=shop@bank", "pa=shop", "Invalid PayeeVpa"},
                {"pn=Shop", "pn=", "Invalid PayeeName"}, {"mc=5411", "x=", "Invalid Merchant Code"},
                {"tr=T1", "tr=", "Invalid TransactionRefId"}, {"am=10.00", "am=10", "Invalid Amount"}};
        for (String[] linkCase : linkCases) {
            assertNull(startWith(builder(null, null, null, null, null).setGenericDeepLink(LINK.replace(linkCase[0], linkCase[1]))));
            assertEquals("INVALID_PARAM: " + linkCase[2], events.remove(0));
        }
        assertTrue(events.isEmpty());
    }

    /**
     * The expected NullPointerException may come from build or from startTransaction; the test
     * does not distinguish which.
     */
    @Test(expected = NullPointerException.class)
    public void nullListenerThrows() {
        new PaytmIntentUpiSdk.PaytmIntentUpiSdkBuilder("shop@bank", "Shop", "5411", "T1", "10.00", null).build()
                .startTransaction(merchant());
    }
}
