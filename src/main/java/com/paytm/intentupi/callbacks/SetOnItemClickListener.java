/*
 * Callback for a tapped list row, given its view and position.
 */
package com.paytm.intentupi.callbacks;

import android.view.View;

public interface SetOnItemClickListener {

    void onClick(View view, int position);
}
