/*
 * Shows a paged, searchable and sortable list of sub-users fetched from the server, and opens a
 * new TabMainForm acting as a chosen sub-user. LoadDataTask builds its request from the fragment's
 * shared page number, page size, search and order fields, sends it through Curl, and on success
 * appends RowItems to the adapter and advances pageNum. refreshListView, search and sort cancel
 * the current load, clear the adapter and reset pageNum to 1 before starting a new load. The
 * list's load-more callback asks for the next page without clearing. A row click runs
 * getSubUserData, which fetches that user's data and starts TabMainForm with it.
 */
package com.seltador.tab8subusers;

import android.content.Intent;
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
import com.seltador.Functions;
import com.seltador.R;
import com.seltador.TabMainForm;
import com.seltador.apiResponse.ApiGetSubUsersList;
import com.seltador.apiResponse.ApiGetUserData;
import com.seltador.apiResponse.ApiLogin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ItemListFragment extends ListFragment {

    public CustomListViewAdapter customListViewAdapter;
    public ProgressBar progressBarTab;

    /**
     * Page number sent with the next request; it starts at 1 and grows only after a non-empty page
     * has been added.
     */
    private int pageNum = 1;
    /**
     * The newest load; refresh, search and sort cancel it, so a page asked for before them is
     * neither added to the cleared list nor counted.
     */
    private AsyncTask<Void, Void, ApiGetSubUsersList> ldt;
    /**
     * Rows per page, parsed from a string resource in onCreate; a non-numeric resource makes
     * Integer.parseInt throw there.
     */
    private int pageSize = 0;
    /**
     * The search and order fields below go with every request; the order defaults to column
     * firstEnd, ascending.
     */
    public String searchColumnName = "";
    public String searchColumnValue = "";
    public String orderColumnName = "firstEnd";
    public String orderColumnValue = "asc";

    public AddorMoveUserDlg addorMoveUserDlg;

    /**
     * Set after a load or user-data task succeeds, so a view recreated later starts with the
     * progress bar hidden.
     */
    private Boolean alreadyRun = false;
    /**
     * Stops a second row click from starting another getSubUserData while one is running;
     * onPostExecute clears it whether or not the launch worked.
     */
    private Boolean gettingUserData = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        pageSize = Integer.parseInt(getString(R.string.mySubUsersPageSize));
        addorMoveUserDlg = new AddorMoveUserDlg();

        ArrayList<RowItem> rowItems = new ArrayList<RowItem>();

        customListViewAdapter = new CustomListViewAdapter(getActivity(), R.layout.tab8_list_item, rowItems);

        setListAdapter(customListViewAdapter);

        // The first load starts before any view exists, so progressBarTab may still be null here,
        // which onPreExecute checks.
        ldt = new LoadDataTask().execute();
    }

    public void refreshListView() {
        // cancel(false) lets a running doInBackground finish, but its result then goes to
        // onCancelled instead of onPostExecute.
        ldt.cancel(false);
        customListViewAdapter.clear();

        pageNum = 1;
        ldt = new LoadDataTask().execute();
    }

    public void search(String columnName, String columnValue) {
        ldt.cancel(false);
        customListViewAdapter.clear();

        pageNum = 1;
        searchColumnName = columnName;
        searchColumnValue = columnValue;
        // Empty order arguments make the LoadDataTask constructor keep the current order fields.
        ldt = new LoadDataTask(columnName, columnValue, "", "").execute();
    }

    public void sort(String columnName) {
        ldt.cancel(false);
        customListViewAdapter.clear();

        pageNum = 1;

        // Each call flips the direction whatever the column: from the default "asc" the first sort
        // sends "desc", the next one "asc".
        if (orderColumnValue == "desc") {
            orderColumnValue = "asc";
        } else {
            orderColumnValue = "desc";
        }
        // Empty search arguments keep the current search, so a sort stays inside the active
        // filter.
        ldt = new LoadDataTask("", "", columnName, orderColumnValue).execute();
    }

    // Implement our menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;

        switch (item.getItemId()) {
            case R.id.tab81:
                Bundle bundle1 = new Bundle();
                bundle1.putString("dlgName", "addUser");
                addorMoveUserDlg.setArguments(bundle1);
                // The same dialog instance is reused; its arguments are replaced before each show
                // to choose add or move mode.
                addorMoveUserDlg.show(getActivity().getSupportFragmentManager(), getString(R.string.addUserDlgId));
                retValue = true;
                break;
            case R.id.tab82:
                Bundle bundle2 = new Bundle();
                bundle2.putString("dlgName", "moveUser");
                addorMoveUserDlg.setArguments(bundle2);
                addorMoveUserDlg.show(getActivity().getSupportFragmentManager(), getString(R.string.moveUserDlgId));
                retValue = true;
                break;
            case R.id.tab83:
                refreshListView();
                retValue = true;
                break;
            case R.id.tab84:
                Functions.showInfo(getView(), "Пояснение", getString(R.string.infoSubUsers));
                retValue = true;
                break;
            case R.id.tab85:
                Functions.showInfo(getView(), "Вознаграждение", getString(R.string.rewardSubUsers));
                retValue = true;
                break;
            case R.id.tab861:
                sort("userLogin");
                retValue = true;
                break;
            case R.id.tab862:
                sort("userEmail");
                retValue = true;
                break;
            case R.id.tab863:
                sort("groupId");
                retValue = true;
                break;
            case R.id.tab864:
                sort("firstEnd");
                retValue = true;
                break;

            default:
                retValue = super.onOptionsItemSelected(item);
        }

        return retValue;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The retained instance keeps its fields, adapter and task reference across configuration
        // changes; onCreate does not run again, only the view is rebuilt.
        setRetainInstance(true);

        View v = inflater.inflate(R.layout.tab8_loadmore, null);
        progressBarTab = (ProgressBar) v.findViewById(R.id.progressBarTab);

        // Hides the bar on a rebuilt view once data has loaded, since no task is running to hide
        // it.
        if (alreadyRun) {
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
        // The static flag is reset before refreshing so that one change triggers only one reload.
        if (TabMainForm.subUserWasChanged) {
            TabMainForm.subUserWasChanged = false;
            refreshListView();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((LoadMoreListView) getListView()).setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            public void onLoadMore() {
                // Starts the next page with the current search and order fields; the previous task
                // is not cancelled here.
                ldt = new LoadDataTask().execute();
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
        super.onListItemClick(listView, view, position, id);

        // Takes the row from the fragment in the holder, not from this, which gives the same
        // adapter when this fragment sits in that holder.
        ItemListFragment frag8 = (ItemListFragment) getFragmentManager().findFragmentById(R.id.fragment8holder);
        RowItem row = frag8.customListViewAdapter.getItem(position);
        if (!gettingUserData) {
            gettingUserData = true;
            // Keeps the current login in apiLoginBackUp before the app switches to the sub-user.
            TabMainForm.apiLoginBackUp = TabMainForm.apiLogin;

            new getSubUserData(row.subUserId).execute();
        }
    }

    /**
     * Fetches one sub-user's data with the current session and opens TabMainForm as that user.
     */
    public class getSubUserData extends AsyncTask<Void, Void, ApiGetUserData> {
        private int userId = 0;

        public getSubUserData(int subUserId) {
            this.userId = subUserId;
        }

        @Override
        protected void onPreExecute() {
            if (progressBarTab != null) {
                progressBarTab.setVisibility(View.VISIBLE);
            }
            super.onPreExecute();
        }

        protected ApiGetUserData doInBackground(Void... param) {
            if (this.isCancelled()) return null;

            ApiLogin apiLogin = TabMainForm.apiLogin;
            String ret = "";

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("apiAction", "apiGetUserData"));
            params.add(new BasicNameValuePair("sessionId", apiLogin.sessionId));
            params.add(new BasicNameValuePair("userId", String.valueOf(this.userId)));

            Curl c = new Curl();
            try {
                // On an exception ret stays "" and is still handed to ApiGetUserData.
                ret = c.request(params);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return new ApiGetUserData(ret);
        }

        @Override
        protected void onPostExecute(ApiGetUserData apiGetSubUsersData) {
            try {
                // The new login keeps the current session id and dateTime but carries the
                // sub-user's data, with responseCode fixed at 1.
                ApiLogin apiLogin = new ApiLogin();
                apiLogin.responseCode = 1;
                apiLogin.sessionId = TabMainForm.apiLogin.sessionId;
                apiLogin.userData = apiGetSubUsersData;
                apiLogin.dateTime = TabMainForm.apiLogin.dateTime;

                Intent intent = new Intent(getView().getContext(), TabMainForm.class);
                intent.putExtra("ApiLogin", apiLogin);
                intent.putExtra("ApiStaticData", TabMainForm.apiStaticData);
                intent.putExtra("subUser", "1");
                startActivity(intent);
                progressBarTab.setVisibility(View.GONE);
                alreadyRun = true;
                super.onPostExecute(apiGetSubUsersData);
            } catch (Exception e) {
                e.printStackTrace();
                if (progressBarTab != null) progressBarTab.setVisibility(View.GONE);
            }

            gettingUserData = false;
        }

        @Override
        protected void onCancelled() {
            ((LoadMoreListView) getListView()).onLoadMoreComplete();
        }
    }

    public class LoadDataTask extends AsyncTask<Void, Void, ApiGetSubUsersList> {

        public LoadDataTask() {
            super();
        }


        /**
         * An empty name argument leaves that pair of fragment fields as they are; a non-empty one
         * replaces both name and value, and the change lasts for later plain loads.
         */
        public LoadDataTask(String searchColumnName, String searchColumnValue, String orderColumnName, String orderColumnValue) {
            super();

            if (searchColumnName != "") {
                ItemListFragment.this.searchColumnName = searchColumnName;
                ItemListFragment.this.searchColumnValue = searchColumnValue;
            }
            if (orderColumnName != "") {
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

        protected ApiGetSubUsersList doInBackground(Void... param) {
            if (this.isCancelled()) return null;

            ApiLogin apiLogin = TabMainForm.apiLogin;
            String ret = "";

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("apiAction", "apiGetSubUsersList"));
            params.add(new BasicNameValuePair("sessionId", apiLogin.sessionId));
            params.add(new BasicNameValuePair("userId", String.valueOf(apiLogin.userData.userId)));
            params.add(new BasicNameValuePair("orderColumn", orderColumnName));
            params.add(new BasicNameValuePair("orderWay", orderColumnValue));
            // pageNum is read on the background thread when the request is built, so the page sent
            // is the one current at that moment.
            params.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
            params.add(new BasicNameValuePair("pageRows", String.valueOf(pageSize)));
            params.add(new BasicNameValuePair("sc", searchColumnName));
            params.add(new BasicNameValuePair("sw", searchColumnValue));

            Curl c = new Curl();
            try {
                ret = c.request(params);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return new ApiGetSubUsersList(ret);
        }

        @Override
        protected void onPostExecute(ApiGetSubUsersList apiGetSubUsersList) {
            try {
                // The server's total row count is kept in a static field of LoadMoreListView.
                LoadMoreListView.serverlistCount = apiGetSubUsersList.count;
                ItemListFragment frag8 = (ItemListFragment) getFragmentManager().findFragmentById(R.id.fragment8holder);


                // A zero count or a missing list adds nothing, leaves pageNum as it is and skips
                // onLoadMoreComplete.
                if ((apiGetSubUsersList.count != 0) && (apiGetSubUsersList.subUserData != null)) {
                    for (ApiGetSubUsersList.SubUserData sd : apiGetSubUsersList.subUserData) {
                        String strFirstEnd;
                        // "-1" maps to a fixed label; any other value gets a day suffix, e.g. "5"
                        // becomes "5 дн.".
                        if (sd.firstEnd.equals("-1")) {
                            strFirstEnd = "нет работающих";
                        } else {
                            strFirstEnd = sd.firstEnd + " дн.";
                        }

                        // Display lines: "#" plus the id (userId 42 gives "#42"), login with the
                        // password in brackets, parent comment, the firstEnd text, and balance
                        // plus the provider currency.
                        frag8.customListViewAdapter.add(new RowItem("#" + String.valueOf(sd.userId), sd.userLogin + " [ " + sd.userPasswd + " ]", sd.commentsParent, strFirstEnd, String.valueOf(sd.userBalance) + " " + TabMainForm.apiStaticData.provData.provCurrency, sd.userId, sd.edwsNumcon, sd.serverId, sd.groupId, sd.userEmail, sd.userBalance, sd.userLogin, sd.userPasswd, sd.commentsParent));
                    }


                    // Advanced only after rows were added, so the next load-more asks for the
                    // following page.
                    pageNum++;
                    ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
                    ((LoadMoreListView) getListView()).onLoadMoreComplete();
                }

                progressBarTab.setVisibility(View.GONE);
                alreadyRun = true;

                super.onPostExecute(apiGetSubUsersList);
            } catch (Exception e) {
                e.printStackTrace();
                if (progressBarTab != null) progressBarTab.setVisibility(View.GONE);
            }

        }

        @Override
        protected void onCancelled() {
            ((LoadMoreListView) getListView()).onLoadMoreComplete();
        }

    }

}
