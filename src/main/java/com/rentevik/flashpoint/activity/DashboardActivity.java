/*
 * Shows a location's ticket totals (open, closed and overall) for a chosen date range, fetched
 * over Retrofit and drawn as three cards in a RecyclerView. onCreate restores the date range from
 * the session and builds the navigation drawer; a one-time layout listener then clicks the login
 * group and its "Dashboard" child in code, so the drawer's own click listeners run as if the user
 * had tapped them. Every request opens a progress dialog whose seconds counter is driven by
 * runnable and afficher. The response or failure callback stops that counter and dismisses the
 * dialog, and afficher gives up after a configured number of seconds. Connectivity is checked on
 * resume and on refresh, and a lost connection leads to a non-cancelable alert that logs the user
 * out. The help dialog also offers a speed test that runs checkBandwidth on a worker thread and
 * reports back on the UI thread.
 */
package com.rentevik.flashpoint.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import android.support.v4.view.GravityCompat;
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
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import com.rentevik.flashpoint.common.network.DatapointService;
import com.rentevik.flashpoint.common.network.RetrofitFactory;
import com.rentevik.flashpoint.pojos.DashboardItem;
import com.rentevik.flashpoint.pojos.TicketDashboardREsponse;
import com.rentevik.flashpoint.server.Server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DashboardActivity extends AppCompatActivity {

    /**
     * Called with a complete URL built in getDashboardItems; flashpointApi is used only for the
     * corporate location list in getCorpResponse.
     */
    private DatapointService datapointService;
    private FlashpointApi flashpointApi = null;
    /**
     * The adapter holds this same list instance, so the callbacks clear and refill it in place and
     * then notify the adapter; assigning a new list here would leave the adapter showing stale
     * rows.
     */
    private ArrayList<DashboardItem> dashboardItems = new ArrayList<>();
    /**
     * Kept parallel to list with an offset of one: list[0] is the "Select Location" placeholder,
     * so spinner position 3 maps to corpResponseMessages.get(2).
     */
    private ArrayList<CorpResponseMessage> corpResponseMessages = new ArrayList<>();
    /**
     * Spinner labels for the location picker, filled only by getCorpResponse; getDashboardItems
     * treats fewer than two entries as "locations not loaded yet".
     */
    List<String> list = new ArrayList<>();
    ArrayAdapter<String> spinnerArrayAdapter;
    private RecyclerView listDashboard;
    /**
     * calStart and calEnd always move together with the startDate and endDate strings, which hold
     * the same days as zero-padded yyyy-MM-dd text sent to the server.
     */
    private Calendar calStart, calEnd;
    private String startDate = "", endDate = "";
    private DashboardAdapter mAdapter;
    private SessionManager sessionManager;
    private TextView txtDate;
    private MenuItem mItems;
    /**
     * Elapsed-realtime stamp of the last accepted refresh tap, used for the one-second debounce in
     * onOptionsItemSelected.
     */
    private long lastClickMillis;
    private Toolbar toolbar;
    private String loginEmployee = "";
    private DrawerLayout drawer;
    private NavigationView navigationView;
    private ExpandableListView expandableListView;
    private CustomExpandableListAdapter expandableListAdapter;
    private Map<String, List<String>> expandableListData;
    private List<String> expandableListTitle;
    /**
     * Set to true just before the activity is left through logout or the no-connection alert, so
     * onPause skips recording the power-on flag in those cases.
     */
    private Boolean moveToNext;
    /**
     * Built once in onCreate; onResume, runnableOption and the refresh action all call show on it,
     * so it must exist before any of them run.
     */
    private AlertDialog noConnectionAlert;
    private TextView txtVersionInfo;
    int y, m, d;
    private SpannableString x;
    Handler handlerOption = new Handler();

    /**
     * Offline watchdog: while there is no connection it shows the alert, marks the status menu
     * item "Offline" and reposts itself every second. Once a connection is seen, run does nothing
     * and the loop ends by itself.
     */
    Runnable runnableOption = new Runnable() {
        @Override
        public void run() {
            if (!haveNetworkConnection()) {
                // The isShowing check keeps the once-a-second repost from stacking calls to show
                // on the same alert, and the isFinishing check avoids showing a window for an
                // activity that is closing.
                if (!DashboardActivity.this.isFinishing() && !noConnectionAlert.isShowing())
                    noConnectionAlert.show();

                // mItems is assigned only in onCreateOptionsMenu, which can run after the first
                // resume, so the null case is absorbed by the catch.
                try {
                    mItems.setVisible(true);
                    mItems.setTitle("Offline");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                handlerOption.postDelayed(runnableOption, 1000);
            }
        }
    };

    Handler handlerB = new Handler();

    /**
     * Ticks afficherB once a second while mshowDialog is true; unlike runnable there is no timeout
     * on this path.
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
     * Gate shared by both tick runnables. The callbacks set it to false so that a tick already
     * queued does nothing when it runs.
     */
    boolean mshowDialog = false;
    Handler handler = new Handler();
    /**
     * Static, so the count is shared by every instance of the activity; the request callbacks
     * reset it to 0 and afficher increments it once per tick.
     */
    static int elapsedSeconds;
    /**
     * Both defaults are overwritten in onCreate from session strings; because they are static, the
     * new values replace the defaults for all code reading them afterwards.
     */
    public static long DISCONNECT_TIMEOUT = 60000;
    public static long REFRESH_TIMER = 30000;

    /**
     * Each run calls afficher, which reposts this runnable one second later until either
     * mshowDialog turns false or the server timeout is reached.
     */
    Runnable runnable = () -> {
        if (mshowDialog) {
            afficher();
        }
    };

    /**
     * The current progress dialog. Every request replaces it, and the callbacks, afficher and
     * checkBandwidth dismiss whichever dialog this field holds at the moment they run.
     */
    private Dialog dialog;
    private TextView mStatus;
    private TextView mStatusTimer;


    /**
     * Binds each DashboardItem to a card and chooses its labels from the item's type string, not
     * from its position. It shares the activity's list, so changes made by the activity appear
     * after a notify call.
     */
    private class DashboardAdapter extends RecyclerView.Adapter<DashboardAdapter.ViewHolder> {

        private ArrayList<DashboardItem> dashboardItems;
        private int mBackground;
        private final TypedValue mTypedValue = new TypedValue();

        private DashboardAdapter(ArrayList<DashboardItem> items) {
            dashboardItems = items;

            // Resolves the theme's selectableItemBackground attribute to a resource id once, so
            // each inflated row gets the platform's touch feedback background.
            getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            mBackground = mTypedValue.resourceId;
        }

        @NonNull
        @Override
        public DashboardAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int position) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_dashboard, parent, false);
            view.setBackgroundResource(mBackground);
            return new DashboardAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull DashboardAdapter.ViewHolder holder, int position) {
            DashboardItem item = dashboardItems.get(position);

            // The server sends times with seconds and an AM/PM marker; the card drops the seconds,
            // so a time of 05:30:12 PM is shown as 05:30 PM.
            SimpleDateFormat simpleDateFormatServer = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa", Locale.US);
            SimpleDateFormat simpleDateFormatLocal = new SimpleDateFormat("yyyy-MM-dd hh:mm aa", Locale.US);

            if ("DefaultBrand".equals("PartnerBrand")) {
                holder.txtType.setTextColor(getResources().getColor(R.color.ambev_red));
            }

            // The type is matched case-insensitively, so "Open" and "OPEN" both match. A type
            // other than open, closed or total sets no labels, and because rows are recycled the
            // card keeps the labels of whatever item it showed before.
            if (item.getType().equalsIgnoreCase("open")) {
                holder.txtType.setText("Open Tickets");
                holder.labelLastOpen.setText("Last Open Ticket:");
                holder.labelAmount.setText("Amount Due");
                holder.labelTickets.setText("Open Tickets:\t\t");
                // Open cards hide the payment breakdown line, while closed and total cards show
                // it, and those two also render the three totals in dark grey.
                holder.txtPaidClover.setVisibility(View.GONE);

                holder.txtAmount.setTextColor(Color.parseColor("#333333"));
                holder.txtTickets.setTextColor(Color.parseColor("#333333"));
                holder.txtCover.setTextColor(Color.parseColor("#333333"));

                // An empty last-ticket value is shown as "-" and parsing is skipped.
                if (TextUtils.isEmpty(item.getLast_open_ticket())) {
                    holder.txtLastOpen.setText("-");
                } else {
                    Date date = null;
                    try {
                        date = simpleDateFormatServer.parse(item.getLast_open_ticket());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    holder.txtLastOpen.setText(simpleDateFormatLocal.format(date));
                }
            } else if (item.getType().equalsIgnoreCase("closed")) {
                holder.txtType.setText("Closed Tickets");
                holder.labelLastOpen.setText("Last Closed Ticket:");
                holder.labelAmount.setText("Amount Paid");
                holder.labelTickets.setText("Closed Tickets:\t\t");
                holder.txtPaidClover.setVisibility(View.VISIBLE);

                holder.txtAmount.setTextColor(Color.parseColor("#333333"));
                holder.txtTickets.setTextColor(Color.parseColor("#333333"));
                holder.txtCover.setTextColor(Color.parseColor("#333333"));

                if (TextUtils.isEmpty(item.getLast_closed_ticket())) {
                    holder.txtLastOpen.setText("-");
                } else {
                    Date date = null;
                    try {
                        date = simpleDateFormatServer.parse(item.getLast_closed_ticket());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    holder.txtLastOpen.setText(simpleDateFormatLocal.format(date));
                }
            } else if (item.getType().equalsIgnoreCase("total")) {
                // The total card shows the last open ticket time and switches the amount, ticket
                // and cover values to orange so they stand out from the other two cards.
                holder.txtType.setText("Total Tickets");
                holder.labelAmount.setText("Amount Due & Paid");
                holder.labelTickets.setText("Total Tickets:\t\t");
                holder.txtPaidClover.setVisibility(View.VISIBLE);
                holder.txtAmount.setTextColor(Color.parseColor("#FD6618"));
                holder.txtTickets.setTextColor(Color.parseColor("#FD6618"));
                holder.txtCover.setTextColor(Color.parseColor("#FD6618"));

                if (TextUtils.isEmpty(item.getLast_open_ticket())) {
                    holder.txtLastOpen.setText("-");
                } else {
                    Date date = null;
                    try {
                        date = simpleDateFormatServer.parse(item.getLast_open_ticket());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    holder.txtLastOpen.setText(simpleDateFormatLocal.format(date));
                }
            }


            // Money values are shown exactly as the server sent them with a "$" prefix, with no
            // reformatting; an empty value shows "$0.00".
            if (TextUtils.isEmpty(item.getAvg_ticket())) {
                holder.txtAvgTicket.setText("$0.00");
            } else {
                holder.txtAvgTicket.setText("$" + item.getAvg_ticket());
            }

            if (TextUtils.isEmpty(item.getAvg_cover())) {
                holder.txtAvgCover.setText("$0.00");
            } else {
                holder.txtAvgCover.setText("$" + item.getAvg_cover());
            }

            if (TextUtils.isEmpty(item.getEmployees())) {
                holder.txtLastServer.setText("-");
            } else {
                holder.txtLastServer.setText(item.getEmployees() + "");
            }

            if (TextUtils.isEmpty(item.getAmount())) {
                holder.txtAmount.setText("$0.00");
            } else {
                holder.txtAmount.setText("$" + item.getAmount());
            }


            // "#,###" groups thousands and prints no decimals, so "1234.0" becomes "1,234";
            // DecimalFormat rounds half-even, so "12.5" becomes "12".
            DecimalFormat df2 = new DecimalFormat("#,###");

            // Empty counts are shown as empty text. A non-empty count must be numeric, because
            // Double.parseDouble throws NumberFormatException on anything else.
            if (item.getNum_of_covers().isEmpty()) {
                holder.txtCover.setText(item.getNum_of_covers() + "");
            } else {
                double d1 = Double.parseDouble(item.getNum_of_covers());
                holder.txtCover.setText(df2.format(d1));
            }

            if (item.getNum_of_tickets().isEmpty()) {
                holder.txtTickets.setText(item.getNum_of_tickets() + "");
            } else {
                double d2 = Double.parseDouble(item.getNum_of_tickets());
                holder.txtTickets.setText(df2.format(d2));
            }

            holder.txtPaidClover.setText("Paid CC: $" + item.getClover_payments() + " | Paid Other: $" + item.getPayments());


            // Alternates row colours by position, so rows 0 and 2 get the lighter blue and row 1
            // the darker one.
            if (position % 2 == 0) {
                holder.layoutContainer.setBackgroundColor(0xFFD6E8F6);
            } else {
                holder.layoutContainer.setBackgroundColor(0xFFC1DEF0);
            }
        }

        @Override
        public int getItemCount() {
            return dashboardItems.size();
        }

        /**
         * Clears the shared list, which is also the activity's dashboardItems, and then redraws.
         */
        private void clear() {
            dashboardItems.clear();
            notifyDataSetChanged();
        }

        /**
         * Looks up every view of a card once at creation, so binding only sets text, colours and
         * visibility.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            private TextView txtType, txtAvgTicket, txtAvgCover, labelLastOpen, txtLastOpen, txtAmount, labelAmount, txtTickets,
                    labelTickets, txtCover, txtPaidClover, txtLastServer;
            private RelativeLayout layoutContainer;
            private LinearLayout llLastOpen,llLastServer;

            public ViewHolder(View view) {
                super(view);
                txtType = view.findViewById(R.id.txtType);
                txtAvgTicket = view.findViewById(R.id.txtAvgTicket);
                txtAvgCover = view.findViewById(R.id.txtAvgCover);
                labelLastOpen = view.findViewById(R.id.labelLastTicket);
                txtLastOpen = view.findViewById(R.id.txtLastOpen);
                txtAmount = view.findViewById(R.id.txtAmount);
                labelAmount = view.findViewById(R.id.labelAmount);
                txtTickets = view.findViewById(R.id.txtTickets);
                labelTickets = view.findViewById(R.id.labelTickets);
                txtCover = view.findViewById(R.id.txtCovers);
                txtPaidClover = view.findViewById(R.id.txtPaidClover);
                layoutContainer = view.findViewById(R.id.rootLayout);
                txtLastServer = view.findViewById(R.id.txtLastServer);
                llLastServer = view.findViewById(R.id.llLastServer);
                llLastOpen = view.findViewById(R.id.llLastOpen);
            }

            @Override
            public String toString() {
                return super.toString() + " '";
            }
        }
    }

    /**
     * Builds a help dialog that shows the location id, or the corporate id with "Location"
     * replaced by "Corporate" in the help text. Its speed button starts the bandwidth test.
     */
    private void showHelp() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_help);
        dialog.setCancelable(true);

        Button btnClose = dialog.findViewById(R.id.btnClose);
        TextView txtLocation = dialog.findViewById(R.id.txtLocation);
        TextView txtVersion = dialog.findViewById(R.id.txtVersion);
        txtVersion.setText("Version 1.1");
        ImageButton btnSpeed = dialog.findViewById(R.id.btnSpeed);
        btnSpeed.setOnClickListener(view -> {

            //Progress dialog
            this.dialog = new Dialog(this);
            this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.dialog.setContentView(R.layout.custom_progress_dialog);
            this.dialog.setCancelable(false);
            mStatus = this.dialog.findViewById(R.id.status_text);
            mStatusTimer = this.dialog.findViewById(R.id.progress_text);
            Button btnCancel = this.dialog.findViewById(R.id.cancel_btn);
            btnCancel.setOnClickListener(v -> {
                handler.removeCallbacks(runnable);
                mshowDialog = false;
                elapsedSeconds = 0;
                try {
                    this.dialog.dismiss();
                } catch (Exception e) {
                }
            });

            mStatus.setText("Checking Network Speed...");
            // A newly created Dialog is not showing yet, so this branch is always taken.
            if (!this.dialog.isShowing()) {
                mshowDialog = true;
                try {
                    if (!isFinishing()) this.dialog.show();
                } catch (Exception exp) {
                }
                // The first tick runs at once and shows 0; afficher then reposts itself every
                // second.
                runnable.run();
            }

            // The speed test does blocking network and file I/O, which Android forbids on the main
            // thread, so it runs on its own thread and posts its results back with runOnUiThread.
            new Thread(() -> checkBandwidth()).start();
        });
        TextView txtHelp = dialog.findViewById(R.id.txtHelp);

        if (sessionManager.isCorporateLogin()) {
            Log.d("Here Login : ", " - - " + sessionManager.isCorporateLogin());
            txtLocation.setText(sessionManager.getCorpId());
            txtHelp.setText(txtHelp.getText().toString().replace("Location", "Corporate"));
        } else {
            Log.d("Here Login : ", " - - " + sessionManager.isCorporateLogin());
            txtLocation.setText(sessionManager.getLocationId());
        }

        btnClose.setOnClickListener(view -> dialog.dismiss());
        dialog.show();
        // The soft input mode is set after show so the keyboard stays hidden when the dialog's
        // window appears.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DashboardAct", "onCreate()");
        moveToNext = false;

        setContentView(R.layout.layout_dashboard);

        // Phones are locked to portrait; devices whose isTablet resource is true may rotate.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        //toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        datapointService = RetrofitFactory.getInstance().create(DatapointService.class);
        flashpointApi = FlashpointApiHelper.getApi();
        sessionManager = SessionManager.getInstance(this);
        Log.d("Logo", sessionManager.getLogo());

        // Both session values must be numeric strings: Long.parseLong throws NumberFormatException
        // otherwise, and that would abort onCreate.
        DISCONNECT_TIMEOUT = Long.parseLong(sessionManager.getTimeOut());
        REFRESH_TIMER = Long.parseLong(sessionManager.getRefresh());

        drawer = findViewById(R.id.drawer);

        LinearLayout llBack = findViewById(R.id.action_layout);
        TextView txtSection = llBack.findViewById(R.id.back_text);
        txtSection.setText("Ticket Dashboard");
        txtSection.setSelected(true);
        Log.d("Corp Id : ", " - - " + sessionManager.getCorpLoginId());
        // The header's back area goes to MainDashboardActivity and finishes this one, so this
        // screen is not left on the back stack.
        llBack.setOnClickListener(v -> {
            startActivity(new Intent(this, MainDashboardActivity.class));
            finish();
        });

        listDashboard = findViewById(R.id.listDashboard);
        listDashboard.setLayoutManager(new LinearLayoutManager(this));

        // A corporate login without a chosen location leaves mAdapter null; getDashboardItems
        // creates and attaches the adapter when its first successful response arrives.
        if (sessionManager.isCorporateLogin()) {
            if (!sessionManager.getCorpLoginId().equalsIgnoreCase("")) {
                mAdapter = new DashboardAdapter(dashboardItems);
                listDashboard.setAdapter(mAdapter);
            }
        } else {
            listDashboard.setLayoutManager(new LinearLayoutManager(this));
            mAdapter = new DashboardAdapter(dashboardItems);
            listDashboard.setAdapter(mAdapter);
        }
        TextView txtVersion = findViewById(R.id.txtVersion);
        txtVersion.setText("Version 1.1");
        loginEmployee = sessionManager.getLoginEmployee();

        //Calendar and date
        txtDate = findViewById(R.id.chosen_date);

        calStart = Calendar.getInstance();

        // Session dates are yyyy-MM-dd strings. The month in the string counts from 1 and
        // Calendar.MONTH counts from 0, hence the "- 1", so "03" becomes MONTH 2.
        if (!TextUtils.isEmpty(sessionManager.getStartDate())) {
            String[] dateStart = sessionManager.getStartDate().split("-");
            calStart.set(Calendar.YEAR, Integer.parseInt(dateStart[0]));
            calStart.set(Calendar.MONTH, Integer.parseInt(dateStart[1]) - 1);
            calStart.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateStart[2]));
        }

        calEnd = Calendar.getInstance();

        if (!TextUtils.isEmpty(sessionManager.getEndDate())) {
            String[] dateEnd = sessionManager.getEndDate().split("-");
            calEnd.set(Calendar.YEAR, Integer.parseInt(dateEnd[0]));
            calEnd.set(Calendar.MONTH, Integer.parseInt(dateEnd[1]) - 1);
            calEnd.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateEnd[2]));
        } else {
            calEnd.set(calStart.get(Calendar.YEAR), calStart.get(Calendar.MONTH), calStart.get(Calendar.DAY_OF_MONTH));
        }

        String month1String, day1String;
        // Zero-pads month and day to two digits, so month 3 becomes "03" and day 12 stays "12",
        // matching the yyyy-MM-dd text the date picker later produces.
        int month1Int = calStart.get(Calendar.MONTH) + 1;

        if (month1Int < 10) {
            month1String = "0" + Integer.toString(month1Int);
        } else {
            month1String = Integer.toString(month1Int);
        }

        int day1Int = calStart.get(Calendar.DAY_OF_MONTH);

        if (day1Int < 10) {
            day1String = "0" + Integer.toString(day1Int);
        } else {
            day1String = Integer.toString(day1Int);
        }

        String month2String, day2String;
        int month2Int = calEnd.get(Calendar.MONTH) + 1;

        if (month2Int < 10) {
            month2String = "0" + Integer.toString(month2Int);
        } else {
            month2String = Integer.toString(month2Int);
        }

        int day2Int = calEnd.get(Calendar.DAY_OF_MONTH);

        if (day2Int < 10) {
            day2String = "0" + Integer.toString(day2Int);
        } else {
            day2String = Integer.toString(day2Int);
        }

        startDate = String.valueOf(calStart.get(Calendar.YEAR)) + "-" + month1String + "-" + day1String;
        endDate = String.valueOf(calEnd.get(Calendar.YEAR)) + "-" + month2String + "-" + day2String;

        // Equal strings mean a one-day range, which gets the "for" wording instead of "from … to".
        if (startDate.equals(endDate)) {
            txtDate.setText("These are Totals for " + startDate);
        } else {
            txtDate.setText("These are Totals from " + startDate + " to " + endDate);
        }

        navigationView = findViewById(R.id.nav_view);
        expandableListView = findViewById(R.id.navList);
        expandableListData = ExpandableListDataSource.getData(this);
        expandableListTitle = new LinkedList<>(ExpandableListDataSource.getTitles(this));

        // The cast requires the drawer list's parent to be a FrameLayout; any other parent type
        // would throw ClassCastException here.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) expandableListView.getLayoutParams();

        // setUpDrawer installs the adapter and the one-time layout listener before the margins
        // below are applied.
        setUpDrawer();

        if (!getResources().getBoolean(R.bool.isTablet)) {
            //for phones
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Bottom margins are raw pixels picked per density bucket. Densities not listed, such
            // as medium, keep whatever margin the layout already set.
            switch (metrics.densityDpi) {
                case DisplayMetrics.DENSITY_HIGH:
                case DisplayMetrics.DENSITY_XHIGH:
                    layoutParams.bottomMargin = 140;
                    break;

                case DisplayMetrics.DENSITY_420:
                case DisplayMetrics.DENSITY_XXHIGH:
                    layoutParams.bottomMargin = 200;
                    break;

                case DisplayMetrics.DENSITY_560:
                case DisplayMetrics.DENSITY_XXXHIGH:
                    layoutParams.bottomMargin = 250;
                    break;
            }
        } else {
            layoutParams.bottomMargin = 80;
        }
        expandableListView.setLayoutParams(layoutParams);

        txtVersionInfo = findViewById(R.id.txtVersionInfo);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        txtVersionInfo.setText(String.format(getResources().getString(R.string.home_copyright_text), thisYear));

        noConnectionAlert = new AlertDialog.Builder(this).create();
        noConnectionAlert.setCancelable(false);
        noConnectionAlert.setTitle("Info");
        noConnectionAlert.setMessage(getResources().getString(R.string.no_connection));
        noConnectionAlert.setIcon(android.R.drawable.ic_dialog_alert);
        // The OK button acts as a logout: it clears the logged-in flag and the chosen corporate
        // location and returns to SplashActivity. moveToNext is set first so onPause does not
        // record the power-on flag.
        noConnectionAlert.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                moveToNext = true;
                sessionManager.setLoggedIn(false);
                sessionManager.saveCorpLoginId("");
                startActivity(new Intent(DashboardActivity.this, SplashActivity.class));
                finish();
            }
        });


        if ("DefaultBrand".equals("PartnerBrand")) {
            LinearLayout layout = findViewById(R.id.background);
            ImageView imgLogo = findViewById(R.id.imgLogo);

            //set logo
            imgLogo.setImageResource(R.mipmap.ic_ambev_toolbar);
            toolbar.setBackgroundResource(R.color.ambev_background);
            View separator = findViewById(R.id.separator);
            separator.setBackgroundColor(getResources().getColor(R.color.ambev_red));

            if (layout != null) {
                //set background
                layout.setBackgroundResource(R.color.ambev_background);
            }

            //partner colours
            txtSection.setTextColor(getResources().getColor(R.color.ambev_red));
            txtDate.setTextColor(getResources().getColor(R.color.ambev_red));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When online, the offline menu item is hidden, and runnableOption runs once but finds a
        // connection and does not reschedule. When offline, the alert is shown directly and the
        // watchdog is not started from here.
        if (haveNetworkConnection()) {
            try {
                mItems.setVisible(false);
                mItems.setTitle("");
            } catch (Exception ex) {
            }
            runnableOption.run();
        } else {
            try {
                mItems.setVisible(true);
                mItems.setTitle("Offline");
            } catch (Exception ex) {
            }
            noConnectionAlert.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every pause that is not a deliberate exit records "Yes" as the power-on value in the
        // session.
        if (!moveToNext)
            sessionManager.savePowerOn("Yes");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Corporate logins get a menu that includes the location filter; onOptionsItemSelected
        // handles the filter item only when that menu is inflated.
        if (sessionManager.isCorporateLogin()) {
            getMenuInflater().inflate(R.menu.menu_location_corp, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_flashpoint, menu);
        }
        // The device status item is hidden while online and is reused by onResume and
        // runnableOption to show "Offline".
        mItems = menu.findItem(R.id.device_status);
        if (haveNetworkConnection()) {
            mItems.setVisible(false);
        }
        // The span covers the whole employee name, colouring it white in the menu; an empty name
        // gives a zero-length span.
        SpannableString s = new SpannableString(loginEmployee);
        s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
        menu.findItem(R.id.name).setTitle(s);

        //partner theme
        if ("DefaultBrand".equals("PartnerBrand")) {
            if (menu.findItem(R.id.filter) != null) {
                Drawable filterIcon = DrawableCompat.wrap(menu.findItem(R.id.filter).getIcon());
                DrawableCompat.setTint(filterIcon, ContextCompat.getColor(this, R.color.ambev_red));
                menu.findItem(R.id.filter).setIcon(filterIcon);
            }

            Drawable calendarIcon = DrawableCompat.wrap(menu.findItem(R.id.calendar).getIcon());
            DrawableCompat.setTint(calendarIcon, ContextCompat.getColor(this, R.color.ambev_red));
            menu.findItem(R.id.calendar).setIcon(calendarIcon);

            Drawable refreshIcon = DrawableCompat.wrap(menu.findItem(R.id.refresh).getIcon());
            DrawableCompat.setTint(refreshIcon, ContextCompat.getColor(this, R.color.ambev_red));
            menu.findItem(R.id.refresh).setIcon(refreshIcon);

            Drawable menuIcon = DrawableCompat.wrap(menu.findItem(R.id.menu_drawer).getIcon());
            DrawableCompat.setTint(menuIcon, ContextCompat.getColor(this, R.color.ambev_red));
            menu.findItem(R.id.menu_drawer).setIcon(menuIcon);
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
                // Preventing multiple clicks, using threshold of 1 second
                long now = SystemClock.elapsedRealtime();
                // Taps less than one second after the last accepted refresh are ignored.
                // lastClickMillis moves only on accepted taps, so taps at 5000, 5600 and 6100 ms
                // accept the first and third, since 6100 − 5000 is 1100.
                if (now - lastClickMillis < 1000) {
                    return true;
                }
                lastClickMillis = now;

                if (haveNetworkConnection()) {
                    // A chosen corporate location always refreshes. Otherwise corporate logins are
                    // sent to the location picker, and plain location logins fetch with their own
                    // id.
                    if (!sessionManager.getCorpLoginId().equalsIgnoreCase("")) {
                        getDashboardItems();
                    } else {
                        if (sessionManager.isCorporateLogin()) {
                            showCorpLocationDialog();
                        } else {
                            getDashboardItems();
                        }
                    }

                } else {
                    noConnectionAlert.show();
                }
                return true;

            case R.id.menu_drawer:
                drawer.openDrawer(GravityCompat.END);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showCorpLocationDialog() {
        // Builds the location picker over the shared list. Submitting a real entry stores its id
        // and name in the session, reloads the dashboard and rebuilds the drawer.
        Dialog dialog = new Dialog(DashboardActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_corp_location);
        dialog.setCancelable(true);

        Spinner spnCorp = dialog.findViewById(R.id.spnCorpLocation);

        Button btnSubmit = dialog.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(view -> {

            // Position 0 is the "Select Location" placeholder and is rejected, as is -1, which an
            // empty list gives. A real pick at position p reads corpResponseMessages at p − 1.
            if(spnCorp.getSelectedItemPosition() <= 0) {
                Toast.makeText(DashboardActivity.this,"Please select a location.",Toast.LENGTH_SHORT).show();
            } else {
                sessionManager.saveCorpLoginId(corpResponseMessages.get(spnCorp.getSelectedItemPosition() - 1).getCorpId());
                sessionManager.saveLocationName(corpResponseMessages.get(spnCorp.getSelectedItemPosition() - 1).getCorpName());
                dialog.dismiss();

                if (!sessionManager.getCorpLoginId().equalsIgnoreCase("")) {
                    getDashboardItems();
                }

                // The drawer lists are reloaded after a new location is stored; removeOption both
                // drops the report entry and installs a fresh adapter over these reloaded lists.
                expandableListData = ExpandableListDataSource.getData(this);
                expandableListTitle = new LinkedList<>(ExpandableListDataSource.getTitles(this));

                // The report entry is kept only when Build.MANUFACTURER equals one specific
                // string; an empty manufacturer also removes it.
                if (TextUtils.isEmpty(Build.MANUFACTURER) || !Build.MANUFACTURER.equals("XGD")) {
                    removeOption(getString(R.string.menu_title_report));
                }
            }
        });
        // The spinner adapter wraps the shared list itself, so entries that getCorpResponse adds
        // later appear after a notify call or when the dialog is rebuilt.
        spinnerArrayAdapter = new ArrayAdapter<>(DashboardActivity.this, R.layout.spinner_item_menu, list);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item_menu);
        spnCorp.setAdapter(spinnerArrayAdapter);
        spnCorp.setSelection(0);
        dialog.show();
    }

    /**
     * Loads the corporate locations into corpResponseMessages and list, then opens the picker
     * automatically if no location has been chosen yet.
     */
    private void getCorpResponse() {
        Log.d("Response : ", " - - " + sessionManager.getCorpId());
        Call<CorpLocationResponse> call = flashpointApi.getCorpLocations(sessionManager.getCorpId(), sessionManager.getAPIToken());
        call.enqueue(new Callback<CorpLocationResponse>() {
            @Override
            public void onResponse(Call<CorpLocationResponse> call, retrofit2.Response<CorpLocationResponse> response) {
                if (response.isSuccessful()) {
                    // The spinner list is emptied only after an HTTP success, so a failed call
                    // keeps the labels from the previous load.
                    list.clear();
                    CorpLocationResponse corpLocationResponse = response.body();
                    Log.v("jando", response.toString());
                    // The server reports success with the string "1" in the body's response code;
                    // any other value clears the location list and shows a "No data available."
                    // toast.
                    if (response.body().getResponseCode().equalsIgnoreCase("1")) {
                        corpResponseMessages.clear();
                        for (int i = 0; i < corpLocationResponse.getCorpResponseMessages().size(); i++) {
                            corpResponseMessages.add(corpLocationResponse.getCorpResponseMessages().get(i));
                        }

                        // A successful but empty location list leaves list empty, so
                        // getDashboardItems keeps calling this method after each corporate fetch.
                        if (corpLocationResponse.getCorpResponseMessages().size() > 0) {
                            list.add("Select Location");
                            if (!corpResponseMessages.isEmpty()) {
                                for (int i = 0; i < corpResponseMessages.size(); i++) {
                                    list.add(corpResponseMessages.get(i).getCorpName() + "  (ID# " + corpResponseMessages.get(i).getCorpId() + ")");
                                }
                            }
                            if (sessionManager.getCorpLoginId().equalsIgnoreCase("")) {
                                Log.d("Here : ", " - " + sessionManager.getCorpLoginId());
                                showCorpLocationDialog();
                            }
                        } else {
                            Toast.makeText(DashboardActivity.this, "No Locations available.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        corpResponseMessages.clear();
                        if (spinnerArrayAdapter != null)
                            spinnerArrayAdapter.notifyDataSetChanged();
                        Toast.makeText(DashboardActivity.this, "No data available.", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<CorpLocationResponse> call, Throwable t) {
                // Shares the dashboard's cleanup: it stops the ticker and dismisses whatever
                // progress dialog the field currently holds.
                System.out.println(">>>" + t.getMessage());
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

    /**
     * Simulates a tap on the group whose title matches. The packed position becomes a flat list
     * position, and subtracting the first visible position gives the attached row view.
     * performItemClick then goes through the OnGroupClickListener from setUpDrawer. If no title
     * matches, nothing happens.
     */
    private void performGroupClick(final String groupName) {
        for (int i = 0, count = expandableListTitle.size(); i < count; i++) {
            if (expandableListTitle.get(i).equals(groupName)) {
                long packedPosition = ExpandableListView.getPackedPositionForGroup(i);
                int flatPosition = expandableListView.getFlatListPosition(packedPosition);
                long id = expandableListView.getExpandableListAdapter().getGroupId(i);

                int visibleItemIndex = flatPosition - expandableListView.getFirstVisiblePosition();
                View view = expandableListView.getChildAt(visibleItemIndex);
                expandableListView.performItemClick(view, flatPosition, id);
                break;
            }
        }
    }

    private void performChildClick(final String groupName, final String optionName) {
        for (int i = 0, count = expandableListTitle.size(); i < count; i++) {

            if (expandableListTitle.get(i).equals(groupName)) {

                // The group is expanded first so that its children have flat positions. If
                // optionName is not among the children, index stays 0 and the first child is
                // clicked.
                expandableListView.expandGroup(i);
                List<String> options = expandableListData.get(groupName);

                int index = 0;
                for (int j = 0, length = options.size(); j < length; j++) {
                    if (options.get(j).equals(optionName)) {
                        index = j;
                        break;
                    }
                }

                long packedPosition = ExpandableListView.getPackedPositionForChild(i, index);
                int flatPosition = expandableListView.getFlatListPosition(packedPosition);
                long id = expandableListView.getExpandableListAdapter().getChildId(i, index);

                int visibleItemIndex = flatPosition - expandableListView.getFirstVisiblePosition();
                View view = expandableListView.getChildAt(visibleItemIndex);
                expandableListView.performItemClick(view, flatPosition, id);
                break;
            }
        }
    }

    /**
     * Removes only the first title that matches; the data map keeps its entry. The adapter is
     * rebuilt because the list view already holds the adapter built over the old titles.
     */
    private void removeOption(final String optionName) {
        for (int i = 0, count = expandableListTitle.size(); i < count; i++) {
            if (expandableListTitle.get(i).equals(optionName)) {
                expandableListTitle.remove(i);
                break;
            }
        }
        expandableListAdapter = new CustomExpandableListAdapter(this, expandableListTitle, expandableListData);
        expandableListView.setAdapter(expandableListAdapter);
        expandableListAdapter.notifyDataSetChanged();
    }

    private void setUpDrawer() {

        // The report entry is removed before the adapter is first built, so it never appears on
        // other devices.
        if (TextUtils.isEmpty(Build.MANUFACTURER) || !Build.MANUFACTURER.equals("XGD")) {
            removeOption(getString(R.string.menu_title_report));
        }

        expandableListAdapter = new CustomExpandableListAdapter(this, expandableListTitle, expandableListData);
        expandableListView.setAdapter(expandableListAdapter);

        expandableListView.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            parent.smoothScrollToPosition(groupPosition);

            // A group with no child list is a direct action: it is marked selected with child −1,
            // routed to showLayout and the drawer closes. A group with children toggles open or
            // closed instead.
            if (expandableListData.get(expandableListTitle.get(groupPosition)) == null) {
                expandableListAdapter.setSelection(groupPosition, -1);
                expandableListAdapter.notifyDataSetChanged();
                showLayout(expandableListTitle.get(groupPosition));
                drawer.closeDrawers();
            } else {
                if (parent.isGroupExpanded(groupPosition)) {
                    parent.collapseGroup(groupPosition);
                    RelativeLayout relativeLayout = (RelativeLayout) v;
                    // The arrow is taken as the third child of the group row, so the group row
                    // layout must be a RelativeLayout with an ImageView at index 2.
                    ImageView imageView = (ImageView) relativeLayout.getChildAt(2);
                    imageView.setImageResource(R.drawable.ic_expand);

                } else {
                    parent.expandGroup(groupPosition);
                    RelativeLayout relativeLayout = (RelativeLayout) v;
                    ImageView imageView = (ImageView) relativeLayout.getChildAt(2);
                    imageView.setImageResource(R.drawable.ic_collapse);
                }
            }
            // Returning true consumes the click, so the list's built-in expansion does not toggle
            // the group a second time.
            return true;
        });

        expandableListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            // The child's title chooses the action in showChildLayout. The selection is stored
            // first so the highlight is drawn before the activity may finish.
            String selectedItem = expandableListData.get(expandableListTitle.get(groupPosition)).get(childPosition).toString();
            expandableListAdapter.setSelection(groupPosition, childPosition);
            expandableListAdapter.notifyDataSetChanged();
            showChildLayout(selectedItem);
            drawer.closeDrawers();
            return false;
        });


        // Runs only after the drawer list's first layout, when row views exist for getChildAt, and
        // removes itself so later layouts do not click again.
        expandableListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                String loginText;

                // The title must match the drawer's group text exactly, for example "Main (ID:
                // 42)". A corporate login with no chosen location uses the employee id in place of
                // a location id.
                if (sessionManager.isCorporateLogin()) {
                    if (sessionManager.getCorpLoginId().isEmpty()) {
                        loginText = sessionManager.getLocationName() + " (ID: " + sessionManager.getEmpId() + ")";
                    } else {
                        loginText = sessionManager.getLocationName() + " (ID: " + sessionManager.getCorpLoginId() + ")";
                    }
                } else {
                    loginText = sessionManager.getLocationName() + " (ID: " + sessionManager.getLocationId() + ")";
                }

                performGroupClick(loginText);
                performChildClick(loginText, "Dashboard");
                expandableListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * "Ticket Dashboard" reloads in place. A corporate login with no chosen location fetches the
     * location list first, and getCorpResponse then opens the picker. The other entries start
     * their activity and finish this one, and unknown titles are ignored.
     */
    private void showChildLayout(String childTitle) {
        switch (childTitle) {
            case "Ticket Dashboard":
                if (sessionManager.isCorporateLogin()) {
                    if (!sessionManager.getCorpLoginId().equalsIgnoreCase("")) {
                        Log.d("Here : ", "dashboard - - " + sessionManager.getCorpLoginId());
                        getDashboardItems();
                    } else {
                        Log.d("Here : ", "corp - - " + sessionManager.getCorpLoginId());
                        getCorpResponse();
                    }
                } else {
                    getDashboardItems();
                }
                break;

            case "Tenders":
                startActivity(new Intent(this, TenderTabActivity.class));
                finish();
                break;

            case "Revenue":
                startActivity(new Intent(this, RevenueActivity.class));
                finish();
                break;

            case "Items":
                startActivity(new Intent(this, ItemsActivity.class));
                finish();
                break;

            case "Employee":
                startActivity(new Intent(this, ServerActivity.class));
                finish();
                break;
        }
    }

    private void showLayout(String childTitle) {
        switch (childTitle) {
            case "Dashboard":
                startActivity(new Intent(this, MainDashboardActivity.class));
                finish();
                break;

            case "Messages":
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;

            case "Reports":
                startActivity(new Intent(this, ReportActivity.class));
                finish();
                break;

            case "Help":
                showHelp();
                break;

            // Clears the logged-in flag and the chosen corporate location before returning to
            // SplashActivity; moveToNext keeps onPause from recording power-on.
            case "Log Out":
                moveToNext = true;
                sessionManager.setLoggedIn(false);
                sessionManager.saveCorpLoginId("");
                Log.d("Here Logout : ", " - - " + sessionManager.getCorpLoginId());
                startActivity(new Intent(this, SplashActivity.class));
                finish();
                break;

        }
    }

    private void showDatePicker() {
        SmoothDateRangePickerFragment smoothDateRangePickerFragment = new SmoothDateRangePickerFragment();
        // The picker closes when the activity pauses and allows no day later than today.
        smoothDateRangePickerFragment.dismissOnPause(true);
        smoothDateRangePickerFragment.setMaxDate(Calendar.getInstance());
        smoothDateRangePickerFragment.setAccentColor(getResources().getColor(R.color.colorPrimary));
        smoothDateRangePickerFragment.initialize(
                (view, yearStart, monthStart, dayStart, yearEnd, monthEnd, dayEnd) -> {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    // The shown range, which a rejected range below puts back.
                    long shownStart = calStart.getTimeInMillis(), shownEnd = calEnd.getTimeInMillis();
                    String shownStartDate = startDate, shownEndDate = endDate;
                    CharSequence shownHeader = txtDate.getText();

                    // The picker's months count from 0, like Calendar's, so they are stored
                    // without adjustment.
                    calStart.set(Calendar.YEAR, yearStart);
                    calStart.set(Calendar.MONTH, monthStart);
                    calStart.set(Calendar.DAY_OF_MONTH, dayStart);

                    calEnd.set(Calendar.YEAR, yearEnd);
                    calEnd.set(Calendar.MONTH, monthEnd);
                    calEnd.set(Calendar.DAY_OF_MONTH, dayEnd);

                    startDate = simpleDateFormat.format(calStart.getTime());
                    endDate = simpleDateFormat.format(calEnd.getTime());

                    if (startDate.equals(endDate)) {
                        txtDate.setText("These are Totals for " + startDate);
                    } else {
                        txtDate.setText("These are Totals from " + startDate + " to " + endDate);
                    }

                    calEnd.set(Calendar.YEAR, yearEnd);
                    calEnd.set(Calendar.MONTH, monthEnd);
                    calEnd.set(Calendar.DAY_OF_MONTH, dayEnd);
                    // Whole days are found by truncating the millisecond difference by 86,400,000.
                    // Start on the 1st and end on the 1st of the following 31-day month gives 31,
                    // which is accepted; one more day gives 32 and shows the alert.
                    long diff = calEnd.getTime().getTime() - calStart.getTime().getTime();
                    long days = diff / (24 * 60 * 60 * 1000);

                    if (days > 31) {
                        calStart.setTimeInMillis(shownStart);
                        calEnd.setTimeInMillis(shownEnd);
                        startDate = shownStartDate;
                        endDate = shownEndDate;
                        txtDate.setText(shownHeader);

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(DashboardActivity.this);
                        alertDialog.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).setMessage("Date range cannot be greater than 1 month.");

                        alertDialog.create().show();
                    } else {

                        startDate = simpleDateFormat.format(calStart.getTime());
                        endDate = simpleDateFormat.format(calEnd.getTime());

                        if (startDate.equals(endDate)) {
                            txtDate.setText("These are Totals for " + startDate);
                        } else {
                            txtDate.setText("These are Totals from " + startDate + " to " + endDate);
                        }

                        // The accepted range is saved to the session so the next onCreate restores
                        // it, and then the dashboard is fetched for it.
                        sessionManager.saveStartDate(startDate);
                        sessionManager.saveEndDate(endDate);
                        getDashboardItems();
                    }
                }, calStart, calEnd);
        smoothDateRangePickerFragment.show(getFragmentManager(), "smoothDateRangePicker");
    }

    /**
     * A two-field range dialog. Each field opens a DatePickerDialog, and picking a start after the
     * end, or an end before the start, moves the other field to the same day, so the range is
     * never reversed.
     */
    private void showDateDialog() {

        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_time);
        dialog.setCancelable(true);

        TextView txtStart = dialog.findViewById(R.id.txtStartDate);
        TextView txtEnd = dialog.findViewById(R.id.txtEndDate);

        txtStart.setText(startDate);
        txtEnd.setText(endDate);

        txtStart.setOnClickListener(v -> {
            int selectedYear, selectedMonth, selectedDay;

            // Both pickers open on the day in startDate, which must be yyyy-MM-dd, since parseInt
            // on its split parts throws otherwise.
            String[] dates = startDate.split("-");
            selectedYear = Integer.parseInt(dates[0]);
            selectedMonth = Integer.parseInt(dates[1]) - 1;
            selectedDay = Integer.parseInt(dates[2]);

            DatePickerDialog myDate = new DatePickerDialog(DashboardActivity.this,
                    (view, year12, monthOfYear, dayOfMonth) -> {

                        String month, day;
                        // DatePickerDialog months count from 0, so one is added before
                        // zero-padding; month 0 becomes "01".
                        monthOfYear = monthOfYear + 1;

                        if (monthOfYear < 10) {
                            month = "0" + Integer.toString(monthOfYear);
                        } else {
                            month = Integer.toString(monthOfYear);
                        }

                        if (dayOfMonth < 10) {
                            day = "0" + Integer.toString(dayOfMonth);
                        } else {
                            day = Integer.toString(dayOfMonth);
                        }

                        startDate = year12 + "-" + month + "-" + day;
                        txtStart.setText(startDate);

                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                        try {
                            long timeFrom = format.parse(txtStart.getText().toString()).getTime();
                            long timeTo = format.parse(txtEnd.getText().toString()).getTime();
                            if (timeTo < timeFrom) {
                                txtEnd.setText(txtStart.getText().toString());
                                endDate = startDate;
                            }
                        } catch (Exception ignored) {
                            ignored.printStackTrace();
                        }
                    }, selectedYear, selectedMonth, selectedDay);
            myDate.show();

        });

        txtEnd.setOnClickListener(v -> {
            int selectedYear, selectedMonth, selectedDay;

            String[] dates = startDate.split("-");
            selectedYear = Integer.parseInt(dates[0]);
            selectedMonth = Integer.parseInt(dates[1]) - 1;
            selectedDay = Integer.parseInt(dates[2]);

            DatePickerDialog myDate = new DatePickerDialog(DashboardActivity.this,
                    (view, year1, monthOfYear, dayOfMonth) -> {
                        String month, day;
                        monthOfYear = monthOfYear + 1;

                        if (monthOfYear < 10) {
                            month = "0" + Integer.toString(monthOfYear);
                        } else {
                            month = Integer.toString(monthOfYear);
                        }

                        if (dayOfMonth < 10) {
                            day = "0" + Integer.toString(dayOfMonth);
                        } else {
                            day = Integer.toString(dayOfMonth);
                        }

                        endDate = year1 + "-" + month + "-" + day;
                        txtEnd.setText(endDate);

                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                        try {
                            long timeFrom = format.parse(txtStart.getText().toString()).getTime();
                            long timeTo = format.parse(txtEnd.getText().toString()).getTime();
                            if (timeTo < timeFrom) {
                                txtStart.setText(txtEnd.getText().toString());
                                startDate = endDate;
                            }
                        } catch (Exception ignored) {
                            ignored.printStackTrace();
                        }
                    }, selectedYear, selectedMonth, selectedDay);
            myDate.show();

        });

        Button btnSubmit = dialog.findViewById(R.id.btnSubmit);
        // Submit only updates the header and fetches; the range chosen here is not saved to the
        // session.
        btnSubmit.setOnClickListener(view -> {
            if (startDate.equals(endDate)) {
                txtDate.setText("These are Totals for " + startDate);
            } else {
                txtDate.setText("These are Totals from " + startDate + " to " + endDate);
            }
            getDashboardItems();
            dialog.dismiss();
        });
        dialog.show();
    }

    //to check for internet connection
    private boolean haveNetworkConnection() {
        // Returns true if any network reported as WIFI, MOBILE or ETHERNET is connected. Other
        // network types never count, and an empty array gives false.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        boolean wifi = false;
        boolean mobile = false;
        boolean ethernet = false;
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
                if (ni.isConnected()) {
                    wifi = true;
                }
            }
            if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (ni.isConnected()) {
                    mobile = true;
                }
            }
            if (ni.getTypeName().equalsIgnoreCase("ETHERNET")) {
                if (ni.isConnected()) {
                    ethernet = true;
                }
            }
        }
        if (wifi || mobile || ethernet) {
            return true;
        }

        return false;
    }

    /**
     * Shows the count, increments it and reposts runnableB every second. It has no timeout, so it
     * stops only when mshowDialog turns false.
     */
    public void afficherB() {
        if (mStatusTimer != null) {
            mStatusTimer.setText("" + elapsedSeconds);
        }
        elapsedSeconds++;
        handlerB.postDelayed(runnableB, 1000);

    }

    /**
     * Opens the progress dialog, builds the details URL from the location id (the chosen corporate
     * location for corporate logins), the API token and both dates, then enqueues the call. Both
     * callbacks stop the ticker and dismiss the dialog.
     */
    private void getDashboardItems() {

        //Progress dialog
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_progress_dialog);
        dialog.setCancelable(false);
        mStatus = dialog.findViewById(R.id.status_text);
        mStatusTimer = dialog.findViewById(R.id.progress_text);
        Button btnCancel = dialog.findViewById(R.id.cancel_btn);
        // Cancel only closes the dialog. The request is not cancelled, and its callback still
        // stops the ticker and updates the list.
        btnCancel.setOnClickListener(v -> {
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
        });

        mStatus.setText("Getting Dashboard...");
        // Always true for the dialog just created, so the ticker starts at once.
        if (!dialog.isShowing()) {
            mshowDialog = true;
            try {
                if (!isFinishing()) dialog.show();
            } catch (Exception exp) {
            }
            runnable.run();
        }


        //Retrofit Call
        String url;
        if (sessionManager.isCorporateLogin()) {
            url = "https://www.flashpoint-server.example/" + Server.quickVerFP + "flashpoint_details.php?location_id=" + sessionManager.getCorpLoginId() + "&token=" + sessionManager.getAPIToken()
                    + "&start_date=" + startDate + "&e_date=" + endDate;
        } else {
            url = "https://www.flashpoint-server.example/" + Server.quickVerFP + "flashpoint_details.php?location_id=" + sessionManager.getLocationId() + "&token=" + sessionManager.getAPIToken()
                    + "&start_date=" + startDate + "&e_date=" + endDate;
        }

        Log.d("DashboardActivity", "flashpoint_details.php start_date=" + startDate + " e_date=" + endDate);

        Call<TicketDashboardREsponse> call = datapointService.getTicketDashboardItems(url);
        call.enqueue(new Callback<TicketDashboardREsponse>() {
            @Override
            public void onResponse(Call<TicketDashboardREsponse> call, Response<TicketDashboardREsponse> response) {
                // removeCallbacks drops a queued tick, and setting mshowDialog to false stops a
                // tick that is already running, so afficher cannot later raise the timeout alert
                // for a finished request.
                handler.removeCallbacks(runnable);
                mshowDialog = false;
                elapsedSeconds = 0;
                try {
                    dialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (response.isSuccessful()) {
                    TicketDashboardREsponse ticketDashboardREsponse = response.body();
                    if (ticketDashboardREsponse.getResponseCode().equalsIgnoreCase("1")) {

                        // The three cards are added in a fixed order (open, closed, total). Each
                        // card's labels come from its type, but the row colours follow these
                        // positions.
                        dashboardItems.clear();
                        dashboardItems.add(ticketDashboardREsponse.getData().getOpen());
                        dashboardItems.add(ticketDashboardREsponse.getData().getClosed());
                        dashboardItems.add(ticketDashboardREsponse.getData().getTotal());

                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mAdapter = new DashboardAdapter(dashboardItems);
                            listDashboard.setAdapter(mAdapter);
                            mAdapter.notifyDataSetChanged();
                        }

                    } else {
                        // Any response code other than "1" empties the cards and shows the
                        // server's message.
                        dashboardItems.clear();
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        Toast.makeText(DashboardActivity.this, ticketDashboardREsponse.getResponseMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                // Fewer than two entries means only the placeholder or nothing, so corporate
                // logins fetch locations after every dashboard response until they load.
                if (sessionManager.isCorporateLogin()) {
                    if (list.size() < 2) {
                        getCorpResponse();
                    }
                }
            }

            @Override
            public void onFailure(Call<TicketDashboardREsponse> call, Throwable t) {

                System.out.println(">>>" + t.getMessage());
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

    /**
     * Each tick shows the current count and then increments it. With a server_timeout of 30, the
     * first tick shows 0 and the 30th tick, about 29 seconds later, brings the count to 30, stops
     * the ticker and shows the server error alert. The count is not reset here.
     */
    public void afficher() {
        if (mStatusTimer != null) {
            mStatusTimer.setText("" + elapsedSeconds);
        }
        elapsedSeconds++;
        if (elapsedSeconds >= getResources().getInteger(R.integer.server_timeout)) {

            handler.removeCallbacks(runnable);
            mshowDialog = false;
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }


            // This local alert shadows the progress field. Its OK sends the user to SplashActivity
            // and finishes this activity.
            Dialog dialog = new Dialog(DashboardActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_alert_dialog);
            dialog.setCancelable(false);

            TextView txtAlert = dialog.findViewById(R.id.alert_text);
            txtAlert.setText(getResources().getString(R.string.server_error_message));

            Button btnOK = dialog.findViewById(R.id.alert_button);
            btnOK.setOnClickListener(v -> {
                try {
                    dialog.dismiss();
                    startActivity(new Intent(DashboardActivity.this, SplashActivity.class));
                    finish();
                } catch (Exception ex) {
                }
            });

            try {
                dialog.show();
            } catch (Exception e) {
            }
        } else {
            handler.postDelayed(runnable, 1000);
        }
    }

    float downloadSpeed;
    float uploadSpeed;

    /**
     * Runs on a worker thread. It times a download of a fixed image into a private temp file, then
     * a form POST of a base64-encoded bundled image, and posts both speeds to the UI thread.
     */
    private void checkBandwidth() {
        try {
            URL url = new URL("http://www.flashpoint-server.example/images/corporate_image_header/e12064b6d3d6e1f7b987d9aae56a8f3d-.jpg");
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            int responseCode = urlConnection.getResponseCode();
            // Only an HTTP 200 download continues. Any other code is thrown to the catch block
            // below, which stops the progress counter.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                /**************** Download **********************/
                long downloadStartTime = new Date().getTime();
                InputStream in = urlConnection.getInputStream();
                File dir = getDir("temp", Context.MODE_PRIVATE);
                File file = new File(dir, "file.bin");
                FileOutputStream fileOutputStream = new FileOutputStream(file);

                byte[] buffer = new byte[1024];
                int bufferLength = 0; // used to store a temporary size of the
                // buffer
                // the download speed is measured against the bytes read
                float totalSize = 0;

                while ((bufferLength = in.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, bufferLength);
                    totalSize += bufferLength;
                }

                fileOutputStream.close();
                long downloadFinishTime = new Date().getTime();
                urlConnection.disconnect();

                long downloadTime = (downloadFinishTime - downloadStartTime);
                // 40960 bytes in 500 ms give 40960 / 0.5 = 81920 bytes per second. A zero
                // duration makes the float division give Infinity instead of throwing.
                downloadSpeed = totalSize / (downloadTime / 1000f);

                /******************* Upload ************************/

                String urlServer = "https://www.flashpoint-server.example/" + Server.controlPoint_quickVer + "/insert_speed_test_image.php?token=" + sessionManager.getAPIToken();
                HttpClient httpClient = new DefaultHttpClient();

                HttpPost httpRequest = new HttpPost(urlServer);
                HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 30000);

                List<NameValuePair> params = new ArrayList<>();

                params.add(new BasicNameValuePair("image", ImageUtils.encodeImageToBase64(BitmapFactory.decodeResource(this.getResources(),
                        R.drawable.sample))));
                httpRequest.setEntity(new UrlEncodedFormEntity(params));
                Log.d("data", httpRequest.getEntity().toString());

                // Upload timing spans the whole exchange, from execute until the response body has
                // been read, so server processing time is included.
                long uploadStartTime = new Date().getTime();
                HttpResponse httpResponse = httpClient.execute(httpRequest);

                Log.d("POST", "Http Response:" + httpResponse.getStatusLine().getStatusCode());
                // uploadSpeed is updated only on a 200 reply that is read completely; otherwise it
                // keeps its previous value, which starts at 0.
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    final HttpEntity responseEntity = httpResponse.getEntity();
                    final InputStream content = responseEntity.getContent();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(content));
                    String inputLine;
                    StringBuilder response1 = new StringBuilder();
                    try {
                        while ((inputLine = rd.readLine()) != null) {
                            response1.append(inputLine);
                        }
                        long uploadFinishTime = new Date().getTime();
                        long uploadDuration = uploadFinishTime - uploadStartTime;
                        uploadSpeed = httpRequest.getEntity().getContentLength() / (uploadDuration / 1000f);
                    } catch (Exception ex) {

                    }
                }

                // The dialog and UI updates are posted to the main thread, because this method
                // runs on the worker thread.
                runOnUiThread(() -> {
                    handler.removeCallbacks(runnable);
                    mshowDialog = false;
                    elapsedSeconds = 0;
                    try {
                        dialog.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        // Both speeds go from bytes to megabits per second and are shown with at
                        // most two decimals, so 81920 bytes per second is shown as 0.66 Mbps.
                        float readableDownMbps = downloadSpeed * 8 / 1000000f;
                        float readableUpMbps = uploadSpeed * 8 / 1000000f;
                        DecimalFormat df2 = new DecimalFormat();
                        df2.setMaximumFractionDigits(2);

                        new AlertDialog.Builder(DashboardActivity.this)
                                .setMessage("Current Network Download Speed: " + df2.format(readableDownMbps) + " Mbps" + "\n" + "Current Network Upload Speed: " + df2.format(readableUpMbps) + " Mbps")
                                .setPositiveButton("OK", (dialogInterface, i) -> dialogInterface.dismiss())
                                .show();


                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(DashboardActivity.this,"Something is wrong, Please try again.",Toast.LENGTH_SHORT).show();
                    }
                });

            } else {
                throw new IOException("Speed test download answered HTTP " + responseCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception, or a download status other than 200, the ticker is stopped and
            // the progress dialog is closed, and no speed result is shown.
            runOnUiThread(() -> {
                handler.removeCallbacks(runnable);
                mshowDialog = false;
                elapsedSeconds = 0;
                try {
                    dialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });

        }
    }
}
