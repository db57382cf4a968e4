/*
 * Checks the messages screen reached from the dashboard drawer. After a location login, the
 * Messages item opens MainActivity, whose list loads the employee's three messages, and tapping
 * one loads its thread into a second list. Rows are read with the support helpers row and text,
 * and each load is awaited because both lists fill asynchronously.
 */
package com.rentevik.flashpoint.activity;

import static com.rentevik.flashpoint.AppTestSupport.row;
import static com.rentevik.flashpoint.AppTestSupport.text;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.rentevik.flashpoint.AppTestSupport;
import com.rentevik.flashpoint.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
    }

    @Test
    public void drawerMessagesListsTheEmployeesMessagesAndOpensAThread() throws Exception {
        MainDashboardActivity dashboard = AppTestSupport.logIn("location:1001:ana@harborgrill.example:ana123");
        AppTestSupport.drawerClick(dashboard, "Messages");
        MainActivity messages = AppTestSupport.follow(dashboard, MainActivity.class);

        RecyclerView list = messages.findViewById(R.id.listMessages);
        // Rows are read only after the adapter holds all three messages.
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Patio heaters", text(row(list, 0), R.id.txtSubject));
        // The row at index 2 is the one opened below; its message keeps the line break from the
        // data.
        View first = row(list, 2);
        assertEquals("Friday dinner shift", text(first, R.id.txtSubject));
        assertEquals("Ben, can you cover Friday's dinner shift?\nChloe is out.", text(first, R.id.txtMessage));

        // Tapping the row loads that message's thread into the second list.
        AppTestSupport.click(first);
        RecyclerView thread = messages.findViewById(R.id.listThread);
        AppTestSupport.waitFor(() -> thread.getAdapter().getItemCount() == 3);
        View own = row(thread, 0);
        // The thread shows the logged-in employee's own post with its left-side header.
        assertEquals(View.VISIBLE, own.findViewById(R.id.threadHeaderLeft).getVisibility());
        assertEquals("Ana Ruiz", text(own, R.id.txtName));
        View reply = row(thread, 1);
        // A reply from another employee uses the right-side header and its own message and email
        // fields.
        assertEquals(View.VISIBLE, reply.findViewById(R.id.threadHeaderRight).getVisibility());
        assertEquals("Yes, I can take it.", text(reply, R.id.txtMessage1));
        assertEquals("ben@harborgrill.example", text(reply, R.id.txtEmail1));
    }
}
