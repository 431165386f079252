package com.seltador.tab2tickets;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Адаптер спиннеров: показывает имя каждого элемента (toString элементов SpinnerDataList)
 */
public class SpinAdapter<T> extends ArrayAdapter<T> {

    /**
     * textViewResourceId is the row layout. Each row shows its item's toString.
     */
    public SpinAdapter(Context context, int textViewResourceId, List<T> values) {
        super(context, textViewResourceId, values);
    }
}
