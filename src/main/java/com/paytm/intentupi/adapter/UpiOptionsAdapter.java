/*
 * Binds a list of UPI app entries into RecyclerView rows that show each app's icon and name, and
 * forwards row taps to a SetOnItemClickListener with the row's position. The constructor keeps a
 * reference to the caller's list rather than a copy, so getItemCount and binding always read its
 * current contents.
 */
package com.paytm.intentupi.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.paytm.intentupi.R;
import com.paytm.intentupi.callbacks.SetOnItemClickListener;
import com.paytm.intentupi.models.UpiOptionsModel;

import java.util.ArrayList;

public class UpiOptionsAdapter extends RecyclerView.Adapter<UpiOptionsAdapter.ViewHolder> {

    private ArrayList<UpiOptionsModel> upiOptionsModels;
    private SetOnItemClickListener listener;

    public UpiOptionsAdapter(ArrayList<UpiOptionsModel> upiOptionsModels, SetOnItemClickListener listener){
        this.upiOptionsModels = upiOptionsModels;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upi_option, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        UpiOptionsModel upiOptionsModel = upiOptionsModels.get(position);
        holder.imgAppIcon.setImageDrawable(upiOptionsModel.getIcon());
        holder.txtAppName.setText(upiOptionsModel.getName());
        // A new click listener is attached on every bind because holders are recycled for other
        // positions.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the row is tapped rather than captured at bind time,
                // so it stays correct if rows shift later; it is RecyclerView.NO_POSITION (-1)
                // while a row is being removed.
                listener.onClick(view, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return upiOptionsModels.size();
    }

    /**
     * Looks up the two child views once per holder, so binding does not call findViewById again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imgAppIcon;
        private TextView txtAppName;

        ViewHolder(View itemView) {
            super(itemView);
            imgAppIcon = itemView.findViewById(R.id.imgAppIcon);
            txtAppName = itemView.findViewById(R.id.txtAppName);
        }
    }
}
