package com.seltador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.seltador.tab7news.AddChangeNewsDlg;
import com.seltador.tab7news.ItemListFragment;

import org.junit.Test;

public class SettingsNewsTest extends AppDriver {

    @Test
    public void settingsShowTheGroupsDomainTheKeyPortsAndEachPackage() {
        TabMainForm main = login("dealer", "dealer1");
        com.seltador.tab6settings.ItemListFragment list = page(main, 5, R.id.fragment6holder);
        View tab = main.findViewById(R.id.txtInfo1).getRootView();
        assertEquals("Домен группы серверов: main.seltador.test; Ваш логин: dealer; Ваш пароль: dealer1;",
                ((TextView) tab.findViewById(R.id.txtInfo1)).getText().toString());
        assertEquals("deskey: 0102030405060708091011121314\nпорты camd3x протокола: newcamd - 15000; cs378x - 15001;",
                ((TextView) tab.findViewById(R.id.txtInfo2)).getText().toString());
        assertEquals(3, rows(list.getListView()));
        assertEquals("Расширенный\nПорты: 15000\nCAID: 0500:023800, 0500:024300\n", rowText(list.getListView(), 1));
    }

    private static void save(String text) {
        View dlg = ItemListFragment.addChangeNewsDlg.getView();
        ((EditText) dlg.findViewById(R.id.editNews)).setText(text);
        dlg.findViewById(R.id.saveNewsBtn).performClick();
        clickPositive();
    }

    @Test
    public void aManagerSeesHiddenNewsAddsAndEditsThem() {
        TabMainForm main = login("dealer", "dealer1");
        ListView list = list(main, 6, R.id.fragment7holder, 3);
        assertTrue(rowText(list, 0).startsWith("#3 - Не показываем\n"));
        TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title);
        assertEquals(Color.parseColor(TabMainForm.RED_COLOR), title.getCurrentTextColor());

        menu(main, R.id.tab71);
        save("");
        waitFor(() -> "Текст новости не может быть пустым".equals(lastDialogText()));
        closeLastDialog();
        save("Новый тариф");
        waitFor(() -> rows(list) == 4 && rowText(list, 0).startsWith("#4 - Не показываем\n"));
        assertTrue(rowText(list, 0).endsWith("Новый тариф\n"));

        list.performItemClick(null, 2, 2);
        settle();
        AddChangeNewsDlg edit = ItemListFragment.addChangeNewsDlg;
        assertEquals("Плановые работы на резервной группе серверов в выходные.",
                ((TextView) edit.getView().findViewById(R.id.editNews)).getText().toString());
        save("Работы перенесены.");
        waitFor(() -> rows(list) == 4 && rowText(list, 2).equals("#2 - Показываем\n" + rowText(list, 2).split("\n")[1] + "\nРаботы перенесены.\n"));
    }

    @Test
    public void refreshingWhileTheNextPageIsOnTheWayShowsTheFirstPage() throws Exception {
        String session = sessionOf("dealer", "dealer1");
        for (int i = 1; i <= 8; i++) call("apiAction", "apiAddSaveNews", "sessionId", session, "newsText", "Новость " + i, "newsStatus", "1");
        TabMainForm main = login("dealer", "dealer1");
        ListView list = list(main, 6, R.id.fragment7holder, 10);
        whileTheServerWaits(() -> {
            list.setSelection(9);
            settle();
            menu(main, R.id.tab72);
        });
        waitFor(() -> rows(list) == 10 && rowText(list, 0).startsWith("#11 "));
        list.setSelection(9);
        waitForRows(list, 11);
    }

    @Test
    public void aUserWithoutTheRightSeesOnlyShownNewsAndCannotAdd() {
        TabMainForm main = login("carol", "carol1");
        ListView list = list(main, 6, R.id.fragment7holder, 2);
        assertTrue(rowText(list, 0).startsWith("#2\n"));
        assertNull(main.menu.findItem(R.id.tab71));
        assertNotNull(main.menu.findItem(R.id.tab72));
        ItemListFragment.addChangeNewsDlg = null;
        list.performItemClick(null, 0, 0);
        settle();
        assertNull(ItemListFragment.addChangeNewsDlg);
    }
}
