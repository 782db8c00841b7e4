/*
 * Shows the apps that can open a UPI payment link and hands the link to the one the user taps.
 * onCreate reads the "data" and "amount" extras, and getUpiAppsInstalled queries the package
 * manager, builds UpiOptionsModel rows and attaches an adapter whose click launches the chosen app
 * for a result. onActivityResult then notifies the listener stored in SingletonClass and closes
 * the screen, while onStop closes it early if the user leaves before picking an app.
 */
package com.paytm.intentupi.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.paytm.intentupi.R;
import com.paytm.intentupi.SingletonClass;
import com.paytm.intentupi.adapter.UpiOptionsAdapter;
import com.paytm.intentupi.callbacks.SetOnItemClickListener;
import com.paytm.intentupi.models.UpiOptionsModel;

import java.util.ArrayList;
import java.util.List;

public class UpiOptionsActivity extends AppCompatActivity {

    private RecyclerView rvApps;
    /**
     * Ties the launch in the click handler to the check in onActivityResult.
     */
    private static final int UPI_TRANSACTION_REQUEST_CODE = 10;
    private ArrayList<UpiOptionsModel> upiOptionsModels = new ArrayList<>();
    private String deepLink;
    private boolean isPaymentAppOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upi_options);
        rvApps = findViewById(R.id.rv_apps);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getResources().getString(R.string.paytm_intent_payment_options));

        deepLink = getIntent().getStringExtra("data");

        ((TextView)findViewById(R.id.txtAmount)).setText(getResources().getString(R.string.paytm_intent_amount,getIntent().getStringExtra("amount")));

        rvApps.setLayoutManager(new LinearLayoutManager(this));

        getUpiAppsInstalled();
    }

    /**
     * Get all upi apps installed in the user's device, with Paytm listed first.
     *
     */
    private void getUpiAppsInstalled(){
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setData(Uri.parse(deepLink));

        List<ResolveInfo> list = getPackageManager().queryIntentActivities(i, 0);

        for (ResolveInfo resolveInfo : list) {
            // Matching this package puts its row at index 0 ahead of all others; if it exposes two
            // matching activities, the one seen later lands above the earlier one.
            if("net.one97.paytm".equalsIgnoreCase(resolveInfo.activityInfo.packageName)){
                upiOptionsModels.add(0, new UpiOptionsModel(resolveInfo,resolveInfo.loadLabel(getPackageManager()).toString(),resolveInfo.loadIcon(getPackageManager())));
            }else {
                upiOptionsModels.add(new UpiOptionsModel(resolveInfo,resolveInfo.loadLabel(getPackageManager()).toString(),resolveInfo.loadIcon(getPackageManager())));
            }
        }

        rvApps.setAdapter(new UpiOptionsAdapter(upiOptionsModels, new SetOnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                ActivityInfo activityInfo = upiOptionsModels.get(position).getResolveInfo().activityInfo;
                // An explicit component makes the tapped app, not a system chooser, receive the
                // link.
                ComponentName name=new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                Intent startActivityIntent = new Intent(android.content.Intent.ACTION_VIEW);
                startActivityIntent.setData(Uri.parse(deepLink));
                startActivityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                startActivityIntent.setComponent(name);
                // Set before launching because leaving for the payment app triggers onStop, which
                // would otherwise finish this activity and lose the result callback.
                isPaymentAppOpen = true;
                startActivityForResult(startActivityIntent, UPI_TRANSACTION_REQUEST_CODE);
            }
        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == UPI_TRANSACTION_REQUEST_CODE){
            // Called for any result code, and data is not read, so the listener learns only that
            // the payment app returned, not how the payment ended.
            SingletonClass.getInstance().getListener().onTransactionComplete();
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Until an app is tapped, any move to the background, such as pressing Home, ends this
        // screen.
        if(!isPaymentAppOpen)
            finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
