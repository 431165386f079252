/*
 * Shows only line2 and line3 of a log row, in title and desc. Any other line views in the layout
 * are cleared, and no picture is set.
 */
package com.seltador.tab5logs;

import android.content.Context;

import com.seltador.LinesAdapter;

import java.util.List;

/**
 * Строка лога: дата и сообщение
 */
public class CustomListViewAdapter extends LinesAdapter<RowItem> {

    public CustomListViewAdapter(Context context, int resourceId, List<RowItem> items) {
        super(context, resourceId, items);
    }

    @Override
    protected String[] lines(RowItem item) {
        return new String[]{item.line2, item.line3};
    }
}
