/*
 * Shows revenue per revenue center for a date range, as a pie chart plus one tappable bar per
 * center that opens a details panel. The navigation drawer, on its first layout, clicks the
 * current location's group and then its "Revenue" child. That runs getRevenue, or for a corporate
 * login with no chosen location, getCorpResponse, which fills the location picker first.
 * getRevenue fetches JSON through DatapointService, parses ResponseData with Gson into revenues,
 * then setData draws the chart and addRevenueInformation builds the bars. Every fetch shows the
 * shared progress dialog, whose per-second counter (runnable/afficher) is stopped by clearing
 * mshowDialog and resetting the static elapsedSeconds, or ends in a server-error dialog at the
 * timeout. startDate and endDate, as yyyy-MM-dd strings, are the range every request sends.
 */
package com.rentevik.flashpoint.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.MPPointF;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.leavjenn.smoothdaterangepicker.date.SmoothDateRangePickerFragment;
import com.rentevik.flashpoint.R;
import com.rentevik.flashpoint.api.FlashpointApi;
import com.rentevik.flashpoint.api.FlashpointApiHelper;
import com.rentevik.flashpoint.api.dashboard.CorpLocationResponse;
import com.rentevik.flashpoint.api.dashboard.CorpResponseMessage;
import com.rentevik.flashpoint.common.CustomExpandableListAdapter;
import com.rentevik.flashpoint.common.CustomPercentFormatter;
import com.rentevik.flashpoint.common.ExpandableListDataSource;
import com.rentevik.flashpoint.common.ImageUtils;
import com.rentevik.flashpoint.common.SessionManager;
import com.rentevik.flashpoint.common.Util.Utils;
import com.rentevik.flashpoint.common.network.DatapointService;
import com.rentevik.flashpoint.common.network.RetrofitFactory;
import com.rentevik.flashpoint.pojos.Revenue;
import com.rentevik.flashpoint.server.Server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * All callbacks here (Retrofit, dialogs, handlers) run on the main thread, except checkBandwidth,
 * which runs on its own worker thread and posts its UI work back with runOnUiThread.
 */
public class RevenueActivity extends AppCompatActivity implements View.OnClickListener {

    private SpannableString x;
    private TextView mAlert;
    private TextView backText;
    private Toolbar toolbar;
    private DrawerLayout drawer;
    private NavigationView navigationView;
    private LinearLayout layoutInformation;
    private TextView txtDate;
    private TextView txtVersion;
    private TextView txtVersionInfo;
    private AlertDialog noConnectionAlert;
    /**
     * Set to true on the log-out and no-connection paths before the activity leaves, so onPause
     * skips recording the power-on flag.
     */
    private Boolean moveToNext;
    private String loginEmployee = "";
    private TextView txtNoData;

    private FlashpointApi flashpointApi = null;
    private SessionManager sm;
    private MenuItem mItems;
    ArrayAdapter<String> spinnerArrayAdapter;
    /**
     * Parallel to list but shifted by one: list index 0 is the "Select Location" placeholder, so
     * spinner position p maps to corpResponseMessages index p - 1.
     */
    private ArrayList<CorpResponseMessage> corpResponseMessages = new ArrayList<>();
    /**
     * Spinner entries for the location picker; filled by getCorpResponse and shared with
     * spinnerArrayAdapter, so clearing it also empties an open spinner.
     */
    List<String> list = new ArrayList<String>();
    /**
     * Replaced as a whole on every successful getRevenue; setData and addRevenueInformation both
     * read it, and the index here is the index into the color and drawable tables.
     */
    private ArrayList<Revenue> revenues = new ArrayList<>();
    private Revenue revenue;
    /**
     * Same length and order as getColors(), so entry i's bar background matches its fill color;
     * addRevenueInformation wraps both with i % 7.
     */
    private int[] drawables = new int[]{R.drawable.box_orange, R.drawable.box_green, R.drawable.box_red,
            R.drawable.box_yellow, R.drawable.box_purple, R.drawable.box_light_grey, R.drawable.box_dark_grey};
    /**
     * Range sent as s_date/e_date on every revenue request, always in zero-padded yyyy-MM-dd form
     * so it can be split on "-" and compared as text.
     */
    private String startDate = "";
    private String endDate = "";
    /**
     * Working copies used only while showDateDialog is open; they reach startDate/endDate only
     * when Submit is pressed, so cancelling keeps the old range.
     */
    private String dialogStartDate = "";
    private String dialogEndDate = "";

    /**
     * Static, so one counter is shared by both progress timers and by every instance; the response
     * and failure callbacks reset it to 0 when a request ends.
     */
    static int elapsedSeconds = 0;
    private TextView mStatus;
    private TextView mStatusTimer;
    private Calendar calStart;
    private Calendar calEnd;

    /**
     * Auto Timeout
     */
    public static long DISCONNECT_TIMEOUT = 60000L;

    /**
     * Also taken from the session in onCreate, as a number of milliseconds in string form.
     */
    public static long REFRESH_TIMER = 30000L;
    /**
     * Time of the last accepted refresh tap, measured with SystemClock.elapsedRealtime so that
     * wall-clock changes can't affect the debounce.
     */
    private long lastClickMillis;

    Handler handlerOption = new Handler();

    /**
     * Polls connectivity once a second, but it posts itself again only in the offline branch, so
     * the chain stops at the first run that finds a connection.
     */
    Runnable runnableOption = new Runnable() {

        @Override
        public void run() {

            if (!haveNetworkConnection()) {
                if (!isFinishing()) {
                    // The check keeps the same alert from being shown again on every one-second
                    // tick while the device stays offline.
                    if (!noConnectionAlert.isShowing()) {
                        noConnectionAlert.show();
                    }
                }
                // mItems is null until onCreateOptionsMenu has run, so the menu update is wrapped
                // to survive an early call.
                try {
                    mItems.setVisible(true);
                    mItems.setTitle("Offline");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handlerOption.postDelayed(runnableOption, 1000); // every second
            }
        }
    };

    /**
     * Handler for dialog constant afficher
     * Thread manage the dialog appearance
     */
    Handler handlerB = new Handler();

    /**
     * Drives afficherB, a counter with no timeout; afficherB posts it again each second, and it
     * does work only while mshowDialog is true.
     */
    Runnable runnableB = new Runnable() {

        @Override
        public void run() {

            if (mshowDialog) {
                afficherB();
            }
        }
    };
    private PieChart mChart;
    private Dialog dialog;
    /**
     * Gate for both counter runnables: true while a progress dialog is up, and cleared by every
     * path that ends a request so the chain stops.
     */
    boolean mshowDialog = false;
    private DatapointService datapointService;
    private CustomExpandableListAdapter mExpandableListAdapter;
    private ExpandableListView mExpandableListView;
    private List<String> mExpandableListTitle;
    private Map<String, List<String>> mExpandableListData;
    /**
     * Written on the bandwidth worker thread and read inside runOnUiThread once the measurement
     * ends; the values are bytes per second, before the display turns them into megabits per
     * second.
     */
    float downloadSpeed;
    float uploadSpeed;
    Handler handler = new Handler();

    /**
     * Drives afficher, which counts the seconds of a pending request and posts this runnable again
     * after 1000 ms until the timeout is reached or mshowDialog is cleared.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {

            if (mshowDialog) {
                afficher();
            }
        }
    };

    /**
     * Builds the help dialog: version text, the current corporate or location id, and a button
     * that starts the network speed test.
     */
    private void showHelp() {

        final Dialog helpDialog = new Dialog(this);
        helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        helpDialog.setContentView(R.layout.layout_help);
        helpDialog.setCancelable(true);
        TextView txtVersion;
        Button btn = (Button) helpDialog.findViewById(R.id.btnClose);
        TextView txtLocation = (TextView) helpDialog.findViewById(R.id.txtLocation);
        txtVersion = (TextView) helpDialog.findViewById(R.id.txtVersion);
        txtVersion.setText("Version 1.1");

        ImageButton btnImage = (ImageButton)helpDialog.findViewById(R.id.btnSpeed);
        btnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces the shared dialog field, so the dismiss calls in checkBandwidth's
                // callbacks close this speed-test progress dialog.
                dialog =new Dialog(RevenueActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_progress_dialog);
                // Not cancelable, so it closes only through the Cancel button or when
                // checkBandwidth finishes or fails.
                dialog.setCancelable(false);

                mStatus = (TextView)dialog.findViewById(R.id.status_text);
                mStatusTimer = (TextView)dialog.findViewById(R.id.progress_text);

                Button mCancel = (Button)dialog.findViewById(R.id.cancel_btn);
                mCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        handler.removeCallbacks(runnable);
                        mshowDialog = false;
                        elapsedSeconds = 0;
                        try {

                            dialog.dismiss();

                        } catch (Exception e) {

                        }
                    }
                });
                mStatus.setText("Checking Network Speed...");

                // The dialog was just created, so this branch always runs; it arms the counter
                // before the worker thread starts.
                if (!dialog.isShowing()) {

                    mshowDialog = true;
                    try {
                        if (!isFinishing()) {
                            dialog.show();
                        }
                    } catch (Exception e) {

                    }

                    // Runs the first tick right away on the UI thread; afficher then posts the
                    // next ticks itself, one every 1000 ms.
                    runnable.run();
                }
                // measure the network speed off the UI thread
                new Thread(new Runnable() {
                    public void run() {
                        checkBandwidth();
                    }
                }).start();

            }
        });
        TextView txtHelp = (TextView) helpDialog.findViewById(R.id.txtHelp);
        // Corporate logins show the corporate id and swap the word "Location" for "Corporate" in
        // the help text; other logins show the location id unchanged.
        if (sm.isCorporateLogin()) {
            Log.d("Here Login : ", " - - " + sm.isCorporateLogin());
            txtLocation.setText(sm.getCorpId());
            txtHelp.setText(txtHelp.getText().toString().replace("Location", "Corporate"));
        } else {
            Log.d("Here Login : ", " - - " + sm.isCorporateLogin());
            txtLocation.setText(sm.getLocationId());
        }


        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                helpDialog.dismiss();

            }
        });

        helpDialog.show();
        // Keeps the soft keyboard hidden when the help dialog opens.
        helpDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the toolbar, API clients and chart style, restores the saved date range, builds
        // the drawer and the no-connection alert; the first data load starts later, from the
        // drawer's global-layout listener.
        super.onCreate(savedInstanceState);
        Log.d("RevenueAct", "onCreate()");
        moveToNext = false;
        setContentView(R.layout.layout_revenue);

        // Check for tablet
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("");
        datapointService = RetrofitFactory.getInstance().create(DatapointService.class);
        flashpointApi = FlashpointApiHelper.getApi();

        sm = SessionManager.getInstance(this);
        Log.d("Logo", sm.getLogo());

        // Long.parseLong throws NumberFormatException if the session holds a non-numeric value,
        // which would abort onCreate.
        DISCONNECT_TIMEOUT = Long.parseLong(sm.getTimeOut());
        REFRESH_TIMER = Long.parseLong(sm.getRefresh());

        LinearLayout action = (LinearLayout) findViewById(R.id.action_layout);
        backText = (TextView) action.findViewById(R.id.back_text);
        backText.setText("Revenue");
        backText.setSelected(true);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(RevenueActivity.this, MainDashboardActivity.class);
                startActivity(i);
                finish();
            }
        });
        txtVersion = (TextView) findViewById(R.id.txtVersion);
        txtVersion.setText("Version 1.1");
        layoutInformation = (LinearLayout) findViewById(R.id.layoutRevenueInfo);

        loginEmployee = sm.getLoginEmployee();

        mChart = (PieChart) findViewById(R.id.items_chart);
        // With percent values on, the pie normalises each slice against the sum of all entries, so
        // the drawn proportions don't depend on the per values adding up to 100.
        mChart.setUsePercentValues(true);
        mChart.getDescription().setEnabled(false);
        mChart.setExtraOffsets(5, 5, 5, 5);

        mChart.setDragDecelerationFrictionCoef(0.95f);

        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColor(Color.TRANSPARENT);

        mChart.setTransparentCircleColor(Color.parseColor("#FD6618"));

        if ("MainBrand".equals("PartnerBrand")) {
            mChart.setTransparentCircleColor(getResources().getColor(R.color.ambev_red));
        }
        mChart.setTransparentCircleAlpha(0);

        // The hole radius (30) and transparent-circle radius (61) are percentages of the pie
        // radius; with alpha 0 the transparent circle isn't visible.
        mChart.setHoleRadius(30f);
        mChart.setTransparentCircleRadius(61f);

        mChart.setDrawCenterText(true);

        // Slice labels aren't drawn on the pie; the name-and-amount label shows only in the
        // legend, which is enabled only on tablets.
        mChart.setDrawEntryLabels(false);

        mChart.setHighlightPerTapEnabled(true);


        txtDate = (TextView) findViewById(R.id.chosen_date);
        txtNoData = (TextView) findViewById(R.id.txt_items_nodata);

        calStart = Calendar.getInstance();

        // The saved start date is read as yyyy-MM-dd; the month is reduced by 1 because Calendar
        // months are zero-based, so "03" becomes MONTH 2.
        if (!TextUtils.isEmpty(sm.getStartDate())) {
            String[] start = sm.getStartDate().split("-");
            calStart.set(Calendar.YEAR, Integer.parseInt(start[0]));
            calStart.set(Calendar.MONTH, Integer.parseInt(start[1]) - 1);
            calStart.set(Calendar.DATE, Integer.parseInt(start[2]));
        }


        calEnd = Calendar.getInstance();

        if (!TextUtils.isEmpty(sm.getEndDate())) {
            String[] end = sm.getEndDate().split("-");
            calEnd.set(Calendar.YEAR, Integer.parseInt(end[0]));
            calEnd.set(Calendar.MONTH, Integer.parseInt(end[1]) - 1);
            calEnd.set(Calendar.DATE, Integer.parseInt(end[2]));
        } else {
            // With no saved end date, the range collapses to the single start day, so the header
            // reads "These are Totals for …".
            calEnd.set(calStart.get(Calendar.YEAR), calStart.get(Calendar.MONTH), calStart.get(Calendar.DAY_OF_MONTH));
        }

        // Start Date
        int startMonth = calStart.get(Calendar.MONTH) + 1;
        String stMonth = startMonth < 10 ? "0" + startMonth : String.valueOf(startMonth);

        int startDay = calStart.get(Calendar.DAY_OF_MONTH);
        String stDay = startDay < 10 ? "0" + startDay : String.valueOf(startDay);

        // End Date
        int endMonth = calEnd.get(Calendar.MONTH) + 1;
        String enMonth = endMonth < 10 ? "0" + endMonth : String.valueOf(endMonth);

        int endDay = calEnd.get(Calendar.DAY_OF_MONTH);
        String enDay = endDay < 10 ? "0" + endDay : String.valueOf(endDay);

        startDate = calStart.get(Calendar.YEAR) + "-" + stMonth + "-" + stDay;

        endDate = calEnd.get(Calendar.YEAR) + "-" + enMonth + "-" + enDay;

        // The header text is built from the same strings the request will send, so it always
        // matches the range being fetched.
        if (startDate.equals(endDate)) {
            txtDate.setText("These are Totals for " + startDate);
        } else {
            txtDate.setText("These are Totals from " + startDate + " to " + endDate);
        }
        drawer = (DrawerLayout) findViewById(R.id.drawer);
        navigationView = (NavigationView) findViewById(R.id.nav_view);

        mExpandableListView = (ExpandableListView) findViewById(R.id.navList);
        mExpandableListData = ExpandableListDataSource.getData(this);
        mExpandableListTitle = new LinkedList<>(ExpandableListDataSource.getTitles(this));

        // Fix for Navigation View for different screens
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mExpandableListView.getLayoutParams();
        setUpDrawer();

        // Check for tablet
        if (!getResources().getBoolean(R.bool.isTablet)) {
            DisplayMetrics outMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

            // Bottom margins are raw pixels picked per density bucket on phones; densities that
            // aren't listed keep the layout's margin.
            switch (outMetrics.densityDpi) {
                case DisplayMetrics.DENSITY_HIGH:
                case DisplayMetrics.DENSITY_XHIGH:
                    params.bottomMargin = 140;
                    break;
                case DisplayMetrics.DENSITY_420:
                case DisplayMetrics.DENSITY_XXHIGH:
                    params.bottomMargin = 200;
                    break;
                case DisplayMetrics.DENSITY_560:
                case DisplayMetrics.DENSITY_XXXHIGH:
                    params.bottomMargin = 250;
                    break;

                default:

                    break;
            }
        } else {
            // Tablets use a fixed 80 px bottom margin whatever their density.
            params.bottomMargin = 80;
        }
        mExpandableListView.setLayoutParams(params);



        txtVersionInfo = (TextView) findViewById(R.id.txtVersionInfo);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        txtVersionInfo.setText(String.format(getResources().getString(R.string.home_copyright_text), year));

        // Not cancelable; its only button logs the user out (clears logged-in and the corporate
        // selection) and returns to SplashActivity.
        noConnectionAlert = new AlertDialog.Builder(this).create();
        noConnectionAlert.setCancelable(false);
        noConnectionAlert.setTitle("Info");
        noConnectionAlert.setMessage(getResources().getString(R.string.no_connection));
        noConnectionAlert.setIcon(android.R.drawable.ic_dialog_alert);
        noConnectionAlert.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Set before finish() so onPause doesn't save the power-on flag for this exit.
                moveToNext = true;
                sm.setLoggedIn(false);
                sm.saveCorpLoginId("");
                Intent i = new Intent(RevenueActivity.this, SplashActivity.class);
                startActivity(i);
                finish();
            }
        });

        if ("MainBrand".equals("PartnerBrand")) {
            final LinearLayout llBackground = (LinearLayout) findViewById(R.id.background);
            ((ImageView) findViewById(R.id.imgToolbar)).setImageResource(R.mipmap.ic_ambev_toolbar);
            findViewById(R.id.separator).setBackgroundColor(getResources().getColor(R.color.ambev_red));
            if (llBackground != null) {
                llBackground.setBackgroundResource(R.color.ambev_background);
            }
            backText.setTextColor(getResources().getColor(R.color.ambev_red));
            toolbar.setBackgroundResource(R.color.ambev_background);
            txtDate.setTextColor(getResources().getColor(R.color.ambev_red));
            txtNoData.setTextColor(getResources().getColor(R.color.ambev_red));
        }
    }

    /**
     * Finds the group whose title equals parent, converts its group index to a flat list position,
     * and fires the list's item click, which reaches the OnGroupClickListener in setUpDrawer. With
     * no match, nothing happens.
     */
    private void performGroupClick(String parent) {
        for (int i = 0; i < mExpandableListTitle.size(); i++) {
            if (mExpandableListTitle.get(i).equals(parent)) {
                long packedPosition = mExpandableListView.getPackedPositionForGroup(i);
                int flatPosition = mExpandableListView.getFlatListPosition(packedPosition);
                long id = mExpandableListView.getExpandableListAdapter().getGroupId(i);
                // getChildAt takes an index among the rows on screen, so the first visible
                // position is subtracted; for an off-screen group the view is null.
                int index = flatPosition - mExpandableListView.getFirstVisiblePosition();
                View view = mExpandableListView.getChildAt(index);
                mExpandableListView.performItemClick(view, flatPosition, id);
                break;
            }
        }
    }

    /**
     * Expands the matching group first so its children have flat positions, then locates the child
     * by text and fires the item click that reaches OnChildClickListener.
     */
    private void performChildClick(String parent, String child) {
        int groupPosition = 0;
        int childPosition = 0;
        for (int i = 0; i < mExpandableListTitle.size(); i++) {
            if (mExpandableListTitle.get(i).equals(parent)) {
                mExpandableListView.expandGroup(i);
                groupPosition = i;
                List<String> datas = mExpandableListData.get(parent);
                // If no child text matches, childPosition stays 0 and the group's first child is
                // clicked instead.
                for (int j = 0; j < datas.size(); j++) {
                    if (datas.get(j).equals(child)) {
                        childPosition = j;
                        break;
                    }
                }
                long packedPosition = mExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
                int flatPosition = mExpandableListView.getFlatListPosition(packedPosition);
                long id = mExpandableListView.getExpandableListAdapter().getChildId(groupPosition, childPosition);
                int index = flatPosition - mExpandableListView.getFirstVisiblePosition();
                View view = mExpandableListView.getChildAt(index);
                mExpandableListView.performItemClick(view, flatPosition, id);
                break;
            }
        }
    }

    /**
     * Drops the first title equal to name, then builds a new adapter over the current title list
     * and data so the drawer shows the change.
     */
    private void removeOption(String name) {
        for (int i = 0; i < mExpandableListTitle.size(); i++) {
            if (mExpandableListTitle.get(i).equals(name)) {
                mExpandableListTitle.remove(i);
                break;
            }
        }


        mExpandableListAdapter = new CustomExpandableListAdapter(this, mExpandableListTitle, mExpandableListData);
        mExpandableListView.setAdapter(mExpandableListAdapter);
        mExpandableListAdapter.notifyDataSetChanged();
    }

    private void setUpDrawer() {

        // The Reports entry stays only when Build.MANUFACTURER is exactly "XGD"; an empty or
        // different manufacturer removes it.
        if (TextUtils.isEmpty(Build.MANUFACTURER) || !Build.MANUFACTURER.equals("XGD")) {
            String title = getString(R.string.menu_title_report);
            removeOption(title);
        }

        mExpandableListAdapter = new CustomExpandableListAdapter(this, mExpandableListTitle, mExpandableListData);
        mExpandableListView.setAdapter(mExpandableListAdapter);
        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                        long id) {
                parent.smoothScrollToPosition(groupPosition);

                // A title with no child list is a leaf: it is marked selected (child -1), its
                // screen is opened through showLayout, and the drawer closes.
                if (mExpandableListData.get(mExpandableListTitle.get(groupPosition)) == null) {

                    mExpandableListAdapter.setSelection(groupPosition, -1);
                    mExpandableListAdapter.notifyDataSetChanged();
                    showLayout(mExpandableListTitle.get(groupPosition));
                    drawer.closeDrawers();
                } else {

                    if (parent.isGroupExpanded(groupPosition)) {
                        parent.collapseGroup(groupPosition);
                        RelativeLayout layout = (RelativeLayout) v;
                        // The expand/collapse arrow is read as the third child of the group row,
                        // so this depends on the group row layout's child order.
                        ImageView imgExpand = (ImageView) layout.getChildAt(2);
                        imgExpand.setImageResource(R.drawable.ic_expand);
                    } else {
                        parent.expandGroup(groupPosition);
                        RelativeLayout layout = (RelativeLayout) v;
                        ImageView imgExpand = (ImageView) layout.getChildAt(2);
                        imgExpand.setImageResource(R.drawable.ic_collapse);
                    }
                }

                // Returning true consumes the click, so the list doesn't also toggle the group;
                // expanding and collapsing are done by hand above.
                return true;

            }

        });

        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // The child text is looked up by group title and child index, and that text, not
                // an id, selects the action in showChildLayout.
                String item = mExpandableListData.get(mExpandableListTitle.get(groupPosition)).get(childPosition).toString();
                mExpandableListAdapter.setSelection(groupPosition, childPosition);
                mExpandableListAdapter.notifyDataSetChanged();
                showChildLayout(item);
                drawer.closeDrawers();

                return false;
            }
        });

        // Runs after the first layout, when rows exist for getChildAt, and removes itself at the
        // end so the automatic selection happens only once.
        mExpandableListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                String parent;

                // The group title must equal the text the drawer data uses for this location: a
                // corporate login with no chosen location uses the employee id, one with a chosen
                // location uses the corporate login id, and any other login uses the location id.
                if (sm.isCorporateLogin()) {
                    if (sm.getCorpLoginId().isEmpty()) {
                        parent = sm.getLocationName() + " (ID: " + sm.getEmpId() + ")";
                    } else {
                        parent = sm.getLocationName() + " (ID: " + sm.getCorpLoginId() + ")";
                    }
                } else {
                    parent = sm.getLocationName() + " (ID: " + sm.getLocationId() + ")";
                }

                performGroupClick(parent);

                String child = "Revenue";
                // Clicking the "Revenue" child leads to showChildLayout("Revenue"), which starts
                // the first data load.
                performChildClick(parent, child);

                mExpandableListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            }
        });
    }

    /**
     * Actions for drawer children: "Revenue" loads data here; the other known names open their
     * activity and finish this one; unknown names do nothing.
     */
    private void showChildLayout(String name) {

        switch (name) {
            case "Revenue":

                // A corporate login with no chosen location can't query revenue yet, so it fetches
                // the location list first; getCorpResponse then opens the picker.
                if (sm.isCorporateLogin()) {
                    if (!sm.getCorpLoginId().equalsIgnoreCase("")) {
                        Log.d("Here : ", "revenue - - " + sm.getCorpLoginId());
                        getRevenue();
                    } else {
                        Log.d("Here : ", "corp - - " + sm.getCorpLoginId());
                        getCorpResponse();
                    }
                } else {
                    getRevenue();
                }
                break;
            case "Ticket Dashboard":
                Intent i = new Intent(RevenueActivity.this, DashboardActivity.class);
                startActivity(i);
                finish();

                break;
            case "Employee":

                Intent intent = new Intent(this, ServerActivity.class);
                startActivity(intent);
                finish();

                break;

            case "Items":

                Intent itemsIntent = new Intent(this, ItemsActivity.class);
                startActivity(itemsIntent);
                finish();

                break;
            case "Tenders":

                Intent tenderIntent = new Intent(this, TenderTabActivity.class);
                startActivity(tenderIntent);
                finish();

                break;

        }
    }

    /**
     * Actions for drawer groups without children; names that aren't listed do nothing.
     */
    private void showLayout(String name) {

        switch (name) {
            case "Messages":


                Intent intent1 = new Intent(this, MainActivity.class);
                startActivity(intent1);
                finish();

                break;
            case "Dashboard":


                Intent intent = new Intent(this, MainDashboardActivity.class);
                startActivity(intent);
                finish();

                break;
            case "Reports":

                Intent reportIntent = new Intent(this, ReportActivity.class);
                startActivity(reportIntent);
                finish();

                break;

            case "Help":

                showHelp();

                break;
            case "Log Out":

                // Log-out clears the logged-in flag and the corporate selection, and marks
                // moveToNext so onPause doesn't save the power-on flag.
                moveToNext = true;
                sm.setLoggedIn(false);
                sm.saveCorpLoginId("");
                Intent i = new Intent(RevenueActivity.this, SplashActivity.class);
                startActivity(i);
                finish();

                break;

        }
    }

    /**
     * Two-field range dialog: each field opens a DatePickerDialog, and the picks are kept in
     * dialogStartDate/dialogEndDate until Submit copies them.
     */
    private void showDateDialog() {

        dialogStartDate = startDate;
        dialogEndDate = endDate;

        final Dialog pickerDialog = new Dialog(RevenueActivity.this);
        pickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pickerDialog.setContentView(R.layout.dialog_time);
        pickerDialog.setCancelable(true);

        final TextView txtStartDate;
        final TextView txtEndDate;
        Button btnSubmit;

        txtStartDate = (TextView) pickerDialog.findViewById(R.id.txtStartDate);
        txtEndDate = (TextView) pickerDialog.findViewById(R.id.txtEndDate);
        btnSubmit = (Button) pickerDialog.findViewById(R.id.btnSubmit);

        txtStartDate.setText(dialogStartDate);
        txtEndDate.setText(dialogEndDate);

        txtStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String date[];
                // The stored string is split into year, month and day; the month is reduced by 1
                // to match DatePickerDialog's zero-based months.
                date = dialogStartDate.split("-");

                int year = Integer.parseInt(date[0]);
                int month = Integer.parseInt(date[1]) - 1;
                int day = Integer.parseInt(date[2]);

                DatePickerDialog datePickerDialog = new DatePickerDialog(RevenueActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, so 1 is added before padding: a pick in the
                        // fourth month gives "04".
                        int month = monthOfYear + 1;
                        String formattedMonth = month < 10 ? "0" + month : String.valueOf(month);
                        String formattedDay = dayOfMonth < 10 ? "0" + dayOfMonth : String.valueOf(dayOfMonth);

                        dialogStartDate = year + "-" + formattedMonth + "-" + formattedDay;
                        txtStartDate.setText(dialogStartDate);

                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

                        try {

                            long startDate = formatter.parse(txtStartDate.getText().toString()).getTime();
                            long endDate = formatter.parse(txtEndDate.getText().toString()).getTime();


                            // Keeps the range ordered: if the new start falls after the end, the
                            // end is moved to the start day.
                            if (endDate < startDate) {
                                txtEndDate.setText(txtStartDate.getText().toString());
                                dialogEndDate = dialogStartDate;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, year, month, day);
                datePickerDialog.show();
            }
        });

        txtEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String date[];
                date = dialogEndDate.split("-");

                int year = Integer.parseInt(date[0]);
                int month = Integer.parseInt(date[1]) - 1;
                int day = Integer.parseInt(date[2]);

                DatePickerDialog datePickerDialog = new DatePickerDialog(RevenueActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        int month = monthOfYear + 1;
                        String formattedMonth = month < 10 ? "0" + month : String.valueOf(month);
                        String formattedDay = dayOfMonth < 10 ? "0" + dayOfMonth : String.valueOf(dayOfMonth);

                        dialogEndDate = year + "-" + formattedMonth + "-" + formattedDay;
                        txtEndDate.setText(dialogEndDate);

                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

                        try {

                            long startDate = formatter.parse(txtStartDate.getText().toString()).getTime();
                            long endDate = formatter.parse(txtEndDate.getText().toString()).getTime();


                            // The mirror rule for the end field: an end before the start pulls the
                            // start back to the end day.
                            if (endDate < startDate) {
                                txtStartDate.setText(txtEndDate.getText().toString());
                                dialogStartDate = dialogEndDate;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, year, month, day);
                datePickerDialog.show();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Commits the dialog's range and reloads; unlike showDatePicker, it doesn't save
                // the range to the session.
                startDate = dialogStartDate;
                endDate = dialogEndDate;

                if (dialogStartDate.equals(dialogEndDate)) {
                    txtDate.setText("These are Totals for " + dialogStartDate);
                } else {
                    txtDate.setText("These are Totals from " + dialogStartDate + " to " + dialogEndDate);
                }

                getRevenue();
                pickerDialog.dismiss();

            }
        });
        pickerDialog.show();
    }

    /**
     * Opens a range picker limited to today, pre-filled with calStart/calEnd; a valid range is
     * saved to the session and reloaded.
     */
    private void showDatePicker() {

        SmoothDateRangePickerFragment smoothDateRangePickerFragment = new SmoothDateRangePickerFragment();
        smoothDateRangePickerFragment.dismissOnPause(true);

        smoothDateRangePickerFragment.setMaxDate(Calendar.getInstance());
        smoothDateRangePickerFragment.setAccentColor(getResources().getColor(R.color.colorPrimary));
        smoothDateRangePickerFragment.initialize(new SmoothDateRangePickerFragment.OnDateRangeSetListener() {
            @Override
            public void onDateRangeSet(SmoothDateRangePickerFragment view, int yearStart, int monthStart,
                                       int dayStart, int yearEnd, int monthEnd,
                                       int dayEnd) {

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

                // The picker gives zero-based months, which go straight into Calendar.MONTH, so no
                // -1 is needed here.
                calStart.set(Calendar.YEAR, yearStart);
                calStart.set(Calendar.MONTH, monthStart);
                calStart.set(Calendar.DAY_OF_MONTH, dayStart);


                calEnd.set(Calendar.YEAR, yearEnd);
                calEnd.set(Calendar.MONTH, monthEnd);
                calEnd.set(Calendar.DAY_OF_MONTH, dayEnd);

                Date endDay, startDay;

                endDay = calEnd.getTime();
                startDay = calStart.getTime();

                // Whole days between the two dates: the millisecond gap divided by 86,400,000 and
                // truncated. Day 1 to day 31 of one month gives 30 and is accepted; any gap over
                // 31 days is rejected.
                int days = (int) ((endDay.getTime() - startDay.getTime()) / (24 * 60 * 60 * 1000L));


                if (days > 31) {
                    // Can't select more than 1 month
                    AlertDialog alertDialog = new AlertDialog.Builder(RevenueActivity.this).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    }).setMessage("Date range cannot be greater than 1 month.").create();
                    alertDialog.show();
                } else {
                    // Formats back to yyyy-MM-dd so the request and header use the same form as in
                    // onCreate.
                    startDate = simpleDateFormat.format(calStart.getTime());
                    endDate = simpleDateFormat.format(calEnd.getTime());

                    if (startDate.equals(endDate)) {
                        txtDate.setText("These are Totals for " + startDate);
                    } else {
                        txtDate.setText("These are Totals from " + startDate + " to " + endDate);
                    }

                    // Saved to the session so that onCreate restores this range the next time the
                    // screen opens.
                    sm.saveStartDate(startDate);
                    sm.saveEndDate(endDate);

                    getRevenue();
                }


            }
        }, calStart, calEnd);
        smoothDateRangePickerFragment.show(getFragmentManager(), "smoothDateRangePicker");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When online, the offline menu item is hidden and one connectivity check runs; when
        // offline, the item says "Offline" and the alert that logs out on OK is shown.
        if (haveNetworkConnection()) {
            try {
                // mItems can still be null if the menu hasn't been created yet, so a failure here
                // is swallowed.
                mItems.setVisible(false);
                mItems.setTitle("");
            } catch (Exception e) {
            }
            runnableOption.run();
        } else {
            try {
                mItems.setVisible(true);
                mItems.setTitle("Offline");
            } catch (Exception e) {
            }
            noConnectionAlert.show();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records "Yes" for power-on on every pause except the log-out and no-connection exits,
        // which set moveToNext first.
        if (!moveToNext) {
            sm.savePowerOn("Yes");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Corporate logins get a different menu resource; the filter item is looked up with a null
        // check later, so it needn't exist in every menu.
        if (sm.isCorporateLogin()) {
            getMenuInflater().inflate(R.menu.menu_location_corp, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_flashpoint, menu);
        }
        mItems = menu.findItem(R.id.device_status);
        // The device-status item starts hidden when online; onResume and the offline poll later
        // show it with the "Offline" title.
        if (haveNetworkConnection()) {
            mItems.setVisible(false);
        }

        // The employee name is colored white with a span over its full length, so the title shows
        // in white whatever the theme's menu text color is.
        SpannableString s = new SpannableString(loginEmployee);
        s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
        menu.findItem(R.id.name).setTitle(s);

        if ("MainBrand".equals("PartnerBrand")) {
            if (menu.findItem(R.id.filter) != null) {
                Drawable drawable = DrawableCompat.wrap(menu.findItem(R.id.filter).getIcon());
                DrawableCompat.setTint(drawable, ContextCompat.getColor(this, R.color.ambev_red));
                menu.findItem(R.id.filter).setIcon(drawable);
            }
            Drawable drawableCalendar = DrawableCompat.wrap(menu.findItem(R.id.calendar).getIcon());
            DrawableCompat.setTint(drawableCalendar, ContextCompat.getColor(this, R.color.ambev_red));
            menu.findItem(R.id.calendar).setIcon(drawableCalendar);


            Drawable drawableRefresh = DrawableCompat.wrap(menu.findItem(R.id.refresh).getIcon());
            DrawableCompat.setTint(drawableRefresh, ContextCompat.getColor(this, R.color.ambev_red));
            menu.findItem(R.id.refresh).setIcon(drawableRefresh);

            Drawable drawableMenu = DrawableCompat.wrap(menu.findItem(R.id.menu_drawer).getIcon());
            DrawableCompat.setTint(drawableMenu, ContextCompat.getColor(this, R.color.ambev_red));
            menu.findItem(R.id.menu_drawer).setIcon(drawableMenu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.filter:
                showCorpLocationDialog();
                return true;
            case R.id.calendar:
                showDatePicker();
                return true;

            case R.id.refresh:

                // Taps less than 1000 ms after the last accepted one are ignored: taps at 5000 ms
                // and 5600 ms run only the first refresh.
                long actualMillis = SystemClock.elapsedRealtime();
                if (actualMillis - lastClickMillis < 1000)
                    return true;
                lastClickMillis = actualMillis;

                if (!haveNetworkConnection()) {

                    // check network connection
                    noConnectionAlert.show();
                    return true;
                }

                // Corporate logins with no chosen location get the picker instead of a request,
                // because the request needs the corporate login id.
                if (sm.isCorporateLogin()) {
                    if (!sm.getCorpLoginId().equalsIgnoreCase("")) {

                        getRevenue();
                    } else {
                        showCorpLocationDialog();
                    }
                } else {
                    getRevenue();
                }
                return true;

            case R.id.menu_drawer:
                drawer.openDrawer(Gravity.END);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Location picker over list; Submit saves the chosen corporate id and name, reloads revenue,
     * and reloads the drawer titles and data.
     */
    private void showCorpLocationDialog() {

        final Dialog locationDialog = new Dialog(RevenueActivity.this);
        locationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        locationDialog.setContentView(R.layout.dialog_corp_location);
        locationDialog.setCancelable(true);

        Spinner spnCorpLocation;
        Button btnSubmit;
        final Activity activity = this;

        spnCorpLocation = (Spinner) locationDialog.findViewById(R.id.spnCorpLocation);
        btnSubmit = (Button) locationDialog.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(view -> {
            // Position 0 is the "Select Location" placeholder, and -1 an empty list, so both are
            // refused with a toast.
            if (spnCorpLocation.getSelectedItemPosition() <= 0) {
                Toast.makeText(activity, "Please select a location.", Toast.LENGTH_SHORT).show();
            } else {
                // The placeholder shift: spinner position 3 reads corpResponseMessages.get(2).
                sm.saveCorpLoginId(corpResponseMessages.get(spnCorpLocation.getSelectedItemPosition() - 1).getCorpId());
                sm.saveLocationName(corpResponseMessages.get(spnCorpLocation.getSelectedItemPosition() - 1).getCorpName());
                locationDialog.dismiss();
                if (!sm.getCorpLoginId().equalsIgnoreCase("")) {

                    getRevenue();
                }
                // The drawer data is reloaded because the group title includes the location name,
                // which was just saved.
                mExpandableListData = ExpandableListDataSource.getData(activity);
                mExpandableListTitle = new LinkedList<>(ExpandableListDataSource.getTitles(activity));

                if (TextUtils.isEmpty(Build.MANUFACTURER) || !Build.MANUFACTURER.equals("XGD")) {
                    String title = getString(R.string.menu_title_report);
                    removeOption(title);
                }
            }

        });

        // The adapter wraps the shared list, so it shows whatever the last getCorpResponse put
        // there.
        spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_menu, list);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item_menu);
        spnCorpLocation.setAdapter(spinnerArrayAdapter);
        spnCorpLocation.setSelection(0);
        locationDialog.show();
    }

    private void getCorpResponse() {
        Log.d("Response : ", " - - " + sm.getCorpId());

        // Retrofit delivers these callbacks on the main thread on Android, so the UI and the
        // shared lists can be touched directly.
        flashpointApi.getCorpLocations(sm.getCorpId(), sm.getAPIToken()).enqueue(new Callback<CorpLocationResponse>() {
            @Override
            public void onResponse(Call<CorpLocationResponse> call, Response<CorpLocationResponse> response) {

                if (response.isSuccessful()) {

                    // Both lists are rebuilt only on an HTTP success; on an HTTP error the earlier
                    // picker contents stay.
                    list.clear();

                    // Response data
                    CorpLocationResponse corpLocationResponse = response.body();

                    // Response code and message
                    boolean responseCode = response.body().getResponseCode().equalsIgnoreCase("1");

                    if (responseCode) {
                        corpResponseMessages.clear();

                        for (int i = 0; i < corpLocationResponse.getCorpResponseMessages().size(); i++) {
                            corpResponseMessages.add(corpLocationResponse.getCorpResponseMessages().get(i));
                        }

                        // The placeholder always goes first, so a successful response with no
                        // locations leaves a list of size 1.
                        list.add("Select Location");

                        if (!corpResponseMessages.isEmpty()) {
                            for (int i = 0; i < corpResponseMessages.size(); i++) {
                                list.add(corpResponseMessages.get(i).getCorpName() + "  (ID# " + corpResponseMessages.get(i).getCorpId() + ")");
                            }
                        }

                        // The picker opens automatically only while no corporate location has been
                        // chosen.
                        if (sm.getCorpLoginId().equalsIgnoreCase("")) {
                            showCorpLocationDialog();
                        }
                    } else {
                        corpResponseMessages.clear();
                        if (spinnerArrayAdapter != null)
                            spinnerArrayAdapter.notifyDataSetChanged();
                        Toast.makeText(RevenueActivity.this, "No data available.", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<CorpLocationResponse> call, Throwable t) {

                System.out.println(">>>" + t.getMessage());
                // A failed request stops the progress counter and closes the shared dialog, in
                // case one is showing.
                handler.removeCallbacks(runnable);
                mshowDialog = false;
                elapsedSeconds = 0;
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * True if any network reported with type name WIFI, MOBILE or ETHERNET is connected; other
     * types are ignored.
     */
    private boolean haveNetworkConnection() {

        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;
        boolean haveConnectedEthernet = false;

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    haveConnectedWifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    haveConnectedMobile = true;
            if (ni.getTypeName().equalsIgnoreCase("ETHERNET"))
                if (ni.isConnected())
                    haveConnectedEthernet = true;
        }
        return haveConnectedWifi || haveConnectedMobile || haveConnectedEthernet;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Same count as afficher but with no timeout: it shows the count, adds one, and posts
     * runnableB again every 1000 ms; runnableB does nothing once mshowDialog is false.
     */
    public void afficherB() {

        if (mStatusTimer != null) {

            mStatusTimer.setText("" + elapsedSeconds);
        }
        elapsedSeconds = elapsedSeconds + 1;

        handlerB.postDelayed(runnableB, 1000); // every second
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handlerOption.removeCallbacks(runnableOption);
    }

    /**
     * Shows a new progress dialog, starts the counter, and requests statistics for the current id
     * and range; the response replaces revenues and redraws the chart and bars.
     */
    private void getRevenue() {

        dialog =new Dialog(RevenueActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_progress_dialog);
        // Unlike the speed-test dialog, this one can be dismissed with back; that doesn't stop the
        // counter or the request.
        dialog.setCancelable(true);

        mStatus = (TextView)dialog.findViewById(R.id.status_text);
        mStatusTimer = (TextView)dialog.findViewById(R.id.progress_text);

        Button mCancel = (Button)dialog.findViewById(R.id.cancel_btn);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        mStatus.setText("Getting Revenue...");

        if (!dialog.isShowing()) {

            mshowDialog = true;
            try {
                if (!isFinishing()) {
                    dialog.show();
                }
            } catch (Exception e) {

            }

            // Starts the counter on this thread at the current elapsedSeconds; the callbacks below
            // set it back to 0.
            runnable.run();
        }

        String url = "";
        // Corporate logins send the chosen corporate id as location_id; all other logins send
        // their own location id.
        if (sm.isCorporateLogin()) {
            url = "https://www.vendor.example/" + Server.quickVerFP + "flashpoint_statistics_alt.php?&location_id=" + sm.getCorpLoginId() + "&token=" + sm.getAPIToken() + "&s_date=" + startDate + "&e_date=" + endDate;
        } else {
            url = "https://www.vendor.example/" + Server.quickVerFP + "flashpoint_statistics_alt.php?&location_id=" + sm.getLocationId() + "&token=" + sm.getAPIToken() + "&s_date=" + startDate + "&e_date=" + endDate;

        }

        datapointService.callDPAPI(url).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // Stops the counter before parsing, so a slow parse can't reach the timeout
                // dialog.
                handler.removeCallbacks(runnable);
                mshowDialog = false;
                elapsedSeconds = 0;
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (response.isSuccessful()) {

                        // The body is parsed as one JSON object holding an integer ResponseCode
                        // and, on success, a ResponseData array.
                        JSONObject revenueResponse = new JSONObject(response.body());

                        int responseCode = revenueResponse.getInt("ResponseCode");

                        if (responseCode == 1) {
                            txtNoData.setVisibility(View.GONE);
                            layoutInformation.setVisibility(View.VISIBLE);
                            Gson gson = new Gson();
                            // The anonymous TypeToken subclass keeps the generic List<Revenue>
                            // type at runtime, so Gson can create Revenue objects rather than
                            // maps.
                            Type type = new TypeToken<List<Revenue>>() {
                            }.getType();
                            JSONArray revenueArray = revenueResponse.getJSONArray("ResponseData");
                            revenues = gson.fromJson(revenueArray.toString(), type);

                            revenue = new Revenue();
                            revenueArray.getJSONObject(0);


                            // The chart data must be set before animateY; the 1400 ms animation
                            // grows the slices with an ease-in-out curve.
                            setData();
                            mChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);


                        } else {
                            // Any code other than 1 hides the bars, clears the chart and shows the
                            // server's ResponseMessage.
                            txtNoData.setVisibility(View.VISIBLE);
                            Toast.makeText(RevenueActivity.this, revenueResponse.getString("ResponseMessage"), Toast.LENGTH_SHORT).show();
                            layoutInformation.setVisibility(View.GONE);
                            mChart.clear();

                        }
                    }

                    // Get Locations
                    if (sm.isCorporateLogin()) {
                        // Corporate logins fetch locations only while list holds just the
                        // placeholder or nothing, so one successful fetch is reused for later
                        // refreshes.
                        if (list.size() < 2) {
                            getCorpResponse();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Only the dialog is closed here; mshowDialog stays true, so afficher keeps
                // counting and, at server_timeout, shows the server-error dialog.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Seven slice colors, in the same order as the drawables table, so slice, bar fill and bar
     * background line up by index.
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
     * Builds one pie entry per center with a non-zero per, labelled with the name and "$" plus the
     * revenue text; it then styles the legend and rebuilds the bars.
     */
    private void setData() {

        mChart.clear();

        ArrayList<PieEntry> yVals = new ArrayList<PieEntry>();
        System.out.println(revenues);
        float totalPercent = 0;

        for (int i = 0; i < revenues.size(); i++) {

            Revenue data = revenues.get(i);

            // Centers with per 0 get no slice, so slice positions can drift from list positions;
            // the bars in addRevenueInformation still cover every center.
            if (data.getPer() != 0) {

                yVals.add(new PieEntry(data.getPer(),
                        data.getRev_center_name() + " $" + data.getRevenue())
                );


                totalPercent = totalPercent + data.getPer();
            }

        }

        PieDataSet dataSet = new PieDataSet(yVals, "");
        dataSet.setColor(Color.parseColor("#FD6618"));

        dataSet.setDrawIcons(false);

        dataSet.setSliceSpace(3f);
        dataSet.setIconsOffset(new MPPointF(0, 40));
        dataSet.setSelectionShift(5f);

        // add a lot of colors

        List<Integer> colors = getColors();

        // When the kept percentages add up to less than 100, an eighth, transparent color is added
        // after the seven.
        if (totalPercent < 100) {

            colors.add(Color.TRANSPARENT);
        }
        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new CustomPercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);

        mChart.setData(data);
        // Passing null clears any slice left highlighted from an earlier data set.
        mChart.highlightValues(null);
        Legend l = mChart.getLegend();

        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setXEntrySpace(20f);
        l.setYEntrySpace(20f);
        l.setYOffset(20f);

        // Phones hide the legend; with entry labels off, the slices then show only their
        // percentage values.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            l.setEnabled(false);
        }

        if ("MainBrand".equals("PartnerBrand")) {
            l.setTextColor(getResources().getColor(R.color.ambev_red));
        } else {
            l.setTextColor(Color.WHITE);
        }

        mChart.invalidate();

        addRevenueInformation();

    }

    /**
     * For each center it adds a colored name, a tappable bar whose fill width is its share, and a
     * hidden details panel that the tap toggles; a single center at 0 percent is shown as no data.
     */
    private void addRevenueInformation() {
        List<Integer> colors = getColors();
        layoutInformation.removeAllViews();
        for (int i = 0; i < revenues.size(); i++) {

            int mColor;
            int mDrawable;
            // Colors and drawables cycle every seven: i = 9 uses 9 % 7 = 2, the third color and
            // its drawable; for i below 7 both branches pick index i.
            if (i >= colors.size()) {
                int position = i % colors.size();
                mColor = colors.get(position);
                mDrawable = drawables[position];
            } else {
                mColor = colors.get(i);
                mDrawable = drawables[i];
            }
            Revenue data = revenues.get(i);
            LinearLayout.LayoutParams txtDescription = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Only rows after the first get an 8 dp gap above their name.
            if (i != 0) {
                txtDescription.topMargin = (int) Utils.dpToPx(this, 8);
            }
            TextView txtRevenue = new TextView(this);
            txtRevenue.setLayoutParams(txtDescription);
            txtRevenue.setTextColor(mColor);

            txtRevenue.setText(data.getRev_center_name());

            layoutInformation.addView(txtRevenue);

            LinearLayout.LayoutParams txtPercentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Utils.dpToPx(this, 40));
            txtPercentParams.topMargin = (int) Utils.dpToPx(this, 8);

            RelativeLayout textViewPercent = new RelativeLayout(this);
            textViewPercent.setLayoutParams(txtPercentParams);
            textViewPercent.setBackgroundResource(mDrawable);
            layoutInformation.addView(textViewPercent);

            // The fill width is the container's measured width times per / 100: 600 px at 25.5
            // gives 153 px. Before the container has been measured, getMeasuredWidth is 0, so the
            // fill is 0 px wide.
            int myWidth = (int) (layoutInformation.getMeasuredWidth() * data.getPer() / 100);
            RelativeLayout.LayoutParams parent = new RelativeLayout.LayoutParams(
                    myWidth,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            RelativeLayout view = new RelativeLayout(this);
            view.setLayoutParams(parent);
            view.setBackgroundColor(mColor);
            textViewPercent.addView(view);

            RelativeLayout.LayoutParams innerParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            innerParams.leftMargin = (int) Utils.dpToPx(this, 10);
            innerParams.addRule(RelativeLayout.CENTER_VERTICAL);

            TextView textViewInner = new TextView(this);
            textViewInner.setLayoutParams(innerParams);
            textViewInner.setTextColor(Color.WHITE);
            // Percent is shown with two decimals, so 25.5 reads "25.50%".
            textViewInner.setText(String.format("%.2f", data.getPer()) + "%");
            textViewPercent.addView(textViewInner);

            RelativeLayout.LayoutParams txtRevenueParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            txtRevenueParams.rightMargin = (int) Utils.dpToPx(this, 10);
            txtRevenueParams.addRule(RelativeLayout.CENTER_VERTICAL);
            txtRevenueParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            TextView textViewRevenue = new TextView(this);
            textViewRevenue.setLayoutParams(txtRevenueParams);
            textViewRevenue.setTextColor(Color.WHITE);
            textViewRevenue.setText("$" + data.getRevenue());
            textViewPercent.addView(textViewRevenue);

            LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            txtRevenueParams.topMargin = (int) Utils.dpToPx(this, 8);

            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setLayoutParams(infoParams);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            layoutInformation.addView(linearLayout);
            linearLayout.setVisibility(View.GONE);

            // Commas and quotes are stripped before parsing: "1,234.5" becomes 1234.5 and df
            // prints "1,234.50". A value below 1 prints without a leading zero, so 0.5 gives
            // ".50".
            String string = data.getRevenue();
            string = string.replace(",", "");
            string = string.replace("\"", "");

            double mValueData = Double.parseDouble(string);

            DecimalFormat df = new DecimalFormat("#,###.00");
            // df1 has no decimals and is used for counts: 1200.0 prints as "1,200".
            DecimalFormat df1 = new DecimalFormat("#,###");
            Log.d("Formate : ", " -- " + df.format(mValueData));

            // All detail rows share this one params object, so every later topMargin of 5 dp
            // applies to every row, the first included.
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 2);
            LinearLayout horizontalLayout = new LinearLayout(this);
            horizontalLayout.setLayoutParams(itemParams);
            horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.addView(horizontalLayout);


            // Label and value views both take weight 1, splitting each row into two equal columns.
            LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            TextView txtTitle = new TextView(this);
            txtTitle.setLayoutParams(txtParams);
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            txtTitle.setTextColor(Color.WHITE);
            txtTitle.setText("Revenue:");

            LinearLayout.LayoutParams txtDetailParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            TextView textViewDetail = new TextView(this);
            textViewDetail.setLayoutParams(txtDetailParams);
            textViewDetail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            textViewDetail.setTextColor(Color.WHITE);
            textViewDetail.setText("$" + data.getRevenue());

            horizontalLayout.addView(txtTitle);
            horizontalLayout.addView(textViewDetail);

            itemParams.topMargin = (int) Utils.dpToPx(this, 5);
            LinearLayout horizontalLayout1 = new LinearLayout(this);
            horizontalLayout1.setLayoutParams(itemParams);
            horizontalLayout1.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.addView(horizontalLayout1);

            TextView txtCenterId = new TextView(this);
            txtCenterId.setLayoutParams(txtParams);
            txtCenterId.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            txtCenterId.setTextColor(Color.WHITE);
            txtCenterId.setText("Revenue Center ID:");

            TextView txtCenterId_value = new TextView(this);
            txtCenterId_value.setLayoutParams(txtDetailParams);
            txtCenterId_value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            txtCenterId_value.setTextColor(Color.WHITE);
            txtCenterId_value.setText("" + data.getRev_center_id());

            horizontalLayout1.addView(txtCenterId);
            horizontalLayout1.addView(txtCenterId_value);

            itemParams.topMargin = (int) Utils.dpToPx(this, 5);
            LinearLayout horizontalLayout2 = new LinearLayout(this);
            horizontalLayout2.setLayoutParams(itemParams);
            horizontalLayout2.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.addView(horizontalLayout2);

            TextView txtCenterName = new TextView(this);
            txtCenterName.setLayoutParams(txtParams);
            txtCenterName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            txtCenterName.setTextColor(Color.WHITE);
            txtCenterName.setText("Revenue Center Name:");

            TextView txtCenterName_value = new TextView(this);
            txtCenterName_value.setLayoutParams(txtDetailParams);
            txtCenterName_value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            txtCenterName_value.setTextColor(Color.WHITE);
            txtCenterName_value.setText("" + data.getRev_center_name());

            horizontalLayout2.addView(txtCenterName);
            horizontalLayout2.addView(txtCenterName_value);

            itemParams.topMargin = (int) Utils.dpToPx(this, 5);
            LinearLayout horizontalLayout3 = new LinearLayout(this);
            horizontalLayout3.setLayoutParams(itemParams);
            horizontalLayout3.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.addView(horizontalLayout3);

            TextView txtSales = new TextView(this);
            txtSales.setLayoutParams(txtParams);
            txtSales.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            txtSales.setTextColor(Color.WHITE);
            txtSales.setText("Sales:");

            // getSales is passed through String.valueOf before quotes are stripped, so it is
            // parsed the same way whatever type it returns.
            double mValueSales = Double.parseDouble(String.valueOf(data.getSales()).replace("\"", ""));

            TextView textViewSales = new TextView(this);
            textViewSales.setLayoutParams(txtDetailParams);
            textViewSales.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            textViewSales.setTextColor(Color.WHITE);
            textViewSales.setText("$" + df.format(mValueSales));

            horizontalLayout3.addView(txtSales);
            horizontalLayout3.addView(textViewSales);

            itemParams.topMargin = (int) Utils.dpToPx(this, 5);
            LinearLayout horizontalLayout4 = new LinearLayout(this);
            horizontalLayout4.setLayoutParams(itemParams);
            horizontalLayout4.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.addView(horizontalLayout4);

            TextView txtTickets = new TextView(this);
            txtTickets.setLayoutParams(txtParams);
            txtTickets.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            txtTickets.setTextColor(Color.WHITE);
            txtTickets.setText("Tickets:");

            // Only quotes are removed from tickets and covers; the text must then be a plain
            // number, or parseDouble throws.
            double mValueTickets = Double.parseDouble(data.getTickets().replace("\"", ""));

            TextView textViewTickets = new TextView(this);
            textViewTickets.setLayoutParams(txtDetailParams);
            textViewTickets.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            textViewTickets.setTextColor(Color.WHITE);
            textViewTickets.setText(df1.format(mValueTickets));

            horizontalLayout4.addView(txtTickets);
            horizontalLayout4.addView(textViewTickets);

            itemParams.topMargin = (int) Utils.dpToPx(this, 5);
            LinearLayout horizontalLayout5 = new LinearLayout(this);
            horizontalLayout5.setLayoutParams(itemParams);
            horizontalLayout5.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.addView(horizontalLayout5);

            TextView txtCovers = new TextView(this);
            txtCovers.setLayoutParams(txtParams);
            txtCovers.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            txtCovers.setTextColor(Color.WHITE);
            txtCovers.setText("Covers:");

            double mValueCovers = Double.parseDouble(data.getCovers().replace("\"", ""));

            TextView textViewCovers = new TextView(this);
            textViewCovers.setLayoutParams(txtDetailParams);
            textViewCovers.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            textViewCovers.setTextColor(Color.WHITE);
            textViewCovers.setText(df1.format(mValueCovers));

            horizontalLayout5.addView(txtCovers);
            horizontalLayout5.addView(textViewCovers);

            itemParams.topMargin = (int) Utils.dpToPx(this, 5);
            LinearLayout horizontalLayout6 = new LinearLayout(this);
            horizontalLayout6.setLayoutParams(itemParams);
            horizontalLayout6.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.addView(horizontalLayout6);

            TextView txtTotal = new TextView(this);
            txtTotal.setLayoutParams(txtParams);
            txtTotal.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            txtTotal.setTextColor(Color.WHITE);
            txtTotal.setText("Total:");

            double mValueTotal = Double.parseDouble(String.valueOf(data.getTotal()).replace("\"", ""));

            TextView textViewTotal = new TextView(this);
            textViewTotal.setLayoutParams(txtDetailParams);
            textViewTotal.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            textViewTotal.setTextColor(Color.WHITE);
            textViewTotal.setText("$" + df.format(mValueTotal));

            horizontalLayout6.addView(txtTotal);
            horizontalLayout6.addView(textViewTotal);

            itemParams.topMargin = (int) Utils.dpToPx(this, 5);
            LinearLayout horizontalLayout7 = new LinearLayout(this);
            horizontalLayout7.setLayoutParams(itemParams);
            horizontalLayout7.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.addView(horizontalLayout7);

            TextView txtTax = new TextView(this);
            txtTax.setLayoutParams(txtParams);
            txtTax.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            txtTax.setTextColor(Color.WHITE);
            txtTax.setText("Tax:");

            TextView textViewTax = new TextView(this);
            textViewTax.setLayoutParams(txtDetailParams);
            textViewTax.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            textViewTax.setTextColor(Color.WHITE);

            // The empty check uses the raw value, so an empty tax shows "$0.00"; otherwise the
            // quote-stripped text is parsed and formatted with df.
            String taxString = data.getL_pos_include_tax().replace("\"", "");
            if (data.getL_pos_include_tax().equals("")) {
                textViewTax.setText("$" + "0.00");
            } else {


                double mValueTax = Double.parseDouble(taxString);
                textViewTax.setText("$" + df.format(mValueTax));
            }
            horizontalLayout7.addView(txtTax);
            horizontalLayout7.addView(textViewTax);

            itemParams.topMargin = (int) Utils.dpToPx(this, 5);
            LinearLayout horizontalLayout8 = new LinearLayout(this);
            horizontalLayout8.setLayoutParams(itemParams);
            horizontalLayout8.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.addView(horizontalLayout8);

            TextView txtAvgPayment = new TextView(this);
            txtAvgPayment.setLayoutParams(txtParams);
            txtAvgPayment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            txtAvgPayment.setTextColor(Color.WHITE);
            txtAvgPayment.setText("Avg. Payment:");

            // Both quotes and commas are removed, so "1,050.25" parses to 1050.25 and shows
            // "$1,050.25".
            String mVluePay = data.getTicket_average().replace("\"", "").replace(",", "");
            double mValuePay = Double.parseDouble(mVluePay);

            TextView textViewPay = new TextView(this);
            textViewPay.setLayoutParams(txtDetailParams);
            textViewPay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            textViewPay.setTextColor(Color.WHITE);
            textViewPay.setText("$" + df.format(mValuePay));

            horizontalLayout8.addView(txtAvgPayment);
            horizontalLayout8.addView(textViewPay);

            // Tapping a bar flips its own details panel between GONE and VISIBLE; each listener
            // captures its own panel.
            textViewPercent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (linearLayout.getVisibility() == View.VISIBLE) {
                        linearLayout.setVisibility(View.GONE);
                    } else {
                        linearLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        Log.d("Revenue : ", " - - " + revenues.get(0).getPer() + " - - " + revenues.get(0).getRevenue());
        // A response holding one center at 0 percent counts as empty: the bars are removed and the
        // no-data text and a toast are shown.
        if (revenues.size() == 1 && revenues.get(0).getPer() == 0) {
            layoutInformation.removeAllViews();
            txtNoData.setVisibility(View.VISIBLE);
            Toast.makeText(RevenueActivity.this, "No data available.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Slides the view up from one parent height below its place to its place over 300 ms, and
     * makes it visible when the slide ends.
     */
    private Animation show(final View view) {
        Animation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        anim.setDuration(300);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return anim;
    }


    /**
     * Slides the view up by one parent height over 300 ms, then sets it to GONE, which removes it
     * from layout.
     */
    private Animation hide(final View view) {
        Animation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f);
        anim.setDuration(300);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);

            }
        });
        return anim;
    }

    /**
     * Counts the seconds while the progress dialog is shown and shows a
     * server error once the timeout is reached.
     */
    public void afficher() {

        // mStatusTimer belongs to the most recent progress dialog; the null check covers a tick
        // before any dialog has been built.
        if (mStatusTimer != null) {

            mStatusTimer.setText("" + elapsedSeconds);
        }
        elapsedSeconds = elapsedSeconds + 1;
        // Each tick adds one, and the timeout fires on the tick that reaches server_timeout:
        // starting from 0 with a value of 30, the display shows 0 to 29 and the error comes on the
        // thirtieth tick.
        if (elapsedSeconds >= getResources().getInteger(R.integer.server_timeout)) {

            handler.removeCallbacks(runnable);
            mshowDialog = false;
            try {

                dialog.dismiss();

            } catch (Exception e) {

            }

            // This local dialog hides the field; the field's progress dialog has already been
            // dismissed above.
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_alert_dialog);
            // Not cancelable, so the user can only go on through OK, which returns to
            // SplashActivity and finishes this screen.
            dialog.setCancelable(false);

            TextView mAlert = (TextView)dialog.findViewById(R.id.alert_text);
            mAlert.setText(getResources().getString(R.string.server_error_message));
            Button mOK = (Button)dialog.findViewById(R.id.alert_button);
            mOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {

                        dialog.dismiss();

                        Intent intent = new Intent(RevenueActivity.this, SplashActivity.class);
                        startActivity(intent);
                        finish();

                    } catch (Exception e) {

                    }
                }
            });

            try {

                dialog.show();

            } catch (Exception e) {

            }

        } else {

            // Continues the chain: one more tick 1000 ms from now on the main-thread handler.
            handler.postDelayed(runnable, 1000); // every second
        }

    }

    /**
     * Runs on a worker thread: it times the download of an image and the upload of a Base64 form
     * field, then shows both speeds on the UI thread. A download status other than 200 ends it
     * as a failure does.
     */
    private void checkBandwidth() {
        try {

            URL url = new URL("http://www.vendor.example/images/corporate_image_header/e12064b6d3d6e1f7b987d9aae56a8f3d-.jpg");

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Timing starts after getResponseCode has returned, so connecting and reading the
                // headers are left out of the download time.
                long startTime = new Date().getTime();

                InputStream is = conn.getInputStream();

                // The download goes to file.bin in the app's private "temp" directory; each run
                // overwrites it.
                String PATH = getDir("temp", MODE_PRIVATE).toString();

                File file = new File(PATH, "file.bin");
                FileOutputStream fileOutput = new FileOutputStream(file);

                //create a buffer...
                byte[] buffer = new byte[1024];
                int byteRead = 0;
                int fileSize = 0;

                // Copies in 1 KB reads until read returns -1 at end of stream, counting the bytes.
                while ((byteRead = is.read(buffer)) > 0) {
                    fileOutput.write(buffer, 0, byteRead);
                    fileSize += byteRead;
                }

                //close the output stream when complete //
                fileOutput.close();

                long endTime = new Date().getTime();
                conn.disconnect();

                // Bytes read per second: 40960 bytes in 2 seconds give 40960 / 2.0 = 20480.
                downloadSpeed = fileSize / ((endTime - startTime) / 1000.0f);

                // upload speed

                String URL_BANDWIDTH = "https://www.vendor.example/" + Server.controlPoint_quickVer + "/insert_speed_test_image.php?token=" + sm.getAPIToken();
                // The upload uses Apache HttpClient with a 30000 ms connection timeout and sends
                // the sample drawable as a Base64 string in the "image" form field.
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(URL_BANDWIDTH);
                HttpConnectionParams.setConnectionTimeout(client.getParams(), 30000);

                // add the image
                List data = new ArrayList();

                Bitmap sampleImage = BitmapFactory.decodeResource(getResources(), R.drawable.sample);
                data.add(new BasicNameValuePair("image", ImageUtils.encodeImageToBase64(sampleImage)));

                // Set the httppost parameters
                post.setEntity(new UrlEncodedFormEntity(data));

                Log.d("data", post.getEntity().toString());

                // The upload time covers execute and, on status 200, reading the whole response
                // body.
                long startUploadTime = new Date().getTime();

                HttpResponse responsePost = client.execute(post);
                Log.d("POST", "Http Response:" + responsePost.getStatusLine().getStatusCode());
                if (responsePost.getStatusLine().getStatusCode() == 200) {
                    InputStream isPost = responsePost.getEntity().getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(isPost));
                    StringBuilder sb = new StringBuilder();

                    String line;
                    try {
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }

                        long endUploadTime = new Date().getTime();

                        // The upload speed is the posted form's length in bytes, divided by the
                        // seconds measured for the upload.
                        uploadSpeed = post.getEntity().getContentLength() / ((endUploadTime - startUploadTime) / 1000.0f);

                    } catch (Exception e) {
                    }
                }

                // Dialogs can only be shown from the main thread, so the results are shown through
                // runOnUiThread after the counter is stopped.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        handler.removeCallbacks(runnable);
                        mshowDialog = false;
                        elapsedSeconds = 0;
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {

                            // Both speeds are turned from bytes into megabits per second for
                            // display: 250000 becomes 2 and prints as "2 Mbps"; at most two
                            // decimals are kept, so 1.23456 prints "1.23".
                            float downloadMb = downloadSpeed * 8 / 1000000f;
                            float uploadMb = uploadSpeed * 8 / 1000000f;
                            DecimalFormat df = new DecimalFormat();
                            df.setMaximumFractionDigits(2);

                            AlertDialog alertDialog = new AlertDialog.Builder(RevenueActivity.this).setMessage("Current Network Download Speed: " + df.format(downloadMb) + " Mbps\n" +
                                    "Current Network Upload Speed: " + df.format(uploadMb) + " Mbps").
                                    setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    }).show();

                        } catch (Exception e) {
                            e.printStackTrace();

                            Toast.makeText(RevenueActivity.this, "Something is wrong, Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            } else {
                throw new Exception("HTTP " + conn.getResponseCode());
            }
        } catch (Exception ex) {
            // Any failure, such as a network, file or HTTP error, only stops the counter and
            // closes the progress dialog, with no message.
            ex.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handler.removeCallbacks(runnable);
                    mshowDialog = false;
                    elapsedSeconds = 0;
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

}
