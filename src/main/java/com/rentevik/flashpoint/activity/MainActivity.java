package com.rentevik.flashpoint.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentevik.flashpoint.R;
import com.rentevik.flashpoint.adapters.MessagesAdapter;
import com.rentevik.flashpoint.adapters.MessagesThreadAdapter;
import com.rentevik.flashpoint.api.FlashpointApi;
import com.rentevik.flashpoint.api.FlashpointApiHelper;
import com.rentevik.flashpoint.common.SessionManager;
import com.rentevik.flashpoint.pojos.EmployeeMessageResponse;
import com.rentevik.flashpoint.pojos.MessageThread;
import com.rentevik.flashpoint.pojos.Messages;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The employee's messages, with the thread of the message tapped below them. NetworkPollThread
 * refreshes the list every REFRESH_TIMER ms and shows the status item while offline.
 */
public class MainActivity extends AppCompatActivity {

    static long REFRESH_TIMER = 30000;

    MenuItem mItems;

    private SessionManager sm;
    private FlashpointApi flashpointApi;
    private final ArrayList<Messages> messages = new ArrayList<>();
    private final ArrayList<MessageThread> thread = new ArrayList<>();
    private MessagesAdapter messagesAdapter;
    private MessagesThreadAdapter threadAdapter;
    private NetworkPollThread pollThread;
    /**
     * The message last opened; the next list request marks it read.
     */
    private String readId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        sm = SessionManager.getInstance(this);
        flashpointApi = FlashpointApiHelper.getApi();
        REFRESH_TIMER = Long.parseLong(sm.getRefresh());

        LinearLayout llBack = findViewById(R.id.action_layout);
        TextView txtSection = llBack.findViewById(R.id.back_text);
        txtSection.setText("Messages");
        llBack.setOnClickListener(v -> {
            startActivity(new Intent(this, MainDashboardActivity.class));
            finish();
        });

        RecyclerView listMessages = findViewById(R.id.listMessages);
        listMessages.setLayoutManager(new LinearLayoutManager(this));
        messagesAdapter = new MessagesAdapter(messages);
        messagesAdapter.setMessageClickListener(this::getMessageThread);
        listMessages.setAdapter(messagesAdapter);

        RecyclerView listThread = findViewById(R.id.listThread);
        listThread.setLayoutManager(new LinearLayoutManager(this));
        threadAdapter = new MessagesThreadAdapter(thread);
        listThread.setAdapter(threadAdapter);

        getMessages();
        pollThread = new NetworkPollThread(this);
        pollThread.start();
    }

    @Override
    protected void onDestroy() {
        pollThread.interrupt();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pin_pad_page, menu);
        menu.findItem(R.id.version).setVisible(false);
        menu.findItem(R.id.merchant).setVisible(false);
        mItems = menu.findItem(R.id.device_status);
        mItems.setVisible(!haveNetworkConnection());
        return true;
    }

    boolean haveNetworkConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    void getMessages() {
        flashpointApi.getEmployeeMessages(sm.getAPIToken(), sm.getLocationId(), sm.getEmpId(), readId)
                .enqueue(new Callback<EmployeeMessageResponse>() {
                    @Override
                    public void onResponse(Call<EmployeeMessageResponse> call, Response<EmployeeMessageResponse> response) {
                        EmployeeMessageResponse body = response.body();
                        if (body == null) {
                            return;
                        }
                        messages.clear();
                        if ("1".equals(body.getResponseCode())) {
                            messages.addAll(body.getMessages());
                        } else {
                            Toast.makeText(MainActivity.this, body.getResponseMessage(), Toast.LENGTH_SHORT).show();
                        }
                        messagesAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(Call<EmployeeMessageResponse> call, Throwable t) {
                        Toast.makeText(MainActivity.this, R.string.failed_get_data, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void getMessageThread(Messages message) {
        readId = message.getId();
        threadAdapter.setMessage(message);
        flashpointApi.getEmployeeMessageThread(sm.getAPIToken(), sm.getLocationId(), message.getId())
                .enqueue(new Callback<ArrayList<MessageThread>>() {
                    @Override
                    public void onResponse(Call<ArrayList<MessageThread>> call, Response<ArrayList<MessageThread>> response) {
                        thread.clear();
                        if (response.body() != null) {
                            thread.addAll(response.body());
                        }
                        threadAdapter.notifyDataSetChanged();
                        getMessages();
                    }

                    @Override
                    public void onFailure(Call<ArrayList<MessageThread>> call, Throwable t) {
                        Toast.makeText(MainActivity.this, R.string.failed_get_data, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
