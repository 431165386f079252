/*
 * Shows the details of one ticket in a dialog and lets the user stop or cancel the sale. The
 * ticket is read in onCreate from the adapter of the ItemListFragment in fragment2holder, at the
 * position passed under ARG_ITEM_ID. The cancel button is enabled unless the status id is 0 or 3.
 * Clicking it opens a confirmation alert whose yes button calls onDialogCompleted through
 * ConfirmDialogInterface, which then runs chancelStopSale in the background. On success the button
 * is hidden, the status text changes and the host activity is asked to refresh its list, so the
 * host must implement OnListViewRefreshSelectedListener.
 */
package com.seltador.tab2tickets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seltador.ConfirmDialogInterface;
import com.seltador.Curl;
import com.seltador.Functions;
import com.seltador.R;
import com.seltador.TabMainForm;
import com.seltador.apiResponse.ApiStopCancelSale;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * A dialog fragment representing a single ticket detail screen.
 */
public class ItemDetailFragment extends DialogFragment implements ConfirmDialogInterface.DialogReturn{
    public interface OnListViewRefreshSelectedListener {
        /**
         * Called after a sale is stopped so the host can reload its ticket list.
         */
        public void listViewRefresh();
    }
    OnListViewRefreshSelectedListener mCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // The cast fails at attach time when the host does not implement the callback, rather
            // than later when a stop succeeds.
            mCallback = (ItemDetailFragment.OnListViewRefreshSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnListViewRefreshSelectedListener");
        }
    }

    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";
    /**
     * The content this fragment is presenting.
     */
    private RowItem mItem;

    private TextView saleStatus;
    private Button  btnCloseTicket;
    private Button  canclePacketBtn;
    private ProgressBar pbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A retained instance keeps mItem across configuration changes, so the adapter lookup is
        // not repeated.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
        // The argument holds the list position as a string; it is parsed to an int and used as the
        // adapter index.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            ItemListFragment frag1 = (ItemListFragment)getFragmentManager().findFragmentById(R.id.fragment2holder);
            this.mItem = frag1.customListViewAdapter.getItem(Integer.parseInt(getArguments().getString(ARG_ITEM_ID)));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tab2_fragment_item_detail, container, false);
        getDialog().setTitle(getString(R.string.ticketDetailDlgTitle));
        // Show the content as text in a TextView.
        if (mItem != null) {
            ((TextView) rootView.findViewById(R.id.ticketNum)).setText(mItem.getSaleId());
            ((TextView) rootView.findViewById(R.id.txtEmail)).setText(mItem.getPackageName());
            ((TextView) rootView.findViewById(R.id.resiver)).setText(mItem.getDateFrom());
            ((TextView) rootView.findViewById(R.id.dateEnd)).setText(mItem.getDateEnd());
            ((TextView) rootView.findViewById(R.id.balance)).setText(mItem.getSalePrice());
            ((TextView) rootView.findViewById(R.id.dateSale)).setText(mItem.getSaleDate());
            saleStatus = ((TextView) rootView.findViewById(R.id.saleStatus));
            saleStatus.setText(mItem.getSaleStatus());
            pbar = (ProgressBar) rootView.findViewById(R.id.progressBarBalance);
            pbar.setVisibility(View.GONE);
            btnCloseTicket =  (Button) rootView.findViewById(R.id.btnCloseTicket);
            btnCloseTicket.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog().dismiss();
                }
            });
            canclePacketBtn =  (Button) rootView.findViewById(R.id.canclePacketBtn);
            canclePacketBtn.setOnClickListener(btnCancelClick);
            // Sales with status id 0 or 3 cannot be stopped, so their cancel button is disabled.
            if (mItem.saleStatusId == 0 || mItem.saleStatusId == 3) {
                Functions.disabledBtn(canclePacketBtn);
            } else {
                Functions.enabledBtn(canclePacketBtn);
                // The confirmation interface is created only in this branch, with this fragment as
                // its listener, and the alert's yes button reaches onDialogCompleted through it.
                confirmDialogInterface = new ConfirmDialogInterface();
                confirmDialogInterface.setListener(this);
            }
        }
        return rootView;
    }

    @Override
    public void onDialogCompleted(boolean answer) {
        // do something after dialog box returns a value
        if(answer)
            new chancelStopSale().execute();
    }

    ConfirmDialogInterface.DialogReturn dialogReturn;
    ConfirmDialogInterface confirmDialogInterface;

    View.OnClickListener btnCancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog alertDialog = new AlertDialog.Builder( v.getContext()).create();
            alertDialog.setTitle(getText(R.string.confirmDialogTitle));
            alertDialog.setMessage(getText(R.string.confirmDialogBody));
            alertDialog.setCancelable(false);
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getText(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick ( DialogInterface dialog, int buttonId){
                            // The yes answer goes through the stored listener, which is this
                            // fragment, and starts the stop request.
                            confirmDialogInterface.getListener().onDialogCompleted(true);
                        }
                    }
            );
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getText(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick ( DialogInterface dialog, int buttonId){
                            // No only closes the alert, and the sale is left unchanged.
                            dialog.dismiss();
                        }
                    }
            );
            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialog.show();
        }
    };
    // chancelStopSale
    private class chancelStopSale extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // While the request runs, the status text is hidden and the progress bar takes its
            // place.
            Functions.disabledBtn(canclePacketBtn);
            saleStatus.setVisibility(View.INVISIBLE);
            pbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... urls) {
            String ret = "";
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("apiAction", "apiStopCancelSale"));
            params.add(new BasicNameValuePair("userId", String.valueOf(TabMainForm.apiLogin.userData.userId)));
            // The displayed sale id carries a '#' and a ';' that the server does not take, so they
            // are removed before sending.
            params.add(new BasicNameValuePair("saleId", mItem.getSaleId().replace("#","").replace(";","")));
            params.add(new BasicNameValuePair("sessionId", TabMainForm.apiLogin.sessionId));
            Curl c = new Curl();
            try {
                ret = c.request(params);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The raw response is returned, and parsing happens in onPostExecute on the UI thread.
            return ret;
        }

        @Override
        protected void onPostExecute(String response) {
            ApiStopCancelSale apiStopCancelSale = new ApiStopCancelSale(response);
            // Response code 1 means the sale was stopped. The cancel button is hidden so the sale
            // cannot be stopped twice.
            if (apiStopCancelSale.responseCode == 1)
            {
                canclePacketBtn.setVisibility(View.INVISIBLE);
                saleStatus.setText("Пакет остановлен!");
                mCallback.listViewRefresh();
            }
            else
            {
                // The dialog may be closed by now: its button still holds the activity to show the error in.
                Functions.showErrorMsg(canclePacketBtn, canclePacketBtn.getContext().getString(R.string.errorTitle), apiStopCancelSale.errorMessage);
            }
            // These steps run for both outcomes: the button is re-enabled, the status comes back
            // and the progress bar is removed.
            Functions.enabledBtn(canclePacketBtn);
            saleStatus.setVisibility(View.VISIBLE);
            pbar.setVisibility(View.GONE);
            super.onPostExecute(response);
        }
    }

}
