package com.seltador;

import android.content.Context;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Запрос к серверу: пары уходят POST-ом (form-urlencoded, UTF-8) на serverURL, возвращается тело ответа
 */
public class Curl {

    /**
     * Отправляет запрос
     * @param params пары имя-значение, среди них apiAction
     * @return тело ответа сервера
     * @throws IOException если сервер недоступен или ответил ошибкой HTTP
     */
    public String request(List<NameValuePair> params) throws IOException {
        // The application context is kept by the start screen, so this works before TabMainForm exists.
        Context context = LoginForm.getContext();

        // Pairs are joined as name=value with '&' between them, and a null value is sent as empty.
        // For example, a=1 and b=null give "a=1&b=".
        StringBuilder body = new StringBuilder();
        for (NameValuePair pair : params) {
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
        }
        // The length is counted in UTF-8 bytes, not characters, because fixed-length streaming
        // must match the byte count sent.
        byte[] data = body.toString().getBytes("UTF-8");

        HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.serverURL)).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("User-Agent", context.getString(R.string.httpUserAgent));
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Content-Length is fixed up front, so exactly data.length bytes have to be written
            // below.
            connection.setFixedLengthStreamingMode(data.length);
            OutputStream out = connection.getOutputStream();
            out.write(data);
            out.close();

            // Any status other than 200 surfaces as an IOException, the same as a network failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream ret = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                ret.write(buf, 0, n);
            }
            in.close();
            // All bytes are collected before decoding, so a multi-byte character split across
            // reads stays whole.
            return ret.toString("UTF-8");
        } finally {
            // Runs both after a normal return and after an exception.
            connection.disconnect();
        }
    }
}
