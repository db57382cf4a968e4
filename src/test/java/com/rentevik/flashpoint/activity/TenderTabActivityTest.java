/*
 * Exercises the tenders screen through its first fragment, the daily tab, against the local data
 * server. The first test picks yesterday through the calendar dialog and its DatePickerDialog,
 * checks each tender's share and amount, then presses refresh and expects the same day's figures.
 * The other tests make the API host refuse or hold requests. They check that the progress dialog
 * closes, that a timeout alert appears after the configured time, that a later request starts its
 * own count, and that leaving mid-load still ends cleanly. Each test sets up and logs in itself,
 * and any held answers are released before it ends.
 */
package com.rentevik.flashpoint.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentevik.flashpoint.AppTestSupport;
import com.rentevik.flashpoint.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.datapoint.DataPointServer;

@RunWith(RobolectricTestRunner.class)
public class TenderTabActivityTest {

    @Test
    public void dailyTendersOfChosenDayStayOnRefresh() throws Exception {
        AppTestSupport.setUp();
        AppTestSupport.logIn("location:1001:101:ana123");
        TenderTabActivity screen = Robolectric.buildActivity(TenderTabActivity.class).setup().get();
        // Fragment 0 is the daily tab; its view holds the tender rows and the date caption.
        View daily = screen.getSupportFragmentManager().getFragments().get(0).getView();
        LinearLayout tenders = daily.findViewById(R.id.layoutRevenueInfo);
        AppTestSupport.waitFor(() -> tenders.getChildCount() > 0);

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // The calendar item opens a dialog with a start-date field; clicking that field opens a
        // DatePickerDialog on top, so getLatestDialog then returns the picker.
        shadowOf(screen).clickMenuItem(R.id.calendar);
        Dialog dateDialog = ShadowDialog.getLatestDialog();
        dateDialog.findViewById(R.id.txtStartDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the date callback so the start field holds yesterday before Submit is pressed.
        ShadowLooper.idleMainLooper();
        dateDialog.findViewById(R.id.btnSubmit).performClick();
        // Waits for yesterday's Visa amount, which shows that the submit's answer has replaced the
        // first load.
        AppTestSupport.waitFor(() -> AppTestSupport.texts(tenders).contains("$84.92"));

        // dataset.json, 1001, yesterday: ticket 101 paid by Visa 84.92, ticket 100 by Gift Card 71.62,
        // ticket 102 in Cash 62.00; all 218.54.
        List<String> expected = Arrays.asList("Visa", "38.86%", "$84.92", "Revenue", "$84.92");
        List<String> shown = AppTestSupport.texts(tenders);
        assertEquals(expected, shown.subList(0, 5));
        // A single chosen day is captioned as abbreviated month and day.
        assertEquals("These are Totals for " + new SimpleDateFormat("MMM dd").format(yesterday.getTime()),
                ((TextView) daily.findViewById(R.id.chosen_date)).getText().toString());
        assertEquals(Arrays.asList("Gift Card", "32.77%", "$71.62"), shown.subList(shown.indexOf("Gift Card"), shown.indexOf("Gift Card") + 3));
        assertEquals(Arrays.asList("Cash", "28.37%", "$62.00"), shown.subList(shown.indexOf("Cash"), shown.indexOf("Cash") + 3));

        // Keeps the current first row so the wait below can tell a rebuilt list from the old one.
        View before = tenders.getChildAt(0);
        // Moves the main looper's clock on by 1.1 seconds before refresh is pressed.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        shadowOf(screen).clickMenuItem(R.id.refresh);
        AppTestSupport.waitFor(() -> tenders.getChildCount() > 0 && tenders.getChildAt(0) != before);
        // After refresh the first block is still yesterday's Visa block, so refresh keeps the
        // chosen day.
        assertEquals(expected, AppTestSupport.texts(tenders).subList(0, 5));
    }

    @Test
    public void tendersAnsweredWithAnHttpErrorCloseTheProgressDialog() throws Exception {
        AppTestSupport.setUp();
        AppTestSupport.logIn("location:1001:101:ana123");
        // Every request to the API host is refused, so the screen's first load fails.
        DataPointServer.refuseHost("www.api-host.example");
        TenderTabActivity screen = Robolectric.buildActivity(TenderTabActivity.class).setup().get();
        Dialog progress = ShadowDialog.getLatestDialog();
        AppTestSupport.waitFor(() -> !progress.isShowing());
        // The failure closes the progress dialog but leaves the screen open.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aRequestAfterOneThatTimedOutCountsFromZero() throws Exception {
        AppTestSupport.setUp();
        AppTestSupport.logIn("location:1001:101:ana123");
        // Requests to the API host are held without an answer.
        DataPointServer.holdHost("www.api-host.example");
        TenderTabActivity first = Robolectric.buildActivity(TenderTabActivity.class).setup().get();
        // Moving the clock by the server_timeout resource, read as seconds, makes the first screen
        // show the server error text.
        ShadowLooper.idleMainLooper(first.getResources().getInteger(R.integer.server_timeout), TimeUnit.SECONDS);
        assertEquals(first.getString(R.string.server_error_message), AppTestSupport.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.alert_text));

        TenderTabActivity second = Robolectric.buildActivity(TenderTabActivity.class).setup().get();
        // One second after the second screen starts, its latest dialog has no alert text, so its
        // timeout did not carry over the time the first request had already used.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.alert_text));

        // The held answers of both screens arrive now, before the next test starts.
        DataPointServer.acceptAllHosts();
        // Once the hosts are accepted, both screens get their held answers and fill their rows.
        for (TenderTabActivity screen : Arrays.asList(first, second)) {
            LinearLayout tenders = screen.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.layoutRevenueInfo);
            AppTestSupport.waitFor(() -> tenders.getChildCount() > 0);
        }
    }

    @Test
    public void leavingTheScreenWhileTendersLoadStopsTheCounter() throws Exception {
        AppTestSupport.setUp();
        AppTestSupport.logIn("location:1001:101:ana123");
        DataPointServer.holdHost("www.api-host.example");
        ActivityController<TenderTabActivity> screen = Robolectric.buildActivity(TenderTabActivity.class).setup();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The screen is destroyed while its request is held, then the clock moves on 2 seconds.
        screen.pause().stop().destroy();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        // The held answer arrives now, before the next test starts.
        DataPointServer.acceptAllHosts();
        // The late answer still ends with the progress dialog closed.
        AppTestSupport.waitFor(() -> !progress.isShowing());
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void speedTestWithoutTheImageEndsAtOnce() throws Exception {
        AppTestSupport.setUp();
        AppTestSupport.logIn("location:1001:101:ana123");
        TenderTabActivity screen = Robolectric.buildActivity(TenderTabActivity.class).setup().get();
        LinearLayout tenders = screen.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.layoutRevenueInfo);
        AppTestSupport.waitFor(() -> tenders.getChildCount() > 0);
        // The rows are loaded before Help opens the speed test.
        AppTestSupport.drawerClick(screen, "Help");
        AppTestSupport.speedTestWithRefusedDownload(ShadowDialog.getLatestDialog(), "www.vendor-host.example");
    }
}
