/*
 * Builds an AlertDialog around a new DatePicker preset from initDateTime and, on OK, passes the
 * picked date as a zero-padded string to the caller's callback; Cancel only closes the dialog. The
 * picker from the latest dialog is kept in a field, so getDatePicker returns it.
 */
package com.jalvatro.goba.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选择对话框，日期格式 "yyyy-MM-dd"
 */
public class DateTimePickDialogUtil {

    private final Activity activity;
    private String initDateTime;
    private DatePicker datePicker;

    public DateTimePickDialogUtil(Activity activity, String initDateTime) {
        this.activity = activity;
        this.initDateTime = initDateTime;
    }

    public void setInitDateTime(String initDateTime) {
        this.initDateTime = initDateTime;
    }

    public DatePicker getDatePicker() {
        return datePicker;
    }

    /** 把 datePicker 设为初始日期（未设或无法解析时为今天；PersonalInfoActivity 建对话框时尚未设） */
    public void init(DatePicker datePicker) {
        Calendar calendar = Calendar.getInstance();
        try {
            if (initDateTime != null) {
                // Locale.US keeps parsing independent of the device language; if parsing fails,
                // calendar still holds the current time, so the picker opens on today.
                calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(initDateTime));
            }
        } catch (ParseException e) {
            ExtUtils.errorLog("DateTimePickDialogUtil", initDateTime);
        }
        // Calendar months run from 0 to 11, the same as DatePicker's, so no adjustment is needed
        // here; no change listener is installed.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);
    }

    public AlertDialog dateTimePicKDialog(final DateSelectdCallback callback) {
        datePicker = new DatePicker(activity);
        init(datePicker);
        return new AlertDialog.Builder(activity).setTitle("选择日期").setView(datePicker)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getMonth is 0-based, hence the +1: month index 0 and day 5 give "-01-05"
                        // after the four-digit year.
                        callback.onDateSelected(String.format(Locale.US, "%04d-%02d-%02d", datePicker.getYear(),
                                datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
                    }
                })
                .setNegativeButton("取消", null).create();
    }

    public interface DateSelectdCallback {
        void onDateSelected(String dateString);
    }
}
