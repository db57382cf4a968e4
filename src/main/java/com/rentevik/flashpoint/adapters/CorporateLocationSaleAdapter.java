/*
 * Displays sales summary cards, one per CurrentDataResponse, and forwards a tap on a card to a
 * registered listener. The store name on every card comes from SessionManager rather than from the
 * row data, so all cards show the same store and a tap reports that name. onCreateViewHolder
 * obtains the SessionManager that onBindViewHolder later reads, so binding relies on a holder
 * having been created first, as RecyclerView does.
 */
package com.rentevik.flashpoint.adapters;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentevik.flashpoint.R;
import com.rentevik.flashpoint.api.dashboard.CurrentDataResponse;
import com.rentevik.flashpoint.common.SessionManager;

import java.util.ArrayList;

/**
 * A {@link RecyclerView.Adapter} that can display a {@link CurrentDataResponse} and makes a call to the
 * specified {@link CorporateLocationSaleAdapter.OnSalesItemActionListener}.
 * <p/>
 */
public class CorporateLocationSaleAdapter extends RecyclerView.Adapter<CorporateLocationSaleAdapter.ViewHolder> {
    /**
     * Backing list, used as passed in; getItemCount and binding read it directly, so changes to
     * the caller's list show after a notify call.
     */
    private ArrayList<CurrentDataResponse> mSales;
    private final TypedValue mTypedValue = new TypedValue();
    private int mBackground;

    private OnSalesItemActionListener mListener;
    private SessionManager sm;

    public CorporateLocationSaleAdapter(ArrayList<CurrentDataResponse> items) {
        mSales = items;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout layoutContainer;
        private LinearLayout layoutStore;
        private RelativeLayout layoutInvoice;
        TextView txtAmountAverage;
        TextView txtNumTickets;
        TextView txtAmountLargest;
        TextView txtAmountGrandTotal;
        TextView txtAmountTotalRed;
        View separatorWhite;
        TextView txtStore;
        TextView txtRevenue;
        TextView txtTax;

        public ViewHolder(View view) {
            super(view);
            layoutContainer = (RelativeLayout) view.findViewById(R.id.rootLayout);
            layoutStore = (LinearLayout) view.findViewById(R.id.layoutStore);
            layoutInvoice = (RelativeLayout) view.findViewById(R.id.layoutInvoice);
            txtAmountAverage = (TextView) view.findViewById(R.id.txtAmountAverage);
            txtNumTickets = (TextView) view.findViewById(R.id.txtNumTickets);
            txtAmountLargest = (TextView) view.findViewById(R.id.txtAmountLargest);
            txtAmountGrandTotal = (TextView) view.findViewById(R.id.txtAmountGrandTotal);
            txtAmountTotalRed = (TextView) view.findViewById(R.id.txtAmountTotalRed);
            separatorWhite = view.findViewById(R.id.separatorWhite);
            txtStore = (TextView) view.findViewById(R.id.txtStore);
        }

        @Override
        public String toString() {
            return super.toString() + " '";
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_sales, parent, false);
        parent.getContext().getTheme().resolveAttribute(
                R.attr.selectableItemBackground, mTypedValue, true);
        view.setBackgroundResource(mTypedValue.resourceId);
        // Stored in a field for onBindViewHolder, which reads the current location name from it.
        sm = SessionManager.getInstance(parent.getContext());
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Read once per bind and captured by the click listener, so a tap reports the name that
        // was current at bind time.
        final String storeName = sm.getLocationName();
        final CurrentDataResponse currentDataResponse = mSales.get(position);

        // The white separator is hidden above the first card only; the else branch restores it on
        // recycled holders that were once at position 0.
        if(position == 0) {
            holder.separatorWhite.setVisibility(View.GONE);
        } else {
            holder.separatorWhite.setVisibility(View.VISIBLE);
        }
        holder.txtStore.setText(storeName);
        // Amounts get a dollar prefix and are otherwise shown as the response returns them; a
        // value of "12.50" displays as "$12.50".
        holder.txtAmountAverage.setText("$" + currentDataResponse.getTicketAverage());
        holder.txtAmountLargest.setText("$" + currentDataResponse.getLargestTicket());
        // The ticket count is set without the dollar prefix.
        holder.txtNumTickets.setText(currentDataResponse.getTotalTickets());
        holder.txtAmountGrandTotal.setText("$" + currentDataResponse.getGrandTotal());
        holder.txtAmountTotalRed.setText("$" + currentDataResponse.getTotalRed());
        holder.layoutContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mListener) {
                    mListener.onStoreClicked(storeName);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mSales.size();
    }


    public void setOnSalesItemActionListener(OnSalesItemActionListener listener){
        this.mListener = listener;
    }

    public interface OnSalesItemActionListener {
        void onStoreClicked(String storeName);
    }

}
