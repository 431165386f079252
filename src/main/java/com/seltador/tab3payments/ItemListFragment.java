/*
 * Shows the user's payments as a paged list that grows on demand. onCreate builds an empty adapter
 * and starts the first LoadDataTask. Each task sends page, size, filter and sort to the server
 * through Curl, then on the UI thread appends the payments as RowItem objects and advances
 * pageNum. refreshListView, search and the sort menu items cancel the current task, clear the list
 * and restart from page 1, while the list's load-more callback fetches the next page. The options
 * menu also opens one shared dialog in a fund-balance or find-payment mode.
 */
package com.seltador.tab3payments;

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
import com.seltador.apiResponse.ApiGetUserPayments;
import com.seltador.apiResponse.ApiLogin;
import com.seltador.apiResponse.ApiStaticData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ItemListFragment  extends ListFragment {

    public CustomListViewAdapter customListViewAdapter;
    /**
     * One static dialog serves both the fund-balance and the find-payment menu items; its
     * arguments are replaced before each show.
     */
    public static FundBalanceDlg fundBalanceDlg;
    public ProgressBar progressBarTab;

    /**
     * Filter and sort settings sent with every request; the default lists the highest payment ids
     * first, and the four-argument task constructor overwrites them.
     */
    public String searchColumnName = "";
    public String searchColumnValue = "";
    public String orderColumnName = "paymentId";
    public String orderColumnValue = "desc";
    private int pageNum = 1;
    private int pageSize = 0;
    /**
     * Set after a load completes, so a rebuilt view of this retained fragment starts with its
     * spinner hidden.
     */
    private Boolean alreadyRun = false;
    /**
     * The newest load; refresh, search and sort cancel it, so a page asked for before them is
     * neither added to the cleared list nor counted.
     */
    private LoadDataTask ldt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // A non-numeric page-size string throws here; "20" makes each request ask for 20 rows.
        pageSize = Integer.parseInt(getString(R.string.myPaymentsPageSize));
        fundBalanceDlg = new FundBalanceDlg();

        // The first load starts before any view exists, which is why onPreExecute checks
        // progressBarTab for null.
        final ArrayList<RowItem> rowItems = new ArrayList<RowItem>();
        customListViewAdapter = new CustomListViewAdapter(this.getActivity(), R.layout.tab3_list_item, rowItems);
        setListAdapter(customListViewAdapter);
        ldt = new LoadDataTask();
        ldt.execute();
    }

    public void refreshListView(){
        // cancel(false) lets a running request finish, but Android sends that task to onCancelled
        // rather than onPostExecute.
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
        // Empty order arguments keep the current sort column and direction.
        ldt = new LoadDataTask(columnName, columnValue, "","");
        ldt.execute();
    }

    public void sort(String columnName){
        ldt.cancel(false);
        customListViewAdapter.clear();
        pageNum = 1;

        // The direction flips on every call, whatever the column: pressing the date item twice
        // from the default "desc" gives "asc", then "desc".
        if (orderColumnValue == "desc"){
            orderColumnValue = "asc";
        }
        else{
            orderColumnValue = "desc";
        }

        // Empty search arguments keep any active filter in force while re-sorting.
        ldt = new LoadDataTask("","", columnName, orderColumnValue);
        ldt.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // One Bundle serves both dialog items; "dlgName" is set to "fundBalance" or "findPayment"
        // to match the item pressed.
        final Bundle args = new Bundle();
        switch (item.getItemId()) {
            case R.id.tab31:
                args.putString("dlgName", "fundBalance");
                fundBalanceDlg.setArguments(args);
                fundBalanceDlg.show(getActivity().getSupportFragmentManager(), getString(R.string.fundBalanceDlgId));
                break;
            case R.id.tab32:
                args.putString("dlgName", "findPayment");
                fundBalanceDlg.setArguments(args);
                fundBalanceDlg.show(getActivity().getSupportFragmentManager(), getString(R.string.fundBalanceDlgId));
                break;
            case R.id.tab33:
                refreshListView();
                break;
            case R.id.tab341:
                // Each sort item passes its column name; pressing the same item again reverses the
                // order.
                sort("paymentId");
                break;
            case R.id.tab342:
                sort("paymentSystemName");
                break;
            case R.id.tab343:
                sort("paymentSystemPaymentId");
                break;
            case R.id.tab344:
                sort("paymentDateTime");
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


        View v = inflater.inflate(R.layout.tab3_loadmore, null);

        progressBarTab = (ProgressBar) v.findViewById(R.id.progressBarTab);
        if (alreadyRun){
            progressBarTab.setVisibility(View.GONE);
        }
        return v;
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
                // The no-argument constructor keeps the filter and sort, so this asks for the next
                // pageNum under the current settings.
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
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // Clicks only reach the base class; no dialog opens for a payment row.
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Loads one page of payments: the network call runs in the background, and onPostExecute
     * appends rows on the UI thread.
     */
    public class LoadDataTask extends AsyncTask<Void, Void, ApiGetUserPayments> {

        public LoadDataTask(){

        }

        /**
         * search passes empty order arguments and sort passes empty search arguments, so each call
         * changes only its own pair of fields.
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
            // The first task runs from onCreate, before onCreateView has set the spinner.
            if (progressBarTab != null) {
                progressBarTab.setVisibility(View.VISIBLE);
            }
            super.onPreExecute();
        }

        @Override
        protected ApiGetUserPayments doInBackground(Void... param) {
            // A task cancelled before it runs returns null, and Android does not pass a cancelled
            // task's result to onPostExecute.
            if (this.isCancelled()) {
                return null;
            }

            // TabMainForm.apiLogin must already hold a session and user data; its fields are read
            // without a null check.
            ApiLogin apiLogin = TabMainForm.apiLogin;

            String ret = "";
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("apiAction", "apiGetUserPayments"));
            params.add(new BasicNameValuePair("sessionId", apiLogin.sessionId));
            params.add(new BasicNameValuePair("userId", String.valueOf(apiLogin.userData.userId)));
            params.add(new BasicNameValuePair("orderColumn", orderColumnName));
            params.add(new BasicNameValuePair("orderWay", orderColumnValue));
            params.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
            params.add(new BasicNameValuePair("pageRows", String.valueOf(pageSize)));
            // "sc" and "sw" carry the search column and value, sent as empty strings until a
            // search sets them.
            params.add(new BasicNameValuePair("sc", searchColumnName));
            params.add(new BasicNameValuePair("sw", searchColumnValue));
            Curl c = new Curl();
            try {
                ret = c.request(params);
                // pageNum is advanced only when the page's rows are added. After a failure the
                // same page is requested again.
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return new ApiGetUserPayments(ret);
        }


        @Override
        protected void onPostExecute(final ApiGetUserPayments apiGetUserPayments) {
            try {
                // Static field shared with the tickets list, so it holds the count of whichever
                // load finished last.
                LoadMoreListView.serverlistCount = apiGetUserPayments.count;

                // Rows go to the fragment found in fragment3holder; if none is found, the null
                // reference throws into the catch.
                ItemListFragment frag3 = (ItemListFragment) getFragmentManager()
                        .findFragmentById(R.id.fragment3holder);

                ApiStaticData apiStaticData = TabMainForm.apiStaticData;


                // A zero count or a missing payment array adds nothing and leaves pageNum
                // unchanged.
                if (apiGetUserPayments.count != 0) {
                    if (apiGetUserPayments.paymentData != null) {
                        for (ApiGetUserPayments.PaymentData sd : apiGetUserPayments.paymentData) {
                            // For payment 12 with system payment id A7, the lines read "#12;", the
                            // system name plus " (#A7)", the amount plus currency, the date-time
                            // plus ";", and the status text.
                            frag3.customListViewAdapter.add(new RowItem("#" + String.valueOf(sd.paymentId) + ";", apiStaticData.paymentSystemsList.getPaymentSystemById(sd.paymentSystemId).paymentSystemName + " (#" + sd.paymentSystemPaymentId + ")", String.valueOf(sd.paymentAmount) + " " + apiStaticData.provData.provCurrency, sd.paymentDateTime + ";", sd.statusText, sd.imgId));
                        }
                        pageNum++;
                        ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
                        ((LoadMoreListView) getListView()).onLoadMoreComplete();
                    }
                }
                // Попробуем спрятать ProgressBar
                progressBarTab.setVisibility(View.GONE);
                // Because of the catch below, any failure before this line leaves alreadyRun false;
                // the catch logs it and hides the spinner.
                alreadyRun = true;

                super.onPostExecute(apiGetUserPayments);
            } catch (Exception e){
            // Если данных нет, не беда
                e.printStackTrace();
                // The null check matters because the failure may have come from progressBarTab
                // being unset.
                if (progressBarTab != null) progressBarTab.setVisibility(View.GONE);
            }
            }

        /**
         * The list's load-more state still ends when a task is cancelled, since onPostExecute is
         * skipped.
         */
        @Override
        protected void onCancelled() {
            ((LoadMoreListView) getListView()).onLoadMoreComplete();
        }

    }


}
