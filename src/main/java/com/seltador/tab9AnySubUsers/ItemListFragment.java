package com.seltador.tab9AnySubUsers;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.seltador.Curl;
import com.seltador.Functions;
import com.seltador.R;
import com.seltador.TabMainForm;
import com.seltador.apiResponse.ApiViewAnyUser;
import com.seltador.tab8subusers.BanansDlg;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Любой пользователь: поиск по логину (apiViewAnyUser), найденная страница показывается в WebView
 */
public class ItemListFragment extends Fragment {

    public WebView webview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tab9_loadmore, container, false);
        webview = (WebView) v.findViewById(R.id.webview);
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.tab91) {
            new BanansDlg().show(getActivity().getSupportFragmentManager(), getString(R.string.banansDlgId));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void search(String columnName, String columnValue) {
        new LoadDataTask().execute(columnName, columnValue);
    }

    public class LoadDataTask extends AsyncTask<String, Void, ApiViewAnyUser> {

        @Override
        protected ApiViewAnyUser doInBackground(String... args) {
            String ret = "";
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("apiAction", "apiViewAnyUser"));
            params.add(new BasicNameValuePair("sessionId", TabMainForm.apiLogin.sessionId));
            params.add(new BasicNameValuePair("userId", String.valueOf(TabMainForm.apiLogin.userData.userId)));
            params.add(new BasicNameValuePair("sc", args[0]));
            params.add(new BasicNameValuePair("sw", args[1]));
            Curl c = new Curl();
            try {
                ret = c.request(params);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return new ApiViewAnyUser(ret);
        }

        @Override
        protected void onPostExecute(ApiViewAnyUser apiViewAnyUser) {
            super.onPostExecute(apiViewAnyUser);
            if (apiViewAnyUser.responseCode != 1) {
                Functions.showErrorMsg(webview, getString(R.string.errorTitle), apiViewAnyUser.errorMessage);
            } else {
                webview.loadDataWithBaseURL(null, apiViewAnyUser.html, "text/html", "UTF-8", null);
            }
        }
    }
}
