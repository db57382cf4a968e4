/*
 * Fragment that lists current sales per location for one mode. Its rows come from DataLoadEvents
 * delivered through EventBus while the fragment is attached. A tap on a row saves the location
 * name and id in SessionManager. It then posts a SalesClickEvent that carries this mode and
 * whether a location or a store was tapped.
 */
package com.rentevik.flashpoint.activity.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rentevik.flashpoint.R;
import com.rentevik.flashpoint.adapters.SalesAdapter;
import com.rentevik.flashpoint.api.dashboard.CurrentDataResponse;
import com.rentevik.flashpoint.common.DataLoadEvent;
import com.rentevik.flashpoint.common.SalesClickEvent;
import com.rentevik.flashpoint.common.SessionManager;
import com.rentevik.flashpoint.pojos.CorporateLocationData;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SalesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SalesFragment extends Fragment {

    private static final String MODE = "mode";
    private String mode;

    private SalesAdapter salesAdapter;
    private RecyclerView mRecyclerView;
    /**
     * SalesAdapter is built on this list, so changes made to it in place are what the list shows.
     */
    ArrayList<CurrentDataResponse> currentDataResponses = new ArrayList<>();
    private SessionManager sessionManager;

    public SalesFragment() {
        // Required empty public constructor
    }

    public static SalesFragment newInstance(String mode) {
        SalesFragment fragment = new SalesFragment();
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

        // The click listeners set in onCreateView use this session manager.
        sessionManager = SessionManager.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sales_n_employees, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.listSales);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        salesAdapter = new SalesAdapter(currentDataResponses);
        // The two callbacks differ only in the last SalesClickEvent argument: false for a store
        // and true for a location.
        salesAdapter.setOnSalesItemActionListener(new SalesAdapter.OnSalesItemActionListener() {
            @Override
            public void onStoreClicked(String locationId, String locationName) {
                try {
                    // Saves when either value is non-null, so one of the two can be stored as
                    // null.
                    if (locationName != null || locationId != null) {
                        sessionManager.saveLocationName(locationName);
                        sessionManager.saveCorpLoginId(locationId);
                    }
                    Log.d("Mode: ", " - - " + mode);
                    // Any exception is logged and swallowed; if it is thrown before this post, no
                    // click event is sent.
                    EventBus.getDefault().post(new SalesClickEvent(mode, locationId, locationName, false));
                } catch (Exception ex) {
                    Log.d("Error : ", " - - " + ex.getMessage());
                }
            }

            @Override
            public void onLocationClicked(String locationId, String locationName) {
                try {
                    if (locationName != null || locationId != null) {
                        sessionManager.saveLocationName(locationName);
                        sessionManager.saveCorpLoginId(locationId);
                    }
                    Log.d("Mode: ", " - - " + mode);
                    EventBus.getDefault().post(new SalesClickEvent(mode, locationId, locationName, true));
                } catch (Exception ex) {
                    Log.d("Error : ", " - - " + ex.getMessage());
                }
            }
        });

        // The adapter is attached after its listener is set, so every row it binds already has
        // click handling.
        if (salesAdapter != null) {
            salesAdapter.notifyDataSetChanged();
            mRecyclerView.setAdapter(salesAdapter);
        }

        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DataLoadEvent dataLoadEvent) {
        // A non-null direct list takes precedence; corporate location data is used only when that
        // list is null.
        if (mode.equalsIgnoreCase(dataLoadEvent.getMode())) {
            if (dataLoadEvent.getCurrentDataResponses() != null) {
                currentDataResponses.clear();
                currentDataResponses.addAll(dataLoadEvent.getCurrentDataResponses());
            } else if (dataLoadEvent.getCorporateLocationData() != null) {
                currentDataResponses.clear();
                // Each location's current figures get that location's id and name copied onto
                // them, so rows built from corporate data carry the location identity that the
                // click callbacks report.
                for (CorporateLocationData corporateLocationData : dataLoadEvent.getCorporateLocationData()) {
                    CurrentDataResponse currentDataResponse = corporateLocationData.getCurrent();
                    currentDataResponse.setLocationId(corporateLocationData.getLocationId());
                    currentDataResponse.setLocationName(corporateLocationData.getLocationName());
                    currentDataResponses.add(currentDataResponse);
                }
            }
        }

        // Notifies for every event, including events for other modes, in which case the list is
        // unchanged.
        if (salesAdapter != null)
            salesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered from attach to detach, matching EmployeeFragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }


}
