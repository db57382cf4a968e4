/*
 * Runs the main dashboard screen: a toolbar, a three-page swipeable pager of daily, weekly and
 * monthly DashboardMainFragment pages, and an end-side navigation drawer built from an expandable
 * list. onCreate reads the session timeouts, may refresh the API token, opens the modal progress
 * dialog, and wires up the pager, drawer and no-connection alert. Each page change reopens the
 * dialog, sets flag and posts a DashboardDateChangeEvent carrying startDate, which Update
 * replaces. The progress dialog and its one-second counter share dialog, mshowDialog,
 * elapsedSeconds and handler: callDialog starts the count, and hideDialog, the bandwidth callbacks
 * or the server timeout in afficher stop it. A separate one-second connectivity check runs from
 * onResume until onPause and can send the user back to SplashActivity.
 */
package com.rentevik.flashpoint.activity;

import android.app.AlertDialog;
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
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.GravityCompat;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentevik.flashpoint.R;
import com.rentevik.flashpoint.activity.fragments.DashboardMainFragment;
import com.rentevik.flashpoint.api.FlashpointApi;
import com.rentevik.flashpoint.api.FlashpointApiHelper;
import com.rentevik.flashpoint.common.CustomExpandableListAdapter;
import com.rentevik.flashpoint.common.DashboardDateChangeEvent;
import com.rentevik.flashpoint.common.ExpandableListDataSource;
import com.rentevik.flashpoint.common.ImageUtils;
import com.rentevik.flashpoint.common.SessionManager;
import com.rentevik.flashpoint.common.network.DatapointService;
import com.rentevik.flashpoint.common.network.RetrofitFactory;
import com.rentevik.flashpoint.server.Server;
import com.rentevik.flashpoint.widget.HomeViewPager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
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
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The View.OnClickListener part has an empty onClick, so it reacts to nothing; the
 * OnCallbackReceived part is Update, which stores the date the fragments work with.
 */
public class MainDashboardActivity extends AppCompatActivity implements View.OnClickListener, DashboardMainFragment.OnCallbackReceived {
    /**
     * Static and overwritten in onCreate by Long.parseLong of the session's timeout string, so a
     * non-numeric value there throws NumberFormatException during onCreate.
     */
    public static long DISCONNECT_TIMEOUT = 60000;
    public static long REFRESH_TIMER = 30000;// half a minute
    /**
     * Static, so every instance of this activity shares one count; afficher and afficherB raise it
     * each tick, and hideDialog and both bandwidth endings reset it to 0.
     */
    static int elapsedSeconds;
    /**
     * Reassigned by every callDialog call; hideDialog, afficher and the bandwidth callbacks
     * dismiss whichever instance it holds at that moment.
     */
    public Dialog dialog;
    /**
     * Tracks the selected page ("daily", "weekly" or "monthly") and is read back through GetFlag.
     */
    public String flag = "daily";
    /**
     * Lets the first updateDrawer call that finds an adapter rebuild it from the lists already
     * held; later calls reload both lists from ExpandableListDataSource instead.
     */
    public boolean isFirstTime = true;
    /**
     * Carries the one-second ticks of runnable while the progress dialog counts.
     */
    public Handler handler = new Handler();
    private DrawerLayout drawer;
    private NavigationView navigationView;
    private ExpandableListView mExpandableListView;
    private SessionManager sm;

    /**
     * Set to true only when the activity leaves for SplashActivity on purpose (Log Out or the
     * no-connection OK button), which keeps onPause from saving the power-on flag.
     */
    private Boolean moveToNext;

    private SectionsPagerTopAdapter mSectionsPagerTopAdapter;

    private TabLayout tabLayoutTop;
    private HomeViewPager mViewPagerTop;

    private Toolbar toolbar;

    private TextView backText;

    private FlashpointApi api;

    private DatapointService datapointService;
    /**
     * Built once in onCreate and reused by runnableOption and onResume; it can't be cancelled, so
     * its OK button is the only way out, and that button logs the user out.
     */
    private AlertDialog noConnectionAlert;
    /**
     * The connectivity loop: runnableOption reposts itself here every second between onResume and
     * onPause.
     */
    Handler handlerOption = new Handler();
    Runnable runnableOption = new Runnable() {
        @Override
        public void run() {
            // Only the offline case acts; coming back online doesn't hide the alert or the Offline
            // item here, that happens only in onResume.
            if (!haveNetworkConnection()) {
                if (!isFinishing()) {
                    // The isShowing check keeps one alert on screen instead of calling show on it
                    // again every second.
                    if (noConnectionAlert.isShowing() == false) {
                        noConnectionAlert.show();
                    }
                }

                // mItems stays null until onCreateOptionsMenu has run, so the catch absorbs the
                // NullPointerException from a tick that comes first.
                try {
                    mItems.setVisible(true);
                    mItems.setTitle("Offline");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // This reschedules every second, online or not, until onPause removes it; onResume
            // starts it again.
            handlerOption.postDelayed(this, 1000);
        }
    };
    /**
     * Maps each drawer group title to its child titles; a null list marks a group with no
     * children, which the group click listener sends to showLayout.
     */
    private Map<String, List<String>> mExpandableListData;
    /**
     * Group titles in display order; removeOption and updateDrawer shrink it, and positions in it
     * are the group positions the click listeners receive.
     */
    private List<String> mExpandableListTitle;
    private CustomExpandableListAdapter mExpandableListAdapter;
    /**
     * mStatus and mStatusTimer point into the dialog callDialog built most recently and are
     * replaced each time it runs.
     */
    private TextView mStatusTimer, mStatus,txtVersion;
    /**
     * The device_status action item, shown with the title Offline while the network is down and
     * hidden otherwise.
     */
    private MenuItem mItems;
    private SpannableString x;
    private TextView txtVersionInfo;
    private TextView mAlert;
    private String loginEmployee = "";
    /**
     * A second counter loop: afficherB reposts runnableB through handlerB every second, and the
     * loop ends on the first tick that finds mshowDialog false; unlike afficher it has no timeout.
     */
    Handler handlerB = new Handler();
    Runnable runnableB = new Runnable() {
        @Override
        public void run() {
            if (mshowDialog) {
                afficherB();
            }
        }
    };
    /**
     * A yyyy-MM-dd date, today's by default from onCreate, replaced through Update and sent with
     * every DashboardDateChangeEvent.
     */
    private String startDate;
    /**
     * Both speeds are in bytes per second, written on the bandwidth worker thread and read later
     * on the UI thread. If the upload isn't answered with 200, uploadSpeed keeps the value from an
     * earlier run, or 0 on the first.
     */
    float downloadSpeed;
    float uploadSpeed;

    /**
     * True while a progress dialog is counting; clearing it stops runnable and runnableB at their
     * next tick even when a post is still pending.
     */
    public boolean mshowDialog = false;
    /**
     * One tick of the progress counter; it calls afficher, which reposts this runnable, so the
     * loop lives only while mshowDialog stays true.
     */
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mshowDialog) {

                afficher();

            }
        }
    };

    /**
     * Builds and shows the help dialog with the session's location or corporate ID and a button
     * that measures network speed.
     */
    private void showHelp() {
        final Dialog d = new Dialog(this);

        d.requestWindowFeature(Window.FEATURE_NO_TITLE);

        d.setContentView(R.layout.layout_help);
        d.setCancelable(true);
        Button cancel = (Button) d.findViewById(R.id.btnClose);
        TextView Location = (TextView) d.findViewById(R.id.txtLocation);
        TextView Version = (TextView) d.findViewById(R.id.txtVersion);
        Version.setText("Version 1.1");
        TextView txtHelp = (TextView) d.findViewById(R.id.txtHelp);
        // The speed test opens the progress dialog and then runs checkBandwidth on a new thread,
        // because Android doesn't allow network I/O on the main thread; checkBandwidth closes the
        // dialog itself when it finishes.
        d.findViewById(R.id.btnSpeed).setOnClickListener(v -> {
            callDialog();
            mStatus.setText("Checking Network Speed...");
            new Thread(() -> checkBandwidth()).start();
        });

        // Corporate logins show the corporate ID and have the word Location in the help text
        // replaced by Corporate; other logins show the location ID and the text as it is.
        if (sm.isCorporateLogin() == true) {
            Log.d("Here Login : ", " - - " + sm.isCorporateLogin());
            Location.setText(sm.getCorpId());
            txtHelp.setText(txtHelp.getText().toString().replace("Location", "Corporate"));

        } else {
            Log.d("Here Login : ", " - - " + sm.isCorporateLogin());
            Location.setText(sm.getLocationId());

        }
        cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                d.dismiss();

            }
        });


        d.show();
        // Set after show so the dialog's window exists; it keeps the soft keyboard hidden while
        // help is open.
        d.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }

    /**
     * Order matters here: the session must be loaded before the timeouts are parsed, and the
     * drawer's layout params are read before setUpDrawer and written back after the margin is
     * chosen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // startDate is an instance field, so it is null on every new instance, including one
        // recreated after rotation, which therefore falls back to today's date.
        if (startDate == null || TextUtils.isEmpty(startDate))
            startDate = DateFormat.format("yyyy-MM-dd", Calendar.getInstance().getTime()).toString();


        Log.d("MainDasAct", "onCreate()");
        moveToNext = false;
        setContentView(R.layout.layout_main_dashboard);


        // Phones are locked to portrait; only devices whose isTablet resource is true may rotate.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The action bar title is blanked because back_text in the toolbar shows the screen name
        // instead.
        getSupportActionBar().setTitle("");

        api = FlashpointApiHelper.getApi();
        datapointService = RetrofitFactory.getInstance().create(DatapointService.class);


        // The timeouts below are parsed from this session's strings, so the session has to be
        // loaded first.
        sm = SessionManager.getInstance(this);
        Log.d("Logo", sm.getLogo());
        //idel timeout
        DISCONNECT_TIMEOUT = Long.parseLong(sm.getTimeOut());

        //refresh view data.
        REFRESH_TIMER = Long.parseLong(sm.getRefresh());

        // The refresh runs only when a token is already stored; the request is asynchronous and
        // its result is saved later by generateToken's callback.
        if (sm.getAPIToken() != null) {
            generateToken();
        }


        // The progress dialog opens before the pager exists and stays up until hideDialog runs or
        // afficher reaches the server_timeout count.
        callDialog();

        // The order of addFragment calls fixes the page positions 0, 1 and 2 that getPageTitle and
        // onPageSelected assume.
        mSectionsPagerTopAdapter = new SectionsPagerTopAdapter(getSupportFragmentManager());
        mSectionsPagerTopAdapter.addFragment(DashboardMainFragment.newInstance("daily"));
        mSectionsPagerTopAdapter.addFragment(DashboardMainFragment.newInstance("weekly"));
        mSectionsPagerTopAdapter.addFragment(DashboardMainFragment.newInstance("monthly"));

        // Set up the ViewPager with the sections adapter.
        tabLayoutTop = (TabLayout) findViewById(R.id.tabsTop);
        mViewPagerTop = (HomeViewPager) findViewById(R.id.viewPagerTop);
        // With three pages, a limit of 3 keeps every page's fragment alive once created instead of
        // destroying pages far from the current one.
        mViewPagerTop.setOffscreenPageLimit(3);
        mViewPagerTop.setAdapter(mSectionsPagerTopAdapter);

        tabLayoutTop.setupWithViewPager(mViewPagerTop);

        mViewPagerTop.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every page reopens the progress dialog, sets flag and posts the same startDate;
                // for example, swiping to position 1 sets flag to "weekly" and sends the event.
                // Any other position does nothing.
                switch (position) {
                    case 0:
                        callDialog();
                        flag = "daily";
                        EventBus.getDefault().post(new DashboardDateChangeEvent(startDate));
                        break;
                    case 1:
                        callDialog();
                        flag = "weekly";
                        EventBus.getDefault().post(new DashboardDateChangeEvent(startDate));
                        break;
                    case 2:
                        callDialog();
                        flag = "monthly";
                        EventBus.getDefault().post(new DashboardDateChangeEvent(startDate));
                        break;

                    default:
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // back text ----
        LinearLayout include_toolbar = (LinearLayout) findViewById(R.id.action_layout);
        // back_text lives inside the toolbar's action_layout, so it is looked up in that layout.
        backText = (TextView) include_toolbar.findViewById(R.id.back_text);

        backText.setText("Dashboard");
        // Being selected lets a TextView scroll its text when its layout uses marquee ellipsizing;
        // otherwise it has no visible effect.
        backText.setSelected(true);

        txtVersion = (TextView) findViewById(R.id.txtVersion);
        txtVersion.setText("Version 1.1");

        loginEmployee = sm.getLoginEmployee();

        drawer = (DrawerLayout) findViewById(R.id.drawer);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        mExpandableListView = (ExpandableListView) findViewById(R.id.navList);
        mExpandableListData = ExpandableListDataSource.getData(this);
        // Copied into a LinkedList so this activity can remove titles from its own list rather
        // than from what the data source returned.
        mExpandableListTitle = new LinkedList<String>(ExpandableListDataSource.getTitles(this));

        FrameLayout.LayoutParams navListLp = (FrameLayout.LayoutParams) mExpandableListView.getLayoutParams();

        setUpDrawer();

        // On phones the bottom margin is in raw pixels and chosen by density bucket: for example,
        // a 480 dpi (xxhigh) screen gets 200. Densities not listed keep the layout's margin;
        // tablets always get 80.
        if (!getResources().getBoolean(R.bool.isTablet)) {

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenDensity = metrics.densityDpi;

            if(screenDensity == DisplayMetrics.DENSITY_HIGH || screenDensity == DisplayMetrics.DENSITY_XHIGH){
                navListLp.bottomMargin = 140;
            }else if(screenDensity == DisplayMetrics.DENSITY_420 || screenDensity == DisplayMetrics.DENSITY_XXHIGH){
                navListLp.bottomMargin = 200;
            }else if(screenDensity == DisplayMetrics.DENSITY_560 || screenDensity == DisplayMetrics.DENSITY_XXXHIGH){
                navListLp.bottomMargin = 250;
            }


        } else {
            navListLp.bottomMargin = 80;
        }

        mExpandableListView.setLayoutParams(navListLp);

        // for copyright year therein.
        txtVersionInfo = (TextView) findViewById(R.id.txtVersionInfo);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        final String addedForYear = String.format(getResources().getString(R.string.home_copyright_text), year);
        txtVersionInfo.setText(addedForYear);

        noConnectionAlert = new AlertDialog.Builder(this).create();
        noConnectionAlert.setCancelable(false);
        noConnectionAlert.setTitle("Info");
        noConnectionAlert.setMessage(getResources().getString(R.string.no_connection));
        noConnectionAlert.setIcon(android.R.drawable.ic_dialog_alert);
        // OK logs the user out: it clears the login and corporate ID, sets moveToNext so onPause
        // skips the power-on flag, and replaces this screen with SplashActivity.
        noConnectionAlert.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                moveToNext = true;
                sm.setLoggedIn(false);
                sm.saveCorpLoginId("");
                startActivity(new Intent(MainDashboardActivity.this, SplashActivity.class));
                finish();
            }
        });

        if ("Standard".equals("Partner")) {
            LinearLayout bg = (LinearLayout) findViewById(R.id.background);
            ImageView logo = (ImageView) findViewById(R.id.logo);
            logo.setImageResource(R.mipmap.ic_ambev_toolbar);
            findViewById(R.id.separator).setBackgroundColor(getResources().getColor(R.color.ambev_red));
            if (bg != null) bg.setBackgroundResource(R.color.ambev_background);
            toolbar.setBackgroundResource(R.color.ambev_background);
            backText.setTextColor(getResources().getColor(R.color.ambev_red));
            tabLayoutTop.setSelectedTabIndicatorColor(getResources().getColor(R.color.ambev_red));
            tabLayoutTop.setTabTextColors(R.color.ambev_red, R.color.ambev_red);

        }

    }

    /**
     * Simulates a tap on the group with this title, so the listener from setUpDrawer runs as it
     * would for a real tap. The packed position becomes a flat list position, and subtracting the
     * first visible position gives the child view's index on screen; getChildAt returns null for a
     * group that is scrolled off screen. If no title matches, nothing happens.
     */
    private void performGroupClick(String groupTitle) {
        for (int i = 0; i < mExpandableListTitle.size(); i++) {
            if (mExpandableListTitle.get(i).equals(groupTitle)) {
                long packedPosition = ExpandableListView.getPackedPositionForGroup(i);

                int indexInFlatList = mExpandableListView.getFlatListPosition(packedPosition);

                long id = mExpandableListView.getExpandableListAdapter().getGroupId(i);

                View view = mExpandableListView.getChildAt(indexInFlatList - mExpandableListView.getFirstVisiblePosition());
                mExpandableListView.performItemClick(view, indexInFlatList, id);
                break;
            }
        }
    }

    /**
     * Like performGroupClick, but first expands the group so its children have flat positions. If
     * no child title matches, childPosition stays 0 and the group's first child is clicked.
     */
    private void performChildClick(String groupTitle, String childTitle) {
        for (int i = 0; i < mExpandableListTitle.size(); i++) {
            if (mExpandableListTitle.get(i).equals(groupTitle)) {
                mExpandableListView.expandGroup(i);
                List<String> childList = mExpandableListData.get(groupTitle);
                int childPosition = 0;
                for (int j = 0; j < childList.size(); j++) {
                    if (childList.get(j).equals(childTitle)) {
                        childPosition = j;
                        break;
                    }
                }
                long packedPosition = ExpandableListView.getPackedPositionForChild(i, childPosition);

                int indexInFlatList = mExpandableListView.getFlatListPosition(packedPosition);

                long id = mExpandableListView.getExpandableListAdapter().getChildId(i, childPosition);

                View view = mExpandableListView.getChildAt(indexInFlatList - mExpandableListView.getFirstVisiblePosition());
                mExpandableListView.performItemClick(view, indexInFlatList, id);
                break;
            }
        }
    }

    /**
     * Builds a fresh non-cancelable progress dialog on every call; its cancel button goes through
     * hideDialog, and exceptions there are swallowed.
     */
    public void callDialog() {

        dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.custom_progress_dialog);

        dialog.setCancelable(false);

        mStatus = (TextView) dialog.findViewById(R.id.status_text);
        mStatusTimer = (TextView) dialog.findViewById(R.id.progress_text);

        Button cancelButton = (Button) dialog.findViewById(R.id.cancel_btn);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    hideDialog();
                } catch (Exception e) {

                }
            }
        });
        mStatus.setText("Getting Dashboard...");

        // mshowDialog is set before the first tick so runnable's check passes.
        if (!dialog.isShowing()) {
            mshowDialog = true;

            try {
                // Showing a dialog for a finishing activity can fail with a window token error, so
                // both the isFinishing check and the try guard it.
                if (!isFinishing()) {
                    dialog.show();
                }
            } catch (Exception e) {

            }
            // This runs the first tick synchronously, so the timer text shows 0 right away and
            // elapsedSeconds becomes 1 before the first delayed repost.
            runnable.run();
        }
    }

    /**
     * Stops the progress counter: it removes any pending tick, clears the flag so a tick already
     * running won't repost, and resets the count so the next dialog starts at 0.
     */
    public void hideDialog() {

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
     * Removes only the first title that matches. When setUpDrawer calls this the adapter is still
     * null, so updateDrawer does nothing then.
     */
    private void removeOption(String optionTitle) {
        for (int i = 0; i < mExpandableListTitle.size(); i++) {
            if (mExpandableListTitle.get(i).equals(optionTitle)) {
                mExpandableListTitle.remove(i);
                break;
            }
        }
        updateDrawer();
    }

    /**
     * Does nothing until setUpDrawer has created an adapter. The first later call rebinds a new
     * adapter to the lists as they are; every call after that reloads both lists from the data
     * source, hides the report entry again on other devices, and hands the new lists to the
     * existing adapter.
     */
    public void updateDrawer() {
        if (mExpandableListAdapter != null) {

            if (isFirstTime) {
                mExpandableListAdapter = new CustomExpandableListAdapter(this, mExpandableListTitle, mExpandableListData);
                mExpandableListView.setAdapter(mExpandableListAdapter);
                mExpandableListAdapter.notifyDataSetChanged();
                isFirstTime = false;
            } else {
                mExpandableListData = ExpandableListDataSource.getData(this);
                mExpandableListTitle = new LinkedList<String>(ExpandableListDataSource.getTitles(this));
                // Build.MANUFACTURER is compared exactly, case included, with the one manufacturer
                // name that keeps the report entry.
                if (TextUtils.isEmpty(Build.MANUFACTURER) || !Build.MANUFACTURER.equals("XGD")) {
                    mExpandableListTitle.remove(getString(R.string.menu_title_report));
                }
                mExpandableListAdapter.setData(mExpandableListTitle, mExpandableListData);
            }

        }

    }


    private void setUpDrawer() {

        // The report menu entry stays only on devices whose manufacturer string equals the fixed
        // name checked here.
        if (TextUtils.isEmpty(Build.MANUFACTURER) || !Build.MANUFACTURER.equals("XGD")) {
            removeOption(getString(R.string.menu_title_report));
        }

        mExpandableListAdapter = new CustomExpandableListAdapter(this, mExpandableListTitle, mExpandableListData);
        mExpandableListView.setAdapter(mExpandableListAdapter);

        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Groups with no child list act as plain menu items: they are marked selected,
                // open their screen through showLayout and close the drawer.
                parent.smoothScrollToPosition(groupPosition);
                if (mExpandableListData.get(mExpandableListTitle.get(groupPosition)) == null) {
                    mExpandableListAdapter.setSelection(groupPosition, -1);
                    mExpandableListAdapter.notifyDataSetChanged();
                    showLayout(mExpandableListTitle.get(groupPosition));
                    drawer.closeDrawers();
                } else {

                    if (parent.isGroupExpanded(groupPosition)) {
                        parent.collapseGroup(groupPosition);
                        // Other groups toggle open or closed by hand and swap the arrow icon,
                        // which is assumed to be the third child of the adapter's RelativeLayout
                        // row; returning true stops the list from toggling the group a second
                        // time.
                        ImageView arrow = (ImageView) ((RelativeLayout) v).getChildAt(2);
                        arrow.setImageResource(R.drawable.ic_expand);
                    } else {
                        parent.expandGroup(groupPosition);
                        ImageView arrow = (ImageView) ((RelativeLayout) v).getChildAt(2);
                        arrow.setImageResource(R.drawable.ic_collapse);
                    }

                }
                return true;
            }

        });

        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The child's title picks the screen in showChildLayout; the selection is marked
                // in the adapter before the drawer closes.
                String selectedItem = mExpandableListData.get(mExpandableListTitle.get(groupPosition)).get(childPosition).toString();
                Log.d("Main Child: ", " - - " + mExpandableListTitle.size());

                mExpandableListAdapter.setSelection(groupPosition, childPosition);
                mExpandableListAdapter.notifyDataSetChanged();
                showChildLayout(selectedItem);

                drawer.closeDrawers();
                return false;
            }
        });


        // Runs once, on the list's first layout, when the rows exist and can be clicked; the
        // listener removes itself so later layouts don't click again.
        mExpandableListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                performGroupClick("Ticket Dashboard");
                mExpandableListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

        });

    }

    /**
     * Opens the screen for a drawer child title; this activity stays in the back stack, and titles
     * not listed are ignored.
     */
    private void showChildLayout(String childTitle) {
        switch (childTitle) {
            case "Ticket Dashboard": {
                startActivity(new Intent(MainDashboardActivity.this, DashboardActivity.class));
                break;
            }
            case "Revenue": {
                startActivity(new Intent(MainDashboardActivity.this, RevenueActivity.class));
                break;
            }
            case "Tenders": {
                startActivity(new Intent(MainDashboardActivity.this, TenderTabActivity.class));
                break;
            }
            case "Employee": {
                startActivity(new Intent(MainDashboardActivity.this, ServerActivity.class));
                break;
            }
            case "Items": {
                startActivity(new Intent(MainDashboardActivity.this, ItemsActivity.class));
                break;
            }

        }
    }

    /**
     * Handles drawer groups that have no children. Dashboard does nothing, Messages opens only for
     * non-corporate logins, Reports opens ReportActivity and finishes this screen for either login
     * kind, and Log Out clears the session the same way the no-connection alert does.
     */
    private void showLayout(String groupTitle) {
        switch (groupTitle) {
            case "Dashboard":
                break;
            case "Messages": {
                if (!sm.isCorporateLogin()) {
                    startActivity(new Intent(MainDashboardActivity.this, MainActivity.class));
                }

                break;
            }
            case "Reports": {
                if (!sm.isCorporateLogin()) {
                    startActivity(new Intent(MainDashboardActivity.this, ReportActivity.class));
                    finish();
                } else {

                    startActivity(new Intent(MainDashboardActivity.this, ReportActivity.class));
                    finish();
                }
                break;
            }

            case "Help": {
                showHelp();
                break;
            }

            case "Log Out":
                moveToNext = true;
                sm.setLoggedIn(false);
                sm.saveCorpLoginId("");
                startActivity(new Intent(MainDashboardActivity.this, SplashActivity.class));
                finish();
                break;
        }
    }

    /**
     * When online, hides the Offline item and starts the connectivity loop by calling
     * runnableOption directly, which then reposts itself. When offline it shows the alert and the
     * loop is not started.
     */
    @Override
    protected void onResume() {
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
        // Stops the connectivity loop so it doesn't run while the screen is hidden; onResume
        // restarts it.
        handlerOption.removeCallbacks(runnableOption);


        // savePowerOn("Yes") is skipped only when the activity is leaving on purpose through
        // logout.
        if (!moveToNext) {
            sm.savePowerOn("Yes");
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_flashpoint, menu);
        // Kept in mItems so the connectivity loop and onResume can show or hide the Offline status
        // later.
        mItems = menu.findItem(R.id.device_status);

        if (haveNetworkConnection()) {
            mItems.setVisible(false);
        }

        if ("Standard".equals("Partner")) {

            SpannableString loggedEmployeeStr = new SpannableString(loginEmployee);
            loggedEmployeeStr.setSpan(new ForegroundColorSpan(Color.RED), 0, loggedEmployeeStr.length(), 0);

            MenuItem name = menu.findItem(R.id.name);
            name.setTitle(loggedEmployeeStr);

            MenuItem datechange = menu.findItem(R.id.calendar);
            Drawable wrapped = DrawableCompat.wrap(datechange.getIcon());
            DrawableCompat.setTint(wrapped, ContextCompat.getColor(this, R.color.ambev_red));
            datechange.setIcon(wrapped);

            MenuItem refresh = menu.findItem(R.id.refresh);
            Drawable wrapped1 = DrawableCompat.wrap(refresh.getIcon());
            DrawableCompat.setTint(wrapped1, ContextCompat.getColor(this, R.color.ambev_red));
            refresh.setIcon(wrapped1);

            MenuItem drawer = menu.findItem(R.id.menu_drawer);
            Drawable wrapped2 = DrawableCompat.wrap(drawer.getIcon());
            DrawableCompat.setTint(wrapped2, ContextCompat.getColor(this, R.color.ambev_red));
            drawer.setIcon(wrapped2);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_drawer) {
            // open drawer here.
            drawer.openDrawer(GravityCompat.END);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true if any network whose type name is WIFI, MOBILE or ETHERNET (case-insensitive)
     * is connected; for example, Wi-Fi down and mobile up gives true. Networks of any other type
     * are ignored.
     */
    private boolean haveNetworkConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean connectedWifi = false;
        boolean connectedMobile = false;
        boolean connectedEthernet = false;
        for (NetworkInfo ni : cm.getAllNetworkInfo()) {

            if (ni.getTypeName().equalsIgnoreCase("WIFI"))

                if (ni.isConnected())

                    connectedWifi = true;

            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))

                if (ni.isConnected())

                    connectedMobile = true;

            if (ni.getTypeName().equalsIgnoreCase("ETHERNET"))

                if (ni.isConnected())

                    connectedEthernet = true;

        }

        return connectedWifi || connectedMobile || connectedEthernet;
    }

    /**
     * Shows the current count, advances it and always reposts runnableB; runnableB decides whether
     * the loop goes on.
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
    }

    /**
     * Shows the count, advances it, and on the tick that brings it to the server_timeout resource
     * stops the loop. With a limit of N, the text runs 0 to N-1 and the N-th tick ends it, so the
     * first tick from callDialog counts.
     */
    public void afficher() {
        if (mStatusTimer != null)
            mStatusTimer.setText("" + elapsedSeconds);
        elapsedSeconds++;

        if (elapsedSeconds >= getResources().getInteger(R.integer.server_timeout)) {
            handler.removeCallbacks(runnable);
            mshowDialog = false;
            try {
                dialog.dismiss();
            } catch (Exception e) {

            }
            // On timeout the progress dialog gives way to a non-cancelable server error dialog
            // whose button returns to SplashActivity and finishes this screen.
            final Dialog d = new Dialog(this);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.setContentView(R.layout.custom_alert_dialog);
            d.setCancelable(false);

            TextView title = (TextView) d.findViewById(R.id.alert_text);
            title.setText(getResources().getString(R.string.server_error_message));

            Button button = (Button) d.findViewById(R.id.alert_button);

            if ("Standard".equals("Partner")) {
                button.setBackgroundColor(getResources().getColor(R.color.ambev_button));
            }

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        d.dismiss();
                        startActivity(new Intent(MainDashboardActivity.this, SplashActivity.class));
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


    @Override
    public void onClick(View v) {

    }

    // function for bandwidth.


    private void checkBandwidth() {
        // Runs on a worker thread: it times the download of a fixed image to a private temp file,
        // times an upload of the bundled sample image, then posts to the UI thread to close the
        // progress dialog and show both speeds.
        try {
            URL url = new URL("http://www.vendor.example/images/corporate_image_header/e12064b6d3d6e1f7b987d9aae56a8f3d-.jpg");
            HttpURLConnection conection = (HttpURLConnection) url.openConnection();
            // A response other than 200 skips the whole test and just closes the progress dialog.
            if (conection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // The timer starts after the response code is known, so connecting and waiting for
                // headers are not counted.
                long startTime = new Date().getTime();
                InputStream input = conection.getInputStream();
                // The same file in the app-private temp directory is overwritten on every run.
                File file = new File(this.getDir("temp", Context.MODE_PRIVATE), "file.bin");
                OutputStream output = new FileOutputStream(file);

                int bytesRead = 0;
                byte[] buffer = new byte[1024];
                // read returns -1 at end of stream, so the loop copies until the body is
                // exhausted.
                while ((bytesRead = input.read(buffer)) > 0) {
                    output.write(buffer, 0, bytesRead);
                }
                output.close();
                long endTime = new Date().getTime();
                conection.disconnect();
                // The file's length is the number of bytes actually received. If timeDiff is 0,
                // the float division yields Infinity instead of throwing.
                long filesize = file.length();
                long timeDiff = endTime - startTime;
                // Speed is in bytes per second, from the bytes actually read. For example, 40960
                // bytes over 2000 ms gives 20480.
                downloadSpeed = (float) filesize / ((float) (timeDiff) / 1000);

                // The token goes in the query string, and the path segment comes from
                // Server.controlPoint_quickVer.
                String url2 = "https://www.vendor.example/" + Server.controlPoint_quickVer
                        + "/insert_speed_test_image.php?token=" + sm.getAPIToken();

                HttpClient client = new DefaultHttpClient();
                final HttpPost post = new HttpPost(url2);
                // Only the connection timeout is set, at 30000 ms.
                HttpConnectionParams.setConnectionTimeout(client.getParams(), 30000);

                List<NameValuePair> nameParams = new ArrayList<NameValuePair>();
                Bitmap icon = BitmapFactory.decodeResource(getResources(),
                        R.drawable.sample);

                // The sample image is sent base64-encoded in the image form field.
                nameParams.add(new BasicNameValuePair("image", ImageUtils.encodeImageToBase64(icon)));

                // A URL-encoded form has a known content length, which the upload speed
                // calculation below divides by.
                UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(nameParams);

                post.setEntity(entityRequest);
                Log.d("data", post.getEntity().toString());
                long startTimeUp = new Date().getTime();
                HttpResponse response = client.execute(post);
                Log.d("POST", "Http Response:" + response.getStatusLine().getStatusCode());
                // uploadSpeed is set only when the server answers 200 and its body is read without
                // error.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    InputStream in = response.getEntity().getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder str = new StringBuilder();
                    String line = null;
                    try {
                        while ((line = reader.readLine()) != null) {
                            str.append(line);
                        }
                        long endTimeUp = new Date().getTime();
                        long timeDiffUp = endTimeUp - startTimeUp;
                        // Upload time runs from just before execute until the whole response body
                        // has been read, so server time is included. The size is the posted form's.
                        uploadSpeed = (float) post.getEntity().getContentLength() / ((float) (timeDiffUp) / 1000);
                    } catch (Exception e) {
                    }

                }
                // The results go back on the UI thread, because dialogs and views may only be
                // touched there; the first steps do what hideDialog does.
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
                            // Each speed in bytes per second is shown in megabits per second
                            // (* 8 / 1000000). For example, 250000 shows as 2, with at most two
                            // decimals.
                            float downloadMbps = downloadSpeed * 8 / 1000000f;
                            float uploadMbps = uploadSpeed * 8 / 1000000f;

                            // DecimalFormat uses the device locale, so grouping and the decimal
                            // separator follow it.
                            final DecimalFormat df = new DecimalFormat();
                            df.setMaximumFractionDigits(2);

                            AlertDialog.Builder alert = new AlertDialog.Builder(MainDashboardActivity.this);
                            alert.setMessage("Current Network Download Speed: "
                                    + df.format(downloadMbps) + " Mbps\n" + "Current Network Upload Speed: "
                                    + df.format(uploadMbps) + " Mbps");
                            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            });
                            alert.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(MainDashboardActivity.this,
                                    "Something is wrong, Please try again.",
                                    Toast.LENGTH_SHORT).show();
                        }

                    }
                });

            } else {
                runOnUiThread(() -> hideDialog());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure ends up here, and a non-200 download is stopped above the same way. Only
            // the progress dialog is cleared, and no speed is shown.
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
     * A FragmentPagerAdapter backed by a plain list; the fragments' order in the list is their
     * page order.
     */
    public class SectionsPagerTopAdapter extends FragmentPagerAdapter {


        private final List<Fragment> mFragmentList = new ArrayList<>();


        public SectionsPagerTopAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override

        public Fragment getItem(int position) {

            // An index outside the list throws IndexOutOfBoundsException; FragmentPagerAdapter
            // calls this only for pages its fragment manager doesn't already hold.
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

            // This changes only the list; the pager sees the new count only after
            // notifyDataSetChanged is called.
            mFragmentList.remove(fragment);
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Titles are fixed by position, not taken from the fragments; any position past 2 has
            // no title.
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

    /**
     * Requests a new API token asynchronously; the UI doesn't wait for it, and a network failure
     * is ignored.
     */
    private void generateToken() {
        datapointService = RetrofitFactory.getInstance().create(DatapointService.class);
        datapointService.generateToken().enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {

                    JSONObject jsonObject = null;
                    try {
                        // The body is parsed as JSON; only a ResponseCode of 1 stores
                        // ResponseMessage as the new token, so any other code leaves the stored
                        // token as it was.
                        jsonObject = new JSONObject(response.body());

                        int responseCode = jsonObject.getInt("ResponseCode");
                        if (responseCode == 1) {
                            sm.saveAPIToken(jsonObject.getString("ResponseMessage"));
                        }
                    } catch (JSONException e) {
                        // Malformed JSON or missing keys are logged and the stored token is kept.
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }


    /**
     * Only stores the date; nothing is reloaded here, and the next page change posts it in a
     * DashboardDateChangeEvent.
     */
    @Override
    public void Update(String date) {
        startDate = date;
    }
    /**
     * Returns the flag of the page selected most recently, "daily" before any page change.
     */
    public String GetFlag(){
        return flag;
    }
}
