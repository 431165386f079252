/*
 * Collects a login, a comment and an amount and, depending on the spinner, either sends money to
 * that user or withdraws it from a sub-user. The Do-it button checks the fields and starts one of
 * two AsyncTasks. Each task posts the session, the user id and the three field values to the
 * server and shows the reply as a message. After a success the host activity is told through
 * OnListViewRefreshSelectedListener, which onAttach requires it to implement. The button stays
 * disabled while a request runs.
 */
package com.seltador.tab4inTransfers;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.seltador.Curl;
import com.seltador.Functions;
import com.seltador.R;
import com.seltador.TabMainForm;
import com.seltador.apiResponse.ApiMakeInTransferFromSubUser;
import com.seltador.apiResponse.ApiMakeInTransferToAnyUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MakeInTransferDlg extends DialogFragment implements View.OnClickListener {
	
	/**
	 * The host activity, set in onAttach; both tasks call it after a successful request.
	 */
	OnListViewRefreshSelectedListener mCallback;

	public interface OnListViewRefreshSelectedListener {
        public void listViewRefreshInTransfers();
    }
	
	Spinner inTrTypes;
	TextView whom;

	EditText whomLogin;
	EditText comment;
	EditText amount;
	
	Button btnDoIt;
	
	/**
	 * Checks run in the order login, comment, amount, and only the first failure is shown. The
	 * amount takes a comma as the decimal separator: "12,5" parses as 12.5. Text that fails to
	 * parse stays 0 and is rejected just like a typed 0.
	 */
	View.OnClickListener btnDoItClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			// Position 0 sends money to another user, otherwise it is withdrawn from a sub-user
			if(inTrTypes.getSelectedItemPosition() == 0) {
				if(whomLogin.getText().toString().equals("")) {
					Functions.showErrorMsg(v,getText(R.string.errorTitle).toString(),"Вы не указали логин которому собрались отправить деньги");
				} else if(comment.getText().toString().equals("")) {
					Functions.showErrorMsg(v,getText(R.string.errorTitle).toString(),"Вы не указали коментарий");
				} else {
					
					double summaClear=0;
					
					try {
						summaClear = Double.parseDouble(amount.getText().toString().replace(",","."));
					} catch (Exception e) {}
					
					// The server still gets the amount text as typed, comma included; the parsed
					// number serves only this check.
					if(summaClear == 0) {
						Functions.showErrorMsg(v,getText(R.string.errorTitle).toString(),"Укажите правельную сумму");
					} else {
						new apiMakeInTransferToAnyUserThread().execute();
					}
				}
			} else {
				
				// Same checks as above; only the login message and the task that starts differ.
				if(whomLogin.getText().toString().equals("")) {
					Functions.showErrorMsg(v,getText(R.string.errorTitle).toString(),"Вы не указали логин у которого собрались списать деньги");
				} else if(comment.getText().toString().equals("")) {
					Functions.showErrorMsg(v,getText(R.string.errorTitle).toString(),"Вы не указали коментарий");
				} else {
					
					double summaClear=0;
					
					try {
						summaClear = Double.parseDouble(amount.getText().toString().replace(",","."));
					} catch (Exception e) {}
					
					if(summaClear == 0) {
						Functions.showErrorMsg(v,getText(R.string.errorTitle).toString(),"Укажите правельную сумму");
					} else {
						new apiMakeInTransferFromSubUserThread().execute();
					}
				}
			}
		}
	};
	/**
	 * Relabels the login prompt and the button for the chosen mode. On every selection it clears
	 * all three inputs, so values typed for one mode are not sent in the other.
	 */
	AdapterView.OnItemSelectedListener inTrTypesItemChanged = new AdapterView.OnItemSelectedListener () {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int pos, long id) {
			switch(pos) {
			case 0:
				
				whom.setText(R.string.whom);
				btnDoIt.setText(R.string.send);
				break;
			case 1:
				
				whom.setText(R.string.fromwho);
				btnDoIt.setText(R.string.withdraw);
				break;
			}
			
			whomLogin.setText("");
			comment.setText("");
			amount.setText("");
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.tab4_makeintransfer_dlg,
                null);
		
		// getDialog is used directly, so this fragment must be shown as a dialog, as
		// ItemListFragment does through show.
		getDialog().setTitle(getString(R.string.inTransferDlgTitle));
		
		inTrTypes = (Spinner) v.findViewById(R.id.inTransferType);
		inTrTypes.setOnItemSelectedListener(inTrTypesItemChanged);
		
		whom = (TextView) v.findViewById(R.id.txtWhomInTransfer);
		
		whomLogin = (EditText) v.findViewById(R.id.editUserPass);
		
		comment = (EditText) v.findViewById(R.id.editComents);

		amount = (EditText) v.findViewById(R.id.editEmail);
		
		btnDoIt = (Button) v.findViewById(R.id.btnDoAdd);
		btnDoIt.setOnClickListener(btnDoItClick);
		
		Button btnClose = (Button) v.findViewById(R.id.btnInTransferDlgClose);
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismisses without sending; a request already started still completes and reports
				// its result.
				getDialog().dismiss();
			}
		});
		
		return v;
	}
	
	/**
	 * A host without the callback fails here at attach time, not later when a transfer succeeds.
	 */
	@Override
    public void onAttach(Activity activity) {
        
		super.onAttach(activity);
        
		    // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (OnListViewRefreshSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnListViewRefreshSelectedListener");
        }
    }

	@Override
	public void onClick(View view) {
		
	}
	
	/**
	 * Sends money to the login typed in whomLogin. The field values are read when doInBackground
	 * runs, so the server gets the fields as they are at that moment.
	 */
	private class apiMakeInTransferToAnyUserThread extends AsyncTask<String, Void, ApiMakeInTransferToAnyUser> {

		@Override
        protected void onPreExecute() {

				super.onPreExecute();
				
				// Re-enabled in onPostExecute whatever the outcome, so a second tap cannot start
				// another request while this one runs.
				Functions.disabledBtn(btnDoIt);
				
        }
		
		@Override
		protected ApiMakeInTransferToAnyUser doInBackground(String... params) {
			
			String result = "";
			
			List<NameValuePair> urlparameters = new ArrayList<NameValuePair>();

			urlparameters.add(new BasicNameValuePair("apiAction", "apiMakeInTransferToAnyUser"));
			urlparameters.add(new BasicNameValuePair("userId", String.valueOf(TabMainForm.apiLogin.userData.userId)));
			urlparameters.add(new BasicNameValuePair("sessionId", TabMainForm.apiLogin.sessionId));
			urlparameters.add(new BasicNameValuePair("toIntransferComments", comment.getText().toString()));
			urlparameters.add(new BasicNameValuePair("toIntransferAmount", amount.getText().toString()));
			urlparameters.add(new BasicNameValuePair("toUserLogin", whomLogin.getText().toString()));

			
			Curl c = new Curl();
			try {
				// A failure is only logged; the response object is still built from whatever
				// result holds, and onPostExecute reports it.
				result = c.request(urlparameters);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			ApiMakeInTransferToAnyUser apiMakeInTransferToAnyUserResult = new ApiMakeInTransferToAnyUser(result);
			
			return apiMakeInTransferToAnyUserResult;
		}
		@Override
		protected void onPostExecute(ApiMakeInTransferToAnyUser apiMakeInTransferToAnyUserResult ) {
			
			// A responseCode of 1 means success: an info message is shown, then the host is told
			// to refresh. Any other code shows the server's errorMessage. Either way the button is
			// enabled again.
			if ( apiMakeInTransferToAnyUserResult.responseCode == 1 ) {

				Functions.showInfo(btnDoIt, btnDoIt.getContext().getString(R.string.messageTitle), "Перевод прошёл успешно!");
				mCallback.listViewRefreshInTransfers();
				
			} else {
				Functions.showErrorMsg(btnDoIt, btnDoIt.getContext().getString(R.string.errorTitle), apiMakeInTransferToAnyUserResult.errorMessage);
			}
			
			Functions.enabledBtn(btnDoIt);
			
			super.onPostExecute(apiMakeInTransferToAnyUserResult);
		}			
		
	}
	
	/**
	 * Same flow as the send task, with its own action name and from-prefixed parameter names,
	 * taking money from the login in whomLogin.
	 */
	private class apiMakeInTransferFromSubUserThread extends AsyncTask<String, Void, ApiMakeInTransferFromSubUser> {

		@Override
        protected void onPreExecute() {

				super.onPreExecute();
				
				Functions.disabledBtn(btnDoIt);
				
        }
		
		@Override
		protected ApiMakeInTransferFromSubUser doInBackground(String... params) {
			
			String result = "";
			
			List<NameValuePair> urlparameters = new ArrayList<NameValuePair>();

			urlparameters.add(new BasicNameValuePair("apiAction", "apiMakeInTransferFromSubUser"));
			urlparameters.add(new BasicNameValuePair("userId", String.valueOf(TabMainForm.apiLogin.userData.userId)));
			urlparameters.add(new BasicNameValuePair("sessionId", TabMainForm.apiLogin.sessionId));
			urlparameters.add(new BasicNameValuePair("fromIntransferComments", comment.getText().toString()));
			urlparameters.add(new BasicNameValuePair("fromIntransferAmount", amount.getText().toString()));
			urlparameters.add(new BasicNameValuePair("fromUserLogin", whomLogin.getText().toString()));

			
			Curl c = new Curl();
			try {
				result = c.request(urlparameters);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			ApiMakeInTransferFromSubUser apiMakeInTransferFromSubUserResult = new ApiMakeInTransferFromSubUser(result);
			
			return apiMakeInTransferFromSubUserResult;
		}
		@Override
		protected void onPostExecute(ApiMakeInTransferFromSubUser apiMakeInTransferFromSubUserResult ) {
			
			if ( apiMakeInTransferFromSubUserResult.responseCode == 1 ) {

				Functions.showInfo(btnDoIt, btnDoIt.getContext().getString(R.string.messageTitle), "Снятие прошло успешно!");
				mCallback.listViewRefreshInTransfers();
				
			} else {
				Functions.showErrorMsg(btnDoIt, btnDoIt.getContext().getString(R.string.errorTitle), apiMakeInTransferFromSubUserResult.errorMessage);
			}
			
			Functions.enabledBtn(btnDoIt);
			
			super.onPostExecute(apiMakeInTransferFromSubUserResult);
		}			
		
	}
}
