/*
 * Signs the user in and loads the static data before the main tabbed form opens. A tap on the
 * login button starts loginTask. It sends apiLogin with the typed login and password, then, only
 * if the reply's responseCode is 1, sends apiStaticData with the returned sessionId. When both
 * replies succeed they go to TabMainForm as intent extras; any other code or an IOException shows
 * an error text and the form stays. onCreate also stores the application context that Curl reads.
 */
package com.seltador;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.seltador.apiResponse.ApiLogin;
import com.seltador.apiResponse.ApiStaticData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Стартовая форма: вход (apiLogin), загрузка статических данных (apiStaticData) и переход на TabMainForm
 */
public class LoginForm extends Activity {

    /**
     * Set in onCreate and read by Curl through getContext, so it is null until this activity has
     * been created once.
     */
    private static Context appContext;
    private EditText loginEdit;
    private EditText passEdit;
    private Button loginBtn;
    private ProgressBar loginProgressBar;

    /**
     * Контекст приложения для запросов (Curl), доступен с первого экрана
     */
    public static Context getContext() {
        return appContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        setContentView(R.layout.login);

        loginEdit = (EditText) findViewById(R.id.loginEdit);
        passEdit = (EditText) findViewById(R.id.passEdit);
        loginBtn = (Button) findViewById(R.id.loginBtn);
        loginProgressBar = (ProgressBar) findViewById(R.id.loginProgressBar);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both texts are read on the UI thread and arrive as args[0] (login) and args[1]
                // (password).
                new loginTask().execute(loginEdit.getText().toString(), passEdit.getText().toString());
            }
        });
    }

    /**
     * Вход и загрузка статических данных; при ошибке показывается текст сервера, форма остаётся
     */
    private class loginTask extends AsyncTask<String, Void, String> {
        /**
         * Filled in doInBackground and used in onPostExecute only when doInBackground returned
         * null.
         */
        private ApiLogin apiLogin;
        private ApiStaticData apiStaticData;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The button stays disabled while the requests run, so further taps start no second
            // login; onPostExecute enables it again on both outcomes.
            Functions.disabledBtn(loginBtn);
            loginProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... args) {
            Curl c = new Curl();
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("apiAction", "apiLogin"));
                params.add(new BasicNameValuePair("userLogin", args[0]));
                params.add(new BasicNameValuePair("userPasswd", args[1]));
                apiLogin = new ApiLogin(c.request(params));
                // A returned string means failure: onPostExecute shows it and does not open the
                // main form, and apiStaticData is not requested.
                if (apiLogin.responseCode != 1) return apiLogin.errorMessage;
                // ApiLogin does not read the login from userData: it is the one that was typed.
                apiLogin.userData.userLogin = args[0];

                params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("apiAction", "apiStaticData"));
                params.add(new BasicNameValuePair("sessionId", apiLogin.sessionId));
                apiStaticData = new ApiStaticData(c.request(params));
                if (apiStaticData.responseCode != 1) return apiStaticData.errorMessage;
            } catch (IOException e) {
                // Any IOException from either request, network or HTTP status, ends here with the
                // generic connection message.
                return getString(R.string.ConnectError1);
            }
            // null tells onPostExecute that both replies had responseCode 1.
            return null;
        }

        @Override
        protected void onPostExecute(String error) {
            super.onPostExecute(error);
            Functions.enabledBtn(loginBtn);
            loginProgressBar.setVisibility(View.GONE);
            if (error != null) {
                Functions.showErrorMsg(loginBtn, getString(R.string.errorTitle), error);
                return;
            }
            Intent intent = new Intent(LoginForm.this, TabMainForm.class);
            // Both parsed responses travel as extras, so TabMainForm receives them instead of
            // asking the server again.
            intent.putExtra("ApiLogin", apiLogin);
            intent.putExtra("ApiStaticData", apiStaticData);
            startActivity(intent);
        }
    }
}
