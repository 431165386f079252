package com.seltador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.seltador.apiResponse.ApiViewAnyUser;
import com.seltador.tab8subusers.BanansDlg;
import com.seltador.tab8subusers.ItemListFragment;

import org.junit.Test;

public class SubUsersTest extends AppDriver {

    private ItemListFragment subUsers(TabMainForm main) {
        ItemListFragment frag = page(main, 7, R.id.fragment8holder);
        waitForRows(frag.getListView(), 2);
        return frag;
    }

    private static void submit(ItemListFragment frag, String login, String password) {
        View dlg = frag.addorMoveUserDlg.getView();
        ((EditText) dlg.findViewById(R.id.editLogin)).setText(login);
        ((EditText) dlg.findViewById(R.id.editUserPass)).setText(password);
        dlg.findViewById(R.id.btnDoAdd).performClick();
    }

    @Test
    public void addingAndMovingSubUsersWithTheServersRefusals() {
        TabMainForm main = login("dealer", "dealer1");
        ItemListFragment frag = subUsers(main);
        ListView list = frag.getListView();
        assertEquals("#4\nbob [ bob1 ]\nКоллега\nнет работающих\n40.0 руб.\n", rowText(list, 0));
        assertEquals("#3\nalice [ alice1 ]\nСоседка\n25 дн.\n250.0 руб.\n", rowText(list, 1));

        menu(main, R.id.tab81);
        submit(frag, "carol", "x");
        waitFor(() -> "Логин carol уже занят".equals(lastDialogText()));
        // Closed while their requests are on the way, the dialogs still tell how they went.
        whileTheServerWaits(() -> {
            submit(frag, "erin", "erin1");
            closeNow(main, frag.addorMoveUserDlg);
        });
        waitFor(() -> "Подпользователь добавлен!".equals(lastDialogText()));
        waitForRows(list, 3);
        closeLastDialog();

        menu(main, R.id.tab82);
        submit(frag, "alice", "alice1");
        waitFor(() -> "Пользователь alice уже ваш подпользователь".equals(lastDialogText()));
        submit(frag, "dave", "wrong");
        waitFor(() -> "Неверный логин или пароль".equals(lastDialogText()));
        whileTheServerWaits(() -> {
            submit(frag, "dave", "dave1");
            closeNow(main, frag.addorMoveUserDlg);
        });
        waitFor(() -> "Подпользователь перенесён!".equals(lastDialogText()));
        waitForRows(list, 4);
        closeLastDialog();

        searchBar(main, 2, "bo*");
        waitFor(() -> rows(list) == 1 && rowText(list, 0).startsWith("#4\nbob "));
        searchBar(main, 0, "*Сосед*");
        waitFor(() -> rows(list) == 1 && rowText(list, 0).startsWith("#3\nalice "));
    }

    @Test
    public void openingASubUserLeavesTheListsPagingAsItWas() throws Exception {
        String session = sessionOf("dealer", "dealer1");
        for (int i = 1; i <= 9; i++) call("apiAction", "apiAddSubUser", "sessionId", session, "userLogin", "user" + i, "userPasswd", "p" + i);
        TabMainForm main = login("dealer", "dealer1");
        ItemListFragment frag = page(main, 7, R.id.fragment8holder);
        ListView list = frag.getListView();
        waitForRows(list, 10);
        TabMainForm sub = openSubUser(main, list, 0);
        sub.onBackPressed();
        controllerOf(sub).pause();
        controllerOf(main).resume();
        settle();
        list.setSelection(9);
        waitForRows(list, 11);
    }

    private TabMainForm openSubUser(TabMainForm main, ListView list, int position) {
        controllerOf(main).pause();
        list.performItemClick(null, position, position);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        TabMainForm sub = start(TabMainForm.class, intent);
        waitFor(() -> profile(sub) != null && profile(sub).getView() != null);
        return sub;
    }

    @Test
    public void openingASubUserAndComingBackToTheDealer() {
        TabMainForm main = login("dealer", "dealer1");
        ListView list = subUsers(main).getListView();
        TabMainForm sub = openSubUser(main, list, 1);
        assertEquals("alice | 250.0 руб.", sub.getTitle().toString());
        assertEquals(5, ((ViewPager) sub.findViewById(R.id.pager)).getAdapter().getCount());
        assertTrue((sub.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        View form = profile(sub).getView();
        assertEquals(View.VISIBLE, form.findViewById(R.id.TableRowComments).getVisibility());
        ((EditText) form.findViewById(R.id.editTextComment)).setText("Соседка сверху");
        form.findViewById(R.id.btnSaveProfile).performClick();
        waitFor(() -> "Сохранение прошло успешно!".equals(lastDialogText()));

        sub.onBackPressed();
        assertTrue(sub.isFinishing());
        controllerOf(sub).pause();
        controllerOf(main).resume();
        settle();
        assertEquals("dealer | 1000.0 руб.", main.getTitle().toString());
        assertEquals("dealer", TabMainForm.apiLogin.userData.userLogin);
        waitFor(() -> rows(list) == 2 && rowText(list, 1).contains("\nСоседка сверху\n"));
    }

    @Test
    public void removingASubUserFromItsFormClosesIt() {
        TabMainForm main = login("dealer", "dealer1");
        ListView list = subUsers(main).getListView();
        TabMainForm sub = openSubUser(main, list, 0);
        menu(sub, R.id.tab12);
        clickPositive();
        waitFor(sub::isFinishing);
        controllerOf(sub).pause();
        controllerOf(main).resume();
        menu(main, R.id.tab83);
        waitFor(() -> rows(list) == 1 && rowText(list, 0).startsWith("#3\nalice"));
    }

    @Test
    public void pageNineFindsUsersByLoginAndListsTheBansPageByPage() {
        TabMainForm main = login("dealer", "dealer1");
        com.seltador.tab9AnySubUsers.ItemListFragment any = page(main, 8, R.id.fragment9holder);
        searchBar(main, 0, "a*");
        WebView web = any.webview;
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertEquals("", new ApiViewAnyUser("<response><responseCode>1</responseCode><html></html></response>").html);
        assertTrue(html.contains("<td>admin</td>") && html.contains("<td>alice</td>"));
        assertTrue(!html.contains("<td>bob</td>"));

        menu(main, R.id.tab91);
        BanansDlg dlg = (BanansDlg) main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.banansDlgId));
        waitFor(() -> dlg.getChildFragmentManager().findFragmentById(R.id.fragment8Banansholder) != null);
        ListView bans = ((com.seltador.tab8subusers.Banans.ItemListFragment)
                dlg.getChildFragmentManager().findFragmentById(R.id.fragment8Banansholder)).getListView();
        waitForRows(bans, 10);
        assertTrue(rowText(bans, 0).startsWith("alice\n192.0.2.11\n"));
        bans.setSelection(9);
        waitForRows(bans, 12);
    }
}
