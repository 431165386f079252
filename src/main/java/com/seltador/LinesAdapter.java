package com.seltador;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Общий адаптер строк списков: строка разметки показывает текстовые строки элемента в title,
 * desc..desc4 и его картинку в img (если они есть в разметке)
 */
public abstract class LinesAdapter<T> extends ArrayAdapter<T> {

    /**
     * Line i of lines() goes to LINE_IDS[i]. Lines past the fifth are never shown.
     */
    private static final int[] LINE_IDS = {R.id.title, R.id.desc, R.id.desc2, R.id.desc3, R.id.desc4};
    private final int resourceId;

    public LinesAdapter(Context context, int resourceId, List<T> items) {
        super(context, resourceId, items);
        this.resourceId = resourceId;
    }

    /**
     * Текстовые строки элемента по порядку
     */
    protected abstract String[] lines(T item);

    /**
     * Картинка элемента, 0 если её нет
     */
    protected int image(T item) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; only the views it contains are filled.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
        }
        T item = getItem(position);
        String[] lines = lines(item);
        for (int i = 0; i < LINE_IDS.length; i++) {
            TextView line = (TextView) convertView.findViewById(LINE_IDS[i]);
            // Views missing from the layout are skipped. Ids beyond the line count get "", so two
            // lines fill title and desc and clear desc2 to desc4.
            if (line != null) line.setText(i < lines.length ? lines[i] : "");
        }
        ImageView img = (ImageView) convertView.findViewById(R.id.img);
        int image = image(item);
        // With image 0 the ImageView is left as it was.
        if (img != null && image != 0) img.setImageResource(image);
        return convertView;
    }
}
