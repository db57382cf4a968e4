/*
 * Shows a date-filtered list of report locations, fetches one location's report as HTML and prints
 * it as an image on the device printer, beside a navigation drawer, a help dialog with a network
 * speed test, and offline detection. onCreate wires the views, the drawer and the printer, then
 * opens the Reports group, which calls getReports to fill the shared locations list behind the
 * adapter. Tapping a location builds a progress dialog, requests the HTML, loads it into the
 * off-screen WebView wv and posts printRun, which draws wv into a bitmap and prints it. Every long
 * operation shares one progress counter: runnable calls afficher once per second while mshowDialog
 * is true, and each completion path clears the flag, removes the callbacks and resets
 * elapsedSeconds.
 */
package com.rentevik.flashpoint.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvovan.oaf.apiv3.APIProxy;
import com.dorvovan.oaf.apiv3.DeviceEngine;
import com.dorvovan.oaf.apiv3.device.printer.AlignEnum;
import com.dorvovan.oaf.apiv3.device.printer.OnPrintListener;
import com.dorvovan.oaf.apiv3.device.printer.Printer;
import com.rentevik.flashpoint.R;
import com.rentevik.flashpoint.adapters.CorporateLocationAdapter;
import com.rentevik.flashpoint.api.FlashpointApi;
import com.rentevik.flashpoint.api.FlashpointApiHelper;
import com.rentevik.flashpoint.common.CustomExpandableListAdapter;
import com.rentevik.flashpoint.common.ExpandableListDataSource;
import com.rentevik.flashpoint.common.ImageUtils;
import com.rentevik.flashpoint.common.LocationEntity;
import com.rentevik.flashpoint.common.SessionManager;
import com.rentevik.flashpoint.common.network.DatapointService;
import com.rentevik.flashpoint.common.network.RetrofitFactory;
import com.rentevik.flashpoint.pojos.CorporateLocationResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportActivity extends AppCompatActivity implements View.OnClickListener {
    private SessionManager sessionManager;
    private SpannableString x;
    private String loginEmployee = "";
    Display display = null;
    Point size = new Point();
    private FlashpointApi api;

    public static TextView txtMessageInfo;
    private TextView txtVersion, txtVersionInfo, txtDate;
    private TextView txtLocationInfo;
    private ImageView imgCalendar;
    private EditText edtSearch;

    private CorporateLocationAdapter locationAdapter;
    private RecyclerView listLocations;
    private ArrayList<LocationEntity> locations = new ArrayList<>();
    private WebView wv;
    private LinearLayout layoutLocation, layoutLocationList;
    private DatapointService datapointService;
    private Dialog dialog;
    private TextView backText;
    private DeviceEngine deviceEngine;
    private Printer printerExadigm;

    private String TAG = "ReportActivity";
    private StringBuilder ingenicoTestResult = new StringBuilder();

    /**
     * Runs 3 s after the report HTML is loaded into wv. It first stops the shared progress timer
     * and closes the progress dialog, then draws the WebView into a bitmap and sends it to the
     * printer.
     */
    private Runnable printRun = new Runnable() {
        @Override
        public void run() {

            // Removing the pending tick and clearing mshowDialog together stop afficher; if only
            // one were done, a tick already queued could still post the next one.
            handler.removeCallbacks(runnable);
            mshowDialog = false;
            elapsedSeconds = 0;
            if (dialog != null) {
                dialog.dismiss();
            }
            // Draws the loaded WebView at a fixed width, so printed content is whatever fits that
            // width.
            Bitmap b = createBitmapFromView(wv);
            // initPrinter comes first so each print job starts from a fresh printer state before
            // the spacing and the image are queued, and startPrint comes last.
            printerExadigm.initPrinter();
            printerExadigm.setLetterSpacing(5);
            printerExadigm.appendImage(b, AlignEnum.CENTER);
            // The print result arrives through this listener and is only logged on the UI thread;
            // no user message depends on it.
            printerExadigm.startPrint(true, new OnPrintListener() {
                @Override
                public void onPrintResult(final int i) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("Exadigm Print Result:", "" + i);
                        }
                    });
                }
            });
            // Reads the status right after startPrint is called and shows the out-of-paper toast
            // when it equals -1005.
            if (printerExadigm.getStatus() == -1005) {
                Toast.makeText(ReportActivity.this, "Out of paper", Toast.LENGTH_SHORT).show();
            }
        }
    };


    private TextView mAlert;
    private AlertDialog noConnectionAlert;
    private Boolean moveToNext;
    private Toolbar toolbar;
    private DrawerLayout drawer;
    private NavigationView navigationView;
    private ExpandableListView mExpandableListView;
    private CustomExpandableListAdapter mExpandableListAdapter;
    private List<String> mExpandableListTitle;
    private Map<String, List<String>> mExpandableListData;

    /**
     * Both defaults are overwritten in onCreate from the session values, which are parsed as
     * milliseconds with Long.parseLong, so the stored strings must be plain numbers or onCreate
     * throws NumberFormatException.
     */
    public static long DISCONNECT_TIMEOUT = 1 * 60000; //1 min
    public static long REFRESH_TIMER = 30 * 1000; //30 sec

    float downloadSpeed;
    /**
     * Static progress counter shared by afficher, afficherB and every place that stops a progress
     * dialog; each of those resets it to 0 so the next dialog starts counting from zero.
     */
    static int elapsedSeconds;
    float uploadSpeed;
    private MenuItem mItems;
    /**
     * Time of the last accepted refresh tap, from SystemClock.elapsedRealtime, used to ignore taps
     * less than a second apart.
     */
    private long lastClickMillis;


    private TextView mStatus, mStatusTimer;
    private Handler handler = new Handler();

    /**
     * One progress tick: it only calls afficher while mshowDialog is true, so clearing the flag
     * stops the chain even if a tick was already posted.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mshowDialog) {
                afficher();
            }
        }
    };
    /**
     * Gate for the progress tick chain; set to true just before runnable.run() starts counting and
     * cleared on every success, failure, cancel and timeout path.
     */
    boolean mshowDialog = false;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("ReportAct", "onCreate()");

        // moveToNext stays false until the screen is left on purpose (splash, logout,
        // no-connection OK), which tells onPause not to record a power-on state.
        moveToNext = false;
        setContentView(R.layout.layout_reports);

        // Phones are locked to portrait; tablets keep rotating, which is also why the drawer
        // margin below differs for tablets.
        if (!this.getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        LinearLayout layout = findViewById( R.id.action_layout);
        backText = layout.findViewById(R.id.back_text);
        backText.setText("Reports");
        backText.setSelected(true);

        txtMessageInfo = findViewById(R.id.txtMessageInfo);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        layoutLocation = findViewById(R.id.layoutLocation);
        layoutLocationList = findViewById(R.id.layoutLocationList);
        listLocations = findViewById(R.id.listLocations);
        listLocations.setLayoutManager(new LinearLayoutManager(this));
        // Adds a 2-pixel gap under every location row; see VerticalSpaceItemDecoration.
        listLocations.addItemDecoration(new VerticalSpaceItemDecoration(2));
        listLocations.setItemAnimator(new DefaultItemAnimator());

        txtVersion = findViewById(R.id.txtVersion);
        txtVersion.setText("Version 1.1");

        txtVersionInfo = findViewById(R.id.txtVersionInfo);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        txtVersionInfo.setText(String.format(getResources().getString(R.string.home_copyright_text), thisYear));

        edtSearch = findViewById(R.id.edtSearch);
        txtDate = findViewById(R.id.chosen_date);
        imgCalendar = findViewById(R.id.calendar);

        // Each keystroke passes the whole search text to the adapter's filter, so clearing the
        // field shows all loaded locations again.
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only onTextChanged does work; the other two callbacks are required by
                // TextWatcher and left empty.
                if (locationAdapter != null) {
                    locationAdapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Starts the date field at today in yyyy-MM-dd form. Calendar months are zero-based, so
        // month index 2 becomes 3 and is padded to 03, and day 5 is padded to 05; showDateDialog
        // and the report requests rely on this exact format.
        final Calendar c = Calendar.getInstance();
        int month = c.get(Calendar.MONTH) + 1;
        String dtMonth = month < 10 ? "0" + month : String.valueOf(month);
        int date = c.get(Calendar.DAY_OF_MONTH);
        String dtDate = date < 10 ? "0" + date : String.valueOf(date);
        // The text of txtDate is the single source of the selected date: the picker reads it back,
        // and both report requests send it as their date value.
        txtDate.setText(c.get(Calendar.YEAR) + "-" + dtMonth + "-" + dtDate);
        txtDate.refreshDrawableState();

        txtDate.setOnClickListener(this);
        imgCalendar.setOnClickListener(this);


        drawer = findViewById(R.id.drawer);
        navigationView = (NavigationView) findViewById(R.id.nav_view);

        mExpandableListView = findViewById(R.id.navList);
        mExpandableListData = ExpandableListDataSource.getData(this);
        mExpandableListTitle = new LinkedList<>(ExpandableListDataSource.getTitles(this));
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mExpandableListView.getLayoutParams();
        setUpDrawer();

        getSupportActionBar().setTitle(Html.fromHtml(""));

        display = getWindowManager().getDefaultDisplay();
        display.getSize(size);

        // Tapping the action bar area goes back to SplashActivity unless the back label reads
        // History; moveToNext is set first so onPause does not save the power-on flag while
        // leaving.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView textView = layout.findViewById(R.id.back_text);
                // backText is set to Reports earlier in onCreate, so with that label the tap takes
                // the else branch.
                if (!TextUtils.isEmpty(textView.getText()) && textView.getText().toString().equals("History")) {

                } else {
                    moveToNext = true;
                    startActivity(new Intent(ReportActivity.this, SplashActivity.class));
                    finish();
                }
            }
        });

        api = FlashpointApiHelper.getApi();

        datapointService = RetrofitFactory.getInstance().create(DatapointService.class);

        sessionManager = SessionManager.getInstance(this);
        // These two values replace the class defaults for every ReportActivity, because the fields
        // are static.
        DISCONNECT_TIMEOUT = Long.parseLong(sessionManager.getTimeOut());
        REFRESH_TIMER = Long.parseLong(sessionManager.getRefresh());
        backgroundThread.start();

        // The printer is only obtained when Build.MANUFACTURER is exactly XGD; printRun uses
        // printerExadigm without a null check, so it is only reached after this branch has run.
        if (!TextUtils.isEmpty(Build.MANUFACTURER) && Build.MANUFACTURER.equals("XGD")) {
            deviceEngine = APIProxy.getDeviceEngine();
            printerExadigm = deviceEngine.getPrinter();
        }

        // The WebView is created in code and never attached to the layout; it exists only to
        // render report HTML that createBitmapFromView then draws off screen.
        wv = new WebView(ReportActivity.this);

        // The adapter keeps the same locations list that getReports clears and refills, so
        // notifyDataSetChanged is enough to show new results.
        locationAdapter = new CorporateLocationAdapter(locations);
        listLocations.setAdapter(locationAdapter);

        // Tapping a location runs the print flow: show a progress dialog with a running seconds
        // counter, fetch that location's report HTML, load it into wv, then print it through
        // printRun.
        locationAdapter.setOnLocationItemClickListener(new CorporateLocationAdapter.OnLocationItemClickListener() {
            @Override
            public void onLocationClicked(LocationEntity location) {
                // Printing is only supported on XGD devices
                if (!TextUtils.isEmpty(Build.MANUFACTURER) && !Build.MANUFACTURER.equals("XGD")) {
                    return;
                }

                // A new Dialog is built on every tap and stored in the shared dialog field, so
                // later dismiss calls act on the most recently built dialog.
                dialog = new Dialog(ReportActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_progress_dialog);
                dialog.setCancelable(false);

                mStatus = (TextView) dialog.findViewById(R.id.status_text);
                mStatusTimer = (TextView) dialog.findViewById(R.id.progress_text);

                Button btnCancel = (Button) dialog.findViewById(R.id.cancel_btn);
                // Cancel stops the progress counter and closes the dialog; the report request
                // itself keeps running and its callback still runs.
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            mshowDialog = false;
                            handler.removeCallbacks(runnable);
                            elapsedSeconds = 0;
                            dialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
                });

                mStatus.setText("Printing Report...");

                // runnable.run() makes the first tick at once, showing 0, and afficher then
                // reschedules every second until stopped or timed out.
                try {
                    if (!isFinishing()) {
                        dialog.show();
                        mshowDialog = true;
                        runnable.run();
                    }
                } catch (Exception e) {
                }

                // The location id and API token are URL-encoded; the pin value is the literal CORP
                // and the date is the current text of txtDate in yyyy-MM-dd form.
                String reportUrl = "https://www.reports.example/APIAPPS/flashpoint/v01/dp_get_report.php" + "?location_id=" + URLEncoder.encode(location.getId()) + "&token=" + URLEncoder.encode(sessionManager.getAPIToken()) +
                        "&pin=" + "CORP" + "&date=" + txtDate.getText().toString();
                // Log the URL without the API token
                Log.d("reportUrl", reportUrl.substring(0, reportUrl.indexOf("&token=")));
                // callDPAPI takes the full URL and returns the body as a String; the callback is
                // delivered on the main thread, so it may touch wv and the handlers.
                datapointService.callDPAPI(reportUrl).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        String html =  "";
                        if (response.isSuccessful()) {
                            html = response.body();
                        } else {
                            // A failed HTTP status is handled as a network failure: nothing is
                            // loaded or printed.
                            onFailure(call, new IOException("HTTP " + response.code()));
                            return;
                        }
                        System.out.println("HTML>> " + html);
                        // loadDataWithBaseURL replaces whatever the WebView showed before, so each
                        // print shows only the latest response.
                        wv.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                        // The 3000 ms delay gives the WebView time to load and lay out the HTML
                        // before printRun measures and draws it; the progress counter keeps
                        // running during this wait.
                        handler.postDelayed(printRun, 3000);
                    }

                    // A network failure does not print anything; it only stops the progress
                    // counter and closes the dialog, and any exception from dismiss is ignored.
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        System.out.println(t.getMessage());
                        handler.removeCallbacks(runnable);
                        mshowDialog = false;
                        elapsedSeconds = 0;
                        try {
                            dialog.dismiss();
                        } catch (Exception e1) {

                        }
                    }
                });
            }
        });

        // On phones the drawer list's bottom margin is chosen by screen density, e.g.
        // DENSITY_XXHIGH or DENSITY_420 gives 200 and DENSITY_560 or DENSITY_XXXHIGH gives 250;
        // low, medium and TV density, and any density not listed, keep the layout's own margin.
        if (!this.getResources().getBoolean(R.bool.isTablet)) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int density = metrics.densityDpi;
            switch (density) {
                case DisplayMetrics.DENSITY_LOW:
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    break;
                case DisplayMetrics.DENSITY_TV:
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    // The margin values are raw pixels written into FrameLayout.LayoutParams, so
                    // they are not scaled by density.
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
            // Tablets skip the density switch and always use an 80-pixel bottom margin.
            layoutParams.bottomMargin = 80;
        }

        mExpandableListView.setLayoutParams(layoutParams);

        // After recreation the group click has to wait for the drawer list's first layout, because
        // performGroupClick looks up the on-screen row; the listener removes itself so it runs
        // only once.
        if (savedInstanceState != null) {
            mExpandableListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Reads a showReports flag from the saved state; when it is absent, getBoolean
                    // returns false and no group is clicked.
                    if (savedInstanceState.getBoolean("showReports")) {
                        performGroupClick(getString(R.string.menu_title_report));
                    }
                    mExpandableListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        } else {
            // On a fresh start the stored punch status selects which drawer group to open: In
            // opens attendance, Shift or Not Required opens Reports, and Out asks first. Each
            // branch clears the stored status so the redirect happens only once.
            if (sessionManager.getPunchStatus().equalsIgnoreCase("In")) {
                performGroupClick(getString(R.string.menu_title_attandance));
                sessionManager.savePunchStatus("");
                return;
            } else if (sessionManager.getPunchStatus().equalsIgnoreCase("Shift") || sessionManager.getPunchStatus().equalsIgnoreCase("Not Required")) {
                performGroupClick(getString(R.string.menu_title_report));
                sessionManager.savePunchStatus("");
                return;
            } else if (sessionManager.getPunchStatus().equalsIgnoreCase("Out")) {
                // The dialog is asynchronous, so the status is cleared just after show() and
                // before the user answers; Yes opens attendance and No opens Reports.
                new AlertDialog.Builder(ReportActivity.this)
                        .setMessage("Would you like to punch out?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                performGroupClick(getString(R.string.menu_title_attandance));
                                sessionManager.savePunchStatus("");
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                performGroupClick(getString(R.string.menu_title_report));
                            }
                        }).show();
                sessionManager.savePunchStatus("");
                return;
            } else if (getIntent().getBooleanExtra("showReports", false)) {
                // Only when the activity was started with showReports and the location layout is
                // visible is the Reports group clicked here.
                if (layoutLocation.getVisibility() == View.VISIBLE) {
                    performGroupClick(getString(R.string.menu_title_report));
                }
            }
        }

        // The no-connection alert cannot be cancelled; its only button logs the session out and
        // returns to SplashActivity, and runnableOption and onResume show it whenever no network
        // is found.
        noConnectionAlert = new AlertDialog.Builder(this).create();
        noConnectionAlert.setCancelable(false);
        noConnectionAlert.setTitle("Info");
        noConnectionAlert.setMessage(getResources().getString(R.string.no_connection));
        noConnectionAlert.setIcon(android.R.drawable.ic_dialog_alert);
        // OK clears the logged-in flag and the corporate login id before leaving, so the splash
        // screen starts from a logged-out session.
        noConnectionAlert.setButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                moveToNext = true;
                sessionManager.setLoggedIn(false);
                sessionManager.saveCorpLoginId("");
                Intent intent = new Intent(ReportActivity.this, SplashActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // On devices whose manufacturer is set but is not XGD, a one-time notice with the
        // no_printer message is shown; location taps on those devices return early and print
        // nothing.
        if (!TextUtils.isEmpty(Build.MANUFACTURER) && !Build.MANUFACTURER.equals("XGD")) {
            new AlertDialog.Builder(ReportActivity.this)
                    .setCancelable(false)
                    .setMessage(R.string.no_printer)
                    .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
                    .show();
        }
    }

    /**
     * Loads the locations for the selected date into the list. A progress dialog with the shared
     * seconds counter is shown while the request runs, and every result path stops the counter and
     * closes the dialog.
     */
    private void getReports() {
        // A progress dialog still showing means its request is running; building another here
        // would overwrite the shared field and leave that dialog on screen.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new Dialog(ReportActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_progress_dialog);
        dialog.setCancelable(false);

        mStatus = (TextView) dialog.findViewById(R.id.status_text);
        mStatusTimer = (TextView) dialog.findViewById(R.id.progress_text);

        Button btnCancel = (Button) dialog.findViewById(R.id.cancel_btn);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        mStatus.setText("Getting Reports...");

        // A freshly built Dialog is not yet showing, so this block runs on each call;
        // runnable.run() starts the counter even if the activity is finishing and the dialog is
        // not shown.
        if (!dialog.isShowing()) {
            mshowDialog = true;
            if (!isFinishing()) {
                dialog.show();
            }
            runnable.run();
        }

        Call<CorporateLocationResponse> responseCall;
        // Corporate logins ask by employee id with an empty location id, other logins ask by
        // location id with an empty employee id; both pass the API token and the selected date.
        if (sessionManager.isCorporateLogin()) {
            responseCall = api.getCorporateLocations(sessionManager.getAPIToken(), sessionManager.getEmpId(), txtDate.getText().toString(), "");
        } else {
            responseCall = api.getCorporateLocations(sessionManager.getAPIToken(), "", txtDate.getText().toString(), sessionManager.getLocationId());
        }

        // The callback runs on the main thread, so it updates the list and the views directly.
        responseCall.enqueue(new Callback<CorporateLocationResponse>() {
            @Override
            public void onResponse(Call<CorporateLocationResponse> call, Response<CorporateLocationResponse> response) {
                handler.removeCallbacks(runnable);
                mshowDialog = false;
                elapsedSeconds = 0;

                if (dialog != null) {
                    dialog.dismiss();
                }

                System.out.println(response.body());

                try {
                    if (response.isSuccessful()) {
                        ArrayList<LocationEntity> arrayList = response.body().getLocationArrayList();

                        // The list is cleared only after a successful response; on failure the old
                        // rows stay on screen.
                        locations.clear();
                        Log.d("Report :", " - - " + arrayList.size());
                        // An empty result shows txtMessageInfo instead of rows; a non-empty one
                        // hides it and copies all entries into the shared list.
                        if (!arrayList.isEmpty()) {
                            txtMessageInfo.setVisibility(View.GONE);
                            locations.addAll(arrayList);
                        } else {
                            txtMessageInfo.setVisibility(View.VISIBLE);
                        }
                        locationAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // On failure only the progress state is reset; the list keeps its current contents and
            // no message is shown.
            @Override
            public void onFailure(Call<CorporateLocationResponse> call, Throwable t) {
                System.out.println(t.getMessage());
                handler.removeCallbacks(runnable);
                mshowDialog = false;
                elapsedSeconds = 0;

                try {
                    dialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both the date text and the calendar icon open the same date picker; no other view is
        // registered with this listener.
        switch (v.getId()) {
            case R.id.chosen_date:
            case R.id.calendar:
                showDateDialog();
                break;
        }
    }

    /**
     * Opens a date picker set to the date currently shown and, once a date is picked, triggers
     * getReports through dateSetListener. The split needs the yyyy-MM-dd text set by onCreate or
     * dateSetListener; any other text makes parseInt throw.
     */
    private void showDateDialog() {
        String dateTxt = txtDate.getText().toString();
        String[] dateTxtArr = dateTxt.split("-");
        int mYear = Integer.parseInt(dateTxtArr[0]);
        // DatePickerDialog takes a zero-based month, so text month 03 becomes index 2.
        int mMonth = Integer.parseInt(dateTxtArr[1]) - 1;
        int mDay = Integer.parseInt(dateTxtArr[2]);

        DatePickerDialog dpd = new DatePickerDialog(ReportActivity.this,
                dateSetListener, mYear, mMonth, mDay);

        // Allow picking dates up to the end of tomorrow
        Calendar calendar = Calendar.getInstance();
        // Moving to tomorrow and then setting 23:59:59 makes the whole of tomorrow selectable
        // while later days stay disabled.
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        dpd.getDatePicker().setMaxDate(calendar.getTimeInMillis());

        dpd.show();
    }

    /**
     * Writes the picked date back into txtDate as zero-padded yyyy-MM-dd and reloads the list for
     * it; monthOfYear arrives zero-based, so index 0 becomes 01.
     */
    final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            monthOfYear += 1;
            String dtMonth = monthOfYear < 10 ? "0" + monthOfYear : String.valueOf(monthOfYear);
            String dtDate = dayOfMonth < 10 ? "0" + dayOfMonth : String.valueOf(dayOfMonth);
            txtDate.setText(year + "-" + dtMonth + "-" + dtDate);
            txtDate.refreshDrawableState();

            getReports();
        }
    };

    /**
     * Checks connectivity each time the screen returns. Online hides the Offline menu item;
     * offline shows it and raises the blocking no-connection alert.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (haveNetworkConnection()) {
            // mItems is assigned in onCreateOptionsMenu, which may not have run yet on the first
            // resume, so these calls are wrapped in a try whose catch ignores the failure.
            try {
                mItems.setVisible(false);
                mItems.setTitle("");
            } catch (Exception e) {

            }
            // runnableOption only acts and reschedules itself when there is no network, so online
            // this call does nothing further.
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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * A restored instance records the power-on state as No, while onPause records Yes unless the
     * screen is being left on purpose.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        sessionManager.savePowerOn("No");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // moveToNext is true only on the paths that start another screen deliberately, so those
        // exits skip writing Yes.
        if (!moveToNext) {
            sessionManager.savePowerOn("Yes");
        }
    }

    @Override
    protected void onDestroy() {
        // Interrupting the thread ends its loop: the interrupt wakes Thread.sleep with
        // InterruptedException, which is caught outside the while loop.
        backgroundThread.interrupt();
        super.onDestroy();
    }

    /**
     * Background refresh loop: it sleeps REFRESH_TIMER milliseconds, then on the UI thread either
     * reloads the reports when a network is present or marks the menu as Offline. Runs until
     * interrupted.
     */
    Thread backgroundThread = new Thread() {
        @Override
        public void run() {
            try {
                while (!isInterrupted()) {
                    // REFRESH_TIMER is read on every pass, so the value set in onCreate applies
                    // from the next sleep onward.
                    Thread.sleep(REFRESH_TIMER);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Work is handed to runOnUiThread because getReports builds dialogs
                            // and touches views, which must happen on the main thread.
                            if (haveNetworkConnection()) {
                                mItems.setVisible(false);
                                getReports();
                            } else {
                                mItems.setVisible(true);
                                mItems.setTitle("Offline");
                            }
                        }
                    });

                }
            } catch (InterruptedException e) {
            }
        }
    };

    /**
     * Maps the title of a drawer group with no children to its action: Reports reloads in place,
     * Help opens the help dialog, Log Out clears the session, and the rest start their screen and
     * finish this one. Titles not listed do nothing.
     */
    private void showLayout(String menuTitle) {
        switch (menuTitle) {
            case "Messages":
                Intent toMain = new Intent(ReportActivity.this, MainActivity.class);
                startActivity(toMain);
                finish();
                break;
            case "Dashboard":
                Intent dashboard = new Intent(ReportActivity.this, MainDashboardActivity.class);
                startActivity(dashboard);
                finish();
                break;
            case "Reports":
                getReports();
                break;
            case "Help":
                showHelp();
                break;
            // Log Out sets moveToNext before finishing so onPause leaves the power-on flag alone,
            // and clears the logged-in flag and corporate login id.
            case "Log Out":
                moveToNext = true;
                sessionManager.setLoggedIn(false);
                sessionManager.saveCorpLoginId("");
                Intent intent = new Intent(ReportActivity.this, SplashActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * Maps a drawer child title to its report screen and finishes this activity; an unknown title
     * does nothing, and matching is exact and case-sensitive.
     */
    private void showChildLayout(String menuTitle) {
        switch (menuTitle) {
            case "Ticket Dashboard":
                Intent dashboardIntent = new Intent(ReportActivity.this, DashboardActivity.class);
                startActivity(dashboardIntent);
                finish();
                break;
            case "Revenue":
                Intent revenueIntent = new Intent(ReportActivity.this, RevenueActivity.class);
                startActivity(revenueIntent);
                finish();
                break;
            case "Tenders":
                Intent tenderIntent = new Intent(ReportActivity.this, TenderTabActivity.class);
                startActivity(tenderIntent);
                finish();
                break;
            case "Employee":
                Intent employeeIntent = new Intent(ReportActivity.this, ServerActivity.class);
                startActivity(employeeIntent);
                finish();
                break;
            case "Items":
                Intent itemIntent = new Intent(ReportActivity.this, ItemsActivity.class);
                startActivity(itemIntent);
                finish();
                break;
        }
    }

    /**
     * Builds the help dialog showing the version, the location or corporate id, and a button that
     * runs the network speed test on a worker thread.
     */
    private void showHelp() {
        final Dialog help = new Dialog(ReportActivity.this);
        help.requestWindowFeature(Window.FEATURE_NO_TITLE);
        help.setContentView(R.layout.layout_help);
        help.setCancelable(true);

        Button btnClose = (Button) help.findViewById(R.id.btnClose);
        TextView txtLocation = (TextView) help.findViewById(R.id.txtLocation);
        TextView txtVersion = (TextView) help.findViewById(R.id.txtVersion);
        txtVersion.setText("Version 1.1");
        ImageButton btnSpeed = (ImageButton) help.findViewById(R.id.btnSpeed);
        // The speed test reuses the shared dialog field and progress counter, so it follows the
        // same stop rules as the report requests.
        btnSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new Dialog(ReportActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_progress_dialog);
                dialog.setCancelable(false);

                mStatus = (TextView) dialog.findViewById(R.id.status_text);
                mStatusTimer = (TextView) dialog.findViewById(R.id.progress_text);

                Button btnCancel = (Button) dialog.findViewById(R.id.cancel_btn);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            mshowDialog = false;
                            handler.removeCallbacks(runnable);
                            elapsedSeconds = 0;
                            dialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
                });

                mStatus.setText("Checking Network Speed...");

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

                // checkBandwidth does blocking HTTP I/O, which Android does not allow on the main
                // thread, so it runs on its own thread and posts its results back with
                // runOnUiThread.
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        checkBandwidth();
                    }
                });
                t.start();
            }
        });
        TextView txtHelp = (TextView) help.findViewById(R.id.txtHelp);

        // Corporate logins show the corporate id and replace every occurrence of Location in the
        // help text with Corporate; other logins show the location id with the text unchanged.
        if (sessionManager.isCorporateLogin()) {
            Log.d("Here Login : ", " - - " + sessionManager.isCorporateLogin());
            txtLocation.setText(sessionManager.getCorpId());
            String helpTxt = txtHelp.getText().toString();
            helpTxt = helpTxt.replace("Location", "Corporate");
            txtHelp.setText(helpTxt);
        } else {
            Log.d("Here Login : ", " - - " + sessionManager.isCorporateLogin());
            txtLocation.setText(sessionManager.getLocationId());
        }

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                help.dismiss();
            }
        });
        help.show();
        // The soft-input mode is set after show(), so the keyboard stays hidden when the help
        // dialog opens.
        help.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }


    /**
     * Clicks a drawer group by title as if the user tapped it, which runs the group listener from
     * setUpDrawer; if no title matches, nothing happens.
     */
    private void performGroupClick(String title) {
        for (int i = 0; i < mExpandableListTitle.size(); i++) {
            if (mExpandableListTitle.get(i).equals(title)) {
                // Group index i is turned into a flat list position, which counts the child rows
                // of expanded groups above it, because performItemClick works on flat positions.
                long packedPos = ExpandableListView.getPackedPositionForGroup(i);
                int pos = mExpandableListView.getFlatListPosition(packedPos);
                long id = mExpandableListView.getExpandableListAdapter().getGroupId(i);
                // getChildAt counts only rows on screen, so the flat position is shifted by the
                // first visible position; this is why the callers wait for the list's layout
                // before calling.
                int listPosition = pos - mExpandableListView.getFirstVisiblePosition();
                View v = mExpandableListView.getChildAt(listPosition);
                mExpandableListView.performItemClick(v, pos, id);
                break;
            }
        }
    }

    /**
     * Connects the drawer's expandable list to its adapter and listeners and opens Reports once
     * after the first layout. Groups with no child list act as direct actions; groups with
     * children only expand and collapse.
     */
    private void setUpDrawer() {
        mExpandableListAdapter = new CustomExpandableListAdapter(this, mExpandableListTitle, mExpandableListData);
        mExpandableListView.setAdapter(mExpandableListAdapter);
        // Returning true consumes the click, so the list's own expand and collapse is replaced by
        // the manual toggle below.
        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                parent.smoothScrollToPosition(groupPosition);
                // A missing child list in the data map marks a leaf group: it is highlighted with
                // child index -1, its action runs, and the drawer closes.
                if (mExpandableListData.get(mExpandableListTitle.get(groupPosition)) == null) {
                    mExpandableListAdapter.setSelection(groupPosition, -1);
                    mExpandableListAdapter.notifyDataSetChanged();
                    showLayout(mExpandableListTitle.get(groupPosition));
                    drawer.closeDrawers();
                } else {
                    // The arrow icon is taken as the third child (index 2) of the group's
                    // RelativeLayout row, so the row layout must keep that order.
                    if (parent.isGroupExpanded(groupPosition)) {
                        parent.collapseGroup(groupPosition);
                        RelativeLayout relativeLayout = ((RelativeLayout) view);
                        (((ImageView) relativeLayout.getChildAt(2))).setImageResource(R.drawable.ic_expand);
                    } else {
                        parent.expandGroup(groupPosition);
                        RelativeLayout relativeLayout = ((RelativeLayout) view);
                        (((ImageView) relativeLayout.getChildAt(2))).setImageResource(R.drawable.ic_collapse);
                    }
                }
                return true;
            }
        });

        // Highlights the tapped child, opens its screen by title and closes the drawer; returning
        // false leaves the list's default child click handling on.
        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Looks up the child text by group title and child index, so the titles list and
                // the data map must use the same keys.
                String selected = mExpandableListData.get(mExpandableListTitle.get(groupPosition)).get(childPosition).toString();
                mExpandableListAdapter.setSelection(groupPosition, childPosition);
                mExpandableListAdapter.notifyDataSetChanged();
                showChildLayout(selected);
                drawer.closeDrawers();
                return false;
            }
        });

        // Waits for the first layout so the Reports row exists, clicks it (which calls getReports
        // through showLayout), then removes the listener so it fires only once.
        mExpandableListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                performGroupClick("Reports");
                mExpandableListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }


    /**
     * One tick of the progress counter: it shows the current seconds, increments them, and either
     * reschedules itself 1 s later or, once the server_timeout resource value is reached, closes
     * the progress dialog and shows a server error alert. With a timeout of 3 the dialog shows 0,
     * 1, 2 and the check after the third increment fires.
     */
    public void afficher() {
        if (mStatusTimer != null) {
            mStatusTimer.setText("" + elapsedSeconds);
        }

        // The value is shown before the increment, so the text lags the counter by one.
        elapsedSeconds++;

        // Stopping Time Out
        if (elapsedSeconds >= getResources().getInteger(R.integer.server_timeout)) {
            // On timeout no further tick is posted, and the alert's only button returns to
            // SplashActivity, so the user cannot stay on this screen after a timeout.
            handler.removeCallbacks(runnable);
            mshowDialog = false;
            try {
                dialog.dismiss();
            } catch (Exception e) {

            }
            final Dialog alertDialog = new Dialog(ReportActivity.this);
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialog.setContentView(R.layout.custom_alert_dialog);
            alertDialog.setCancelable(false);

            TextView alertTextView = (TextView) alertDialog.findViewById(R.id.alert_text);
            alertTextView.setText(getResources().getString(R.string.server_error_message));

            Button okBtn = (Button) alertDialog.findViewById(R.id.alert_button);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        alertDialog.dismiss();
                        Intent intent = new Intent(ReportActivity.this, SplashActivity.class);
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
            // Rescheduling through the shared handler lets any stop path cancel the next tick with
            // removeCallbacks(runnable).
            handler.postDelayed(runnable, 1000);
        }
    }

    /**
     * Renders a view off screen into an ARGB_8888 bitmap. The view is measured with UNSPECIFIED
     * specs so it takes its full content height, then laid out at that size.
     */
    public Bitmap createBitmapFromView(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap returnedBitmap = null;
        // The bitmap width is fixed at 350 pixels when getIsClover() is yes (case-insensitive) and
        // 640 otherwise, while the height follows the measured view height.
        if (sessionManager.getIsClover().equalsIgnoreCase("yes")) {
            returnedBitmap = Bitmap.createBitmap(350,
                    view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        } else {
            returnedBitmap = Bitmap.createBitmap(640,
                    view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(returnedBitmap);
        // draw paints into the bitmap through the canvas, so the returned image holds the view as
        // laid out above.
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Measures download and upload speed on a worker thread: it times a file download, then times
     * a form POST of the base64-encoded sample image, and shows both results in a dialog on the UI
     * thread.
     */
    private void checkBandwidth() {
        try {
            URL url = new URL("http://www.reports.example/images/corporate_image_header/e12064b6d3d6e1f7b987d9aae56a8f3d-.jpg");

            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
            // The download start time is taken only after the response code is read, so connection
            // setup is not counted in the download time.
            if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                long startTime = new Date().getTime();
                InputStream in = urlc.getInputStream();

                // Creating file
                File file = new File(getDir("temp", Context.MODE_PRIVATE), "file.bin");
                // The downloaded bytes are written to file.bin in the app's private temp
                // directory, overwriting it on each test; the file only exists to consume the
                // stream.
                FileOutputStream fos = new FileOutputStream(file);
                byte data[] = new byte[1024];
                int count;
                while ((count = in.read(data)) > 0) {
                    fos.write(data, 0, count);
                }
                fos.close();

                // The end time is taken after the whole body has been read and the file closed.
                long endTime = new Date().getTime();
                urlc.disconnect();

                // Speed is the downloaded file's size in bytes divided by the elapsed seconds; for
                // 40960 bytes in 2000 ms this gives 40960 / 2.0 = 20480.
                long downloadBytes = file.length();    // Bytes read from the stream
                long millisecond = endTime - startTime;     // For calculate speed to milliseconds
                float second = millisecond / 1000F; // For calculate seconds
                downloadSpeed = downloadBytes / second; // For Speed

                // The API token is appended to the query string as is, without URL encoding.
                String url1 = "https://reports.example/APIAPPS/ControlPoint/v016/insert_speed_test_image.php?token=" + sessionManager.getAPIToken();
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(url1);
                // Only the connection timeout is set, at 30000 ms, on this client's parameters.
                HttpConnectionParams.setConnectionTimeout(client.getParams(), 30000);

                List<BasicNameValuePair> pairs = new ArrayList<>();
                Resources res = getResources();
                // The uploaded payload is the bundled sample drawable, decoded and base64-encoded
                // into the image form field.
                Bitmap sampleImage = BitmapFactory.decodeResource(res, R.drawable.sample);

                pairs.add(new BasicNameValuePair("image", ImageUtils.encodeImageToBase64(sampleImage)));

                post.setEntity(new UrlEncodedFormEntity(pairs));
                Log.d("data", post.getEntity().toString());

                // Upload timing covers sending the POST and reading the full response body, and is
                // only recorded when the status is 200.
                long startTime1 = new Date().getTime();
                HttpResponse response = client.execute(post);
                Log.d("POST", "Http Response:" + response.getStatusLine().getStatusCode());
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity httpEntity = response.getEntity();
                    InputStream getResponse = httpEntity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(getResponse));
                    StringBuilder builder = new StringBuilder();
                    String line = null;
                    try {
                        while ((line = reader.readLine()) != null) {
                            builder.append(line);
                        }

                        // The posted form's length in bytes, divided by the seconds from send to
                        // the end of the response.
                        long endTime1 = new Date().getTime();

                        long uploadBytes = post.getEntity().getContentLength();    // Bytes posted
                        long millisecond1 = endTime1 - startTime1;     // For calculate speed to milliseconds
                        float second1 = millisecond1 / 1000F; // For calculate seconds
                        uploadSpeed = uploadBytes / second1; // For Speed
                    } catch (Exception e) {

                    }
                }

                // Results go back to the UI thread, which stops the shared progress counter,
                // closes the dialog and shows both speeds.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handler.removeCallbacks(runnable);
                        mshowDialog = false;
                        elapsedSeconds = 0;

                        try {
                            dialog.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        try {
                            // Each speed in bytes per second is turned into megabits per second
                            // (* 8 / 1000000) and shown with at most two decimals; 250000 becomes
                            // 250000 * 8 / 1000000 = 2 and is shown as 2.
                            float download = downloadSpeed * 8 / 1000000f;
                            float upload = uploadSpeed * 8 / 1000000f;
                            DecimalFormat df = new DecimalFormat();
                            df.setMaximumFractionDigits(2);

                            new AlertDialog.Builder(ReportActivity.this)
                                    .setMessage("Current Network Download Speed: " + df.format(download) + " Mbps" + "\nCurrent Network Upload Speed: " + df.format(upload) + " Mbps")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(ReportActivity.this, "Something is wrong, Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                throw new IOException("HTTP " + urlc.getResponseCode());
            }
        } catch (Exception e) {
            // Any exception in the test, or a download status other than 200, lands here, where
            // only the progress counter is stopped and the dialog closed; no result dialog is shown.
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handler.removeCallbacks(runnable);
                    mshowDialog = false;
                    elapsedSeconds = 0;

                    try {
                        dialog.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Returns true if any network of type WIFI, MOBILE or ETHERNET reports isConnected; type names
     * are compared case-insensitively and all other types are ignored.
     */
    private boolean haveNetworkConnection() {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;
        boolean haveConnectedEthernet = false;

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        // getAllNetworkInfo lists every network type the system knows, so a device with no
        // connected network of those three types returns false.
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

    Handler handlerOption = new Handler();
    /**
     * While offline it shows the no-connection alert if the activity is not finishing and the
     * alert is not already up, marks the menu as Offline, and checks again every second. Once a
     * check finds a network it stops rescheduling.
     */
    Runnable runnableOption = new Runnable() {
        @Override
        public void run() {
            if (!haveNetworkConnection()) {
                if (!ReportActivity.this.isFinishing() && !noConnectionAlert.isShowing())
                    noConnectionAlert.show();
                try {
                    mItems.setVisible(true);
                    mItems.setTitle("Offline");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Rescheduling happens only on the offline branch, so a single online check ends
                // the polling.
                handlerOption.postDelayed(runnableOption, 1000);
            }
        }
    };

    Handler handlerB = new Handler();
    /**
     * Tick for afficherB, gated by the same mshowDialog flag as runnable but posted on handlerB.
     */
    Runnable runnableB = new Runnable() {
        @Override
        public void run() {
            if (mshowDialog) {
                afficherB();
            }
        }
    };

    /**
     * Sets elapsedSeconds to 0 before showing it on each call, so this counter displays 0 and
     * reschedules itself every second through handlerB while mshowDialog stays true; it has no
     * timeout.
     */
    public void afficherB() {
        elapsedSeconds = 0;
        if (mStatusTimer != null) {
            mStatusTimer.setText("" + elapsedSeconds);
        }

        elapsedSeconds++;

        handlerB.postDelayed(runnableB, 1000);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_report, menu);
        // mItems is kept for onResume, runnableOption and the refresh thread, which show or hide
        // it as connectivity changes; here it is hidden when online at menu creation.
        mItems = menu.findItem(R.id.device_status);
        if (haveNetworkConnection())
            mItems.setVisible(false);

        // The name item's title is wrapped in a span that colours the whole of loginEmployee
        // white.
        SpannableString s = new SpannableString(loginEmployee);
        s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
        MenuItem item = menu.findItem(R.id.name);
        item.setTitle(s);

        navigationView.getMenu();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_drawer:
                drawer.openDrawer(Gravity.END);
                return true;
            // A refresh tap clears the search field and reloads the list, but only when it comes
            // at least 1 s after the last accepted tap and a network is present.
            case R.id.refresh:
                // Ignore repeated taps within one second
                long now = SystemClock.elapsedRealtime();
                // Taps at 5000 ms and 5600 ms: the second is ignored because 600 < 1000, and
                // lastClickMillis stays 5000, so a tap at 6200 ms is accepted.
                if (now - lastClickMillis < 1000) {
                    return true;
                }
                lastClickMillis = now;
                if (!haveNetworkConnection()) {
                    noConnectionAlert.show();
                    return true;
                }
                // Clearing the search text first resets the adapter filter through the TextWatcher
                // before the new data arrives.
                edtSearch.setText("");
                getReports();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds a fixed space, in pixels, under every RecyclerView item by setting only the bottom
     * offset; top, left and right stay 0.
     */
    public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int verticalSpaceHeight;

        public VerticalSpaceItemDecoration(int verticalSpaceHeight) {
            this.verticalSpaceHeight = verticalSpaceHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The bottom offset is applied to every item, including the last one.
            outRect.bottom = verticalSpaceHeight;
        }
    }
}
