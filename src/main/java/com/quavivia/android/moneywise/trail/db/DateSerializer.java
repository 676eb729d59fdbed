/*
 * Wraps a Calendar in the device's default time zone and converts it to and from epoch
 * milliseconds, building it from the current time, a stored long, date and time pickers, or
 * explicit fields.
 */
package com.quavivia.android.moneywise.trail.db;

import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;

public class DateSerializer {

    private Calendar mDate;

    public DateSerializer() {
        mDate = Calendar.getInstance();

        // Exclude seconds and milliseconds
        mDate.set(Calendar.SECOND, 0);
        mDate.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Restores a value from getSerializedDate exactly, seconds and milliseconds included, so a
     * round trip returns the same long.
     */
    public DateSerializer(long serializedDate) {
        mDate = Calendar.getInstance();
        mDate.setTimeInMillis(serializedDate);
    }

    /**
     * Midnight at the start of the picked day in local time; DatePicker and Calendar both count
     * months from zero, so the month copies straight across.
     */
    public DateSerializer(DatePicker datePicker) {
        mDate = Calendar.getInstance();

        // Exclude seconds and milliseconds
        mDate.set(Calendar.YEAR, datePicker.getYear());
        mDate.set(Calendar.MONTH, datePicker.getMonth());
        mDate.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
        mDate.set(Calendar.HOUR_OF_DAY, 0);
        mDate.set(Calendar.MINUTE, 0);
        mDate.set(Calendar.SECOND, 0);
        mDate.set(Calendar.MILLISECOND, 0);
    }

    public DateSerializer(DatePicker datePicker, TimePicker timePicker) {
        mDate = Calendar.getInstance();

        // Exclude seconds and milliseconds
        mDate.set(Calendar.YEAR, datePicker.getYear());
        mDate.set(Calendar.MONTH, datePicker.getMonth());
        mDate.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
        // getCurrentHour and getCurrentMinute return Integer objects, unboxed here; the hour is 0
        // to 23, the scale HOUR_OF_DAY expects.
        mDate.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        mDate.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        mDate.set(Calendar.SECOND, 0);
        mDate.set(Calendar.MILLISECOND, 0);
    }

    /**
     * month is zero-based, so 0 means January; out-of-range values roll over under Calendar's
     * default lenient mode, so month 12 becomes January of the next year.
     */
    public DateSerializer(int year, int month, int date, int hour, int min) {
        mDate = Calendar.getInstance();

        // Exclude seconds and milliseconds
        mDate.set(Calendar.YEAR, year);
        mDate.set(Calendar.MONTH, month);
        mDate.set(Calendar.DAY_OF_MONTH, date);
        mDate.set(Calendar.HOUR_OF_DAY, hour);
        mDate.set(Calendar.MINUTE, min);
        mDate.set(Calendar.SECOND, 0);
        mDate.set(Calendar.MILLISECOND, 0);
    }

    public long getSerializedDate() {
        return mDate.getTimeInMillis();
    }

    public int getYear() {
        return mDate.get(Calendar.YEAR);
    }

    public void setYear(int year) {
        mDate.set(Calendar.YEAR, year);
    }

    public int getMonth() {
        return mDate.get(Calendar.MONTH);
    }

    public void setMonth(int month) {
        mDate.set(Calendar.MONTH, month);
    }

    public int getDay() {
        return mDate.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Calendar.DATE and DAY_OF_MONTH are the same field, so this pairs with getDay.
     */
    public void setDay(int day) {
        mDate.set(Calendar.DATE, day);
    }
}
