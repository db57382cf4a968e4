/*
 * Drives the revenue screen in Robolectric against the local data server and checks what it shows
 * for a chosen date range. Before each test the app is logged in as location 1001, and the
 * screen's first load has put at least one block into the centre list. pickRange opens the
 * toolbar's range dialog, sets the start and end days through setDay and confirms. The tests
 * compare pie labels, detail rows and the range caption with totals worked out by hand from
 * dataset.json. Other tests cover an empty range, a corporate login with no locations and the Help
 * speed test.
 */
package com.rentevik.flashpoint.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.rentevik.flashpoint.AppTestSupport;
import com.rentevik.flashpoint.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import standin.datapoint.DataPointServer;

@RunWith(RobolectricTestRunner.class)
public class RevenueActivityTest {

    /**
     * Built fresh before each test; centres is the layout the screen fills with one block of texts
     * per revenue centre.
     */
    private RevenueActivity screen;
    private LinearLayout centres;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        AppTestSupport.logIn("location:1001:101:ana123");
        screen = Robolectric.buildActivity(RevenueActivity.class).setup().get();
        centres = screen.findViewById(R.id.layoutRevenueInfo);
        // Waits for the start-up load to put rows in, so each test starts from a finished first
        // request.
        AppTestSupport.waitFor(() -> centres.getChildCount() > 0);
    }

    /** Picks the days from and to (days before today) in the toolbar's range picker and presses OK. */
    private void pickRange(int fromDaysAgo, int toDaysAgo) {
        shadowOf(screen).clickMenuItem(R.id.calendar);
        // Runs the work the menu click posted, so the range dialog exists before getLatestDialog
        // fetches it.
        ShadowLooper.idleMainLooper();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        DatePicker days = AppTestSupport.find(picker.getWindow().getDecorView(), DatePicker.class);
        // The start day is set while the Start tab is selected; the same DatePicker is then reused
        // for the end day after switching tabs.
        setDay(days, fromDaysAgo);
        // The End tab, beside the Start tab above the picker.
        ((ViewGroup) ((ViewGroup) days.getParent()).getChildAt(0)).getChildAt(1).performClick();
        setDay(days, toDaysAgo);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by OK, which starts the reload for the new range.
        ShadowLooper.idleMainLooper();
    }

    private static void setDay(DatePicker days, int daysAgo) {
        Calendar day = Calendar.getInstance();
        // A negative add rolls back across month and year ends, e.g. one day before the 1st gives
        // the last day of the month before. Calendar and DatePicker both count months from 0, so
        // the values pass straight through.
        day.add(Calendar.DATE, -daysAgo);
        days.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void centresOfChosenDaysShowInPieAndDetails() throws Exception {
        // Yesterday to today.
        pickRange(1, 0);
        AppTestSupport.waitFor(() -> AppTestSupport.texts(centres).contains("$273.77"));
        // dataset.json, 1001, yesterday and today: Dining Room ticket 102 = 48.50 + 8.25% tax 4.00 + tip 9.50 = 62.00;
        // Bar tickets 101, 103, 104, 105 = 84.92 + 52.76 + 97.00 + 39.09 = 273.77 (sales 206.25, tax 17.02, 13 covers);
        // Patio ticket 100 = 56.00 + 4.62 + 11.00 = 71.62; all 407.39.
        PieDataSet pie = ((PieChart) screen.findViewById(R.id.items_chart)).getData().getDataSet();
        assertEquals("Dining Room $62.00", pie.getEntryForIndex(0).getLabel());
        assertEquals("Bar $273.77", pie.getEntryForIndex(1).getLabel());
        // Pie values are percentages of the range total: 273.77 / 407.39 × 100 = 67.20.
        assertEquals(67.20, pie.getEntryForIndex(1).getY(), 0.001);
        List<String> shown = AppTestSupport.texts(centres);
        // indexOf finds the first "Bar", the heading of the Bar block; the 15 texts from there are
        // the heading, its share and amount, then label-value pairs.
        int bar = shown.indexOf("Bar");
        assertEquals(Arrays.asList("Bar", "67.20%", "$273.77", "Revenue:", "$273.77", "Revenue Center ID:", "2",
                "Revenue Center Name:", "Bar", "Sales:", "$206.25", "Tickets:", "4", "Covers:", "13"), shown.subList(bar, bar + 15));
        // 62.00 / 407.39 = 15.22% and 71.62 / 407.39 = 17.58%; $17.02 is the Bar tax from the sums
        // above.
        assertTrue(shown.containsAll(Arrays.asList("15.22%", "$62.00", "Patio", "17.58%", "$71.62", "$17.02", "$68.44")));
        Calendar day = Calendar.getInstance();
        // %tF gives year-month-day, the form the caption is expected to show.
        String today = String.format("%tF", day);
        day.add(Calendar.DATE, -1);
        assertEquals("These are Totals from " + String.format("%tF", day) + " to " + today,
                ((TextView) screen.findViewById(R.id.chosen_date)).getText().toString());
    }

    @Test
    public void daysWithoutSalesShowTheServersAnswer() throws Exception {
        // Start and end fall on the same day, 40 days back.
        pickRange(40, 40);
        View noData = screen.findViewById(R.id.txt_items_nodata);
        AppTestSupport.waitFor(() -> noData.getVisibility() == View.VISIBLE);
        // dataset.json has no ticket before day -34.
        assertEquals("No data available for the selected dates.", ShadowToast.getTextOfLatestToast());
        // With no data the centre list is hidden and the chart holds no data at all, not an empty
        // set.
        assertEquals(View.GONE, centres.getVisibility());
        assertNull(((PieChart) screen.findViewById(R.id.items_chart)).getData());
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void corporateUserWithoutLocationsIsToldSo() throws Exception {
        // Logs out through the drawer, then logs in as a corporate user on the splash screen that
        // follows.
        AppTestSupport.drawerClick(screen, "Log Out");
        AppTestSupport.logIn(AppTestSupport.follow(screen, SplashActivity.class), "corporate:500:owner@harborgrill.example:owner123");
        // The location list request is answered with no data before the screen that asks for it is
        // built.
        DataPointServer.answerNoData("get_corporate_locations.php");
        RevenueActivity corporate = Robolectric.buildActivity(RevenueActivity.class).setup().get();
        AppTestSupport.submitEmptyLocationPicker(corporate);
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void speedTestWithoutTheImageEndsAtOnce() throws Exception {
        // Help's dialog goes to the helper together with the host whose download is refused.
        AppTestSupport.drawerClick(screen, "Help");
        AppTestSupport.speedTestWithRefusedDownload(ShadowDialog.getLatestDialog(), "www.vendor.example");
    }
}
