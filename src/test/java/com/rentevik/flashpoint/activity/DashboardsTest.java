package com.rentevik.flashpoint.activity;

import static com.rentevik.flashpoint.AppTestSupport.dashboard;
import static com.rentevik.flashpoint.AppTestSupport.page;
import static com.rentevik.flashpoint.AppTestSupport.row;
import static com.rentevik.flashpoint.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.rentevik.flashpoint.AppTestSupport;
import com.rentevik.flashpoint.R;
import com.rentevik.flashpoint.common.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

import standin.datapoint.DataPointServer;

/**
 * The revenue dashboard, its sales breakdown, the ticket dashboard and the drawer, from the launcher's
 * log in against the stand-in server. Figures are the grand totals of location 1001's tickets in the
 * data set (days counted from today), worked out by hand: today 52.76 + 97.00 + 39.09 (open, unpaid)
 * = 188.85; seven days ago 69.27 + 22.24 + 17.11 = 108.62; yesterday 71.62 + 84.92 + 62.00 = 218.54;
 * eight days ago 21.63 + 92.56 + 111.81 = 226.00.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardsTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
    }

    /** The daily page's sales (0) or employee (1) list. */
    private static RecyclerView list(MainDashboardActivity mda, int list) {
        // Page 0 of the outer pager is the daily fragment. Its child fragment manager holds the
        // inner pager's pages, each found by the tag the pager gives it.
        Fragment dashboard = page(mda.getSupportFragmentManager(), R.id.viewPagerTop, 0);
        // Both inner lists use the id listSales.
        return page(dashboard.getChildFragmentManager(), R.id.viewPager, list).getView().findViewById(R.id.listSales);
    }

    /** Taps the drawer row whose title starts with the given text, scrolled into view. */
    private static void tapDrawer(MainDashboardActivity mda, String title) throws InterruptedException {
        ExpandableListView list = mda.findViewById(R.id.navList);
        int row = 0;
        // Matches on the item's string form, by prefix. For an ExpandableListView the flat
        // positions include the children of expanded groups.
        while (!String.valueOf(list.getItemAtPosition(row)).startsWith(title))
            row++;
        // A final copy of the position, so the lambda below can use it.
        int at = row;
        list.setSelection(at);
        AppTestSupport.waitFor(() -> list.getFirstVisiblePosition() <= at && at <= list.getLastVisiblePosition());
        // Only visible rows have child views, so the child index is the flat position minus the
        // first visible one; for example, row 12 with row 8 first is child 4.
        list.performItemClick(list.getChildAt(at - list.getFirstVisiblePosition()), at, list.getItemIdAtPosition(at));
    }

    /** Logs in at location 1001 and opens the ticket dashboard once it shows its three cards. */
    private static DashboardActivity openTickets() throws InterruptedException {
        AppTestSupport.logIn("location:1001:101:ana123");
        DashboardActivity tickets = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView cards = tickets.findViewById(R.id.listDashboard);
        AppTestSupport.waitFor(() -> cards.getAdapter().getItemCount() == 3);
        return tickets;
    }

    /** Picks the days from some days ago to today in the ticket dashboard's range picker and presses OK. */
    private static void pickRange(DashboardActivity tickets, int fromDaysAgo) {
        Calendar today = Calendar.getInstance();
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_MONTH, -fromDaysAgo);
        ((Toolbar) tickets.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.calendar, 0);
        // Runs the menu action so the range dialog is shown before it is looked up.
        ShadowLooper.idleMainLooper();
        AlertDialog range = (AlertDialog) ShadowDialog.getLatestDialog();
        DatePicker picker = AppTestSupport.find(range.getWindow().getDecorView(), DatePicker.class);
        // DatePicker and Calendar both count months from 0, so the values pass straight through.
        picker.updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        ((ViewGroup) ((ViewGroup) picker.getParent()).getChildAt(0)).getChildAt(1).performClick();
        picker.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        range.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper tasks queued after OK, such as the dialog's dismissal or a started
        // request.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void dailyRevenueSalesAndEmployeesForTodayThenForAChosenDay() throws Exception {
        MainDashboardActivity mda = AppTestSupport.logIn("location:1001:101:ana123");
        View daily = dashboard(mda, 0);
        // logIn already waited for any "$" amount, but this waits for today's exact figure.
        // sameLastTimeAmount is the figure from seven days before.
        AppTestSupport.waitFor(() -> text(daily, R.id.tvAmount).equals("$188.85"));
        assertEquals("$108.62", text(daily, R.id.sameLastTimeAmount));
        // One row per location; location 1001 has three tickets today.
        assertEquals("$188.85", text(row(list(mda, 0), 0), R.id.txtAmountGrandTotal));
        assertEquals("3", text(row(list(mda, 0), 0), R.id.txtNumTickets));
        // Employees by revenue: Ben Carter's one ticket (97.00), then Dev Patel's two (52.76 + 39.09).
        assertEquals("Ben Carter", text(row(list(mda, 1), 0), R.id.txtEmployee));
        // 52.76 + 39.09 = 91.85.
        assertEquals("$91.85", text(row(list(mda, 1), 1), R.id.txtAmountGrandTotal));
        // The status item shows only when offline.
        assertFalse(((Toolbar) mda.findViewById(R.id.toolbar)).getMenu().findItem(R.id.device_status).isVisible());

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        ((Toolbar) mda.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.calendar, 0);
        // The chooser dialog; its start date field opens a DatePickerDialog.
        Dialog chooser = ShadowDialog.getLatestDialog();
        AppTestSupport.click(chooser.findViewById(R.id.txtStartDate));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Submitting reloads the page for the chosen day, and the comparison moves with it to
        // eight days ago.
        AppTestSupport.click(chooser.findViewById(R.id.btnSubmit));
        AppTestSupport.waitFor(() -> text(daily, R.id.tvAmount).equals("$218.54"));
        assertEquals("$226.00", text(daily, R.id.sameLastTimeAmount));
    }

    @Test
    public void tappingTheSalesRowShowsTheBreakdown() throws Exception {
        MainDashboardActivity mda = AppTestSupport.logIn("location:1001:101:ana123");
        RecyclerView sales = list(mda, 0);
        // row() waits until the adapter has the row and its holder is laid out.
        row(sales, 0);
        // AppTestSupport.click moves the clock past the one-second tap guard before tapping.
        AppTestSupport.click(sales.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layoutStore));
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txtSubtotal) != null);
        View breakdown = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Today: subtotals 39.50 + 75.75 + 22.25, tax 3.26 + 6.25 + 1.84 (8.25 %), tips 10.00 + 15.00,
        // the two closed tickets paid by card 52.76 + 97.00, the open one due 39.09.
        assertEquals("$137.50", text(breakdown, R.id.txtSubtotal));
        assertEquals("$11.35", text(breakdown, R.id.txtTax));
        assertEquals("$25.00", text(breakdown, R.id.txtTotalTips));
        assertEquals("$188.85", text(breakdown, R.id.txtGrandTotal));
        // The payments and the amount due make up the grand total: 149.76 + 39.09 = 188.85.
        assertEquals("$149.76", text(breakdown, R.id.txtTotalPayments));
        assertEquals("$39.09", text(breakdown, R.id.txtAmountDue));
    }

    @Test
    public void breakdownShowsOnTheNextTapAfterOneWithNoData() throws Exception {
        MainDashboardActivity mda = AppTestSupport.logIn("location:1001:101:ana123");
        RecyclerView sales = list(mda, 0);
        // Only this script answers with no data; the first tap must end in the failure toast.
        DataPointServer.answerNoData("flashpoint_salesdata.php");
        AppTestSupport.click(row(sales, 0).findViewById(R.id.layoutStore));
        AppTestSupport.waitFor(() -> "Failed to get the sales breakdown.".equals(ShadowToast.getTextOfLatestToast()));

        // The next tap must open the breakdown again, so the failed request must not leave the row
        // unusable.
        DataPointServer.acceptAllHosts();
        AppTestSupport.click(row(sales, 0).findViewById(R.id.layoutStore));
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtSubtotal) != null);
        assertEquals("$137.50", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txtSubtotal));
    }

    @Test
    public void ticketCardsForTodayThenForAChosenRange() throws Exception {
        DashboardActivity tickets = openTickets();
        RecyclerView cards = tickets.findViewById(R.id.listDashboard);
        // Card 2 holds the total; card 0 is the open tickets' amount due and card 1 is the closed
        // tickets.
        assertEquals("$188.85", text(row(cards, 2), R.id.txtAmount));

        pickRange(tickets, 1);
        // Yesterday's three closed tickets (218.54) and today's two closed (149.76) and one open (39.09 due).
        AppTestSupport.waitFor(() -> text(cards.findViewHolderForAdapterPosition(2).itemView, R.id.txtAmount).equals("$407.39"));
        assertEquals("$39.09", text(row(cards, 0), R.id.txtAmount));
        assertEquals("1", text(row(cards, 0), R.id.txtTickets));
        assertEquals("$368.30", text(row(cards, 1), R.id.txtAmount));
        assertEquals("$407.39", text(row(cards, 2), R.id.txtAmount));
        assertEquals("6", text(row(cards, 2), R.id.txtTickets));
    }

    @Test
    public void ticketRangeOverAMonthIsRejectedAndTheShownRangeStays() throws Exception {
        DashboardActivity tickets = openTickets();
        TextView header = tickets.findViewById(R.id.chosen_date);
        String shown = header.getText().toString();
        // Forty days back is longer than a month, so the range is refused.
        pickRange(tickets, 40);
        assertEquals("Date range cannot be greater than 1 month.",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        // The header keeps the range that was shown before the refused pick.
        assertEquals(shown, header.getText().toString());

        // The picker opens again on the shown day, today, not on the rejected range's start.
        ((Toolbar) tickets.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.calendar, 0);
        ShadowLooper.idleMainLooper();
        DatePicker picker = AppTestSupport.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DatePicker.class);
        // %tF gives year-month-day. The picker's month counts from 0, hence the + 1.
        assertEquals(String.format("%tF", Calendar.getInstance()),
                String.format("%d-%02d-%02d", picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth()));
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void ticketSpeedTestWhoseDownloadIsRefusedClosesTheProgress() throws Exception {
        DashboardActivity tickets = openTickets();
        AppTestSupport.drawerClick(tickets, "Help");
        AppTestSupport.speedTestWithRefusedDownload(ShadowDialog.getLatestDialog(), "www.flashpoint-server.example");
    }

    @Test
    public void corporateLocationsWithNoDataLeaveTheTicketFilterEmptyWithoutACrash() throws Exception {
        AppTestSupport.logIn("corporate:500:owner@harborgrill.example:owner123");
        // Set after login and before the ticket screen is built, so its location request gets the
        // empty answer.
        DataPointServer.answerNoData("get_corporate_locations.php");
        DashboardActivity tickets = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        AppTestSupport.submitEmptyLocationPicker(tickets);
    }

    @Test
    public void corporateDashboardListsEachLocation() throws Exception {
        MainDashboardActivity mda = AppTestSupport.logIn("corporate:500:owner@harborgrill.example:owner123");
        // Today's grand totals: Airport 64.28 + 33.33, Riverside 20.90 + 80.61; the first location heads the page.
        assertEquals("Harbor Grill Downtown", text(row(list(mda, 0), 0), R.id.txtStore));
        assertEquals("$188.85", text(row(list(mda, 0), 0), R.id.txtAmountGrandTotal));
        // 64.28 + 33.33 = 97.61.
        assertEquals("$97.61", text(row(list(mda, 0), 1), R.id.txtAmountGrandTotal));
        assertEquals("Harbor Grill Riverside", text(row(list(mda, 0), 2), R.id.txtStore));
        // 20.90 + 80.61 = 101.51. The page header shows the first row's 188.85, not the sum of all
        // rows.
        assertEquals("$101.51", text(row(list(mda, 0), 2), R.id.txtAmountGrandTotal));
        assertEquals("$188.85", text(dashboard(mda, 0), R.id.tvAmount));
    }

    @Test
    public void drawerOpensTicketDashboardAndLogOutReturnsToLogin() throws Exception {
        MainDashboardActivity mda = AppTestSupport.logIn("location:1001:101:ana123");
        // Tapping the location group comes first, and Ticket Dashboard is looked up after it.
        tapDrawer(mda, "Harbor Grill Downtown (ID: 1001)");
        tapDrawer(mda, "Ticket Dashboard");
        // The drawer only starts the activity; the test checks the started intent's class.
        assertEquals(DashboardActivity.class.getName(), shadowOf(mda).getNextStartedActivity().getComponent().getClassName());

        tapDrawer(mda, "Log Out");
        assertEquals(SplashActivity.class.getName(), shadowOf(mda).getNextStartedActivity().getComponent().getClassName());
        // Logging out clears the session as well as returning to the launcher.
        assertFalse(SessionManager.getInstance(mda).isLoggedIn());
    }

    @Test
    public void helpShowsLocationAndVersionAndMeasuresSpeed() throws Exception {
        MainDashboardActivity mda = AppTestSupport.logIn("location:1001:101:ana123");
        tapDrawer(mda, "Help");
        Dialog help = ShadowDialog.getLatestDialog();
        assertEquals("1001", text(help.getWindow().getDecorView(), R.id.txtLocation));
        assertEquals("Version 1.1", text(help.getWindow().getDecorView(), R.id.txtVersion));

        AppTestSupport.click(help.findViewById(R.id.btnSpeed));
        // Waits for the results dialog that the speed test shows once it ends.
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        String speeds = text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
        // The upload figure stays 0 unless the stand-in server took the sample image with HTTP 200.
        assertTrue(speeds, speeds.matches("Current Network Download Speed: .+ Mbps\nCurrent Network Upload Speed: .+ Mbps"));
        assertTrue(speeds, !speeds.endsWith("Upload Speed: 0 Mbps"));
    }

    @Test
    public void speedTestDownloadRefusedClosesTheProgressDialog() throws Exception {
        MainDashboardActivity mda = AppTestSupport.logIn("location:1001:101:ana123");
        // All three pages, daily, weekly and monthly, must show an amount first, so no dashboard
        // request is still pending while the speed test runs.
        AppTestSupport.waitFor(() -> IntStream.range(0, 3).allMatch(p -> text(dashboard(mda, p), R.id.tvAmount).startsWith("$")));
        tapDrawer(mda, "Help");
        AppTestSupport.speedTestWithRefusedDownload(ShadowDialog.getLatestDialog(), "www.vendor.example");
    }

    @Test
    public void dashboardServerNotAnsweringTimesOutBackToLogin() throws Exception {
        // Requests to this host get no answer until the host is released.
        DataPointServer.holdHost("www.api-host.example");
        // The dashboard opens with no answer to show.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppTestSupport.submitLogin(splash, "location:1001:101:ana123");
        MainDashboardActivity mda = AppTestSupport.follow(splash, MainDashboardActivity.class);
        // Moves the clock by the server time-out so the dashboard gives up and shows its error.
        ShadowLooper.idleMainLooper(mda.getResources().getInteger(R.integer.server_timeout), TimeUnit.SECONDS);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(mda.getString(R.string.server_error_message), text(alert.getWindow().getDecorView(), R.id.alert_text));
        // The alert's button leads back to the launcher, which follow checks.
        alert.findViewById(R.id.alert_button).performClick();
        AppTestSupport.follow(mda, SplashActivity.class);

        // The held answers of the three pages arrive now, before the next test starts.
        DataPointServer.acceptAllHosts();
        // Waits until the released answers are handled within this test.
        AppTestSupport.waitFor(() -> IntStream.range(0, 3).allMatch(p -> text(dashboard(mda, p), R.id.tvAmount).startsWith("$")));
    }
}
