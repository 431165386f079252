/*
 * Fills the title view with line1 and desc through desc4 with line2 to line5 of a transfer row.
 * imgIdResource becomes the row picture; 0 leaves the image view as it was.
 */
package com.seltador.tab4inTransfers;

import android.content.Context;

import com.seltador.LinesAdapter;

import java.util.List;

/**
 * Строка списка: пять строк и картинка
 */
public class CustomListViewAdapter extends LinesAdapter<RowItem> {

    public CustomListViewAdapter(Context context, int resourceId, List<RowItem> items) {
        super(context, resourceId, items);
    }

    @Override
    protected String[] lines(RowItem item) {
        return new String[]{item.line1, item.line2, item.line3, item.line4, item.line5};
    }

    @Override
    protected int image(RowItem item) {
        return item.imgIdResource;
    }
}
