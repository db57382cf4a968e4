/*
 * Shows tender figures for one date in three swipeable tabs (daily, weekly, monthly), each a
 * TenderFragment, and steers them over EventBus. The activity holds the selected date and period.
 * It posts TenderDateChangeEvent when either changes and TenderLoadEvent to ask for a reload. The
 * fragments push a chosen date back through Update and can read the period through GetFlag. Around
 * the tabs sit a drawer of navigation entries, a location picker fed by an asynchronous
 * corporate-locations request for corporate logins, a connectivity watch that can force a return
 * to the splash screen, and a help dialog that runs a background speed test behind a per-second
 * counter dialog.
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
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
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

import com.rentevik.flashpoint.R;
import com.rentevik.flashpoint.activity.fragments.TenderFragment;
import com.rentevik.flashpoint.api.FlashpointApi;
import com.rentevik.flashpoint.api.FlashpointApiHelper;
import com.rentevik.flashpoint.api.dashboard.CorpLocationResponse;
import com.rentevik.flashpoint.api.dashboard.CorpResponseMessage;
import com.rentevik.flashpoint.common.CustomExpandableListAdapter;
import com.rentevik.flashpoint.common.ExpandableListDataSource;
import com.rentevik.flashpoint.common.ImageUtils;
import com.rentevik.flashpoint.common.SessionManager;
import com.rentevik.flashpoint.common.TenderDateChangeEvent;
import com.rentevik.flashpoint.common.TenderLoadEvent;
import com.rentevik.flashpoint.common.network.DatapointService;
import com.rentevik.flashpoint.common.network.RetrofitFactory;
import com.rentevik.flashpoint.server.Server;
import com.rentevik.flashpoint.widget.HomeViewPager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements the tender fragment callback so a tab can hand its chosen date back to the activity
 * that owns the shared date state.
 */
public class TenderTabActivity extends AppCompatActivity implements View.OnClickListener,TenderFragment.OnCallbackReceivedTender {
    /**
     * The "device_status" menu item, null until onCreateOptionsMenu runs; onResume and
     * runnableOption call it inside try blocks that swallow the failure when it is still unset.
     */
    private MenuItem mItems;
    private SectionsPagerTopAdapter mSectionsPagerTopAdapter;
    private HomeViewPager mViewPagerTop;
    private TabLayout tabLayoutTop;
    /**
     * Both calendars are set to today in onCreate; calEnd takes calStart's year, month and day.
     */
    private Calendar calStart;
    private Calendar calEnd;
    private TextView txtDate;
    private TextView txtVersion, txtVersionInfo;
    private SpannableString x;
    private TextView mAlert;

    /**
     * Rebuilt over the shared list each time showCorpLocationDialog runs, so it stays null until
     * that dialog has first been shown.
     */
    ArrayAdapter<String> spinnerArrayAdapter;
    /**
     * Built once in onCreate and shown from onResume, runnableOption and the refresh action; it
     * cannot be cancelled, so only its OK button closes it.
     */
    private AlertDialog noConnectionAlert;
    /**
     * Static, so the count is shared by afficher and afficherB and outlives a single instance of
     * the activity.
     */
    static int elapsedSeconds;
    /**
     * Time of the last accepted refresh tap on the elapsedRealtime clock; it starts at 0, so the
     * first tap always passes the one-second check.
     */
    private long lastClickMillis;
    private SessionManager sm;
    private Dialog dialog;
    private TextView mStatus, mStatusTimer;
    /**
     * Name of the selected tab's period, one of "daily", "weekly" or "monthly"; it starts as
     * "daily" to match tab 0, the page shown first.
     */
    private String flag = "daily";
    private String loginEmployee = "";
    /**
     * Set to true only on the logout paths, so onPause skips saving the power-on marker when the
     * user is leaving on purpose.
     */
    private Boolean moveToNext;
    /**
     * Public static defaults that onCreate overwrites with values parsed from SessionManager; a
     * session string that is not a whole number makes Long.parseLong throw during onCreate.
     */
    public static long DISCONNECT_TIMEOUT = 60000;
    public static long REFRESH_TIMER = 30000;
    private DatapointService datapointService;
    private FlashpointApi flashpointApi = null;
    private Toolbar toolbar;
    /**
     * Location records from the last successful location fetch; record i backs spinner row i + 1,
     * because row 0 of list is the select-location prompt.
     */
    private ArrayList<CorpResponseMessage> corpResponseMessages = new ArrayList<>();
    /**
     * Spinner labels for the location dialog; the location fetch clears it and refills it with the
     * prompt first, then one label per record.
     */
    List<String> list = new ArrayList<String>();
    /**
     * Dates kept as yyyy-MM-dd text; startDate is the date every tab is told to show, and it
     * changes through the date dialog and through Update.
     */
    private String startDate = "";
    private String endDate = "";
    private String dialogStartDate = "";
    private String dialogEndDate = "";
    private NavigationView navigationView;
    private DrawerLayout drawer;

    /**
     * Drawer group titles, held in a LinkedList so removeOption can drop an entry;
     * showCorpLocationDialog replaces the whole list after a location is chosen.
     */
    private List<String> mExpandableListTitle;
    private TextView backText;
    /**
     * Maps each group title to its child titles; a group with no entry (null) is a single action
     * that runs showLayout when tapped.
     */
    private Map<String, List<String>> mExpandableListData;
    private CustomExpandableListAdapter mExpandableListAdapter;
    private ExpandableListView mExpandableListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("TenderAct", "onCreate()");
        moveToNext = false;
        setContentView(R.layout.layout_tender_tabs);
        // A fresh instance starts with an empty startDate, so this sets today; the hand-built
        // value further down replaces it with the same date.
        if (startDate == null || TextUtils.isEmpty(startDate)) {
            startDate = DateFormat.format("yyyy-MM-dd", Calendar.getInstance().getTime()).toString();
        }

        // Phones are locked to portrait, while tablets, told apart by the isTablet resource, may
        // rotate.
        if (!getResources().getBoolean(R.bool.isTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        datapointService = RetrofitFactory.getInstance().create(DatapointService.class);
        // flashpointApi serves the corporate-locations request in getCorpResponse.
        flashpointApi = FlashpointApiHelper.getApi();
        sm = SessionManager.getInstance(this);
        Log.d("Logo",sm.getLogo());
        // Both values come from SessionManager as text and are parsed here before anything reads
        // them.
        DISCONNECT_TIMEOUT = Long.parseLong(sm.getTimeOut());
        REFRESH_TIMER = Long.parseLong(sm.getRefresh());

        LinearLayout actionLayout = (LinearLayout) findViewById(R.id.action_layout);
        backText = (TextView) actionLayout.findViewById(R.id.back_text);
        backText.setText("Tenders");
        backText.setSelected(true);
        // The back action opens the main dashboard and finishes this activity, so it is not left
        // on the back stack.
        actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TenderTabActivity.this.startActivity(new Intent(TenderTabActivity.this, MainDashboardActivity.class));
                finish();
            }
        });

        txtVersion = (TextView) findViewById(R.id.txtVersion);
        txtVersion.setText("Version 1.1");
        // The order of adding fixes the page indexes, and the indexes must line up with the cases
        // in onPageSelected and getPageTitle: 0 daily, 1 weekly, 2 monthly.
        mSectionsPagerTopAdapter = new SectionsPagerTopAdapter(getSupportFragmentManager());
        mSectionsPagerTopAdapter.addFragment(TenderFragment.newInstance("daily"));
        mSectionsPagerTopAdapter.addFragment(TenderFragment.newInstance("weekly"));
        mSectionsPagerTopAdapter.addFragment(TenderFragment.newInstance("monthly"));
        tabLayoutTop = (TabLayout) findViewById(R.id.tabsTop);
        mViewPagerTop = (HomeViewPager) findViewById(R.id.viewPagerTop);
        // With only three pages, a limit of 3 keeps every tab fragment alive instead of rebuilding
        // it on a swipe.
        mViewPagerTop.setOffscreenPageLimit(3);
        mViewPagerTop.setAdapter(mSectionsPagerTopAdapter);
        tabLayoutTop.setupWithViewPager(mViewPagerTop);
        mViewPagerTop.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each case records the new period in flag and then reposts the current startDate,
                // so the newly shown tab reloads for the same date under its own period.
                switch (position) {
                    case 0:
                        flag = "daily";
                        EventBus.getDefault().post(new TenderDateChangeEvent(startDate));
                        break;

                    case 1:
                        flag = "weekly";
                        EventBus.getDefault().post(new TenderDateChangeEvent(startDate));
                        break;

                    case 2:
                        flag = "monthly";
                        EventBus.getDefault().post(new TenderDateChangeEvent(startDate));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // loginEmployee is read here and shown in white as the "name" menu item in
        // onCreateOptionsMenu.
        loginEmployee = sm.getLoginEmployee();
        calStart = Calendar.getInstance();
        String month = "";
        String day = "";

        // Calendar.MONTH counts from zero, hence the +1; the padding turns month 3 into "03" and
        // leaves 11 as "11", and the day is padded the same way.
        int calMonth = calStart.get(Calendar.MONTH) + 1;
        if (calMonth < 10) {
            month = "0" + calMonth;
        } else {
            month = String.valueOf(calMonth);
        }

        int calDay = calStart.get(Calendar.DAY_OF_MONTH);
        if (calDay < 10) {
            day = "0" + calDay;
        } else {
            day = String.valueOf(calDay);
        }

        // Both dates become today, so the first load shows a single day.
        startDate = calStart.get(Calendar.YEAR) + "-" + month + "-" + day;
        endDate = calStart.get(Calendar.YEAR) + "-" + month + "-" + day;
        calEnd = Calendar.getInstance();
        // set(year, month, day) leaves the hour, minute and second fields at their current values,
        // so calEnd carries the current time of day.
        calEnd.set(calStart.get((Calendar.YEAR)),
                calStart.get((Calendar.MONTH)),
                calStart.get((Calendar.DAY_OF_MONTH)));
        drawer = (DrawerLayout) findViewById(R.id.drawer);

        navigationView = (NavigationView) findViewById(R.id.nav_view);

        mExpandableListView = (ExpandableListView) findViewById(R.id.navList);
        // The drawer data and titles must be loaded before setUpDrawer, which builds the adapter
        // from them.
        mExpandableListData = ExpandableListDataSource.getData(this);
        mExpandableListTitle = new LinkedList<String>(ExpandableListDataSource.getTitles(this));
        // The list's layout params are taken here, given a bottom margin below, and written back
        // after the density switch.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mExpandableListView.getLayoutParams();
        setUpDrawer();

        // Corporate logins ask for their locations at once; if no location has been stored yet,
        // the response opens the location dialog.
        if (sm.isCorporateLogin()) {
            getCorpResponse();
        }

        if (!getResources().getBoolean(R.bool.isTablet)) {

            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);

            // The bottom margin is in raw pixels and is chosen by screen density; a density with
            // no case, such as mdpi, keeps the margin from the layout. Tablets take 80.
            switch (metrics.densityDpi) {
                case DisplayMetrics.DENSITY_HIGH:
                    layoutParams.bottomMargin = 140;
                    break;

                case DisplayMetrics.DENSITY_XHIGH:
                    layoutParams.bottomMargin = 140;
                    break;

                case DisplayMetrics.DENSITY_420:
                    layoutParams.bottomMargin = 200;
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    layoutParams.bottomMargin = 200;
                    break;

                case DisplayMetrics.DENSITY_560:
                    layoutParams.bottomMargin = 250;
                    break;
                case DisplayMetrics.DENSITY_XXXHIGH:
                    layoutParams.bottomMargin = 250;
                    break;
            }
        } else {
            layoutParams.bottomMargin = 80;
        }
        mExpandableListView.setLayoutParams(layoutParams);

        txtVersionInfo = (TextView) findViewById(R.id.txtVersionInfo);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        txtVersionInfo.setText(String.format(getResources().getString(R.string.home_copyright_text), year));

        noConnectionAlert = new AlertDialog.Builder(TenderTabActivity.this).create();
        noConnectionAlert.setCancelable(false);
        noConnectionAlert.setTitle("Info");
        noConnectionAlert.setMessage(getResources().getString(R.string.no_connection));
        noConnectionAlert.setIcon(android.R.drawable.ic_dialog_alert);
        // OK logs the user out: it clears the login flag and the stored corporate location, sets
        // moveToNext so onPause skips the power-on marker, and returns to the splash screen.
        noConnectionAlert.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                moveToNext = true;
                sm.setLoggedIn(false);
                sm.saveCorpLoginId("");
                TenderTabActivity.this.startActivity(new Intent(TenderTabActivity.this, SplashActivity.class));
                finish();
            }
        });


        if ("VendorBrand".equals("ClientBrand")) {
            LinearLayout main = (LinearLayout) findViewById(R.id.background);
            ((ImageView) findViewById(R.id.imgLogo)).setImageResource(R.mipmap.ic_ambev_toolbar);
            toolbar.setBackgroundResource(R.color.ambev_background);
            findViewById(R.id.separator).setBackgroundColor(getResources().getColor(R.color.ambev_red));

            if (main != null) {
                main.setBackgroundResource(R.color.ambev_background);
            }
            tabLayoutTop.setSelectedTabIndicatorColor(getResources().getColor(R.color.ambev_red));
            tabLayoutTop.setTabTextColors(R.color.ambev_red, R.color.ambev_red);
            backText.setTextColor(getResources().getColor(R.color.ambev_red));
        }
    }

    /**
     * Clicks the drawer group whose title matches, so the group click listener runs as if tapped;
     * if no title matches, nothing happens. The row view is found by subtracting the first visible
     * position from the flat position; a row that is off screen gives a null view.
     */
    private void performGroupClick(String groupTitle) {
        for (int i = 0; i < mExpandableListTitle.size(); i++) {
            if (mExpandableListTitle.get(i).equals(groupTitle)) {
                long packedPos = ExpandableListView.getPackedPositionForGroup(i);
                int flatPos = mExpandableListView.getFlatListPosition(packedPos);
                long id = mExpandableListView.getExpandableListAdapter().getGroupId(i);
                int index = flatPos - mExpandableListView.getFirstVisiblePosition();
                View child = mExpandableListView.getChildAt(index);
                mExpandableListView.performItemClick(child, flatPos, id);
                break;
            }
        }
    }

    /**
     * Expands the group first so its children get flat positions, then clicks the child with the
     * given title. childPos stays 0 when no child matches, so the first child is clicked instead.
     * This expects the group to have a child list in mExpandableListData.
     */
    private void performChildClick(String groupTitle,String childTitle) {
        int childPos = 0;

        for (int i = 0; i < mExpandableListTitle.size(); i++) {
            if (mExpandableListTitle.get(i).equals(groupTitle)) {
                mExpandableListView.expandGroup(i);
                List<String> list = mExpandableListData.get(groupTitle);
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j).equals(childTitle)) {
                        childPos = j;
                        break;
                    }
                }
                long packedPos = ExpandableListView.getPackedPositionForChild(i, childPos);
                int flatPos = mExpandableListView.getFlatListPosition(packedPos);
                long id = mExpandableListView.getExpandableListAdapter().getChildId(i, childPos);
                int index = flatPos - mExpandableListView.getFirstVisiblePosition();
                View child = mExpandableListView.getChildAt(index);
                mExpandableListView.performItemClick(child, flatPos, id);
                return;
            }
        }
    }

    /**
     * Drops only the first title that matches. The adapter is then rebuilt, because it was made
     * over the title list, and this happens even when nothing was removed.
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
     * The reports entry stays only when Build.MANUFACTURER equals that exact string; an empty
     * manufacturer also removes it.
     */
    private void setUpDrawer() {
        if (TextUtils.isEmpty(Build.MANUFACTURER) || !Build.MANUFACTURER.equals("XGD")) {
            removeOption(getString(R.string.menu_title_report));
        }

        mExpandableListAdapter = new CustomExpandableListAdapter(this, mExpandableListTitle, mExpandableListData);
        mExpandableListView.setAdapter(mExpandableListAdapter);
        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
                expandableListView.smoothScrollToPosition(groupPosition);
                if (mExpandableListData.get(mExpandableListTitle.get(groupPosition)) == null) {
                    mExpandableListAdapter.setSelection(groupPosition, -1);
                    mExpandableListAdapter.notifyDataSetChanged();
                    showLayout(mExpandableListTitle.get(groupPosition));
                    drawer.closeDrawers();
                } else {
                    if (expandableListView.isGroupExpanded(groupPosition)) {
                        expandableListView.collapseGroup(groupPosition);
                        RelativeLayout relativeLayout = (RelativeLayout) view;
                        ((ImageView) relativeLayout.getChildAt(2)).setImageResource(R.drawable.ic_expand);
                    } else {
                        expandableListView.expandGroup(groupPosition);
                        RelativeLayout relativeLayout = (RelativeLayout) view;
                        ((ImageView) relativeLayout.getChildAt(2)).setImageResource(R.drawable.ic_collapse);
                    }
                }
                return true;
            }
        });
        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                // Selecting a child marks it in the adapter and navigates by its title; returning
                // false leaves the list's default handling to run as well.
                List<String> list = mExpandableListData.get(mExpandableListTitle.get(groupPosition));
                String layout = list.get(childPosition).toString();
                mExpandableListAdapter.setSelection(groupPosition, childPosition);
                mExpandableListAdapter.notifyDataSetChanged();
                showChildLayout(layout);
                drawer.closeDrawers();
                return false;
            }
        });

        // The automatic drawer selection waits for the first layout pass, when rows exist to
        // click, and the listener then removes itself so it runs once. The title it builds, such
        // as "Main (ID: 12)" for a location named Main with id 12, must match a group title
        // exactly or no click happens. A corporate login shows its chosen location id, or its
        // employee id when no location is stored.
        ViewTreeObserver viewTreeObserver = mExpandableListView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                String locationName;
                    if (sm.isCorporateLogin()) {
                        if (sm.getCorpLoginId().isEmpty()) {
                            locationName = sm.getLocationName() + " (ID: " + sm.getEmpId() + ")";

                        } else {
                            locationName = sm.getLocationName() + " (ID: " + sm.getCorpLoginId() + ")";
                        }
                    } else {
                        locationName = sm.getLocationName() + " (ID: " + sm.getLocationId() + ")";
                    }
                    performGroupClick(locationName);
                    performChildClick(locationName,"Tenders");
                mExpandableListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Every entry except "Tenders" starts another screen and finishes this one. "Tenders" stays
     * here and reloads; a corporate login with no stored location asks for the location list
     * instead, and that response opens the picker.
     */
    private void showChildLayout(String layout) {
        switch (layout) {
            case "Ticket Dashboard":
                startActivity(new Intent(this, DashboardActivity.class));
                finish();
                break;
            case "Revenue":
                startActivity(new Intent(this, RevenueActivity.class));
                finish();
                break;
            case "Employee":
                startActivity(new Intent(this, ServerActivity.class));
                finish();
                break;
            case "Tenders":
                if (sm.isCorporateLogin()) {
                    if (!sm.getCorpLoginId().equalsIgnoreCase("")) {
                        Log.d("Here : ", "employee - - " + sm.getCorpLoginId());
                        EventBus.getDefault().post(new TenderLoadEvent());
                    } else {
                        Log.d("Here : ", "corp - - " + sm.getCorpLoginId());
                        getCorpResponse();
                    }
                }else {
                    EventBus.getDefault().post(new TenderLoadEvent());
                }
                break;
            case "Items":
                startActivity(new Intent(this, ItemsActivity.class));
                finish();
                break;
        }
    }

    /**
     * Handles single-action groups. "Help" stays on this screen, and "Log Out" clears the same
     * session state as the no-connection alert's OK button.
     */
    private void showLayout(String layout) {
        switch (layout) {
            case "Messages":
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            case "Dashboard":
                startActivity(new Intent(this, MainDashboardActivity.class));
                finish();
                break;
            case "Reports":
                startActivity(new Intent(this, ReportActivity.class));
                finish();
                break;
            case "Help":
                showHelp();
                break;
            case "Log Out":
                moveToNext = true;
                sm.setLoggedIn(false);
                sm.saveCorpLoginId("");
                startActivity(new Intent(this, SplashActivity.class));
                finish();
                break;
        }
    }

    /**
     * Checks connectivity each time the screen returns. Online, it hides the Offline item and runs
     * runnableOption once, which only starts polling if the connection drops between the two
     * checks. Offline, it shows the Offline item and the alert, but does not start the poll.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (haveNetworkConnection()) {
            try {
                mItems.setVisible(false);
                mItems.setTitle("");
            }catch (Exception e){

            }
            runnableOption.run();

        } else {
            try {
                mItems.setVisible(true);
                mItems.setTitle("Offline");
            }catch (Exception e){

            }
            noConnectionAlert.show();
        }


    }

    /**
     * Saves the power-on marker on every pause except the logout paths, which set moveToNext
     * first.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!moveToNext) {
            sm.savePowerOn("Yes");
        }
    }

    /**
     * Corporate and other logins get different menus; only the corporate one is handled as
     * possibly holding the filter item, which is why that item is null-checked. The status item is
     * hidden while online, and the name item shows the login employee in white.
     */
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
        SpannableString employeeName = new SpannableString(loginEmployee);
        employeeName.setSpan(new ForegroundColorSpan(Color.WHITE), 0, employeeName.length(), 0);
        menu.findItem(R.id.name).setTitle(employeeName);
        if ("VendorBrand".equals("ClientBrand")) {
            Drawable unwrappedDrawable;
            Drawable wrappedDrawable;
            if (menu.findItem(R.id.filter) != null) {
                unwrappedDrawable = menu.findItem(R.id.filter).getIcon();
                wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
                DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(this, R.color.ambev_red));
                menu.findItem(R.id.filter).setIcon(wrappedDrawable);
            }

            unwrappedDrawable = menu.findItem(R.id.calendar).getIcon();
            wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
            DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(this, R.color.ambev_red));
            menu.findItem(R.id.calendar).setIcon(wrappedDrawable);
            unwrappedDrawable = menu.findItem(R.id.refresh).getIcon();
            wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
            DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(this, R.color.ambev_red));
            menu.findItem(R.id.refresh).setIcon(wrappedDrawable);
            unwrappedDrawable = menu.findItem(R.id.menu_drawer).getIcon();
            wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
            DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(this, R.color.ambev_red));
            menu.findItem(R.id.menu_drawer).setIcon(wrappedDrawable);


        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The drawer opens from the end edge.
            case R.id.menu_drawer:
                drawer.openDrawer(Gravity.END);
                return true;

            case R.id.calendar:

                showSingleDateDialog();
                return true;

            // The dialog opens at once over whatever list holds. When list is empty, the fetch
            // fills it later, and if no location is stored yet the response opens another picker.
            case R.id.filter:
                if (list.isEmpty()) {
                    getCorpResponse();
                }
                showCorpLocationDialog();

                return true;

            case R.id.refresh: {
                // Taps less than 1000 ms after the last accepted one are ignored without moving
                // lastClickMillis. With an accepted tap at 5000 ms, a tap at 5600 ms is dropped
                // (delta 600) and one at 6100 ms passes (delta 1100).
                long currentClickMillis = SystemClock.elapsedRealtime();
                long onClickDeltaMillis = currentClickMillis - lastClickMillis;
                if (onClickDeltaMillis < 1000) {
                    return true;
                }
                lastClickMillis = currentClickMillis;
                if (!haveNetworkConnection()) {
                    noConnectionAlert.show();
                    return true;
                }
                // A stored location id wins and reloads the tabs; a corporate login without one
                // must first pick a location; any other login simply reloads.
                if (!sm.getCorpLoginId().equalsIgnoreCase("")) {
                    EventBus.getDefault().post(new TenderLoadEvent());
                } else if (sm.isCorporateLogin()) {
                    showCorpLocationDialog();
                }else {
                    EventBus.getDefault().post(new TenderLoadEvent());
                }
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Runs on the background thread started from the help dialog and blocks on the network. It
     * times a download and an upload, stores both rates in bytes per second, and hands the result
     * to the UI thread. Every way out either shows the speeds or runs the failure block, and both
     * stop the counter and reset it to 0.
     */
    private void checkBandwidth() {
        try {
            URL url = new URL("http://www.vendor-host.example/images/corporate_image_header/e12064b6d3d6e1f7b987d9aae56a8f3d-.jpg");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Asking for the response code sends the request; the download clock starts only after
            // that, so connection setup is not counted.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                long startTime = new Date().getTime();
                byte[] buffer = new byte[1024];
                int count;
                long fileSize = 0;
                InputStream inputStream = connection.getInputStream();
                // The bytes are written to file.bin in the app's private "temp" directory,
                // replacing any earlier copy, and the read loop ends when read returns -1 at the
                // end of the stream.
                File tempFile = new File(getDir("temp", Context.MODE_PRIVATE), "file.bin");
                FileOutputStream outputStream = new FileOutputStream(tempFile);
                while (((count = inputStream.read(buffer)) > 0)) {
                    outputStream.write(buffer, 0, count);
                    fileSize += count;
                }
                outputStream.close();
                long endTime = new Date().getTime();
                connection.disconnect();
                // The download size is the bytes read from the stream. For example, 40960 bytes in
                // 500 ms gives 40960 / 0.5 = 81920 bytes per second.
                downloadSpeed = fileSize / ((float) (endTime - startTime) / 1000);
                // The upload goes to the speed-test endpoint under the server's version path, with
                // the session API token as a query parameter.
                String SERVER_ADDRESS = "https://www.vendor-host.example/" + Server.controlPoint_quickVer + "/insert_speed_test_image.php?token=" + sm.getAPIToken();
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(SERVER_ADDRESS);
                // The 30000 ms limit applies only to making the connection, not to reading the
                // reply.
                HttpConnectionParams.setConnectionTimeout(client.getParams(), 30000);
                List<NameValuePair> encodeData = new ArrayList();
                Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.sample);
                // The body is a URL-encoded form with one field, "image", holding the bundled
                // sample bitmap as Base64 text, so the upload size is the encoded form length.
                encodeData.add(new BasicNameValuePair("image", ImageUtils.encodeImageToBase64(bm)));
                post.setEntity(new UrlEncodedFormEntity(encodeData));
                Log.d("data", post.getEntity().toString());
                long uploadStartTime = new Date().getTime();
                HttpResponse response = client.execute(post);
                Log.d("POST", "Http Response:" + response.getStatusLine().getStatusCode());
                // Only a 200 reply is timed; any other status leaves uploadSpeed at its earlier
                // value, which is 0 before the first successful run.
                if (response.getStatusLine().getStatusCode() == 200) {
                    InputStream in = response.getEntity().getContent();
                    BufferedReader br = new BufferedReader(new InputStreamReader(in));
                    StringBuilder sb = new StringBuilder();
                    try {
                        String line;
                        while ((line = br.readLine()) != null) {
                            sb.append(line);
                        }
                        // The upload is the posted body's length, timed until the whole response
                        // body has been read, not just until the status line arrives.
                        long uploadEndTime = new Date().getTime();
                        uploadSpeed = post.getEntity().getContentLength() / ((float) (uploadEndTime - uploadStartTime) / 1000);
                    } catch (Exception e) {

                    }
                }
                // Dialogs can only be touched on the UI thread, so the result is posted there. The
                // counter stops first so it cannot also raise its timeout alert.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handler.removeCallbacks(runnable);
                        mshowDialog = false;
                        elapsedSeconds = 0;
                        try {
                            // dialog is the shared progress dialog and may already be gone, so a
                            // failure to dismiss is only logged.
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // Turns bytes per second into megabits per second. For example,
                            // 81920 * 8 / 1000000 = 0.66, shown with the "Mbps" label.
                            float downSpeed = downloadSpeed * 8 / 1000000f;
                            float upSpeed = uploadSpeed * 8 / 1000000f;
                            // At most two decimal places are shown. If the two timestamps are
                            // equal, the float division gives Infinity, which DecimalFormat prints
                            // as the infinity sign.
                            DecimalFormat df = new DecimalFormat();
                            df.setMaximumFractionDigits(2);
                            new AlertDialog.Builder(TenderTabActivity.this).setMessage("Current Network Download Speed: " + df.format(downSpeed) + " Mbps\nCurrent Network Upload Speed: " + df.format(upSpeed) + " Mbps").setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Do nothing but close the dialog
                                }
                            }).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(TenderTabActivity.this, "Something is wrong, Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                // A non-200 download reply is thrown so that it takes the same cleanup path as any
                // other failure.
                throw new Exception("HTTP " + connection.getResponseCode());
            }
        } catch (Exception e) {

            e.printStackTrace();
            // Failures show no speed dialog; only the counter and the progress dialog are cleared.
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


    /**
     * Shows startDate and lets the user pick another date. A pick is written to startDate at once,
     * even if the dialog is closed without pressing the button, so the next tab change uses it.
     */
    private void showSingleDateDialog() {

        final Dialog dateDialog = new Dialog(TenderTabActivity.this);
        dateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dateDialog.setContentView(R.layout.dialog_time_single);
        dateDialog.setCancelable(true);

        final TextView txtStartDate = (TextView) dateDialog.findViewById(R.id.txtStartDate);
        txtStartDate.setText(startDate);
        txtStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startDate must stay in yyyy-MM-dd form for this split. The month is lowered by
                // one because the picker counts months from zero, and onDateSet adds it back.
                String[] splitStartDate = startDate.split("-");
                int startYear = Integer.parseInt(splitStartDate[0]);
                int startMonth = Integer.parseInt(splitStartDate[1]) - 1;
                int startDay = Integer.parseInt(splitStartDate[2]);
                DatePickerDialog mDatePickerDialog = new DatePickerDialog(TenderTabActivity.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        int calMonth = monthOfYear + 1;
                        String month = "";
                        if (calMonth < 10) {
                            month = "0" + calMonth;
                        } else {
                            month = String.valueOf(calMonth);
                        }

                        String day;
                        if (dayOfMonth < 10) {
                            day = "0" + dayOfMonth;
                        } else {
                            day = String.valueOf(dayOfMonth);
                        }
                        startDate = year + "-" + month + "-" + day;
                        txtStartDate.setText(startDate);
                    }
                }, startYear, startMonth, startDay);

                // The latest date allowed is the last second of today, so future dates are
                // disabled.
                Calendar maxDate = Calendar.getInstance();
                maxDate.add(Calendar.DAY_OF_YEAR, 0);
                maxDate.set(Calendar.HOUR_OF_DAY, 23);
                maxDate.set(Calendar.MINUTE, 59);
                maxDate.set(Calendar.SECOND, 59);
                mDatePickerDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
                mDatePickerDialog.show();
            }
        });
        Button btSearch = (Button) dateDialog.findViewById(R.id.btnSubmit);
        btSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this button tells the tabs about the date; each tab decides its range from
                // the date and its own period.
                EventBus.getDefault().post(new TenderDateChangeEvent(startDate));
                dateDialog.dismiss();
            }
        });
        if ("VendorBrand".equals("ClientBrand")) {
            RelativeLayout main = (RelativeLayout) dateDialog.findViewById(R.id.background);
            if (main != null) {
                main.setBackgroundResource(R.color.ambev_background);
                btSearch.setBackgroundResource(R.color.ambev_button);
            }
            ((TextView) dateDialog.findViewById(R.id.txtTitle)).setTextColor(getResources().getColor(R.color.ambev_red));
            dateDialog.findViewById(R.id.separator).setBackgroundColor(getResources().getColor(R.color.ambev_red));
            txtStartDate.setTextColor(getResources().getColor(R.color.ambev_red));
        }
        dateDialog.show();
    }

    /**
     * Shows the corporate id or the location id, and for corporate logins swaps the word
     * "Location" for "Corporate" in the help text.
     */
    private void showHelp() {
        final Dialog helpDialog = new Dialog(this);
        helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        helpDialog.setContentView(R.layout.layout_help);
        helpDialog.setCancelable(true);
        Button btnClose = (Button) helpDialog.findViewById(R.id.btnClose);
        TextView txtLocationId = (TextView) helpDialog.findViewById(R.id.txtLocation);
        TextView txtVersion = (TextView) helpDialog.findViewById(R.id.txtVersion);
        txtVersion.setText("Version 1.1");
        ImageButton btnSpeed = (ImageButton) helpDialog.findViewById(R.id.btnSpeed);
        btnSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the shared dialog and the status views, so the counter writes into this
                // speed-test dialog from now on.
                dialog = new Dialog(TenderTabActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_progress_dialog);
                dialog.setCancelable(false);
                mStatus = (TextView) dialog.findViewById(R.id.status_text);
                mStatusTimer = (TextView) dialog.findViewById(R.id.progress_text);

                Button btnCancel = (Button) dialog.findViewById(R.id.cancel_btn);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel stops the counter, resets the count and dismisses the dialog, but
                        // the running thread is not stopped and still posts its result.
                        handler.removeCallbacks(runnable);
                        mshowDialog = false;
                        elapsedSeconds = 0;
                        try {
                            TenderTabActivity.this.dialog.dismiss();
                        } catch (Exception e) {

                        }
                    }
                });
                mStatus.setText("Checking Network Speed...");
                if (!dialog.isShowing()) {
                    mshowDialog = true;
                    try {
                        if (!isFinishing())
                            dialog.show();
                    } catch (Exception e) {

                    }
                    // Starts the once-per-second counter shown in the progress dialog. It stops
                    // after 30 ticks, on Cancel or when checkBandwidth finishes.
                    runnable.run();
                }
                // The speed test runs off the UI thread, because checkBandwidth makes blocking
                // network calls.
                Thread speedTestThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        checkBandwidth();
                    }
                });
                speedTestThread.start();

            }
        });
        TextView txtHelp = (TextView) helpDialog.findViewById(R.id.txtHelp);
        if (sm.isCorporateLogin()) {
            Log.d("Here Login : ", " - - " + sm.isCorporateLogin());
            txtLocationId.setText(sm.getCorpId());
            // The replace works on the text as currently shown, so it depends on the help string
            // containing "Location".
            txtHelp.setText(txtHelp.getText().toString().replace("Location", "Corporate"));
        } else {
            Log.d("Here Login : ", " - - " + sm.isCorporateLogin());
            txtLocationId.setText(sm.getLocationId());
        }
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpDialog.dismiss();
            }
        });

        helpDialog.show();
        helpDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Reports true if any network whose type name is WIFI, MOBILE or ETHERNET (matched ignoring
     * case) is connected; any other network type is ignored.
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
     * Both fields are created with the activity on the UI thread, so the Handler posts back to
     * that thread.
     */
    Handler handlerOption = new Handler();
    Runnable runnableOption = new Runnable() {

        // While offline, it shows the alert if it is not already up, marks the menu Offline and
        // checks again one second later. Once online it just stops rescheduling, and the alert and
        // the Offline item stay until OK or onResume.
        public void run() {
            if (!haveNetworkConnection()) {
                if (!isFinishing() && !noConnectionAlert.isShowing())
                    noConnectionAlert.show();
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
     * The same per-second display and count as afficher but with no upper limit; it keeps posting
     * itself until mshowDialog turns false.
     */
    public void afficherB() {
        if (mStatusTimer != null)
            mStatusTimer.setText("" + elapsedSeconds);
        elapsedSeconds++;
        handlerB.postDelayed(runnableB, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the offline poll so it cannot show the alert after the activity is gone.
        handlerOption.removeCallbacks(runnableOption);
    }

    Handler handlerB = new Handler();
    /**
     * Each tick runs afficherB only while mshowDialog is true, so clearing that flag ends the
     * chain at the next tick.
     */
    Runnable runnableB = new Runnable() {

        @Override
        public void run() {
            if (mshowDialog)
                afficherB();
        }

    };


    /**
     * Slides the view up from one parent height below its place to its place over 300 ms and makes
     * it VISIBLE when the slide ends. The caller has to start the returned animation.
     */
    private Animation show(final View view) {
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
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
     * Slides the view from its place up by one parent height over 300 ms and sets it GONE at the
     * end, so it stops taking layout space.
     */
    private Animation hide(final View view) {
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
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
    Handler handler = new Handler();
    /**
     * The main counter tick. Calling run directly shows the first value at once, and afficher then
     * posts the next tick one second later.
     */
    Runnable runnable = new Runnable() {

        public void run() {
            if (mshowDialog)
                afficher();
        }

    };


    /**
     * Written by checkBandwidth on its background thread and read inside the UI-thread block it
     * posts. Both are bytes per second.
     */
    float downloadSpeed, uploadSpeed;

    /**
     * Shows the count, then increments it and compares it with the server_timeout resource. With a
     * limit of 30, the ticks show 0 to 29, and the tick that raises the count to 30 stops the
     * chain and swaps the progress dialog for an error dialog whose OK returns to the splash
     * screen.
     */
    public void afficher() {
        if (mStatusTimer != null)
            mStatusTimer.setText("" + elapsedSeconds);
        elapsedSeconds++;
        // The count starts from elapsedSeconds, which is static and reset only by the completion
        // and failure paths and the speed test's Cancel. A run that starts without a reset
        // resumes from the old count.
        if (elapsedSeconds >= getResources().getInteger(R.integer.server_timeout)) {
            handler.removeCallbacks(runnable);
            mshowDialog = false;
            try {
                dialog.dismiss();
            } catch (Exception e) {

            }
            // The error dialog cannot be cancelled, so leaving it means going back to the splash
            // screen.
            final Dialog alertDialog = new Dialog(this);
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialog.setContentView(R.layout.custom_alert_dialog);
            alertDialog.setCancelable(false);
            TextView txtDialogMsg = (TextView) alertDialog.findViewById(R.id.alert_text);
            txtDialogMsg.setText(getResources().getString(R.string.server_error_message));
            Button btnOK = (Button) alertDialog.findViewById(R.id.alert_button);
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        alertDialog.dismiss();
                        TenderTabActivity.this.startActivity(new Intent(TenderTabActivity.this, SplashActivity.class));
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
            // Below the limit, the tick reposts itself one second later on the UI-thread handler.
            handler.postDelayed(runnable, 1000);
        }
    }

    /**
     * Builds a "Getting Dashboard..." progress dialog into the same shared fields the speed test
     * uses, so whichever ran last owns the counter's display. It starts the counter at the current
     * elapsedSeconds.
     */
    public void callDialog() {

        dialog = new Dialog(TenderTabActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_progress_dialog);
        dialog.setCancelable(false);
        mStatus = (TextView) dialog.findViewById(R.id.status_text);
        mStatusTimer = (TextView) dialog.findViewById(R.id.progress_text);

        Button btnCancel = (Button) dialog.findViewById(R.id.cancel_btn);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared dialog field is read when the button is pressed, so this closes
                // whichever dialog the field holds at that moment.
                try {
                    dialog.dismiss();
                } catch (Exception e) {

                }
            }
        });
        mStatus.setText("Getting Dashboard...");
        if (!dialog.isShowing()) {
            mshowDialog = true;
            try {
                if (!isFinishing())
                    dialog.show();
            } catch (Exception e) {
            }

            runnable.run();
        }
    }

    /**
     * Gate for both counters; setting it false ends either chain at its next tick without removing
     * any posted callback.
     */
    boolean mshowDialog = false;

    /**
     * Serves pre-built fragment instances by position from a plain list. Titles are fixed by
     * position, and a page past index 2 gets a null title.
     */
    public class SectionsPagerTopAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();

        public SectionsPagerTopAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance added at that index, so the adapter hands out the fragments
            // built in onCreate rather than making new ones.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment) {
            mFragmentList.add(fragment);
        }

        public void removeFragment(Fragment fragment) {
            mFragmentList.remove(fragment);
        }

        @Override
        public CharSequence getPageTitle(int position) {

            switch (position) {
                case 0:
                    return "Daily";
                case 1:
                    return "Weekly";
                case 2:
                    return "Monthly";
            }
            return null;
        }
    }


    @Override
    public void onClick(View v) {

    }
    /**
     * Lets a corporate login pick one location. Spinner row 0 is the prompt and is refused with a
     * toast; row p maps to record p - 1, so choosing row 2 stores the second record's id and name.
     * After storing them, it reloads the tabs and the drawer data.
     */
    private void showCorpLocationDialog() {
        final Dialog corpDialog = new Dialog(this);
        corpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        corpDialog.setContentView(R.layout.dialog_corp_location);
        corpDialog.setCancelable(true);
        final Spinner spnCorpLocation = (Spinner) corpDialog.findViewById(R.id.spnCorpLocation);
        Button btnSubmit = (Button) corpDialog.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(view -> {
            spnCorpLocation.getSelectedItemPosition();
            if (spnCorpLocation.getSelectedItemPosition() > 0) {
                sm.saveCorpLoginId(corpResponseMessages.get(spnCorpLocation.getSelectedItemPosition() - 1).getCorpId());
                sm.saveLocationName(corpResponseMessages.get(spnCorpLocation.getSelectedItemPosition() - 1).getCorpName());
                corpDialog.dismiss();
                Log.d("Here : ", "click - - " + sm.getCorpLoginId());
                if (!sm.getCorpLoginId().equalsIgnoreCase("")) {
                    EventBus.getDefault().post(new TenderLoadEvent());
                }
                // Fresh drawer data picks up the new location name. The adapter is rebuilt only
                // inside removeOption, which runs only when the manufacturer does not match that
                // exact string.
                mExpandableListData = ExpandableListDataSource.getData(TenderTabActivity.this);
                mExpandableListTitle = new LinkedList<String>(ExpandableListDataSource.getTitles(TenderTabActivity.this));

                if (TextUtils.isEmpty(Build.MANUFACTURER) || !Build.MANUFACTURER.equals("XGD")) {
                    removeOption(getString(R.string.menu_title_report));
                }
            } else {
                Toast.makeText(this, TenderTabActivity.this.getResources().getString(R.string.please_select_location), Toast.LENGTH_SHORT).show();
            }
        });
        // The adapter wraps the shared list itself, so entries that a later fetch adds appear once
        // it is notified.
        spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_menu, list);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item_menu);
        spnCorpLocation.setAdapter(spinnerArrayAdapter);
        spnCorpLocation.setSelection(0);
        corpDialog.show();
    }
    /**
     * Requests the corporate locations for the session's corporate id and token. Retrofit delivers
     * the callbacks on the main thread. A reply code of "1" rebuilds records and labels, with
     * labels such as "Name  (ID# 7)", and opens the picker when no location is stored yet.
     */
    private void getCorpResponse() {
        Log.d("Response : ", " - - " + sm.getCorpId());
        flashpointApi.getCorpLocations(sm.getCorpId(), sm.getAPIToken()).enqueue(new retrofit2.Callback<CorpLocationResponse>() {
            @Override
            public void onResponse(Call<CorpLocationResponse> call, Response<CorpLocationResponse> response) {
                if (response.isSuccessful()) {
                    // list is cleared before the reply code is checked, so any code other than "1"
                    // leaves the spinner with no rows, not even the prompt.
                    list.clear();
                    CorpLocationResponse corpLocationResponse = response.body();
                    // A successful HTTP reply is read only through its own response code; an
                    // unsuccessful HTTP reply changes nothing.
                    if (response.body().getResponseCode().equalsIgnoreCase("1")) {
                        corpResponseMessages.clear();
                        for (int i = 0; i < corpLocationResponse.getCorpResponseMessages().size(); i++) {
                            corpResponseMessages.add(corpLocationResponse.getCorpResponseMessages().get(i));
                        }
                        list.add(getResources().getString(R.string.select_location));
                        if (!corpResponseMessages.isEmpty()) {
                            for(int j=0;j<corpResponseMessages.size();j++){
                                list.add(corpResponseMessages.get(j).getCorpName()+"  (ID# "+corpResponseMessages.get(j).getCorpId()+")");
                            }
                        }
                        Log.d("CorpLogin : ", " - - ");
                        if (sm.getCorpLoginId().equalsIgnoreCase("")){
                            showCorpLocationDialog();
                        }
                    } else {
                        corpResponseMessages.clear();
                        // The adapter only exists once the location dialog has been shown
                        if (spinnerArrayAdapter != null) {
                            spinnerArrayAdapter.notifyDataSetChanged();
                        }
                        Toast.makeText(TenderTabActivity.this, "No data available.", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<CorpLocationResponse> call, Throwable t) {
                System.out.println(">>>" + t.getMessage());
                // A failed request stops the counter and resets it. dialog is null if no progress
                // dialog was ever built, and the catch absorbs that failure.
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
     * Called by a tab fragment to store its date; the next tab change or date search sends that
     * date to all tabs.
     */
    @Override
    public void Update(String startDate) {
        this.startDate = startDate;
    }

    /**
     * Gives the name of the period of the currently selected tab, as recorded by the page
     * listener.
     */
    public String GetFlag(){
        return flag;
    }
}
