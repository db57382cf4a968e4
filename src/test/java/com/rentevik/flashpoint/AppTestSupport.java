package com.rentevik.flashpoint;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.rentevik.flashpoint.activity.MainDashboardActivity;
import com.rentevik.flashpoint.activity.SplashActivity;
import android.view.ViewGroup;

import com.rentevik.flashpoint.common.SessionManager;
import com.rentevik.flashpoint.common.network.RetrofitFactory;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.datapoint.DataPointServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test host setup: the stand-in DataPoint server, a fresh session, and Retrofit answering on the
 * main thread as it does on a device.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static void setUp() throws Exception {
        DataPointServer.start();
        DataPointServer.acceptAllHosts();
        Field session = SessionManager.class.getDeclaredField("mSessionManager");
        session.setAccessible(true);
        session.set(null, null);
        // Screens of earlier tests stay registered on the default bus; each test gets a fresh one.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        RetrofitFactory.switchServer(0);
        setOnline(true);
        // Retrofit picks its Android platform (callbacks on the main looper) from java.vm.name.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, AppTestSupport.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** Wi-Fi connected or not (mobile data off), with the type names that the screens check. */
    public static void setOnline(boolean online) {
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, "WIFI", online);
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        cm.setActiveNetworkInfo(online ? wifi : null);
    }

    private static NetworkInfo network(int type, String name, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    /** Runs the main looper, its clock moving 20 ms a step so that layout passes run, until the condition holds; fails after 30 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** A tap as a user makes it: SingleClickListener drops taps within a second of the clock's start. */
    public static void click(View view) {
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        view.performClick();
    }

    /** The texts of all text views under root, shown or not, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        if (root instanceof TextView)
            texts.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
        return texts;
    }

    /** Starts the activity that the given one asked for, once it has asked. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertTrue(next[0].getComponent().getClassName(), next[0].getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }

    /**
     * Fills in and submits the launcher's form as a user does, with login as
     * location:ID:EMPLOYEE:PASSWORD or corporate:ID:EMAIL:PASSWORD.
     */
    public static void submitLogin(SplashActivity splash, String login) {
        String[] part = login.split(":", 4);
        boolean corporate = part[0].equals("corporate");
        ((Spinner) splash.findViewById(R.id.spnLoginType)).setSelection(corporate ? 2 : 1);
        ShadowLooper.idleMainLooper();
        ((EditText) splash.findViewById(corporate ? R.id.editCorporateId : R.id.editLocationId)).setText(part[1]);
        ((EditText) splash.findViewById(corporate ? R.id.editCorpEmail : R.id.editLocEmail)).setText(part[2]);
        ((EditText) splash.findViewById(corporate ? R.id.editCorpPassword : R.id.editLocPassword)).setText(part[3]);
        click(splash.findViewById(R.id.submitBtn));
    }

    /**
     * Logs in (see submitLogin) and returns the dashboard it opens once its daily page shows the
     * server's answer, as a user sees it load before opening another screen: a corporate login's
     * answer renames the session's location, which the other screens' drawers are built from.
     */
    public static MainDashboardActivity logIn(SplashActivity splash, String login) throws InterruptedException {
        submitLogin(splash, login);
        MainDashboardActivity dashboard = follow(splash, MainDashboardActivity.class);
        View daily = dashboard(dashboard, 0);
        waitFor(() -> text(daily, R.id.tvAmount).startsWith("$"));
        return dashboard;
    }

    public static MainDashboardActivity logIn(String login) throws InterruptedException {
        return logIn(Robolectric.buildActivity(SplashActivity.class).setup().get(), login);
    }

    /** A page of a view pager, by its position. */
    public static Fragment page(FragmentManager fm, int pager, int position) {
        return fm.findFragmentByTag("android:switcher:" + pager + ":" + position);
    }

    /** The dashboard's daily (0), weekly (1) or monthly (2) page's view. */
    public static View dashboard(MainDashboardActivity dashboard, int position) {
        return page(dashboard.getSupportFragmentManager(), R.id.viewPagerTop, position).getView();
    }

    /** The text of the view with this id under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The row at this position of a list, scrolled into view once the list has it. */
    public static View row(RecyclerView list, int position) throws InterruptedException {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The first view of this type under view, in layout order. */
    public static <T extends View> T find(View view, Class<T> type) {
        for (int i = 0; !type.isInstance(view) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return type.isInstance(view) ? type.cast(view) : null;
    }

    /** Taps the drawer group with this title. */
    public static void drawerClick(Activity activity, String title) throws InterruptedException {
        ExpandableListView list = activity.findViewById(R.id.navList);
        View[] row = new View[1];
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(R.id.listTitle);
                if (text != null && title.contentEquals(text.getText())) {
                    row[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        int position = list.getPositionForView(row[0]);
        list.performItemClick(row[0], position, list.getItemIdAtPosition(position));
    }

    /**
     * Runs the open help dialog's speed test while the host of its download image refuses, and waits until the
     * test closes its progress dialog itself: no server error follows at the time-out.
     */
    public static void speedTestWithRefusedDownload(Dialog help, String imageHost) throws InterruptedException {
        DataPointServer.refuseHost(imageHost);
        click(help.findViewById(R.id.btnSpeed));
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        ShadowLooper.idleMainLooper(help.getContext().getResources().getInteger(R.integer.server_timeout), TimeUnit.SECONDS);
        assertSame(progress, ShadowDialog.getLatestDialog());
    }

    /**
     * Once the screen has said that the corporate location list holds no data, submits its location picker, which
     * has no location to choose and is refused.
     */
    public static void submitEmptyLocationPicker(Activity screen) throws InterruptedException {
        waitFor(() -> "No data available.".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(screen).clickMenuItem(R.id.filter);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit));
        assertEquals("Please select a location.", ShadowToast.getTextOfLatestToast());
    }
}
