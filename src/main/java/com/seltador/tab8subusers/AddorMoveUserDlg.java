/*
 * Shows one dialog that either adds a sub-user or moves one, chosen by the "dlgName" argument:
 * "addUser" selects adding, and any other value, or no arguments at all, selects moving. The
 * action button starts an AsyncTask that posts the login, password and email fields through Curl,
 * together with the user id and session from TabMainForm.apiLogin. The button is disabled before
 * each request and re-enabled after the result is shown. On success the task calls the host
 * activity's listViewRefreshSubUsers, so the dialog can only attach to an activity implementing
 * OnListViewRefreshSelectedListener.
 */
package com.seltador.tab8subusers;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.seltador.Curl;
import com.seltador.Functions;
import com.seltador.R;
import com.seltador.TabMainForm;
import com.seltador.apiResponse.ApiAddSubUser;
import com.seltador.apiResponse.ApiMoveSubUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddorMoveUserDlg extends DialogFragment implements View.OnClickListener {
	
	/**
	 * Read in onCreate and used in onCreateView to pick the title, button text and click listener.
	 */
	private String dlgName;
	EditText editLogin, editPass, editEmail;		
	Button btnDoAddorMove;
	/**
	 * Set in onAttach and used only after a successful add or move.
	 */
	OnListViewRefreshSelectedListener mCallback;
	   //******************************** interface for Tab 8.0
		// Container Activity must implement this interface
		public interface OnListViewRefreshSelectedListener {
			/**
			 * Lets the host activity reload its sub-user list after the server accepts a change.
			 */
			public void listViewRefreshSubUsers();
		}
		//******************************** interface for Tab 8.0
		
		//******************************** interface
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			
			// This makes sure that the container activity has implemented
			// the callback interface. If not, it throws an exception
			try {
				// The failed cast is rethrown with a message naming the activity, so a wrong host
				// fails on attach instead of after a request.
				mCallback = (OnListViewRefreshSelectedListener) activity;
			} catch (ClassCastException e) {
				throw new ClassCastException(activity.toString()
						+ " must implement OnListViewRefreshSelectedListener");
			}
		}
		//******************************** interface
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A missing argument bundle gives "", which selects the move mode below.
		dlgName = getArguments() != null ? getArguments().getString("dlgName") : "";
	
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.tab8_addorremove_dlg, null);
		  
		//*************************** EditTexts
		editLogin = (EditText) v.findViewById(R.id.editLogin);
		editPass = (EditText) v.findViewById(R.id.editUserPass);
		editEmail = (EditText) v.findViewById(R.id.editEmail);
		//*************************** EditTexts

		btnDoAddorMove = (Button) v.findViewById(R.id.btnDoAdd);
		
		Button btnClose = (Button) v.findViewById(R.id.btnAddorMoveDlgClose);
		btnClose.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				AddorMoveUserDlg.this.getDialog().dismiss();
			}
		});
		
		// The literal is on the left, so a null dlgName also falls through to the move mode.
		if ("addUser".equals(dlgName)) {
			getDialog().setTitle(getString(R.string.addSubUsersDlgTitle));
			btnDoAddorMove.setText("Добавить");
			btnDoAddorMove.setOnClickListener(btnAddClick);
		}else {
			getDialog().setTitle(getString(R.string.moveSubUsersDlgTitle));
			btnDoAddorMove.setText("Перенести");;
			// The move listener and move title are used for every dlgName other than "addUser".
			btnDoAddorMove.setOnClickListener(btnMoveClick);
		}
		
		return v;
	}
	
	//******************************* ListenerButtons
	View.OnClickListener btnAddClick = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {						
			new apiAddSubUserThread().execute();			
		}
	};
	
	View.OnClickListener btnMoveClick = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {						
			new apiMoveSubUserThread().execute();						
		}
	};		
	//******************************* ListenerButtons
	
	//****************************************************************************** Threads start
	//***************** apiMoveSubUserThread
	private class apiMoveSubUserThread extends AsyncTask<String, Void, ApiMoveSubUser>{//params,progress,result
		@Override
		protected void onPreExecute() { 
			super.onPreExecute();
			// The button is disabled on the UI thread before the request, and onPostExecute
			// re-enables it on both result paths.
			Functions.disabledBtn(btnDoAddorMove);
		}
		
		@Override
		protected ApiMoveSubUser doInBackground(String... p) //params,progress,result
		{				
			// If Curl throws, the exception is only printed and ret stays empty, so ApiMoveSubUser
			// is built from an empty string.
			String ret = "";																	
			List<NameValuePair> Args = new ArrayList<NameValuePair>();
		    Args.add(new BasicNameValuePair("apiAction", "apiMoveSubUser"));		    		    		    		    		    
		    Args.add(new BasicNameValuePair("userId", String.valueOf(TabMainForm.apiLogin.userData.userId))); 
		    Args.add(new BasicNameValuePair("sessionId",TabMainForm.apiLogin.sessionId));
		    Args.add(new BasicNameValuePair("userLogin", editLogin.getText().toString())); 
		    Args.add(new BasicNameValuePair("userPasswd", editPass.getText().toString())); 
		    Args.add(new BasicNameValuePair("userEmail", editEmail.getText().toString()));
			Curl c = new Curl();
			try {
				 ret = c.request(Args);				  						
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return new ApiMoveSubUser(ret);
		}

		@Override
		protected void onPostExecute(ApiMoveSubUser apiMoveSubUser) {			
			// A responseCode of 1 is the only value treated as success; anything else shows the
			// server's errorMessage.
			if (apiMoveSubUser.responseCode == 1){			    	
				Functions.showInfo(btnDoAddorMove, btnDoAddorMove.getContext().getString(R.string.messageTitle), "Подпользователь перенесён!");
				// The host list is refreshed only on success, after the info message is shown.
				mCallback.listViewRefreshSubUsers();								    									    
			}else{
				Functions.showErrorMsg(btnDoAddorMove, btnDoAddorMove.getContext().getString(R.string.errorTitle), apiMoveSubUser.errorMessage);							
			}
			//************** enable button		    				    
		    Functions.enabledBtn(AddorMoveUserDlg.this.btnDoAddorMove);
			super.onPostExecute(apiMoveSubUser);
		}
	}	
	//***************** apiMoveSubUserThread
	
	//***************** apiAddSubUserThread
		private class apiAddSubUserThread extends AsyncTask<String, Void, ApiAddSubUser>{//params,progress,result
			@Override
			protected void onPreExecute() { 
				super.onPreExecute();
				Functions.disabledBtn(btnDoAddorMove);
			}
			
			@Override
			protected ApiAddSubUser doInBackground(String... p) //params,progress,result
			{				
				String ret = "";																	
				List<NameValuePair> Args = new ArrayList<NameValuePair>();
			    Args.add(new BasicNameValuePair("apiAction", "apiAddSubUser"));		    		    		    		    		    
			    Args.add(new BasicNameValuePair("userId", String.valueOf(TabMainForm.apiLogin.userData.userId))); 
			    Args.add(new BasicNameValuePair("sessionId",TabMainForm.apiLogin.sessionId));
			    Args.add(new BasicNameValuePair("userLogin", editLogin.getText().toString())); 
			    Args.add(new BasicNameValuePair("userPasswd", editPass.getText().toString())); 
			    Args.add(new BasicNameValuePair("userEmail", editEmail.getText().toString()));
				Curl c = new Curl();
				try {
					 ret = c.request(Args);				  						
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// On a failed request the empty ret is what ApiAddSubUser receives.
				return new ApiAddSubUser(ret);
			}

			@Override
			protected void onPostExecute(ApiAddSubUser apiAddSubUser) {			
				if (apiAddSubUser.responseCode == 1){			    	
					Functions.showInfo(btnDoAddorMove, btnDoAddorMove.getContext().getString(R.string.messageTitle), "Подпользователь добавлен!");
					// The host list is refreshed only on success, after the info message is shown.
					mCallback.listViewRefreshSubUsers();								    									    
				}else{
					Functions.showErrorMsg(btnDoAddorMove, btnDoAddorMove.getContext().getString(R.string.errorTitle), apiAddSubUser.errorMessage);							
				}
				//************** enable button		    				    
			    Functions.enabledBtn(AddorMoveUserDlg.this.btnDoAddorMove);
				super.onPostExecute(apiAddSubUser);
			}
		}	
		//***************** apiAddSubUserThread
	
	//****************************************************************************** Threads finish
	
	@Override
	public void onClick(View view) {					
		
		
	}
}
