package com.rentevik.flashpoint.common;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

/**
 * Custom formatter used to format percentage values.
 *
 */
public class CustomPercentFormatter implements
        IValueFormatter, IAxisValueFormatter
{

    /**
     * decimalformat for formatting
     */
    protected DecimalFormat mFormat;

    public CustomPercentFormatter()
    {
        // The pattern gives two decimals and grouping, for example 1234.5 becomes "1,234.50".
        mFormat = new DecimalFormat("###,###,##0.00");
    }

    /**
     * Constructor that uses the given format for the values.
     *
     * @param format the format applied to the values
     */
    public CustomPercentFormatter(DecimalFormat format)
    {
        this.mFormat = format;
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler)
    {
        // The " %" suffix is appended as-is. The value is not multiplied by 100, so it must
        // already be a percentage.
        return mFormat.format(value) + " %";
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis)
    {
        return mFormat.format(value) + " %";
    }

    /**
     * Returns 1 even though the default pattern prints 2 decimals.
     */
    public int getDecimalDigits()
    {
        return 1;
    }
}
