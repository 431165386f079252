package com.seltador;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Общие функции для форм
 */
public class Functions {

    /**
     * Получает идентификатор ресурса по его имени
     * @param name имя которое передаем
     * @param context активити в которой лежат ресурсы
     * @return возвращаем идентификатор ресурса
     */
    public static int getResourceInt(String name, Context context) {
        // Looks the name up only among "id" resources in the application's own package.
        int nameResourceID = context.getResources()
                .getIdentifier(name, "id", context.getApplicationInfo().packageName);
        // getIdentifier returns 0 when nothing is found, so an unknown name fails fast instead of
        // returning an invalid id.
        if (nameResourceID == 0) {
            throw new IllegalArgumentException("No resource string found with name " + name);
        } else {
            return nameResourceID;
        }
    }

    /**
     * Возвращает строковый ресурс по идентификатору
     * @param resId идентификатор ресурса
     * @return строка ресурса по идентификатору
     */
    public static String getStringResourceById(int resId) {
        // Relies on TabMainForm having a context available, so this must not be called before that
        // form exists.
        return TabMainForm.getContext().getString(resId);
    }

    /**
     *  Общий метод для показа ошибочных сообщений
     * @param v вью
     * @param title наименования заголовка
     * @param body текст сообщения
     */
    public static void showErrorMsg(View v, String title, String body) {
        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());

        LayoutInflater inflater = (LayoutInflater) v.getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the AlertDialog becomes the view's container when
        // setView is called.
        LinearLayout view = (LinearLayout) inflater.
                inflate(R.layout.errordialog, null);

        final Button btnClose = (Button)view.findViewById(R.id.btnInTransferDlgClose);

        builder.setView(view);
        builder.setMessage(body).setCancelable(true).setTitle(title);
        final AlertDialog dlg = builder.create();
        // The listener is attached after create() so it can refer to the final dlg and dismiss it.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    /**
     * Общий метод для показа информационных сообщений
     * @param v вью
     * @param title наименования заголовка
     * @param body текст сообщения
     */
    public static void showInfo(View v, String title, String body) {
        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());

        LayoutInflater inflater = (LayoutInflater) v.getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout view = (LinearLayout) inflater.
                inflate(R.layout.infodialog, null);

        final TextView txtBody = (TextView) view.findViewById(R.id.txtInfo);
        final Button btnClose = (Button)view.findViewById(R.id.btnInTransferDlgClose);

        txtBody.setText(body);

        builder.setView(view);
        builder.setTitle(title);
        final AlertDialog dlg = builder.create();
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    /**
     * Возвращает строку сгенерированную через MD5
     * @param in вход сообщения, которое нужно захэшировать
     * @return возвращает захэшированное сообщение
     */
    public static String md5(String in) {
        MessageDigest digest;
        String ret = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.reset();
            // getBytes() uses the platform default charset, so non-ASCII input can hash
            // differently on another device.
            digest.update(in.getBytes());
            byte[] a = digest.digest();
            int len = a.length;
            // Each byte becomes two hex digits, so 16 MD5 bytes give a 32-character lowercase
            // string.
            StringBuilder sb = new StringBuilder(len << 1);
            for (int i = 0; i < len; i++) {
                // Masking with 0xf0 before the shift keeps a negative byte from sign-extending, so
                // 0xAB gives "a" and then "b".
                sb.append(Character.forDigit((a[i] & 0xf0) >> 4, 16));
                sb.append(Character.forDigit(a[i] & 0x0f, 16));
            }
            ret = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Returns null if MD5 is not available.
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Выключение кнопки
     * @param b объект которого выключаем
     */
    public static void disabledBtn(Button b) {
        b.setFocusable(false);
        b.setEnabled(false);
        b.setLongClickable(false);
        b.setClickable(false);
        b.setCursorVisible(false);
    }

    /**
     * Включение кнопки
     * @param b объект которого включаем
     */
    public static void enabledBtn(Button b) {
        b.setFocusable(true);
        b.setEnabled(true);
        b.setLongClickable(true);
        b.setClickable(true);
        b.setCursorVisible(true);
    }

    public static void disabledEditText(EditText et) {
        et.setEnabled(false);
    }

    public static void enabledEditText(EditText et) {
        et.setEnabled(true);
    }

    /**
     * Парсим xml
     * @param xpp       парсер
     * @param tagName   тег, на закрытии которого разбор прекращается
     * @param params    параметры
     * @return HashMap<String, String> набор значений
     */
    public static Map<String, String> parseXml(XmlPullParser xpp, String tagName, String params[]) {
        Map<String, String> ret = new HashMap<>();
        int pc = 0;

        try {
            boolean flag = false;
            int eventType = xpp.getEventType();
            // Stops at the end of the document, at the closing tagName, or once as many values as
            // params have been collected.
            while (eventType != XmlPullParser.END_DOCUMENT && !flag && params.length != pc) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        for (String p : params) {
                            if (xpp.getName().equals(p)) {
                                // Steps onto the text inside the matched tag; for an empty element
                                // getText() returns null and null is stored.
                                xpp.next();
                                ret.put(p, xpp.getText());
                                // A tag that appears twice is stored again and counted twice, so
                                // the loop can stop before every parameter has been seen.
                                pc++;
                                break;
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (xpp.getName().equals(tagName)) {
                            flag = true;
                        }
                        break;
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
        }

        return ret;
    }
}
