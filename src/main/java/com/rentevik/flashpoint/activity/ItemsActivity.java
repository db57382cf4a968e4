/*
 * Drives one dashboard screen that fetches a top-selling-items report for a date range and draws
 * it as a bar chart with a two-column legend list. A side drawer lists the screens and locations.
 * Once it has been laid out, it simulates a click on the current location's "Items" entry, and
 * that click starts the first load. A load first asks the API for a token, then requests the chart
 * data with that token. A corporate login must first choose a location in a spinner dialog, which
 * is filled from a separate location request. A shared progress dialog and a one-second ticker
 * cover each request: the callbacks stop the ticker and dismiss the dialog, or the ticker gives up
 * after a timeout. A help dialog can also run a download and upload speed test on a background
 * thread.
 */
package com.rentevik.flashpoint.activity;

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
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.leavjenn.smoothdaterangepicker.date.SmoothDateRangePickerFragment;
import com.rentevik.flashpoint.R;
import com.rentevik.flashpoint.api.FlashpointApi;
import com.rentevik.flashpoint.api.FlashpointApiHelper;
import com.rentevik.flashpoint.api.ItemsResponse;
import com.rentevik.flashpoint.api.dashboard.CorpLocationResponse;
import com.rentevik.flashpoint.api.dashboard.CorpResponseMessage;
import com.rentevik.flashpoint.common.Constant;
import com.rentevik.flashpoint.common.CustomExpandableListAdapter;
import com.rentevik.flashpoint.common.CustomPercentFormatter;
import com.rentevik.flashpoint.common.ExpandableListDataSource;
import com.rentevik.flashpoint.common.ImageUtils;
import com.rentevik.flashpoint.common.ItemsChartLegendAdapter;
import com.rentevik.flashpoint.common.SessionManager;
import com.rentevik.flashpoint.common.network.DatapointService;
import com.rentevik.flashpoint.common.network.RetrofitFactory;
import com.rentevik.flashpoint.pojos.ChartItem;
import com.rentevik.flashpoint.server.Server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity for the items report; most state lives in the fields below and is shared between UI
 * callbacks, Retrofit callbacks and the speed-test thread.
 */
public class ItemsActivity extends AppCompatActivity {

    /**
     * Static defaults that onCreate overwrites with the session's stored values.
     */
    public static   long DISCONNECT_TIMEOUT = 60000;
    public static   long REFRESH_TIMER = 30000;

    private static final String TAG = "ItemsActivity";
    /**
     * Employee name shown, in white, as the "name" menu title.
     */
    private String loginEmployee = "";
    private SessionManager sessionManager;
    private TextView txtVersion;
    private FlashpointApi flashpointApi = null;
    private DatapointService datapointService;
    /**
     * Progress dialog shared by getItems and the speed test. Each run assigns a new instance, so
     * the stop paths always dismiss whichever dialog was created last.
     */
    private Dialog dialog;

    private BarChart mChart;
    private ExpandableListView expandableListView;
    private CustomExpandableListAdapter expandableListAdapter;
    private List<String> expandableListTitle;
    private Map<String, List<String>> mExpandableListData;
    private AlertDialog noConnectionAlert;
    private MenuItem mItems;
    private RecyclerView legendRecycler;
    private DrawerLayout drawer;
    private NavigationView navigationView;
    private Calendar calStart;
    private Calendar calEnd;
    private TextView txtDate;
    private TextView txtVersionInfo,txtNoData;
    private TextView backText;
    /**
     * Set to true just before leaving through log-out or the no-connection alert, so onPause skips
     * savePowerOn. onCreate assigns it before onPause can read it.
     */
    private Boolean moveToNext;
    /**
     * Uptime of the last accepted refresh tap, used to ignore taps that come less than a second
     * apart.
     */
    private long lastClickMillis;

    /**
     * Corporate locations from the last successful getCorpResponse. They are kept in the same
     * order as list, shifted by one because list starts with a placeholder.
     */
    private ArrayList<CorpResponseMessage> corpResponseMessages = new ArrayList<>();

    /**
     * Spinner labels: "Select Location" at index 0, then "name  (ID# id)" for each entry of
     * corpResponseMessages.
     */
    List<String> list = new ArrayList<>();

    /**
     * Created each time the location dialog opens, so null until then; getCorpResponse notifies
     * it when the server reports no data.
     */
    ArrayAdapter<String> spinnerArrayAdapter;

    private int[] drawables = new int[]{
            R.drawable.box_orange,
            R.drawable.box_green,
            R.drawable.box_red,
            R.drawable.box_yellow,
            R.drawable.box_purple,
            R.drawable.box_light_grey,
            R.drawable.box_dark_grey};
    /**
     * Committed report range in yyyy-MM-dd form, sent with every chart request.
     */
    private String startDate ="";
    private String endDate ="";
    /**
     * Working copies that showDateDialog edits. They are copied to startDate and endDate only on
     * submit.
     */
    private String dialogStartDate="";
    private String dialogEndDate ="";

    /**
     * Builds the help dialog. It shows the corporate ID for corporate logins and the location ID
     * otherwise, and wires the speed-test button.
     */
    private void showHelp() {
        final Dialog helpDialog = new Dialog(this);
        helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        helpDialog.setContentView(R.layout.layout_help);
        helpDialog.setCancelable(true);
        Button mClose = (Button) helpDialog.findViewById(R.id.btnClose);
        TextView mText = (TextView) helpDialog.findViewById(R.id.txtLocation);
        TextView mVer = (TextView) helpDialog.findViewById(R.id.txtVersion);
        mVer.setText("Version 1.1");
        ImageButton imageButtonSpeed = (ImageButton) helpDialog.findViewById(R.id.btnSpeed);
        // Speed test: replaces the shared progress dialog, starts the timeout ticker and runs
        // checkBandwidth off the UI thread.
        imageButtonSpeed.setOnClickListener(v -> {
            dialog = new Dialog(ItemsActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_progress_dialog);
            dialog.setCancelable(false);
            // Points the ticker's text views at this dialog, so afficher updates the speed-test
            // countdown.
            mStatus = dialog.findViewById(R.id.status_text);
            mStatusTimer = dialog.findViewById(R.id.progress_text);
            Button cancelBtn = dialog.findViewById(R.id.cancel_btn);
            cancelBtn.setOnClickListener(v1 -> {
                handler.removeCallbacks(runnable);
                mshowDialog = false;
                elapsedSeconds = 0;
                try {
                    dialog.dismiss();
                } catch (Exception ignored) {
                }
            });

            mStatus.setText("Checking Network Speed...");

            // A new Dialog is never showing yet, so this branch always runs here. The isFinishing
            // check avoids showing a window for a dying activity.
            if (!dialog.isShowing()) {
                mshowDialog = true;
                try {
                    if(!isFinishing())
                        dialog.show();
                } catch (Exception ignored) {
                }
                // The first run draws 0 and schedules itself every second until a callback clears
                // mshowDialog or the timeout fires.
                runnable.run();
            }

            // checkBandwidth does blocking network I/O, which Android forbids on the main thread,
            // so it runs on a plain Thread and posts its result back with runOnUiThread.
            new Thread(() -> {
                checkBandwidth();
            }).start();

        });
        TextView helpText = helpDialog.findViewById(R.id.txtHelp);
        // For corporate logins, the help text's first "Location" wording becomes "Corporate" and
        // the corporate ID is shown in place of the location ID.
        if(sessionManager.isCorporateLogin()) {
            Log.d("Here Login : ", " - - " +sessionManager.isCorporateLogin());
            mText.setText(sessionManager.getCorpId());
            StringBuilder value = new StringBuilder(helpText.getText().toString().replace("Location", "Corporate"));
            helpText.setText(value);
        } else {
            Log.d("Here Login : ", " - - " +sessionManager.isCorporateLogin());
            mText.setText(sessionManager.getLocationId());
        }

        mClose.setOnClickListener(v -> helpDialog.dismiss());
        helpDialog.show();
        // Keeps the soft keyboard hidden while the help dialog is up.
        helpDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }



    /**
     * Sets up the toolbar, chart, legend, date range, drawer and offline alert. No data is fetched
     * here: the drawer's one-time layout listener triggers the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("ItemsAct", "onCreate()");
        moveToNext = false;
        setContentView(R.layout.layout_items);
        // Phones are locked to portrait; tablets may rotate.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        // Retrofit service; the chart requests themselves go through flashpointApi below.
        datapointService = RetrofitFactory.getInstance().create(DatapointService.class);
        sessionManager = SessionManager.getInstance(this);
        Log.d("Logo", sessionManager.getLogo());
        // The session keeps these values as strings; a non-numeric value makes parseLong throw and
        // stops onCreate.
        DISCONNECT_TIMEOUT = Long.parseLong(sessionManager.getTimeOut());
        REFRESH_TIMER = Long.parseLong(sessionManager.getRefresh());
        LinearLayout actionViewLayout = (LinearLayout) findViewById(R.id.action_layout);
        backText = (TextView)actionViewLayout.findViewById(R.id.back_text);
        backText.setText("Items");
        backText.setSelected(true);
        // Tapping the back label returns to the main dashboard and finishes this screen.
        actionViewLayout.setOnClickListener(v -> {
            ItemsActivity.this.startActivity(new Intent(ItemsActivity.this, MainDashboardActivity.class));
            ItemsActivity.this.finish();
        });

        txtVersion = (TextView) findViewById(R.id.txtVersion);
        txtVersion.setText("Version 1.1");


        loginEmployee = sessionManager.getLoginEmployee();
        flashpointApi = FlashpointApiHelper.getApi();

        mChart = (BarChart) findViewById(R.id.items_chart);
        // No description, no zoom and no grid background; setData later also disables scaling.
        mChart.getDescription().setEnabled(false);
        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(true);
        mChart.setDoubleTapToZoomEnabled(false);
        mChart.setPinchZoom(false);
        mChart.setDrawGridBackground(false);

        legendRecycler = (RecyclerView) findViewById(R.id.legend_recycler);
        // Legend entries flow in two vertical columns; setData hands the adapter the same items as
        // the bars.
        legendRecycler.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));
        legendRecycler.setAdapter(new ItemsChartLegendAdapter(this));

        txtDate = (TextView) findViewById(R.id.chosen_date);
        txtNoData = (TextView) findViewById(R.id.txt_items_nodata);
        // Defaults to today. A stored start date in yyyy-MM-dd form is split on "-", and its
        // 1-based month becomes Calendar's 0-based month by subtracting 1.
        calStart = Calendar.getInstance();
        if (!TextUtils.isEmpty(sessionManager.getStartDate())) {
            String[] sDate = sessionManager.getStartDate().split("-");
            calStart.set(Calendar.YEAR, Integer.parseInt(sDate[0]));
            calStart.set(Calendar.MONTH, Integer.parseInt(sDate[1]) - 1);
            calStart.set(Calendar.DAY_OF_MONTH, Integer.parseInt(sDate[2]));
        }

        calEnd = Calendar.getInstance();
        if (!TextUtils.isEmpty(sessionManager.getEndDate())) {
            String[] eDate = sessionManager.getEndDate().split("-");
            calEnd.set(Calendar.YEAR, Integer.parseInt(eDate[0]));
            calEnd.set(Calendar.MONTH, Integer.parseInt(eDate[1]) - 1);
            calEnd.set(Calendar.DAY_OF_MONTH, Integer.parseInt(eDate[2]));
        } else {
            // With no stored end date, the range collapses to the start day.
            calEnd.set(calStart.get(Calendar.YEAR), calStart.get(Calendar.MONTH), calStart.get(Calendar.DAY_OF_MONTH));
        }

        String startMonth;
        String startDay;
        String endMonth;
        String endDay;

        // Zero-pads month and day so the strings match yyyy-MM-dd. For example, a Calendar MONTH
        // of 2 becomes "03" and a day of 5 becomes "05".
        startMonth = calStart.get(Calendar.MONTH) + 1 < 10 ? "0" + (calStart.get(Calendar.MONTH) + 1) : String.valueOf(calStart.get(Calendar.MONTH) + 1);
        startDay = calStart.get(Calendar.DAY_OF_MONTH) < 10 ? "0" + calStart.get(Calendar.DAY_OF_MONTH) : String.valueOf(calStart.get(Calendar.DAY_OF_MONTH));
        endMonth = calEnd.get(Calendar.MONTH) + 1 < 10 ? "0" + (calEnd.get(Calendar.MONTH) + 1) : String.valueOf(calEnd.get(Calendar.MONTH) + 1);
        endDay = calEnd.get(Calendar.DAY_OF_MONTH) < 10 ? "0" + calEnd.get(Calendar.DAY_OF_MONTH) : String.valueOf(calEnd.get(Calendar.DAY_OF_MONTH));

        startDate = calStart.get(Calendar.YEAR) + "-" + startMonth + "-" + startDay;
        endDate = calEnd.get(Calendar.YEAR) + "-" + endMonth + "-" + endDay;
        // A one-day range uses "for"; a longer range uses "from … to".
        if (startDate.equals(endDate)) {
            txtDate.setText("These are Totals for " + startDate);
        } else {
            txtDate.setText("These are Totals from " + startDate + " to " + endDate);
        }

        drawer = (DrawerLayout) findViewById(R.id.drawer);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        expandableListView = (ExpandableListView) findViewById(R.id.navList);
        // Drawer groups and children come from ExpandableListDataSource. The titles are copied
        // into a LinkedList because removeOption deletes from it.
        mExpandableListData = ExpandableListDataSource.getData(this);
        expandableListTitle = new LinkedList<>(ExpandableListDataSource.getTitles(this));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) expandableListView.getLayoutParams();
        // Must run after the lists above are loaded. It builds the adapter and registers the
        // listener that performs the initial "Items" load.
        setUpDrawer();
        if (!getResources().getBoolean(R.bool.isTablet)) {
            // bottom margin of the drawer list depends on the screen density
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int density = metrics.densityDpi;

            // Only the listed densities change the margin; any other phone density keeps the
            // layout's own value.
            switch (density) {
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
            }
        } else {
            // Tablets always get a margin of 80 pixels.
            params.bottomMargin = 80;
        }
        expandableListView.setLayoutParams(params);

        // Version Info
        txtVersionInfo = (TextView) findViewById(R.id.txtVersionInfo);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        txtVersionInfo.setText(String.format(getResources().getString(R.string.home_copyright_text), year));

        // Shared offline alert. It cannot be cancelled; its only button ends the session.
        noConnectionAlert = new AlertDialog.Builder(this).create();
        noConnectionAlert.setCancelable(false);
        noConnectionAlert.setTitle("Info");
        noConnectionAlert.setMessage(getResources().getString(R.string.no_connection));
        noConnectionAlert.setIcon(android.R.drawable.ic_dialog_alert);
        // OK logs the user out, clears the chosen corporate location and returns to the splash
        // screen.
        noConnectionAlert.setButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Prevents onPause from saving the power-on flag while leaving this way.
                moveToNext = true;
                sessionManager.setLoggedIn(false);
                sessionManager.saveCorpLoginId("");
                startActivity(new Intent(ItemsActivity.this, SplashActivity.class));
                ItemsActivity.this.finish();
            }
        });
        if ("VendorBrand".equals("ClientBrand")) {
            LinearLayout background = (LinearLayout) findViewById(R.id.background);
            ImageView imageView = (ImageView) findViewById(R.id.imgLogo);
            imageView.setImageResource(R.mipmap.ic_ambev_toolbar);
            findViewById(R.id.separator).setBackgroundColor(getResources().getColor(R.color.ambev_red));
            if (background != null)
                background.setBackgroundResource(R.color.ambev_background);
            toolbar.setBackgroundResource(R.color.ambev_background);
            txtDate.setTextColor(getResources().getColor(R.color.ambev_red));
            backText.setTextColor(getResources().getColor(R.color.ambev_red));
        }
    }

    /**
     * Offline watcher. While there is no network it shows the alert, marks the status menu item
     * "Offline" and checks again every second. The chain stops on the first run that finds a
     * connection.
     */
    Handler handlerOption = new Handler();
    Runnable runnableOption = new Runnable() {

        @Override
        public void run() {
            if (!haveNetworkConnection()) {
                if (!isFinishing() && !noConnectionAlert.isShowing())
                    noConnectionAlert.show();
                try {
                    // mItems is null until the menu is inflated, so the exception is caught.
                    mItems.setVisible(true);
                    mItems.setTitle("Offline");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reposting happens only in the offline branch; that is what ends the loop once
                // the network is back.
                handlerOption.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Updates the status menu item for the current connectivity. Online, it hides the item and
     * runs the watcher once, which does nothing unless the connection dropped in between.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (haveNetworkConnection()) {
            try {
                mItems.setVisible(false);
                mItems.setTitle("");
            } catch (Exception ignored) {
            }
            // Direct call, not posted; it re-checks the network itself.
            runnableOption.run();
        } else {
            try {
                mItems.setVisible(true);
                mItems.setTitle("Offline");
            } catch (Exception ignored) {
            }
            // Offline: the alert appears at once, and its OK button logs the user out.
            noConnectionAlert.show();
        }
    }


    /**
     * Saves the power-on flag on every pause except when moveToNext marks a deliberate exit.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!moveToNext)
            sessionManager.savePowerOn("Yes");

    }

    /**
     * Corporate logins get the menu that contains the location filter; other logins get the
     * default menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(sessionManager.isCorporateLogin()) {
            getMenuInflater().inflate(R.menu.menu_location_corp, menu);
        }
        else {
            getMenuInflater().inflate(R.menu.menu_flashpoint, menu);
        }
        // Device-status item; the offline paths show it titled "Offline".
        mItems = menu.findItem(R.id.device_status);
        if (haveNetworkConnection())
            mItems.setVisible(false);

        // Shows the employee name in white through a span, since a menu title has no color setter.
        SpannableString s = new SpannableString(loginEmployee);
        s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
        menu.findItem(R.id.name).setTitle(s);

        if ("VendorBrand".equals("ClientBrand")) {
            if(menu.findItem(R.id.filter)!= null) {
                Drawable wrappedDrawable = DrawableCompat.wrap(menu.findItem(R.id.filter).getIcon());
                DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(this, R.color.ambev_red));
                menu.findItem(R.id.filter).setIcon(wrappedDrawable);
            }

            Drawable wrappedDrawable1 = DrawableCompat.wrap(menu.findItem(R.id.calendar).getIcon());
            DrawableCompat.setTint(wrappedDrawable1, ContextCompat.getColor(this, R.color.ambev_red));
            menu.findItem(R.id.calendar).setIcon(wrappedDrawable1);

            Drawable wrappedDrawable2 = DrawableCompat.wrap(menu.findItem(R.id.refresh).getIcon());
            DrawableCompat.setTint(wrappedDrawable2, ContextCompat.getColor(this, R.color.ambev_red));
            menu.findItem(R.id.refresh).setIcon(wrappedDrawable2);

            Drawable wrappedDrawable3 = DrawableCompat.wrap(menu.findItem(R.id.menu_drawer).getIcon());
            DrawableCompat.setTint(wrappedDrawable3, ContextCompat.getColor(this, R.color.ambev_red));
            menu.findItem(R.id.menu_drawer).setIcon(wrappedDrawable3);
        }
        return true;
    }

    /**
     * Calendar opens the range picker, filter opens the corporate location chooser, and the drawer
     * item opens the drawer from the end side. Refresh reloads the items.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.calendar:
                showDatePicker();
                return true;
            case R.id.filter:
                showCorpLocationDialog();
                return true;
            case R.id.menu_drawer:
                drawer.openDrawer(Gravity.END);
                return true;
            case R.id.refresh:

                // Taps within 1000 ms of the last accepted tap are swallowed. lastClickMillis
                // starts at 0, so the first tap passes once the device has been up for more than a
                // second.
                long currentClickMillis = SystemClock.elapsedRealtime();
                if ((currentClickMillis - lastClickMillis < 1000)) {
                    return true;
                }
                lastClickMillis = currentClickMillis;


                // Offline, refresh only shows the alert; the stored range is reused otherwise.
                if (!haveNetworkConnection()) {
                    noConnectionAlert.show();
                }
                else {
                    getItems();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Location chooser for corporate logins. The spinner shows list, which getCorpResponse must
     * have filled, so the labels line up with corpResponseMessages shifted by one.
     */
    private void showCorpLocationDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_corp_location);
        dialog.setCancelable(true);

        Spinner spnCorpLocation = dialog.findViewById(R.id.spnCorpLocation);
        Button btnSubmit = dialog.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(v -> {
            // Position 0 is the "Select Location" placeholder and cannot be submitted, nor can -1,
            // which an empty list gives.
            if(spnCorpLocation.getSelectedItemPosition() <= 0) {
                Toast.makeText(this, "Please select a location.", Toast.LENGTH_SHORT).show();
            }
            else {

                // Spinner position p maps to corpResponseMessages[p - 1]. For example, choosing
                // the second real location (position 2) saves the ID and name of element 1.
                sessionManager.saveCorpLoginId(corpResponseMessages.get(spnCorpLocation.getSelectedItemPosition() - 1).getCorpId());
                sessionManager.saveLocationName(corpResponseMessages.get(spnCorpLocation.getSelectedItemPosition() - 1).getCorpName());
                dialog.dismiss();
                // Reloads only if the chosen location has a non-empty ID.
                if(!sessionManager.getCorpLoginId().equalsIgnoreCase(""))
                    getItems();
                // Drawer data is re-read because the location name shown in it may have changed.
                // The report entry is dropped again for devices not made by "XGD".
                mExpandableListData = ExpandableListDataSource.getData(this);
                expandableListTitle = new LinkedList<>(ExpandableListDataSource.getTitles(this));
                if (TextUtils.isEmpty(Build.MANUFACTURER) || !Build.MANUFACTURER.equals("XGD")) {
                    removeOption(getString(R.string.menu_title_report));
                }
            }
        });

        // The adapter wraps list directly, so later changes to list show once the adapter is
        // notified.
        spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_menu, list);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item_menu);
        spnCorpLocation.setAdapter(spinnerArrayAdapter);
        spnCorpLocation.setSelection(0);

        dialog.show();
    }

    /**
     * Fetches the corporate locations and rebuilds list and corpResponseMessages together. If no
     * location has been chosen yet, it opens the chooser.
     */
    private void getCorpResponse() {
        Log.d("Response : ", " - - " +sessionManager.getCorpId());
        flashpointApi.getCorpLocations(sessionManager.getCorpId(), sessionManager.getAPIToken()).enqueue(new Callback<CorpLocationResponse>() {
            @Override
            public void onResponse(Call<CorpLocationResponse> call, Response<CorpLocationResponse> response) {
                Log.d("Response Data :", " - - " + response.body());
                if (response.isSuccessful()) {
                    // list is cleared on any successful HTTP response, even when the response code
                    // reports no data.
                    list.clear();
                    CorpLocationResponse corpLocationResponse = response.body();
                    // Only response code "1" carries locations.
                    if (response.body().getResponseCode().equalsIgnoreCase("1")) {
                        corpResponseMessages.clear();
                        for (int i = 0; i < corpLocationResponse.getCorpResponseMessages().size(); i++) {
                            corpResponseMessages.add(corpLocationResponse.getCorpResponseMessages().get(i));
                        }
                        // The placeholder must stay at index 0; showCorpLocationDialog relies on
                        // that offset.
                        list.add("Select Location");
                        if (!corpResponseMessages.isEmpty()) {
                            for (int i = 0; i < corpResponseMessages.size(); i++) {
                                list.add(corpResponseMessages.get(i).getCorpName()+"  (ID# "+ corpResponseMessages.get(i).getCorpId()+")");
                            }
                        }

                        // Opens the chooser automatically only while no corporate location is
                        // stored.
                        if(sessionManager.getCorpLoginId().equalsIgnoreCase("")) {
                            showCorpLocationDialog();
                        }
                    } else {
                        // Server reported no data: the locations are dropped and the user is told.
                        corpResponseMessages.clear();
                        if (spinnerArrayAdapter != null)
                            spinnerArrayAdapter.notifyDataSetChanged();
                        Toast.makeText(ItemsActivity.this, "No data available.", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<CorpLocationResponse> call, Throwable t) {
                System.out.println(">>>" + t.getMessage());
                // Stops the timeout ticker and resets its count before dismissing the current
                // progress dialog.
                hideDialog();
            }
        });

    }

    /**
     * Finds the drawer group whose title equals name and clicks it in code, so the drawer's own
     * group click listener runs. The flat position depends on which groups are expanded, and the
     * row view is looked up relative to the first visible row.
     */
    private void performGroupClick(String name) {
        for (int i = 0; i < expandableListTitle.size(); i++) {
            if (expandableListTitle.get(i).equals(name)) {
                long packedPosition = ExpandableListView.getPackedPositionForGroup(i);
                int flatListPosition = expandableListView.getFlatListPosition(packedPosition);
                long id = expandableListView.getExpandableListAdapter().getGroupId(i);
                int index = flatListPosition - expandableListView.getFirstVisiblePosition();
                final View view = expandableListView.getChildAt(index);
                //noinspection ConstantConditions
                expandableListView.performItemClick(view, flatListPosition, id);
                break;
            }
        }
    }

    /**
     * Expands the named group, finds the child titled childKey and clicks it in code, which runs
     * the child click listener and so showChildLayout.
     */
    private void performChildClick(String groupKey, String childKey) {
        int index = 0;
        for (int i = 0; i < expandableListTitle.size(); i++) {
            if (expandableListTitle.get(i).equals(groupKey)) {
                expandableListView.expandGroup(i);
                List<String> children = mExpandableListData.get(groupKey);
                for (int j = 0; j < children.size(); j++) {
                    if (children.get(j).equals(childKey)) {
                        // If no child matches, index stays 0 and the group's first child is
                        // clicked.
                        index = j;
                        break;
                    }
                }
                long packedPosition = ExpandableListView.getPackedPositionForChild(i, index);
                int flatListPosition = expandableListView.getFlatListPosition(packedPosition);
                long id = expandableListView.getExpandableListAdapter().getChildId(i, index);
                int visibleIndex = flatListPosition - expandableListView.getFirstVisiblePosition();
                final View view = expandableListView.getChildAt(visibleIndex);
                //noinspection ConstantConditions
                expandableListView.performItemClick(view, flatListPosition, id);
                break;
            }
        }
    }

    /**
     * Removes the first drawer group titled option, if any, then rebuilds the adapter. A new
     * adapter is needed because the old one holds the previous lists.
     */
    private void removeOption(String option) {
        for (int i = 0; i < expandableListTitle.size(); i++) {
            if (expandableListTitle.get(i).equals(option)) {
                expandableListTitle.remove(i);
                break;
            }
        }
        expandableListAdapter = new CustomExpandableListAdapter(this, expandableListTitle, mExpandableListData);
        expandableListView.setAdapter(expandableListAdapter);
        expandableListAdapter.notifyDataSetChanged();
    }


    /**
     * Wires the drawer list. Groups without children act as actions, other groups toggle open, and
     * children open screens; a one-time layout pass selects the current location's "Items" entry.
     */
    private void setUpDrawer() {

        // The report option is kept only on devices whose manufacturer is "XGD".
        if (TextUtils.isEmpty(Build.MANUFACTURER) || !Build.MANUFACTURER.equals("XGD")) {
            removeOption(getString(R.string.menu_title_report));
        }
        expandableListAdapter = new CustomExpandableListAdapter(this, expandableListTitle, mExpandableListData);
        expandableListView.setAdapter(expandableListAdapter);
        expandableListView.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            parent.smoothScrollToPosition(groupPosition);
            // A group with no child list is an action such as Help or Log Out: it is marked
            // selected with child -1, run, and the drawer closes.
            if (mExpandableListData.get(expandableListTitle.get(groupPosition)) == null) {
                expandableListAdapter.setSelection(groupPosition, -1);
                expandableListAdapter.notifyDataSetChanged();
                showLayout(expandableListTitle.get(groupPosition));
                drawer.closeDrawers();
            } else if (parent.isGroupExpanded(groupPosition)) {
                parent.collapseGroup(groupPosition);
                // The expand indicator is assumed to be the third child of the group row's
                // RelativeLayout.
                ImageView indicate = (ImageView) ((RelativeLayout) v).getChildAt(2);
                indicate.setImageResource(R.drawable.ic_expand);
            } else {
                parent.expandGroup(groupPosition);
                ImageView indicate = (ImageView) ((RelativeLayout) v).getChildAt(2);
                indicate.setImageResource(R.drawable.ic_collapse);
            }
            return true;
        });
        // Marks the child as selected, then routes its title through showChildLayout. Returning
        // false lets the list's default handling continue.
        expandableListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            String desc = mExpandableListData.get(expandableListTitle.get(groupPosition)).get(childPosition).toString();
            expandableListAdapter.setSelection(groupPosition, childPosition);
            expandableListAdapter.notifyDataSetChanged();
            showChildLayout(desc);
            drawer.closeDrawers();
            return false;
        });
        // Runs after the first layout, when the rows exist, so the simulated clicks below can find
        // their views.
        expandableListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Rebuilds the group title as "name (ID: id)", the same form the drawer data uses.
                // A corporate login with no chosen location uses the employee ID instead.
                String title;
                if(sessionManager.isCorporateLogin()) {
                    if(sessionManager.getCorpLoginId().isEmpty()) {
                        title = sessionManager.getLocationName() + " (ID: " + sessionManager.getEmpId() + ")";
                    }
                    else {
                        title = sessionManager.getLocationName() + " (ID: " + sessionManager.getCorpLoginId() + ")";
                    }
                }
                else {
                    title = sessionManager.getLocationName() + " (ID: " + sessionManager.getLocationId() + ")";
                }
                // The group click expands the location group, and the child click on "Items" leads
                // to getItems or getCorpResponse.
                performGroupClick(title);
                performChildClick(title, "Items");
                // Remove this listener to avoid performing this over and over again
                expandableListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Routes a drawer child title to its screen. Other screens replace this one; "Items" reloads
     * in place.
     */
    private void showChildLayout(String option) {
        switch (option) {
            case "Ticket Dashboard":
                startActivity(new Intent(ItemsActivity.this, DashboardActivity.class));
                finish();
                break;
            case "Revenue":
                startActivity(new Intent(ItemsActivity.this, RevenueActivity.class));
                finish();
                break;
            case "Tenders":
                startActivity(new Intent(ItemsActivity.this, TenderTabActivity.class));
                finish();
                break;
            case "Employee":
                startActivity(new Intent(ItemsActivity.this, ServerActivity.class));
                finish();
                break;
            // Corporate logins load items only once a location is chosen. Otherwise
            // getCorpResponse fetches locations and opens the chooser.
            case "Items":
                if(sessionManager.isCorporateLogin()) {
                    if(!sessionManager.getCorpLoginId().equalsIgnoreCase("")) {
                        Log.d("Here : ", "employee - - " +sessionManager.getCorpLoginId());
                        getItems();
                    }
                    else {
                        Log.d("Here : ", "corp - - " +sessionManager.getCorpLoginId());
                        getCorpResponse();
                    }
                }
                else {
                    getItems();
                }
                break;
        }
    }

    /**
     * Handles the drawer's childless groups; the titles must match the drawer data exactly, and
     * unknown titles do nothing.
     */
    private void showLayout(String option) {
        switch (option) {
            case "Messages":
                startActivity(new Intent(ItemsActivity.this, MainActivity.class));
                finish();
                break;
            case "Dashboard":
                startActivity(new Intent(ItemsActivity.this, MainDashboardActivity.class));
                finish();
                break;
            case "Reports":
                startActivity(new Intent(ItemsActivity.this, ReportActivity.class));
                finish();
                break;
            case "Help":
                showHelp();
                break;
            // Ends the session the same way as the offline alert, including clearing the chosen
            // corporate location.
            case "Log Out":
                moveToNext = true;
                sessionManager.setLoggedIn(false);
                sessionManager.saveCorpLoginId("");
                startActivity(new Intent(ItemsActivity.this, SplashActivity.class));
                finish();
                break;
        }
    }



    /**
     * Two-field date dialog that edits working copies of the range. Each picker keeps end on or
     * after start by moving the other field.
     */
    private void showDateDialog() {
        dialogStartDate = startDate;
        dialogEndDate = endDate;

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_time);
        dialog.setCancelable(true);

        TextView mStartDate = (TextView) dialog.findViewById(R.id.txtStartDate);
        TextView mEndDate = (TextView) dialog.findViewById(R.id.txtEndDate);

        mStartDate.setText(dialogStartDate);
        mEndDate.setText(dialogEndDate);

        // Opens a picker at the current working start date, parsed from yyyy-MM-dd with the month
        // converted to 0-based.
        mStartDate.setOnClickListener(v -> {
            String[] sDate = dialogStartDate.split("-");
            int year = Integer.parseInt(sDate[0]);
            int month = Integer.parseInt(sDate[1]) - 1;
            int day = Integer.parseInt(sDate[2]);

            DatePickerDialog datePickerDialog = new DatePickerDialog(ItemsActivity.this, (view, year1, month1, dayOfMonth) -> {
                int monthOfYear = month1 + 1;
                String monthText = monthOfYear < 10 ? "0" + monthOfYear : String.valueOf(monthOfYear);
                String dayText = dayOfMonth < 10 ? "0" + dayOfMonth : String.valueOf(dayOfMonth);
                dialogStartDate = year1 + "-" + monthText + "-" + dayText;
                mStartDate.setText(dialogStartDate);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                try {
                    Date cST = simpleDateFormat.parse(mStartDate.getText().toString());
                    long longStartDate = cST.getTime();
                    Date cET = simpleDateFormat.parse(mEndDate.getText().toString());
                    long longEndDate = cET.getTime();
                    // If the new start is after the end, the end moves to match, so the range
                    // never inverts.
                    if (longEndDate < longStartDate) {
                        mEndDate.setText(mStartDate.getText().toString());
                        dialogEndDate = dialogStartDate;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, year, month, day);
            datePickerDialog.show();
        });
        mEndDate.setOnClickListener(v -> {
            // The end picker also opens at the working start date, not the end date.
            String[] sDate = dialogStartDate.split("-");
            int year = Integer.parseInt(sDate[0]);
            int month = Integer.parseInt(sDate[1]) - 1;
            int day = Integer.parseInt(sDate[2]);

            DatePickerDialog datePickerDialog = new DatePickerDialog(ItemsActivity.this, (view, year1, month1, dayOfMonth) -> {
                month1+=1;
                String monthText = month1 < 10 ? "0"+month1 : String.valueOf(month1);
                String dayText = dayOfMonth < 10 ? "0"+dayOfMonth : String.valueOf(dayOfMonth);

                dialogEndDate = year1 + "-" + monthText + "-" + dayText;
                mEndDate.setText(dialogEndDate);

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                try {
                    Date cST = simpleDateFormat.parse(mStartDate.getText().toString());
                    long longStartDate = cST.getTime();
                    Date cET = simpleDateFormat.parse(mEndDate.getText().toString());
                    long longEndDate = cET.getTime();
                    // If the new end is before the start, the start moves back to match.
                    if (longEndDate < longStartDate) {
                        mStartDate.setText(mEndDate.getText().toString());
                        dialogStartDate = dialogEndDate;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, year, month, day);
            datePickerDialog.show();
        });

        Button mSubmit = (Button) dialog.findViewById(R.id.btnSubmit);
        // Commits the working range, updates the heading and reloads. The session's stored dates
        // are not changed here.
        mSubmit.setOnClickListener(v -> {
            startDate = dialogStartDate;
            endDate = dialogEndDate;
            if (startDate.equals(endDate))
                txtDate.setText("Showing best selling items for " + dialogStartDate);
            else
                txtDate.setText("Showing best selling items from " + dialogStartDate + " to " + dialogEndDate);
            getItems();
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Range picker used by the calendar menu item. It is capped at today, opens on calStart and
     * calEnd, and dismisses itself when the activity pauses.
     */
    private void showDatePicker() {
        SmoothDateRangePickerFragment smoothDateRangePickerFragment = new SmoothDateRangePickerFragment();
        smoothDateRangePickerFragment.dismissOnPause(true);
        smoothDateRangePickerFragment.setMaxDate(Calendar.getInstance());
        smoothDateRangePickerFragment.setAccentColor(getResources().getColor(R.color.colorPrimary));
        smoothDateRangePickerFragment.initialize(new SmoothDateRangePickerFragment.OnDateRangeSetListener() {
            @Override
            public void onDateRangeSet(SmoothDateRangePickerFragment view,
                                       int yearStart, int monthStart,
                                       int dayStart, int yearEnd,
                                       int monthEnd, int dayEnd) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // The calendars' days before this pick, which a rejected range below puts back.
                long shownStart = calStart.getTimeInMillis(), shownEnd = calEnd.getTimeInMillis();

                // The picker's month values go straight into Calendar.MONTH, the same 0-based form
                // as the calendars passed in.
                calStart.set(Calendar.YEAR, yearStart);
                calStart.set(Calendar.MONTH, monthStart);
                calStart.set(Calendar.DAY_OF_MONTH, dayStart);

                calEnd.set(Calendar.YEAR, yearEnd);
                calEnd.set(Calendar.MONTH, monthEnd);
                calEnd.set(Calendar.DAY_OF_MONTH, dayEnd);

                // Whole days between the two calendars, truncated. For example, a start on the 1st
                // of a 31-day month and an end on the 1st of the next month give 31, which is
                // allowed; one more day gives 32 and is rejected.
                int days = (int) ((calEnd.getTime().getTime() - calStart.getTime().getTime()) / (1000 * 60 * 60 * 24));
                if (days > 31) {
                    calStart.setTimeInMillis(shownStart);
                    calEnd.setTimeInMillis(shownEnd);
                    AlertDialog d = new AlertDialog.Builder(ItemsActivity.this).
                            setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).setMessage("Date range cannot be greater than 1 month.").create();
                    d.show();
                    return;
                }

                // Only after the length check are startDate, endDate and the session updated.
                startDate = sdf.format(calStart.getTime());
                endDate = sdf.format(calEnd.getTime());

                if (startDate.equals(endDate))
                    txtDate.setText("These are Totals for " + startDate);
                else
                    txtDate.setText("These are Totals from " + startDate + " to " + endDate);
                // Persisted so onCreate restores this range the next time the screen opens.
                sessionManager.saveStartDate(startDate);
                sessionManager.saveEndDate(endDate);

                // Reloads the chart for the new range; getItems shows its own progress dialog.
                getItems();

            }
        }, calStart, calEnd);
        smoothDateRangePickerFragment.show(getFragmentManager(), "smoothDateRangePicker");
    }


    /**
     * Checks if some Network is present to perform operations
     */
    private boolean haveNetworkConnection() {
        // Counts only WIFI, MOBILE and ETHERNET entries, compared by type name without regard to
        // case; any other network type never makes this true.
        boolean WIFI = false;
        boolean MOBILE = false;
        boolean ETHERNET = false;
        ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns every network the system knows about, so the loop checks isConnected on each one
        // rather than only the active network.
        NetworkInfo[] networkInfo = conManager.getAllNetworkInfo();
        for (NetworkInfo netInfo : networkInfo) {
            if (netInfo.getTypeName().equalsIgnoreCase("WIFI"))
                if (netInfo.isConnected())
                    WIFI = true;
            if (netInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                if (netInfo.isConnected())
                    MOBILE = true;
            if (netInfo.getTypeName().equalsIgnoreCase("ETHERNET"))
                if (netInfo.isConnected())
                    ETHERNET = true;
        }
        return WIFI || MOBILE || ETHERNET;
    }

    /**
     * Second ticker that only counts seconds into mStatusTimer, with no timeout check; it repeats
     * while mshowDialog is true.
     */
    Handler handlerB = new Handler();
    Runnable runnableB = new Runnable() {
        @Override
        public void run() {
            if (mshowDialog)
                afficherB();
        }
    };

    Handler handler = new Handler();
    /**
     * Seconds shown in the progress dialog. It is static, so it is shared across instances, and
     * every stop path resets it to 0.
     */
    static int elapsedSeconds = 0;
    private TextView mStatus;
    private TextView mStatusTimer;
    /**
     * Timeout ticker started by getItems and the speed test. Each step defers to afficher, and
     * only while mshowDialog is true.
     */
    Runnable runnable = () -> {
        if (this.mshowDialog)
            afficher();
    };
    /**
     * Gate for both tickers; stop paths clear it together with removing the pending callback.
     */
    boolean mshowDialog = false;

    /**
     * Shows and advances the count, then reposts runnableB one second later.
     */
    public void afficherB() {
        if (mStatusTimer != null)
            mStatusTimer.setText("" + elapsedSeconds);
        elapsedSeconds++;
        handlerB.postDelayed(runnableB, 1000);
    }

    /**
     * Starts a chart load. It shows the cancellable progress dialog and timeout ticker, fetches an
     * API token, and passes the token to loadChartItems.
     */
    private void getItems() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_progress_dialog);
        dialog.setCancelable(false);
        mStatus = dialog.findViewById(R.id.status_text);
        mStatusTimer = dialog.findViewById(R.id.progress_text);
        Button mCancel = dialog.findViewById(R.id.cancel_btn);
        // Cancel only hides the dialog; the request and the ticker keep running.
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    dialog.dismiss();
                } catch (Exception ignored) {
                }
            }
        });

        mStatus.setText("Getting Items...");
        // Same guard as the speed test: a freshly built dialog is never showing, so the ticker
        // always starts here.
        if (!dialog.isShowing()) {
            mshowDialog = true;
            try {
                if(!isFinishing())
                    dialog.show();
            } catch (Exception ignored) {
            }
            runnable.run();
        }

        // Token request. The body is read as raw text and parsed with org.json rather than Gson.
        flashpointApi.getToken().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                String token = "";
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        try {
                            JSONObject responseJson = new JSONObject(body.string());
                            // A ResponseCode of 1 means ResponseMessage holds the token. An empty
                            // token clears and hides the chart and shows the no-data text.
                            if (responseJson.getInt("ResponseCode") == 1) {
                                token = responseJson.getString("ResponseMessage");
                                if (!token.isEmpty()) {
                                    loadChartItems(token);
                                } else {
                                    Log.e(TAG, "Error reading response");
                                    mChart.clear();
                                    mChart.invalidate();
                                    mChart.setVisibility(View.GONE);
                                    txtNoData.setVisibility(View.VISIBLE);
                                }
                            }

                            // Logs only whether a token was received, masked as "***", never its
                            // value.
                            Log.d(TAG, "Using API token: " + (token.isEmpty() ? "" : "***"));
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            Log.e(TAG, "Error reading response");
                            mChart.clear();
                            mChart.invalidate();
                            mChart.setVisibility(View.GONE);
                            txtNoData.setVisibility(View.VISIBLE);
                            e.printStackTrace();
                        }
                    }
                }
                // Without a token no chart request follows, so the ticker and the progress dialog
                // stop here and the user is told.
                if (token.isEmpty()) {
                    hideDialog();
                    Toast.makeText(ItemsActivity.this, R.string.failed_get_data, Toast.LENGTH_SHORT).show();
                }

                // For corporate logins whose location list holds at most the placeholder, this
                // also fetches locations, which opens the chooser when none is stored yet.
                if(sessionManager.isCorporateLogin() && list.size() < 2) {
                    getCorpResponse();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // A failed token call stops the ticker, closes the progress dialog, hides the
                // no-data text and tells the user.
                Log.e(TAG, t.getMessage(), t.fillInStackTrace());
                hideDialog();
                txtNoData.setVisibility(View.GONE);
                Toast.makeText(ItemsActivity.this, R.string.failed_get_data, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Requests the top-selling items, ranked by "quantity", for the committed range. Corporate
     * logins use the chosen corporate location ID; other logins use their location ID.
     */
    private void loadChartItems(String token) {
        Call<JsonElement> call;
        if(sessionManager.isCorporateLogin())
            call = flashpointApi.getTopSellingItemData(token, sessionManager.getCorpLoginId(), startDate, endDate, "quantity");
        else
            call = flashpointApi.getTopSellingItemData(token, sessionManager.getLocationId(), startDate, endDate, "quantity");

        call.enqueue(new Callback<JsonElement>() {

            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                // Every response, good or bad, first stops the ticker and closes the progress
                // dialog.
                hideDialog();
                // HTTP errors and empty bodies leave the chart as it was.
                if (!response.isSuccessful())
                    return;

                JsonElement jsonElement = response.body();
                if (jsonElement == null)
                    return;

                // Maps the JSON body into ItemsResponse with Gson; responseCode "1" marks a
                // successful report.
                ItemsResponse itemsResponse = new Gson().fromJson(jsonElement, ItemsResponse.class);

                if (itemsResponse != null && itemsResponse.responseCode.equals("1")) {
                    // A serialized body of 50 characters or fewer is treated as having no chart
                    // data: the chart and legend are hidden and the no-data text is shown.
                    if (response.body().toString().length() > 50) {
                        mChart.setVisibility(View.VISIBLE);
                        legendRecycler.setVisibility(View.VISIBLE);
                        txtNoData.setVisibility(View.GONE);
                        setData(itemsResponse.chartData);
                    } else {
                        Log.e(TAG, "Error reading response");
                        mChart.clear();
                        mChart.invalidate();
                        mChart.setVisibility(View.GONE);
                        legendRecycler.setVisibility(View.GONE);
                        txtNoData.setVisibility(View.VISIBLE);
                    }

                } else {
                    Log.e(TAG, "Error reading response");
                    mChart.clear();
                    mChart.invalidate();
                    mChart.setVisibility(View.GONE);
                    txtNoData.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                t.fillInStackTrace();
                // A failed request stops the ticker, closes the progress dialog and tells the user.
                hideDialog();
                Toast.makeText(ItemsActivity.this, R.string.failed_get_data, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Rebuilds the bar chart from the items. There is one bar per item at x = its index, its
     * height is the item's percentage, and the x labels are the quantities. The legend list gets
     * the same items in the same order, and the y-axis maximum comes from the largest percentage.
     */
    private void setData(List<ChartItem> chartItems) {
        Log.d("ItemsActivity", "setData()");
        mChart.clear();

        int[] colors = Constant.CHART_COLORS;

        List<BarEntry> values = new ArrayList<>();

        float maxValue = 0;
        // A missing or empty percentage counts as 0; any other text must parse as a float, or
        // parseFloat throws.
        for (int i = 0; i < chartItems.size(); i++) {
            float value = 0;
            if (!TextUtils.isEmpty(chartItems.get(i).getPercentage()))
                value = Float.parseFloat(chartItems.get(i).getPercentage());

            if(value > maxValue) {
                maxValue = value;
            }

            // The x value is the list index, which the IndexAxisValueFormatter labels below rely
            // on.
            values.add(new BarEntry(i, value));
        }

        BarDataSet set1;
        // All bars share one data set and cycle through Constant.CHART_COLORS.
        set1 = new BarDataSet(values, "Top 10 Quantity Sold ");
        set1.setDrawIcons(false);
        set1.setColors(colors);

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);

        BarData data = new BarData(dataSets);
        data.setValueTextSize(10f);
        // Bars take 0.9 of each one-unit x slot, leaving a small gap.
        data.setBarWidth(0.9f);
        if ("VendorBrand".equals("ClientBrand"))
            data.setValueTextColor(getResources().getColor(R.color.ambev_red));
        else
            data.setValueTextColor(Color.WHITE);
        mChart.setData(data);

        ((ItemsChartLegendAdapter) legendRecycler.getAdapter()).setItems(chartItems);

        // undo all highlights
        mChart.highlightValues(null);

        // labels[i] labels bar i, so the labels must follow the same order as values.
        String[] labels = new String[chartItems.size()];
        for (int i = 0; i < chartItems.size(); i++) {
            labels[i] = chartItems.get(i).quantity;
        }

        CustomPercentFormatter yAxisValueFormatter = new CustomPercentFormatter();
        XAxis xAxis = mChart.getXAxis();
        xAxis.setEnabled(true);
        xAxis.setLabelCount(chartItems.size());
        xAxis.setValueFormatter(new IndexAxisValueFormatter(labels));
        if ("VendorBrand".equals("ClientBrand"))
            xAxis.setTextColor(getResources().getColor(R.color.ambev_red));
        else
            xAxis.setTextColor(Color.WHITE);
        YAxis leftYAxis = mChart.getAxisLeft();
        leftYAxis.setValueFormatter(yAxisValueFormatter);
        if ("VendorBrand".equals("ClientBrand"))
            leftYAxis.setTextColor(getResources().getColor(R.color.ambev_red));
        else
            leftYAxis.setTextColor(Color.WHITE);

        // The cast applies before the division, so the value is truncated and then divided as an
        // integer, giving the tens digit. For example, a maxValue of 37.5 gives 37, then 3, so
        // yLabel is 30.
        int tenth = (int) maxValue/10;
        Log.e("TAG", "Tenth: " +tenth);

        float yLabel = tenth * 10;
        Log.e("TAG", "Tenth: " +yLabel);

        // Continuing the example, 30 + 10 = 40 is not above 100, so the maximum is 30 + 20 = 50.
        // With a maxValue of 85, yLabel is 80 and 90 stays under 100, so the maximum is also 100.
        // All-zero data gives a maximum of 20.
        if(yLabel + 10f > 100) {
            leftYAxis.setAxisMaximum(100f);
        }
        else {
            leftYAxis.setAxisMaximum(yLabel + 20f);
        }

        leftYAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftYAxis.setSpaceTop(15f);

        // Tens once the axis tops 50, fives otherwise. For example, yLabel 30 gives 50 / 5 = 10
        // labels, and yLabel 80 gives 100 / 10 = 10 labels.
        if(yLabel + 20 > 50) {
            leftYAxis.setLabelCount((int) (yLabel + 20) / 10, false);
        }
        else {
            leftYAxis.setLabelCount((int) (yLabel + 20) / 5, false);
        }
        // The bars always start from zero.
        leftYAxis.setAxisMinimum(0f);

        YAxis rightYAxis = mChart.getAxisRight();
        // Only the left axis shows values.
        rightYAxis.setEnabled(false);

        Legend l = mChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setForm(Legend.LegendForm.SQUARE);
        if ("VendorBrand".equals("ClientBrand"))
            l.setTextColor(getResources().getColor(R.color.ambev_red));
        else
            l.setTextColor(Color.WHITE);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setXEntrySpace(4f);
        mChart.setPinchZoom(false);
        mChart.setScaleEnabled(false);
        // Redraws the chart, then animates the bars rising over 1.4 seconds.
        mChart.invalidate();
        mChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
    }

    /**
     * Stops the tick loop, resets the shared counter and dismisses the current dialog. Dismiss
     * errors are only logged.
     */
    private void hideDialog() {
        handler.removeCallbacks(runnable);
        mshowDialog = false;
        elapsedSeconds = 0;
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One step of the timeout ticker. It shows the count, increments it, and reposts itself each
     * second until the count reaches the server_timeout integer resource.
     */
    public void afficher() {
        if (mStatusTimer != null)
            mStatusTimer.setText("" + elapsedSeconds);
        elapsedSeconds++;
        // At the limit, the ticker stops, the progress dialog is closed and a blocking
        // server-error dialog takes its place.
        if (elapsedSeconds >= getResources().getInteger(R.integer.server_timeout)) {
            handler.removeCallbacks(runnable);
            mshowDialog = false;
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
            }
            // This local dialog shadows the shared field, so later stop paths do not dismiss it.
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_alert_dialog);
            dialog.setCancelable(false);

            TextView mText = (TextView) dialog.findViewById(R.id.alert_text);
            mText.setText(getResources().getString(R.string.server_error_message));

            Button mOkAdd = (Button) dialog.findViewById(R.id.alert_button);
            // The only way out of the error dialog is back to the splash screen, which finishes
            // this activity.
            mOkAdd.setOnClickListener(v -> {
                try {
                    dialog.dismiss();
                    ItemsActivity.this.startActivity(new Intent(ItemsActivity.this, SplashActivity.class));
                    ItemsActivity.this.finish();
                } catch (Exception ignored) {
                }
            });
            try {
                dialog.show();
            } catch (Exception ignored) {
            }
        } else {
            // Below the limit, the same runnable reposts itself one second later.
            handler.postDelayed(runnable, 1000);
        }
    }

    /**
     * Speeds from the last speed test, computed on the worker thread and read on the UI thread.
     * uploadSpeed keeps its earlier value, 0 at first, when the upload does not return 200.
     */
    float downloadSpeed;
    float uploadSpeed;

    /**
     * Speed test run on a worker thread. It times a fixed image download, then times a form POST
     * of a bundled image encoded in base64. Both times are turned into rates from the bytes read
     * and the bytes posted, and the result is posted to the UI thread as an alert.
     */
    private void checkBandwidth() {
        try {
            final URL url = new URL("http://www.vendor.example/images/corporate_image_header/e12064b6d3d6e1f7b987d9aae56a8f3d-.jpg");
            final URLConnection con = url.openConnection();
            final HttpURLConnection httpCon = (HttpURLConnection) con;
            if (httpCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
                final long startTime = new Date().getTime();
                final byte[] buffer = new byte[1024];
                final InputStream im = con.getInputStream();
                // The download is written to file.bin in the app's private "temp" directory,
                // replacing it on each run.
                final File file = new File(getDir("temp", Context.MODE_PRIVATE), "file.bin");
                final FileOutputStream out = new FileOutputStream(file);
                int read;
                // The download rate uses the bytes actually read.
                long fileSize = 0;
                while ((read = im.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                    fileSize += read;
                }
                out.close();
                final long downloadTimeTaken = new Date().getTime() - startTime;
                httpCon.disconnect();

                // Bytes per second. For example, 40960 bytes in 500 ms gives 40960 / 0.5 = 81920.
                downloadSpeed = fileSize / (downloadTimeTaken / 1000f);

                // The session's API token is sent as a query parameter on the upload request.
                String url1 = "https://www.vendor.example/" + Server.controlPoint_quickVer + "/insert_speed_test_image.php"+"?token="+sessionManager.getAPIToken();
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url1);
                // Only the connection timeout is set, at 30 seconds; no read timeout is set.
                HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 30000);

                List<NameValuePair> list = new ArrayList<>();

                // The bundled sample drawable is what gets uploaded, encoded as base64 in the
                // "image" form field.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.sample);
                String base64Img = ImageUtils.encodeImageToBase64(bitmap);
                list.add(new BasicNameValuePair("image", base64Img));

                httpPost.setEntity(new UrlEncodedFormEntity(list));

                Log.d("data", httpPost.getEntity().toString());

                // Upload timing starts just before execute and ends after the whole response body
                // has been read.
                final long startTime1 = new Date().getTime();

                HttpResponse httpResponse = httpClient.execute(httpPost);
                // write response to log

                Log.d("POST", "Http Response:" +
                        httpResponse.getStatusLine().getStatusCode());

                // The upload rate is computed only for a 200 response whose body reads without
                // error.
                if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    InputStream is = null;

                    HttpEntity entity = httpResponse.getEntity();
                    is = entity.getContent();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    try {

                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                        final long uploadTimeTaken = new Date().getTime() - startTime1;
                        uploadSpeed = httpPost.getEntity().getContentLength() / (uploadTimeTaken / 1000f);


                    } catch (Exception e) {
                    }
                }


                // UI work goes back to the main thread: stop the ticker, close the progress
                // dialog, show the results.
                runOnUiThread(() -> {
                    hideDialog();
                    try {
                        // Both rates go from bytes to megabits per second for display. For
                        // example, 81920 bytes per second shows as 0.66 Mbps, with at most two
                        // decimal places.
                        float downloadSpeedMbps = downloadSpeed * 8 / 1000000f;
                        float uploadSpeedMbps = uploadSpeed * 8 / 1000000f;
                        DecimalFormat dec = new DecimalFormat();
                        dec.setMaximumFractionDigits(2);
                        new AlertDialog.Builder(ItemsActivity.this)
                                .setMessage("Current Network Download Speed: " + dec.format(downloadSpeedMbps) + " Mbps"
                                        + "\n" + "Current Network Upload Speed: " + dec.format(uploadSpeedMbps) + " Mbps")
                                .setPositiveButton("OK", (dialog, which) -> dialog.dismiss()).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(ItemsActivity.this, "Something is wrong, Please try again.", Toast.LENGTH_SHORT).show();
                    }
                });
                // Returning here skips the failure handling below, which only runs after an
                // exception.
                return;
            }
            throw new IOException("Speed test download answered HTTP " + httpCon.getResponseCode());
        } catch (final Exception e) {
            // Any exception from the test, such as a network error or a download status other
            // than 200, only stops the ticker and closes the progress dialog; no result is shown.
            e.printStackTrace();
            runOnUiThread(() -> {
                hideDialog();
            });
        }

    }
}
