/*
 * Checks the per-employee list against the local data server. Every test gets a fresh
 * AppTestSupport setup and the tall-screen qualifier, then logs in itself; loaded waits until the
 * list has bound rows. Each row is compared as the list of its texts against figures worked out
 * from dataset.json. Other tests cover the corporate location choice, which the items screen also
 * picks up, rows with blank fields or dateless times, a corporate login with no locations, and the
 * Help speed test.
 */
package com.rentevik.flashpoint.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

import com.rentevik.flashpoint.AppTestSupport;
import com.rentevik.flashpoint.R;
import com.rentevik.flashpoint.pojos.ServerModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import standin.datapoint.DataPointServer;

/**
 * The height qualifier applies to every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ServerActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
    }

    /**
     * Returns the list only once at least one row view is bound, so callers can read child rows
     * straight away.
     */
    private static RecyclerView loaded(ServerActivity screen) throws InterruptedException {
        RecyclerView rows = screen.findViewById(R.id.listServer);
        AppTestSupport.waitFor(() -> rows.getChildCount() > 0);
        return rows;
    }

    @Test
    public void employeesOfTodayWithRevenueTipsAndTickets() throws Exception {
        AppTestSupport.logIn("location:1001:101:ana123");
        RecyclerView rows = loaded(Robolectric.buildActivity(ServerActivity.class).setup().get());
        // dataset.json, 1001, today: Ben ticket 104 = 75.75 + 8.25% tax 6.25 + tip 15.00 = 97.00, opened 18:45, closed 19:10;
        // Dev ticket 103 = 39.50 + 3.26 + tip 10.00 = 52.76 (closed 15:01) and open ticket 105 = 22.25 + 15.00 + 1.84 = 39.09 (19:25).
        String today = String.format("%tF ", new java.util.Date());
        // Ben has one closed ticket, so revenue and revenue per ticket are both 97.00, the ticket
        // count is 1 and the open count is 0.
        assertEquals(Arrays.asList("Ben Carter", "$97.00", "$15.00", "$97.00", "1", "0", today + "18:45", today + "19:10"),
                AppTestSupport.texts(rows.getChildAt(0)));
        // Dev: 52.76 + 39.09 = 91.85 over 2 tickets = 45.925, shown rounded as $45.93. One of the
        // two tickets is open, so the last opened time, 19:25, is later than the last closed time,
        // 15:01.
        assertEquals(Arrays.asList("Dev Patel", "$91.85", "$10.00", "$45.93", "2", "1", today + "19:25", today + "15:01"),
                AppTestSupport.texts(rows.getChildAt(1)));
    }

    @Test
    public void corporateUsersChosenLocationDrivesTheScreens() throws Exception {
        AppTestSupport.logIn("corporate:500:owner@harborgrill.example:owner123");
        ServerActivity screen = Robolectric.buildActivity(ServerActivity.class).setup().get();
        // A one-element array lets the lambda hand the matching dialog out. The assignment inside
        // anyMatch is never null, so it only records d.
        Dialog[] shown = new Dialog[1];
        AppTestSupport.waitFor(() -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d.findViewById(R.id.spnCorpLocation) != null && (shown[0] = d) != null));
        Dialog choice = shown[0];
        Spinner locations = choice.findViewById(R.id.spnCorpLocation);
        // Item 0 is a prompt, so locations start at index 1.
        assertEquals(Arrays.asList("Select Location", "Harbor Grill Downtown  (ID# 1001)", "Harbor Grill Airport  (ID# 1002)",
                "Harbor Grill Riverside  (ID# 1003)"), Arrays.asList(locations.getAdapter().getItem(0), locations.getAdapter().getItem(1),
                locations.getAdapter().getItem(2), locations.getAdapter().getItem(3)));
        // Index 2 picks location 1002.
        locations.setSelection(2);
        choice.findViewById(R.id.btnSubmit).performClick();

        // dataset.json, 1002, today: Finn ticket 69 = 53.75 + 7.5% tax 4.03 + tip 6.50 = 64.28; Eva open ticket 70 = 31.00 + 2.33.
        RecyclerView rows = loaded(screen);
        assertEquals("Finn Walsh", AppTestSupport.texts(rows.getChildAt(0)).get(0));
        // Eva's revenue, 31.00 + 2.33 = 33.33, counts her open ticket.
        assertEquals(Arrays.asList("Eva Novak", "$33.33"), AppTestSupport.texts(rows.getChildAt(1)).subList(0, 2));

        // Items then load for the chosen location at once: 1002 sold 4 Clam Chowder of 12 items today.
        ItemsActivity items = Robolectric.buildActivity(ItemsActivity.class).setup().get();
        RecyclerView legend = items.findViewById(R.id.legend_recycler);
        AppTestSupport.waitFor(() -> legend.getChildCount() > 0);
        assertEquals("Clam Chowder(4)", AppTestSupport.texts(legend.getChildAt(0)).get(0));
    }

    @Test
    public void rowWithEmptyFiguresOrTimesInAnotherFormatStillShows() throws Exception {
        AppTestSupport.logIn("location:1001:101:ana123");
        ServerActivity screen = Robolectric.buildActivity(ServerActivity.class).setup().get();
        RecyclerView rows = loaded(screen);
        // Ben's row as the server may send it: no total or ticket count, times without their date.
        ServerModel ben = ReflectionHelpers.<List<ServerModel>>getField(screen, "servers").get(0);
        ben.setTotal("");
        ben.setTicket_count("");
        ben.setLast_opened_at("18:45");
        ben.setLast_closed_at("19:10");
        rows.getAdapter().notifyDataSetChanged();
        // Waits until the rebind has replaced the dated times.
        AppTestSupport.waitFor(() -> AppTestSupport.texts(rows.getChildAt(0)).contains("18:45"));
        // A blank total shows as $0.00, while a blank ticket count stays blank; times without a
        // date are shown as given.
        assertEquals(Arrays.asList("Ben Carter", "$0.00", "$15.00", "$97.00", "", "0", "18:45", "19:10"),
                AppTestSupport.texts(rows.getChildAt(0)));
    }

    @Test
    public void corporateUserWithoutLocationsIsToldSo() throws Exception {
        AppTestSupport.logIn("corporate:500:owner@harborgrill.example:owner123");
        // The location request is answered with no data before the screen is built.
        DataPointServer.answerNoData("get_corporate_locations.php");
        ServerActivity screen = Robolectric.buildActivity(ServerActivity.class).setup().get();
        AppTestSupport.submitEmptyLocationPicker(screen);
    }

    @Test
    public void speedTestWithoutTheImageEndsAtOnce() throws Exception {
        AppTestSupport.logIn("location:1001:101:ana123");
        ServerActivity screen = Robolectric.buildActivity(ServerActivity.class).setup().get();
        // The list is loaded first; Help then opens the speed test dialog.
        loaded(screen);
        AppTestSupport.drawerClick(screen, "Help");
        AppTestSupport.speedTestWithRefusedDownload(ShadowDialog.getLatestDialog(), "www.dataserver.example");
    }
}
