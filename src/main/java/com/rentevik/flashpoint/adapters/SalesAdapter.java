/*
 * Shows one row per sales summary in a RecyclerView and reports taps on a row's store area to a
 * listener. onCreateViewHolder inflates the row, applies the theme's selectable background and
 * fetches the SessionManager that onBindViewHolder later reads. onBindViewHolder fills the ticket
 * and total fields and falls back to the session's location name when the item has none. It then
 * colors the row dark with white text when the item's location id equals the session's location
 * id, and light otherwise.
 */
package com.rentevik.flashpoint.adapters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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

public class SalesAdapter extends RecyclerView.Adapter<SalesAdapter.ViewHolder> {

    private final TypedValue mTypedValue = new TypedValue();
    private int mBackground;
    private OnSalesItemActionListener mListener;
    private ArrayList<CurrentDataResponse> mSales;
    private SessionManager sm;
    private boolean isFirst = true;

    private int selectedLocation = 0;

    /**
     * Stores the caller's list by reference, so the row count and contents follow that list.
     */
    public SalesAdapter(ArrayList<CurrentDataResponse> vals) {
        this.mSales = vals;
        isFirst = true;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_sales, parent, false);
        // The theme's selectableItemBackground is resolved into the shared mTypedValue on every
        // inflate, giving each row the standard touch feedback drawable.
        parent.getContext().getTheme().resolveAttribute(R.attr.selectableItemBackground,
                mTypedValue, true);
        view.setBackgroundResource(mTypedValue.resourceId);
        // sm is assigned here because it needs a Context. RecyclerView creates a holder before it
        // binds one, so sm is set by the time onBindViewHolder reads it.
        sm = SessionManager.getInstance(parent.getContext());
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Session location name, shown only when the item carries no name of its own.
        String locationName = sm.getLocationName();

        final CurrentDataResponse sales = mSales.get(position);
        // The first row hides its separator, so separators appear only between rows.
        if (position == 0) {
            holder.separatorWhite.setVisibility(View.GONE);
        } else {
            holder.separatorWhite.setVisibility(View.VISIBLE);
        }
        if (sales.getLocationName() != null) {
            holder.txtStore.setText(sales.getLocationName());
        } else {
            holder.txtStore.setText(locationName);
        }
        holder.txtAmountAverage.setText("$" + sales.getTicketAverage());
        holder.txtAmountLargest.setText("$" + sales.getLargestTicket());
        holder.txtNumTickets.setText(sales.getTotalTickets());

        // A null grand total is shown as "$0.00" rather than "$null"; total red below works the
        // same way.
        String temp_grand_total
                = sales.getGrandTotal() != null ? sales.getGrandTotal() : "0.00";
        holder.txtAmountGrandTotal.setText("$" + temp_grand_total);

        String temp_total_red
                = sales.getTotalRed() != null ? sales.getTotalRed() : "0.00";
        holder.txtAmountTotalRed.setText("$" + temp_total_red);

        if (position == selectedLocation) {
            holder.layoutContainer.setBackgroundColor(
                    holder.layoutContainer.getContext().getResources().getColor(R.color.orange));
        } else {
            holder.layoutContainer.setBackgroundColor(Color.parseColor("#BBDEEF"));
        }

        // Captures this row's item and passes its own location id and name to the listener. That
        // name can be null even when txtStore shows the session fallback. Nothing happens until a
        // listener is set.
        holder.layoutStore.setOnClickListener(view -> {
            if (mListener != null) {
                if (sm.isCorporateLogin()) {
                    mListener.onStoreClicked(sales.getLocationId(), sales.getLocationName());
                } else {
                    mListener.onStoreClicked(sales.getLocationId(), sales.getLocationName());
                }
            }
        });

        // Highlight the row of the currently selected location
        if (!TextUtils.isEmpty(sales.getLocationId()) && sales.getLocationId().equals(sm.getLocationId())) {
            // A match needs a non-empty item id equal to the session's id; all three layouts turn
            // dark blue and the store and label texts turn white.
            holder.layoutContainer.setBackgroundColor(Color.parseColor("#1b4567"));
            holder.layoutStore.setBackgroundColor(Color.parseColor("#1b4567"));
            holder.layoutInvoice.setBackgroundColor(Color.parseColor("#1b4567"));

            holder.txtStore.setTextColor(Color.WHITE);
            holder.txtAmountAverage.setTextColor(Color.WHITE);
            holder.txtNumTickets.setTextColor(Color.WHITE);
            holder.txtAmountLargest.setTextColor(Color.WHITE);
            holder.txtLabel1.setTextColor(Color.WHITE);
            holder.txtLabel2.setTextColor(Color.WHITE);
            holder.txtLabel3.setTextColor(Color.WHITE);
        } else {
            // Colors are set on every bind, not just on a match, because a recycled holder can
            // still carry the white-on-dark style from an earlier item.
            holder.layoutContainer.setBackgroundColor(Color.parseColor("#BBDEEF"));
            holder.layoutStore.setBackgroundColor(Color.parseColor("#d6e8f6"));
            holder.layoutInvoice.setBackgroundColor(Color.parseColor("#c1def0"));

            holder.txtStore.setTextColor(Color.parseColor("#333333"));
            holder.txtAmountAverage.setTextColor(Color.parseColor("#333333"));
            holder.txtNumTickets.setTextColor(Color.parseColor("#333333"));
            holder.txtAmountLargest.setTextColor(Color.parseColor("#333333"));
            holder.txtLabel1.setTextColor(Color.parseColor("#333333"));
            holder.txtLabel2.setTextColor(Color.parseColor("#333333"));
            holder.txtLabel3.setTextColor(Color.parseColor("#333333"));
        }
    }

    @Override
    public int getItemCount() {
        // Follows the current size of the list passed to the constructor.
        return mSales.size();
    }

    /**
     * A later call replaces the earlier listener; passing null makes taps do nothing.
     */
    public void setOnSalesItemActionListener(OnSalesItemActionListener listener) {
        mListener = listener;
    }

    /**
     * Of these callbacks, the adapter calls onStoreClicked, from the store area's click handler.
     */
    public interface OnSalesItemActionListener {
        void onLocationClicked(String locationId, String locationName);

        void onStoreClicked(String locationId, String locationName);
    }

    /**
     * Looks up each child view once per inflated row so that binding does not search the view tree
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout layoutContainer;
        private LinearLayout layoutStore;
        private RelativeLayout layoutInvoice;
        TextView txtTax, txtRevenue;

        TextView txtAmountAverage, txtNumTickets, txtAmountLargest;
        TextView txtAmountGrandTotal, txtAmountTotalRed;
        View separatorWhite;

        TextView txtStore, txtLabel1, txtLabel2, txtLabel3;

        public ViewHolder(View view) {
            super(view);
            layoutContainer = view.findViewById(R.id.rootLayout);
            layoutStore = view.findViewById(R.id.layoutStore);
            layoutInvoice = view.findViewById(R.id.layoutInvoice);
            txtAmountAverage = view.findViewById(R.id.txtAmountAverage);
            txtNumTickets = view.findViewById(R.id.txtNumTickets);
            txtAmountLargest = view.findViewById(R.id.txtAmountLargest);
            txtAmountGrandTotal = view.findViewById(R.id.txtAmountGrandTotal);
            txtAmountTotalRed = view.findViewById(R.id.txtAmountTotalRed);
            separatorWhite = view.findViewById(R.id.separatorWhite);
            txtStore = view.findViewById(R.id.txtStore);
            txtLabel1 = view.findViewById(R.id.label1);
            txtLabel2 = view.findViewById(R.id.label2);
            txtLabel3 = view.findViewById(R.id.label3);
        }

        @Override
        public String toString() {
            return super.toString() + " '";
        }
    }
}
