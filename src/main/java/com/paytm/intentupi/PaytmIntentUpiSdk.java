/*
 * Builds a UPI payment link from merchant-supplied fields, or checks a ready-made one, and hands
 * it to the payment flow. The nested builder collects five required values plus optional ones, and
 * build() copies them into an instance whose constructor also passes the listener to
 * SingletonClass. startTransaction resets the shared Uri.Builder and runs validate() to produce
 * finalUpiString. It then asks the package manager which apps accept that link: if any do,
 * UpiOptionsActivity is launched with the link and amount as extras, otherwise a no-app bottom
 * sheet appears.
 */
package com.paytm.intentupi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.paytm.intentupi.activities.NoPspFoundBottomSheet;
import com.paytm.intentupi.activities.UpiOptionsActivity;
import com.paytm.intentupi.callbacks.PaytmResponseCode;
import com.paytm.intentupi.callbacks.SetPaytmUpiSdkListener;

import java.util.List;

public class PaytmIntentUpiSdk {

    private String payeeVpa;
    private String payeeName;
    private String merchantCode;
    private String transactionRefId;
    private String pspGeneratedId;
    private String note;
    private String amount;
    private String minimumAmount;
    private String currency;
    private String txnRefUrl;
    private String deepLink;

    /**
     * Set only by validate(), either to the supplied deep link or to the built link;
     * doPspAppExists and the launch extra both read it, so validate must run first.
     */
    private String finalUpiString;
    private SetPaytmUpiSdkListener listener;
    private Uri.Builder upiDeepLink = new Uri.Builder();

    private PaytmIntentUpiSdk(PaytmIntentUpiSdkBuilder paytmIntentUpiSdkBuilder){
        this.listener = paytmIntentUpiSdkBuilder.listener;
        this.payeeVpa = paytmIntentUpiSdkBuilder.payeeVpa;
        this.payeeName = paytmIntentUpiSdkBuilder.payeeName;
        this.merchantCode = paytmIntentUpiSdkBuilder.merchantCode;
        this.transactionRefId = paytmIntentUpiSdkBuilder.transactionRefId;
        this.pspGeneratedId = paytmIntentUpiSdkBuilder.pspGeneratedId;
        this.note = paytmIntentUpiSdkBuilder.note;
        this.amount = paytmIntentUpiSdkBuilder.amount;
        this.minimumAmount = paytmIntentUpiSdkBuilder.minimumAmount;
        this.currency = paytmIntentUpiSdkBuilder.currency;
        this.txnRefUrl = paytmIntentUpiSdkBuilder.txnRefUrl;
        this.deepLink = paytmIntentUpiSdkBuilder.deepLink;
        // The extras sent to UpiOptionsActivity are only the link and amount strings, so the
        // listener is stored in SingletonClass, where that activity reads it when the payment app
        // returns.
        SingletonClass.getInstance().setListener(listener);
    }

    /**
     * Initiate the upi payment process.
     * It lists the upi apps installed on the device that can handle the payment,
     * or shows a bottom sheet when there are none.
     * Invalid parameters are reported through the listener's onError.
     *
     * @param context The context.
     */
    public void startTransaction(Context context) throws IllegalArgumentException{
        // Resets scheme, authority and any query left from an earlier call, so a second
        // startTransaction on the same instance builds the link afresh instead of appending
        // duplicate pa, pn and other keys to the old ones.
        upiDeepLink.scheme("upi").authority("pay").clearQuery();
        if(validate()){
            if(doPspAppExists(context)){
                Intent intent = new Intent(context,UpiOptionsActivity.class);
                intent.putExtra("data",finalUpiString);
                intent.putExtra("amount",amount);
                context.startActivity(intent);
            }else{
                try {
                    NoPspFoundBottomSheet noPspFoundBottomSheet = new NoPspFoundBottomSheet();
                    noPspFoundBottomSheet.setCancelable(false);
                    // The cast needs an AppCompatActivity; any other Context, such as an
                    // application context, throws ClassCastException, which the catch below turns
                    // into a short Toast instead of the sheet.
                    FragmentTransaction ft = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
                    ft.add(noPspFoundBottomSheet, "NoPspFoundBottomSheet").commit();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, R.string.paytm_intent_no_psp_title, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Check if any upi app that can handle the payment link is installed on the device.
     *
     * @param context The context.
     */
    private boolean doPspAppExists(Context context) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setData(Uri.parse(finalUpiString));

        // Flags 0 lists the activities that accept ACTION_VIEW on this upi URI; UpiOptionsActivity
        // repeats the same query to build its list of choices.
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(i, 0);

        // check if intent resolves
        if (list != null && list.size() != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Validate all the parameters and build the final upi link.
     *
     * @exception NullPointerException if the listener is null.
     */
    private boolean validate() throws IllegalArgumentException {
        // Checked before anything else because without a listener there is no way to report an
        // error, so this case throws instead of returning false.
        if(listener == null){
            throw new NullPointerException("SetPaytmUpiSdkListener cannot be null");
        }
        // A non-empty deep link takes precedence: the individual fields are then ignored entirely,
        // and the link is passed on unchanged if it checks out.
        if(!TextUtils.isEmpty(deepLink)){
            if(isDeepLinkValid(deepLink)){
                finalUpiString = deepLink;
                return true;
            }else {
                return false;
            }
        }
        // Checks run in a fixed order pa, pn, mc, tr, am and stop at the first failure, so the
        // listener gets exactly one error per call; parameters appended before the failure stay in
        // upiDeepLink until the next clearQuery.
        if(TextUtils.isEmpty(payeeVpa)||!isVpaValid(payeeVpa)){
            listener.onError(PaytmResponseCode.INVALID_PARAM,"Invalid PayeeVpa");
            return false;
        }else {
            upiDeepLink.appendQueryParameter("pa",payeeVpa);
        }

        if(TextUtils.isEmpty(payeeName)){
            listener.onError(PaytmResponseCode.INVALID_PARAM,"Invalid PayeeName");
            return false;
        }else {
            upiDeepLink.appendQueryParameter("pn",payeeName);
        }

        if(TextUtils.isEmpty(merchantCode)){
            listener.onError(PaytmResponseCode.INVALID_PARAM,"Invalid Merchant Code");
            return false;
        }else {
            upiDeepLink.appendQueryParameter("mc",merchantCode);
        }

        if(TextUtils.isEmpty(transactionRefId)){
            listener.onError(PaytmResponseCode.INVALID_PARAM,"Invalid TransactionRefId");
            return false;
        }else {
            upiDeepLink.appendQueryParameter("tr",transactionRefId);
        }

        // A null amount is rejected here before isAmountValid would dereference it; an empty
        // string fails the pattern, so both give the same message.
        if(amount == null||!isAmountValid(amount)){
            listener.onError(PaytmResponseCode.INVALID_PARAM,"Invalid Amount. It should be upto 2 decimal places");
            return false;
        }else {
            upiDeepLink.appendQueryParameter("am",amount);
        }

        // Optional values are appended only when non-empty and are not format-checked; for example
        // minimumAmount "5" is sent as mam=5 even though am would reject it.
        if(!TextUtils.isEmpty(pspGeneratedId)){
            upiDeepLink.appendQueryParameter("tid",pspGeneratedId);
        }

        if(!TextUtils.isEmpty(note)){
            upiDeepLink.appendQueryParameter("tn",note);
        }

        if(!TextUtils.isEmpty(minimumAmount)){
            upiDeepLink.appendQueryParameter("mam",minimumAmount);
        }

        if(!TextUtils.isEmpty(currency)){
            upiDeepLink.appendQueryParameter("cu",currency);
        }

        if(!TextUtils.isEmpty(txnRefUrl)){
            upiDeepLink.appendQueryParameter("url",txnRefUrl);
        }

        // appendQueryParameter encodes each value, so a payee name such as "A & B" appears as
        // pn=A%20%26%20B in the final string.
        finalUpiString = upiDeepLink.build().toString();

        return true;
    }

    /**
     * Validate if Deeplink is valid or not.
     *
     * @param deepLink The dynamic deeplink for upi.
     */
    private boolean isDeepLinkValid(String deepLink) {
        if(!deepLink.startsWith("upi://pay?")){
            listener.onError(PaytmResponseCode.INVALID_PARAM,"Invalid Deeplink");
            return false;
        }else {
            Uri uri = Uri.parse(deepLink);

            // getQueryParameter returns decoded values; only pa, pn, mc, tr and am are required,
            // and any other keys stay as the caller wrote them.
            String payeeVpa = uri.getQueryParameter("pa");
            if(TextUtils.isEmpty(payeeVpa)||!isVpaValid(payeeVpa)) {
                listener.onError(PaytmResponseCode.INVALID_PARAM,"Invalid PayeeVpa");
                return false;
            }

            String payeeName = uri.getQueryParameter("pn");
            if(TextUtils.isEmpty(payeeName)) {
                listener.onError(PaytmResponseCode.INVALID_PARAM,"Invalid PayeeName");
                return false;
            }

            String merCode = uri.getQueryParameter("mc");
            if(TextUtils.isEmpty(merCode)) {
                listener.onError(PaytmResponseCode.INVALID_PARAM,"Invalid Merchant Code");
                return false;
            }

            String transactionRefId = uri.getQueryParameter("tr");
            if(TextUtils.isEmpty(transactionRefId)) {
                listener.onError(PaytmResponseCode.INVALID_PARAM,"Invalid TransactionRefId");
                return false;
            }

            String amount = uri.getQueryParameter("am");
            if(TextUtils.isEmpty(amount)||!isAmountValid(amount)) {
                listener.onError(PaytmResponseCode.INVALID_PARAM,"Invalid Amount");
                return false;
            }
        }
        return true;
    }

    /**
     * Validate transaction amount format (digits with exactly 2 decimal places).
     *
     * @param value The transaction amount.
     */
    private boolean isAmountValid(String value){
        // The whole string must be one or more digits, a dot and exactly two digits: "10.00" and
        // "0.50" pass, while "10", "10.5", ".50" and "1,000.00" fail.
        if(value.matches("^\\d+\\.\\d{2}$"))
            return  true;
        else
            return  false;
    }

    /**
     * Validate VPA provided: exactly one '@' and not at the end.
     *
     * @param vpa The VPA of the merchant.
     */
    private boolean isVpaValid(String vpa){
        if(TextUtils.isEmpty(vpa)||vpa.endsWith("@")){
            return false;
        }

        // After the empty and trailing-'@' checks, counting '@' rejects addresses with none or
        // several: "shop@bank" gives 1 and passes, "shop" gives 0 and "a@b@c" gives 2, both
        // failing.
        int counter = 0;

        for(int i = 0; i<vpa.length();i++){
            if(vpa.charAt(i)=='@')
                counter++;
        }

        return (counter==1);
    }

    /**
     * Required values come through the constructor and optional ones through chained setters that
     * return this; nothing is checked until startTransaction runs validate on the built instance.
     */
    public static class PaytmIntentUpiSdkBuilder{

        private String payeeVpa;
        private String payeeName;
        private String merchantCode;
        private String transactionRefId;
        private String pspGeneratedId;
        private String note;
        private String amount;
        private String minimumAmount;
        private String currency;
        private String txnRefUrl;
        private String deepLink;
        private SetPaytmUpiSdkListener listener;

        /**
         * @param payeeVpa VPA/UPI Address of the payee.
         * @param payeeName Name of the payee.
         * @param merchantCode Merchant code.
         * @param transactionRefId Transaction reference id.
         * @param amount Transaction amount with 2 decimal places.
         * @param listener SetPaytmUpiSdkListener callback for transaction.
         */
        public PaytmIntentUpiSdkBuilder(String payeeVpa,String payeeName,String merchantCode,String transactionRefId,String amount,SetPaytmUpiSdkListener listener){
            this.payeeVpa = payeeVpa;
            this.payeeName = payeeName;
            this.merchantCode = merchantCode;
            this.transactionRefId = transactionRefId;
            this.amount = amount;
            this.listener = listener;
        }

        /**
         * @param pspGeneratedId PSP generated id.
         */
        public PaytmIntentUpiSdkBuilder setPspGeneratedId(String pspGeneratedId){
            this.pspGeneratedId = pspGeneratedId;
            return this;
        }

        /**
         * @param note Transaction note.
         */
        public PaytmIntentUpiSdkBuilder setTransactionNote(String note){
            this.note = note;
            return this;
        }

        /**
         * @param minimumAmount Minimum amount.
         */
        public PaytmIntentUpiSdkBuilder setMinimumAmount(String minimumAmount){
            this.minimumAmount = minimumAmount;
            return this;
        }

        /**
         * @param currency Currency code e.g.: "INR".
         */
        public PaytmIntentUpiSdkBuilder setCurrency(String currency){
            this.currency = currency;
            return this;
        }

        /**
         * @param url Transaction reference URL.
         */
        public PaytmIntentUpiSdkBuilder setTxnRefUrl(String url){
            this.txnRefUrl = url;
            return this;
        }

        /**
         * @param deepLink A complete upi://pay deep link, used instead of the individual parameters.
         */
        public PaytmIntentUpiSdkBuilder setGenericDeepLink(String deepLink){
            this.deepLink = deepLink;
            return this;
        }

        public PaytmIntentUpiSdk build(){
            return new PaytmIntentUpiSdk(this);
        }
    }

}
