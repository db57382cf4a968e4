/*
 * Shows per-tender totals for one location over a chosen date range, fetched as JSON and drawn as
 * coloured percentage bars whose details open on tap. The drawer is an ExpandableListView; after
 * its first layout it clicks the group named after the location and then its "Tenders" child, and
 * that click runs the first fetch through showChildLayout and getTenders. A fetch and the speed
 * test from the help dialog share one progress dialog field, the status text views, the
 * mshowDialog flag and the static elapsedSeconds counter. The handler runnable ticks those once a
 * second until a response, a failure, a cancel or the server timeout clears them. Connectivity is
 * checked in onResume, by the offline poller and before a refresh; the no-connection alert's OK
 * logs the user out.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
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
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.leavjenn.smoothdaterangepicker.date.SmoothDateRangePickerFragment;
import com.rentevik.flashpoint.R;
import com.rentevik.flashpoint.common.CustomExpandableListAdapter;
import com.rentevik.flashpoint.common.DashboardDateChangeEvent;
import com.rentevik.flashpoint.common.ExpandableListDataSource;
import com.rentevik.flashpoint.common.ImageUtils;
import com.rentevik.flashpoint.common.SessionManager;
import com.rentevik.flashpoint.common.Util.Utils;
import com.rentevik.flashpoint.common.network.DatapointService;
import com.rentevik.flashpoint.common.network.RetrofitFactory;
import com.rentevik.flashpoint.pojos.Tender;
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
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hosts the tender totals screen and its drawer, options menu and date pickers. It is registered
 * as a View.OnClickListener, but its own onClick at the bottom has an empty body, so views given
 * this activity as their listener get no reaction.
 */
public class TenderActivity extends AppCompatActivity implements View.OnClickListener {
    private NavigationView navigationView;
    private DrawerLayout drawer;
    private Toolbar toolbar;
    private TextView backText;
    /**
     * Read from SessionManager in onCreate and shown in the menu's name item, coloured white
     * through a span in onCreateOptionsMenu.
     */
    private String loginEmployee = "";
    private MenuItem mItems;
    private ExpandableListView mExpandableListView;
    private List<String> mExpandableListTitle;
    private Map<String, List<String>> mExpandableListData;
    /**
     * Replaced as a whole by the Gson parse on each successful fetch; addRevenueInformation reads
     * it to rebuild the bars.
     */
    private ArrayList<Tender> tenders = new ArrayList<>();
    /**
     * Bar background per entry, matched by index to the seven colours in getColors; entries past
     * the seventh wrap around by modulo in addRevenueInformation.
     */
    private int[] drawables = {R.drawable.box_orange, R.drawable.box_green, R.drawable.box_red, R.drawable.box_yellow,
            R.drawable.box_purple, R.drawable.box_light_grey, R.drawable.box_dark_grey};
    private LinearLayout layoutInformation;
    /**
     * Both start at today in onCreate, open the range picker as its initial selection, and are
     * overwritten with whatever range is picked, even a range that is then rejected.
     */
    private Calendar calEnd, calStart;
    private TextView txtDate;
    private SessionManager sm;
    /**
     * startDate and endDate are yyyy-MM-dd strings and go into the tender request as the
     * start_date and date parameters; they start as today's date.
     */
    private String startDate = "", endDate = "", dialogStartDate = "", dialogEndDate = "";
    private TextView txtVersion, txtVersionInfo;
    /**
     * Built once in onCreate and shown by onResume, the offline poller and the refresh item; it
     * cannot be cancelled, and its OK logs the user out.
     */
    private AlertDialog noConnectionAlert;
    /**
     * Boxed Boolean that onCreate sets to false before any onPause can unbox it; the logout paths
     * set it to true so that onPause skips saving the power-on flag.
     */
    private Boolean moveToNext;
    private CustomExpandableListAdapter mExpandableListAdapter;
    private DatapointService datapointService;
    /**
     * Elapsed-realtime time of the last accepted refresh tap. It starts at 0, so the first tap
     * passes the one-second check.
     */
    private long lastClickMillis;
    private SpannableString x;

    /**
     * Disconnect timeout in milliseconds; replaced by the session value in onCreate.
     */
    public static long DISCONNECT_TIMEOUT = 60 * 1000;
    /**
     * Refresh interval in milliseconds; replaced by the session value in onCreate.
     */
    public static long REFRESH_TIMER = 30 * 1000;

    /**
     * Builds the help dialog: the version text, the location ID (or the corporate ID when logged
     * in as corporate) and a button that runs the network speed test. The speed test reuses the
     * shared progress dialog, the status fields and the timer, and hands the network work to
     * checkBandwidth on a new thread.
     */
    private void showHelp() {
        final Dialog helpDialog = new Dialog(this);
        helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        helpDialog.setContentView(R.layout.layout_help);
        helpDialog.setCancelable(true);
        Button btnClose = (Button) helpDialog.findViewById(R.id.btnClose);
        TextView location = ((TextView) helpDialog.findViewById(R.id.txtLocation));
        TextView txtVer = ((TextView) helpDialog.findViewById(R.id.txtVersion));
        txtVer.setText("Version 1.1");
        ((ImageButton)helpDialog.findViewById(R.id.btnSpeed)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Assigned to the shared dialog field, so the timeout tick and checkBandwidth's UI
                // runnables dismiss this dialog rather than a fetch dialog.
                dialog = new Dialog(TenderActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_progress_dialog);
                // Not cancelable, so only the cancel button, the timeout tick or checkBandwidth's
                // completion closes it.
                dialog.setCancelable(false);

                mStatus = (TextView) dialog.findViewById(R.id.status_text);
                mStatusTimer = (TextView) dialog.findViewById(R.id.progress_text);

                Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_btn);
                cancelBtn.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {
                        // Cancelling stops the tick, clears the flag and resets the counter so the
                        // next progress dialog counts from zero. The background thread keeps
                        // running, and when it ends it still dismisses the dialog and shows its
                        // speed dialog.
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
                // The dialog was created just above and never shown, so this branch always runs
                // here.
                if (!dialog.isShowing()) {
                    mshowDialog = true;
                    try {
                        if (!TenderActivity.this.isFinishing())
                            dialog.show();
                    } catch (Exception e) {
                    }
                    // Running the tick directly draws 0 at once, then the tick reposts itself
                    // every second while mshowDialog stays true.
                    runnable.run();
                }
                // The downloads and uploads run off the main thread, which Android does not allow
                // to do network I/O; checkBandwidth posts its results back with runOnUiThread.
                new Thread(new Runnable() {
                    public void run() {
                        TenderActivity.this.checkBandwidth();
                    }
                }).start();
            }
        });
        TextView sHelp = (TextView)helpDialog.findViewById(R.id.txtHelp);
        // For a corporate login the help text also swaps the word "Location" for "Corporate", so
        // the label matches the ID shown above it.
        if(sm.isCorporateLogin()){
            Log.d("Here Login : " ," - - "+sm.isCorporateLogin());
            location.setText(sm.getCorpId());
            sHelp.setText(sHelp.getText().toString().replace("Location","Corporate"));
        }else{
            Log.d("Here Login : " ," - - "+sm.isCorporateLogin());
            location.setText(sm.getLocationId());
        }
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpDialog.dismiss();
            }
        });
        helpDialog.show();
        // Keeps the soft keyboard hidden when the help dialog appears.
        helpDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.util.Log.d("TenderAct", "onCreate()");
        moveToNext = false;
        setContentView(R.layout.layout_tender);
        // Phones are locked to portrait; layouts whose isTablet resource is true keep free
        // rotation.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        // Retrofit service used by getTenders for its GET request, which returns the body as a
        // String.
        datapointService = RetrofitFactory.getInstance().create(DatapointService.class);
        sm = SessionManager.getInstance(this);
        Log.d("Logo",sm.getLogo());
        // Both session strings must hold numbers, or parseLong throws and onCreate fails. The
        // results go into static fields, so every instance sees the last values read.
        DISCONNECT_TIMEOUT = Long.parseLong(sm.getTimeOut());
        REFRESH_TIMER = Long.parseLong(sm.getRefresh());
        // Initialize the back text
        LinearLayout backTextLinearLayout = (LinearLayout) findViewById(R.id.action_layout);
        backText = (TextView) backTextLinearLayout.findViewById(R.id.back_text);
        // Set first action bar menu back text
        backText.setText("Tenders");
        backText.setSelected(true);
        // Tapping the back area opens MainDashboardActivity and finishes this one, so it does not
        // stay on the back stack.
        backTextLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TenderActivity.this, MainDashboardActivity.class));
                finish();
            }
        });
        txtVersion = (TextView) findViewById(R.id.txtVersion);
        txtVersion.setText("Version 1.1");
        layoutInformation = (LinearLayout) findViewById(R.id.layoutRevenueInfo);
        loginEmployee = sm.getLoginEmployee();
        txtDate = (TextView) findViewById(R.id.chosen_date);
        calStart = Calendar.getInstance();
        // Calendar.MONTH counts from zero, hence the +1. Months and days below ten get a leading
        // zero, so month index 2 becomes "03" and day 5 becomes "05", which gives the yyyy-MM-dd
        // form the server and showSingleDateDialog expect.
        int month = calStart.get(Calendar.MONTH)+1;
        String smonth = "";
        if(month<10){
            smonth = "0"+month;
        }else{
            smonth = String.valueOf(month);
        }
        int day = calStart.get(Calendar.DAY_OF_MONTH);
        String sday = "";
        if(day<10){
            sday = "0"+day;
        }else{
            sday = String.valueOf(day);
        }
        startDate = calStart.get(Calendar.YEAR) + "-" + smonth + "-" +sday;
        // Start and end are the same day, so the first fetch covers today only and the label uses
        // the single-date wording.
        endDate = calStart.get(Calendar.YEAR) + "-" + smonth + "-" +sday;
        txtDate.setText("These are Totals for " + startDate);
        calEnd = Calendar.getInstance();
        // Only the date part is copied; calEnd keeps the time of day from its own getInstance
        // call.
        calEnd.set(calStart.get(Calendar.YEAR), calStart.get(Calendar.MONTH), calStart.get(Calendar.DAY_OF_MONTH));

        drawer = (DrawerLayout) findViewById(R.id.drawer);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        mExpandableListView = (ExpandableListView) findViewById(R.id.navList);
        mExpandableListData = ExpandableListDataSource.getData(this);
        // The titles are copied into a LinkedList so that removeOption can drop entries from this
        // screen's list alone.
        mExpandableListTitle = new LinkedList<>(ExpandableListDataSource.getTitles(this));
        // These params are changed below, after setUpDrawer, and applied again with
        // setLayoutParams.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mExpandableListView.getLayoutParams();
        setUpDrawer();
        // Phones get a bottom margin in raw pixels picked by exact density bucket; densities not
        // named here keep the layout's margin. Tablets always get 80.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int density = metrics.densityDpi;
            if (density == DisplayMetrics.DENSITY_HIGH || density == DisplayMetrics.DENSITY_XHIGH) {
                params.bottomMargin = 140;
            }else if (density == DisplayMetrics.DENSITY_420 || density == DisplayMetrics.DENSITY_XXHIGH) {
                params.bottomMargin = 200;
            }else if (density == DisplayMetrics.DENSITY_560 || density == DisplayMetrics.DENSITY_XXXHIGH) {
                params.bottomMargin = 250;
            }
        } else {
            params.bottomMargin = 80;
        }
        mExpandableListView.setLayoutParams(params);

        txtVersionInfo = (TextView) findViewById(R.id.txtVersionInfo);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        txtVersionInfo.setText(String.format(getResources().getString(R.string.home_copyright_text), year));
        noConnectionAlert = new AlertDialog.Builder(this).create();
        noConnectionAlert.setCancelable(false);
        noConnectionAlert.setTitle("Info");
        noConnectionAlert.setMessage(getResources().getString(R.string.no_connection));
        noConnectionAlert.setIcon(android.R.drawable.ic_dialog_alert);
        // OK clears the logged-in flag and the corporate login ID, sets moveToNext so onPause does
        // not record power-on, then returns to SplashActivity and finishes.
        noConnectionAlert.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                moveToNext = true;
                sm.setLoggedIn(false);
                sm.saveCorpLoginId("");
                Intent splashIntent = new Intent(TenderActivity.this, SplashActivity.class);
                startActivity(splashIntent);
                finish();
            }
        });
    }

    /**
     * Finds the first title equal to groupTitle, turns its group index into a flat list position
     * and fires a real item click, so the group click listener in setUpDrawer runs as if tapped.
     * getChildAt takes an index among the rows on screen, hence the flat position minus the first
     * visible one. Nothing happens if no title matches.
     */
    private void performGroupClick(String groupTitle) {
        for (int i = 0; i < mExpandableListTitle.size(); i++) {
            if (mExpandableListTitle.get(i).equals(groupTitle)) {
                long packedPosition = mExpandableListView.getPackedPositionForGroup(i);
                int flatPosition = mExpandableListView.getFlatListPosition(packedPosition);
                long id = mExpandableListView.getExpandableListAdapter().getGroupId(i);
                int firstPosition = mExpandableListView.getFirstVisiblePosition();
                int locationPosition = flatPosition - firstPosition;
                View view = mExpandableListView.getChildAt(locationPosition);
                mExpandableListView.performItemClick(view, flatPosition, id);
                break;
            }
        }
    }

    /**
     * Expands the group first so that its children get flat positions, then clicks the named
     * child, which runs the child click listener. If the child name is not found, childPosition
     * stays 0 and the first child is clicked. Only the first matching group is handled.
     */
    private void performChildClick(String parent, String child) {
        for (int i = 0; i < mExpandableListTitle.size(); i++) {
            if (mExpandableListTitle.get(i).equals(parent)) {
                mExpandableListView.expandGroup(i);
                List<String> groupChild = mExpandableListData.get(parent);
                int childPosition = 0;
                for (int pos = 0; pos < groupChild.size(); pos++) {
                    if (groupChild.get(pos).equals(child)) {
                        childPosition = pos;
                        break;
                    }
                }
                long packedPosition = mExpandableListView.getPackedPositionForChild(i, childPosition);
                int flatPosition = mExpandableListView.getFlatListPosition(packedPosition);
                long id = mExpandableListView.getExpandableListAdapter().getChildId(i, childPosition);
                int firstPosition = mExpandableListView.getFirstVisiblePosition();
                int locationPosition = flatPosition - firstPosition;
                View view = mExpandableListView.getChildAt(locationPosition);
                mExpandableListView.performItemClick(view, flatPosition, id);
                return;
            }
        }
    }

    /**
     * Removes only the first title that matches; the children map keeps its entry for that title.
     */
    private void removeOption(String option) {
        for (int i = 0; i < mExpandableListTitle.size(); i++) {
            if (mExpandableListTitle.get(i).equals(option)) {
                mExpandableListTitle.remove(i);
                break;
            }
        }
    }

    /**
     * Builds the drawer adapter and its click handling, then registers a one-time layout listener
     * that selects the current location's Tenders entry.
     */
    private void setUpDrawer() {
        // The Reports entry stays only when Build.MANUFACTURER is exactly the string checked here.
        // It must be removed before the adapter is built, because the adapter is given this same
        // list.
        if (TextUtils.isEmpty(Build.MANUFACTURER) || !Build.MANUFACTURER.equals("XGD")) {
            removeOption(getString(R.string.menu_title_report));
        }
        mExpandableListAdapter = new CustomExpandableListAdapter(this, mExpandableListTitle, mExpandableListData);
        mExpandableListView.setAdapter(mExpandableListAdapter);
        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                parent.smoothScrollToPosition(groupPosition);
                // A title with no children list in the map acts as a plain entry: it is
                // highlighted, its action runs and the drawer closes. Titles with children toggle
                // open or closed and swap the arrow image held at child index 2 of the row's
                // RelativeLayout.
                if (mExpandableListData.get(mExpandableListTitle.get(groupPosition)) == null) {
                    mExpandableListAdapter.setSelection(groupPosition, -1);
                    mExpandableListAdapter.notifyDataSetChanged();
                    showLayout(mExpandableListTitle.get(groupPosition));
                    drawer.closeDrawers();
                } else {
                    if (parent.isGroupExpanded(groupPosition)) {
                        parent.collapseGroup(groupPosition);
                        ((ImageView) ((RelativeLayout) view).getChildAt(2)).setImageResource(R.drawable.ic_expand);
                    } else {
                        parent.expandGroup(groupPosition);
                        ((ImageView) ((RelativeLayout) view).getChildAt(2)).setImageResource(R.drawable.ic_collapse);
                    }
                }
                // Returning true marks the click as handled, so the list does not also run its own
                // expand or collapse, which would undo the toggle above.
                return true;
            }
        });
        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                // The child label comes from the data map by group title and child index; the
                // adapter is told both indexes so it can highlight that row.
                String child = mExpandableListData.get(mExpandableListTitle.get(groupPosition)).get(childPosition).toString();
                mExpandableListAdapter.setSelection(groupPosition, childPosition);
                mExpandableListAdapter.notifyDataSetChanged();
                showChildLayout(child);
                drawer.closeDrawers();
                // Returning false leaves the child click unconsumed after the selection and screen
                // change above.
                return false;
            }
        });
        // Perform menu and submenu click
        mExpandableListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                String label = "";
                // The label must equal a drawer group title for the clicks to land. For example,
                // location name "Main" and ID 12 give "Main (ID: 12)". A corporate login uses the
                // corporate login ID, or the employee ID when that is empty.
                if (sm.isCorporateLogin()) {
                    if(sm.getCorpLoginId().isEmpty()){
                        label = sm.getLocationName()+" (ID: "+sm.getEmpId()+")";
                    }else{
                        label = sm.getLocationName()+" (ID: "+sm.getCorpLoginId()+")";
                    }
                } else {
                    label = sm.getLocationName()+" (ID: "+sm.getLocationId()+")";
                }
                // The group click toggles the location group, and the child click expands it in
                // any case and selects "Tenders", which leads to getTenders through
                // showChildLayout.
                performGroupClick(label);
                performChildClick(label, "Tenders");
                mExpandableListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Every known label except "Tenders" starts its activity and finishes this one. "Tenders"
     * fetches again in place, and any other label is ignored.
     */
    private void showChildLayout(String optionName) {
        switch (optionName) {
            case "Ticket Dashboard":
                Intent dashboardIntent = new Intent(TenderActivity.this, DashboardActivity.class);
                startActivity(dashboardIntent);
                finish();
                break;
            case "Revenue":
                Intent revenueIntent = new Intent(TenderActivity.this, RevenueActivity.class);
                startActivity(revenueIntent);
                finish();
                break;
            case "Employee":
                Intent serverIntent = new Intent(TenderActivity.this, ServerActivity.class);
                startActivity(serverIntent);
                finish();
                break;
            case "Tenders":
                getTenders();
                break;
            case "Items":
                Intent itemsIntent = new Intent(TenderActivity.this, ItemsActivity.class);
                startActivity(itemsIntent);
                finish();
                break;
        }
    }

    /**
     * Handles the drawer entries that have no children. "Help" opens a dialog over this screen;
     * the rest leave it, and "Log Out" also clears the session login the same way as the
     * no-connection alert.
     */
    private void showLayout(String optionName) {
        switch (optionName) {
            case "Messages":
                Intent messagesIntent = new Intent(TenderActivity.this, MainActivity.class);
                startActivity(messagesIntent);
                finish();
                break;
            case "Dashboard":
                Intent mainDashboardIntent = new Intent(TenderActivity.this, MainDashboardActivity.class);
                startActivity(mainDashboardIntent);
                finish();
                break;
            case "Reports":
                Intent intent = new Intent(TenderActivity.this, ReportActivity.class);
                startActivity(intent);
                finish();
                break;
            case "Help":
                showHelp();
                break;
            case "Log Out":
                moveToNext = true;
                sm.setLoggedIn(false);
                sm.saveCorpLoginId("");
                Intent splashIntent = new Intent(TenderActivity.this, SplashActivity.class);
                startActivity(splashIntent);
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        // mItems is null until onCreateOptionsMenu has run, which can be after the first onResume;
        // the try blocks absorb that case. When online, runnableOption finds the connection and
        // returns without posting itself again.
        super.onResume();
        if (haveNetworkConnection()) {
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
        // Every pause records power-on as "Yes", except when the activity is leaving through a
        // logout path.
        if (!moveToNext) {
            sm.savePowerOn("Yes");
        }
    }

    /**
     * Created with the default constructor while the activity is built on the main thread, so
     * posted runnables run on the main thread.
     */
    Handler handlerOption = new Handler();
    // While offline, shows the no-connection alert and checks again every second
    Runnable runnableOption = new Runnable() {
        public void run() {
            // While offline, each run posts itself again 1000 ms later, so the loop ends at the
            // first check that finds a connection; onDestroy removes any pending run.
            if (!haveNetworkConnection()) {
                // An activity that is finishing is not given the alert, so no dialog is shown over
                // a closing window.
                if (!TenderActivity.this.isFinishing()) {
                    // show alert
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

    /**
     * The single progress dialog field, reassigned by getTenders and by the speed test button; the
     * tick, the request callbacks and checkBandwidth all dismiss whichever one it holds.
     */
    private Dialog dialog;
    private TextView mStatus, mStatusTimer, mAlert;
    /**
     * Gate for both tick runnables: a tick runs only while it is true, so clearing it stops the
     * next tick.
     */
    boolean mshowDialog = false;
    /**
     * Seconds shown in the progress dialog. It is static, so all instances share one counter; each
     * finished, failed or cancelled request sets it back to 0.
     */
    static int elapsedSeconds = 0;

    /**
     * Shows a cancelable progress dialog, starts the timeout tick and queues the tender request.
     * Both callbacks stop the tick and close the dialog before anything else, so the timeout alert
     * cannot follow a reply.
     */
    private void getTenders() {
        dialog = new Dialog(TenderActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_progress_dialog);
        // The cancel button only closes the dialog; the tick and the request go on until a
        // callback or the timeout stops them.
        dialog.setCancelable(true);

        mStatus = (TextView) dialog.findViewById(R.id.status_text);
        mStatusTimer = (TextView) dialog.findViewById(R.id.progress_text);

        Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                try {
                    dialog.cancel();
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
        });

        mStatus.setText("Getting Tenders...");
        if (!dialog.isShowing()) {
            mshowDialog = true;
            try {
                if (!TenderActivity.this.isFinishing())
                    dialog.show();
            } catch (Exception e) {
            }
            // Starts the one-second tick right away, so the dialog shows 0 as soon as it opens.
            runnable.run();
        }

        String url = "https://www.server.example/" + Server.quickVerFP + "flashpoint_tendertotals.php?&location_id=" + sm.getLocationId() + "&token=" + sm.getAPIToken() + "&start_date=" + startDate + "&date=" + endDate;
        // enqueue sends the request on Retrofit's background threads and, on Android, delivers the
        // callbacks on the main thread, which is why they can touch views directly.
        datapointService.callDPAPI(url).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Stopping the tick first means a reply close to the timeout cannot also raise the
                // server error alert.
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
                    // A non-2xx reply is ignored and the previous bars stay. ResponseCode 1 means
                    // data; any other code shows ResponseMessage as a toast and hides the
                    // information area.
                    if(response.isSuccessful()) {
                        JSONObject json = new JSONObject(response.body());
                        if (json.getInt("ResponseCode") == 1) {
                            layoutInformation.setVisibility(View.VISIBLE);
                            Gson gson = new Gson();
                            Type listType = new TypeToken<List<Tender>>() {
                            }.getType();
                            JSONArray dataArray = json.getJSONArray("data");
                            System.out.println(dataArray.toString());
                            // Gson maps each element of the "data" array onto a Tender by field
                            // name, and the new list replaces the old one.
                            tenders = gson.fromJson(dataArray.toString(), listType);
                            System.out.println(tenders);
                            addRevenueInformation();
                        } else {
                            String message = json.getString("ResponseMessage");
                            Toast.makeText(TenderActivity.this, message, Toast.LENGTH_SHORT).show();
                            layoutInformation.setVisibility(View.GONE);

                        }
                    }
                } catch (JSONException e) {
                    // A body that fails to parse is only logged; the dialog is already closed and
                    // the screen keeps its old content.
                    e.printStackTrace();
                } catch (Exception e) {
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
     * Seven bar colours in the same order as the drawables array, so index n gives a matching fill
     * colour and background.
     */
    private List<Integer> getColors() {
        List<Integer> colors = new ArrayList<>();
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
     * Clears the information area and, for each tender, adds a coloured name, a 40dp bar with a
     * fill sized by its percentage, the percentage on the left and the revenue on the right, then
     * a hidden five-row details panel that a tap on the bar shows or hides.
     */
    private void addRevenueInformation() {
        int colorPos = 0;
        int drawablePos = 0;
        List<Integer> colors = getColors();
        layoutInformation.removeAllViews();
        for (int i = 0; i < tenders.size(); i++) {
            final Tender tender = tenders.get(i);
            int color;
            int drawable;
            // For the first seven entries both counters go up together, so colour and drawable use
            // index i. After that the index wraps: i = 9 gives 9 % 7 = 2, the third colour and
            // background.
            if (i >= colors.size()) {
                colorPos = i % colors.size();
                color = colors.get(colorPos);
                drawable = drawables[colorPos];
            } else {
                color = colors.get(colorPos);
                drawable = drawables[drawablePos];
                colorPos++;
                drawablePos++;
            }
            LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The first name gets no top margin, so the gap appears only between entries.
            if (i != 0) {
                nameParams.topMargin = (int) Utils.dpToPx(this, 8);
            }
            TextView txtTenderName = new TextView(this);
            txtTenderName.setLayoutParams(nameParams);
            txtTenderName.setTextColor(color);
            txtTenderName.setText(tender.getTender_name());
            layoutInformation.addView(txtTenderName);
            LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) Utils.dpToPx(this, 40));
            barParams.topMargin = (int) Utils.dpToPx(this, 8);
            final RelativeLayout layoutBar = new RelativeLayout(this);
            layoutBar.setLayoutParams(barParams);
            layoutBar.setBackgroundResource(drawable);
            layoutInformation.addView(layoutBar);
            // The fill width is the area's measured width times the percentage over 100. With 1000
            // px and 25.5 percent, (int)(25500.0) / 100 gives 255 px. The width comes from the
            // area's last measure pass.
            int percentWidth = (int) (layoutInformation.getMeasuredWidth() * tender.getPrecentage()) / 100;
            RelativeLayout.LayoutParams fillParams = new RelativeLayout.LayoutParams(percentWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
            RelativeLayout viewFill = new RelativeLayout(this);
            viewFill.setLayoutParams(fillParams);
            viewFill.setBackgroundColor(color);
            layoutBar.addView(viewFill);
            RelativeLayout.LayoutParams percentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            percentParams.leftMargin = (int) Utils.dpToPx(this, 10);
            percentParams.addRule(RelativeLayout.CENTER_VERTICAL);
            TextView txtPercent = new TextView(this);
            txtPercent.setLayoutParams(percentParams);
            txtPercent.setTextColor(Color.WHITE);
            // Two decimals, so 25.5 is shown as "25.50%".
            txtPercent.setText(String.format("%.2f", tender.getPrecentage()) + "%");
            layoutBar.addView(txtPercent);
            RelativeLayout.LayoutParams revenueParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            revenueParams.rightMargin = (int) Utils.dpToPx(this, 10);
            revenueParams.addRule(RelativeLayout.CENTER_VERTICAL);
            revenueParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            TextView txtRevenue = new TextView(this);
            txtRevenue.setLayoutParams(revenueParams);
            txtRevenue.setTextColor(Color.WHITE);
            txtRevenue.setText("$" + tender.getRevenue());
            layoutBar.addView(txtRevenue);
            LinearLayout.LayoutParams detailsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            detailsParams.topMargin = (int) Utils.dpToPx(this, 8);
            final LinearLayout layoutDetails = new LinearLayout(this);
            layoutDetails.setLayoutParams(detailsParams);
            layoutDetails.setOrientation(LinearLayout.VERTICAL);
            layoutInformation.addView(layoutDetails);
            // Details start hidden; the bar's click listener below toggles them.
            layoutDetails.setVisibility(View.GONE);

            // Row 1
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 2.0f);
            LinearLayout row1 = new LinearLayout(this);
            row1.setLayoutParams(rowParams);
            row1.setOrientation(LinearLayout.HORIZONTAL);
            layoutDetails.addView(row1);
            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.2f);
            TextView txtRevenueLabel = new TextView(this);
            txtRevenueLabel.setLayoutParams(labelParams);
            txtRevenueLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            txtRevenueLabel.setTextColor(Color.WHITE);
            txtRevenueLabel.setText("Revenue");
            LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.8f);
            TextView txtRevenueValue = new TextView(this);
            txtRevenueValue.setLayoutParams(valueParams);
            txtRevenueValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            txtRevenueValue.setTextColor(Color.WHITE);
            txtRevenueValue.setText("$" + tender.getRevenue());
            row1.addView(txtRevenueLabel);
            row1.addView(txtRevenueValue);

            // Row 2
            rowParams.topMargin = (int) Utils.dpToPx(this, 5);
            LinearLayout row2 = new LinearLayout(this);
            row2.setLayoutParams(rowParams);
            row2.setOrientation(LinearLayout.HORIZONTAL);
            layoutDetails.addView(row2);
            TextView txtPostingsLabel = new TextView(this);
            txtPostingsLabel.setLayoutParams(labelParams);
            txtPostingsLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            txtPostingsLabel.setTextColor(Color.WHITE);
            txtPostingsLabel.setText("# of Posting");
            TextView txtPostingsValue = new TextView(this);
            txtPostingsValue.setLayoutParams(valueParams);
            txtPostingsValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            txtPostingsValue.setTextColor(Color.WHITE);
            // Concatenation with an empty string turns the count into text for setText.
            txtPostingsValue.setText(tender.getNumber_point() + "");
            row2.addView(txtPostingsLabel);
            row2.addView(txtPostingsValue);

            // Row 3
            rowParams.topMargin = (int) Utils.dpToPx(this, 5);
            LinearLayout row3 = new LinearLayout(this);
            row3.setLayoutParams(rowParams);
            row3.setOrientation(LinearLayout.HORIZONTAL);
            layoutDetails.addView(row3);
            TextView txtAvgPaymentLabel = new TextView(this);
            txtAvgPaymentLabel.setLayoutParams(labelParams);
            txtAvgPaymentLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            txtAvgPaymentLabel.setTextColor(Color.WHITE);
            txtAvgPaymentLabel.setText("Avg. Payment");
            TextView txtAvgPaymentValue = new TextView(this);
            txtAvgPaymentValue.setLayoutParams(valueParams);
            txtAvgPaymentValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            txtAvgPaymentValue.setTextColor(Color.WHITE);
            txtAvgPaymentValue.setText("$" + tender.getAvg_amount());
            row3.addView(txtAvgPaymentLabel);
            row3.addView(txtAvgPaymentValue);

            // Row 4
            rowParams.topMargin = (int) Utils.dpToPx(this, 5);
            LinearLayout row4 = new LinearLayout(this);
            row4.setLayoutParams(rowParams);
            row4.setOrientation(LinearLayout.HORIZONTAL);
            layoutDetails.addView(row4);
            TextView txtTicketsLabel = new TextView(this);
            txtTicketsLabel.setLayoutParams(labelParams);
            txtTicketsLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            txtTicketsLabel.setTextColor(Color.WHITE);
            txtTicketsLabel.setText("# of Tickets");
            TextView txtTicketsValue = new TextView(this);
            txtTicketsValue.setLayoutParams(valueParams);
            txtTicketsValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            txtTicketsValue.setTextColor(Color.WHITE);
            txtTicketsValue.setText(tender.getNumber_ticket() + "");
            row4.addView(txtTicketsLabel);
            row4.addView(txtTicketsValue);

            // Row 5
            rowParams.topMargin = (int) Utils.dpToPx(this, 5);
            LinearLayout row5 = new LinearLayout(this);
            row5.setLayoutParams(rowParams);
            row5.setOrientation(LinearLayout.HORIZONTAL);
            layoutDetails.addView(row5);
            TextView txtCoversLabel = new TextView(this);
            txtCoversLabel.setLayoutParams(labelParams);
            txtCoversLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            txtCoversLabel.setTextColor(Color.WHITE);
            txtCoversLabel.setText("# of Covers");
            TextView txtCoversValue = new TextView(this);
            txtCoversValue.setLayoutParams(valueParams);
            txtCoversValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            txtCoversValue.setTextColor(Color.WHITE);
            txtCoversValue.setText(tender.getNumber_cover() + "");
            row5.addView(txtCoversLabel);
            row5.addView(txtCoversValue);

            // Each listener captures its own final layoutDetails, so a tap opens or closes only
            // the panel under that bar.
            layoutBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (layoutDetails.getVisibility() == View.VISIBLE) {
                        layoutDetails.setVisibility(View.GONE);
                    } else {
                        layoutDetails.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Builds a 300 ms slide from one parent height below into place and makes the view visible
     * when the slide ends; the caller must start the returned animation.
     */
    private Animation show(final View view) {
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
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
     * Builds a 300 ms slide upward by one parent height and sets the view to GONE when it ends, so
     * it takes no space afterwards.
     */
    private Animation hide(final View view) {
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f);
        anim.setDuration(300);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return anim;
    }

    Handler handlerB = new Handler();
    /**
     * A second ticker on its own handler; it runs afficherB only while mshowDialog is true.
     */
    Runnable runnableB = new Runnable() {
        public void run() {
            if (mshowDialog) {
                afficherB();
            }
        }
    };

    /**
     * Shows the counter, adds one and posts runnableB a second later; unlike afficher it never
     * checks a timeout, so it stops only when mshowDialog is cleared.
     */
    public void afficherB() {
        // doSomething with elapsed generation time
        if (mStatusTimer != null) {
            mStatusTimer.setText((elapsedSeconds) + "");
        }

        elapsedSeconds++;
        handlerB.postDelayed(runnableB, 1000);
    }

    @Override
    protected void onDestroy() {
        // Removes any pending offline check so the poller does not run against a destroyed
        // activity.
        super.onDestroy();
        handlerOption.removeCallbacks(runnableOption);
    }

    Handler handler = new Handler();
    /**
     * The timeout tick used by getTenders and the speed test; once mshowDialog is false, a pending
     * post does nothing and the chain ends.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            if (mshowDialog) {
                afficher();
            }
        }
    };


    // Ticks the progress timer every second and shows a server error once the timeout is reached
    public void afficher() {
        if (mStatusTimer != null) {
            mStatusTimer.setText((elapsedSeconds) + "");
        }

        // The counter is shown first and then raised, so with a server_timeout of 30 the dialog
        // counts 0 to 29 and the alert appears on the tick that raises it to 30, about 29 seconds
        // after the first immediate tick.
        elapsedSeconds++;
        if (elapsedSeconds >= getResources().getInteger(R.integer.server_timeout)) {
            handler.removeCallbacks(runnable);
            mshowDialog = false;
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
            // Replaces the closed progress dialog with a server error alert that cannot be
            // cancelled; its only button opens SplashActivity and finishes this activity.
            final Dialog alertDialog = new Dialog(TenderActivity.this);
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialog.setContentView(R.layout.custom_alert_dialog);
            alertDialog.setCancelable(false);
            TextView text = (TextView) alertDialog.findViewById(R.id.alert_text);
            text.setText(getResources().getString(R.string.server_error_message));
            Button dialogButton = (Button) alertDialog.findViewById(R.id.alert_button);
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        alertDialog.dismiss();
                        Intent intent = new Intent(TenderActivity.this, SplashActivity.class);
                        startActivity(intent);
                        finish();
                    } catch (Exception e) {
                    }
                }
            });
            try {
                alertDialog.show();
            } catch (Exception e) {
            }
        } else {
            // Below the limit the tick posts itself again one second later.
            handler.postDelayed(runnable, 1000);
        }

    }

    /**
     * Runs on the thread started from the help dialog. It times a download of a server image, then
     * times an upload of a bundled sample image sent as a base64 form field, and shows both rates
     * on the main thread.
     */
    private void checkBandwidth() {
        try {
            URL url = new URL("http://www.server.example/images/corporate_image_header/e12064b6d3d6e1f7b987d9aae56a8f3d-.jpg");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // The speed test only runs when the image request returns 200. Any other status ends
            // it in the catch below, like a failure.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // download
                long startTime = new Date().getTime();
                InputStream input = connection.getInputStream();
                byte[] buffer = new byte[1024];
                int size = 0;
                int total = 0;
                // The download is written to file.bin in the app's private "temp" directory, which
                // is overwritten on each run.
                File filesDir = getDir("temp", MODE_PRIVATE);
                File file = new File(filesDir, "file.bin");
                FileOutputStream fos = new FileOutputStream(file);
                // total counts every byte written, and that count is the numerator of the download
                // rate.
                while ((size = input.read(buffer)) > 0) {
                    fos.write(buffer, 0, size);
                    total += size;
                }
                fos.close();

                long endTime = new Date().getTime();
                connection.disconnect();
                // Download rate is the bytes read divided by the elapsed seconds. For example,
                // 40960 bytes in 2000 ms give 40960 / 2.0 = 20480 per second. A zero interval
                // divides by zero and yields Infinity, not an exception.
                downloadSpeed = total / ((float) (endTime - startTime) / 1000);
                // Upload endpoint; the API token goes in the query string, and the image goes in
                // the form body built below.
                String postURL = "https://www.server.example/" + Server.controlPoint_quickVer + "/insert_speed_test_image.php?token=" + sm.getAPIToken();
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(postURL);
                // Only the connection timeout is set to 30 seconds here.
                HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 30000);
                // add your data
                List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                Bitmap sampleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sample);
                // The encoded image becomes the "image" field, and UrlEncodedFormEntity
                // percent-encodes it, so the content length used for the upload rate is the length
                // of the encoded form body.
                nameValuePairs.add(new BasicNameValuePair("image", ImageUtils.encodeImageToBase64(sampleBitmap)));
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                Log.d("data", httpPost.getEntity().toString());
                long pStartTime = new Date().getTime();
                HttpResponse response = httpClient.execute(httpPost);
                Log.d("POST", "Http Response:" + response.getStatusLine().getStatusCode());
                // If the upload does not return 200, uploadSpeed is not set and keeps its earlier
                // value, which is 0 before the first successful upload.
                if (response.getStatusLine().getStatusCode() == 200) {
                    InputStream content = response.getEntity().getContent();
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(content));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    try {
                        while ((line = in.readLine()) != null) {
                            sb.append(line);
                        }
                        long pEndTime = new Date().getTime();
                        // Upload rate uses the posted body's length in bytes, timed from just
                        // before execute() until the whole response body has been read.
                        uploadSpeed = httpPost.getEntity().getContentLength() / ((float) (pEndTime - pStartTime) / 1000);
                    } catch (Exception e) {
                    }
                }

                // Dialogs and views must be touched on the main thread, so the tick stop, the
                // dismissal and the result dialog are posted there.
                runOnUiThread(new Runnable() {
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
                            // Both rates are turned from bytes into megabits per second before being
                            // shown. For example, 250000 bytes per second is displayed as 2.
                            float downloadSpeedMBPS = downloadSpeed * 8 / 1000000f;
                            float uploadSpeedMBPS = uploadSpeed * 8 / 1000000f;
                            DecimalFormat df = new DecimalFormat();
                            df.setMaximumFractionDigits(2);
                            new AlertDialog.Builder(TenderActivity.this)
                                    .setMessage("Current Network Download Speed: " + df.format(downloadSpeedMBPS) + " Mbps\n" +
                                            "Current Network Upload Speed: " + df.format(uploadSpeedMBPS) + " Mbps")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(TenderActivity.this, "Something is wrong, Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            } else {
                // Throwing here sends a non-200 download into the catch below, which closes the
                // progress dialog without showing rates.
                throw new Exception("HTTP " + connection.getResponseCode());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            runOnUiThread(new Runnable() {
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

    /**
     * True when any network whose type name is WIFI, MOBILE or ETHERNET, in any letter case,
     * reports itself connected; other network types are ignored.
     */
    private boolean haveNetworkConnection() {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;
        boolean haveConnectedEthernet = false;
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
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
     * Rates in bytes per second, written by checkBandwidth's background thread and read by its
     * main-thread runnable.
     */
    float downloadSpeed, uploadSpeed;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_flashpoint, menu);
        mItems = menu.findItem(R.id.device_status);
        // update status on menu item
        if (haveNetworkConnection()) {
            mItems.setVisible(false);
        }
        SpannableString s = new SpannableString(loginEmployee);
        s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
        menu.findItem(R.id.name).setTitle(s);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_drawer:
                drawer.openDrawer(Gravity.END);
                return true;
            case R.id.refresh:
                // Taps less than 1000 ms after the last accepted refresh are ignored. If one was
                // accepted at 5000 ms, a tap at 5600 is dropped and a tap at 6100 starts a fetch.
                long currentClickMillis = SystemClock.elapsedRealtime();
                if (currentClickMillis - lastClickMillis < 1000) {
                    return true;
                }
                lastClickMillis = currentClickMillis;
                // With no connection a refresh shows the no-connection alert instead of fetching.
                if (!haveNetworkConnection()) {
                    noConnectionAlert.show();
                } else {
                    getTenders();
                }
                return true;
            case R.id.calendar:
                showDatePicker();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the range picker with today as the latest date and calStart to calEnd as the first
     * selection; it is dismissed when the activity pauses.
     */
    private void showDatePicker() {
        SmoothDateRangePickerFragment smoothDateRangePickerFragment = new SmoothDateRangePickerFragment();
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
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        // The picker's months start at zero like Calendar.MONTH, so they go
                        // straight into the calendars and come back out in yyyy-MM-dd through
                        // SimpleDateFormat.
                        calStart.set(Calendar.YEAR, yearStart);
                        calStart.set(Calendar.MONTH, monthStart);
                        calStart.set(Calendar.DATE, dayStart);
                        calEnd.set(Calendar.YEAR, yearEnd);
                        calEnd.set(Calendar.MONTH, monthEnd);
                        calEnd.set(Calendar.DATE, dayEnd);
                        // Whole days between the two calendars, cut down by integer division. From
                        // the first to the thirty-first of a month gives 30 and is accepted; a
                        // span of 32 days is rejected.
                        long diff = (calEnd.getTime().getTime() - calStart.getTime().getTime()) / (24 * 60 * 60 * 1000);
                        // A rejected range keeps startDate and endDate, and so the shown data, but
                        // the calendars already hold the rejected range for the next time the
                        // picker opens.
                        if (diff > 31) {
                            new AlertDialog.Builder(TenderActivity.this).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).setMessage("Date range cannot be greater than 1 month.").create().show();
                        } else {
                            startDate = format.format(calStart.getTime());
                            endDate = format.format(calEnd.getTime());
                            Log.d("DateCheck : ", " - - " + startDate + " - - " + endDate);
                            // A single day uses the "for" wording; a span uses "from ... to ...".
                            if (startDate.equals(endDate)) {
                                txtDate.setText("These are Totals for " + startDate);
                            } else {
                                txtDate.setText("These are Totals from " + startDate + " to " + endDate);
                            }
                            // Fetches the new range at once, with the same progress dialog and
                            // timeout as a refresh.
                            getTenders();
                        }
                    }
                },
                calStart, calEnd);
        smoothDateRangePickerFragment.show(getFragmentManager(), "smoothDateRangePicker");
    }

    private void showSingleDateDialog() {
        // Dialog for picking one start date. Picking writes startDate right away, even if the
        // dialog is closed without submitting; Submit posts the chosen date on the default
        // EventBus.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_time_single);
        dialog.setCancelable(true);
        final TextView txtStartDate = (TextView) dialog.findViewById(R.id.txtStartDate);
        txtStartDate.setText(startDate);
        txtStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startDate must be in yyyy-MM-dd form; its month is lowered by one because
                // DatePickerDialog counts months from zero.
                String[] date = startDate.split("-");
                int year = Integer.parseInt(date[0]);
                int month = Integer.parseInt(date[1]) - 1;
                int day = Integer.parseInt(date[2]);
                DatePickerDialog datePickerDialog = new DatePickerDialog(TenderActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Back to months counted from one, with a leading zero, so month index 0
                        // and day 7 become "01" and "07".
                        monthOfYear = monthOfYear + 1;
                        String sMonth = "";
                        if (monthOfYear < 10) {
                            sMonth = "0" + monthOfYear;
                        } else {
                            sMonth = String.valueOf(monthOfYear);
                        }
                        String sDay = "";
                        if (dayOfMonth < 10) {
                            sDay = "0" + dayOfMonth;
                        } else {
                            sDay = String.valueOf(dayOfMonth);
                        }
                        startDate = year + "-" + sMonth + "-" + sDay;
                        txtStartDate.setText(startDate);
                    }
                }, year, month, day);
                datePickerDialog.show();
            }
        });

        Button btnSubmit = (Button) dialog.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only startDate travels in the event; endDate and the tender data on this screen
                // stay as they were.
                EventBus.getDefault().post(new DashboardDateChangeEvent(startDate));
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Required by the View.OnClickListener interface; taps routed here do nothing.
     */
    @Override
    public void onClick(View view) {
    }


}
