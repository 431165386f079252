/*
 * Lists the packages from the static data loaded at login, with one row per package. Each row
 * shows the package name, then its ports and its CAID idents with short prefixes. Rows are built
 * once in onCreate, so TabMainForm.apiStaticData must already be set.
 */
package com.seltador.tab6settings;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltador.LinesAdapter;
import com.seltador.R;
import com.seltador.TabMainForm;
import com.seltador.apiResponse.additinalClass.packageData;

import java.util.ArrayList;

/**
 * Настройки пакетов из статических данных: название, порты и CAID каждого пакета; без запросов к серверу
 */
public class ItemListFragment extends ListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String[]> rows = new ArrayList<String[]>();
        // Each package becomes a three-string array whose order is the display order: title, desc,
        // desc2.
        for (packageData pd : TabMainForm.apiStaticData.packagesList.packageData) {
            rows.add(new String[]{pd.packageName, "Порты: " + pd.packageSettingsData.packagePorts,
                    "CAID: " + pd.packageSettingsData.packageCaidIdents});
        }
        setListAdapter(new LinesAdapter<String[]>(getActivity(), R.layout.tab6_list_item, rows) {
            @Override
            protected String[] lines(String[] item) {
                // The prepared array is already in line order, so it is returned as it is.
                return item;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No load-more listener is attached here, because every row is present from the start.
        return inflater.inflate(R.layout.tab6_loadmore, container, false);
    }
}
