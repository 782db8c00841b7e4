/*
 * A bottom sheet fragment that inflates the no-app layout and dismisses itself when its close
 * control is tapped; the tests find it through the tag NoPspFoundBottomSheet.
 */
package com.paytm.intentupi.activities;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.paytm.intentupi.R;

/**
 * Tells the user that no upi app is installed; its button closes it.
 */
public class NoPspFoundBottomSheet extends BottomSheetDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment adds the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.bottom_sheet_no_psp, container, false);
        view.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
