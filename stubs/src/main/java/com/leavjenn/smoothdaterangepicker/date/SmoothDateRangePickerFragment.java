/*
 * Stand-in for the smoothdaterangepicker library (not served by Maven Central): only the members
 * this app calls.
 */
package com.leavjenn.smoothdaterangepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * A dialog to pick a range of days: a Start and an End tab show the two days, the date picker
 * below changes the day of the chosen tab. No day lies past the maximum date and the end never
 * lies before the start. OK hands the two days to the listener (months 0-based, as in Calendar).
 */
public class SmoothDateRangePickerFragment extends DialogFragment {

    public interface OnDateRangeSetListener {
        void onDateRangeSet(SmoothDateRangePickerFragment view, int yearStart, int monthStart, int dayStart,
                            int yearEnd, int monthEnd, int dayEnd);
    }

    private OnDateRangeSetListener mListener;
    private final Calendar mStart = Calendar.getInstance();
    private final Calendar mEnd = Calendar.getInstance();
    private Calendar mMaxDate;
    private int mAccentColor = Color.rgb(0, 150, 136);
    private boolean mDismissOnPause;
    private boolean mEditingEnd;
    private long mLowestDate;
    private DatePicker mPicker;
    private TextView mStartTab;
    private TextView mEndTab;

    /** The picker opens on the days of start and end; the calendars themselves are not changed. */
    public void initialize(OnDateRangeSetListener listener, Calendar start, Calendar end) {
        mListener = listener;
        setDay(mStart, start);
        setDay(mEnd, end);
    }

    public void setMaxDate(Calendar maxDate) {
        mMaxDate = maxDate;
    }

    /** The colour of the chosen tab. */
    public void setAccentColor(int color) {
        mAccentColor = color;
    }

    /** Whether the dialog closes when its activity pauses. */
    public void dismissOnPause(boolean dismissOnPause) {
        mDismissOnPause = dismissOnPause;
    }

    private static void setDay(Calendar target, Calendar day) {
        target.clear();
        target.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        if (mMaxDate != null && mStart.after(mMaxDate)) {
            setDay(mStart, mMaxDate);
        }
        if (mMaxDate != null && mEnd.after(mMaxDate)) {
            setDay(mEnd, mMaxDate);
        }
        if (mEnd.before(mStart)) {
            setDay(mEnd, mStart);
        }

        LinearLayout tabs = new LinearLayout(context);
        mStartTab = addTab(tabs, false);
        mEndTab = addTab(tabs, true);

        mPicker = new DatePicker(context);
        mLowestDate = mPicker.getMinDate();
        if (mMaxDate != null) {
            mPicker.setMaxDate(mMaxDate.getTimeInMillis());
        }
        mPicker.init(mStart.get(Calendar.YEAR), mStart.get(Calendar.MONTH), mStart.get(Calendar.DAY_OF_MONTH),
                (view, year, month, day) -> {
                    Calendar changed = mEditingEnd ? mEnd : mStart;
                    changed.set(year, month, day);
                    if (mEnd.before(mStart)) {
                        setDay(mEnd, mStart);
                    }
                    showTabs();
                });

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(tabs);
        root.addView(mPicker);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(root);
        edit(false);

        return new AlertDialog.Builder(context)
                .setView(scroll)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (mListener != null) {
                        mListener.onDateRangeSet(this,
                                mStart.get(Calendar.YEAR), mStart.get(Calendar.MONTH), mStart.get(Calendar.DAY_OF_MONTH),
                                mEnd.get(Calendar.YEAR), mEnd.get(Calendar.MONTH), mEnd.get(Calendar.DAY_OF_MONTH));
                    }
                })
                .create();
    }

    private TextView addTab(LinearLayout tabs, boolean end) {
        TextView tab = new TextView(tabs.getContext());
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        tab.setPadding(padding, padding, padding, padding);
        tab.setGravity(Gravity.CENTER);
        tab.setOnClickListener(v -> edit(end));
        tabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        return tab;
    }

    /** Points the picker at the start or the end day; the end can't go before the start. */
    private void edit(boolean end) {
        mEditingEnd = end;
        Calendar day = end ? mEnd : mStart;
        mPicker.setMinDate(end ? mStart.getTimeInMillis() : mLowestDate);
        mPicker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        showTabs();
    }

    private void showTabs() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, MMM d, yyyy");
        mStartTab.setText("START\n" + format.format(mStart.getTime()));
        mEndTab.setText("END\n" + format.format(mEnd.getTime()));
        mStartTab.setBackgroundColor(mEditingEnd ? Color.TRANSPARENT : mAccentColor);
        mStartTab.setTextColor(mEditingEnd ? mAccentColor : Color.WHITE);
        mEndTab.setBackgroundColor(mEditingEnd ? mAccentColor : Color.TRANSPARENT);
        mEndTab.setTextColor(mEditingEnd ? Color.WHITE : mAccentColor);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mDismissOnPause) {
            dismiss();
        }
    }
}
