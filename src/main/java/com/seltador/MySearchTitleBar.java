/*
 * Search toolbar that, inside a TabMainForm, offers a column picker and a text field and runs a
 * search on the current tab's list fragment. Each constructor casts the host context to
 * TabMainForm, then calls initView. initView inflates the layout, fills the spinner with columns
 * chosen by curTab and installs an Enter-key handler. On Enter the handler reads curTab again,
 * finds that tab's fragment by its holder id, and passes it the chosen column id and the typed
 * text.
 */
package com.seltador;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import com.seltador.tab2tickets.ItemListFragment;
import com.seltador.tab2tickets.SpinAdapter;

import java.util.ArrayList;

/**
 * Мой класс основной тулбара для поиска
 */
public class MySearchTitleBar extends FrameLayout {

    /**
     * Host activity whose curTab both initView and the key listener read; a context that is not a
     * TabMainForm makes the constructor throw ClassCastException.
     */
    private TabMainForm tabMainForm;
    private EditText editTextSearchValue;
    private Spinner spinnerSearchColumn;

    public MySearchTitleBar(Context context) {
        super(context);
        tabMainForm = (TabMainForm) context;
        initView(context);
    }

    public MySearchTitleBar(Context context, AttributeSet attrs) {
        // Passes defStyle 0, so this two-argument form applies no default style attribute.
        super(context, attrs, 0);
        tabMainForm = (TabMainForm) context;
        initView(context);
    }

    public MySearchTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        tabMainForm = (TabMainForm) context;
        initView(context);
    }

    /**
     * Инициализация бара
     * @param context   контекст
     */
    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as the root attaches the layout to the bar, so v is the bar itself
        // and the spinner already has layout params that can be resized below.
        View v = inflater.inflate(R.layout.searchbarlayout, this);

        editTextSearchValue = (EditText) v.findViewById(R.id.editTextSearchValue);
        spinnerSearchColumn = (Spinner) v.findViewById(R.id.spinnerSearchColumn);

        // Each SpinnerDataList pairs a column id, which is sent to search, with the short label
        // shown in the spinner; the order of adds is the display order, and the first entry starts
        // selected.
        ArrayList<SpinnerDataList> sdata = new ArrayList<>();
        SpinnerDataList sdl = new SpinnerDataList();

        // curTab picks both the columns offered and the spinner width, in raw pixels because
        // LayoutParams.width takes pixels; a value with no case leaves the list empty and keeps
        // the width from the layout.
        switch (tabMainForm.curTab) {
            case 1:
                spinnerSearchColumn.getLayoutParams().width = 200;
                sdl.setId("saleId");
                sdl.setName("№");
                sdata.add(sdl);
                // A new object is needed for every entry, because the list holds references and
                // reusing sdl would change the entry already added.
                sdl = new SpinnerDataList();
                sdl.setId("packageName");
                sdl.setName("Пакет");
                sdata.add(sdl);
                break;
            case 2:
                spinnerSearchColumn.getLayoutParams().width = 390;
                sdl.setId("paymentId");
                sdl.setName("№");
                sdata.add(sdl);
                sdl = new SpinnerDataList();
                sdl.setId("paymentSystemPaymentId");
                sdl.setName("№ в плат.");
                sdata.add(sdl);
                break;
            case 3:
                spinnerSearchColumn.getLayoutParams().width = 280;
                sdl.setId("intransferId");
                sdl.setName("№");
                sdata.add(sdl);
                SpinnerDataList sdl1 = new SpinnerDataList();
                sdl1.setId("fromUserLogin");
                sdl1.setName("От кого");
                sdata.add(sdl1);
                sdl = new SpinnerDataList();
                sdl.setId("toUserLogin");
                sdl.setName("Кому");
                sdata.add(sdl);
                break;
            case 4:
                // The spinner is hidden but still gets the single logMessage entry, so
                // getSelectedItem in the key handler returns it and logs are searched by message.
                spinnerSearchColumn.setVisibility(GONE);
                spinnerSearchColumn.getLayoutParams().width = 500;
                sdl.setId("logMessage");
                sdl.setName("Сообщение");
                sdata.add(sdl);
                break;
            case 7:
                spinnerSearchColumn.getLayoutParams().width = 300;
                // The empty id goes with the label for searching all columns; how an empty column
                // is treated is left to the tab's search method.
                sdl.setId("");
                sdl.setName("Везде");
                sdata.add(sdl);
                SpinnerDataList sdl2 = new SpinnerDataList();
                sdl2.setId("userId");
                sdl2.setName("№");
                sdata.add(sdl2);
                SpinnerDataList sdl3 = new SpinnerDataList();
                sdl3.setId("userLogin");
                sdl3.setName("Логин");
                sdata.add(sdl3);
                SpinnerDataList sdl4 = new SpinnerDataList();
                sdl4.setId("userPasswd");
                sdl4.setName("Пароль");
                sdata.add(sdl4);
                SpinnerDataList sdl5 = new SpinnerDataList();
                sdl5.setId("userEmail");
                sdl5.setName("Email");
                sdata.add(sdl5);
                SpinnerDataList sdl6 = new SpinnerDataList();
                sdl6.setId("commentsParent");
                sdl6.setName("Комент.");
                sdata.add(sdl6);
                break;
            case 8:
                // Все подчиненные: поиск только по логину, выбор колонки скрыт
                spinnerSearchColumn.setVisibility(GONE);
                // No entries are added, so the spinner has no selected item; the Enter handler for
                // this tab names its column itself.
                break;
        }

        SpinAdapter adapter = new SpinAdapter(v.getContext(),
                android.R.layout.simple_spinner_item, sdata);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSearchColumn.setAdapter(adapter);

        // Making the field focusable in touch mode lets requestFocus take effect at once, so the
        // user can type without tapping the field first.
        editTextSearchValue.setFocusableInTouchMode(true);
        editTextSearchValue.requestFocus();

        editTextSearchValue.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Checking ACTION_DOWN makes one Enter press run the search once, not a second
                // time on key release.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    switch (tabMainForm.curTab) {
                        case 1:
                            // Тикеты
                            ItemListFragment frag2 = (ItemListFragment) tabMainForm.
                                    getSupportFragmentManager().findFragmentById(R.id.fragment2holder);
                            // The adapter is cleared first so rows from the previous search do not
                            // stay in the list.
                            frag2.customListViewAdapter.clear();
                            // Each star typed by the user becomes a % wildcard, e.g. ab*c is sent
                            // as ab%c.
                            frag2.search(((SpinnerDataList) spinnerSearchColumn.getSelectedItem()).
                                    getId(), editTextSearchValue.getText().toString().
                                    replace("*", "%"));
                            return true;
                        case 2:
                            // Платежи
                            com.seltador.tab3payments.ItemListFragment frag3 = (com.seltador.tab3payments.ItemListFragment) tabMainForm.
                                    getSupportFragmentManager().findFragmentById(R.id.fragment3holder);
                            frag3.customListViewAdapter.clear();
                            frag3.search(((SpinnerDataList) spinnerSearchColumn.getSelectedItem()).
                                    getId(), editTextSearchValue.getText().toString().
                                    replace("*", "%"));
                            return true;
                        case 3:
                            com.seltador.tab4inTransfers.ItemListFragment frag4 = (com.seltador.tab4inTransfers.ItemListFragment) tabMainForm.
                                    getSupportFragmentManager().findFragmentById(R.id.fragment4holder);
                            frag4.customListViewAdapter.clear();
                            frag4.search(((SpinnerDataList) spinnerSearchColumn.getSelectedItem()).
                                    getId(), editTextSearchValue.getText().toString().
                                    replace("*", "%"));
                            return true;
                        case 4:
                            // Логи
                            com.seltador.tab5logs.ItemListFragment frag5 = (com.seltador.tab5logs.ItemListFragment) tabMainForm.
                                    getSupportFragmentManager().findFragmentById(R.id.fragment5holder);
                            frag5.customListViewAdapter.clear();
                            frag5.search(((SpinnerDataList) spinnerSearchColumn.getSelectedItem()).
                                    getId(), editTextSearchValue.getText().toString().
                                    replace("*", "%"));
                            return true;
                        case 7:
                            // Подчиненные
                            com.seltador.tab8subusers.ItemListFragment frag8 = (com.seltador.tab8subusers.ItemListFragment) tabMainForm.
                                    getSupportFragmentManager().findFragmentById(R.id.fragment8holder);
                            frag8.customListViewAdapter.clear();
                            frag8.search(((SpinnerDataList) spinnerSearchColumn.getSelectedItem()).getId(),
                                    editTextSearchValue.getText().toString().replace("*", "%"));
                            return true;
                        case 8:
                            // Все подчиненные
                            com.seltador.tab9AnySubUsers.ItemListFragment frag9 = (com.seltador.tab9AnySubUsers.ItemListFragment) tabMainForm.
                                    getSupportFragmentManager().findFragmentById(R.id.fragment9holder);
                            // The column is fixed to userLogin because this tab's spinner has no
                            // entries to read.
                            frag9.search("userLogin", editTextSearchValue.getText().toString().replace("*", "%"));
                            return true;
                    }
                }
                // Other keys, key releases and tabs without a case return false, so the EditText
                // still handles them, for example typing characters.
                return false;
            }
        });
    }
}
