/*
 * Dialog for adding a news item or editing one from the news list. When the arguments carry a list
 * position, that row's text, status and id prefill the form; otherwise it opens empty in add mode.
 * Save shows a yes/no confirmation whose yes answer comes back through ConfirmDialogInterface to
 * onDialogCompleted, which copies the form values and starts the saveNews request. A successful
 * reply tells the host activity to refresh the list and closes the dialog; an error reply is shown
 * and the form stays open.
 */
package com.seltador.tab7news;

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
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.seltador.ConfirmDialogInterface;
import com.seltador.Curl;
import com.seltador.Functions;
import com.seltador.R;
import com.seltador.TabMainForm;
import com.seltador.apiResponse.ApiAddSaveNews;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddChangeNewsDlg extends DialogFragment implements ConfirmDialogInterface.DialogReturn{

	ConfirmDialogInterface.DialogReturn dialogReturn;	

	/**
	 * Implemented by the host activity; called after a successful save so the news list reloads.
	 */
	public interface OnListViewRefreshSelectedListener {

		public void listViewRefreshNews();
	}

	// This is the Activity instance that loads this Fragment
	OnListViewRefreshSelectedListener mCallback;

	// Container Activity must implement this interface
	// Этот интерфейс дает нам доступ к главной активити, чтобы
	// обновить список после сохранения новости
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			// Fails early with a clear message if the host does not implement the callback, since
			// onPostExecute calls it after a save.
			mCallback = (OnListViewRefreshSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnListViewRefreshSelectedListener");
		}
	}
    
    
    ConfirmDialogInterface confirmDialogInterface;
	/**
	 * Shows the confirmation only; the save itself starts from onDialogCompleted once yes is
	 * pressed.
	 */
	View.OnClickListener btnSaveNewsBtn = new View.OnClickListener() {
		public void onClick(final View v) {
			
			
		    AlertDialog alertDialog = new AlertDialog.Builder(
		    		v.getContext()).create();
		    alertDialog.setTitle(getText(R.string.confirmDialogTitle));
		    if (mItem != null)
		    	alertDialog.setMessage(getText(R.string.confirmDialogBodyEditNews));
		    else
		    	alertDialog.setMessage(getText(R.string.confirmDialogBodyAddNews));
		    alertDialog.setCancelable(false);
		    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getText(R.string.yes), new DialogInterface.OnClickListener() {				
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The listener is this dialog, set in onCreateView, so this reaches
					// onDialogCompleted(true).
					confirmDialogInterface.getListener().onDialogCompleted(true);
				}
			}); 
		    alertDialog.setButton( AlertDialog.BUTTON_NEGATIVE, getText(R.string.no), new DialogInterface.OnClickListener() {				
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alertDialog.setIcon(android.R.drawable.ic_dialog_alert); 
			alertDialog.show();  
				

			
		}
	};
	
	
  
    
	// Fragment initialization parameter
	public static final String ARG_ITEM_ID = "item_id";
	/**
	 * Null in add mode; set in onCreate from the list row at the given position when editing.
	 */
	private RowItem mItem; // параметры нашей новости, нужны для редактирования новости

	
	private Button btnClose;
	private Button saveBtn;
	private EditText editNews;
	private Switch switchNewsStatus;
	public String editNewsTxt;
	public int switchNewsStatusInt;
	public String newsId;
	
	public AddChangeNewsDlg() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Retained across configuration changes so mItem and the entered values survive with the
		// instance.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);

		// getArguments() must not be null here, so the dialog has to be created with an arguments
		// Bundle even in add mode.
		Bundle args = this.getArguments();
		if (args.containsKey(ARG_ITEM_ID)) {
			ItemListFragment frag7 = (ItemListFragment) getFragmentManager()
					.findFragmentById(R.id.fragment7holder);

			// ARG_ITEM_ID holds the row position as a decimal string; it must parse and be a valid
			// index into the news list adapter.
			mItem = frag7.customListViewAdapter.getItem(Integer.parseInt(args
					.getString(ARG_ITEM_ID)));

		}
	}	
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.tab7_dlg_change_news,
				container, false);
		
		
		// button Close
		btnClose = (Button) rootView.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View View) {
				getDialog().dismiss();
			}
		});

		switchNewsStatus = (Switch) rootView.findViewById(R.id.switchNewsStatus);
		editNews = (EditText) rootView.findViewById(R.id.editNews);
		
		saveBtn = (Button) rootView.findViewById(R.id.saveNewsBtn);
		saveBtn.setOnClickListener(btnSaveNewsBtn);
		
		confirmDialogInterface = new ConfirmDialogInterface();
		confirmDialogInterface.setListener(this);

		// диалог для редактирования
		if (mItem != null) {
			getDialog().setTitle(getString(R.string.newsEditDlgTitle));
			((TextView) rootView.findViewById(R.id.editNews)).setText(mItem.line3);
			
			// The id is cut out of line1: for "#42 - title" removing # gives "42 - title", and the
			// text before the last " -" gives "42". Without " -" lastIndexOf returns -1 and
			// substring throws.
			newsId = mItem.line1.replace("#", "");
			newsId = newsId.substring(0, newsId.lastIndexOf(" -"));
			
			// если новость активная - то делаем кнопочку как надо
			if (mItem.newsStatus == 1) {
				switchNewsStatus.setChecked(true);
			} else {
				switchNewsStatus.setChecked(false);
			}
		}
		// диалог для добавления
		else {
			getDialog().setTitle(getString(R.string.newsAddDlgTitle));
			saveBtn.setText(getString(R.string.txtAdd));
		}

		return rootView;
	}

	@Override
	public void onDialogCompleted(boolean answer) {
		if (answer) {
			// Values are copied on the UI thread so the background request never reads the views.
			editNewsTxt = editNews.getText().toString();
			switchNewsStatusInt = (switchNewsStatus.isChecked()) ? 1:0;
			
			new saveNews().execute();
		}
		
	}	
	

	private class saveNews extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Disabled while the request runs to block repeat submissions; onPostExecute
			// re-enables it on success and on error.
			Functions.disabledBtn(saveBtn);
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("apiAction", "apiAddSaveNews"));
			nameValuePairs.add(new BasicNameValuePair("newsText", editNewsTxt));
			nameValuePairs.add(new BasicNameValuePair("newsStatus", String.valueOf(switchNewsStatusInt)));
			// Only an edit sends newsId; an add request carries just text, status and session.
			if (mItem != null) {
				nameValuePairs.add(new BasicNameValuePair("newsId", newsId));
			}
			nameValuePairs.add(new BasicNameValuePair("sessionId", TabMainForm.apiLogin.sessionId));
			Curl c = new Curl();
			try {
				result = c.request(nameValuePairs);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// A failed request leaves result empty and it is still parsed; any responseCode other
			// than 1 shows errorMessage and keeps the dialog open for another try.
			ApiAddSaveNews apiAddSaveNews = new ApiAddSaveNews(result);

			if (apiAddSaveNews.responseCode == 1) {
				// обновляем список новостей и закрываем диалог
				mCallback.listViewRefreshNews();
				
				getDialog().dismiss();
			} else {
				Functions.showErrorMsg(getView(), getString(R.string.errorTitle),
						apiAddSaveNews.errorMessage);
			}
			Functions.enabledBtn(saveBtn);
			super.onPostExecute(result);
		}

	}
    
    
}
