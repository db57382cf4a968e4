package com.rentevik.flashpoint.activity;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.rentevik.flashpoint.AppTestSupport;
import com.rentevik.flashpoint.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ItemsActivityTest {

    private ItemsActivity screen;
    private RecyclerView legend;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        AppTestSupport.logIn("location:1001:101:ana123");
        screen = Robolectric.buildActivity(ItemsActivity.class).setup().get();
        legend = screen.findViewById(R.id.legend_recycler);
        AppTestSupport.waitFor(() -> legend.getChildCount() > 0);
    }

    @Test
    public void topItemsOfTodayByQuantity() {
        // dataset.json, 1001, today: tickets 103-105 sold 17 items: 4 Caesar Salad; 3 each Classic Burger, French Fries,
        // Onion Rings; 2 Clam Chowder; 1 each Grilled Salmon, Soft Drink (ties by name).
        assertEquals(Arrays.asList("Caesar Salad(4)", "Classic Burger(3)", "French Fries(3)", "Onion Rings(3)"),
                AppTestSupport.texts(legend).subList(0, 4));
        BarChart chart = screen.findViewById(R.id.items_chart);
        BarDataSet bars = (BarDataSet) chart.getData().getDataSets().get(0);
        assertEquals(7, bars.getEntryCount());
        assertEquals(23.53, bars.getEntryForIndex(0).getY(), 0.001);
        assertEquals(5.88, bars.getEntryForIndex(6).getY(), 0.001);
        assertEquals("4", chart.getXAxis().getFormattedLabel(0));
        assertEquals("1", chart.getXAxis().getFormattedLabel(6));
    }
}
