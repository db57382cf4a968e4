/*
 * Drives the items screen after a logged-in session: each test logs in through the shared support
 * helpers, builds the activity and then waits on its views, because the data fills them
 * asynchronously. The tests check the top-items legend and bar chart against today's tickets in
 * dataset.json. They also cover the one-month limit on the date-range dialog, a refresh whose
 * token request returns nothing, a refused speed-test download started from the Help drawer item,
 * and a corporate login whose location list comes back empty.
 */
package com.rentevik.flashpoint.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.DatePicker;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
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

import standin.datapoint.DataPointServer;

@RunWith(RobolectricTestRunner.class)
public class ItemsActivityTest {

    /**
     * Set by openAtLocation, so only tests that call it may read this or legend.
     */
    private ItemsActivity screen;
    private RecyclerView legend;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
    }

    /** Logs in at location 1001 and opens the screen once it shows its items. */
    private void openAtLocation() throws Exception {
        AppTestSupport.logIn("location:1001:101:ana123");
        // setup() takes the activity through create, start and resume, so its first data load has
        // begun before the wait below.
        screen = Robolectric.buildActivity(ItemsActivity.class).setup().get();
        legend = screen.findViewById(R.id.legend_recycler);
        // The legend has no rows until the items arrive; asserting before this wait would read an
        // empty list.
        AppTestSupport.waitFor(() -> legend.getChildCount() > 0);
    }

    @Test
    public void topItemsOfTodayByQuantity() throws Exception {
        openAtLocation();
        // dataset.json, 1001, today: tickets 103-105 sold 17 items: 4 Caesar Salad; 3 each Classic Burger, French Fries,
        // Onion Rings; 2 Clam Chowder; 1 each Grilled Salmon, Soft Drink (ties by name).
        assertEquals(Arrays.asList("Caesar Salad(4)", "Classic Burger(3)", "French Fries(3)", "Onion Rings(3)"),
                AppTestSupport.texts(legend).subList(0, 4));
        BarChart chart = screen.findViewById(R.id.items_chart);
        // The chart's first data set holds one bar per item, in the same order as the legend.
        BarDataSet bars = (BarDataSet) chart.getData().getDataSets().get(0);
        // Seven distinct items were sold, so there are seven bars.
        assertEquals(7, bars.getEntryCount());
        // A bar's height is the item's share of all 17 items sold: 4 of 17 is 23.53 percent for
        // the top item.
        assertEquals(23.53, bars.getEntryForIndex(0).getY(), 0.001);
        // The last bar holds one of the single-sale items: 1 of 17 is 5.88 percent.
        assertEquals(5.88, bars.getEntryForIndex(6).getY(), 0.001);
        // The x-axis labels show the raw quantity rather than the percentage, so the first bar
        // reads "4" and the last "1".
        assertEquals("4", chart.getXAxis().getFormattedLabel(0));
        assertEquals("1", chart.getXAxis().getFormattedLabel(6));
    }

    @Test
    public void rangeOverAMonthIsRejectedAndThePickerOpensOnTheShownDays() throws Exception {
        openAtLocation();
        TextView header = screen.findViewById(R.id.chosen_date);
        String shown = header.getText().toString();
        Calendar from = Calendar.getInstance();
        // Forty days back is past the one-month limit, so confirming this start must be refused.
        from.add(Calendar.DAY_OF_MONTH, -40);
        shadowOf(screen).clickMenuItem(R.id.calendar);
        ShadowLooper.idleMainLooper();
        // The dialog opened by the calendar menu item is the latest one shown.
        AlertDialog range = (AlertDialog) ShadowDialog.getLatestDialog();
        // The picker edits the start first; the end stays today.
        AppTestSupport.find(range.getWindow().getDecorView(), DatePicker.class)
                .updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        // Confirming the dialog is what runs the range check.
        range.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Date range cannot be greater than 1 month.",
                AppTestSupport.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        // The header text is unchanged, so the refused range was not applied.
        assertEquals(shown, header.getText().toString());

        shadowOf(screen).clickMenuItem(R.id.calendar);
        ShadowLooper.idleMainLooper();
        DatePicker picker = AppTestSupport.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DatePicker.class);
        // Reopening shows today, the start of the range still shown, not the refused date; %tF
        // gives year-month-day, and one is added because DatePicker months count from zero.
        assertEquals(String.format("%tF", Calendar.getInstance()),
                String.format("%d-%02d-%02d", picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth()));
    }

    @Test
    public void refreshWithoutATokenClosesTheProgressAndSaysSo() throws Exception {
        openAtLocation();
        // The token request now returns nothing, so the refresh cannot go on to fetch data.
        DataPointServer.answerNoData("generatetoken_secure.php");
        shadowOf(screen).clickMenuItem(R.id.refresh);
        // Read straight after the click, while the refresh's progress dialog is still the latest
        // dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        AppTestSupport.waitFor(() -> !progress.isShowing());
        // Besides closing the progress dialog, the failure must be reported to the user as this
        // toast.
        assertEquals(screen.getString(R.string.failed_get_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void speedTestWhoseDownloadIsRefusedClosesTheProgress() throws Exception {
        openAtLocation();
        AppTestSupport.drawerClick(screen, "Help");
        AppTestSupport.speedTestWithRefusedDownload(ShadowDialog.getLatestDialog(), "www.vendor.example");
    }

    @Test
    public void corporateLocationsWithNoDataLeaveTheFilterEmptyWithoutACrash() throws Exception {
        AppTestSupport.logIn("corporate:500:owner@harborgrill.example:owner123");
        // The empty answer is queued before the activity is built, so its first fetch of locations
        // gets no data.
        DataPointServer.answerNoData("get_corporate_locations.php");
        screen = Robolectric.buildActivity(ItemsActivity.class).setup().get();
        // There is no assertion: the test passes when submitting the empty location picker throws
        // nothing.
        AppTestSupport.submitEmptyLocationPicker(screen);
    }
}
