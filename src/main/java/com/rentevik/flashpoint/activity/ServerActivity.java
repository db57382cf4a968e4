/*
 * Shows per-employee sales totals (revenue, tips, average per ticket, ticket counts and last open
 * and close times) for a chosen date range, one row each in a RecyclerView, and lets the user
 * change the range, switch location and move to other screens through a side drawer. Each load
 * builds a progress dialog into the shared `dialog` field and starts `runnable`, which calls
 * `afficher` once a second to count up and give up after a timeout. Every request callback stops
 * that counter and dismisses the dialog. Corporate logins must pick a location before data can
 * load; that location list is fetched by `getCorpResponse` and chosen in `showCorpLocationDialog`.
 * The first load is set off by a simulated click on the current location's "Employee" drawer entry
 * once the drawer is laid out.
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
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.leavjenn.smoothdaterangepicker.date.SmoothDateRangePickerFragment;
import com.rentevik.flashpoint.R;
import com.rentevik.flashpoint.api.FlashpointApi;
import com.rentevik.flashpoint.api.FlashpointApiHelper;
import com.rentevik.flashpoint.api.dashboard.CorpLocationResponse;
import com.rentevik.flashpoint.api.dashboard.CorpResponseMessage;
import com.rentevik.flashpoint.common.CustomExpandableListAdapter;
import com.rentevik.flashpoint.common.ExpandableListDataSource;
import com.rentevik.flashpoint.common.ImageUtils;
import com.rentevik.flashpoint.common.SessionManager;
import com.rentevik.flashpoint.common.Util.Utils;
import com.rentevik.flashpoint.common.network.DatapointService;
import com.rentevik.flashpoint.common.network.RetrofitFactory;
import com.rentevik.flashpoint.pojos.ServerModel;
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
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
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
 * Shows all the servers (employees) in a list with revenue, tips, Avg $ per Ticket,
 * Tickets, Open Tickets, Last Opened At, Last Closed At.
 * Fetches the data from flashpoint_servers.php.
 */
public class ServerActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Replaced in onCreate by the parsed session timeout, so the 60000 here holds only until the
     * first activity is created; a non-numeric session value makes `Long.parseLong` throw there.
     */
    public static long DISCONNECT_TIMEOUT = 60000;
    /**
     * Static counter shared by `afficher` and `afficherB`. Each request callback resets it to 0,
     * so the next progress dialog counts from zero.
     */
    static int elapsedSeconds;
    private DatapointService datapointService;
    private Dialog dialog;
    private MenuItem mItems;
    private RecyclerView listServer;
    private ServerAdapter mAdapter;
    private TextView mAlert;
    private DrawerLayout drawer;
    private NavigationView navigationView;
    private Toolbar toolbar;
    private long lastClickMillis;
    private TextView backText, txtDate, txtVersion, txtVersionInfo;
    private SessionManager sm;
    private AlertDialog noConnectionAlert;
    /**
     * Set to true just before the activity leaves through logout or the no-connection alert, so
     * that onPause does not record the power-on flag on those exits.
     */
    private Boolean moveToNext;
    private String loginEmployee = "";
    private FlashpointApi flashpointApi = null;
    /**
     * Kept in step with `list` but shifted by one, because `list` begins with a "Select Location"
     * placeholder: spinner position p maps to element p - 1 here.
     */
    private ArrayList<CorpResponseMessage> corpResponseMessages = new ArrayList<CorpResponseMessage>();
    /**
     * Spinner labels for the location picker, filled by `getCorpResponse`. `getServers` checks its
     * size to decide whether the locations still need fetching.
     */
    List<String> list = new ArrayList<String>();
    ArrayAdapter<String> spinnerArrayAdapter;
    /**
     * The adapter stores this same list object, so `ServerAdapter.clear()` also empties this
     * field.
     */
    private ArrayList<ServerModel> servers = new ArrayList<>();
    /**
     * Both dates are "yyyy-MM-dd" strings with zero-padded month and day, sent as `s_date` and
     * `e_date` on every employee request.
     */
    private String startDate = "";
    private String endDate = "";
    /**
     * Working copies used by `showDateDialog`, so picking dates there changes nothing until Submit
     * copies them into startDate and endDate.
     */
    private String dialogStartDate = "";
    private String dialogEndDate = "";
    /**
     * Seed the range picker and are changed in place when a new range is picked.
     */
    private Calendar calStart, calEnd;
    private ExpandableListView mExpandableListView;
    private CustomExpandableListAdapter mExpandableListAdapter;
    private List<String> mExpandableListTitle;
    private Map<String, List<String>> mExpandableListData;

    /**
     * Written by the speed-test background thread and read inside the `runOnUiThread` block it
     * posts afterwards. Their values are bytes per second as computed in checkBandwidth.
     */
    float downloadSpeed;
    float uploadSpeed;
    private TextView mStatus;
    private SpannableString spannable;
    private TextView mStatusTimer;
    /**
     * Like DISCONNECT_TIMEOUT, this is overwritten in onCreate with the parsed session refresh
     * value.
     */
    public static long REFRESH_TIMER = 30000;

    /**
     * Builds and shows the help dialog. It shows the corporate id or the location id depending on
     * the login type and hosts the speed-test button.
     */
    private void showHelp() {
        final Dialog helpDialog = new Dialog(this);
        helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        helpDialog.setContentView(R.layout.layout_help);
        helpDialog.setCancelable(true);
        Button btnClose = (Button) helpDialog.findViewById(R.id.btnClose);
        TextView txtLocation = (TextView) helpDialog.findViewById(R.id.txtLocation);
        TextView txtVersion = (TextView) helpDialog.findViewById(R.id.txtVersion);
        txtVersion.setText("Version 1.1");

        //Speed Test
        ImageButton btnSpeedImg = (ImageButton) helpDialog.findViewById(R.id.btnSpeed);
        // The speed test reuses the shared `dialog`, `mStatus` and `mStatusTimer` fields, so
        // `afficher` updates this dialog's counter and every path out of checkBandwidth dismisses
        // it.
        btnSpeedImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog = new Dialog(ServerActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_progress_dialog);
                dialog.setCancelable(false);
                mStatus = (TextView) dialog.findViewById(R.id.status_text);
                mStatusTimer = (TextView) dialog.findViewById(R.id.progress_text);
                Button dialogButton = (Button) dialog.findViewById(R.id.cancel_btn);
                // if button is clicked, stop the counter and close the custom dialog
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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
                // The dialog was created just above, so it is never showing yet and this block
                // always runs; it sets `mshowDialog` before `runnable.run()` so the first tick is
                // not skipped.
                if (!dialog.isShowing()) {
                    mshowDialog = true;
                    try {
                        if (!isFinishing()) {
                            dialog.show();
                        }
                    } catch (Exception e) {
                    }

                    // Calls `afficher` right away on the main thread. That shows 0, and `afficher`
                    // then reposts itself every second until a callback clears `mshowDialog` or
                    // the timeout is reached.
                    runnable.run();
                }
                // The download and upload are blocking network calls, which Android does not allow
                // on the main thread, so checkBandwidth runs on a plain background thread.
                new Thread(new Runnable() {
                    public void run() {
                        checkBandwidth();

                    }
                }).start();
            }
        });


        TextView txtHelp = (TextView) helpDialog.findViewById(R.id.txtHelp);
        // Corporate logins show the corporate id and have the word "Location" in the help text
        // replaced by "Corporate". Other logins show their own location id.
        if (sm.isCorporateLogin()) {
            Log.d("Here Login : ", " - - " + sm.isCorporateLogin());
            txtLocation.setText(sm.getCorpId());
            txtHelp.setText(txtHelp.getText().toString().replace("Location", "Corporate"));
        } else {
            Log.d("Here Login : ", " - - " + sm.isCorporateLogin());
            txtLocation.setText(sm.getLocationId());
        }

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpDialog.dismiss();
            }
        });
        helpDialog.show();
        // Keeps the soft keyboard hidden when the help dialog's window opens.
        helpDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Wires the toolbar, services, session, restored date range, drawer and no-connection alert.
     * It starts no data request itself; the first load comes from the drawer's layout listener set
     * up in setUpDrawer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("ServerAct", "onCreate()");
        moveToNext = false;
        setContentView(R.layout.layout_server);
        // The `isTablet` boolean resource selects the layout rule: phones are locked to portrait
        // and tablets may rotate.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Set Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        datapointService = RetrofitFactory.getInstance()
                .create(DatapointService.class);
        flashpointApi = FlashpointApiHelper.getApi();
        sm = SessionManager.getInstance(this);
        Log.d("Logo", sm.getLogo());
        // Both session values are strings and must parse as longs. A non-numeric value throws
        // NumberFormatException here and stops onCreate.
        DISCONNECT_TIMEOUT = Long.parseLong(sm.getTimeOut());
        REFRESH_TIMER = Long.parseLong(sm.getRefresh());

        // Back action to the dashboard
        LinearLayout actionLayout = (LinearLayout) findViewById(R.id.action_layout);
        backText = (TextView) actionLayout.findViewById(R.id.back_text);
        backText.setText("Employee");
        backText.setSelected(true);
        // The back area always returns to MainDashboardActivity and finishes this screen, so this
        // activity is not left on the back stack.
        actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ServerActivity.this, MainDashboardActivity.class));
                finish();
            }
        });

        listServer = (RecyclerView) findViewById(R.id.listServer);
        listServer.setLayoutManager(new LinearLayoutManager(this));
        txtVersion = (TextView) findViewById(R.id.txtVersion);
        txtVersion.setText("Version 1.1");

        loginEmployee = sm.getLoginEmployee();

        txtDate = (TextView) findViewById(R.id.chosen_date);
        // The saved start date is "yyyy-MM-dd", split on "-". The month is reduced by one because
        // Calendar months start at 0, so "03" becomes index 2. With no saved date, calStart stays
        // at the current date.
        calStart = Calendar.getInstance();
        if (!TextUtils.isEmpty(sm.getStartDate())) {
            String[] date = sm.getStartDate().split("-");
            calStart.set(Calendar.YEAR, Integer.parseInt(date[0]));
            calStart.set(Calendar.MONTH, Integer.parseInt(date[1]) - 1);
            calStart.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date[2]));
        }

        // With no saved end date, the end copies the start's year, month and day, so the range
        // defaults to a single day.
        calEnd = Calendar.getInstance();
        if (!TextUtils.isEmpty(sm.getEndDate())) {
            String[] date = sm.getEndDate().split("-");
            calEnd.set(Calendar.YEAR, Integer.parseInt(date[0]));
            calEnd.set(Calendar.MONTH, Integer.parseInt(date[1]) - 1);
            calEnd.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date[2]));
        } else {
            calEnd.set(calStart.get(Calendar.YEAR), calStart.get(Calendar.MONTH), calStart.get(Calendar.DAY_OF_MONTH));
        }

        // startDate parameter to be sent to the server
        int month = (calStart.get(Calendar.MONTH) + 1);
        String stMonth = month < 10 ? "0" + month : String.valueOf(month);
        int day = calStart.get(Calendar.DAY_OF_MONTH);
        String stDay = day < 10 ? "0" + day : String.valueOf(day);
        month = (calEnd.get(Calendar.MONTH) + 1);
        String enMonth = month < 10 ? "0" + month : String.valueOf(month);
        day = calEnd.get(Calendar.DAY_OF_MONTH);
        String enDay = day < 10 ? "0" + day : String.valueOf(day);

        startDate = calStart.get(Calendar.YEAR) + "-" + stMonth + "-" + stDay;
        endDate = calEnd.get(Calendar.YEAR) + "-" + enMonth + "-" + enDay;

        // Set Date Chosen Text. This will always show these are totals for 1 day or multiple days
        if (startDate.equals(endDate)) {
            txtDate.setText("These are Totals for " + startDate);
        } else {
            txtDate.setText("These are Totals from " + startDate + " to " + endDate);
        }

        // Setup Drawer
        drawer = (DrawerLayout) findViewById(R.id.drawer);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        mExpandableListView = (ExpandableListView) findViewById(R.id.navList);
        mExpandableListData = ExpandableListDataSource.getData(this);
        mExpandableListTitle = new LinkedList<>(ExpandableListDataSource.getTitles(this));
        // The drawer list's layout params are read before setUpDrawer and changed below; they take
        // effect only when setLayoutParams is called after the margin is set.
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) mExpandableListView.getLayoutParams();
        // setUpDrawer must run after mExpandableListData and mExpandableListTitle are loaded,
        // because it removes the report entry from that title list and builds the adapter from
        // both.
        setUpDrawer();
        // On phones the bottom margin, in pixels, depends on the screen density bucket, and
        // densities not listed keep the margin from the layout. Tablets always get 80.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            // Bottom margin of the drawer list by screen density
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int lcdDensity = metrics.densityDpi;
            if (lcdDensity == DisplayMetrics.DENSITY_HIGH || lcdDensity == DisplayMetrics.DENSITY_XHIGH) {
                param.bottomMargin = 140;
            } else if (lcdDensity == DisplayMetrics.DENSITY_420 || lcdDensity == DisplayMetrics.DENSITY_XXHIGH) {
                param.bottomMargin = 200;
            } else if (lcdDensity == DisplayMetrics.DENSITY_560 || lcdDensity == DisplayMetrics.DENSITY_XXXHIGH) {
                param.bottomMargin = 250;
            }
        } else {
            param.bottomMargin = 80;
        }
        mExpandableListView.setLayoutParams(param);

        txtVersionInfo = (TextView) findViewById(R.id.txtVersionInfo);
        Calendar ca = Calendar.getInstance();
        int mYear = ca.get(Calendar.YEAR);
        txtVersionInfo.setText(String.format(getResources().getString(R.string.home_copyright_text), mYear));

        // Not cancelable, and its only button logs the user out: it clears the login flag and
        // chosen corporate location and restarts at SplashActivity. Being offline therefore always
        // ends the session once the alert is confirmed.
        noConnectionAlert = new AlertDialog.Builder(this).create();
        noConnectionAlert.setCancelable(false);
        noConnectionAlert.setTitle("Info");
        noConnectionAlert.setMessage(getResources().getString(R.string.no_connection));
        noConnectionAlert.setIcon(android.R.drawable.ic_dialog_alert);
        noConnectionAlert.setButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                moveToNext = true;
                sm.setLoggedIn(false);
                sm.saveCorpLoginId("");
                startActivity(new Intent(ServerActivity.this, SplashActivity.class));
                finish();
            }
        });

        if ("Standard".equals("Partner")) {
            LinearLayout background = (LinearLayout) findViewById(R.id.background);
            ((ImageView) findViewById(R.id.imgLogo)).setImageResource(R.mipmap.ic_ambev_toolbar);
            toolbar.setBackgroundResource(R.color.ambev_background);
            findViewById(R.id.separator).setBackgroundColor(getResources().getColor(R.color.ambev_red));
            if (background != null) {
                background.setBackgroundResource(R.color.ambev_background);
            }
            backText.setTextColor(getResources().getColor(R.color.ambev_red));
            txtDate.setTextColor(getResources().getColor(R.color.ambev_red));
        }
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (haveNetworkConnection()) {
            // Hide device status
            try {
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

        if (!moveToNext) {
            sm.savePowerOn("Yes");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (sm.isCorporateLogin()) {
            getMenuInflater().inflate(R.menu.menu_location_corp, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_flashpoint, menu);
        }
        mItems = menu.findItem(R.id.device_status);
        if (haveNetworkConnection()) {
            mItems.setVisible(false);
        }
        // The logged-in employee's name becomes a menu title, colored white over its whole length
        // with a span.
        SpannableString spanString = new SpannableString(loginEmployee);
        spanString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spanString.length(), 0);
        MenuItem itemName = menu.findItem(R.id.name);
        itemName.setTitle(spanString);

        if ("Standard".equals("Partner")) {
            if (menu.findItem(R.id.filter) != null) {
                Drawable filterIcon = DrawableCompat.wrap(menu.findItem(R.id.filter).getIcon());
                DrawableCompat.setTint(filterIcon, ContextCompat.getColor(ServerActivity.this, R.color.ambev_red));
                menu.findItem(R.id.filter).setIcon(filterIcon);
            }

            Drawable dateIcon = DrawableCompat.wrap(menu.findItem(R.id.calendar).getIcon());
            DrawableCompat.setTint(dateIcon, ContextCompat.getColor(ServerActivity.this, R.color.ambev_red));
            menu.findItem(R.id.calendar).setIcon(dateIcon);

            Drawable refreshIcon = DrawableCompat.wrap(menu.findItem(R.id.refresh).getIcon());
            DrawableCompat.setTint(refreshIcon, ContextCompat.getColor(ServerActivity.this, R.color.ambev_red));
            menu.findItem(R.id.refresh).setIcon(refreshIcon);

            Drawable drawerIcon = DrawableCompat.wrap(menu.findItem(R.id.menu_drawer).getIcon());
            DrawableCompat.setTint(drawerIcon, ContextCompat.getColor(ServerActivity.this, R.color.ambev_red));
            menu.findItem(R.id.menu_drawer).setIcon(drawerIcon);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.calendar:
                showDatePicker();
                return true;
            case R.id.refresh:
                // Uses elapsedRealtime so clock changes cannot defeat the check. Taps at 10,000 ms
                // and 10,600 ms are 600 ms apart, so the second is dropped. lastClickMillis only
                // moves on an accepted tap.
                long currentTimeMillis = SystemClock.elapsedRealtime();
                if (currentTimeMillis - lastClickMillis < 1000) // Avoid double click in 1s
                {
                    return true;
                }
                lastClickMillis = currentTimeMillis;
                if (haveNetworkConnection()) {
                    // A chosen corporate location (non-empty id) loads data; a corporate login
                    // without one is asked to pick first; a location login loads its own data.
                    if (!sm.getCorpLoginId().equalsIgnoreCase("")) {
                        getServers();
                    } else if (sm.isCorporateLogin()) {
                        showCorpLocationDialog();
                    } else {
                        getServers();
                    }
                } else {
                    noConnectionAlert.show();
                }
                return true;
            case R.id.filter:
                showCorpLocationDialog();
                return true;
            case R.id.menu_drawer:
                drawer.openDrawer(Gravity.END);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Location picker backed by `list`. Position 0 is the placeholder and -1 an empty list; both
     * are rejected with a toast. Position 3 selects corpResponseMessages element 2.
     */
    private void showCorpLocationDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_corp_location);
        dialog.setCancelable(true);
        final Spinner spnCorpLocation = (Spinner) dialog.findViewById(R.id.spnCorpLocation);
        Button btnSubmit = (Button) dialog.findViewById(R.id.btnSubmit);

        final ServerActivity activity = this;
        btnSubmit.setOnClickListener(v -> {
            if (spnCorpLocation.getSelectedItemPosition() <= 0) {
                Toast.makeText(activity, "Please select a location.", Toast.LENGTH_SHORT).show();
            } else {
                // Both the corporate id and its display name are stored in the session. The id is
                // used by getServers, and the name builds the drawer title matched in
                // setUpDrawer's layout listener.
                sm.saveCorpLoginId(corpResponseMessages.get(spnCorpLocation.getSelectedItemPosition() - 1).getCorpId());
                sm.saveLocationName(corpResponseMessages.get(spnCorpLocation.getSelectedItemPosition() - 1).getCorpName());
                dialog.dismiss();
                if (!sm.getCorpLoginId().equalsIgnoreCase("")) {
                    getServers();
                }
                // Drawer data and titles are reloaded after the location changes. The report entry
                // is removed again on devices whose manufacturer is not "XGD"; removeOption also
                // rebuilds the drawer adapter. Inside the lambda, `this` is the activity.
                mExpandableListData = ExpandableListDataSource.getData(this);
                mExpandableListTitle = new LinkedList<>(ExpandableListDataSource.getTitles(this));
                if (TextUtils.isEmpty(Build.MANUFACTURER) || !Build.MANUFACTURER.equals("XGD")) {
                    removeOption(getString(R.string.menu_title_report));
                }
            }
        });

        // A new adapter over the shared `list` is built each time the dialog opens, so it shows
        // whatever getCorpResponse last filled in. If nothing has been fetched, the spinner is
        // empty.
        spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_menu, list);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item_menu);
        spnCorpLocation.setAdapter(spinnerArrayAdapter);
        spnCorpLocation.setSelection(0);
        dialog.show();
    }


    /**
     * Fetches the corporate locations with Retrofit and rebuilds `list` and `corpResponseMessages`
     * from the reply, keeping them offset by one for the placeholder. If no corporate location is
     * chosen yet, it then opens the picker.
     */
    private void getCorpResponse() {
        Log.d("Response : ", " - - " + sm.getCorpId());
        flashpointApi.getCorpLocations(sm.getCorpId(), sm.getAPIToken())
                .enqueue(new Callback<CorpLocationResponse>() {
                    @Override
                    public void onResponse(Call<CorpLocationResponse> call, Response<CorpLocationResponse> response) {
                        if (response.isSuccessful()) {
                            // `list` is cleared on any successful HTTP reply, before the response
                            // code is checked. When the code is not "1", the labels stay empty.
                            list.clear();
                            CorpLocationResponse bean = response.body();
                            if (response.body().getResponseCode().equalsIgnoreCase("1")) {
                                corpResponseMessages.clear();
                                for (int i = 0; i < bean.getCorpResponseMessages().size(); i++) {
                                    corpResponseMessages.add(bean.getCorpResponseMessages().get(i));
                                }
                                list.add("Select Location");
                                if (!corpResponseMessages.isEmpty()) {
                                    for (int i = 0; i < corpResponseMessages.size(); i++) {
                                        list.add(corpResponseMessages.get(i).getCorpName() + "  (ID# " + corpResponseMessages.get(i).getCorpId() + ")");
                                    }
                                }
                                if (sm.getCorpLoginId().equalsIgnoreCase("")) {
                                    showCorpLocationDialog();
                                }
                            } else {
                                corpResponseMessages.clear();
                                if (spinnerArrayAdapter != null)
                                    spinnerArrayAdapter.notifyDataSetChanged();
                                Toast.makeText(ServerActivity.this, "No data available.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CorpLocationResponse> call, Throwable t) {
                        System.out.println(">>>" + t.getMessage());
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
     * Two-field date dialog that edits `dialogStartDate` and `dialogEndDate` copies; only Submit
     * commits them to startDate and endDate and reloads. Unlike showDatePicker, it does not save
     * the range to the session.
     */
    private void showDateDialog() {
        dialogStartDate = startDate;
        dialogEndDate = endDate;
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_time);
        dialog.setCancelable(true);
        final TextView txtStartDate = (TextView) dialog.findViewById(R.id.txtStartDate);
        final TextView txtEndDate = (TextView) dialog.findViewById(R.id.txtEndDate);
        txtStartDate.setText(dialogStartDate);
        txtEndDate.setText(dialogEndDate);
        txtStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The string is split on "-" and the month reduced by one to match
                // DatePickerDialog's zero-based months.
                String[] date = dialogStartDate.split("-");
                int year = Integer.parseInt(date[0]);
                int month = Integer.parseInt(date[1]) - 1;
                int day = Integer.parseInt(date[2]);
                DatePickerDialog datePickerDialog = new DatePickerDialog(ServerActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int years, int months, int days) {
                        // The picker returns a zero-based month, so index 0 becomes "01". Day 9
                        // becomes "09", which keeps the string parseable as "yyyy-MM-dd".
                        int M = months + 1;
                        String mm = M < 10 ? "0" + M : String.valueOf(M);
                        String dd = days < 10 ? "0" + days : String.valueOf(days);
                        dialogStartDate = years + "-" + mm + "-" + dd;
                        txtStartDate.setText(dialogStartDate);
                        // Check whether start date is greater than end date
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            long startTimestamp = format.parse(txtStartDate.getText().toString()).getTime();
                            long endTimestamp = format.parse(txtEndDate.getText().toString()).getTime();
                            if (endTimestamp < startTimestamp) {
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
                String[] date = dialogEndDate.split("-");
                int year = Integer.parseInt(date[0]);
                int month = Integer.parseInt(date[1]) - 1;
                int day = Integer.parseInt(date[2]);
                DatePickerDialog datePickerDialog = new DatePickerDialog(ServerActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int years, int months, int days) {
                        int M = months + 1;
                        String mm = M < 10 ? "0" + M : String.valueOf(M);
                        String dd = days < 10 ? "0" + days : String.valueOf(days);
                        dialogEndDate = years + "-" + mm + "-" + dd;
                        txtEndDate.setText(dialogEndDate);
                        // Check whether start date is greater than end date
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            long startTimestamp = format.parse(txtStartDate.getText().toString()).getTime();
                            long endTimestamp = format.parse(txtEndDate.getText().toString()).getTime();
                            // The mirror rule: an end earlier than the start pulls the start back
                            // to it, so both fields then hold the new end date.
                            if (endTimestamp < startTimestamp) {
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
        Button btnSubmit = (Button) dialog.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The working copies are committed only here, so closing the dialog without Submit
                // leaves the shown range and the data unchanged.
                startDate = dialogStartDate;
                endDate = dialogEndDate;
                if (dialogStartDate.equals(dialogEndDate)) {
                    txtDate.setText("These are Totals for " + dialogStartDate);
                } else {
                    txtDate.setText("These are Totals from " + dialogStartDate + " to " + dialogEndDate);
                }
                getServers();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens a range picker capped at today and seeded with calStart and calEnd. A range over 31
     * days is refused with an alert; an accepted range is saved to the session and reloads the
     * data.
     */
    private void showDatePicker() {
        final SmoothDateRangePickerFragment smoothDateRangePickerFragment = new SmoothDateRangePickerFragment();
        smoothDateRangePickerFragment.dismissOnPause(true);
        smoothDateRangePickerFragment.setMaxDate(Calendar.getInstance());
        smoothDateRangePickerFragment.setAccentColor(getResources().getColor(R.color.colorPrimary));
        smoothDateRangePickerFragment.initialize(
                new SmoothDateRangePickerFragment.OnDateRangeSetListener() {
                    @Override
                    public void onDateRangeSet(SmoothDateRangePickerFragment view,
                                               int yearStart, int monthStart,
                                               int dayStart, int yearEnd,
                                               int monthEnd, int dayEnd) {

                        // grab the date range
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        // The picker's months are assigned straight into Calendar.MONTH with no
                        // offset, so they are taken to be zero-based. The calendars are updated
                        // before the length check, so a refused range still becomes the next seed.
                        calStart.set(Calendar.YEAR, yearStart);
                        calStart.set(Calendar.MONTH, monthStart);
                        calStart.set(Calendar.DAY_OF_MONTH, dayStart);

                        calEnd.set(Calendar.YEAR, yearEnd);
                        calEnd.set(Calendar.MONTH, monthEnd);
                        calEnd.set(Calendar.DAY_OF_MONTH, dayEnd);

                        // Whole days between the two calendars, by integer division of the
                        // millisecond difference by 86,400,000. Both keep the same time of day, so
                        // a span of 40 days gives 40 and is refused, while 31 is accepted.
                        long diff = calEnd.getTime().getTime() - calStart.getTime().getTime();
                        int days = (int) (diff / (1000 * 60 * 60 * 24));

                        if (days > 31) {
                            new AlertDialog.Builder(ServerActivity.this)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            return;
                                        }
                                    })
                                    .setMessage("Date range cannot be greater than 1 month.")
                                    .create()
                                    .show();
                        } else {
                            // Formats both calendars as "yyyy-MM-dd" and stores them in the
                            // session, which is where onCreate reads them back the next time the
                            // screen opens.
                            startDate = sdf.format(calStart.getTime());
                            endDate = sdf.format(calEnd.getTime());
                            sm.saveStartDate(startDate);
                            sm.saveEndDate(endDate);
                            if (startDate.equals(endDate)) {
                                txtDate.setText("These are Totals for " + startDate);
                            } else {
                                txtDate.setText("These are Totals from " + startDate + " to " + endDate);
                            }
                            getServers();
                        }
                    }
                }, calStart, calEnd);
        smoothDateRangePickerFragment.show(getFragmentManager(), "smoothDateRangePicker");
    }

    /**
     * Online means any network reported as connected whose type name is WIFI, MOBILE or ETHERNET,
     * compared without regard to case. Other types never count.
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

    /**
     * A second one-second counter like `runnable`, but its tick method `afficherB` has no timeout.
     * It keeps ticking while `mshowDialog` is true.
     */
    Handler handlerB = new Handler();
    Runnable runnableB = new Runnable() {
        @Override
        public void run() {
            if (mshowDialog)
                afficherB();
        }
    };

    /**
     * Shows the current count, then increments and reposts `runnableB` one second later. Clearing
     * `mshowDialog` makes the next run a no-op, which ends the chain.
     */
    public void afficherB() {

        if (mStatusTimer != null) {
            mStatusTimer.setText("" + elapsedSeconds);
        }

        elapsedSeconds++;
        handlerB.postDelayed(runnableB, 1000);
    }

    /**
     * Connectivity watchdog. While offline it keeps the alert and the "Offline" item up and
     * re-checks every second. Once a check finds the device online, it stops rescheduling.
     */
    Handler handlerOption = new Handler();
    Runnable runnableOption = new Runnable() {
        @Override
        public void run() {
            if (!haveNetworkConnection()) {
                // Avoids showing the alert window for an activity that is finishing, and skips it
                // when already showing so repeated ticks do not stack copies.
                if (!ServerActivity.this.isFinishing()) {
                    if (!noConnectionAlert.isShowing()) {
                        noConnectionAlert.show();
                    }
                }
                try {
                    mItems.setVisible(true);
                    mItems.setTitle("Offline");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handlerOption.postDelayed(runnableOption, 1000);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handlerOption.removeCallbacks(runnableOption);
    }

    /**
     * Loads the employee totals for the current range. It shows the progress dialog and starts the
     * counter, requests the endpoint as a raw string, parses it with org.json and Gson, and
     * replaces the list adapter.
     */
    private void getServers() {
        dialog = new Dialog(ServerActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_progress_dialog);
        dialog.setCancelable(false);
        mStatus = (TextView) dialog.findViewById(R.id.status_text);
        mStatusTimer = (TextView) dialog.findViewById(R.id.progress_text);
        Button dialogButton = (Button) dialog.findViewById(R.id.cancel_btn);
        // if button is clicked, close the custom dialog
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
        });
        mStatus.setText("Getting Employee...");
        // The dialog is always new here, so this branch always runs: the counter is armed and
        // started, and the dialog is shown unless the activity is finishing.
        if (!dialog.isShowing()) {
            mshowDialog = true;
            try {
                if (!isFinishing()) {
                    dialog.show();
                }
            } catch (Exception e) {
            }
            runnable.run();
        }

        String url;

        // Corporate logins query the location chosen in the picker (the corporate login id); other
        // logins query their own location id. Both requests pass the API token and the current
        // start and end dates.
        if (sm.isCorporateLogin()) {
            url = "https://www.dataserver.example/" + Server.quickVerFP + "flashpoint_servers.php?&location_id=" + sm.getCorpLoginId()
                    + "&token=" + sm.getAPIToken() + "&s_date="
                    + startDate + "&e_date=" + endDate;
        } else {
            url = "https://www.dataserver.example/" + Server.quickVerFP + "flashpoint_servers.php?&location_id=" + sm.getLocationId()
                    + "&token=" + sm.getAPIToken() + "&s_date="
                    + startDate + "&e_date=" + endDate;
        }

        datapointService.callDPAPI(url)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call,
                                           final Response<String> response) {
                        // Stops the counter before anything else: removeCallbacks drops the
                        // pending tick, `mshowDialog = false` makes any tick already running a
                        // no-op, and the reset lets the next request count from 0.
                        handler.removeCallbacks(runnable);
                        mshowDialog = false;
                        elapsedSeconds = 0;
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        System.out.println(response.body());
                        try {
                            if (response.isSuccessful()) {
                                String str = response.body();
                                JSONObject respObj = new JSONObject(str);
                                // The body must be a JSON object with an integer "ResponseCode".
                                // Code 1 converts "ResponseData" into ServerModel objects and
                                // installs a new adapter. Any other code empties the current rows
                                // and shows the server's "ResponseMessage".
                                if (respObj.getInt("ResponseCode") == 1) {
                                    Gson gson = new Gson();
                                    Type listType = new TypeToken<List<ServerModel>>() {
                                    }.getType();
                                    System.out.println(respObj.getJSONArray("ResponseData"));
                                    JSONArray mainArray = respObj.getJSONArray("ResponseData");
                                    servers = gson.fromJson(mainArray.toString(), listType);
                                    mAdapter = new ServerAdapter(servers);
                                    listServer.setAdapter(mAdapter);
                                } else {
                                    if (mAdapter != null) {
                                        mAdapter.clear();
                                    }
                                    Toast.makeText(ServerActivity.this, respObj.getString("ResponseMessage"), Toast.LENGTH_SHORT).show();
                                }
                            }
                            // Runs after any reply that parsed, successful or not. A corporate
                            // login with fewer than two labels (just the placeholder, or none)
                            // fetches the location list so the filter has choices.
                            if(sm.isCorporateLogin()) {
                                if(list.size()<2) {
                                    getCorpResponse();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        System.out.println(t.getMessage());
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
     * RecyclerView adapter that binds one ServerModel per row. It keeps a reference to the list it
     * is given rather than a copy of it.
     */
    private class ServerAdapter extends RecyclerView.Adapter<ServerAdapter.ViewHolder> {
        private final TypedValue mTypedValue = new TypedValue();
        private int mBackground;
        private ArrayList<ServerModel> servers;

        private ServerAdapter(ArrayList<ServerModel> servers) {
            this.servers = servers;
            // Resolves the theme's selectableItemBackground attribute to a resource id once, and
            // every row view then uses it as its background for touch feedback.
            ServerActivity.this.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            mBackground = mTypedValue.resourceId;
        }

        @Override
        public ServerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_server, parent, false);
            view.setBackgroundResource(mBackground);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ServerAdapter.ViewHolder holder, int position) {
            final ServerModel server = servers.get(position);
            NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
            SimpleDateFormat sdfOld = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat sdfNew = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            if ("Standard".equals("Partner")) {
                holder.txtName.setTextColor(getResources().getColor(R.color.ambev_red));
            }
            holder.txtName.setText(server.getEmployee());
            holder.txtRevenue.setText(format.format(Utils.SafeDouble(server.getTotal())));
            float tips = TextUtils.isEmpty(server.getTips()) ? 0 : Float.parseFloat(server.getTips());
            holder.txtTips.setText(format.format(tips));
            float revenue = TextUtils.isEmpty(server.getTotal()) ? 0 : Float.parseFloat(server.getTotal());
            float count = TextUtils.isEmpty(server.getTicket_count()) ? 0 : Float.parseFloat(server.getTicket_count());
            if (TextUtils.isEmpty(server.getAvg_ticket())) {
                holder.txtAvgTicket.setText("$0.00");
            } else {
                holder.txtAvgTicket.setText(format.format(Utils.SafeDouble(server.getAvg_ticket())));
            }

            Date lastOpen = null;
            // An empty value, an all-zero timestamp or the literal " N/A" all display " N/A". Any
            // other value is parsed as "yyyy-MM-dd HH:mm:ss" and shown without seconds, so
            // 14:05:33 becomes 14:05; a value that does not parse is shown as it came.
            if (TextUtils.isEmpty(server.getLast_opened_at()) || server.getLast_opened_at().equals("0000-00-00 00:00:00")) {
                holder.txtLastOpen.setText(" N/A");
            } else if (server.getLast_opened_at().equalsIgnoreCase(" N/A")){
                holder.txtLastOpen.setText(" N/A");
            } else {
                try {
                    lastOpen = sdfOld.parse(server.getLast_opened_at());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                holder.txtLastOpen.setText(lastOpen == null ? server.getLast_opened_at() : sdfNew.format(lastOpen));
            }

            // Counts are parsed as doubles and grouped with no decimals: "1234" shows "1,234" and
            // "12.0" shows "12". An empty count stays an empty label.
            DecimalFormat decimalFormat = new DecimalFormat("#,###");
            if (server.getTicket_count().isEmpty()) {
                holder.txtTickets.setText("" + server.getTicket_count());
            } else {
                double someDouble = Double.parseDouble(server.getTicket_count());
                holder.txtTickets.setText(decimalFormat.format(someDouble));
            }

            if (server.getOpen_tickets().isEmpty()) {
                holder.txtOpenTickets.setText("" + server.getOpen_tickets());
            } else {
                double someDouble = Double.parseDouble(server.getOpen_tickets());
                holder.txtOpenTickets.setText(decimalFormat.format(someDouble));
            }

            Date lastClosed = null;
            // Same rule as the last-opened time: empty, all-zero or " N/A" values display " N/A",
            // and anything else is trimmed from seconds to minutes, or shown as it came if it does
            // not parse.
            if (TextUtils.isEmpty(server.getLast_closed_at()) || server.getLast_closed_at().equals("0000-00-00 00:00:00")) {
                holder.txtLastClosed.setText(" N/A");
            } else if (server.getLast_closed_at().equalsIgnoreCase(" N/A")) {
                holder.txtLastClosed.setText(" N/A");
            } else {
                try {
                    lastClosed = sdfOld.parse(server.getLast_closed_at());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                holder.txtLastClosed.setText(lastClosed == null ? server.getLast_closed_at() : sdfNew.format(lastClosed));
            }
            // Alternates two fixed blue shades by position, so rows 0, 2, 4 share one shade and
            // the odd rows share the other.
            if (position % 2 == 0) {
                holder.layoutContainer.setBackgroundColor(0xFFD6E8F6);
            } else {
                holder.layoutContainer.setBackgroundColor(0xFFC1DEF0);
            }
        }

        @Override
        public int getItemCount() {
            return servers.size();
        }

        /**
         * Empties the shared list and redraws, so a failed or empty reply leaves no stale rows on
         * screen.
         */
        private void clear() {
            servers.clear();
            notifyDataSetChanged();
        }

        /**
         * Caches each row's text views and root layout so binding does not look them up again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView txtAvgTicket;
            private TextView txtLastClosed;
            private TextView txtLastOpen;
            private TextView txtName;
            private TextView txtOpenTickets;
            private TextView txtRevenue;
            private TextView txtTickets;
            private TextView txtTips;
            private RelativeLayout layoutContainer;

            public ViewHolder(View view) {
                super(view);
                txtName = (TextView) view.findViewById(R.id.txtName);
                txtRevenue = (TextView) view.findViewById(R.id.txtRevenue);
                txtTips = (TextView) view.findViewById(R.id.txtTips);
                txtAvgTicket = (TextView) view.findViewById(R.id.txtAvgTicket);
                txtLastOpen = (TextView) view.findViewById(R.id.txtLastOpen);
                txtTickets = (TextView) view.findViewById(R.id.txtTickets);
                txtOpenTickets = (TextView) view.findViewById(R.id.txtOpenTickets);
                txtLastClosed = (TextView) view.findViewById(R.id.txtLastClosed);
                layoutContainer = (RelativeLayout) view.findViewById(R.id.rootLayout);
            }

            @Override
            public String toString() {
                return super.toString() + " '";
            }
        }
    }

    /**
     * Tick of the progress counter. It shows the current count, then increments it. When the count
     * reaches the `server_timeout` integer resource, it stops, dismisses the progress dialog and
     * shows an error dialog whose button returns to SplashActivity. Otherwise it reposts itself
     * after one second.
     */
    public void afficher() {

        if (mStatusTimer != null) {
            mStatusTimer.setText("" + elapsedSeconds);
        }

        elapsedSeconds++;
        // With a timeout of 30, the counter shows 0 through 29, and the 30th increment, about 30
        // seconds after the start, ends the wait.
        if (elapsedSeconds >= getResources().getInteger(R.integer.server_timeout)) {
            handler.removeCallbacks(runnable);
            mshowDialog = false;
            try {
                dialog.dismiss();
            } catch (Exception e) {

            }
            final Dialog d = new Dialog(ServerActivity.this);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.setContentView(R.layout.custom_alert_dialog);
            d.setCancelable(false);
            ((TextView) d.findViewById(R.id.alert_text)).setText(getResources().getString(R.string.server_error_message));
            Button b = (Button) d.findViewById(R.id.alert_button);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        d.dismiss();
                        startActivity(new Intent(ServerActivity.this, SplashActivity.class));
                        finish();
                    } catch (Exception e) {

                    }
                }
            });
            try {
                d.show();
            } catch (Exception e) {

            }
        } else {
            handler.postDelayed(runnable, 1000);
        }
    }

    /**
     * Gate for both counter runnables. Requests set it true when the dialog opens, and every
     * completion path sets it false so queued ticks do nothing.
     */
    boolean mshowDialog = false;

    /**
     * Created during construction on the main thread, so posted ticks run on the main thread where
     * they may update the dialog views.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mshowDialog)
                afficher();
        }
    };

    /**
     * Runs on a background thread. It times the download of a fixed image into a private temp
     * file, then the upload of a bundled bitmap as a Base64 form field. It reports both rates on
     * the UI thread. Any exception only stops the counter and closes the dialog.
     */
    private void checkBandwidth() {
        try {
            URL url = new URL("http://www.dataserver.example/images/corporate_image_header/e12064b6d3d6e1f7b987d9aae56a8f3d-.jpg");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            int responseCode = conn.getResponseCode();
            // Only a 200 reply runs the test. Any other code ends it in the catch below, like a
            // failure.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // Timing starts after the response code has been read, so connecting and waiting
                // for headers are not part of the download time.
                long startTime = new Date().getTime();
                InputStream in = conn.getInputStream();
                File root = getDir("temp", MODE_PRIVATE);

                File file = new File(root, "file.bin");

                FileOutputStream out = new FileOutputStream(file);
                byte buffer[] = new byte[1024];
                int amountRead;
                int totalRead = 0;

                // Copies the stream in 1024-byte chunks until read returns -1, overwriting
                // "file.bin" in the app's private "temp" directory on each run.
                while ((amountRead = in.read(buffer)) > 0) {
                    out.write(buffer, 0, amountRead);
                    totalRead += amountRead;
                }

                out.close();

                long endTime = new Date().getTime();

                conn.disconnect();

                // Bytes read divided by elapsed seconds: 40960 bytes taking 2000 ms give
                // 40960 / 2.0 = 20480.
                downloadSpeed = totalRead / ((endTime - startTime) / 1000f);

                // Upload test
                String postUrl = "https://www.dataserver.example/" + Server.controlPoint_quickVer + "/insert_speed_test_image.php?token=" + sm.getAPIToken();
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(postUrl);
                // Only the connection timeout is set, at 30 s. Reading the upload reply has no
                // timeout here.
                int timeoutConnection = 30000;
                HttpConnectionParams.setConnectionTimeout(client.getParams(), timeoutConnection);

                HttpResponse response;
                List nameValuePairs;

                nameValuePairs = new ArrayList();

                // Add Some data Type for Post with key
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.sample);
                // The bundled sample bitmap is Base64-encoded through ImageUtils and sent as the
                // "image" field of a URL-encoded POST body.
                nameValuePairs.add(new BasicNameValuePair("image", ImageUtils.encodeImageToBase64(bmp)));

                post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                Log.d("data", post.getEntity().toString());

                // The upload clock spans the POST and the full read of its reply body, so server
                // processing time is included in the upload rate.
                long uploadStartTime = new Date().getTime();
                response = client.execute(post);
                Log.d("POST", "Http Response:" + response.getStatusLine().getStatusCode());

                // A non-200 upload leaves `uploadSpeed` at its previous value, which is 0 on the
                // first test in this activity instance.
                if (response.getStatusLine().getStatusCode() == 200) {

                    InputStream is = response.getEntity().getContent();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            is));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    try {
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                        long uploadEndTime = new Date().getTime();

                        // The posted body's length divided by the seconds until the reply was
                        // fully read: 40960 bytes in 4000 ms give 40960 / 4.0 = 10240.
                        uploadSpeed = post.getEntity().getContentLength() / ((new Date().getTime() - uploadStartTime) / 1000f);

                    } catch (Exception e) {

                    }
                }

                // Dialogs and the counter handler must be touched on the main thread, so the
                // results and cleanup are posted there.
                ServerActivity.this.runOnUiThread(new Runnable() {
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

                            // Each rate is turned from bytes into megabits per second before
                            // display: 250000 shows as 2 and 125000 as 1.
                            float currentDownloadSpeed = downloadSpeed * 8 / 1000000f;

                            float currentUploadSpeed = uploadSpeed * 8 / 1000000f;
                            // At most two fraction digits, so 1.23456 shows as "1.23".
                            DecimalFormat numberFormat = new DecimalFormat();
                            numberFormat.setMaximumFractionDigits(2);
                            new AlertDialog.Builder(ServerActivity.this)
                                    .setMessage("Current Network Download Speed: " + numberFormat.format(currentDownloadSpeed)
                                            + " Mbps\n" + "Current Network Upload Speed: " + numberFormat.format(currentUploadSpeed) + " Mbps")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            return;
                                        }
                                    })
                                    .show();

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(ServerActivity.this, "Something is wrong, Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            } else {
                throw new Exception("HTTP " + responseCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                public void run() {
                    handler.removeCallbacks(runnable);
                    mshowDialog = false;
                    elapsedSeconds = 0;
                    try {
                        dialog.dismiss();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Simulates a tap on the drawer group whose title matches exactly. The group's packed position
     * is turned into a flat list position, and the row view is looked up relative to the first
     * visible row because the list only holds views for rows on screen. Without a match, nothing
     * happens.
     */
    private void performGroupClick(String menuItem) {
        for (int i = 0; i < mExpandableListTitle.size(); i++) {
            if (mExpandableListTitle.get(i).equals(menuItem)) {
                long packedPosition = ExpandableListView.getPackedPositionForGroup(i);
                int flatPos = mExpandableListView.getFlatListPosition(packedPosition);
                long itemId = mExpandableListView.getExpandableListAdapter().getGroupId(i);
                // Position relative to the first visible item
                int adjPosition = flatPos - mExpandableListView.getFirstVisiblePosition();
                View view = mExpandableListView.getChildAt(adjPosition);
                mExpandableListView.performItemClick(view, flatPos, itemId);
                break;
            }
        }
    }

    /**
     * Expands the matching group first so its children get flat positions, then taps the named
     * child. A child name that is not found falls back to child 0.
     */
    private void performChildClick(String menuItem, String menuChildItem) {
        for (int i = 0; i < mExpandableListTitle.size(); i++) {
            if (mExpandableListTitle.get(i).equals(menuItem)) {
                mExpandableListView.expandGroup(i);
                // Get child associated to option
                List<String> childs = mExpandableListData.get(menuItem);
                int childPosition = 0;
                for (int j = 0; j < childs.size(); j++) {
                    if (childs.get(j).equals(menuChildItem)) {
                        childPosition = j;
                        break;
                    }
                }
                long packedPosition = ExpandableListView.getPackedPositionForChild(i, childPosition);
                int flatPos = mExpandableListView.getFlatListPosition(packedPosition);
                long itemId = mExpandableListView.getExpandableListAdapter().getChildId(i, childPosition);
                // Position relative to the first visible item
                int adjPosition = flatPos - mExpandableListView.getFirstVisiblePosition();
                View view = mExpandableListView.getChildAt(adjPosition);
                mExpandableListView.performItemClick(view, flatPos, itemId);
                break;
            }
        }
    }

    /**
     * Removes the first title equal to `option` and rebuilds the drawer adapter. The data map
     * keeps its entry, but the title list alone decides which groups show.
     */
    private void removeOption(String option) {
        for (int i = 0; i < mExpandableListTitle.size(); i++) {
            if (mExpandableListTitle.get(i).equals(option)) {
                mExpandableListTitle.remove(i);
                break;
            }
        }
        mExpandableListAdapter = new CustomExpandableListAdapter(this, mExpandableListTitle, mExpandableListData);
        mExpandableListView.setAdapter(mExpandableListAdapter);
        mExpandableListAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the drawer and its click handling, dropping the report entry unless the manufacturer
     * is "XGD". It also registers the one-time layout hook that selects the current location's
     * "Employee" entry and so causes the first load.
     */
    private void setUpDrawer() {
        if (!TextUtils.isEmpty(Build.MANUFACTURER) && Build.MANUFACTURER.equals("XGD")) {
            // XGD Device, Keep Reports Option
        } else {
            removeOption(getString(R.string.menu_title_report));
        }
        mExpandableListAdapter = new CustomExpandableListAdapter(this, mExpandableListTitle, mExpandableListData);
        mExpandableListView.setAdapter(mExpandableListAdapter);
        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                parent.smoothScrollToPosition(groupPosition);
                // A group with no child list is a leaf option: it is marked selected with child
                // index -1, handled by showLayout, and the drawer closes.
                if (mExpandableListData.get(mExpandableListTitle.get(groupPosition)) == null) {
                    mExpandableListAdapter.setSelection(groupPosition, -1);
                    mExpandableListAdapter.notifyDataSetChanged();
                    // Option without children
                    showLayout(mExpandableListTitle.get(groupPosition));
                    drawer.closeDrawers();
                } else if (parent.isGroupExpanded(groupPosition)) {
                    parent.collapseGroup(groupPosition);
                    ((ImageView) ((RelativeLayout) v).getChildAt(2)).setImageResource(R.drawable.ic_expand);
                } else {
                    parent.expandGroup(groupPosition);
                    ((ImageView) ((RelativeLayout) v).getChildAt(2)).setImageResource(R.drawable.ic_collapse);
                }
                // Returning true consumes the click so the list does not toggle the group again
                // after the manual expand or collapse.
                return true;
            }
        });
        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                String child = mExpandableListData.get(mExpandableListTitle
                        .get(groupPosition)).get(childPosition).toString();
                // Highlights the tapped child, then loads or navigates through showChildLayout
                // before closing the drawer.
                mExpandableListAdapter.setSelection(groupPosition, childPosition);
                mExpandableListAdapter.notifyDataSetChanged();
                showChildLayout(child);
                drawer.closeDrawers();
                return false;
            }
        });
        // Fires after the drawer list is first laid out, when rows exist for the simulated clicks
        // to find. The group title is built as "<location name> (ID: <id>)", with the id chosen by
        // login type. The listener removes itself so it runs only once.
        mExpandableListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                String menuItem;
                if (sm.isCorporateLogin()) {
                    if (sm.getCorpLoginId().isEmpty()) {
                        menuItem = sm.getLocationName() + " (ID: " + sm.getEmpId() + ")";
                    } else {
                        menuItem = sm.getLocationName() + " (ID: " + sm.getCorpLoginId() + ")";
                    }
                } else {
                    menuItem = sm.getLocationName() + " (ID: " + sm.getLocationId() + ")";
                }
                performGroupClick(menuItem);
                // Tapping "Employee" under the current location runs showChildLayout("Employee"),
                // which makes the initial data request.
                performChildClick(menuItem, "Employee");
                mExpandableListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * The "Employee" entry reloads in place: it fetches employees when a location is known, and a
     * corporate login without one fetches locations instead. The other entries open their screen
     * and finish this one.
     */
    private void showChildLayout(String child) {
        switch (child) {
            case "Employee":
                if (sm.isCorporateLogin()) {
                    if (!sm.getCorpLoginId().equalsIgnoreCase("")) {
                        Log.d("Here : ", "employee - - " + sm.getCorpLoginId());
                        getServers();
                    } else {
                        Log.d("Here : ", "corp - - " + sm.getCorpLoginId());
                        getCorpResponse();
                    }
                } else {
                    getServers();
                }
                break;
            case "Revenue":
                startActivity(new Intent(ServerActivity.this, RevenueActivity.class));
                finish();
                break;
            case "Items":
                startActivity(new Intent(ServerActivity.this, ItemsActivity.class));
                finish();
                break;
            case "Tenders":
                Intent tenderIntent = new Intent(ServerActivity.this, TenderTabActivity.class);
                startActivity(tenderIntent);
                finish();
                break;
            case "Ticket Dashboard":
                startActivity(new Intent(ServerActivity.this, DashboardActivity.class));
                finish();
                break;
        }
    }

    /**
     * Handles leaf drawer options. "Help" stays on this screen. "Log Out" sets `moveToNext` and
     * clears the login flag and chosen corporate location before returning to SplashActivity.
     */
    private void showLayout(String option) {
        switch (option) {
            case "Messages":
                startActivity(new Intent(ServerActivity.this, MainActivity.class));
                finish();
                break;
            case "Dashboard":
                startActivity(new Intent(ServerActivity.this, MainDashboardActivity.class));
                finish();
                break;
            case "Reports":
                startActivity(new Intent(ServerActivity.this, ReportActivity.class));
                finish();
                break;
            case "Help":
                showHelp();
                break;
            case "Log Out":
                moveToNext = true;
                sm.setLoggedIn(false);
                sm.saveCorpLoginId("");
                startActivity(new Intent(ServerActivity.this, SplashActivity.class));
                finish();
                break;
        }
    }
}
