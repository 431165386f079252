/*
 * A payment dialog that works in one of two modes, chosen by the "dlgName" argument. In
 * "findPayment" mode the amount field takes a payment-system payment number instead. That number
 * goes to the list fragment in fragment3holder as a search. Any other value means top-up: the
 * spinner offers only payment systems whose fundAbility is 1, and the amount is checked.
 * getPaymentForm then fetches the user's payment forms and opens the chosen system's form in
 * WebviewActivity, with the amount placed in its post data.
 */
package com.seltador.tab3payments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.seltador.Curl;
import com.seltador.Functions;
import com.seltador.R;
import com.seltador.TabMainForm;
import com.seltador.WebviewActivity;
import com.seltador.apiResponse.ApiGetUserPaymentForms;
import com.seltador.apiResponse.additinalClass.PsFroms;
import com.seltador.apiResponse.additinalClass.paymentSystemData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Диалог платежей. "fundBalance": пополнение баланса через форму платёжной системы (WebviewActivity);
 * "findPayment": поиск платежа в списке по его номеру в платёжной системе.
 */
public class FundBalanceDlg extends DialogFragment {

    /**
     * These views are found in onCreateView and read later by the click listeners and by
     * getPaymentForm.
     */
    private Spinner paymentSystems;
    private EditText amount;
    private Button btnFundBalance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tab3_fundbalance_dlg, container, false);
        paymentSystems = (Spinner) v.findViewById(R.id.payemntSystemListSpinner);
        amount = (EditText) v.findViewById(R.id.editTextFundBalanceAmount);
        btnFundBalance = (Button) v.findViewById(R.id.btnFundBalance);

        // Arguments must be supplied by whoever shows the dialog; a missing or different dlgName
        // falls into the top-up branch.
        if ("findPayment".equals(getArguments().getString("dlgName"))) {
            getDialog().setTitle(getString(R.string.searchBadPayment));
            paymentSystems.setVisibility(View.GONE);
            amount.setHint(R.string.numinpaymentsys);
            btnFundBalance.setText(R.string.search);
            btnFundBalance.setOnClickListener(findPaymentClick);
        } else {
            getDialog().setTitle(getString(R.string.fundBalanceTitle));
            amount.setHint(R.string.sum);
            ArrayList<paymentSystemData> systems = new ArrayList<paymentSystemData>();
            // Only systems with fundAbility 1 can take a top-up, so the spinner holds just those,
            // in their static-data order.
            for (paymentSystemData psd : TabMainForm.apiStaticData.paymentSystemsList.paymentSystemData) {
                if (psd.fundAbility == 1) systems.add(psd);
            }
            paymentSystems.setAdapter(new PaymentSystemAdapter(v.getContext(), systems));
            btnFundBalance.setOnClickListener(fundBalanceClick);
        }
        return v;
    }

    View.OnClickListener findPaymentClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ItemListFragment frag3 = (ItemListFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment3holder);
            // A typed "*" is sent as "%", e.g. "12*" is searched as "12%". The cast expects this
            // package's ItemListFragment in fragment3holder.
            frag3.search("paymentSystemPaymentId", amount.getText().toString().replace("*", "%"));
            getDialog().dismiss();
        }
    };

    View.OnClickListener fundBalanceClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stays 0 when parsing fails, so text that is not a number is rejected by the same
            // check as a zero or negative sum. A comma is accepted as the decimal separator, e.g.
            // "10,5" parses as 10.5.
            double summa = 0;
            try {
                summa = Double.parseDouble(amount.getText().toString().replace(",", "."));
            } catch (Exception e) {}
            if (summa <= 0) {
                Functions.showErrorMsg(v, getText(R.string.errorTitle).toString(), "Укажите правельную сумму");
            } else {
                // The normalised amount text is passed on, not the parsed double, so "10,5"
                // reaches the form as "10.5".
                new getPaymentForm().execute(((paymentSystemData) paymentSystems.getSelectedItem()).paymentSystemName,
                        amount.getText().toString().replace(",", "."));
            }
        }
    };

    /**
     * Берёт форму выбранной платёжной системы и открывает её с суммой на месте superamount
     */
    private class getPaymentForm extends AsyncTask<String, Void, ApiGetUserPaymentForms> {
        /**
         * Both are kept from the task arguments for onPostExecute, which picks the form by system
         * name and inserts the amount.
         */
        private String amountText;
        private String psName;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Functions.disabledBtn(btnFundBalance);
        }

        @Override
        protected ApiGetUserPaymentForms doInBackground(String... args) {
            psName = args[0];
            amountText = args[1];
            String ret = "";
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("apiAction", "apiGetUserPaymentForms"));
            params.add(new BasicNameValuePair("sessionId", TabMainForm.apiLogin.sessionId));
            params.add(new BasicNameValuePair("userId", String.valueOf(TabMainForm.apiLogin.userData.userId)));
            Curl c = new Curl();
            try {
                ret = c.request(params);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The parsed reply is returned whatever happened to the request; onPostExecute decides
            // by its responseCode.
            return new ApiGetUserPaymentForms(ret);
        }

        @Override
        protected void onPostExecute(ApiGetUserPaymentForms forms) {
            super.onPostExecute(forms);
            Functions.enabledBtn(btnFundBalance);
            // Any code other than 1 shows the server's error text and leaves the dialog open with
            // the button usable again.
            if (forms.responseCode != 1) {
                Functions.showErrorMsg(btnFundBalance, getString(R.string.errorTitle), forms.errorMessage);
                return;
            }
            PsFroms form = forms.getPsFromsByPsName(psName);
            Intent intent = new Intent(getActivity(), WebviewActivity.class);
            intent.putExtra("url", form.url);
            // Every occurrence of the placeholder superamount in the form's post data is replaced
            // with the amount text, e.g. "sum=superamount" with "10.5" becomes "sum=10.5".
            intent.putExtra("postData", form.postData.replace("superamount", amountText));
            startActivity(intent);
            // The dialog is dismissed only after the form has been opened, so a failed request
            // leaves it on screen for another try.
            getDialog().dismiss();
        }
    }

    /**
     * Строки спиннера: логотип и название платёжной системы (listviewrows1)
     */
    private static class PaymentSystemAdapter extends ArrayAdapter<paymentSystemData> {

        /**
         * The spinner uses listviewrows1 both for its closed view and, through getDropDownView,
         * for its drop-down rows.
         */
        PaymentSystemAdapter(Context context, List<paymentSystemData> items) {
            super(context, R.layout.listviewrows1, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.listviewrows1, parent, false);
            }
            // Recycled row views are refilled with the logo and name of the item at this position.
            paymentSystemData psd = getItem(position);
            ((ImageView) convertView.findViewById(R.id.paymentSystemLogo)).setImageResource(psd.imgResourceId);
            ((TextView) convertView.findViewById(R.id.paymentSystemName)).setText(psd.paymentSystemName);
            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getView(position, convertView, parent);
        }
    }
}
