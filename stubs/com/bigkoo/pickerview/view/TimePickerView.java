// Stand-in for Android-PickerView, written for this app: a bottom dialog with one wheel per picked field; the submit
// button hands the chosen date, kept within the range, to the listener.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

public class TimePickerView {
    private static final int[] FIELDS = {
            Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final TimePickerBuilder options;
    private final Dialog dialog;
    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];

    public TimePickerView(TimePickerBuilder options) {
        this.options = options;
        // This stub always shows the picker in a Dialog; the library by default adds it to the
        // activity's decor view and uses a dialog only when set up to.
        dialog = new Dialog(options.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = options.context.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);

        LinearLayout root = new LinearLayout(options.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(options.context);
        TextView cancel = button(options.cancelText, options.cancelColor, pad);
        TextView submit = button(options.submitText, options.submitColor, pad);
        bar.addView(cancel);
        bar.addView(new TextView(options.context), new LinearLayout.LayoutParams(0, 1, 1f));
        bar.addView(submit);
        root.addView(bar);

        Calendar start = options.startDate;
        Calendar end = options.endDate;
        Calendar initial = clamp((Calendar) (options.date != null ? options.date : Calendar.getInstance()).clone());
        LinearLayout row = new LinearLayout(options.context);
        row.setGravity(Gravity.CENTER);
        for (int i = 0; i < FIELDS.length; i++) {
            if (i >= options.type.length || !options.type[i]) {
                continue;
            }
            NumberPicker wheel = new NumberPicker(options.context);
            wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            if (Build.VERSION.SDK_INT >= 29) {
                wheel.setTextSize(options.contentTextSize * options.context.getResources().getDisplayMetrics().scaledDensity);
            }
            if (FIELDS[i] == Calendar.YEAR) {
                int now = initial.get(Calendar.YEAR);
                // With no range the years run 100 either side of the initial year; the library's
                // default span is 1900 to 2100.
                wheel.setMinValue(start != null ? start.get(Calendar.YEAR) : now - 100);
                wheel.setMaxValue(end != null ? end.get(Calendar.YEAR) : now + 100);
            } else {
                // Months, days and times always offer their full span here, and the range is
                // applied only by clamping on submit; the library narrows these wheels at the
                // range's ends.
                wheel.setMinValue(FIELDS[i] == Calendar.DAY_OF_MONTH ? 1 : 0);
                wheel.setMaxValue(initial.getActualMaximum(FIELDS[i]));
            }
            if (FIELDS[i] == Calendar.MONTH) {
                String[] months = new String[12];
                for (int m = 0; m < 12; m++) {
                    months[m] = String.valueOf(m + 1);
                }
                wheel.setDisplayedValues(months);
            }
            wheel.setValue(initial.get(FIELDS[i]));
            wheel.setOnValueChangedListener((picker, oldVal, newVal) -> updateDays());
            wheels[i] = wheel;
            row.addView(wheel);
            String label = options.labels[i];
            if (label != null && !label.isEmpty()) {
                TextView text = new TextView(options.context);
                text.setText(label);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.contentTextSize);
                text.setPadding(0, 0, pad / 2, 0);
                row.addView(text);
            }
        }
        root.addView(row);
        dialog.setContentView(root);

        cancel.setOnClickListener(v -> dialog.dismiss());
        submit.setOnClickListener(v -> {
            dialog.dismiss();
            if (options.listener != null) {
                options.listener.onTimeSelect(selected().getTime(), v);
            }
        });
    }

    private TextView button(String text, int color, int pad) {
        TextView view = new TextView(options.context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    private void updateDays() {
        NumberPicker day = wheels[2];
        if (day == null) {
            return;
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(wheels[0] != null ? wheels[0].getValue() : c.get(Calendar.YEAR), wheels[1] != null ? wheels[1].getValue() : 0, 1);
        day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /** The wheels' date, with unpicked fields from the starting date, kept within the range. */
    private Calendar selected() {
        Calendar c = (Calendar) (options.date != null ? options.date : Calendar.getInstance()).clone();
        c.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < FIELDS.length; i++) {
            if (wheels[i] != null) {
                if (FIELDS[i] == Calendar.DAY_OF_MONTH || FIELDS[i] == Calendar.MONTH) {
                    c.set(Calendar.DAY_OF_MONTH, 1);
                }
                c.set(FIELDS[i], wheels[i].getValue());
            } else if (FIELDS[i] == Calendar.SECOND) {
                c.set(Calendar.SECOND, 0);
            }
        }
        return clamp(c);
    }

    private Calendar clamp(Calendar c) {
        if (options.startDate != null && c.before(options.startDate)) {
            return (Calendar) options.startDate.clone();
        }
        if (options.endDate != null && c.after(options.endDate)) {
            return (Calendar) options.endDate.clone();
        }
        return c;
    }

    public void show() {
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
    }
}
