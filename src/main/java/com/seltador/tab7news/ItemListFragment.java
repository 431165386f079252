/*
 * Shows a paged, searchable and sortable list of news items fetched from the server, and opens
 * AddChangeNewsDlg for users allowed to manage news. Each load runs a LoadDataTask that posts the
 * current page number, page size, search pair and sort pair through Curl with the session from
 * TabMainForm.apiLogin. The task then appends the returned rows to the adapter and advances
 * pageNum. Refresh, search and sort cancel the pending task, clear the adapter and restart at page
 * 1, while the list view's load-more callback fetches the next page with the current settings.
 */
package com.seltador.tab7news;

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
import com.seltador.apiResponse.ApiGetNews;
import com.seltador.apiResponse.ApiLogin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ItemListFragment extends ListFragment {
	
	/**
	 * Sent as the sc and sw request values; the four-argument LoadDataTask constructor replaces
	 * both together whenever its search column argument is not empty.
	 */
	public String searchColumnName = ""; 
	public String searchColumnValue = "";
	/**
	 * Sent as orderColumn and orderWay; sort() flips orderColumnValue on every call, whatever
	 * column it is given.
	 */
	public String orderColumnName = "newsId";
    public String orderColumnValue = "desc";
    /**
     * 1-based page to request next; reset to 1 by refresh, search and sort, and raised by one only
     * after a non-empty page has been added.
     */
    private int pageNum = 1;
    /**
     * The newest load; refresh, search and sort cancel it, so a page asked for before them is
     * neither added to the cleared list nor counted.
     */
    private AsyncTask<Void, Void, ApiGetNews> ldt;
    /**
     * Rows per page, read in onCreate and sent as pageRows.
     */
    private int pageSize = 0; 
    /**
     * Set after a load result is handled; the instance is retained, so a re-created view starts
     * with its progress bar hidden once any page has loaded.
     */
    private Boolean alreadyRun=false; 
    public ProgressBar progressBarTab;
	/**
	 * Static, so it holds the last dialog opened by any instance, whether from the menu or from a
	 * row click.
	 */
	public static AddChangeNewsDlg addChangeNewsDlg = null;
    						
	public CustomListViewAdapter customListViewAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);		
		// Integer.parseInt throws if the NewsPageSize resource is not a plain integer, and then
		// the fragment cannot be created.
		pageSize = Integer.parseInt(getString(R.string.NewsPageSize));
    	ArrayList<RowItem> rowItems = new ArrayList<RowItem>();		          
		CustomListViewAdapter adapter = new CustomListViewAdapter(getActivity(), R.layout.tab7_list_item, rowItems);
		customListViewAdapter = adapter;					
	    setListAdapter(adapter);										
	    // A retained instance does not run onCreate again, so the first page is fetched here and
	    // not on every view re-creation.
	    ldt = new LoadDataTask().execute();									
	}
	public void refreshListView(){	
	   	// cancel(false) does not interrupt a request already running; only the result handling is
	   	// skipped.
	   	ldt.cancel(false);
	   	customListViewAdapter.clear();
		pageNum = 1;
		ldt = new LoadDataTask().execute();		
	}
	//********************************** search()
	public void search(String columnName, String columnValue){
		ldt.cancel(false);
		customListViewAdapter.clear();
		pageNum = 1;
		// The empty order arguments leave the current sort in place, so a search keeps the last
		// chosen order.
		ldt = new LoadDataTask(columnName, columnValue, "", "").execute();		
	}
	//********************************** search()
	//********************************** sort()
	public void sort(String columnName){
		ldt.cancel(false);
		customListViewAdapter.clear();
		pageNum = 1;
		// With the default "desc", the first sort asks for "asc", the second for "desc", and so
		// on, even when the column changes between calls.
		if (orderColumnValue == "desc") {
			orderColumnValue = "asc";
		}else {
			orderColumnValue = "desc";
		}	
		// The empty search arguments keep the current filter, so a sort reorders the rows of the
		// active search.
		ldt = new LoadDataTask("","", columnName, orderColumnValue).execute();		
	}
	//********************************** sort()
	
	//**************************************************** OPTION MENU START
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
	switch(menuItem.getItemId()){
	    case R.id.tab71:
	    	 Bundle args = new Bundle();
	    	 addChangeNewsDlg = new AddChangeNewsDlg();
	    	 addChangeNewsDlg.setArguments(args);
	    	 // No item_id is put in the arguments, unlike onItemSelected.
	    	 addChangeNewsDlg.show(getActivity().getSupportFragmentManager(), getString(R.string.changeNewsDlgId));
	        return true;
	    case R.id.tab72:
	    	refreshListView();
	        return true;
	    default:
	        return super.onOptionsItemSelected(menuItem);
	    }
	}
	//**************************************************** OPTION MENU END
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	     Bundle savedInstanceState) 
		{
		// Keeps this instance, with its adapter, pageNum and alreadyRun, across activity
		// re-creation; only the view is inflated again.
		setRetainInstance(true);		
		
		View v = inflater.inflate(R.layout.tab7_loadmore, null);
		progressBarTab = (ProgressBar) v.findViewById(R.id.progressBarTab);
		
		if(alreadyRun){progressBarTab.setVisibility(View.GONE);}
		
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
		
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		//**************************************************** action to load more news & refresh news
		((LoadMoreListView) getListView()).setOnLoadMoreListener(
			new LoadMoreListView.OnLoadMoreListener(){
			@Override
			public void onLoadMore() {
				// The previous task is not cancelled here; the request uses the current pageNum
				// and settings, so it asks for the page after the last one added.
				ldt = new LoadDataTask().execute();
			}
		});
		
		((LoadMoreListView) getListView()).setRefreshListViewListener(
				new LoadMoreListView.RefreshListView(){
				@Override
				public void gRefreshListView() {
					refreshListView();
				}
		});
		
	    //**************************************************** action to load more news
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);				
		// The list position, not a news id, is what the dialog receives; tapping the third row
		// sends "2".
		this.onItemSelected(String.valueOf(position));						
	}
	//************************************************ onItemSelected()
	public void onItemSelected(String id) {		
	 //*************************************************** check of permissions
		if (TabMainForm.apiLogin.userData.canManageNews == 1) {		
			 Bundle args = new Bundle();
			 args.putString("item_id", id);
			 addChangeNewsDlg = new AddChangeNewsDlg();
			 addChangeNewsDlg.setArguments(args);
			 addChangeNewsDlg.show(getActivity().getSupportFragmentManager(), getString(R.string.changeNewsDlgId));					
		}
	  //**************************************************
	}
	//************************************************ onItemSelected()
	
	//************************************************ async download data
	public class LoadDataTask extends AsyncTask<Void, Void, ApiGetNews>{

		 public LoadDataTask()
		    {
		    }
		    /**
		     * The constructor runs on the calling thread before execute, so the fields are set
		     * before doInBackground reads them.
		     */
		    public LoadDataTask(String searchColumnName, String searchColumnValue, String orderColumnName, String orderColumnValue)
		    {
				// empty values keep the current search / sort settings
				if(searchColumnName != ""){
					ItemListFragment.this.searchColumnName = searchColumnName;
					ItemListFragment.this.searchColumnValue = searchColumnValue;
				}
				
				if(orderColumnName != ""){
					ItemListFragment.this.orderColumnName = orderColumnName;
					ItemListFragment.this.orderColumnValue = orderColumnValue;	
				}
		    }
		
		@Override
		protected void onPreExecute() {
			if (progressBarTab != null) {
				progressBarTab.setVisibility(View.VISIBLE);
			}
			
			super.onPreExecute();
		}
		
		@Override
		protected ApiGetNews doInBackground(Void... params) {
			// A task cancelled before it started skips the request and returns null; onCancelled
			// then runs instead of onPostExecute.
			if(isCancelled()) return null;					

			ApiLogin apiLogin = TabMainForm.apiLogin;		
			String ret = "";
			List<NameValuePair> Args = new ArrayList<NameValuePair>();				    				    
		    Args.add(new BasicNameValuePair("apiAction", "apiGetNews"));
		    Args.add(new BasicNameValuePair("sessionId", apiLogin.sessionId));		    
		    Args.add(new BasicNameValuePair("userId", String.valueOf(apiLogin.userData.userId))); 
		    Args.add(new BasicNameValuePair("orderColumn", orderColumnName));
		    Args.add(new BasicNameValuePair("orderWay", orderColumnValue));
		    Args.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
		    Args.add(new BasicNameValuePair("pageRows", String.valueOf(pageSize))); 
		    Args.add(new BasicNameValuePair("sc", searchColumnName)); 
		    Args.add(new BasicNameValuePair("sw", searchColumnValue)); 
	
		    Curl c = new Curl();			           
            try {
				 ret = c.request(Args);
				 // pageNum advances only once a page's rows are added, so a failed request
				 // retries the same page on the next load.
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}  
                   
			return (new ApiGetNews(ret));
		}
		@Override
		protected void onPostExecute(ApiGetNews apiGetNews) {			
			try{			    
			    // The server's total count goes into a static field of LoadMoreListView, shared by
			    // every list of that type.
			    LoadMoreListView.serverlistCount = apiGetNews.count;
			    String posfix = "";
			    // Rows are added to the fragment registered under fragment7holder, while the
			    // notify and load-complete calls below use this instance.
			    ItemListFragment frag7 = (ItemListFragment) getFragmentManager().findFragmentById(R.id.fragment7holder); 
			    
			    // An empty page adds no rows, leaves pageNum unchanged and skips
			    // onLoadMoreComplete.
			    if(apiGetNews.count != 0 && apiGetNews.newsData != null){ //condition if count==0 list exception										    		    
				     for(ApiGetNews.NewsData sd: apiGetNews.newsData) {
				    	 //TabMainForm.apiLogin.userData.canManageNews == 1 - check permissions			    	 						    	 				    	
				    	if (TabMainForm.apiLogin.userData.canManageNews == 1) {							    		
							// The suffix is chosen only for managers; other users keep "", so a
							// manager sees news 42 with status 1 as "#42 - Показываем".
							if (sd.newsStatus == 1) {
								posfix = " - Показываем";
							} else {
								posfix = " - Не показываем";
							}		
				    	}
				    	frag7.customListViewAdapter.add(new RowItem("#" + String.valueOf(sd.newsId) + posfix,sd.newsDateTime,sd.newsText,sd.newsStatus)); 				    			    	 
				    }
				     // This runs once per non-empty page; a page of 10 rows moves pageNum from 1
				     // to 2.
				     pageNum++;
				     ((BaseAdapter) ItemListFragment.this.getListAdapter()).notifyDataSetChanged();					 
				     ((LoadMoreListView) ItemListFragment.this.getListView()).onLoadMoreComplete();
			     }
			     
				 // Any exception in this method, including a null progress bar or a missing
				 // fragment, is logged below and leaves alreadyRun unchanged.
				 progressBarTab.setVisibility(View.GONE);	
				 alreadyRun = true;
				 super.onPostExecute(apiGetNews);
			}catch(Exception e) {				
				e.printStackTrace();
				if (progressBarTab != null) progressBarTab.setVisibility(View.GONE);
			}
		}
				
		@Override
		protected void onCancelled() {
			((LoadMoreListView) ItemListFragment.this.getListView()).onLoadMoreComplete();
		}
	 }
	//************************************************ async download data
}
