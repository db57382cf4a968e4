/*
 * Fragment, not an adapter despite its name, that fills the shared sales list layout with six
 * blank Sales entries. A private inner adapter binds them into list_item_sales rows. Rows
 * alternate by position between a store layout and an invoice layout, each with its own background
 * color. No field of the Sales objects is read, so only their count affects the output.
 */
package com.rentevik.flashpoint.activity.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rentevik.flashpoint.R;
import com.rentevik.flashpoint.pojos.Sales;

import java.util.ArrayList;

public class ScannerAdapter extends Fragment {

    private RecyclerView mRecyclerView;
    private SalesAdapter salesAdapter;

    private ArrayList<Sales> mSales;

    public static ScannerAdapter newInstance() {
        ScannerAdapter fragment = new ScannerAdapter();
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_sales_n_employees, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.listSales);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Only the size of this list matters, since binding reads no Sales field; six entries give
        // three rows of each style.
        mSales = new ArrayList<>();
        mSales.add(new Sales());
        mSales.add(new Sales());
        mSales.add(new Sales());
        mSales.add(new Sales());
        mSales.add(new Sales());
        mSales.add(new Sales());

        salesAdapter = new SalesAdapter(mSales);
        mRecyclerView.setAdapter(salesAdapter);

        return view;
    }

    /**
     * Private inner adapter, separate from the com.rentevik.flashpoint.adapters.SalesAdapter that
     * SalesFragment uses.
     */
    private class SalesAdapter extends RecyclerView.Adapter<SalesAdapter.ViewHolder> {

        private final TypedValue mTypedValue = new TypedValue();
        private int mBackground;
        private ArrayList<Sales> mSales;

        private SalesAdapter(ArrayList<Sales> items) {
            mSales = items;
            // Resolves the theme's selectableItemBackground id for row backgrounds; this needs the
            // fragment's context.
            ScannerAdapter.this.getContext().getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            mBackground = mTypedValue.resourceId;
        }

        @Override
        public SalesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_sales, parent, false);
            view.setBackgroundResource(mBackground);
            return new SalesAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // Even positions (0, 2, 4) get the lighter color with the store layout, and odd
            // positions (1, 3, 5) get the other color with the invoice layout. Both visibilities
            // are set on every bind because recycled holders keep whatever state they had before.
            if (position % 2 == 0) {
                holder.layoutContainer.setBackgroundColor(0XFFD6E8F6);
                holder.layoutStore.setVisibility(View.VISIBLE);
                holder.layoutInvoice.setVisibility(View.GONE);
            } else {
                holder.layoutContainer.setBackgroundColor(0XFFC1DEF0);
                holder.layoutStore.setVisibility(View.GONE);
                holder.layoutInvoice.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return mSales.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private RelativeLayout layoutContainer;
            private LinearLayout layoutStore;
            private RelativeLayout layoutInvoice;

            public ViewHolder(View view) {
                super(view);
                // Each view is looked up once per holder, not on every bind.
                layoutContainer = view.findViewById(R.id.rootLayout);
                layoutStore = view.findViewById(R.id.layoutStore);
                layoutInvoice = view.findViewById(R.id.layoutInvoice);
            }

            @Override
            public String toString() {
                return super.toString() + " '";
            }
        }
    }

}
