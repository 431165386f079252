/*
 * Shows the signed-in user's ticket sales as a paged list that grows on demand. onCreate builds an
 * empty adapter and starts the first LoadDataTask. Each task sends the page number, page size,
 * filter and sort to the server through Curl, then on the UI thread appends the returned sales as
 * RowItem objects and advances pageNum. refreshListView, search and sort each cancel the current
 * task, clear the list and restart from page 1, while the list's load-more callback asks for the
 * next page with the current settings. Tapping a row opens a detail dialog for that position.
 */
package com.seltador.tab2tickets;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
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
import com.seltador.Functions;
import com.seltador.R;
import com.seltador.TabMainForm;
import com.seltador.apiResponse.ApiGetUserSales;
import com.seltador.apiResponse.ApiLogin;
import com.seltador.apiResponse.ApiStaticData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ItemListFragment extends ListFragment {

    /**
     * Bundle key for the checked row's position, written in onSaveInstanceState and read back in
     * onViewCreated.
     */
    private static final String STATE_ACTIVATED_POSITION = "activated_position";
    public CustomListViewAdapter customListViewAdapter;
    /**
     * Static, so the dialog made in the latest onCreate is the one shown on every press of the
     * buy-ticket menu item.
     */
    public static DialogFragment buyTicketDlg;
    public ProgressBar progressBarTab;
    /**
     * Filter and sort settings sent with every request. Empty search strings send no filter, and
     * the default lists the highest sale ids first. LoadDataTask's four-argument constructor
     * overwrites them, so they carry over to later pages and refreshes.
     */
    public String searchColumnName = "";
    public String searchColumnValue = "";
    public String orderColumnName = "saleId";
    public String orderColumnValue = "desc";
    /**
     * Set after a load completes, so a view inflated again for this retained fragment starts with
     * its spinner hidden.
     */
    private Boolean alreadyRun = false;

    /**
     * The 1-based page number that the next request will ask for. It is advanced when a page's
     * rows are added to the list.
     */
    private int pageNum = 1;
    private int pageSize = 0;
    /**
     * The newest load; refresh, search and sort cancel it, so a page asked for before them is
     * neither added to the cleared list nor counted.
     */
    private LoadDataTask ldt;

    private int mActivatedPosition = ListView.INVALID_POSITION;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The page size is parsed from a string resource, so a value of "20" makes each request
        // ask for 20 rows; a non-numeric value throws here.
        pageSize = Integer.parseInt(getString(R.string.myTicketsPageSize));
        buyTicketDlg = new BuyTicketDlg();

        // The adapter starts empty and the first load begins before any view exists, which is why
        // onPreExecute checks progressBarTab for null.
        final ArrayList<RowItem> rowItems = new ArrayList<RowItem>();
        customListViewAdapter = new CustomListViewAdapter(this.getActivity(), R.layout.tab2_list_item, rowItems);
        setListAdapter(customListViewAdapter);
        ldt = new LoadDataTask();
        ldt.execute();

    }

    public void refreshListView(){
        // cancel(false) does not interrupt a request already running; Android routes that task's
        // end to onCancelled instead of onPostExecute.
        ldt.cancel(false);
        customListViewAdapter.clear();
        pageNum = 1;
        ldt = new LoadDataTask();
        ldt.execute();
    }

    public void search(String columnName, String columnValue){
        ldt.cancel(false);
        customListViewAdapter.clear();
        pageNum = 1;
        // Empty order arguments keep the current sort, so a search reuses the last chosen column
        // and direction.
        ldt = new LoadDataTask(columnName, columnValue, "","");
        ldt.execute();
    }

    public void sort(String columnName){
        ldt.cancel(false);
        customListViewAdapter.clear();
        pageNum = 1;

        // The direction flips on every call, even when the column changes: from the default
        // "desc", the first sort asks for "asc" and the next for "desc".
        if (orderColumnValue == "desc"){
         orderColumnValue = "asc";
        }
        else{
         orderColumnValue = "desc";
        }

        // Empty search arguments keep any active filter, so sorting applies within the current
        // search results.
        ldt = new LoadDataTask("","", columnName, orderColumnValue);
        ldt.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returning true marks the item as handled; unknown ids go to the base class.
        switch (item.getItemId()) {
            case R.id.tab21:
                buyTicketDlg.show(getActivity().getSupportFragmentManager(), getString(R.string.addBuyTicketDlgId));
                break;
            case R.id.tab22:
                refreshListView();
                break;
            case R.id.tab23:
                Functions.showInfo(getView(), "Пояснение", getString(R.string.infoPackageList));
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Retaining the instance keeps the adapter, pageNum and the filter and sort across
        // configuration changes, so only the view is rebuilt here.
        setRetainInstance(true);

        View v = inflater.inflate(R.layout.tab2_loadmore, null);

        progressBarTab = (ProgressBar) v.findViewById(R.id.progressBarTab);
        if (alreadyRun){
            progressBarTab.setVisibility(View.GONE);
        }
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
        ((LoadMoreListView) getListView()).setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            public void onLoadMore() {
                // The no-argument constructor leaves the filter and sort alone, so load-more asks
                // for pageNum with the current settings; after two pages have been added, it asks
                // for page 3.
                ldt = new LoadDataTask();
                ldt.execute();
            }
        });

        ((LoadMoreListView) getListView()).setRefreshListViewListener(new LoadMoreListView.RefreshListView() {
            @Override
            public void gRefreshListView() {
                refreshListView();
            }
        });

        // Restore the previously serialized activated item position.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        // The list position, not the sale id, is passed on; a tap on position 3 reaches the dialog
        // as "3".
        onItemSelected(String.valueOf(position));

    }

    public void onItemSelected(String id) {
        final Bundle args = new Bundle();
        args.putString("item_id", id);
        final ItemDetailFragment cancelSale = new ItemDetailFragment();
        cancelSale.setArguments(args);
        cancelSale.show(getActivity().getSupportFragmentManager(), getString(R.string.chancelTicketDlgId));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a real position is saved, so onViewCreated finds no key when no row was checked.
        if (mActivatedPosition != ListView.INVALID_POSITION) {
            // Serialize and persist the activated item position.
            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        }
    }

    public void setActivateOnItemClick(boolean activateOnItemClick) {
        // Single-choice mode lets setActivatedPosition keep exactly one row checked.
        getListView().setChoiceMode(activateOnItemClick
                ? ListView.CHOICE_MODE_SINGLE
                : ListView.CHOICE_MODE_NONE);
    }

    private void setActivatedPosition(int position) {
        // INVALID_POSITION means clear: the row stored earlier is unchecked before the field is
        // reset.
        if (position == ListView.INVALID_POSITION) {
            getListView().setItemChecked(mActivatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }
        mActivatedPosition = position;
    }

    /**
     * Loads one page of sales. The background step makes the network call; onPostExecute runs on
     * the UI thread and appends rows and updates the paging state.
     */
    public class LoadDataTask extends AsyncTask<Void, Void, ApiGetUserSales> {

        public LoadDataTask(){

        }

        /**
         * For the calls in this class, search passes empty order arguments and sort passes empty
         * search arguments, so each changes only its own pair of fields.
         */
        public LoadDataTask(String searchColumnName1, String searchColumnValue1, String orderColumnName1, String orderColumnValue1){
            if (searchColumnName1 != ""){
                searchColumnName = searchColumnName1;
                searchColumnValue = searchColumnValue1;
            }
            if (orderColumnName1 != ""){
                orderColumnName = orderColumnName1;
                orderColumnValue = orderColumnValue1;
            }
        }

        @Override
        protected void onPreExecute() {
            // The first task is started from onCreate, before onCreateView has found the spinner.
            if (progressBarTab != null) {
                progressBarTab.setVisibility(View.VISIBLE);
            }
            super.onPreExecute();
        }

        @Override
        protected ApiGetUserSales doInBackground(Void... param) {
            // A task cancelled before it runs returns at once; Android does not hand a cancelled
            // task's result to onPostExecute, so this null is never read there.
            if (this.isCancelled()) {
                return null;
            }

            // TabMainForm.apiLogin must already hold a session and user data; its fields are read
            // here without a null check.
            ApiLogin apiLogin = TabMainForm.apiLogin;

            String ret = "";
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("apiAction", "apiGetUserSales"));
            params.add(new BasicNameValuePair("sessionId", apiLogin.sessionId));
            params.add(new BasicNameValuePair("userId", String.valueOf(apiLogin.userData.userId)));
            params.add(new BasicNameValuePair("orderColumn", orderColumnName));
            params.add(new BasicNameValuePair("orderWay", orderColumnValue));
            params.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
            params.add(new BasicNameValuePair("pageRows", String.valueOf(pageSize)));
            // "sc" and "sw" carry the search column and value, sent as empty strings while no
            // filter has been set.
            params.add(new BasicNameValuePair("sc", searchColumnName));
            params.add(new BasicNameValuePair("sw", searchColumnValue));
            Curl c = new Curl();
            try {
                ret = c.request(params);
                // On an IOException, ret stays "" and no rows come, so pageNum is not advanced and
                // a retry asks for the same page again.
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return new ApiGetUserSales(ret);
        }


        @Override
        protected void onPostExecute(ApiGetUserSales apiGetUserSales) {
            try {
                // Static field written by both list fragments, so it holds the count from
                // whichever load finished last.
                LoadMoreListView.serverlistCount = apiGetUserSales.count;

                ApiStaticData apiStaticData = TabMainForm.apiStaticData;

                // Rows go to the adapter of the fragment found in fragment2holder; if none is
                // found, the null reference throws and the catch logs it.
                ItemListFragment frag2 = (ItemListFragment) getFragmentManager()
                        .findFragmentById(R.id.fragment2holder);

                // A zero count or a missing sale array adds nothing and leaves pageNum unchanged.
                if (apiGetUserSales.count != 0) {
                    if (apiGetUserSales.saleData != null) {
                        for (ApiGetUserSales.SaleData sd : apiGetUserSales.saleData) {
                            // Each sale becomes display strings: sale id 57 shows as "#57;", the
                            // package id is replaced by its name from the static data, and the
                            // currency is appended to the price.
                            frag2.customListViewAdapter.add(new RowItem("#"+String.valueOf(sd.saleId) + ";", apiStaticData.packagesList.getPacketById(sd.packageId).packageName, sd.dateFrom, sd.dateEnd, sd.saleDateTime, String.valueOf(sd.salePrice)+" "+apiStaticData.provData.provCurrency,sd.imgId, sd.saleStatus, sd.saleStatusId));
                        }
                        // Within onPostExecute, the list's load-more state is ended only on this
                        // path, after rows were added.
                        pageNum++;
                        ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
                        ((LoadMoreListView) getListView()).onLoadMoreComplete();
                    }
                }
                // Попробуем спрятать ProgressBar
                progressBarTab.setVisibility(View.GONE);
                // Any exception thrown before this point is logged by the catch, which hides the
                // spinner too.
                alreadyRun = true;

                super.onPostExecute(apiGetUserSales);
            } catch (Exception e){
                // Если данных нет, не беда
                e.printStackTrace();
                // The null check matters here because the failure may have come from
                // progressBarTab being unset.
                if (progressBarTab != null) progressBarTab.setVisibility(View.GONE);
            }
        }

        /**
         * On cancel the list still ends its load-more state, since onPostExecute does not run for
         * this task.
         */
        @Override
        protected void onCancelled() {
            ((LoadMoreListView) getListView()).onLoadMoreComplete();
        }

    }

}
