/*
 * Tests the reports screen, which lists locations and, on a device that can print, renders the
 * chosen location's report in a WebView and prints it. Printing is seen through the files in the
 * directory named by the ddi.paper.dir system property. The printer status is set through Ddi
 * before each test and changed within one. The screen is destroyed after each test so its refresh
 * thread stops. The tests cover a search-filtered print followed by an out-of-paper refusal, a
 * device that shows no printer, and a saved punch status that must leave every progress dialog
 * closed.
 */
package com.rentevik.flashpoint.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.rentevik.flashpoint.AppTestSupport;
import com.rentevik.flashpoint.R;
import com.rentevik.flashpoint.common.SessionManager;
import com.xinguodu.ddiinterface.Ddi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

    private ReportActivity reports;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        // Every test starts with printer status 1; the first test later switches to 3 to get the
        // out-of-paper case.
        Ddi.setPrinterStatus(1);
    }

    /** Destroying the screen ends its refresh thread, which would otherwise post into later tests. */
    @After
    public void tearDown() {
        // reports stays null when a test fails before the screen is built.
        if (reports != null)
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(reports);
    }

    private static File[] papers() {
        // listFiles returns null when the directory does not exist, which is treated as no papers.
        File[] files = new File(System.getProperty("ddi.paper.dir")).listFiles();
        files = files == null ? new File[0] : files;
        // Sorted so each call returns the files in the same order and earlier papers keep their
        // indexes.
        Arrays.sort(files);
        return files;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drawerReportsPrintsTheChosenLocationsReport() throws Exception {
        // With this manufacturer set the screen goes on to print; the test below leaves it unset
        // and gets the no-printer message.
        ShadowBuild.setManufacturer("XGD");
        MainDashboardActivity dashboard = AppTestSupport.logIn("corporate:500:owner@harborgrill.example:owner123");
        AppTestSupport.drawerClick(dashboard, "Reports");
        reports = AppTestSupport.follow(dashboard, ReportActivity.class);

        // The WebView is a private field, so it is read by reflection.
        WebView wv = ReflectionHelpers.getField(reports, "wv");
        // Robolectric's WebView lays out and draws no page, so it measures 0 high: give it a page's height.
        wv.setMinimumHeight(600);

        RecyclerView list = reports.findViewById(R.id.listLocations);
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3);
        ((EditText) reports.findViewById(R.id.edtSearch)).setText("airport");
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertEquals("1002", ((TextView) list.getChildAt(0).findViewById(R.id.txtLocationId)).getText().toString());

        // Papers already present are counted, so only the one printed by this click is checked.
        int before = papers().length;
        AppTestSupport.click(list.getChildAt(0).findViewById(R.id.rootLayout));
        // The report HTML is loaded into the WebView before it is printed.
        AppTestSupport.waitFor(() -> shadowOf(wv).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("Harbor Grill Airport"));
        // Moves the main looper 3 seconds ahead so the delayed print can run.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        AppTestSupport.waitFor(() -> papers().length == before + 1);
        // Index before is the first file after the earlier papers, so it is the newly printed one.
        Bitmap paper = BitmapFactory.decodeFile(papers()[before].getPath());
        // The printed paper is 384 pixels wide and 360 high.
        assertEquals(384, paper.getWidth());
        assertEquals(360, paper.getHeight());

        // Status 3 makes the next print be refused with an "Out of paper" toast.
        Ddi.setPrinterStatus(3);
        AppTestSupport.click(list.getChildAt(0).findViewById(R.id.rootLayout));
        AppTestSupport.waitFor(() -> "Out of paper".equals(ShadowToast.getTextOfLatestToast()));
        // The refused print wrote no file.
        assertEquals(before + 1, papers().length);
    }

    @Test
    public void otherDevicesShowNoPrinterAndPrintNothing() throws Exception {
        AppTestSupport.logIn("location:1001:101:ana123");
        // No manufacturer is set here, so the screen shows the no-printer dialog as soon as it
        // opens.
        reports = Robolectric.buildActivity(ReportActivity.class).setup().get();
        assertEquals(reports.getString(R.string.no_printer),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        RecyclerView list = reports.findViewById(R.id.listLocations);
        AppTestSupport.waitFor(() -> list.getChildCount() == 1);
        AppTestSupport.click(list.getChildAt(0).findViewById(R.id.rootLayout));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // After the click and 3 seconds on the looper, no report was loaded into the WebView, so
        // nothing was rendered to print.
        assertNull(shadowOf((WebView) ReflectionHelpers.getField(reports, "wv")).getLastLoadDataWithBaseURL());
    }

    @Test
    public void shiftPunchStatusOpensReportsAndClosesEveryProgressDialog() throws Exception {
        ShadowBuild.setManufacturer("XGD");
        MainDashboardActivity dashboard = AppTestSupport.logIn("corporate:500:owner@harborgrill.example:owner123");
        // The punch status is saved before the screen is built, so the screen reads it when it
        // starts.
        SessionManager.getInstance(dashboard).savePunchStatus("Shift");
        // Dialogs shown so far are counted, so the final check covers only dialogs opened by the
        // reports screen.
        int before = ShadowDialog.getShownDialogs().size();
        reports = Robolectric.buildActivity(ReportActivity.class).setup().get();

        RecyclerView list = reports.findViewById(R.id.listLocations);
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3);
        // Skips the earlier dialogs and waits until none of the newer ones is still showing.
        AppTestSupport.waitFor(() -> ShadowDialog.getShownDialogs().stream().skip(before).noneMatch(Dialog::isShowing));
    }
}
