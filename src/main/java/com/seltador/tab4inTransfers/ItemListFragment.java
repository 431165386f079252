/*
 * Shows the user's incoming transfers as a list that loads one page at a time from the server.
 * Each LoadDataTask posts the session, user id, order, search and page number, then appends one
 * RowItem per returned record. Refresh, search and sort cancel the running task, clear the adapter
 * and restart at page 1, while the list's load-more callback simply asks for the next page. The
 * search and order fields are shared state that every later task reads, so a criterion stays in
 * force until it is replaced.
 */
package com.seltador.tab4inTransfers;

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
import com.seltador.apiResponse.ApiGetUserInTransfers;
import com.seltador.apiResponse.ApiLogin;
import com.seltador.apiResponse.ApiStaticData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ItemListFragment extends ListFragment  {

	public CustomListViewAdapter customListViewAdapter;
	/**
	 * Static, so one dialog is shared by all instances of this fragment; each onCreate replaces
	 * it.
	 */
	public static MakeInTransferDlg makeInTransferDlg;

	public ProgressBar progressBarTab;
	
	/**
	 * Criteria sent with every request. The four-argument LoadDataTask constructor overwrites them
	 * and the no-argument one reuses them, so refresh and load-more keep the last search and sort.
	 */
	public String searchColumnName = "";
	public String searchColumnValue = "";
	public String orderColumnName = "intransferId";
	public String orderColumnValue = "desc";
	
	/**
	 * Next page to request; reset to 1 whenever the list is cleared and advanced when a page's
	 * rows are added.
	 */
	private int pageNum = 1;
	/**
	 * The newest load; refresh, search and sort cancel it, so a page asked for before them is
	 * neither added to the cleared list nor counted.
	 */
	private AsyncTask<Void, Void, ApiGetUserInTransfers> ldt;
	private int pageSize = 0;
	
	/**
	 * Set once a load has finished. The instance is retained, so a view rebuilt later starts with
	 * the progress bar hidden.
	 */
	private Boolean alreadyRun = false;
	
	public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setHasOptionsMenu(true);

        pageSize = Integer.parseInt(getString(R.string.internalPaymentsPageSize));
        
        makeInTransferDlg = new MakeInTransferDlg();

        ArrayList<RowItem> rowItems;

		rowItems = new ArrayList<RowItem>();

		customListViewAdapter = new CustomListViewAdapter(getActivity(), R.layout.tab4_list_item, rowItems);
		setListAdapter(customListViewAdapter);
        
        
        // This first load starts before onCreateView, so progressBarTab is still null when its
        // onPreExecute runs, hence the null check there.
        ldt = new LoadDataTask().execute();
	}
	
	public void refreshListView() {
		ldt.cancel(false);
		
		customListViewAdapter.clear();
		
		pageNum = 1;
		
		ldt = new LoadDataTask().execute();
		
	}
	
	/**
	 * Restarts at page 1 filtered by column and value. The empty order arguments keep the current
	 * sort, and an empty column keeps the previous search.
	 */
	public void search(String column, String value) {
		ldt.cancel(false);
		customListViewAdapter.clear();
		
		pageNum = 1;
		
		ldt = new LoadDataTask(column, value, "", "").execute();
	}
	
	/**
	 * The direction flips on every call, whatever column is chosen, and the empty search arguments
	 * keep any filter. Example: from the default desc, the first sort by any column asks for asc
	 * and the next for desc.
	 */
	public void sort(String column) {
		ldt.cancel(false);
		
		customListViewAdapter.clear();
		
		pageNum = 1;
		
		if(orderColumnValue == "desc")
			orderColumnValue = "asc";
		else
			orderColumnValue = "desc";
		
		ldt = new LoadDataTask("", "", column, orderColumnValue).execute();
	}
	
	/**
	 * tab41 opens the transfer dialog under a tag taken from resources, tab42 reloads, and tab431
	 * to tab434 sort by id, date, sender and recipient.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {            

                    switch(item.getItemId()) {
                    
                    case R.id.tab41:
                    	   
						makeInTransferDlg.show(getActivity().getSupportFragmentManager(), 
								getString(R.string.makeintransferdlgid));
                    	break;
                    	
                    case R.id.tab42:
	                    
	                    refreshListView();
	                    
	                    break;

                    case R.id.tab431:
                    	
	                    sort("intransferId");
	                    
	                     break;
	                    
                    case R.id.tab432:
                    	
                    	sort("intransferDateTime");
                    	
	                    break;
	                    
                    case R.id.tab433:
                    	
                    	sort("fromUserLogin");
                    	
	                    break;
	                    
                    case R.id.tab434:
                    	
                    	sort("toUserLogin");
                    	
	                    break;

	                    
                    default:
                          return super.onOptionsItemSelected(item);
                    }

               return true;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Keeps this instance, with its adapter, page counter and criteria, across activity
		// recreation; only the view is rebuilt.
		setRetainInstance(true);
		
		View v = inflater.inflate(R.layout.tab4_loadmore,
                null);
		progressBarTab = (ProgressBar) v.findViewById(R.id.progressBarTab);

		if (alreadyRun)
			progressBarTab.setVisibility(View.GONE);
		
		return v;
		
	}
	
	@Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onResume() {
         super.onResume();
    }
	
	
	/**
	 * The casts require the list in tab4_loadmore to be a LoadMoreListView. A refresh from the
	 * list goes through refreshListView, so it resets the same way as the menu item.
	 */
	@Override
	public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	    ((LoadMoreListView)getListView()).setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            public void onLoadMore() {
                // Load the next page at the end of the list
            	ldt = new LoadDataTask().execute();
            }
        });
	    
	    ((LoadMoreListView)getListView()).setRefreshListViewListener(new LoadMoreListView.RefreshListView() {
            public void gRefreshListView() {

            	ItemListFragment.this.refreshListView();
            	
            }
	    });	
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}	
	
	public class LoadDataTask extends AsyncTask<Void, Void, ApiGetUserInTransfers> { 
        
		public LoadDataTask() {
			
		}
		
		/**
		 * An empty column or order column leaves that pair as it is. Search passes empties for the
		 * order and sort passes them for the search, so each changes only its own pair.
		 */
		public LoadDataTask(String column, String value, String oColumn, String oValue) {
			
			if(column != "") {
				searchColumnName = column;
				searchColumnValue = value;
			}
			
			if(oColumn != "") {
				orderColumnName = oColumn;
				orderColumnValue = oValue;
			}
		}
		
		@Override
        protected void onPreExecute() {
			
			if(progressBarTab != null)
				progressBarTab.setVisibility(View.VISIBLE);
			
        	super.onPreExecute();
        	
        }
		
		@Override
		protected ApiGetUserInTransfers doInBackground(Void... params) {
			
			ApiGetUserInTransfers apiResult;
			
			// Returns null when cancelled before starting. A cancelled task gets onCancelled
			// instead of onPostExecute, so this null is never read there.
			if (isCancelled()) {
	            apiResult = null;
	        }
			else {
				// TabMainForm.apiLogin must already hold a login, since its session and user id
				// are read here.
				ApiLogin temp = TabMainForm.apiLogin;
				String result = "";
				
				List<NameValuePair> urlparameters = new ArrayList<NameValuePair>();

				urlparameters.add(new BasicNameValuePair("apiAction", "apiGetUserInTransfers"));
				urlparameters.add(new BasicNameValuePair("sessionId", temp.sessionId));
				urlparameters.add(new BasicNameValuePair("userId", String.valueOf(temp.userData.userId)));
				urlparameters.add(new BasicNameValuePair("orderColumn", orderColumnName));
				urlparameters.add(new BasicNameValuePair("orderWay", orderColumnValue));
				urlparameters.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
				urlparameters.add(new BasicNameValuePair("pageRows", String.valueOf(pageSize)));
				urlparameters.add(new BasicNameValuePair("sc", searchColumnName));
				urlparameters.add(new BasicNameValuePair("sw", searchColumnValue));
				
				Curl c = new Curl();
				try {
					result = c.request(urlparameters);
					// A failed load brings no rows, so pageNum stays and the same page is retried
					// next time.
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				apiResult = new ApiGetUserInTransfers(result);

			}
			
			
			return apiResult;
		}
		@Override
		protected void onPostExecute(ApiGetUserInTransfers result ) {
			try {
		    	// Set before the empty check, so a zero count is also published to
		    	// LoadMoreListView.
		    	LoadMoreListView.serverlistCount = result.count;
		    	// The adapter used belongs to the fragment that the manager holds in
		    	// fragment4holder, looked up again for each page.
		    	ItemListFragment frag4 = (ItemListFragment) getFragmentManager().findFragmentById(R.id.fragment4holder);  
				
		    	ApiStaticData apiStaticData = TabMainForm.apiStaticData;
		    	
		    	// A zero count or a missing array adds nothing, leaves pageNum as it is and skips
		    	// onLoadMoreComplete.
		    	if((result.count != 0) && (result.intransferData != null)) {
				    	for(ApiGetUserInTransfers.IntransferData intInTransferData : result.intransferData) {
				    		
				    			// Example: id 42 from a to b, amount 10, currency X gives the
				    			// lines "#42; ", the date followed by "; ", "a -> b", the comment,
				    			// and "10 X", plus the record's image id.
				    			frag4.customListViewAdapter.add(new RowItem("#"+String.valueOf(intInTransferData.intransferId)+"; " ,
				    					intInTransferData.intransferDateTime+"; ", intInTransferData.fromUserLogin+" -> "+intInTransferData.toUserLogin, intInTransferData.intransferComments, intInTransferData.intransferAmount+" "+apiStaticData.provData.provCurrency,  intInTransferData.imgId));
				    	}
				    	
				    	pageNum++;
				    	((BaseAdapter)getListAdapter()).notifyDataSetChanged();

			    		((LoadMoreListView)getListView()).onLoadMoreComplete();
		    	}
			// Everything here sits in one catch-all, so any failure, including a detached
			// fragment, is logged there and the progress bar hidden.
			progressBarTab.setVisibility(View.GONE);
			alreadyRun=true;
		    super.onPostExecute(result);
			} catch (Exception e) {
				e.printStackTrace();
				if (progressBarTab != null) progressBarTab.setVisibility(View.GONE);
			}
		}

		/**
		 * Runs in place of onPostExecute for a cancelled task, so the list's load-more state is
		 * closed here. The progress bar is left as it is.
		 */
		@Override
        protected void onCancelled() {
			((LoadMoreListView)getListView()).onLoadMoreComplete();
			
        }
	}
	
	@Override
    public void onListItemClick(ListView l, View v, int position, long id) {
	    super.onListItemClick(l, v, position, id);
	}
	
}
