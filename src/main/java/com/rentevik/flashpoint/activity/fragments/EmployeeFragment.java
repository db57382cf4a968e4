/*
 * Fragment that lists per-employee figures in a RecyclerView for one mode, which newInstance
 * passes in the arguments. While the fragment is attached it is registered with EventBus. A
 * DataLoadEvent whose mode matches, ignoring case, replaces the contents of the shared list. The
 * adapter wraps that same list, so notifyDataSetChanged shows the new rows.
 */
package com.rentevik.flashpoint.activity.fragments;

import android.content.Context;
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
import android.widget.TextView;

import com.rentevik.flashpoint.R;
import com.rentevik.flashpoint.api.dashboard.EmployeeDataResponse;
import com.rentevik.flashpoint.common.DataLoadEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A simple {@link Fragment} subclass.
 */
public class EmployeeFragment extends Fragment {

    /**
     * Argument key that newInstance writes and onCreate reads.
     */
    private static final String MODE = "mode";

    /**
     * Each incoming event's mode is compared with this value, ignoring case.
     */
    private String mode;
    private EmpAdapter employeeAdapter;

    private RecyclerView mRecyclerView;
    /**
     * The adapter holds this exact list, so the rows shown change only when this list is changed
     * in place.
     */
    ArrayList<EmployeeDataResponse> employeeDataResponses = new ArrayList<>();

    public EmployeeFragment() {
        // Required empty public constructor
    }

    /**
     * The mode goes into the arguments bundle, so it is restored when the system re-creates the
     * fragment.
     */
    public static EmployeeFragment newInstance(String mode) {
        EmployeeFragment fragment = new EmployeeFragment();
        Bundle args = new Bundle();
        args.putString(MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mode = getArguments().getString(MODE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same layout and list id as SalesFragment and ScannerAdapter.
        View view = inflater.inflate(R.layout.fragment_sales_n_employees, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.listSales);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter receives the field itself, not a copy.
        employeeAdapter = new EmpAdapter(employeeDataResponses);
        mRecyclerView.setAdapter(employeeAdapter);
        return view;
    }

    /**
     * Runs on the main thread. Events for another mode, or with a null employee list, are ignored
     * and leave the current rows in place.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DataLoadEvent dataLoadEvent) {
        if (mode.equalsIgnoreCase(dataLoadEvent.getMode())) {
            if (dataLoadEvent.getEmployeeDataResponses() != null) {
                employeeDataResponses.clear();
                employeeDataResponses.addAll(dataLoadEvent.getEmployeeDataResponses());
                // employeeAdapter is null until onCreateView, which then builds it on this list.
                if (employeeAdapter != null)
                    employeeAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration is tied to attach and detach, so events arrive only while the fragment is
        // attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Binds each EmployeeDataResponse to a list_item_employee row.
     */
    private class EmpAdapter extends RecyclerView.Adapter<EmpAdapter.ViewHolder> {

        private final TypedValue mTypedValue = new TypedValue();
        private int mBackground;
        private ArrayList<EmployeeDataResponse> employeeItems;

        private EmpAdapter(ArrayList<EmployeeDataResponse> employeeItems) {
            this.employeeItems = employeeItems;
            // Resolves the theme's selectableItemBackground to a resource id that every row uses
            // as its background; this needs the fragment's context, so the adapter must be built
            // while the fragment is attached.
            EmployeeFragment.this.getContext().getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            mBackground = mTypedValue.resourceId;
        }

        @Override
        public EmpAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_employee, parent, false);
            view.setBackgroundResource(mBackground);
            return new EmpAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            EmployeeDataResponse employeeData = employeeItems.get(position);

            // The first row hides its separator so that dividers appear only between rows; both
            // cases are set because holders are recycled across positions.
            if (position == 0) {
                holder.separatorWhite.setVisibility(View.GONE);
            } else {
                holder.separatorWhite.setVisibility(View.VISIBLE);
            }

            // Money values are the getter results with "$" added in front and no number
            // formatting.
            holder.txtAmountAverage.setText("$" + employeeData.getEmployeeAverage());
            holder.txtAmountLargest.setText("$" + employeeData.getEmployeeLargest());
            holder.txtNumTickets.setText(employeeData.getEmployeeTickets());
            holder.txtAmountGrandTotal.setText("$" + employeeData.getEmployeeRevenue());
            holder.txtAmountTotalRed.setText("$" + employeeData.getTotalRed());
            holder.txtEmployee.setText(employeeData.getEmployee());
        }

        @Override
        public int getItemCount() {
            return employeeItems.size();
        }

        /**
         * Caches the row's child views once per inflated row.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            private RelativeLayout layoutContainer;
            private LinearLayout layoutStore;
            private RelativeLayout layoutInvoice;

            TextView txtAmountAverage, txtNumTickets, txtAmountLargest, txtAmountGrandTotal, txtAmountTotalRed, txtEmployee;
            View separatorWhite;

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
                txtEmployee = view.findViewById(R.id.txtEmployee);


                separatorWhite = view.findViewById(R.id.separatorWhite);
            }

            @Override
            public String toString() {
                return super.toString() + " '";
            }
        }
    }
}
