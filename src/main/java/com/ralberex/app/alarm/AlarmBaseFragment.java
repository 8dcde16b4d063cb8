/*
 * Sets up the scrolling pickers of an alarm's time and date: each initialize method sets a
 * picker's range, its starting value from calendar fields and its shown labels, and turns off
 * focus on the picker and its children. The label arrays are static and are rewritten in place
 * each time date(), hour(), hour24() or minute() is called, so all instances share them.
 * updateNumberPickerUI then refreshes the text of five pickers in one call.
 */
package com.ralberex.app.alarm;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Calendar;
import java.util.GregorianCalendar;

import com.ralberex.BaseHomeFragment;
import com.ralberex.custom.numberpicker.NumberPicker;
import com.ralberex.utils.RalberexAlarmUtils;

public class AlarmBaseFragment extends BaseHomeFragment
{
    boolean isDateScrolled = false;
    protected static final String[] MONTHS = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};

    /**
     * Twelve 5-minute slots: index i shows (i+1)*5 minutes, and the last slot, index 11, shows
     * "00".
     */
    protected static final String[] SPL_MINUTES = {"05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55", "00"};

    /**
     * Ten alternating labels, so even values show AM and odd values show PM; with wrapping on,
     * scrolling past 9 returns to 0 and the alternation holds.
     */
    protected static final String[] MERIDIANS = {"AM", "PM", "AM", "PM", "AM", "PM", "AM", "PM", "AM", "PM"};

    /**
     * Sized for the longest month, so index d-1 holds the label for day d once date() has filled
     * it.
     */
    protected static final String[] DATES = new String[31];

    protected static final String[] HOURS = new String[12];

    protected static final String[] HOURS_24 = new String[24];

    protected static final String[] MINUTES = new String[60];

    protected void initializeAmPicker(NumberPicker amPicker, int calenderAm)
    {

        // The range 0 to 9 indexes MERIDIANS, so a calenderAm of 0 shows AM and 1 shows PM.
        amPicker.setMaxValue(9);
        amPicker.setValue(calenderAm);
        amPicker.setMinValue(0);
        amPicker.setDisplayedValues(MERIDIANS);
        amPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        amPicker.setFocusable(false);
        amPicker.setWrapSelectorWheel(true);
        amPicker.setFocusableInTouchMode(false);
    }

    protected void initializeMinutePicker(NumberPicker minutePicker, int calenderMinute)
    {
        minutePicker.setMaxValue(59);
        minutePicker.setValue(calenderMinute);
        minutePicker.setMinValue(0);
        minutePicker.setDisplayedValues(minute());
        minutePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        minutePicker.setFocusable(false);
        minutePicker.setFocusableInTouchMode(false);
    }

    protected void initializeSocialMinutePicker(NumberPicker minutePicker, int calenderMinute)
    {
        // The range 0 to 11 matches the twelve SPL_MINUTES labels.
        minutePicker.setMaxValue(11);

        // Maps the minute onto the 5-minute slots of SPL_MINUTES, rounding up
        if(calenderMinute > 5 && calenderMinute/5 == 0){
            minutePicker.setValue(11);
        } else if(calenderMinute%5 == 0)
        {
            // An exact multiple of five shows itself: minute 10 gives 10/5 - 1 = 1, the "10" slot.
            minutePicker.setValue((calenderMinute/5)-1);
        } else
        {
            // Other minutes move to the next slot: 12 gives 12/5 = 2, showing "15", and 3 gives
            // slot 0, showing "05".
            if(calenderMinute<5)
                minutePicker.setValue(0);
            else
                minutePicker.setValue(calenderMinute / 5);
        }

        minutePicker.setMinValue(0);
        minutePicker.setDisplayedValues(SPL_MINUTES);
        minutePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        minutePicker.setFocusable(false);
        minutePicker.setFocusableInTouchMode(false);
    }

    protected void initializeHourPicker(NumberPicker hourPicker, int calenderHour)
    {
        // Values 1 to 12 are shown with hour()'s labels "01" to "12".
        hourPicker.setMaxValue(12);
        if (calenderHour == 0)
        {
            //Calendar start with 0 for hour but our device start with 12
            hourPicker.setValue(12);
        } else
        {
            hourPicker.setValue(calenderHour);
        }
        hourPicker.setMinValue(1);
        hourPicker.setDisplayedValues(hour());
        hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        hourPicker.setFocusable(false);
        hourPicker.setFocusableInTouchMode(false);
    }

    protected void initializeHourPickerFor24(NumberPicker hourPicker, int calenderHour)
    {
        hourPicker.setDisplayedValues(hour24());
        // Values 0 to 23 are shown with hour24()'s labels "00" to "23".
        hourPicker.setMaxValue(23);

        if (calenderHour == 0)
        {
            hourPicker.setValue(0);
        } else
        {
            hourPicker.setValue(calenderHour);
        }
        hourPicker.setMinValue(0);
        hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        hourPicker.setFocusable(false);
        hourPicker.setFocusableInTouchMode(false);
    }


    protected void initializeMonthPicker(NumberPicker monthPicker, int calenderMonth,
                                         NumberPicker datePicker)
    {
        // The month is 0-based like Calendar.MONTH, so January is 0 and December is 11.
        monthPicker.setMaxValue(11);
        monthPicker.setValue(calenderMonth);
        monthPicker.setMinValue(0);
        monthPicker.setDisplayedValues(RalberexAlarmUtils.getMonths());
        monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        monthPicker.setFocusable(false);
        monthPicker.setFocusableInTouchMode(false);
    }

    protected void initializeDatePicker(NumberPicker datePicker, int calenderMonth,
                                        int calenderDate)
    {
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        // Since months are 0-based, 1 is February; the leap-year test uses the current year.
        if (calenderMonth == 1 && gregorianCalendar.isLeapYear(gregorianCalendar.get(Calendar.YEAR)))
        {
            datePicker.setMinValue(1);
            datePicker.setMaxValue(29);

        } else if (calenderMonth == 1)
        {
            datePicker.setMinValue(1);
            datePicker.setMaxValue(28);
        } else if (calenderMonth == 0 || calenderMonth == 2 || calenderMonth == 4
                || calenderMonth == 6 || calenderMonth == 7 || calenderMonth == 9
                || calenderMonth == 11)
        {
            // Months 0, 2, 4, 6, 7, 9 and 11 are January, March, May, July, August, October and
            // December, the months with 31 days.
            datePicker.setMaxValue(31);
            datePicker.setMinValue(1);
        } else
        {
            datePicker.setMaxValue(30);
            datePicker.setMinValue(1);
        }
        // Clamps the day to the month's length: day 31 in month 3 (April) becomes 30.
        datePicker.setValue(calenderDate > datePicker.getMaxValue() ? datePicker.getMaxValue() : calenderDate);

        datePicker.setDisplayedValues(date());
        datePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        datePicker.setFocusable(false);
        datePicker.setFocusableInTouchMode(false);
    }

    public static boolean isTablet (Context context)
    {
        // Keeps only the size bits of screenLayout; a large or xlarge size bucket counts as a
        // tablet.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    public String[] date()
    {

        // Fills the shared array with zero-padded day numbers, e.g. i = 7 puts "07" at index 6,
        // and returns that same array rather than a copy.
        for (int i = 1; i <= DATES.length; i++)
        {
            if (i < 10)
                DATES[i - 1] = "0" + i;
            else
                DATES[i - 1] = "" + i;
        }
        return DATES;
    }

    public String[] hour()
    {
        // Same padding as date(): index i-1 holds hour i, so "01" to "12".
        for (int i = 1; i <= HOURS.length; i++)
        {
            if (i < 10)
                HOURS[i - 1] = "0" + i;
            else
                HOURS[i - 1] = "" + i;
        }
        return HOURS;
    }

    public String[] hour24()
    {
        // Starts at 0, so index i holds hour i, "00" to "23".
        for (int i = 0; i < HOURS_24.length; i++)
        {
            if (i < 10)
                HOURS_24[i] = "0" + i;
            else
                HOURS_24[i] = "" + i;
        }
        return HOURS_24;
    }

    public String[] minute()
    {
        // Index i holds minute i, "00" to "59", so a picker value equals its index.
        for (int i = 0; i < MINUTES.length; i++)
        {
            if (i < 10)
                MINUTES[i] = "0" + i;
            else
                MINUTES[i] = "" + i;
        }
        return MINUTES;
    }

    protected void updateNumberPickerUI(NumberPicker monthPicker, NumberPicker datePicker,
                                        NumberPicker hourPicker, NumberPicker minutePicker, NumberPicker amPicker)
    {
        // Calls updateInputTextView on each of the five pickers in turn.
        datePicker.updateInputTextView();
        hourPicker.updateInputTextView();
        monthPicker.updateInputTextView();
        minutePicker.updateInputTextView();
        amPicker.updateInputTextView();
    }

}
