package com.seltador;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Пикер даты
 */
public class DatePickerFragment extends DialogFragment implements
        DatePickerDialog.OnDateSetListener {

    /**
     * Наименование элемента , кторый хочет вызвать DatePicker
     */
    private String elementName;

    /**
     * Дата от
     */
    private String dateFrom;

    /**
     * Дата до
     */
    private String dateTill;

    /**
     * Интерфейс CompleteListener
     */
    public interface OnCompleteListener {
        public abstract void onComplete(String date, String elementName);
    }

    private OnCompleteListener mListener;

    /**
     * Читает имя элемента и даты из аргументов
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments all three fields become empty strings, not null, so neither the
        // null-date branches nor the parsing branches below match an empty element name.
        elementName = getArguments() != null ? getArguments().getString("elementName") : "";
        dateFrom = getArguments() != null ? getArguments().getString("dateFrom") : "";
        dateTill = getArguments() != null ? getArguments().getString("dateTill") : "";
    }

    /**
     * Создание диалога элемента DatePickerDialog
     * @param savedInstanceState объект, если случитуся при пересоздании активити
     * @return DatePickerDialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // If no branch below matches, the picker opens at year 0, month 0, day 0.
        int year = 0;
        int month = 0;
        int day = 0;

        final Calendar c = Calendar.getInstance();

        // An unset start date opens the picker on today's date.
        if (dateFrom == null && "dateFrom".equals(elementName)) {
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
        }

        // Calendar.MONTH is zero-based, which is the form DatePickerDialog expects, so the month
        // is passed on unchanged.
        if (dateFrom != null && "dateFrom".equals(elementName)) {
            // The format must match the one used in onDateSet, so that a value returned by the
            // picker can be parsed back here.
            DateFormat df = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            Date d;
            try {
                d = df.parse(dateFrom);
                Calendar cal = Calendar.getInstance();
                cal.setTime(d);

                day = cal.get(Calendar.DAY_OF_MONTH);
                month = cal.get(Calendar.MONTH);
                year = cal.get(Calendar.YEAR);
            } catch (ParseException e) {
                // An unparseable date is only logged, and the picker keeps whatever values were
                // set before.
                e.printStackTrace();
            }
        }

        // An unset end date opens the picker a month after the start date, or after today when
        // the start date is unset too.
        if (dateTill == null && "dateTill".equals(elementName)) {
            DateFormat df = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            Date d;
            try {
                d = dateFrom != null ? df.parse(dateFrom) : c.getTime();
                Calendar cal = Calendar.getInstance();
                cal.setTime(d);

                day = cal.get(Calendar.DAY_OF_MONTH);
                month = cal.get(Calendar.MONTH) + 1;
                year = cal.get(Calendar.YEAR);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Passes the stored end date to the picker unchanged, with its month zero-based.
        if (dateTill != null && "dateTill".equals(elementName)) {
            DateFormat df = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            Date d;
            try {
                d = df.parse(dateTill);
                Calendar cal = Calendar.getInstance();
                cal.setTime(d);

                day = cal.get(Calendar.DAY_OF_MONTH);
                month = cal.get(Calendar.MONTH);
                year = cal.get(Calendar.YEAR);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Создание с указаной датой и возврат
        DatePickerDialog dp = new DatePickerDialog(getActivity(), this, year, month, day);
        return dp;
    }

    /**
     * Метод обратный вызов при выборе датыы
     * @param view      виджет пикера
     * @param year      выбранный год
     * @param monthOfYear   выбранный месяц
     * @param dayOfMonth    выбранный день
     */
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
        // Calendar.getInstance() carries the current time, so only the date part is replaced; the
        // time of day is lost in the format below anyway.
        final Calendar c = Calendar.getInstance();
        c.set(year, monthOfYear, dayOfMonth);
        final Date date = c.getTime();

        // Output form is "dd.MM.yyyy", for example 05.03.2024, the same pattern that
        // onCreateDialog parses.
        DateFormat df = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        String sDate = df.format(date);

        // Передача значения родительской активити
        mListener.onComplete(sDate, elementName);
    }

    /**
     * Обработчик при присоединении к родуьной активити
     * @param a родительская активити
     */
    public void onAttach(Activity a) {
        // The host activity must implement OnCompleteListener; otherwise attaching fails with a
        // ClassCastException that names the activity.
        super.onAttach(a);
        try {
            mListener = (OnCompleteListener) a;
        } catch (ClassCastException e) {
            throw new ClassCastException(a.toString()
                    + " must implement OnCompleteListener");
        }
    }
}
