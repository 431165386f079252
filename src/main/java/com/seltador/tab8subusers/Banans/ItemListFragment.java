/*
 * Shows sub-user bans page by page; each row gives login, server IP and ban date. onCreate reads
 * the page size, installs an empty adapter and starts LoadDataTask for page 1. Once the view
 * exists, LoadMoreListView's end-of-list callback starts further tasks. Each task sends
 * apiGetBanans with session, user id, pageNum and pageRows, appends the returned rows and stores
 * the server's total. The list uses that total to stop asking for pages.
 */
package com.seltador.tab8subusers.Banans;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.seltador.Curl;
import com.seltador.LinesAdapter;
import com.seltador.LoadMoreListView;
import com.seltador.R;
import com.seltador.TabMainForm;
import com.seltador.apiResponse.ApiGetBanans;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Баны подпользователей (apiGetBanans) постранично: логин, IP сервера, дата бана
 */
public class ItemListFragment extends ListFragment {

    public LinesAdapter<ApiGetBanans.Banans> customListViewAdapter;
    public ProgressBar progressBarTab;
    /**
     * Next page to request, starting at 1. It advances only after Curl returned a reply, so a
     * failed request asks for the same page next time.
     */
    private int pageNum = 1;
    private int pageSize = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page size comes from the mySubUsersPageSize string, which must hold a whole number.
        pageSize = Integer.parseInt(getString(R.string.mySubUsersPageSize));
        customListViewAdapter = new LinesAdapter<ApiGetBanans.Banans>(getActivity(), R.layout.tab8_banans_list_item,
                new ArrayList<ApiGetBanans.Banans>()) {
            @Override
            protected String[] lines(ApiGetBanans.Banans item) {
                return new String[]{item.userLogin, item.serverIp, item.banDateTime};
            }
        };
        setListAdapter(customListViewAdapter);
        // Page 1 is requested before any view exists, which is why onPreExecute checks
        // progressBarTab for null.
        new LoadDataTask().execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tab8_banans_loadmore, container, false);
        progressBarTab = (ProgressBar) v.findViewById(R.id.progressBarTab);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The load-more listener can be set only once the list view exists; until then only the
        // page started in onCreate loads.
        super.onViewCreated(view, savedInstanceState);
        ((LoadMoreListView) getListView()).setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            public void onLoadMore() {
                new LoadDataTask().execute();
            }
        });
    }

    public class LoadDataTask extends AsyncTask<Void, Void, ApiGetBanans> {

        @Override
        protected void onPreExecute() {
            if (progressBarTab != null) {
                progressBarTab.setVisibility(View.VISIBLE);
            }
            super.onPreExecute();
        }

        @Override
        protected ApiGetBanans doInBackground(Void... param) {
            String ret = "";
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("apiAction", "apiGetBanans"));
            params.add(new BasicNameValuePair("sessionId", TabMainForm.apiLogin.sessionId));
            params.add(new BasicNameValuePair("userId", String.valueOf(TabMainForm.apiLogin.userData.userId)));
            params.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
            params.add(new BasicNameValuePair("pageRows", String.valueOf(pageSize)));
            Curl c = new Curl();
            try {
                ret = c.request(params);
                pageNum++;
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return new ApiGetBanans(ret);
        }

        @Override
        protected void onPostExecute(ApiGetBanans apiGetBanans) {
            try {
                // Set before onLoadMoreComplete copies it into this list's own limit. For example,
                // a count of 45 with 20 rows shown lets the list ask for another page.
                LoadMoreListView.serverlistCount = apiGetBanans.count;
                // Rows are appended, and the list is freed to ask for the next page, only when the
                // reply holds a ban list.
                if (apiGetBanans.banans != null) {
                    customListViewAdapter.addAll(apiGetBanans.banans);
                    ((LoadMoreListView) getListView()).onLoadMoreComplete();
                }
                // The tab progress bar is hidden whether or not rows came back.
                progressBarTab.setVisibility(View.GONE);
                super.onPostExecute(apiGetBanans);
            } catch (Exception e) {
            }
        }
    }
}
