/*
 * Shows the logged-in user's profile in an editable form and saves changes to the server. The form
 * is filled from login and static data held in static fields of TabMainForm. onCreateView fills
 * two spinners (server groups and receiver type) and the text fields from the stored user data.
 * When save is pressed, isSomeChanged compares every field with the stored values, and only if
 * something differs does saveUserProfileTask start. That task posts the whole profile through Curl
 * off the UI thread, and on a success code writes the form values back into
 * TabMainForm.apiLogin.userData so later comparisons treat them as the new baseline.
 */
package com.seltador.tab1Profile;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;

import com.seltador.Curl;
import com.seltador.Functions;
import com.seltador.R;
import com.seltador.TabMainForm;
import com.seltador.apiResponse.ApiLogin;
import com.seltador.apiResponse.ApiSaveUserProfile;
import com.seltador.apiResponse.ApiStaticData;
import com.seltador.apiResponse.additinalClass.sgData;
import com.seltador.tab2tickets.SpinAdapter;
import com.seltador.tab2tickets.SpinnerDataList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class profile extends Fragment {
	TextView loginField;
	EditText passEdit;
	EditText emailEdit;
	EditText comments;
	public Spinner groupSpiner;
	Spinner resiverSpiner;
	EditText editIpRestriction;
	public TextView userBalance;
	EditText editEmailSaleEndNotification;
	Switch switchSaleEndConfirm;
	EditText voblaForumLogin;
	EditText voblaForumPasswd;
	
	public ProgressBar pbBalance;
	
	Button btnSave;
	
	public TableRow tableRowGroups;
 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
 
		// Keeps this fragment instance across configuration changes such as rotation; the views
		// are still inflated and refilled each time onCreateView runs.
		setRetainInstance(true);
		
		View rootView = inflater.inflate(R.layout.tab1_loadmore, container,
				false);
		 
		// Both come from static fields on TabMainForm and are dereferenced below without checks,
		// so they must already hold data when this view is created.
		ApiStaticData apiStaticData = TabMainForm.apiStaticData;
		ApiLogin apiLogin = TabMainForm.apiLogin;
		
		ArrayList<SpinnerDataList> sdata = new ArrayList<SpinnerDataList>();
		
		// i tracks the position in the group list so the user's current group can be preselected.
		// Example: groups with ids 5, 7 and 9 and serversGroupId 7 give selectedIndex 1. If no id
		// matches, selectedIndex stays 0 and the first group is shown.
		int i = 0;
		int selectedIndex = 0;
		
		for (sgData group : apiStaticData.serversGroupsList.sgData) {
			SpinnerDataList sdl = new SpinnerDataList();
			
			sdl.setId(group.groupId);
			sdl.setName(group.groupName);
			
			sdata.add(sdl);
			
			if (apiLogin.userData.serversGroupId == group.groupId)
				selectedIndex = i;
			i++;
		}
		
		SpinAdapter adapter = new SpinAdapter( rootView.getContext(),
				 android.R.layout.simple_spinner_item,
				 sdata);
		
		adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );

		groupSpiner = (Spinner)rootView.findViewById(R.id.GroupList);
		groupSpiner.setAdapter(adapter);
		groupSpiner.setSelection(selectedIndex);
		// The listeners do nothing; the selection is only read when saving.
		groupSpiner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView< ? > parentView, View selectedItemView, int position, long id)
            {
            }
            @Override
            public void onNothingSelected(AdapterView< ? > parentView)
            {
            }
                         
        });		
			
		ArrayList<SpinnerDataList> fdata = new ArrayList<SpinnerDataList>();				
		
		// receiver entries: index 0 is single-tuner, index 1 is dual-tuner
		selectedIndex = apiLogin.userData.edwsNumcon - 1;
		// Example: edwsNumcon 1 gives index 0 and 2 gives index 1, while 3 or more is capped to
		// index 1.
		if (selectedIndex > 1) selectedIndex = 1;
		
		SpinnerDataList sdl = new SpinnerDataList();
		
		// These ids are compared directly with edwsNumcon when saving and are sent as edwsNumcon,
		// so each id must equal the numcon value its entry stands for.
		sdl.setId(1);
		sdl.setName("Однотюнерный");
		
		fdata.add(sdl);

		sdl = new SpinnerDataList();
		
		sdl.setId(2);
		sdl.setName("Двухтюнерный");
		
		fdata.add(sdl);
		
		adapter = new SpinAdapter( rootView.getContext(),
				 android.R.layout.simple_spinner_item,
				 fdata);
				
		adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );

		resiverSpiner = (Spinner)rootView.findViewById(R.id.ResiverList);
		resiverSpiner.setAdapter(adapter);
		resiverSpiner.setSelection(selectedIndex);
		resiverSpiner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView< ? > parentView, View selectedItemView, int position, long id)
            {
            }
            @Override
            public void onNothingSelected(AdapterView< ? > parentView)
            {
            }
                         
        });		
		
		loginField = (TextView)rootView.findViewById(R.id.loginField);
		loginField.setText(apiLogin.userData.userLogin);
		
		passEdit = (EditText)rootView.findViewById(R.id.passEdit);
		
		tableRowGroups = (TableRow)rootView.findViewById(R.id.tableRow08);
		
		comments = (EditText)rootView.findViewById(R.id.editTextComment);
		
		passEdit.setText(apiLogin.userData.userPasswd);
		
		emailEdit = (EditText)rootView.findViewById(R.id.emailEdit);
		
		emailEdit.setText(apiLogin.userData.userEmail);
		
		userBalance = (TextView)rootView.findViewById(R.id.balanceEdit);
		
		// The balance is printed with Double.toString and then the provider currency. For example,
		// 12.5 becomes "12.5" followed by a space and the currency text.
		userBalance.setText(Double.toString(apiLogin.userData.userBalance) + " " + apiStaticData.provData.provCurrency);
		
		pbBalance = (ProgressBar)rootView.findViewById(R.id.progressBarBalance);
		
		editIpRestriction = (EditText) rootView.findViewById(R.id.editIpRestriction);
		
		editIpRestriction.setText(apiLogin.userData.ipAccessList);
		
		editEmailSaleEndNotification = (EditText) rootView.findViewById(R.id.editEmailSaleEndNotification);
		editEmailSaleEndNotification.setText(apiLogin.userData.saleEndConfirmEmail);
		
		voblaForumLogin = (EditText) rootView.findViewById(R.id.editLoginForum) ;
		voblaForumLogin.setText(apiLogin.userData.voblaForumLogin);
		
		voblaForumPasswd = (EditText) rootView.findViewById(R.id.editPasswdForum) ;
		voblaForumPasswd.setText(apiLogin.userData.voblaForumPasswd);
		
		switchSaleEndConfirm = (Switch) rootView.findViewById(R.id.switchSaleEndConfirm);
		if (apiLogin.userData.saleEndConfirm != 0) {
			switchSaleEndConfirm.setChecked(true);
		} else {
			switchSaleEndConfirm.setChecked(false);
		}
		
		btnSave = (Button)rootView.findViewById(R.id.btnSaveProfile);
		btnSave.setOnClickListener(btnSaveOnClickListener);
		
		// Only for a sub-user is the comments row shown and filled from parentComment. The field's
		// text still takes part in the change check and is always sent when saving.
		if (((TabMainForm) getActivity()).isItsubUser) {
			((TableRow) rootView.findViewById(R.id.TableRowComments)).setVisibility(View.VISIBLE);
			comments.setText(apiLogin.userData.parentComment);
		}
 
		return rootView;
	}
	
	/**
	 * Builds one value per field that differs from the stored profile and leaves every other field
	 * null. These values only decide whether a save starts, because the task itself sends every
	 * field whether or not it changed.
	 */
	View.OnClickListener btnSaveOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String pass = null;
			String email = null;
			String groupId = null;
			String numcon = null;
			String comment = null;
			String ipAccessList = null;
			String emailSaleEndNotification = null;
			String saleEndConfirm = null;
			String m_voblaForumLogin = null;
			String m_voblaForumPasswd = null;

			// The block below repeats the same comparisons as isSomeChanged. Because of that, the
			// combined null check is true whenever this is true.
			boolean ifSomeChanged = isSomeChanged();
			
			if (ifSomeChanged) {
				if (!voblaForumLogin.getText().toString().equals(TabMainForm.apiLogin.userData.voblaForumLogin)) {
					m_voblaForumLogin = voblaForumLogin.getText().toString();
				}
				if (!voblaForumPasswd.getText().toString().equals(TabMainForm.apiLogin.userData.voblaForumPasswd)) {
					m_voblaForumPasswd = voblaForumPasswd.getText().toString();
				}
				// The stored flag counts as on for any nonzero value, here as when the form is
				// loaded.
				if (switchSaleEndConfirm.isChecked() != (TabMainForm.apiLogin.userData.saleEndConfirm != 0) ) {
					// This holds "true" or "false" and only marks a change. The request sends 1 or
					// 0, read from the switch directly.
					saleEndConfirm = String.valueOf(switchSaleEndConfirm.isChecked());
				}
				if (!editEmailSaleEndNotification.getText().toString().equals(TabMainForm.apiLogin.userData.saleEndConfirmEmail)) {
					emailSaleEndNotification = editEmailSaleEndNotification.getText().toString();
				}
				if (!editIpRestriction.getText().toString().equals(TabMainForm.apiLogin.userData.ipAccessList)) {
					ipAccessList = editIpRestriction.getText().toString();
				}
				if (!passEdit.getText().toString().equals(TabMainForm.apiLogin.userData.userPasswd)) {
					pass = passEdit.getText().toString();
				}
				if (!emailEdit.getText().toString().equals(TabMainForm.apiLogin.userData.userEmail)) {
					email = emailEdit.getText().toString();
				}
				if (!comments.getText().toString().equals(TabMainForm.apiLogin.userData.parentComment)) {
					comment = comments.getText().toString();
				}
				// The cast holds because both spinner adapters built in onCreateView contain only
				// SpinnerDataList entries.
				if (((SpinnerDataList)groupSpiner.getSelectedItem()).getId() != TabMainForm.apiLogin.userData.serversGroupId) {
					groupId = String.valueOf(((SpinnerDataList)groupSpiner.getSelectedItem()).getId());
				}
				if (((SpinnerDataList)resiverSpiner.getSelectedItem()).getId() != TabMainForm.apiLogin.userData.edwsNumcon) {
					numcon = String.valueOf(((SpinnerDataList)resiverSpiner.getSelectedItem()).getId());
				}
				
				if (pass != null || email != null || groupId != null || numcon != null || comment != null
						|| ipAccessList != null || emailSaleEndNotification != null || saleEndConfirm != null
						|| m_voblaForumLogin != null || m_voblaForumPasswd != null) {
			    	if (((TabMainForm) getActivity()).isItsubUser) {
			    		// The static flag is set before the request runs, so it stays set even if
			    		// the save then fails.
			    		TabMainForm.subUserWasChanged = true;
			    	}
					new saveUserProfileTask().execute();
				}
			} else {
				// Reached only when every field equals its stored value.
				Functions.showInfo(v, getText(R.string.messageTitle).toString(), "Вы не изменили ни одного параметра");
			}

		}
	};
	
	// Compares every form field with the stored user profile
	public boolean isSomeChanged() {
		// Returns on the first difference, so the order of the checks does not change the result.
		// A null stored string never equals the field text, which is never null, so it counts as a
		// change even when the field is empty.
		if (!voblaForumLogin.getText().toString().equals(TabMainForm.apiLogin.userData.voblaForumLogin)) {
			return true;
		}
		if (!voblaForumPasswd.getText().toString().equals(TabMainForm.apiLogin.userData.voblaForumPasswd)) {
			return true;
		}
		if (switchSaleEndConfirm.isChecked() != (TabMainForm.apiLogin.userData.saleEndConfirm != 0) ) {
			return true;
		}
		if (!editEmailSaleEndNotification.getText().toString().equals(TabMainForm.apiLogin.userData.saleEndConfirmEmail)) {
			return true;
		}
		if (!editIpRestriction.getText().toString().equals(TabMainForm.apiLogin.userData.ipAccessList)) {
			return true;
		}
		if (!passEdit.getText().toString().equals(TabMainForm.apiLogin.userData.userPasswd)) {
			return true;
		}
		if (!emailEdit.getText().toString().equals(TabMainForm.apiLogin.userData.userEmail)) {
			return true;
		}
		if (!comments.getText().toString().equals(TabMainForm.apiLogin.userData.parentComment)) {
			return true;
		}
		// Spinner ids are compared as numbers against the stored ids, the same way the save
		// listener compares them.
		if (((SpinnerDataList)groupSpiner.getSelectedItem()).getId() != TabMainForm.apiLogin.userData.serversGroupId) {
			return true;
		}
		if (((SpinnerDataList)resiverSpiner.getSelectedItem()).getId() != TabMainForm.apiLogin.userData.edwsNumcon) {
			return true;
		}
		
		return false;
	}

	/**
	 * The String parameters are unused; the task is started with execute() and no arguments, and
	 * it reads everything from the form views and TabMainForm.
	 */
	private class saveUserProfileTask extends AsyncTask<String, Void, ApiSaveUserProfile> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Disabling the button stops a second save from starting while this one is running. It
			// is enabled again at the end of onPostExecute on both success and error.
			Functions.disabledBtn(btnSave);
		}

		@Override
		protected ApiSaveUserProfile doInBackground(String... args) {
				 
				// If the request throws one of the caught exceptions, this empty string is what
				// gets passed to ApiSaveUserProfile.
				String ret = "";

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The full profile is sent from the current form values, changed or not, with the
				// switch encoded as 1 or 0. The session id and user id come from the stored login.
				params.add(new BasicNameValuePair("apiAction", "apiSaveUserProfile"));
				params.add(new BasicNameValuePair("sessionId", TabMainForm.apiLogin.sessionId));
				params.add(new BasicNameValuePair("edwsNumcon", String.valueOf(((SpinnerDataList)resiverSpiner.getSelectedItem()).getId())));
				params.add(new BasicNameValuePair("userId", String.valueOf(TabMainForm.apiLogin.userData.userId)));
				params.add(new BasicNameValuePair("groupId", String.valueOf(((SpinnerDataList)groupSpiner.getSelectedItem()).getId())));
				params.add(new BasicNameValuePair("userEmail", emailEdit.getText().toString()));
				params.add(new BasicNameValuePair("userPasswd", passEdit.getText().toString()));
				params.add(new BasicNameValuePair("commentsParent", comments.getText().toString()));
				params.add(new BasicNameValuePair("ipAccessList", editIpRestriction.getText().toString()));
				params.add(new BasicNameValuePair("saleEndConfirm", String.valueOf(switchSaleEndConfirm.isChecked() ? 1 : 0)));
				params.add(new BasicNameValuePair("saleEndConfirmEmail", editEmailSaleEndNotification.getText().toString()));
				params.add(new BasicNameValuePair("voblaForumLogin", voblaForumLogin.getText().toString()));
				params.add(new BasicNameValuePair("voblaForumPasswd", voblaForumPasswd.getText().toString()));
				
				Curl c = new Curl();
				// Only Resources.NotFoundException and IOException are caught here; each prints
				// its stack trace and leaves ret unchanged.
				try {
					ret = c.request(params);
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			
			return new ApiSaveUserProfile(ret);
		}
		
		@Override
		protected void onPostExecute(ApiSaveUserProfile apiSaveUserProfile) {

			// A responseCode of 1 means success. Any other value shows the server's errorMessage
			// and leaves the stored profile as it was, so the same edits still count as changes on
			// the next save.
			if (apiSaveUserProfile.responseCode != 1) {
				Functions.showErrorMsg(btnSave, getString(R.string.errorTitle), apiSaveUserProfile.errorMessage);
			}
			else
			{
				// Copies the form values into the shared userData so that isSomeChanged then sees
				// them as unchanged. saleEndConfirm is stored as 1 or 0, which matches how the
				// form reads it back as any nonzero value.
				TabMainForm.apiLogin.userData.userPasswd = passEdit.getText().toString();
				TabMainForm.apiLogin.userData.userEmail = emailEdit.getText().toString();
				TabMainForm.apiLogin.userData.parentComment = comments.getText().toString();
				TabMainForm.apiLogin.userData.serversGroupId = ((SpinnerDataList)groupSpiner.getSelectedItem()).getId();
				TabMainForm.apiLogin.userData.edwsNumcon = ((SpinnerDataList)resiverSpiner.getSelectedItem()).getId();
				TabMainForm.apiLogin.userData.voblaForumLogin = voblaForumLogin.getText().toString();
				TabMainForm.apiLogin.userData.voblaForumPasswd = voblaForumPasswd.getText().toString();
				TabMainForm.apiLogin.userData.saleEndConfirm = (switchSaleEndConfirm.isChecked() ? 1 : 0);
				TabMainForm.apiLogin.userData.saleEndConfirmEmail = editEmailSaleEndNotification.getText().toString();
				TabMainForm.apiLogin.userData.ipAccessList = editIpRestriction.getText().toString();
				
				Functions.showInfo(btnSave, getString(R.string.messageTitle), "Сохранение прошло успешно!");	
			}

			super.onPostExecute(apiSaveUserProfile);
			
			// Runs after both branches, so the button becomes usable again after an error as well
			// as after a success.
			Functions.enabledBtn(btnSave);
		}
		
	}	


}
