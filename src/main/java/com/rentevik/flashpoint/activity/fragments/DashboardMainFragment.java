/*
 * Shows the revenue summary for one period, chosen by the mode argument ("daily", "weekly" or
 * "monthly"). It fills a date label, current and past amounts, a two-bar horizontal chart, and a
 * pager holding a sales page and an employee page. On view creation it fetches data if a network
 * is up. A corporate login first calls the corporate endpoint, which stores the chosen location in
 * SessionManager, and then the per-location endpoint, which reads that stored location. Results go
 * to other components as DataLoadEvent posts on the default EventBus. Date changes, location
 * changes and sales clicks arrive as EventBus events between onAttach (register) and onDetach
 * (unregister); a sales click can open a breakdown dialog using the date range from the last
 * successful response.
 */
package com.rentevik.flashpoint.activity.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.rentevik.flashpoint.R;
import com.rentevik.flashpoint.activity.MainDashboardActivity;
import com.rentevik.flashpoint.activity.SplashActivity;
import com.rentevik.flashpoint.api.FlashpointApi;
import com.rentevik.flashpoint.api.FlashpointApiHelper;
import com.rentevik.flashpoint.api.dashboard.CurrentDataResponse;
import com.rentevik.flashpoint.api.dashboard.DashboardMainResponse;
import com.rentevik.flashpoint.api.dashboard.PastDataResponse;
import com.rentevik.flashpoint.common.CorporateLocatonChangeEvent;
import com.rentevik.flashpoint.common.DashboardDateChangeEvent;
import com.rentevik.flashpoint.common.DataLoadEvent;
import com.rentevik.flashpoint.common.SalesClickEvent;
import com.rentevik.flashpoint.common.SectionsPagerAdapter;
import com.rentevik.flashpoint.common.SessionManager;
import com.rentevik.flashpoint.common.Util.Utils;
import com.rentevik.flashpoint.pojos.CorporateDashboardResponse;
import com.rentevik.flashpoint.pojos.CorporateLocationData;
import com.rentevik.flashpoint.pojos.SalesBreakDown;
import com.rentevik.flashpoint.pojos.SalesBreakDownResponse;
import com.rentevik.flashpoint.widget.HomeViewPager;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DashboardMainFragment extends Fragment {


    /**
     * Bundle key under which newInstance stores the period mode and onCreate reads it back.
     */
    private static final String MODE = "mode";
    private static final String TOKEN = "token";
    private static final String LOCATION_ID = "location_id";

    private FlashpointApi flashpointApi;
    /**
     * Period name compared against "daily", "weekly" and "monthly". onCreateView calls
     * equalsIgnoreCase on it with no null check, so the fragment must be built through newInstance
     * with a non-null mode.
     */
    private String mode;
    private SessionManager sessionManager;

    /**
     * Holds exactly two bars: past revenue at x 0 and current revenue at x 1, as built in
     * setGraphData.
     */
    protected HorizontalBarChart mChart;

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private HomeViewPager mViewPager;
    private TabLayout tabLayout;
    private TextView tvDate;
    private TextView tvAmount;
    private TextView tvCurrentLabel;
    private TextView tvSameLastTimeLabel;
    private TextView tvSameLastTimeAmount;

    private TextView mStatus;
    private TextView mStatusTimer;

    /**
     * Host activity, set in onAttach(Activity) only when the host is a MainDashboardActivity and
     * null otherwise; callCorporateDashboardMainApi reads its flag.
     */
    private MainDashboardActivity callback;
    /**
     * Built once in onCreateView and shown when refresh is tapped offline; its OK button logs the
     * user out.
     */
    private AlertDialog noConnectionAlert;
    private Dialog dialog;

    /**
     * Host cast to OnCallbackReceived in onAttach. The ClassCastException is swallowed, so this
     * stays null when the host does not implement the interface; the date dialog's submit button
     * calls it without a check.
     */
    OnCallbackReceived mCallback;
    /**
     * Gate read by runnable: afficher runs only while this is true, and afficher sets it false
     * once the timeout is reached.
     */
    boolean mshowDialog = false;
    /**
     * Per-second tick counters, one per mode, used by afficher. They are static, so all instances
     * share them; afficher checks all three against the timeout and resets all three together.
     */
    static int dailyTimer = 0;
    static int weeklyTimer = 0;
    static int monthlyTimer = 0;

    public DashboardMainFragment() {
        // Required empty public constructor
    }

    /**
     * Colour resource ids that setColors resolves against the chart's context. Entries take
     * colours by list position, so the first entry (current, x 1) is orange and the second (past,
     * x 0) is blue.
     */
    private int[] colors = new int[]{R.color.orange, R.color.blue};
    /**
     * Day format used for startDate, for the strings sent to the APIs and for
     * fromDateString/toDateString.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    final SimpleDateFormat displayDate = new SimpleDateFormat("EEE, MMM dd");
    /**
     * Parses the range start and end timestamps returned with the current data.
     */
    final SimpleDateFormat apiFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    /**
     * Creates the fragment with the mode stored in its arguments, so the mode survives the
     * framework re-creating the fragment.
     */
    public static DashboardMainFragment newInstance(String mode) {
        DashboardMainFragment fragment = new DashboardMainFragment();
        Bundle args = new Bundle();
        args.putString(MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the mode from the arguments; it stays null when there are no arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mode = getArguments().getString(MODE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called, and the calendar and refresh items do nothing.
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_dashboard_main, container, false);

        sessionManager = SessionManager.getInstance(view.getContext());
        flashpointApi = FlashpointApiHelper.getApi();

        /** Initializing Adapter which will hold Detailed Information Fragments **/
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        // Both child pages get the same mode. Adding order sets tab order: sales first, employee
        // second.
        mSectionsPagerAdapter.addFragment((SalesFragment.newInstance(mode)));
        mSectionsPagerAdapter.addFragment(EmployeeFragment.newInstance(mode));

        /** Initializing ViewPager with Adapter **/
        mViewPager = view.findViewById(R.id.viewPager);
        tabLayout = view.findViewById(R.id.tabs);
        // Keeps both pages created, so the one off screen is not destroyed when the user switches
        // tabs.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        tabLayout.setupWithViewPager(mViewPager);

        mChart = view.findViewById(R.id.chart1);
        tvDate = view.findViewById(R.id.tvDate);
        tvAmount = view.findViewById(R.id.tvAmount);
        tvCurrentLabel = view.findViewById(R.id.tvCurrentLabel);
        tvSameLastTimeLabel = view.findViewById(R.id.sameLastLabel);
        tvSameLastTimeAmount = view.findViewById(R.id.sameLastTimeAmount);

        if ("MainBrand".equals("PartnerBrand")) {
            tvDate.setTextColor(getResources().getColor(R.color.ambev_red));
            tvCurrentLabel.setTextColor(getResources().getColor(R.color.ambev_red));
            tvSameLastTimeLabel.setTextColor(getResources().getColor(R.color.ambev_red));
        }

        final Date today = new Date();

        // Requests default to today, as yyyy-MM-dd, until the date picker or a
        // DashboardDateChangeEvent changes startDate.
        startDate = format.format(today);

        Calendar cal = Calendar.getInstance();
        Date startWeek = new Date();
        Date endWeek = new Date();
        Date startMonth = new Date();
        Date endMonth = new Date();

        // DAY_OF_WEEK 1 is Calendar.SUNDAY and 7 is SATURDAY. Both are set within the current
        // week, so the locale's first day of week decides which Sunday and Saturday are picked.
        cal.set(Calendar.DAY_OF_WEEK, 1);
        startWeek.setTime(cal.getTime().getTime());

        cal.set(Calendar.DAY_OF_WEEK, 7);
        endWeek.setTime(cal.getTime().getTime());

        // cal still holds the week's last day here, so the month used is that day's month. That
        // month differs from today's when the week spans two months.
        int minValue = cal.getActualMinimum(Calendar.DAY_OF_MONTH);
        cal.set(Calendar.DATE, minValue);
        startMonth.setTime(cal.getTime().getTime());

        // The same variable is reused for the month's last day, e.g. 30 for a 30-day month, giving
        // a first-to-last-day label.
        minValue = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        cal.set(Calendar.DATE, minValue);
        endMonth.setTime(cal.getTime().getTime());


        // These labels are placeholders; a successful response replaces the date label with the
        // server's actual range.
        if (mode.equalsIgnoreCase("daily")) {
            tvSameLastTimeLabel.setText("Same day last week Revenue");
            tvDate.setText(displayDate.format(today));

        } else if (mode.equalsIgnoreCase("weekly")) {

            tvSameLastTimeLabel.setText("Last week Revenue");
            tvDate.setText(displayDate.format(startWeek) + " - " + displayDate.format(endWeek));
        } else if (mode.equalsIgnoreCase("monthly")) {
            tvSameLastTimeLabel.setText("Last month Revenue");
            tvDate.setText(displayDate.format(startMonth) + " - " + displayDate.format(endMonth));
        }


        // With no network nothing is requested and the labels keep their placeholder text; refresh
        // then shows noConnectionAlert.
        if (haveNetworkConnection()) {
            if (mode.equalsIgnoreCase("daily") || mode.equalsIgnoreCase("weekly") || mode.equalsIgnoreCase("monthly")) {
                if (sessionManager.isCorporateLogin()) {
                    callCorporateDashboardMainApi();
                } else {
                    callDashboardMainApi();
                }
            }
        }

        // Not cancelable, so the user must press OK, which clears the login state and the
        // corporate login id, opens SplashActivity and finishes the host.
        noConnectionAlert = new AlertDialog.Builder(getContext()).create();
        noConnectionAlert.setCancelable(false);
        noConnectionAlert.setTitle("Info");
        noConnectionAlert.setMessage(getResources().getString(R.string.no_connection));
        noConnectionAlert.setIcon(android.R.drawable.ic_dialog_alert);
        noConnectionAlert.setButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                sessionManager.setLoggedIn(false);
                sessionManager.saveCorpLoginId("");
                startActivity(new Intent(getActivity(), SplashActivity.class));
                getActivity().finish();
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {


            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        if ("MainBrand".equals("PartnerBrand")) {
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.ambev_red));
            tabLayout.setTabTextColors(R.color.ambev_red, R.color.ambev_red);
        }
        return view;
    }


    /**
     * Selected day as yyyy-MM-dd, sent as the date parameter of both dashboard calls.
     */
    private String startDate;
    /**
     * Normalised start and end of the range from the last successful response, used by
     * showSalesBreakDown; null until one arrives.
     */
    private String fromDateString;
    private String toDateString;

    /**
     * Requests location-level data for startDate and mode with the token and the session's stored
     * location id. On response code "1" it fills labels, amounts and chart, then posts a
     * DataLoadEvent; on any other code it shows the server message in a toast.
     */
    private void callDashboardMainApi() {


        Call<DashboardMainResponse> call = flashpointApi.getFlashPointMain(sessionManager.getAPIToken(),
                sessionManager.getLocationId(), startDate, mode);
        call.enqueue(new Callback<DashboardMainResponse>() {
            @Override
            public void onResponse(Call<DashboardMainResponse> call, Response<DashboardMainResponse> response) {

                try {
                    // && binds tighter than ||, so this reads (not corporate && daily) || monthly
                    // || weekly. The activity's progress dialog is hidden here for weekly and
                    // monthly in every case, but for daily only when the login is not corporate.
                    if (sessionManager.isCorporateLogin() == false && mode.equals("daily") || mode.equalsIgnoreCase("monthly") || mode.equalsIgnoreCase("weekly")) {

                        ((MainDashboardActivity) Objects.requireNonNull(getActivity())).hideDialog();

                    }

                } catch (Exception e) {
                    Log.d("Error DashMain:", "" + e.getMessage());
                    e.printStackTrace();
                }

                try {

                    // A response with no body leaves this null; the next line then throws, and the
                    // outer catch logs it, leaving the screen unchanged.
                    DashboardMainResponse responseData = response.body();

                    if (responseData.getResponseCode().equalsIgnoreCase("1")) {


                        // Only the first element of each list is used; an empty list throws and is
                        // caught by the outer catch.
                        CurrentDataResponse cdr = responseData.getCurrentDataResponse().get(0);
                        PastDataResponse pdr = responseData.getPastDataResponse().get(0);
                        Date startCurrentDate = null;
                        Date endDate = null;

                        try {
                            // Today-based fallback that the next block overwrites when the range
                            // start parses. If only that parse fails, endDate stays null,
                            // format.format(null) throws below, and the outer catch stops the
                            // update.
                            startCurrentDate = format.parse(startDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        try {
                            startCurrentDate = apiFormat.parse(cdr.getRangeStart());
                            endDate = apiFormat.parse(cdr.getRangeEnd());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // The server range is reformatted to yyyy-MM-dd because the breakdown
                        // request expects plain days.
                        fromDateString = format.format(startCurrentDate);
                        toDateString = format.format(endDate);
                        if (mode.equalsIgnoreCase("daily")) {
                            tvDate.setText(displayDate.format(startCurrentDate));
                        } else {
                            tvDate.setText(displayDate.format(startCurrentDate) + " - " + displayDate.format(endDate));
                            toDateString = format.format(endDate);
                        }

                        if (mode.equalsIgnoreCase("daily")) {
                            tvCurrentLabel.setText("Today's Revenue");
                        } else if (mode.equalsIgnoreCase("weekly")) {
                            tvCurrentLabel.setText("This week's Revenue");
                        } else if (mode.equalsIgnoreCase("monthly")) {
                            tvCurrentLabel.setText("This month's Revenue");
                        }


                        if (mode.equalsIgnoreCase("daily")) {
                            tvSameLastTimeLabel.setText("Same day last week Revenue");
                        } else if (mode.equalsIgnoreCase("weekly")) {
                            tvSameLastTimeLabel.setText("Last week Revenue");
                        } else if (mode.equalsIgnoreCase("monthly")) {
                            tvSameLastTimeLabel.setText("Last month Revenue");
                        }


                        // Amounts are shown as the server sent them, commas included; setGraphData
                        // gets them with commas removed, e.g. "1,234.50" becomes "1234.50" so
                        // Float.parseFloat accepts it.
                        tvAmount.setText("$" + cdr.getGrandTotal());
                        tvSameLastTimeAmount.setText("$" + pdr.getPastRevenue());

                        setGraphData(cdr.getGrandTotal().replace(",", ""), pdr.getPastRevenue().replace(",", ""));

                        DataLoadEvent dataLoadEvent = new DataLoadEvent();
                        dataLoadEvent.setMode(mode);

                        // Corporate logins get their current data from the location list posted by
                        // the corporate call, so only non-corporate logins attach it here.
                        // Employee data is attached in both cases.
                        if (!sessionManager.isCorporateLogin()) {
                            dataLoadEvent.setCurrentDataResponses(responseData.getCurrentDataResponse());
                        }

                        dataLoadEvent.setEmployeeDataResponses(responseData.getEmployeeDataResponse());
                        EventBus.getDefault().post(dataLoadEvent);
                    } else {
                        Toast.makeText(getContext(), responseData.getResponseMessage() + " " + mode, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    Log.d("Error : ", " " + e.getMessage());
                    e.printStackTrace();

                }


            }

            // Shows a toast and retries once. internalCount is only ever incremented, so over the
            // fragment's life only the first failure triggers a retry.
            @Override
            public void onFailure(Call<DashboardMainResponse> call, Throwable t) {
                Toast.makeText(tvSameLastTimeAmount.getContext(), getResources().getString(R.string.failed_get_data), Toast.LENGTH_SHORT).show();
                if (internalCount == 0) {
                    internalCount++;
                    callDashboardMainApi();

                }
            }
        });

    }


    /**
     * Timeout ticker that runs once per second while mshowDialog is true. Each tick shows this
     * mode's counter, adds one to it, and posts itself again while all three counters are below
     * server_timeout_charts. With that resource at 30, the tick that shows 29 raises the counter
     * to 30, the check fails, and the loop stops after about 30 seconds. It then resets all
     * counters and shows a non-cancelable server error dialog whose button opens SplashActivity
     * and finishes the host.
     */
    public void afficher() {

        try {

            if (mStatusTimer != null) {

                if (mode.equalsIgnoreCase("daily")) {

                    mStatusTimer.setText("" + dailyTimer);
                    Log.d("StatusTime Dash Day:", " - - " + dailyTimer);

                } else if (mode.equalsIgnoreCase("weekly")) {

                    mStatusTimer.setText("" + weeklyTimer);
                    Log.d("StatusTime Dash Week:", " - - " + weeklyTimer);

                } else if (mode.equalsIgnoreCase("monthly")) {

                    mStatusTimer.setText("" + monthlyTimer);
                    Log.d("StatusTime Dash Month:", " - - " + monthlyTimer);

                }
            }


            if (mode.equalsIgnoreCase("daily")) {
                dailyTimer = dailyTimer + 1;
            } else if (mode.equalsIgnoreCase("weekly")) {
                weeklyTimer = weeklyTimer + 1;
            } else if (mode.equalsIgnoreCase("monthly")) {
                monthlyTimer = monthlyTimer + 1;
            }

            // Because the counters are shared, any mode's counter reaching the limit ends the loop
            // for the fragment that is ticking.
            if (dailyTimer < (getResources().getInteger(R.integer.server_timeout_charts)) &&
                    weeklyTimer < (getResources().getInteger(R.integer.server_timeout_charts)) &&
                    monthlyTimer < (getResources().getInteger(R.integer.server_timeout_charts))) {

                handler.postDelayed(runnable, 1000);

            } else {

                handler.removeCallbacks(runnable);
                mshowDialog = false;
                try {
                    this.dialog.dismiss();
                } catch (Exception e) {
                }
                dailyTimer = 0;
                weeklyTimer = 0;
                monthlyTimer = 0;

                final Dialog dialog = new Dialog(getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_alert_dialog);
                dialog.setCancelable(false);

                TextView textVeiw = (TextView) dialog.findViewById(R.id.alert_text);
                textVeiw.setText(getResources().getString(R.string.server_error_message));

                Button dialogButton = (Button) dialog.findViewById(R.id.alert_button);

                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            dialog.dismiss();
                            startActivity(new Intent(getContext(), SplashActivity.class));
                            getActivity().finish();
                        } catch (Exception e) {

                        }
                    }
                });
                try {
                    dialog.show();
                } catch (Exception e) {
                }


            }
        } catch (Exception e) {
            Log.d("Error afficher : ", " - - " + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * afficher runs on that thread.
     */
    Handler handler = new Handler();
    /**
     * Checks mshowDialog on each run, so a post still pending after the timeout clears the flag
     * does nothing.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mshowDialog == true) {
                afficher();
            }
        }
    };

    /**
     * Retry counter for callDashboardMainApi's failure path.
     */
    int internalCount = 0;

    //corporate
    private void callCorporateDashboardMainApi() {
        String flag = "";

        if (!(callback == null)) {
            flag = callback.GetFlag();
        }


        if ((!TextUtils.isEmpty(flag)) && (mode.equals(flag))) {
            Call<CorporateDashboardResponse> call = flashpointApi.getFlashPointMainCorporate(sessionManager.getAPIToken(),
                    sessionManager.getEmpId(), startDate, flag);

            call.enqueue(new Callback<CorporateDashboardResponse>() {
                @Override
                public void onResponse(Call<CorporateDashboardResponse> call, Response<CorporateDashboardResponse> response) {
                    CorporateDashboardResponse responseData = response.body();


                    try {

                        // Unlike the location-level callback, this hides the progress dialog for
                        // every known mode and for an empty mode, whatever the login type.
                        if ((mode.equals("daily")) || (mode.equals("weekly")) || (mode.equals("monthly")) || (mode.equals(""))) {

                            ((MainDashboardActivity) Objects.requireNonNull(getActivity())).hideDialog();

                        }
                    } catch (Exception e) {
                        Log.d("Error DashMain:", "" + e.getMessage());
                        e.printStackTrace();
                    }

                    try {


                        // A missing body makes this line throw; the catch only logs it, and the
                        // screen keeps its previous values.
                        if (responseData.getResponseCode().equalsIgnoreCase("1")) {
                            CorporateLocationData data = responseData.getResponseData().get(0);

                            sessionManager.saveLocationId(data.getLocationId());
                            sessionManager.saveLocationName(data.getLocationName());

                            Date startCurrentDate = null;
                            Date endDate = null;

                            try {
                                startCurrentDate = format.parse(startDate);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            try {
                                startCurrentDate = apiFormat.parse(data.getCurrent().getRangeStart());
                                endDate = apiFormat.parse(data.getCurrent().getRangeEnd());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            fromDateString = format.format(startCurrentDate);
                            toDateString = format.format(endDate);
                            if (mode.equalsIgnoreCase("daily")) {
                                tvDate.setText(displayDate.format(startCurrentDate));
                            } else {
                                tvDate.setText(displayDate.format(startCurrentDate) +
                                        " - " + displayDate.format(endDate));
                                toDateString = format.format(endDate);
                            }

                            if (mode.equalsIgnoreCase("daily")) {
                                tvCurrentLabel.setText("Today's Revenue");
                            } else if (mode.equalsIgnoreCase("weekly")) {
                                tvCurrentLabel.setText("This week's Revenue");
                            } else if (mode.equalsIgnoreCase("monthly")) {
                                tvCurrentLabel.setText("This month's Revenue");
                            }


                            if (mode.equalsIgnoreCase("daily")) {
                                tvSameLastTimeLabel.setText(getResources().getString(R.string.same_day_last_week));
                            } else if (mode.equalsIgnoreCase("weekly")) {
                                tvSameLastTimeLabel.setText(getResources().getString(R.string.last_week_revenue));
                            } else if (mode.equalsIgnoreCase("monthly")) {
                                tvSameLastTimeLabel.setText(getResources().getString(R.string.last_month_revenue));
                            }

                            tvAmount.setText("$" + data.getCurrent().getGrandTotal());
                            tvSameLastTimeAmount.setText("$" + data.getPastDataResponse().getPastRevenue());

                            // Missing totals default to "0.00", and the chart is redrawn only when
                            // both totals differ from that exact string. Otherwise the chart keeps
                            // its previous data; a value such as "0" still reaches setGraphData.
                            String currenttotal = data.getCurrent().getGrandTotal();
                            if (currenttotal == null) {
                                currenttotal = "0.00";
                            }

                            String pasttotal = data.getPastDataResponse().getPastRevenue();
                            if (pasttotal == null) {
                                pasttotal = "0.00";
                            }

                            Log.d("Graph Total :", " - - " + currenttotal + " - - " + pasttotal);

                            if (!(currenttotal.equalsIgnoreCase("0.00")) && !(pasttotal.equalsIgnoreCase("0.00"))) {
                                setGraphData(currenttotal.replace(",", ""), pasttotal.replace(",", ""));
                            }

                            DataLoadEvent dataLoadEvent = new DataLoadEvent();
                            dataLoadEvent.setMode(mode);
                            // Carries the whole location list so listeners can show every
                            // location, not just the first one stored in the session.
                            dataLoadEvent.setCorporateLocationData(responseData.getResponseData());
                            EventBus.getDefault().post(dataLoadEvent);

                            // A second request for the stored location follows. When it succeeds,
                            // its labels, chart and DataLoadEvent replace the ones just set.
                            callDashboardMainApi();

                            if (getActivity() != null) {
                                ((MainDashboardActivity) getActivity()).isFirstTime = true;
                                ((MainDashboardActivity) getActivity()).updateDrawer();

                            }
                            // Removes the placeholder background that resetData sets when there is
                            // no data.
                            mChart.setBackground(null);
                        } else {
                            // A non-success code clears the screen to zero before the toast, so
                            // data from an earlier day does not stay visible.
                            resetData();
                            Toast.makeText(getContext(), responseData.getResponseMessage(), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        Log.d("Error : ", " " + e.getMessage());
                    }

                }

                // Unlike the location-level call, a failure here is not retried.
                @Override
                public void onFailure(Call<CorporateDashboardResponse> call, Throwable t) {
                    Toast.makeText(tvSameLastTimeAmount.getContext(), "Failed to get Data. Please try again later.", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    /**
     * Sets the labels for the current mode, shows "$ 0.00" for both amounts, posts a DataLoadEvent
     * with empty location and employee lists so listeners clear their data, and replaces the chart
     * with the placeholder background. The date label shows today only, even in weekly and monthly
     * mode.
     */
    private void resetData() {
        DataLoadEvent dataLoadEvent = new DataLoadEvent();
        dataLoadEvent.setMode(mode);
        Date today = new Date();
        tvDate.setText(displayDate.format(today));

        if (mode.equalsIgnoreCase("daily")) {
            tvCurrentLabel.setText("Today's Revenue");
        } else if (mode.equalsIgnoreCase("weekly")) {
            tvCurrentLabel.setText("This week's Revenue");
        } else if (mode.equalsIgnoreCase("monthly")) {
            tvCurrentLabel.setText("This month's Revenue");
        }

        if (mode.equalsIgnoreCase("daily")) {
            tvSameLastTimeLabel.setText("Same day last week Revenue");
        } else if (mode.equalsIgnoreCase("weekly")) {
            tvSameLastTimeLabel.setText("Last week Revenue");
        } else if (mode.equalsIgnoreCase("monthly")) {
            tvSameLastTimeLabel.setText("Last month Revenue");
        }

        tvAmount.setText("$ 0.00");

        tvSameLastTimeAmount.setText("$ 0.00");

        dataLoadEvent.setCorporateLocationData(new ArrayList<CorporateLocationData>());
        dataLoadEvent.setEmployeeDataResponses(new ArrayList<>());
        EventBus.getDefault().post(dataLoadEvent);

        mChart.setData(null);
        mChart.invalidate();
        mChart.setBackground(getResources().getDrawable(R.drawable.box_yellow));
    }

    /**
     * Takes comma-free numeric strings; a non-numeric value throws NumberFormatException into the
     * calling callback's catch. The axis top is the larger value plus 100: current 850 and past
     * 1200 give 1300, leaving room past the longer bar.
     */
    private void setGraphData(String current, String past) {
        ArrayList<String> xVals = new ArrayList<>();

        float currentVal = Float.parseFloat(current);
        float pastVal = Float.parseFloat(past);


        float yAxisMax = pastVal > currentVal ? pastVal : currentVal;

        yAxisMax = yAxisMax + 100;


        mChart.setDrawBarShadow(false);
        mChart.setDescription(null);
        mChart.getLegend().setEnabled(false);
        mChart.setPinchZoom(false);

        mChart.setDrawValueAboveBar(false);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setEnabled(false);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setEnabled(false);


        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawAxisLine(false);
        xAxis.setDrawAxisLine(false);
        leftAxis.setDrawAxisLine(false);
        rightAxis.calculate(0, yAxisMax);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawLabels(false);

        leftAxis.setAxisMaximum(yAxisMax);
        leftAxis.setAxisMinimum(0);

        ArrayList<BarEntry> yVals1 = new ArrayList<>();

        // Current goes at x 1 and past at x 0, so the horizontal chart draws current above past.
        yVals1.add(new BarEntry(1, Float.parseFloat(current)));
        yVals1.add(new BarEntry(0, Float.parseFloat(past)));

        BarDataSet set1;

        set1 = new BarDataSet(yVals1, "Revenues");

        set1.setColors(colors, mChart.getContext());

        set1.setDrawValues(false);

        BarData data1 = new BarData(set1);
        mChart.setDoubleTapToZoomEnabled(false);
        mChart.setPinchZoom(false);
        Log.d("Graphs : ", " - - " + data1.getXMin() + " - - " + data1.getYMax());


        // When both values are at most zero, e.g. 0 and 0, getYMax is 0 and the placeholder
        // background is shown instead of an empty chart.
        if (data1.getYMax() > 0.0) {
            mChart.setData(data1);
            mChart.setBackground(null);
        } else {
            mChart.setData(null);
            mChart.setBackground(getResources().getDrawable(R.drawable.box_yellow));

        }


        mChart.invalidate();

    }


    /**
     * Clears the menu before inflating so items are not added twice. The offline status item is
     * visible only when there is no connection at the time the menu is built.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.menu_flashpoint, menu);
        menu.findItem(R.id.device_status).setVisible(!haveNetworkConnection());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {
            case R.id.calendar:

                showDateDialog();
                return true;

            case R.id.refresh:
                // elapsedRealtime is unaffected by wall-clock changes. lastClickMillis starts at
                // 0, so the first tap passes; a tap at 5000 ms followed by one at 5600 ms is
                // ignored because 600 < 1000.
                long clickTime = SystemClock.elapsedRealtime();

                // ignore repeated taps within a second
                if (clickTime - lastClickMillis < 1000) {
                    return true;
                }

                lastClickMillis = clickTime;

                if (!haveNetworkConnection()) {
                    // Offline refresh shows the alert whose OK logs the user out, instead of
                    // sending a request.
                    noConnectionAlert.show();
                    return true;
                } else {
                    ((MainDashboardActivity) getActivity()).callDialog();
                    if (sessionManager.isCorporateLogin()) {

                        callCorporateDashboardMainApi();
                    } else {
                        callDashboardMainApi();
                    }
                    return true;
                }
        }
        return super.onOptionsItemSelected(item);
    }

    private long lastClickMillis;

    /**
     * Reports whether any Wi-Fi, mobile or Ethernet network is connected by checking the type name
     * of each NetworkInfo. It needs the fragment attached, since it calls getActivity() without a
     * null check.
     */
    private boolean haveNetworkConnection() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        boolean haveWifiConn = false;
        boolean haveMobileConn = false;
        boolean haveEthernetConn = false;
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    haveWifiConn = true;

            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    haveMobileConn = true;

            if (ni.getTypeName().equalsIgnoreCase("ETHERNET"))
                if (ni.isConnected())
                    haveEthernetConn = true;
        }
        return haveWifiConn || haveMobileConn || haveEthernetConn;
    }


    /**
     * Opens a small dialog for picking startDate. The picker writes startDate as soon as a day is
     * chosen, even before submit. Submit shows the progress dialog, passes the date to the host
     * through mCallback and posts a DashboardDateChangeEvent, which triggers the reload. Closing
     * the dialog without submitting leaves the new startDate in place with no reload.
     */
    private void showDateDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_time_single);
        dialog.setCancelable(true);

        final TextView txtStartDate = (TextView) dialog.findViewById(R.id.txtStartDate);
        txtStartDate.setText(startDate);


        txtStartDate.setOnClickListener(v -> {

            // startDate is yyyy-MM-dd, and DatePickerDialog takes a 0-based month, so a month part
            // of 07 becomes 6.
            String[] dates = startDate.split("-");
            int startYear = Integer.parseInt(dates[0]);
            int startMonth = Integer.parseInt(dates[1]) - 1;
            int startDay = Integer.parseInt(dates[2]);

            DatePickerDialog mDatePicker = new DatePickerDialog(getActivity(), (datePicker, selectedyear, selectedmonth, selectedday) -> {
                // The picker's month is 0-based, so one is added back and both parts are
                // zero-padded: month 3 and day 9 give "-03-09".
                selectedmonth = selectedmonth + 1;
                String date = "" + selectedyear + "-" + (selectedmonth < 10 ? "0" + selectedmonth : selectedmonth) + "-" + (selectedday < 10 ? "0" + selectedday : selectedday);
                startDate = date;
                txtStartDate.setText(date);
            }, startYear, startMonth, startDay);

            // The latest selectable day is tomorrow, up to 23:59:59.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, +1);
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            Date maxDate = calendar.getTime();
            mDatePicker.getDatePicker().setMaxDate(maxDate.getTime());

            mDatePicker.show();
        });


        Button btnSubmit = dialog.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(v -> {
            ((MainDashboardActivity) getActivity()).callDialog();
            mCallback.Update(startDate);
            EventBus.getDefault().post(new DashboardDateChangeEvent(startDate));
            dialog.dismiss();
        });

        if ("MainBrand".equals("PartnerBrand")) {
            RelativeLayout bg = dialog.findViewById(R.id.background);
            if (bg != null) {
                bg.setBackgroundResource(R.color.ambev_background);
                btnSubmit.setBackgroundResource(R.color.ambev_button);
            }
        }
        dialog.show();
    }

    /**
     * Every registered fragment gets this, including the one that posted it, so each mode reloads
     * for the new date. In corporate login only the fragment whose mode matches the host's flag
     * sends a request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDateChangeEvent(DashboardDateChangeEvent changeEvent) {
        startDate = changeEvent.getNewDate();

        if (haveNetworkConnection()) {
            if (sessionManager.isCorporateLogin()) {
                callCorporateDashboardMainApi();
            } else {
                callDashboardMainApi();
            }
        }
    }


    /**
     * Reloads location-level data for whichever location is now stored in the session.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCorporateLocationChanged(CorporateLocatonChangeEvent changeEvent) {
        callDashboardMainApi();
    }

    /**
     * With doLoadLocation set, it stores the event's location, reloads and refreshes the drawer,
     * whatever the mode. Otherwise only the fragment whose mode matches the event acts: it stores
     * the location if both id and name are given, reloads, and opens the breakdown. The reload is
     * asynchronous, so the breakdown uses the date range from the previous successful response.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSalesBreakDownRequestEvent(SalesClickEvent changeEvent) {
        boolean loadLocation = changeEvent.isDoLoadLocation();

        if (loadLocation) {
            sessionManager.saveLocationName(changeEvent.getLocationName());
            sessionManager.saveLocationId(changeEvent.getLocationId());
            callDashboardMainApi();
            if (getActivity() != null) {
                ((MainDashboardActivity) getActivity()).updateDrawer();

            }
        } else {
            String salesMode = changeEvent.getMode();

            if (salesMode.equals(mode)) {
                if ((changeEvent.getLocationId() != null) && (changeEvent.getLocationName() != null)) {
                    sessionManager.saveLocationId(changeEvent.getLocationId());
                    sessionManager.saveLocationName(changeEvent.getLocationName());

                    if (getActivity() != null) {
                        ((MainDashboardActivity) getActivity()).updateDrawer();

                    }
                }
                callDashboardMainApi();
                // isBreakdownDisplayed stops a second breakdown dialog while one is open or loading.
                if (!isBreakdownDisplayed)
                    showSalesBreakDown();
            }
        }
    }


    /**
     * The support Fragment's onAttach(Context) calls onAttach(Activity) when the host is an
     * activity, so the override below runs before this registration.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        EventBus.getDefault().register(this);
    }


    @Override
    public void onAttach(Activity activity) {

        // isAssignableFrom accepts MainDashboardActivity and its subclasses; any other host leaves
        // callback null, and the corporate request is then never sent.
        callback = MainDashboardActivity.class.isAssignableFrom(activity.getClass()) ?
                (MainDashboardActivity) activity : null;

        super.onAttach(activity);

        try {
            mCallback = (OnCallbackReceived) activity;
        } catch (ClassCastException e) {
        }
    }


    /**
     * Pairs with the registration in onAttach, so no events reach the fragment after it leaves its
     * host.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Implemented by the host to receive the submitted date as yyyy-MM-dd.
     */
    public interface OnCallbackReceived {
        void Update(String startDate);
    }

    /* Start Sales Breakdown feature */

    private void showSalesBreakDown() {
        isBreakdownDisplayed = true;
        final Dialog salesBreakDwnDlg = new Dialog(getActivity());
        salesBreakDwnDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        salesBreakDwnDlg.setContentView(R.layout.layout_sales_breakdown);
        salesBreakDwnDlg.setCancelable(true);
        salesBreakDwnDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isBreakdownDisplayed = false;
            }
        });

        final Button btnClose = (Button) salesBreakDwnDlg.findViewById(R.id.btnClose);
        final TextView txtSubtotal = (TextView) salesBreakDwnDlg.findViewById(R.id.txtSubtotal);
        final TextView txtServiceCharges = (TextView) salesBreakDwnDlg.findViewById(R.id.txtServiceCharges);
        final TextView txtTax = (TextView) salesBreakDwnDlg.findViewById(R.id.txtTax);
        final TextView txtTotal = (TextView) salesBreakDwnDlg.findViewById(R.id.txtTotal);
        final TextView txtOtherCharges = (TextView) salesBreakDwnDlg.findViewById(R.id.txtOtherCharges);
        final TextView txtTotalTips = (TextView) salesBreakDwnDlg.findViewById(R.id.txtTotalTips);
        final TextView txtGrandTotal = (TextView) salesBreakDwnDlg.findViewById(R.id.txtGrandTotal);
        final TextView txtPayments = (TextView) salesBreakDwnDlg.findViewById(R.id.txtPayments);
        final TextView txtCloverPayment = (TextView) salesBreakDwnDlg.findViewById(R.id.txtCloverPayment);
        final TextView txtTotalPayments = (TextView) salesBreakDwnDlg.findViewById(R.id.txtTotalPayments);
        final TextView txtAmountDue = (TextView) salesBreakDwnDlg.findViewById(R.id.txtAmountDue);
        final TextView txtLocationName = (TextView) salesBreakDwnDlg.findViewById(R.id.txtLocationName);
        final TextView txtLocationId = (TextView) salesBreakDwnDlg.findViewById(R.id.txtLocationID);
        txtLocationName.setText(sessionManager.getLocationName());
        // Location name and id come from the session, so they reflect the location stored by the
        // sales click event just before.
        txtLocationId.setText("Id: " + sessionManager.getLocationId());

        flashpointApi.getSalesBreakDown(sessionManager.getAPIToken(), sessionManager.getLocationId(),
                fromDateString, mode.equals("daily") ? fromDateString : toDateString)
                .enqueue(new Callback<SalesBreakDownResponse>() {
                    @Override
                    public void onResponse(Call<SalesBreakDownResponse> call, Response<SalesBreakDownResponse> response) {
                        SalesBreakDownResponse sbdr = response.body();

                        // A null body also enters this branch, but then only the first toast is
                        // shown. The dialog opens only for code "1" with at least one row.
                        if (sbdr == null || sbdr.getResponseCode().equals("1")) {
                            if (sbdr != null && !sbdr.getResponseData().isEmpty()) {
                                SalesBreakDown breakDownData = sbdr.getResponseData().get(0);
                                NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.US);
                                txtSubtotal.setText(nf.format(Utils.SafeDouble(breakDownData.getSubTotal())));
                                txtServiceCharges.setText(nf.format(Utils.SafeDouble(breakDownData.getServiceCharges())));
                                txtTax.setText(nf.format(Utils.SafeDouble(breakDownData.getTax())));
                                txtTotal.setText(nf.format(Utils.SafeDouble(breakDownData.getTotal())));
                                txtOtherCharges.setText(nf.format(Utils.SafeDouble(breakDownData.getOtherCharges())));
                                txtTotalTips.setText(nf.format(Utils.SafeDouble(breakDownData.getTotalTips())));
                                txtGrandTotal.setText(nf.format(Utils.SafeDouble(breakDownData.getGrandTotal())));
                                txtPayments.setText(nf.format(Utils.SafeDouble(breakDownData.getPayment())));
                                txtCloverPayment.setText(nf.format(Utils.SafeDouble(breakDownData.getCloverPayment())));
                                txtTotalPayments.setText(nf.format(Utils.SafeDouble(breakDownData.getTotalPayment())));
                                txtAmountDue.setText(nf.format(Utils.SafeDouble(breakDownData.getDue())));

                                btnClose.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        salesBreakDwnDlg.dismiss();
                                    }
                                });

                                salesBreakDwnDlg.show();
                                // Called after show(), since the dialog's window settings are
                                // applied to the window being displayed.
                                salesBreakDwnDlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                            } else {
                                isBreakdownDisplayed = false;
                                Toast.makeText(getActivity(), "Failed to get sales breakdown.", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            isBreakdownDisplayed = false;
                            Toast.makeText(getActivity(), "Failed to get the sales breakdown.", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<SalesBreakDownResponse> call, Throwable t) {
                        isBreakdownDisplayed = false;
                        t.printStackTrace();
                    }
                });
    }

    /* End Sales Breakdown feature */
    private boolean isBreakdownDisplayed = false;
}
