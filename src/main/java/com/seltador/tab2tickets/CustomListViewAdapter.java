/*
 * Maps each ticket onto the five text lines of LinesAdapter and uses imgId as its status picture.
 * The first line joins sale id and package name with a space, e.g. id 12 and package Basic give
 * "12 Basic", and the second shows the period as "from - end".
 */
package com.seltador.tab2tickets;

import android.content.Context;

import com.seltador.LinesAdapter;

import java.util.List;

/**
 * Строка пакета: номер и название, даты, дата продажи, цена, статус и его картинка
 */
public class CustomListViewAdapter extends LinesAdapter<RowItem> {

    public CustomListViewAdapter(Context context, int resourceId, List<RowItem> items) {
        super(context, resourceId, items);
    }

    @Override
    protected String[] lines(RowItem item) {
        return new String[]{item.getSaleId() + " " + item.getPackageName(), item.getDateFrom() + " - " + item.getDateEnd(),
                item.getSaleDate(), item.getSalePrice(), item.getSaleStatus()};
    }

    @Override
    protected int image(RowItem item) {
        return item.imgId;
    }
}
