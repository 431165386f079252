/*
 * Shows the current user's work log as a paged list that grows as the user scrolls. Each
 * LoadDataTask posts the session, user id, sort, search and page number through Curl, parses the
 * reply as ApiGetUserWorkLog and appends its rows to the adapter. Refresh, search and sort first
 * cancel the running task, clear the list and reset paging to page 1. Tasks read and write the
 * fragment's search, order and page fields, so the last filter set is reused by later scroll
 * loads, which LoadMoreListView starts through its load-more and pull-refresh listeners.
 */
package com.seltador.tab5logs;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.seltador.Curl;
import com.seltador.LoadMoreListView;
import com.seltador.R;
import com.seltador.TabMainForm;
import com.seltador.apiResponse.ApiGetUserWorkLog;
import com.seltador.apiResponse.ApiLogin;
import com.seltador.apiResponse.ApiStaticData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ItemListFragment extends ListFragment {

	/**
	 * Search and order state sent with every request; a task constructor overwrites it and it
	 * persists, so later page loads keep the same filter and sort.
	 */
	public String searchColumnName = "";
	public String searchColumnValue = "";
	public String orderColumnName = "rowId";
	public String orderColumnValue = "desc";
	/**
	 * 1-based page to request next; reset to 1 whenever the list is cleared.
	 */
	private  int pageNum = 1;
	/**
	 * The newest load; refresh, search and sort cancel it, so a page asked for before them is
	 * neither added to the cleared list nor counted.
	 */
	private AsyncTask<Void, Void, ApiGetUserWorkLog> ldt;
	private int pageSize = 0;
	
	public CustomListViewAdapter customListViewAdapter;
    public ProgressBar progressBarTab;
    /**
     * Set once a load has finished, so a view rebuilt on the retained instance starts with the
     * progress bar hidden.
     */
    private Boolean alreadyRun = false;	

	
	
    public ItemListFragment() {

    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);
      
		// The resource must hold a plain integer, otherwise parseInt throws NumberFormatException
		// and the fragment fails to create.
		pageSize = Integer.parseInt(getString(R.string.myLogPageSize));
		
        ArrayList<RowItem> rowItems = new ArrayList<RowItem>();
        
        customListViewAdapter = new CustomListViewAdapter(getActivity(),
        		R.layout.tab5_list_item, rowItems);
        
        setListAdapter(customListViewAdapter);
               
        // The first load starts before any view exists, so onPreExecute finds no progress bar yet.
        ldt = new LoadDataTask().execute();      
    }
    
	public void refreshListView()
	{
		// With cancel(false) the old request is not interrupted; its result goes to onCancelled
		// instead of onPostExecute.
		ldt.cancel(false);
		customListViewAdapter.clear();
		
		pageNum = 1;
		
		ldt = new LoadDataTask().execute();
	}
    
    public void search(String searchColumnName, String searchColumnValue)
    {
    	ldt.cancel(false);
    	customListViewAdapter.clear();
    	
    	pageNum = 1;
    	
    	// The order pair is passed empty, so the task keeps the current sort column and direction.
    	ldt = new LoadDataTask(searchColumnName, searchColumnValue, "", "").execute();
    }
    
    public void sort(String sortColumnName)
    {
    	ldt.cancel(false);
    	customListViewAdapter.clear();
    	
    	pageNum = 1;
    	
    	// Flips the direction on every call, whatever column is chosen: starting from desc, the
    	// first sort sends asc and the next desc.
    	if (orderColumnValue == "desc")
    		orderColumnValue = "asc";
    	else
    		orderColumnValue = "desc";
    	
    	
    	
    	// Empty search arguments keep the current search filter, so sorting applies within the
    	// active search.
    	ldt = new LoadDataTask("", "", sortColumnName, orderColumnValue).execute();
    }
   

   
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result;
		switch (item.getItemId()) {

		// for tab5
		case R.id.tab51:
			refreshListView();
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
			
		}
		
		return result;
	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Retaining the instance keeps the adapter, paging state and running task across
		// configuration changes, so only the view is rebuilt.
		setRetainInstance(true);
		
		View rootView = inflater.inflate(R.layout.tab5_loadmore, null);
		// progressBar
		progressBarTab = (ProgressBar) rootView
				.findViewById(R.id.progressBarTab);
		
		if (alreadyRun) {
			progressBarTab.setVisibility(View.GONE);
		}
		
		return rootView;
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);

	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

        ((LoadMoreListView) this.getListView()).setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener()
        {
            // Starts a new task without cancelling the previous one; it reads the current pageNum
            // and filter fields.
            @Override
            public void onLoadMore()
            {
                // 	Do the background task, fetch further data
            	ldt = new LoadDataTask().execute();
            }
        });

        ((LoadMoreListView) this.getListView()).setRefreshListViewListener(new LoadMoreListView.RefreshListView()
        {
            @Override
            public void gRefreshListView()
            {
                // Do the background task, fetch new data
            	refreshListView();
            }
        });
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// LOADER ////////////////////////////////////////////////////////////////
	// here we load data
	public class LoadDataTask extends AsyncTask<Void, Void, ApiGetUserWorkLog> {

		public LoadDataTask() {

		}
		
		/**
		 * A pair is applied only when its column argument is non-empty; otherwise the fragment's
		 * current values stay in force.
		 */
		public LoadDataTask(String sc, String sw, String oc, String ow) {
			if (sc != "")
			{
				searchColumnName = sc;
				searchColumnValue = sw;
			}
			if (oc != "")
			{
				orderColumnName = oc;
				orderColumnValue = ow;				
			}
		}
		
		@Override
		protected void onPreExecute() {
			if (progressBarTab != null)
				progressBarTab.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected ApiGetUserWorkLog doInBackground(Void... params) {
			if (isCancelled())
				return null;
			// Requires TabMainForm.apiLogin and its userData to be set, since the session and user
			// id come from them.
			ApiLogin apiLogin = TabMainForm.apiLogin;
			
			String result = "";
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("apiAction", "apiGetUserWorkLog"));
			nameValuePairs.add(new BasicNameValuePair("sessionId", apiLogin.sessionId));
			nameValuePairs.add(new BasicNameValuePair("userId", String.valueOf(apiLogin.userData.userId)));
			nameValuePairs.add(new BasicNameValuePair("orderColumn", orderColumnName));
			nameValuePairs.add(new BasicNameValuePair("orderWay", orderColumnValue));
			nameValuePairs.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
			nameValuePairs.add(new BasicNameValuePair("pageRows", String.valueOf(pageSize)));
			nameValuePairs.add(new BasicNameValuePair("sc", searchColumnName)); // search column
			nameValuePairs.add(new BasicNameValuePair("sw", searchColumnValue)); // search word
	        Curl c = new Curl();
	        try {
				result = c.request(nameValuePairs);
				// pageNum advances only once a page's rows are added, so a failed request retries
				// the same page on the next load.
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	        // After a caught failure result stays empty and is still parsed here, so onPostExecute
	        // still receives an object.
	        ApiGetUserWorkLog apiGetUserWorkLog = new ApiGetUserWorkLog(result);

			return apiGetUserWorkLog;
		}

		@Override
		protected void onPostExecute(ApiGetUserWorkLog apiGetUserWorkLog) {
			// Any exception in this block, such as from a null field in the response, is printed
			// and the spinner hidden if it exists.
			try {
				// The server's total row count goes into a static field of LoadMoreListView,
				// shared by every instance.
				LoadMoreListView.serverlistCount = apiGetUserWorkLog.count;
				
				// Rows go to the adapter of the fragment held in fragment5holder; the notify below
				// uses this fragment's own adapter.
				ItemListFragment frag5 = (ItemListFragment) getFragmentManager().findFragmentById(R.id.fragment5holder);

				ApiStaticData apiStaticData = TabMainForm.apiStaticData;
				
				// An empty page leaves pageNum unchanged and skips onLoadMoreComplete; with count
				// 0 the next load asks for the same page again.
				if (apiGetUserWorkLog.count != 0 && apiGetUserWorkLog.logRowData != null) {
					for (ApiGetUserWorkLog.LogRowData logRowData : apiGetUserWorkLog.logRowData) {
						frag5.customListViewAdapter.add(new RowItem(logRowData.logDateTime, logRowData.logMessage));
					}

					pageNum++;
					((BaseAdapter) getListAdapter()).notifyDataSetChanged();

					// Notify our loading is complete
					((LoadMoreListView) getListView()).onLoadMoreComplete();

				}
				progressBarTab.setVisibility(View.GONE);
				alreadyRun = true;		
				super.onPostExecute(apiGetUserWorkLog);
			} catch (Exception e) {
				e.printStackTrace();
				if (progressBarTab != null) progressBarTab.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onCancelled() {
			// Notify our loading is complete
			((LoadMoreListView) getListView()).onLoadMoreComplete();
		}
	}

}
