/*
 * A login screen that sends either location or corporate credentials to a remote endpoint and, on
 * success, opens MainDashboardActivity. onCreate asks Retrofit for an API token, fills fields from
 * SessionManager and wires the spinner, text watchers and submit button. The submit handler checks
 * the fields, copies them into shared fields and starts LoginTask, which posts them on a
 * background thread and records the session on success. While the request runs, handler, runnable,
 * afficher, mshowDialog and the static timeoutCount drive a once-a-second countdown that can end
 * in a server-error dialog. A separate clock thread refreshes the date and time labels until
 * onDestroy interrupts it.
 */
package com.rentevik.flashpoint.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.rentevik.flashpoint.R;
import com.rentevik.flashpoint.common.SessionManager;
import com.rentevik.flashpoint.common.SingleClickListener;
import com.rentevik.flashpoint.common.Util.Utils;
import com.rentevik.flashpoint.common.network.DatapointService;
import com.rentevik.flashpoint.common.network.RetrofitFactory;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Skips itself when SessionManager already reports a login, so it only stays on screen while no
 * session exists.
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * Both are bound inside LoginTask.onPreExecute from the progress dialog's layout, so they stay
     * null until the first login attempt; afficher null-checks mStatusTimer for that reason.
     */
    private TextView mStatus, mStatusTimer;
    private DatapointService datapointService;

    /**
     * Static, so one count is shared by every instance of this activity; it is reset to 0 only in
     * onPostExecute and by the progress dialog's cancel button.
     */
    static int timeoutCount; //connection timeout check
    private Button submitBtn;
    private EditText editLocationId, editLocEmail, editLocPassword, editCorporateid, editCorpEmail, editCorpPassword;
    /**
     * Written by the submit handler on the UI thread and read later by LoginTask.doInBackground on
     * a worker thread, so they must be set before execute() is called.
     */
    private String locationId, corporateId, userEmail, password;
    /**
     * Holds the progress dialog of the current LoginTask; afficher, the cancel button and
     * onPostExecute all dismiss it.
     */
    private Dialog dialog;

    /**
     * Holds "1", "2" or "0" once the spinner listener runs; doInBackground builds a request body
     * only for "1" or "2".
     */
    private String selectedType = "";
    private String selection = "NONE";

    private Spinner spnLoginType;
    private LinearLayout layoutLocation, layoutCorp;
    TextView textTime, txtDate;

    private SessionManager sm;
    private ImageView imgToolbar, imgLogo;
    private Toolbar toolbar;
    private RelativeLayout rootLayout;
    private TextView mTvCopyright;

    /**
     * Gates the countdown: runnable calls afficher only while this is true, so setting it false
     * stops the ticks even if one is already posted.
     */
    boolean mshowDialog = false;
    /**
     * Created with the activity on the main thread, so runnable and afficher run on the UI thread
     * and may touch views.
     */
    Handler handler = new Handler();

    private String merchantId = "";
    private String ov_location_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SplashAct", "onCreate()");

        // Crash reporting is started before the layout is inflated, so failures in the rest of
        // onCreate are reported too.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_splash);

        connect();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("");

        imgToolbar = (ImageView) findViewById(R.id.imgToolbar);
        imgLogo = (ImageView) findViewById(R.id.imgLogo);
        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        // The token call below depends on this service, so it must be created first.
        datapointService = RetrofitFactory.getInstance().create(DatapointService.class);

        // Asynchronous; Retrofit delivers the callback on the main thread after onCreate has
        // returned, by which time sm has been assigned further down. The token is saved only for
        // an HTTP success whose ResponseCode is 1. A login started before the reply arrives sends
        // whatever token SessionManager already holds.
        datapointService.generateToken().enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(response.isSuccessful()){
                    try {
                        JSONObject jsonWrapper = new JSONObject(response.body());
                        // ResponseCode is read as an int here, while LoginTask reads the same key
                        // as a string.
                        if(jsonWrapper.getInt("ResponseCode") == 1){
                            sm.saveAPIToken(jsonWrapper.getString("ResponseMessage"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });

        TextView titleLabel = ((TextView) findViewById(R.id.txtTitle));
        if (titleLabel != null){
            // The isTablet resource boolean picks the longer title on tablet layouts.
            if(getResources().getBoolean(R.bool.isTablet))
                titleLabel.setText(Html.fromHtml("<font>\tFlashPoint By Acme</font>"));
            else
                titleLabel.setText(Html.fromHtml("<font>\tFlashPoint</font>"));
        }

        TextView versionLabel = (TextView) findViewById(R.id.version);
        if (versionLabel != null){
            versionLabel.setText("Version 1.1");
        }

        layoutLocation = (LinearLayout) findViewById(R.id.layoutLocation);
        layoutCorp = (LinearLayout) findViewById(R.id.layoutCorp);
        editLocationId = (EditText) findViewById(R.id.editLocationId);
        editLocEmail = (EditText) findViewById(R.id.editLocEmail);
        editLocPassword = (EditText) findViewById(R.id.editLocPassword);
        editCorporateid = (EditText) findViewById(R.id.editCorporateId);
        editCorpEmail = (EditText) findViewById(R.id.editCorpEmail);
        editCorpPassword = (EditText) findViewById(R.id.editCorpPassword);
        spnLoginType = (Spinner) findViewById(R.id.spnLoginType);
        mTvCopyright = (TextView) findViewById(R.id.copyrightText);
        textTime = (TextView) findViewById(R.id.textTime);
        txtDate = (TextView) findViewById(R.id.txtDate);

        ArrayAdapter<String> Adp_login_type = null;
        // The spinner listener treats position 1 as location login and 2 as corporate login; any
        // other position hides both field groups.
        String[] arrayLoginType = getResources().getStringArray(R.array.login_type);

        if("Acme".equals("Globex")){
            imgToolbar.setImageResource(R.mipmap.ic_ambev_toolbar);
            imgLogo.setImageResource(R.drawable.ic_amdev);
            rootLayout.setBackgroundColor(Color.WHITE);

            LayerDrawable background = (LayerDrawable) getResources().getDrawable(R.drawable.splash_edit_text_bg);
            GradientDrawable bodyGradient = (GradientDrawable) background.findDrawableByLayerId(R.id.body);
            GradientDrawable strokeGradient = (GradientDrawable) background.findDrawableByLayerId(R.id.border);
            bodyGradient.setColor(Color.WHITE);
            strokeGradient.setStroke((int) Utils.convertDpToPixel(2,this), getResources().getColor(R.color.ambev_red));
            editLocationId.setBackground(background);
            editLocEmail.setBackground(background);
            editLocPassword.setBackground(background);
            editCorporateid.setBackground(background);
            editCorpEmail.setBackground(background);
            editCorpPassword.setBackground(background);
            spnLoginType.getBackground().setColorFilter(getResources().getColor(R.color.ambev_red), PorterDuff.Mode.SRC_ATOP);
            editLocationId.setTextColor(getResources().getColor(R.color.ambev_red));
            editLocationId.setHintTextColor(getResources().getColor(R.color.ambev_red));
            editLocEmail.setTextColor(getResources().getColor(R.color.ambev_red));
            editLocEmail.setHintTextColor(getResources().getColor(R.color.ambev_red));
            editLocPassword.setTextColor(getResources().getColor(R.color.ambev_red));
            editLocPassword.setHintTextColor(getResources().getColor(R.color.ambev_red));
            editCorporateid.setTextColor(getResources().getColor(R.color.ambev_red));
            editCorporateid.setHintTextColor(getResources().getColor(R.color.ambev_red));
            editCorpEmail.setTextColor(getResources().getColor(R.color.ambev_red));
            editCorpEmail.setHintTextColor(getResources().getColor(R.color.ambev_red));
            editCorpPassword.setTextColor(getResources().getColor(R.color.ambev_red));
            editCorpPassword.setHintTextColor(getResources().getColor(R.color.ambev_red));

            mTvCopyright.setTextColor(Color.parseColor("#36454f"));

            titleLabel.setTextColor(getResources().getColor(R.color.ambev_red));
            versionLabel.setTextColor(getResources().getColor(R.color.ambev_red));

            findViewById(R.id.topLine).setBackgroundColor(getResources().getColor(R.color.ambev_red));
            findViewById(R.id.rldate).setBackgroundColor(Color.parseColor("#E0E0E0"));

            Adp_login_type = new ArrayAdapter<String>(this, R.layout.spinner_item_login_amdev, arrayLoginType);
            Adp_login_type.setDropDownViewResource(R.layout.spinner_item_menu_amdev);
        }else{
            Adp_login_type = new ArrayAdapter<String>(this, R.layout.spinner_item_login, arrayLoginType);
            Adp_login_type.setDropDownViewResource(R.layout.spinner_item_menu);

            imgToolbar.setImageResource(R.mipmap.rsz_1ic_softpoint);
            imgLogo.setImageResource(R.drawable.ic_flashpoint);
            rootLayout.setBackgroundColor(Color.parseColor("#2b8dce"));
        }

        // finish() does not end onCreate, so even on the logged-in path the listeners below are
        // still attached and the clock thread still starts.
        sm = SessionManager.getInstance(this);
        if(sm.isLoggedIn()){
            startActivity(new Intent(this, MainDashboardActivity.class));
            finish();
        } else {
            // The saved corporate flag decides which ID field is prefilled and which email field
            // gets the saved user id, matching the mode of the last attempt.
            if(sm.isCorporateLogin()) {
                editCorporateid.setText(sm.getCorpId());
            } else {
                editLocationId.setText(sm.getLocationId());
            } if(!sm.isCorporateLogin())
                editLocEmail.setText(sm.getUserId());
            else
                editCorpEmail.setText(sm.getUserId());
        }

        // Only the location ID field is checked, so after a corporate prefill focus still goes to
        // the location ID field.
        if(!TextUtils.isEmpty(editLocationId.getText())){
            editLocPassword.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editLocPassword, 0);
        } else {
            editLocationId.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editLocationId, 0);
        }

        submitBtn = (Button) findViewById(R.id.submitBtn);

        spnLoginType.setAdapter(Adp_login_type);
        // Makes location login the default mode; selectedType is only filled in when the spinner
        // reports this selection through the listener set below.
        spnLoginType.setSelection(1);

        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        mTvCopyright.setText(String.format(getResources().getString(R.string.home_copyright_text),year));

        // Keeps selectedType in step with the visible field group; LoginTask reads selectedType to
        // choose which ID goes into the request.
        spnLoginType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 1) {
                    selectedType = "1";
                    layoutLocation.setVisibility(View.VISIBLE);
                    layoutCorp.setVisibility(View.GONE);
                } else if (position == 2) {
                    selectedType = "2";
                    layoutCorp.setVisibility(View.VISIBLE);
                    layoutLocation.setVisibility(View.GONE);
                } else {
                    selectedType = "0";
                    layoutLocation.setVisibility(View.GONE);
                    layoutCorp.setVisibility(View.GONE);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
                layoutLocation.setVisibility(View.GONE);
                layoutCorp.setVisibility(View.GONE);
            }
        });

        // This watcher and the four below recompute the submit button colours on each keystroke;
        // the colours are only visual, because the click handler does its own checks.
        editCorporateid.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                changeColor();
            }
        });

        editLocationId.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                changeColor();
            }
        });

        editLocPassword.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                changeColor();
            }
        });

        editCorpEmail.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                changeColor();
            }
        });

        editCorpPassword.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                changeColor();
            }
        });

        // onClicked is the hook that SingleClickListener calls; all login attempts start here.
        submitBtn.setOnClickListener(new SingleClickListener() {
            public void onClicked(View view) {
                // Both IDs are read whatever the mode; userEmail and password are set only for
                // positions 1 and 2, so at any other position they keep their earlier values (null
                // at first), and no branch below sends anything.
                locationId = editLocationId.getText().toString();
                corporateId = editCorporateid.getText().toString();

                if(spnLoginType.getSelectedItemPosition() == 1){
                    userEmail = editLocEmail.getText().toString();
                    password = editLocPassword.getText().toString();
                } else if(spnLoginType.getSelectedItemPosition() == 2){
                    userEmail = editCorpEmail.getText().toString();
                    password = editCorpPassword.getText().toString();
                }

                // Saved before any check, so the corporate ID and email persist even when the
                // checks below fail.
                sm.saveCorpId(corporateId);
                sm.saveEmpEmail(userEmail);

                if(editLocationId.getText().toString().trim().length() == 0 && editCorporateid.getText().toString().trim().length() > 0){
                }
                if(editLocationId.getText().toString().trim().length() > 0 && editCorporateid.getText().toString().trim().length() > 0){
                }

                // Checks run in order: ID, then email, then password; the first empty one gets a
                // toast and focus and stops the attempt. isEmpty does not trim, unlike
                // changeColor, so a field holding only spaces passes here.
                if(spnLoginType.getSelectedItemPosition() == 1){
                    if (TextUtils.isEmpty(editLocationId.getText().toString())) {
                        Toast.makeText(SplashActivity.this, "Please Enter Location ID", Toast.LENGTH_SHORT).show();
                        editLocationId.requestFocus();
                    } else if (TextUtils.isEmpty(editLocEmail.getText().toString())) {
                        Toast.makeText(SplashActivity.this, "Please Enter Employee ID/Email", Toast.LENGTH_SHORT).show();
                        editLocEmail.requestFocus();
                    } else if (password.length() == 0) {
                        Toast.makeText(SplashActivity.this, "Please Enter Password", Toast.LENGTH_SHORT).show();
                        editLocPassword.requestFocus();
                    }
                    else {
                        // The mode is stored before the network check, so the next launch prefills
                        // the fields of this mode even if no request was sent.
                        sm.setCorporateLogin(false);
                        if(haveNetworkConnection()) {
                            new LoginTask().execute();
                        }else{
                            new AlertDialog.Builder(SplashActivity.this)
                                    .setCancelable(false)
                                    .setMessage(R.string.no_connection)
                                    .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
                                    .show();
                        }
                    }
                }else if(spnLoginType.getSelectedItemPosition() == 2){
                    if (TextUtils.isEmpty(editCorporateid.getText().toString())) {
                        Toast.makeText(SplashActivity.this, "Please Enter Corporate ID", Toast.LENGTH_SHORT).show();
                        editCorporateid.requestFocus();
                    } else if (TextUtils.isEmpty(editCorpEmail.getText().toString())) {
                        Toast.makeText(SplashActivity.this, "Please Enter Email", Toast.LENGTH_SHORT).show();
                        editCorpEmail.requestFocus();
                    } else if (password.length() == 0) {
                        Toast.makeText(SplashActivity.this, "Please Enter Password", Toast.LENGTH_SHORT).show();
                        editCorpPassword.requestFocus();
                    } else {
                        // Same flow as the location branch, with the corporate flag set to true.
                        sm.setCorporateLogin(true);
                        if(haveNetworkConnection()) {
                            new LoginTask().execute();
                        }else{
                            new AlertDialog.Builder(SplashActivity.this)
                                    .setCancelable(false)
                                    .setMessage(R.string.no_connection)
                                    .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
                                    .show();
                        }
                    }
                }
            }
        });

        // Asks for the keyboard to be shown whenever this window gets focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // The thread object is a field built with this instance; it is started once here and
        // stopped in onDestroy.
        clockThread.start();
    }

    /**
     * Each loop sleeps one second and then posts a label update, so the labels keep their layout
     * text for the first second. An interrupt during sleep throws InterruptedException, which
     * leaves the loop; an interrupt between sleeps is seen by isInterrupted.
     */
    Thread clockThread = new Thread(){
        @Override
        public void run() {
            try {
                while (!isInterrupted()) {
                    Thread.sleep(1000);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Both formats use the default locale: the full month name with a
                            // two-digit day and year, and a zero-padded 12-hour time with an AM/PM
                            // marker.
                            Format formatter = new SimpleDateFormat("MMMM dd, yyyy");
                            Format formatter2 = new SimpleDateFormat("hh:mm a");
                            String s = formatter.format(new Date());
                            String t = formatter2.format(new Date());
                            txtDate.setText(s);
                            textTime.setText(t);
                        }
                    });
                }
            } catch (InterruptedException e) {
            }
        }
    };

    /**
     * One tick of the login countdown; handler re-posts it from afficher, and it does nothing once
     * mshowDialog is false.
     */
    Runnable runnable = () -> {
        if (mshowDialog) {
            afficher();
        }
    };

    /**
     * Shows the current count, then increments it and compares it with the server_timeout
     * resource. If server_timeout is 3, the first call, made by onPreExecute, shows 0, the next
     * shows 1, and the one that shows 2 raises the count to 3 and opens the error dialog, about 2
     * s after the progress dialog appeared. LoginTask is not cancelled here, so a late reply can
     * still reach onPostExecute.
     */
    public void afficher(){
        if(mStatusTimer!=null) mStatusTimer.setText("" + timeoutCount);

        ++timeoutCount;
        int timeCount =  getResources().getInteger(R.integer.server_timeout);

        if(timeoutCount >= timeCount){

            // Removes any tick still queued so that nothing re-enters afficher after the error
            // dialog opens.
            handler.removeCallbacks(runnable);
            mshowDialog = false;
            // The progress dialog may already be gone or its window detached; any exception from
            // dismiss is ignored.
            try {
                dialog.dismiss();
            } catch (Exception e) {}

            // Not cancelable, so only its OK button closes it; timeoutCount stays at its peak
            // until onPostExecute or the cancel button resets it.
            final Dialog errorDialog = new Dialog(SplashActivity.this);
            errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            errorDialog.setContentView(R.layout.custom_alert_dialog);
            errorDialog.setCancelable(false);

            TextView textView = (TextView)errorDialog.findViewById(R.id.alert_text);
            textView.setText(getResources().getString(R.string.server_error_message));
            Button okButton = (Button) errorDialog.findViewById(R.id.alert_button);
            okButton.setOnClickListener(v -> {
                try {
                    errorDialog.dismiss();
                } catch (Exception e) {}
            });
            try {
                errorDialog.show();
            } catch (Exception e) {}
        }
        else {
            handler.postDelayed(runnable, 1000);
        }
    }

    /**
     * idEntered is true when either ID field holds non-space text, whatever the mode. The button
     * gets its second colour pair only when the current mode's email and password are both
     * non-blank and idEntered holds. For example, in location mode with only the corporate ID,
     * email and password filled, idEntered is true and the second pair is used. At spinner
     * positions other than 1 and 2 the colours are left unchanged.
     */
    private void changeColor(){
        boolean idEntered = false;

        if ((editLocationId.getText().toString().trim().length() > 0) || (editCorporateid.getText().toString().trim().length() > 0) ) {
            idEntered = true;
        }

        if(spnLoginType.getSelectedItemPosition() == 1){
            if ((editLocPassword.getText().toString().trim().length() == 0)
                    || (editLocEmail.getText().toString().trim().length() == 0)) {

                // First colour pair, used whenever this mode's email or password is blank after
                // trimming.
                submitBtn.setBackgroundColor(Color.parseColor("#E0E0E0"));
                submitBtn.setTextColor(Color.parseColor("#808080"));

            } else {
                if(idEntered){
                    if("Acme".equals("Globex")){
                        submitBtn.setBackgroundColor(Color.parseColor("#331d0c"));
                        submitBtn.setTextColor(Color.WHITE);
                    } else {
                        submitBtn.setBackgroundColor(Color.parseColor("#FF6719"));
                        submitBtn.setTextColor(Color.parseColor("#ffffff"));
                    }
                }else{
                    submitBtn.setBackgroundColor(Color.parseColor("#E0E0E0"));
                    submitBtn.setTextColor(Color.parseColor("#808080"));
                }
            }
        } else if(spnLoginType.getSelectedItemPosition() == 2){
            if ((editCorpPassword.getText().toString().trim().length() == 0)
                    || (editCorpEmail.getText().toString().trim().length() == 0)) {

                submitBtn.setBackgroundColor(Color.parseColor("#E0E0E0"));
                submitBtn.setTextColor(Color.parseColor("#808080"));

            } else {
                if(idEntered){
                    if("Acme".equals("Globex")){
                        submitBtn.setBackgroundColor(Color.parseColor("#331d0c"));
                        submitBtn.setTextColor(Color.WHITE);
                    } else {
                        submitBtn.setBackgroundColor(Color.parseColor("#FF6719"));
                        submitBtn.setTextColor(Color.parseColor("#ffffff"));
                    }
                }else{
                    submitBtn.setBackgroundColor(Color.parseColor("#E0E0E0"));
                    submitBtn.setTextColor(Color.parseColor("#808080"));
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated and then its version, merchant and device_status items are hidden;
        // returning true keeps the menu in place.
        getMenuInflater().inflate(R.menu.menu_pin_pad_page, menu);

        String title =  "Version "+"1.1";

        SpannableString sString = new SpannableString(title);
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.WHITE);
        // The span covers the whole title with flags 0, colouring every character of the version
        // text.
        sString.setSpan(fcs, 0, sString.length(), 0);

        MenuItem item = (MenuItem)menu.findItem(R.id.version);
        item.setTitle(sString);
        item.setVisible(false);
        menu.findItem(R.id.merchant).setVisible(false);
        menu.findItem(R.id.device_status).setVisible(false);

        return true;
    }

    private void connect() {
        disconnect();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Ends the clock loop so it stops posting updates to this activity's views after it is
        // destroyed.
        clockThread.interrupt();
        super.onDestroy();
    }

    /**
     * Scans every network the ConnectivityManager reports and returns true when one whose type
     * name is WIFI, MOBILE or ETHERNET, compared without case, is connected; other network types
     * are ignored.
     */
    private boolean haveNetworkConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        boolean mWifiCheck = false;
        boolean mMobileCheck = false;
        boolean mEthernetCheck = false;
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    mWifiCheck = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    mMobileCheck = true;
            if (ni.getTypeName().equalsIgnoreCase("ETHERNET"))
                if (ni.isConnected())
                    mEthernetCheck = true;
        }
        return mWifiCheck || mMobileCheck || mEthernetCheck;
    }

    private void disconnect() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finishAffinity also finishes the activities below this one in the task that share its
        // affinity, so back leaves the app instead of returning to an earlier screen.
        finishAffinity();
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread.
     * The outcome is passed through the fields type, message and code rather than the returned
     * list, which is always null.
     */
    private class LoginTask extends AsyncTask<Void, Integer, ArrayList<String>> {
        /**
         * type starts as "Error" and becomes "" only after a ResponseCode of "1" and the required
         * fields are read, so any exception along the way leaves the attempt marked as failed.
         */
        String type = "Error", message, code;
        boolean tokenError = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new Dialog(SplashActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_progress_dialog);
            dialog.setCancelable(false);

            mStatus = (TextView) dialog.findViewById(R.id.status_text);
            mStatusTimer = (TextView) dialog.findViewById(R.id.progress_text);

            Button cancelButton = (Button) dialog.findViewById(R.id.cancel_btn);
            // cancel(true) interrupts the worker if it is running, and AsyncTask then skips
            // onPostExecute, so this handler does the same reset itself: stop ticks, clear the
            // gate, zero the count.
            cancelButton.setOnClickListener(v -> {
                cancel(true);
                handler.removeCallbacks(runnable);
                mshowDialog = false;
                timeoutCount = 0;
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
            });

            mStatus.setText("Logging in...");

            // The dialog was just created, so this branch runs on every attempt; the gate is set
            // before runnable.run() so that the first tick, run at once, shows 0 and schedules the
            // next.
            if (!dialog.isShowing()) {
                mshowDialog = true;
                try {
                    // Showing a dialog for a finishing activity can fail, so the check and the try
                    // block both guard it.
                    if (!isFinishing()) {
                        dialog.show();
                    }
                } catch (Exception e) {
                }
                runnable.run();
            }
        }

        @Override
        protected final ArrayList<String> doInBackground(Void... paramArrayOfParams) {
            try {
                String result = "", formBody = "";
                Log.d("selectedType : ", " - - "+selectedType);
                // Location mode sends an empty corporate_id and corporate mode an empty
                // location_id; any other selectedType leaves formBody empty. The values are
                // URL-encoded, while the token from SessionManager is appended as it is.
                if(selectedType.equals("1")){
                    formBody = "location_id="+URLEncoder.encode(locationId)+"&corporate_id=&employee_id="+ URLEncoder.encode(userEmail)+"&password="+URLEncoder.encode(password)+"&token="+sm.getAPIToken();
                }else if(selectedType.equals("2")){
                    formBody = "location_id=&corporate_id="+URLEncoder.encode(corporateId)+"&employee_id="+ URLEncoder.encode(userEmail)+"&password="+URLEncoder.encode(password)+"&token="+sm.getAPIToken();
                }

                HttpURLConnection con = null;

                try {
                    con = (HttpURLConnection) (new URL("https://www.vendor.example/APIAPPS/flashpoint/v01/verify_location_id.php").openConnection());
                    // setDoOutput(true) makes HttpURLConnection send the body as a POST.
                    con.setDoOutput(true);
                    con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    con.getOutputStream().write(formBody.getBytes("UTF-8"));

                    // For an HTTP error status getInputStream throws, control passes to the outer
                    // catch with message still null, and onPostExecute then shows the generic
                    // server error text.
                    InputStream in = con.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }

                    result = sb.toString();
                    System.out.println("responce>> "+result);
                    // Drops everything up to and including the first '>'; with no '>' indexOf
                    // gives -1 and the whole string is kept.
                    String json = result.substring(result.indexOf(">") + 1);

                    JSONObject jObj = new JSONObject(json);
                    Gson gson = new Gson();

                    try {
                        // org.json's getString turns a numeric code into text, so both 1 and "1"
                        // match the check below; message is kept for the error toast.
                        code = jObj.getString("ResponseCode");
                        message = jObj.getString("ResponseMessage");

                        if (code.equals("1")) {

                            // emp_id and location_name must be present, or the JSONException is
                            // caught below with type still "Error", even though emp_id may already
                            // be saved; employee_id is optional.
                            sm.saveEmpId(jObj.getString("emp_id"));
                            if (jObj.has("employee_id")) {
                                sm.saveEmployeeId(jObj.getString("employee_id"));
                            }
                            sm.saveLocationName(jObj.getString("location_name"));
                            type = "";

                        }else {
                            type = "Error";
                        }
                    } catch (Exception e) {
                        e.toString();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // Runs after either outcome to release the connection.
                    con.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected final void onPostExecute(ArrayList<String> result) {

            // Stops the countdown before closing the dialog, and resetting timeoutCount makes the
            // next attempt count from 0.
            handler.removeCallbacks(runnable);
            mshowDialog = false;
            timeoutCount = 0;

            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (tokenError) {
                return;
            }

            // With a network, the server's ResponseMessage is shown when one was read, otherwise
            // the generic server error; with no network, a no-connection alert replaces the toast.
            if (type.equals("Error")) {
                if (haveNetworkConnection()) {
                    Toast.makeText(SplashActivity.this, message != null ? message : getResources().getString(R.string.server_error_message), Toast.LENGTH_SHORT).show();
                }else{
                    new AlertDialog.Builder(SplashActivity.this)
                            .setCancelable(false)
                            .setMessage(R.string.no_connection)
                            .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
                            .show();
                }
            }else{
                // The location ID field is saved in both modes, so after a corporate login it
                // holds whatever that field contains, possibly an empty string.
                sm.saveLocationId(locationId);
                sm.saveUserId(userEmail);
                sm.setLoggedIn(true);
                sm.saveDefaultLocationId(locationId);
                // The session is marked logged in before the dashboard starts, so the next
                // onCreate skips straight there; finish() removes this screen from the back stack.
                startActivity(new Intent(SplashActivity.this,MainDashboardActivity.class));
                finish();
            }
        }
    }
}
