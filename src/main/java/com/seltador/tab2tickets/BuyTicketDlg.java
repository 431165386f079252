/*
 * Runs the dialog for buying a ticket package. The user picks a package that is for sale from a
 * spinner, then sets the start and end dates with date pickers or with a seek bar counted in
 * months, and sees a price quote from the server before buying. Every change to the package or the
 * dates goes through someChanges, which compares the current choice with the last one quoted. Only
 * when they differ does it start checkFuturePackageData, whose result either enables the buy
 * button or shows an error. The buy button runs addSale with the same remembered values, and on
 * success it tells the host activity to refresh its list and closes the dialog after three
 * seconds.
 */
package com.seltador.tab2tickets;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.seltador.Curl;
import com.seltador.DatePickerFragment;
import com.seltador.Functions;
import com.seltador.R;
import com.seltador.TabMainForm;
import com.seltador.apiResponse.ApiAddSale;
import com.seltador.apiResponse.ApiCheckFuturePackageData;
import com.seltador.apiResponse.ApiStaticData;
import com.seltador.apiResponse.additinalClass.packageData;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BuyTicketDlg extends DialogFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    // Container Activity must implement this interface
    public interface OnListViewRefreshSelectedListener {
        /**
         * Called after a sale succeeds so the host can reload its list of tickets.
         */
        public void listViewRefresh();
    }
    EditText dateFrom, dateTill;
    SeekBar seekBar;
    TextView showSeekBar, msgBox;
    Button addTicket, closeButton;
    Spinner mySpinner;
    /**
     * packageId is null until the first quote is requested, which forces someChanges to start that
     * first check.
     */
    private Integer packageId;
    /**
     * The date texts sent with the last quote request; addSale sends these rather than the live
     * field contents.
     */
    private String
            txtDateFrom,
            txtDateTill;
    OnListViewRefreshSelectedListener mCallback;

    @Override
    public void  onViewCreated(View view, Bundle savedInstanceState) {
        // Runs once the views exist so that a quote is requested for the default package and
        // dates.
        someChanges();
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // Fails fast when the host activity does not implement the callback, because a
            // successful sale calls mCallback without any check.
            mCallback = (OnListViewRefreshSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnListViewRefreshSelectedListener");
        }
    }

    View.OnClickListener addTicketClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A new task is created on each click, since an AsyncTask can be executed only once.
            new BuyTicketDlg.addSale().execute();
        }
    };
    View.OnClickListener closeButtonClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        getDialog().dismiss();
    }
};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().setTitle(getString(R.string.addBuyTicketTitle));
        getDialog().getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        View v  = inflater.inflate(R.layout.tab2_buy_ticket_dlg, null);
        dateFrom = (EditText) v.findViewById(R.id.dateFrom);
        dateFrom.setOnClickListener(dateFromClick);
        dateTill = (EditText) v.findViewById(R.id.dateTill);
        dateTill.setOnClickListener(dateTillClick);
        seekBar = (SeekBar) v.findViewById(R.id.seekBarDatePeriod);
        seekBar.setOnSeekBarChangeListener(this);
        showSeekBar = (TextView) v.findViewById(R.id.showDatePeriod);
        msgBox = (TextView) v.findViewById(R.id.msgBox);
        addTicket = (Button) v.findViewById(R.id.addTicket);
        addTicket.setOnClickListener(addTicketClick);
        closeButton = (Button) v.findViewById(R.id.closeBtn);
        closeButton.setOnClickListener(closeButtonClick);
        // The buy button stays disabled until a quote comes back with response code 1.
        Functions.disabledBtn(addTicket);
        // The default start date is the date part of the login date-time and the end date is one
        // month later; if parsing fails, both fields stay empty.
        DateFormat df = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        try {
            Date date = df.parse(TabMainForm.apiLogin.dateTime);
            dateFrom.setText(df.format(date));

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // Calendar keeps the month step within range, so a start on day 31 followed by a
            // 30-day month ends on day 30.
            cal.add(Calendar.MONTH, 1);
            date = cal.getTime();
            dateTill.setText(df.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        int selectedIndex = 0;
        ApiStaticData apiStaticData = TabMainForm.apiStaticData;

        ArrayList<SpinnerDataList> sdata = new ArrayList<SpinnerDataList>();
        // Only packages with packageSell equal to 1 appear, each labelled "name / price currency",
        // for example "Basic / 100 currency".
        for (packageData pData : apiStaticData.packagesList.packageData) {
            if (pData.packageSell == 1) {
                SpinnerDataList sdl = new SpinnerDataList();
                sdl.setId(pData.packageId);
                sdl.setName(pData.packageName + " / " + pData.packagePrice + " " + apiStaticData.provData.provCurrency);
                sdata.add(sdl);
            }

        }
        SpinAdapter adapter = new SpinAdapter(
                v.getContext(),
                android.R.layout.simple_spinner_item,
                sdata);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mySpinner = (Spinner) v.findViewById(R.id.TicketsList);
        mySpinner.setAdapter(adapter);
        // selectedIndex is never changed, so the first package for sale is preselected.
        mySpinner.setSelection(selectedIndex);
        mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Selecting a package triggers a new quote only if the package differs from the
                // last one checked.
                someChanges();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }

        });
        return v;
    }

    // SeekBarDatePeriod
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress starts at 0, so the period is progress + 1 months. The word after the number
        // takes one form for 1 month, another for 2 to 4 months and a third for 5 or more.
        int month = seekBar.getProgress() + 1;
        String m = "месяц";
        if (month > 1 && month < 5) m = "месяца";
        else if (month > 4) m = "месяцов";
        showSeekBar.setText(String.valueOf(month) + " " + m);
        DateFormat df = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        try {
            Date date = df.parse(dateFrom.getText().toString());
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // The end date is always rebuilt from the start date, so moving the bar overwrites an
            // end date picked by hand. For example, progress 2 gives three months after dateFrom.
            cal.add(Calendar.MONTH, month);
            dateTill.setText(df.format(cal.getTime()));

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The end date has just changed, so this requests a new quote.
        someChanges();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public void someChanges() {
        // With no package for sale there is nothing to check, and the buy button stays disabled.
        if (mySpinner.getSelectedItem() == null) return;
        // if packageId changed or date
        if (
                packageId == null ||
                packageId.intValue() != ((SpinnerDataList) mySpinner.getSelectedItem()).getId() ||
                !dateFrom.getText().toString().equals(txtDateFrom) ||
                !dateTill.getText().toString().equals(txtDateTill) )
        {
            // The remembered values are stored before the task starts because the background
            // request reads these fields rather than taking arguments.
            packageId = ((SpinnerDataList) mySpinner.getSelectedItem()).getId();
            txtDateFrom = dateFrom.getText().toString();
            txtDateTill = dateTill.getText().toString();
            new checkFuturePackageData().execute();
        }
    }


// get date from DatePickerFragment
public void setDate(String date, String elementName){
    // elementName is the same key the click listeners put in the picker's arguments, and it tells
    // which field receives the chosen date.
    if ( "dateFrom".equals(elementName) )
    {
        dateFrom.setText(date);
    }
    else if ( "dateTill".equals(elementName) )
    {
        dateTill.setText(date);
    }
    // A picked date counts as a change and may trigger a new quote.
    someChanges();
}

// click on dateFrom
    View.OnClickListener dateFromClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DialogFragment newFragment = new DatePickerFragment();

            Bundle args = new Bundle();
            // The picker gets the target field name and the current start date, presumably to open
            // on it and to hand the name back through setDate.
            args.putString("elementName", "dateFrom");
            if (dateFrom.getText().toString() != "")
                args.putString("dateFrom", dateFrom.getText().toString());

            newFragment.setArguments(args);
            newFragment.show(getChildFragmentManager(), "datePicker");
        }
    };

// click on dateTill
    View.OnClickListener dateTillClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        DialogFragment newFragment = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putString("elementName", "dateTill");
        // The end-date picker also receives the start date along with the current end date.
        if (dateFrom.getText().toString() != "")
            args.putString("dateFrom", dateFrom.getText().toString());
        if (dateTill.getText().toString() != "")
            args.putString("dateTill", dateTill.getText().toString());
        newFragment.setArguments(args);
        newFragment.show(getChildFragmentManager(), "datePicker");
    }
};

    @Override
    public void onClick(View v) {
    }



    // check future package data
    private class checkFuturePackageData extends AsyncTask<String, Void, ApiCheckFuturePackageData> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Disabling the message box and the buy button while the check runs keeps a sale from
            // being sent before the quote for the new values arrives.
            msgBox.setEnabled(false);
            Functions.disabledBtn(addTicket);
        }

        @Override
        protected ApiCheckFuturePackageData doInBackground(String... urls) {
            String ret = "";
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("apiAction", "apiCheckFuturePackageData"));
            params.add(new BasicNameValuePair("userId", String.valueOf(TabMainForm.apiLogin.userData.userId)));
            params.add(new BasicNameValuePair("packageId", String.valueOf(packageId)));
            params.add(new BasicNameValuePair("dateFrom", txtDateFrom));
            // The server names the end date dateEnd. This request carries the same parameters as
            // the sale request, only with a different apiAction.
            params.add(new BasicNameValuePair("dateEnd", txtDateTill));
            params.add(new BasicNameValuePair("sessionId", TabMainForm.apiLogin.sessionId));
            Curl  c = new Curl();
            try {
                // If the request throws, ret stays empty and that empty string is still handed to
                // the response parser.
                ret = c.request(params);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return new ApiCheckFuturePackageData(ret);
        }

        @Override
        protected void onPostExecute(ApiCheckFuturePackageData apiCheckFuturePackageData) {
            try {
                // Response code 1 means the period can be sold. The message shows the package's
                // monthly price, the length in days and the total price, with both prices
                // formatted to two decimals.
                if (apiCheckFuturePackageData.responseCode == 1) {
                    // The monthly price is looked up again by packageId in the static package list
                    // rather than taken from the spinner label.
                    String msg = getText(R.string.tab2str1) + ": " + String.format("%.2f", TabMainForm.apiStaticData.packagesList.getPacketById(packageId.intValue()).packagePrice) + " " + TabMainForm.apiStaticData.provData.provCurrency + "/мес.\n" +
                            getText(R.string.tab2str2) + ": " + String.valueOf(apiCheckFuturePackageData.saleLen) + " дн.\n" +
                            getText(R.string.tab2str3) + ": " + String.format("%.2f", Double.valueOf(apiCheckFuturePackageData.salePrice)) + " " + TabMainForm.apiStaticData.provData.provCurrency;
                    msgBox.setText(msg);
                    Functions.enabledBtn(addTicket);
                } else {
                    Functions.disabledBtn(addTicket);
                    // On any other code the server's error message is shown and the buy button
                    // stays disabled.
                    msgBox.setText(apiCheckFuturePackageData.errorMessage);
                }
                msgBox.setEnabled(true);
            }
            catch (Exception e){}
            super.onPostExecute(apiCheckFuturePackageData);
        }
    }

    private class addSale extends AsyncTask<String, Void, ApiAddSale> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            msgBox.setEnabled(false);
            // Disabling the button here keeps a second click from sending a duplicate sale while
            // this one is in flight.
            Functions.disabledBtn(addTicket);
        }

        @Override
        protected ApiAddSale doInBackground(String... urls) {
            String ret = "";
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("apiAction", "apiAddSale"));
            params.add(new BasicNameValuePair("userId", String.valueOf(TabMainForm.apiLogin.userData.userId)));
            params.add(new BasicNameValuePair("packageId", String.valueOf(packageId)));
            params.add(new BasicNameValuePair("dateFrom", txtDateFrom));
            params.add(new BasicNameValuePair("dateEnd", txtDateTill));
            params.add(new BasicNameValuePair("sessionId", TabMainForm.apiLogin.sessionId));
            Curl  c = new Curl();
            try {
                ret = c.request(params);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return new ApiAddSale(ret);
        }

        @Override
        protected void onPostExecute(ApiAddSale apiAddSale) {
            // Response code 1 means the sale was recorded, and saleId is shown in the confirmation
            // text.
            if (apiAddSale.responseCode == 1) {
                String msg = "Пакет #" + apiAddSale.saleId + " куплен!";
                msgBox.setText(msg);
                mCallback.listViewRefresh();

                Handler handler = new Handler();
                // The dialog closes three seconds later so the confirmation stays readable. The
                // try block absorbs the case where the dialog is already gone.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            getDialog().dismiss();
                        } catch (Exception e) {
                        }
                    }
                }, 3000);

            } else {
                // After a failed sale the button stays disabled until a changed package or date
                // produces a successful quote.
                Functions.disabledBtn(addTicket);
                msgBox.setText(apiAddSale.errorMessage);
            }
            msgBox.setEnabled(true);
            super.onPostExecute(apiAddSale);
        }
    }

}
