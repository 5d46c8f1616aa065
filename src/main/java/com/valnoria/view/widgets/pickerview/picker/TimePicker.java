/*
 * Builds a bottom-dialog wheel picker from the Builder's settings and passes the confirmed wheel
 * positions to a listener. The constructor resolves defaults and, for any type other than
 * TYPE_DURATION, lists each day of the range for a date column. It then builds hour and minute
 * columns, with labels from the formatter. setSelectedDate turns the wheels to a time before show.
 * onConfirm maps the wheel indexes back to a day, hour and minute, and reports either a Date
 * clamped to the range or duration text. Each wheel's value is an index into its list, not the
 * hour or minute itself.
 */
package com.valnoria.view.widgets.pickerview.picker;

import android.app.Dialog;
import android.content.Context;
import android.widget.NumberPicker;

import com.valnoria.view.widgets.pickerview.dialog.DefaultPickerDialog;
import com.valnoria.view.widgets.pickerview.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A wheel picker in a bottom dialog, of one of two kinds:
 * TYPE_START_TIME (61) picks a date (a TYPE_DATE column), an hour and a minute in steps of the
 * minute offset, within the range date, and answers the OnTimeSelectListener with a Date;
 * TYPE_DURATION (23) picks hours and minutes and answers the OnStrTimeSelectListener with text
 * such as "1小时 30分钟".
 */
public class TimePicker {

    /** The start-time picker: date, hour and minute columns. */
    public static final int TYPE_START_TIME = 61;
    /** The duration picker: hour and minute columns. */
    public static final int TYPE_DURATION = 23;

    /** Column types passed to the formatter. A TYPE_DATE value is the day's 00:00 in millis. */
    public static final int TYPE_DATE = 32;
    public static final int TYPE_HOUR = 8;
    public static final int TYPE_MINUTE = 16;

    public interface OnTimeSelectListener {
        void onTimeSelect(TimePicker picker, Date date);
    }

    public interface OnStrTimeSelectListener {
        void onTimeSelect(TimePicker picker, String s);
    }

    /**
     * Labels the wheel entries; override format and fall back to super for the other columns.
     */
    public static class DefaultFormatter {
        public CharSequence format(TimePicker picker, int type, int position, long value) {
            // A null picker, as when the formatter is called on its own, counts as the start-time
            // kind, so hours and minutes get two digits, e.g. 9 becomes "09时".
            boolean duration = picker != null && picker.type == TYPE_DURATION;
            switch (type) {
                case TYPE_DATE:
                    // Same rule for null here: without a picker, the year is left out.
                    boolean ignoreYear = picker == null || picker.needIgnoreYear;
                    return new SimpleDateFormat(ignoreYear ? "MM月dd日" : "yyyy年MM月dd日", Locale.CHINA)
                            .format(new Date(value));
                case TYPE_HOUR:
                    return duration ? value + "小时" : String.format(Locale.CHINA, "%02d时", value);
                case TYPE_MINUTE:
                    return duration ? value + "分钟" : String.format(Locale.CHINA, "%02d分", value);
                default:
                    return String.valueOf(value);
            }
        }
    }

    public static class Builder {
        private final Context context;
        private final int type;
        private int minuteOffset = 1;
        private boolean needIgnoreYear;
        /**
         * -1 marks the range as unset; the constructor treats any negative start as unset and puts
         * today's 00:00 in its place.
         */
        private long rangeStart = -1;
        private long rangeEnd = -1;
        private DefaultFormatter formatter;
        private OnTimeSelectListener timeListener;
        private OnStrTimeSelectListener strTimeListener;

        public Builder(Context context, int type) {
            this.context = context;
            this.type = type;
        }

        /** Step of the minute column, e.g. 15 gives 00, 15, 30 and 45. */
        public Builder setTimeMinuteOffset(int offset) {
            this.minuteOffset = offset;
            return this;
        }

        public Builder setTimeListener(OnTimeSelectListener listener) {
            this.timeListener = listener;
            return this;
        }

        /** Date entries of the default formatter leave the year out. */
        public Builder setNeedIgnoreYear(boolean needIgnoreYear) {
            this.needIgnoreYear = needIgnoreYear;
            return this;
        }

        /** The earliest and latest time that can be picked, in millis. */
        public Builder setRangDate(long start, long end) {
            this.rangeStart = start;
            this.rangeEnd = end;
            return this;
        }

        public Builder setFormatter(DefaultFormatter formatter) {
            this.formatter = formatter;
            return this;
        }

        public Builder setStrTimeListener(OnStrTimeSelectListener listener) {
            this.strTimeListener = listener;
            return this;
        }

        public TimePicker create() {
            return new TimePicker(this);
        }
    }

    private final int type;
    private final int minuteOffset;
    private final boolean needIgnoreYear;
    private final long rangeStart;
    private final long rangeEnd;
    private final DefaultFormatter formatter;
    private final OnTimeSelectListener timeListener;
    private final OnStrTimeSelectListener strTimeListener;
    private final DefaultPickerDialog dialog;

    /** 00:00 of each day in the range, for the date column. */
    private final List<Long> days = new ArrayList<>();
    private NumberPicker dateColumn;
    private final NumberPicker hourColumn;
    private final NumberPicker minuteColumn;

    private TimePicker(Builder builder) {
        type = builder.type;
        // Steps outside 1..59 fall back to 1, so steps() never divides by zero and the minute
        // column always has at least one entry.
        minuteOffset = builder.minuteOffset > 0 && builder.minuteOffset < 60 ? builder.minuteOffset : 1;
        needIgnoreYear = builder.needIgnoreYear;
        rangeStart = builder.rangeStart >= 0 ? builder.rangeStart : DateUtil.getDayTime();
        // An end before the resolved start, which includes the unset -1, becomes one year from
        // today at 00:00.
        rangeEnd = builder.rangeEnd >= rangeStart ? builder.rangeEnd : DateUtil.getYearTime();
        formatter = builder.formatter != null ? builder.formatter : new DefaultFormatter();
        timeListener = builder.timeListener;
        strTimeListener = builder.strTimeListener;

        // type and needIgnoreYear are assigned above on purpose: column() hands this half-built
        // picker to the formatter, which reads both fields.
        Context context = builder.context;
        dialog = new DefaultPickerDialog(context);
        // One entry per calendar day, from the start's day through the end, both inclusive. E.g. a
        // range from 14:20 on one day to 09:00 two days later gives three entries, each at 00:00.
        // Adding DAY_OF_MONTH on the Calendar, rather than a fixed 24 h, keeps each entry at
        // midnight across daylight-saving changes.
        if (type != TYPE_DURATION) {
            Calendar day = DateUtil.startOfDay(rangeStart);
            while (day.getTimeInMillis() <= rangeEnd) {
                days.add(day.getTimeInMillis());
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            // column() takes a long array, so the list is copied out; the list itself is kept for
            // the index lookups in setSelectedDate and onConfirm.
            long[] dayValues = new long[days.size()];
            for (int i = 0; i < dayValues.length; i++) {
                dayValues[i] = days.get(i);
            }
            dateColumn = column(context, TYPE_DATE, dayValues);
            dialog.addColumn(dateColumn);
        }
        hourColumn = column(context, TYPE_HOUR, steps(24, 1));
        // Minute entries are multiples of the step, e.g. 0, 15, 30 and 45 for a step of 15; the
        // wheel index times the step gives the minute back.
        minuteColumn = column(context, TYPE_MINUTE, steps(60, minuteOffset));
        dialog.addColumn(hourColumn);
        dialog.addColumn(minuteColumn);
        if (type == TYPE_DURATION) {
            // A new meeting lasts an hour unless another duration is picked.
            hourColumn.setValue(1);
        }
        dialog.setOnConfirm(this::onConfirm);
    }

    /**
     * Returns 0, step, 2 × step and so on, below count. The length is count divided by step,
     * rounded up: (60 + 15 - 1) / 15 = 4, and (60 + 7 - 1) / 7 = 9, ending at 56.
     */
    private static long[] steps(int count, int step) {
        long[] values = new long[(count + step - 1) / step];
        for (int i = 0; i < values.length; i++) {
            values[i] = (long) i * step;
        }
        return values;
    }

    /**
     * Builds a wheel whose positions run from 0 to values.length - 1, each showing the formatter's
     * label for its value; callers read the chosen value back by index.
     */
    private NumberPicker column(Context context, int columnType, long[] values) {
        String[] labels = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            labels[i] = String.valueOf(formatter.format(this, columnType, i, values[i]));
        }
        NumberPicker picker = new NumberPicker(context);
        // Keeps the wheel's own text field from taking focus, so tapping an entry doesn't open the
        // keyboard.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setDisplayedValues(labels);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        // The date wheel stops at the first and last day; the hour and minute wheels wrap, e.g.
        // from 23 back to 00.
        picker.setWrapSelectorWheel(columnType != TYPE_DATE);
        return picker;
    }

    /**
     * Turns the wheels to the given time, rounded up to the next minute step and kept within
     * the range. Only the start-time picker has a date to select.
     */
    public void setSelectedDate(long millis) {
        // dateColumn exists only for the start-time kind, so returning here keeps setValue off a
        // null column.
        if (type == TYPE_DURATION || days.isEmpty()) return;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Math.max(rangeStart, Math.min(millis, rangeEnd)));
        // Worked example with a step of 15. 10:07:30 gives rest 7 and is not exact, so the seconds
        // are dropped and 8 minutes added, giving 10:15 and minute index 1. 10:15:00.000 is exact
        // and stays. Rounding can cross into the next hour or day, and the Calendar carries that
        // over.
        int rest = calendar.get(Calendar.MINUTE) % minuteOffset;
        boolean exact = rest == 0 && calendar.get(Calendar.SECOND) == 0
                && calendar.get(Calendar.MILLISECOND) == 0;
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (!exact) {
            calendar.add(Calendar.MINUTE, minuteOffset - rest);
        }
        // Counts calendar days from the first listed day. The result is clamped, since rounding up
        // near the range end can step past the last day.
        int dayIndex = DateUtil.getDayOffset(calendar.getTimeInMillis(), days.get(0));
        dateColumn.setValue(Math.max(0, Math.min(dayIndex, days.size() - 1)));
        hourColumn.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        // Integer division turns the minute into its wheel index.
        minuteColumn.setValue(calendar.get(Calendar.MINUTE) / minuteOffset);
    }

    public void show() {
        dialog.show();
    }

    public Dialog dialog() {
        return dialog;
    }

    private void onConfirm() {
        // The hour column steps by 1, so its index is the hour; the minute index is scaled back up
        // by the step.
        int hour = hourColumn.getValue();
        int minute = minuteColumn.getValue() * minuteOffset;
        if (type == TYPE_DURATION) {
            if (strTimeListener != null) {
                // E.g. hour index 1 and minute index 2, with a step of 15, give "1小时 30分钟".
                strTimeListener.onTimeSelect(this, hour + "小时 " + minute + "分钟");
            }
            return;
        }
        Calendar calendar = Calendar.getInstance();
        // The chosen day's 00:00 plus the wheel hour and minute; seconds and millis stay zero from
        // the day entry.
        calendar.setTimeInMillis(days.get(dateColumn.getValue()));
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        // The first and last days' wheels offer times outside the range, hence the clamp: with a
        // start at 14:20, picking 09:00 on the first day reports 14:20.
        long time = Math.max(rangeStart, Math.min(calendar.getTimeInMillis(), rangeEnd));
        if (timeListener != null) {
            timeListener.onTimeSelect(this, new Date(time));
        }
    }
}
