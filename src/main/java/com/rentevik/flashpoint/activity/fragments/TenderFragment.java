/*
 * Shows tender totals for one reporting period (daily, weekly or monthly, chosen by the "mode"
 * argument) as a stack of coloured percentage bars, each of which can be tapped to show its detail
 * rows. The fetch starts in onCreateView and again on bus events, but only when the hosting
 * TenderTabActivity's flag equals this fragment's mode. While a request is pending, a progress
 * dialog counts seconds through a self-reposting Runnable and static per-mode counters. On
 * success, addRevenueInformation rebuilds the bar list from the tenders field. Date-change events
 * recompute the week and month bounds that label the period.
 */
package com.rentevik.flashpoint.activity.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.rentevik.flashpoint.R;
import com.rentevik.flashpoint.activity.SplashActivity;
import com.rentevik.flashpoint.activity.TenderTabActivity;
import com.rentevik.flashpoint.api.FlashpointApi;
import com.rentevik.flashpoint.api.FlashpointApiHelper;
import com.rentevik.flashpoint.common.SessionManager;
import com.rentevik.flashpoint.common.TenderDateChangeEvent;
import com.rentevik.flashpoint.common.TenderLoadEvent;
import com.rentevik.flashpoint.common.Util.Utils;
import com.rentevik.flashpoint.pojos.DateRange;
import com.rentevik.flashpoint.pojos.Tender;
import com.rentevik.flashpoint.pojos.TenderTotalResponse;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TenderFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the mode and onCreate reads it back.
     */
    private static final String MODE = "mode";
    private static final String TOKEN = "token";
    private static final String LOCATION_ID = "location_id";
    /**
     * Period name sent to the API and compared against the host's flag; the checks below expect
     * "daily", "weekly" or "monthly", matched without regard to case.
     */
    private String mode;
    private int[] colors = new int[]{R.color.orange, R.color.blue};
    /**
     * Request date format; startDate is always produced or replaced in this shape before
     * getTenders sends it.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    final SimpleDateFormat displayDate = new SimpleDateFormat("EEE, MMM dd");
    /**
     * Label format for the period text, giving a three-letter month and a two-digit day.
     */
    final SimpleDateFormat displayTenderDate = new SimpleDateFormat("MMM dd");
    final SimpleDateFormat apiFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Bounds of the displayed period, first filled in onCreateView from the device clock and then
     * recomputed from each TenderDateChangeEvent date.
     */
    private Date today_date;
    private Date first_week_date;
    private Date last_week_date;
    private Date first_month_date;
    private Date last_month_date;

    private boolean isBreakdownDisplayed = false;

    private String startDate;
    private FlashpointApi flashpointApi;
    private SessionManager sessionManager;

    private LinearLayout layoutInformation;
    protected HorizontalBarChart mChart;

    private String toDateString;
    private String fromDateString;
    /**
     * Tenders from the last successful response; it is cleared and refilled before each rebuild so
     * the bars match only the latest response.
     */
    private ArrayList<Tender> tenders = new ArrayList<>();
    /**
     * Box backgrounds paired by position with the seven colours from getColors, so index i selects
     * both a bar's colour and its box.
     */
    private int[] drawables = new int[]{R.drawable.box_orange, R.drawable.box_green,
            R.drawable.box_red, R.drawable.box_yellow, R.drawable.box_purple, R.drawable.box_light_grey, R.drawable.box_dark_grey};

    /**
     * Host activity when it is a TenderTabActivity, otherwise null; getTenders reads its flag to
     * decide whether this fragment should fetch.
     */
    private TenderTabActivity callback;

    private TextView mStatus;
    /**
     * Seconds label inside the progress dialog; afficher writes to it only once getTenders has
     * created it.
     */
    private TextView mStatusTimer;
    private TextView tvDate;
    private TextView tvNoData;
    /**
     * Progress dialog for the current request; onResponse and the timeout path both dismiss it.
     */
    private Dialog dialog;

    // Seconds elapsed while waiting for the server, one counter per mode
    static int dailyTimer=0;
    static int weeklyTimer=0;
    static int monthlyTimer=0;

    /**
     * True while a request is in flight; it gates the timer Runnable and keeps bus events from
     * starting a second request.
     */
    boolean mshowDialog=false;

    /**
     * Handler built during field initialisation, so it posts to the looper of the thread that
     * creates the fragment.
     */
    Handler handler = new Handler();
    /**
     * A post still queued after mshowDialog has been cleared runs but does nothing, so stopping
     * the loop only needs the flag to go false.
     */
    Runnable runnable = () -> {
        if(mshowDialog)
        {
            afficher();
        }
    };

    /**
     * The mode goes into the arguments Bundle rather than a field, so it survives fragment
     * re-creation and is read back in onCreate.
     */
    public static TenderFragment newInstance(String mode) {
        TenderFragment fragment = new TenderFragment();
        Bundle args = new Bundle();
        args.putString(MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // With no arguments, mode stays null, and the mode checks in onCreateView need it set.
            mode = getArguments().getString(MODE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_fragment_tender, container, false);
        sessionManager = SessionManager.getInstance(view.getContext());
        // These two must be assigned before getTenders runs at the end of this method, because it
        // reads both.
        flashpointApi = FlashpointApiHelper.getApi();

        layoutInformation = (LinearLayout) view.findViewById(R.id.layoutRevenueInfo);
        mChart = (HorizontalBarChart) view.findViewById(R.id.chart1);
        tvDate = (TextView) view.findViewById(R.id.chosen_date);
        tvNoData = (TextView) view.findViewById(R.id.data_no_ava);

        today_date = new Date();
        // Today's date in yyyy-MM-dd is the default request date until a TenderDateChangeEvent
        // replaces it.
        startDate = format.format(today_date);

        // One Calendar is moved step by step; setTime copies its milliseconds into separate Date
        // objects, so later moves leave earlier bounds unchanged.
        Calendar calendar = Calendar.getInstance();
        first_week_date = new Date();
        last_week_date = new Date();
        first_month_date = new Date();
        last_month_date = new Date();

        // Moves to the Sunday of the calendar's current week, which is the start of the weekly
        // range.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        first_week_date.setTime(calendar.getTime().getTime());

        // Moves on to the Saturday of the same week, the end of the weekly range.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        last_week_date.setTime(calendar.getTime().getTime());

        // The month bounds are taken after the move to Saturday, so they follow the month that
        // Saturday falls in.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        first_month_date.setTime(calendar.getTime().getTime());

        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        last_month_date.setTime(calendar.getTime().getTime());
        // Sets the period label before any data arrives; a successful response sets the same text
        // again.
        if (mode.equalsIgnoreCase("daily")){
            tvDate.setText("These are Totals for " + displayTenderDate.format(today_date));
        } else if (mode.equalsIgnoreCase("weekly")) {
            tvDate.setText("These are Totals from " + displayTenderDate.format(first_week_date) + " to " + displayTenderDate.format(last_week_date));
        } else if (mode.equalsIgnoreCase("monthly")) {
            tvDate.setText("These are Totals from " + displayTenderDate.format(first_month_date) + " to " + displayTenderDate.format(last_month_date));
        }
        if ("Standard".equals("PartnerBrand")) {
            tvDate.setTextColor(getResources().getColor(R.color.ambev_red));
            tvNoData.setTextColor(getResources().getColor(R.color.ambev_red));
        }

        // Starts the first fetch; it only goes ahead if the host's flag already equals this mode.
        getTenders();
        return view;
    }

    /**
     * Runs once per second while a request is pending: it shows the counter for this mode,
     * increments it, and either reposts itself after 1000 ms or, at the timeout, ends the wait
     * with an error dialog. The counters are static, so every instance shares them.
     */
    public void afficher() {
        if(mStatusTimer != null){

            if(mode.equalsIgnoreCase("daily"))
            {
                mStatusTimer.setText(dailyTimer + "");
                Log.d("StatusTime Tender Day:"," - - " + dailyTimer);
            }
            else if(mode.equalsIgnoreCase("weekly"))
            {
                mStatusTimer.setText(weeklyTimer + "");
                Log.d("StatusTime Tender Week:"," - - " + weeklyTimer);
            }
            else if(mode.equalsIgnoreCase("monthly"))
            {
                mStatusTimer.setText(monthlyTimer + "");
                Log.d("StatusTime TenderMonth:"," - - " + monthlyTimer);
            }
        }
        // Increments after display, so the label shows 0 on the first tick, 1 a second later, and
        // so on.
        if(mode.equalsIgnoreCase("daily"))
        {
            dailyTimer++;
        }
        else if(mode.equalsIgnoreCase("weekly"))
        {
            weeklyTimer++;
        }
        else if(mode.equalsIgnoreCase("monthly"))
        {
            monthlyTimer++;
        }
        // The loop continues only while all three counters are under the server_timeout resource;
        // reaching the limit zeroes all three, so the next request starts counting from zero.
        if(dailyTimer < getResources().getInteger(R.integer.server_timeout) && weeklyTimer < getResources().getInteger(R.integer.server_timeout) && monthlyTimer < getResources().getInteger(R.integer.server_timeout))
            handler.postDelayed(runnable, 1000);
        else
        {
        // code pour arrêter le timer
            handler.removeCallbacks(runnable);
            // Clearing the flag lets later bus events start a new request, and zeroing all three
            // counters gives every mode a fresh count.
            mshowDialog=false;
            dailyTimer=0;
            weeklyTimer=0;
            monthlyTimer=0;
            // The progress dialog may already be dismissed or detached from its window; any
            // exception from the dismiss is swallowed.
            try{
                dialog.dismiss();
            }catch (Exception ignored){

            }
            // This local dialog is separate from the progress dialog field; only its own button
            // closes it, because it cannot be cancelled.
            final Dialog dialog = new Dialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_alert_dialog);
            dialog.setCancelable(false);
            TextView alertMsg = (TextView) dialog.findViewById(R.id.alert_text);
            alertMsg.setText(getResources().getString(R.string.server_error_message));
            Button btnTryAgain = (Button) dialog.findViewById(R.id.alert_button);
            btnTryAgain.setOnClickListener((View v1) -> {
                try {
                    dialog.dismiss();
                    // Try again restarts the app flow at SplashActivity and finishes the current
                    // activity; failures such as a missing activity are ignored.
                    startActivity(new Intent(getContext(), SplashActivity.class));
                    getActivity().finish();
                }catch (Exception ignored){

                }

            });

            try{
                dialog.show();
            }catch (Exception ignored){

            }
        }
    }

    /**
     * Fetches totals for startDate and mode, wrapping the call in the progress dialog and the
     * afficher timer. The request is sent only when the host is a TenderTabActivity whose
     * non-empty flag equals this mode exactly (case-sensitive); otherwise it returns silently.
     */
    private void getTenders() {

        // With no TenderTabActivity host the flag is the empty string, which the next check treats
        // as nothing to load.
        String checkString = callback != null ? callback.GetFlag(): "";

        if(!TextUtils.isEmpty(checkString)) {

            if(mode.equals(checkString))
            {
                // Each request builds a new dialog and rebinds mStatus and mStatusTimer, so
                // afficher writes to the dialog that is currently shown.
                dialog = new Dialog(getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_progress_dialog);
                dialog.setCancelable(false);
                mStatus = (TextView) dialog.findViewById(R.id.status_text);
                mStatusTimer = (TextView) dialog.findViewById(R.id.progress_text);
                // Cancel only closes the dialog; the request and the timer loop keep running until
                // a response or the timeout.
                Button btnCancel = (Button) dialog.findViewById(R.id.cancel_btn);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            dialog.dismiss();
                        }catch (Exception ignored){

                        }
                    }
                });
                mStatus.setText("Getting Tenders...");

                // A freshly built dialog is not yet showing, so this block runs for each request:
                // it raises the flag, shows the dialog unless the activity is finishing, and
                // starts the timer.
                if (!dialog.isShowing()) {
                    mshowDialog=true;
                    try{
                        if(!getActivity().isFinishing()){
                            dialog.show();
                        }}catch (Exception ignored){

                    }

                    // Calls afficher at once and shows 0 on the first tick, instead of waiting a
                    // second.
                    runnable.run();
                }
                Call<TenderTotalResponse> call;
                // Corporate logins query by the corporate login id and other logins by location
                // id; the token, date and mode are the same in both calls.
                if (sessionManager.isCorporateLogin()){
                    call = flashpointApi.getTenderTotals(sessionManager.getAPIToken(), sessionManager.getCorpLoginId(), startDate, mode);

                } else {
                    call = flashpointApi.getTenderTotals(sessionManager.getAPIToken(), sessionManager.getLocationId(), startDate, mode);
                }
                // Retrofit's enqueue delivers the callback on the Android main thread, so the view
                // updates below run on the UI thread.
                call.enqueue(new Callback<TenderTotalResponse>() {
                    @Override
                    public void onResponse(Call<TenderTotalResponse> call, Response<TenderTotalResponse> response) {
                        // Stopping the timer first means a late response still resets the counters
                        // and flag before any early return.
                        handler.removeCallbacks(runnable);
                        mshowDialog=false;
                        dailyTimer=0;
                        weeklyTimer=0;
                        monthlyTimer=0;
                        try{
                            dialog.dismiss();
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        TenderTotalResponse tenderTotalResponse = response.body();
                        // An HTTP error status leaves no body to show.
                        if (tenderTotalResponse == null)
                            return;

                        // A response code of 1 means there is data to show; any other code shows
                        // the server's message in place of the bars.
                        if (tenderTotalResponse.getResponseCode() == 1) {
                            layoutInformation.setVisibility(View.VISIBLE);
                            tvNoData.setVisibility(View.GONE);

                            String rangeStart = "";
                            String rangeEnd = "";

                            DateRange dateRange = tenderTotalResponse.getDates();

                            if(dateRange != null)
                            {
                                // Keeps the text before the first space of the server's range
                                // value, so a date-and-time value becomes just its date part; a
                                // value with no space is kept whole.
                                rangeStart = dateRange.getRangeStart() != null ? dateRange.getRangeStart().split(" ")[0] : "";
                                rangeEnd = dateRange.getRangeEnd() != null ? dateRange.getRangeEnd().split(" ")[0] : "";
                                Log.d("Dates Info :"," - - " + rangeStart + " - - " + rangeEnd);

                                // On success the label is rebuilt from the locally computed
                                // bounds, with the same text whether or not the response included
                                // a date range.
                                if(mode.equalsIgnoreCase("daily")){
                                    tvDate.setText("These are Totals for " + displayTenderDate.format(today_date));
                                } else if (mode.equalsIgnoreCase("weekly")) {
                                    tvDate.setText("These are Totals from " + displayTenderDate.format(first_week_date) + " to " + displayTenderDate.format(last_week_date));
                                } else if (mode.equalsIgnoreCase("monthly")){
                                    tvDate.setText("These are Totals from " + displayTenderDate.format(first_month_date) + " to " + displayTenderDate.format(last_month_date));
                                }
                            }
                            else
                            {
                                if(mode.equalsIgnoreCase("daily")){
                                    tvDate.setText("These are Totals for " + displayTenderDate.format(today_date));
                                } else if (mode.equalsIgnoreCase("weekly")) {
                                    tvDate.setText("These are Totals from " + displayTenderDate.format(first_week_date) + " to " + displayTenderDate.format(last_week_date));
                                } else if (mode.equalsIgnoreCase("monthly")){
                                    tvDate.setText("These are Totals from " + displayTenderDate.format(first_month_date) + " to " + displayTenderDate.format(last_month_date));
                                }
                            }

                            // Replaces rather than appends, so the bars are rebuilt from this
                            // response alone.
                            tenders.clear();
                            tenders.addAll(tenderTotalResponse.getTenders());
                            Log.d("Tender added : "," - - " + tenderTotalResponse.getTenders());

                            // The bars need the host activity for contexts and dp conversion; any
                            // exception while building them is swallowed, leaving whatever views
                            // were added by then.
                            if (getActivity() != null && (!getActivity().isFinishing() || !getActivity().isDestroyed()))
                                try{addRevenueInformation();}catch(Exception ignored){}
                        }
                        else
                        {
                            String rangeStart = "";
                            String rangeEnd = "";

                            DateRange dateRange = tenderTotalResponse.getDates();

                            if(dateRange != null)
                            {
                                rangeStart = dateRange.getRangeStart() != null ? dateRange.getRangeStart().split(" ")[0] : "";
                                rangeEnd = dateRange.getRangeEnd() != null ? dateRange.getRangeEnd().split(" ")[0] : "";

                                // On failure the label uses the server's range strings; the mode
                                // is matched without regard to case, and any mode other than daily
                                // gets the from-to wording.
                                if (mode.equalsIgnoreCase("Daily"))
                                    tvDate.setText("These are Totals for " + rangeStart);
                                else
                                    tvDate.setText("These are Totals from " + rangeStart + " to " + rangeEnd);
                            }
                            // The message is concatenated with an empty string, so a null message
                            // shows as the text "null" instead of throwing.
                            tvNoData.setVisibility(View.VISIBLE);
                            tvNoData.setText(tenderTotalResponse.getResponseMessage() + "");
                            layoutInformation.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Call<TenderTotalResponse> call, Throwable t) {

                    }
                });
            }
        }
    }

    /**
     * Returns seven bar colours in a fixed order; addRevenueInformation pairs each index with the
     * same index in drawables, so both lists must keep the same length and order.
     */
    private List<Integer> getColors() {

        List<Integer> colors = new ArrayList<Integer>();

        colors.add(Color.parseColor("#fc6717"));
        colors.add(Color.parseColor("#1bbc9b"));
        colors.add(Color.parseColor("#e84c3d"));
        colors.add(Color.parseColor("#f1c40f"));
        colors.add(Color.parseColor("#a66bbf"));
        colors.add(Color.parseColor("#95a5a5"));
        colors.add(Color.parseColor("#34495e"));

        return colors;
    }

    /**
     * Rebuilds layoutInformation from tenders. Each tender adds its name label, a 40dp box with a
     * filled bar plus percentage and amount, and a hidden panel of five detail rows. Tapping the
     * box shows or hides the panel.
     */
    private void addRevenueInformation() {
        List<Integer> colors = getColors();
        // Clearing first keeps repeated loads from stacking old bars under new ones.
        layoutInformation.removeAllViews();

        for (int i = 0; i < tenders.size(); i++) {
            Tender tender = tenders.get(i);
            int color;
            int boxId;
            // Indices past the palette wrap around: with seven colours, tender i = 8 uses index 8
            // % 7 = 1, the same colour and box as tender 1.
            if (i >= colors.size()) {
                int index = i % colors.size();
                color = colors.get(index);
                boxId = drawables[index];
            } else {
                color = colors.get(i);
                boxId = drawables[i];
            }
            LinearLayout.LayoutParams tvTypeParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // Only labels after the first get an 8dp gap, so the list starts flush with the top.
            if (i != 0) {
                tvTypeParam.topMargin = (int) Utils.dpToPx(getActivity(), 8);
            }
            TextView tvType = new TextView(getActivity());
            tvType.setLayoutParams(tvTypeParam);
            tvType.setTextColor(color);
            tvType.setText(tender.getTender_name());

            layoutInformation.addView(tvType);

            // Box height is 40dp converted to pixels for the current display density.
            LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, (int) Utils.dpToPx(getActivity(), 40));

            // Set margin into it
            containerParams.topMargin = (int) Utils.dpToPx(getActivity(), 8);
            RelativeLayout relativeLayout = new RelativeLayout(getActivity());

            relativeLayout.setLayoutParams(containerParams);
            relativeLayout.setBackgroundResource(boxId);
            layoutInformation.addView(relativeLayout);

            // Filled part of the bar, proportional to the tender's percentage
            int width = (int) (layoutInformation.getMeasuredWidth() * tender.getPrecentage()) / 100;
            RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(
                    width, RelativeLayout.LayoutParams.MATCH_PARENT);

            RelativeLayout barView = new RelativeLayout(getActivity());
            barView.setLayoutParams(viewParams);
            barView.setBackgroundColor(color);
            relativeLayout.addView(barView);

            // Add TextView
            RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textViewParams.leftMargin = (int) Utils.dpToPx(getActivity(), 10);
            textViewParams.addRule(RelativeLayout.CENTER_VERTICAL);

            TextView tvPercentage = new TextView(getActivity());
            tvPercentage.setLayoutParams(textViewParams);
            if ("Standard".equals("PartnerBrand")) {
                tvPercentage.setTextColor(getResources().getColor(R.color.ambev_red));
            } else {
                tvPercentage.setTextColor(Color.WHITE);
            }
            Log.d("Tender Perc : "," - - " + tender.getPrecentage());
            tvPercentage.setText(String.format("%.2f", tender.getPrecentage()) + "%");

            relativeLayout.addView(tvPercentage);

            textViewParams = new RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textViewParams.rightMargin = (int) Utils.dpToPx(getActivity(), 10);
            textViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
            textViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            TextView tvAmount = new TextView(getActivity());
            tvAmount.setLayoutParams(textViewParams);
            if ("Standard".equals("PartnerBrand")) {
                tvAmount.setTextColor(getResources().getColor(R.color.ambev_red));
            } else {
                tvAmount.setTextColor(Color.WHITE);
            }
            tvAmount.setText("$" + tender.getRevenue());

            relativeLayout.addView(tvAmount);

            // Add TextView
            LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textViewParams.topMargin = (int) Utils.dpToPx(getActivity(), 8);
            // The detail panel starts hidden; the box's click listener below is the only thing
            // that changes it.
            LinearLayout myLayout = new LinearLayout(getActivity());

            myLayout.setLayoutParams(linearLayoutParam);
            myLayout.setOrientation(LinearLayout.VERTICAL);
            layoutInformation.addView(myLayout);
            myLayout.setVisibility(View.GONE);

            // Add child Views
            LinearLayout.LayoutParams revRowViewParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
            // The same LayoutParams object is used by all five detail rows, so the 5dp top margin
            // set on it below applies to every row, the Revenue row included.
            LinearLayout revRowView = new LinearLayout(getActivity());
            revRowView.setLayoutParams(revRowViewParams);
            revRowView.setOrientation(LinearLayout.HORIZONTAL);
            myLayout.addView(revRowView);

            // firstChild and secondChild are shared too; the weights 1.2 and 0.8 split each row
            // between its label and its value.
            LinearLayout.LayoutParams firstChild = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.2f);
            TextView tv = new TextView(getActivity());
            tv.setLayoutParams(firstChild);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            if ("Standard".equals("PartnerBrand")) {
                tv.setTextColor(getResources().getColor(R.color.ambev_red));
            } else {
                tv.setTextColor(Color.WHITE);
            }
            tv.setText("Revenue");

            LinearLayout.LayoutParams secondChild = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.8f);

            TextView textView = new TextView(getActivity());
            textView.setLayoutParams(secondChild);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            if ("Standard".equals("PartnerBrand")) {
                textView.setTextColor(getResources().getColor(R.color.ambev_red));
            } else {
                textView.setTextColor(Color.WHITE);
            }
            textView.setText("$" + tender.getRevenue());

            revRowView.addView(tv);
            revRowView.addView(textView);

            // Payment Layout
            revRowViewParams.topMargin = (int) Utils.dpToPx(getActivity(), 5);
            // Number-of-postings row: label on the left, the tender's posting count on the right.
            LinearLayout paymentView = new LinearLayout(getActivity());
            paymentView.setLayoutParams(revRowViewParams);
            paymentView.setOrientation(LinearLayout.HORIZONTAL);
            myLayout.addView(paymentView);

            // Add child Views
            tv = new TextView(getActivity());
            tv.setLayoutParams(firstChild);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

            if ("Standard".equals("PartnerBrand")) {
                tv.setTextColor(getResources().getColor(R.color.ambev_red));
            } else {
                tv.setTextColor(Color.WHITE);
            }
            tv.setText("# of Posting");
            textView = new TextView(getActivity());
            textView.setLayoutParams(secondChild);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            if ("Standard".equals("PartnerBrand")) {
                textView.setTextColor(getResources().getColor(R.color.ambev_red));
            } else {
                textView.setTextColor(Color.WHITE);
            }
            textView.setText("" + tender.getNumber_point());
            paymentView.addView(tv);
            paymentView.addView(textView);

            // Add Group Revenue Information
            LinearLayout groupRev = new LinearLayout(getActivity());
            revRowViewParams.topMargin = (int) Utils.dpToPx(getActivity(), 5);
            groupRev.setLayoutParams(revRowViewParams);
            groupRev.setOrientation(LinearLayout.HORIZONTAL);
            myLayout.addView(groupRev);

            // Add child Views
            tv = new TextView(getActivity());
            tv.setLayoutParams(firstChild);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            if ("Standard".equals("PartnerBrand")) {
                tv.setTextColor(getResources().getColor(R.color.ambev_red));
            } else {
                tv.setTextColor(Color.WHITE);
            }
            tv.setText("Avg. Payment");
            textView = new TextView(getActivity());
            textView.setLayoutParams(secondChild);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            if ("Standard".equals("PartnerBrand")) {
                textView.setTextColor(getResources().getColor(R.color.ambev_red));
            } else {
                textView.setTextColor(Color.WHITE);
            }
            textView.setText("$" + tender.getAvg_amount());
            groupRev.addView(tv);
            groupRev.addView(textView);

            // Add Group Revenue Information
            groupRev = new LinearLayout(getActivity());
            revRowViewParams.topMargin = (int) Utils.dpToPx(getActivity(), 5);
            groupRev.setLayoutParams(revRowViewParams);
            groupRev.setOrientation(LinearLayout.HORIZONTAL);
            myLayout.addView(groupRev);

            // Add child Views
            tv = new TextView(getActivity());
            tv.setLayoutParams(firstChild);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            if ("Standard".equals("PartnerBrand")) {
                tv.setTextColor(getResources().getColor(R.color.ambev_red));
            } else {
                tv.setTextColor(Color.WHITE);
            }
            tv.setText("# of Tickets");
            textView = new TextView(getActivity());
            textView.setLayoutParams(secondChild);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            if ("Standard".equals("PartnerBrand")) {
                textView.setTextColor(getResources().getColor(R.color.ambev_red));
            } else {
                textView.setTextColor(Color.WHITE);
            }
            textView.setText("" + tender.getNumber_ticket());
            groupRev.addView(tv);
            groupRev.addView(textView);

            // Add Group Revenue Information
            groupRev = new LinearLayout(getActivity());
            revRowViewParams.topMargin = (int) Utils.dpToPx(getActivity(), 5);
            groupRev.setLayoutParams(revRowViewParams);
            groupRev.setOrientation(LinearLayout.HORIZONTAL);
            myLayout.addView(groupRev);

            // Add child Views
            tv = new TextView(getActivity());
            tv.setLayoutParams(firstChild);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            if ("Standard".equals("PartnerBrand")) {
                tv.setTextColor(getResources().getColor(R.color.ambev_red));
            } else {
                tv.setTextColor(Color.WHITE);
            }
            tv.setText("# of Covers");
            textView = new TextView(getActivity());
            textView.setLayoutParams(secondChild);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            if ("Standard".equals("PartnerBrand")) {
                textView.setTextColor(getResources().getColor(R.color.ambev_red));
            } else {
                textView.setTextColor(Color.WHITE);
            }
            textView.setText("" + tender.getNumber_cover());
            groupRev.addView(tv);
            groupRev.addView(textView);


            // A final copy is needed so each click listener toggles its own tender's panel rather
            // than the last one built.
            final LinearLayout info = myLayout;
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles between VISIBLE and GONE; GONE also removes the panel's space, so
                    // the bars below move up.
                    if (info.getVisibility() == View.VISIBLE)
                        info.setVisibility(View.GONE);
                    else
                        info.setVisibility(View.VISIBLE);
                }
            });
        }
    }


    /**
     * Clearing first means the menu shows only menu_flashpoint items, not ones added earlier by
     * the host or other fragments.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.menu_flashpoint, menu);
    }

    /**
     * Bus events are delivered on the main thread; a load event starts a fetch only when none is
     * in flight, so repeated events while waiting are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDateChangeEvent(TenderLoadEvent event) {
        if(!mshowDialog)
            getTenders();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDateChangeEvent(TenderDateChangeEvent event) {
        // The new date becomes the request date for this and later fetches, and is passed on to
        // the host through mCallback.
        startDate = event.getNewDate();

        mCallback.Update(startDate);
        DateFormat formatter = new SimpleDateFormat("yyy-MM-dd");
        Calendar myCal = Calendar.getInstance();
        // Parsing five times gives five separate Date objects, so the setTime calls below change
        // each bound on its own.
        try {
            today_date = formatter.parse(startDate);
            first_week_date = formatter.parse(startDate);
            last_week_date = formatter.parse(startDate);
            first_month_date = formatter.parse(startDate);
            last_month_date = formatter.parse(startDate);

            // Same steps as in onCreateView, but anchored on the chosen date: Sunday and Saturday
            // of its week, then the month of that Saturday.
            myCal.setTime(today_date);
            myCal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            first_week_date.setTime(myCal.getTime().getTime());

            myCal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
            last_week_date.setTime(myCal.getTime().getTime());

            myCal.set(Calendar.DAY_OF_MONTH, myCal.getActualMinimum(Calendar.DAY_OF_MONTH));
            first_month_date.setTime(myCal.getTime().getTime());

            myCal.set(Calendar.DAY_OF_MONTH, myCal.getActualMaximum(Calendar.DAY_OF_MONTH));
            last_month_date.setTime(myCal.getTime().getTime());

        } catch (ParseException e) {
            // On a parse failure the bounds keep their earlier values and the fetch below still
            // runs with the new startDate.
            e.printStackTrace();
        }

        Log.d("DateFormate : "," - - " + displayDate.format(today_date) + " - - " + displayDate.format(first_week_date) + " - - " + displayDate.format(last_week_date));

        // As with load events, a request already pending blocks a new one, so a date picked during
        // a fetch is only used by the next fetch.
        if(!mshowDialog) {
            Log.d("DateChange : "," Here");
            getTenders();
        }
    }

    /**
     * Host listener told of each date change; it is set in onAttach only if the activity
     * implements the interface.
     */
    OnCallbackReceivedTender mCallback;

    /**
     * The host implements this to receive the yyyy-MM-dd date chosen through a
     * TenderDateChangeEvent.
     */
    public interface OnCallbackReceivedTender {
        void Update(String date);
    }

    /**
     * The support Fragment's onAttach(Context) calls onAttach(Activity) when the host is an
     * activity, so callback and mCallback are set there before the bus registration below.
     */
    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        // Registration is paired with the unregister in onDetach; registering twice without
        // detaching would make EventBus throw.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onAttach(Activity activity) {

        // Uses a type check rather than a cast so that other hosts leave callback null and
        // getTenders skips the fetch.
        callback = TenderTabActivity.class.isAssignableFrom(activity.getClass()) ? (TenderTabActivity) activity : null;

        super.onAttach(activity);
        // A host that does not implement OnCallbackReceivedTender leaves mCallback null; the
        // ClassCastException is swallowed.
        try {
            this.mCallback = (OnCallbackReceivedTender) activity;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
        // Removing queued ticks stops afficher from running after the fragment has left its
        // activity, since it reads resources and builds dialogs.
        handler.removeCallbacks(runnable);
    }

}
