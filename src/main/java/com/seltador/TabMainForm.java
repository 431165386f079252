/*
 * Hosts the main tabbed screen: a view pager whose pages each embed one profile or list fragment,
 * an options menu whose visible group follows the selected page, and background requests that keep
 * the user's balance current in the title and on the profile tab. onCreate reads the login and
 * static data from the launching intent into static fields, and the pages, tasks and timer all
 * read those fields. A java.util.Timer polls the balance every minute off the UI thread and posts
 * its results back with runOnUiThread; onPause cancels it and onResume creates a new one.
 * refreshTimeBalance does the same work on demand and, when the sales flag and the group spinner
 * disagree, chains into updateServersGroupsSpinner. A sub-user session gets five pages, an up
 * button and a menu entry that detaches the user through disabledUser, which closes the screen on
 * success.
 */
package com.seltador;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.seltador.apiResponse.ApiGetServersGroups;
import com.seltador.apiResponse.ApiGetTimeBalance;
import com.seltador.apiResponse.ApiLogin;
import com.seltador.apiResponse.ApiStaticData;
import com.seltador.apiResponse.ApiUserUndealer;
import com.seltador.apiResponse.additinalClass.port;
import com.seltador.apiResponse.additinalClass.sgData;
import com.seltador.tab1Profile.profile;
import com.seltador.tab2tickets.BuyTicketDlg;
import com.seltador.tab2tickets.ItemDetailFragment;
import com.seltador.tab2tickets.ItemListFragment;
import com.seltador.tab2tickets.SpinAdapter;
import com.seltador.tab2tickets.SpinnerDataList;
import com.seltador.tab4inTransfers.MakeInTransferDlg;
import com.seltador.tab7news.AddChangeNewsDlg;
import com.seltador.tab8subusers.AddorMoveUserDlg;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements the callbacks that dialogs and fragments use to report back to the activity: a picked
 * date, a finished change that needs a list reload, and a confirmation answer.
 */
public class TabMainForm extends FragmentActivity implements
        DatePickerFragment.OnCompleteListener, ItemDetailFragment.OnListViewRefreshSelectedListener,
        AddChangeNewsDlg.OnListViewRefreshSelectedListener,
        MakeInTransferDlg.OnListViewRefreshSelectedListener, BuyTicketDlg.OnListViewRefreshSelectedListener,
        AddorMoveUserDlg.OnListViewRefreshSelectedListener, ConfirmDialogInterface.DialogReturn {


    SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Besides paging, the pager serves as the anchor view for every error and info message that
     * the background tasks show.
     */
    CustomViewPager mViewPager;
    /**
     * These fields are static and shared with the fragments. Whenever apiLoginBackUp is non-null
     * and the session is not a sub-user session, onResume and each page's onCreateView copy it
     * into apiLogin and then set it to null.
     */
    public static ApiLogin apiLogin,apiLoginBackUp;
    public static ApiStaticData apiStaticData;
    public static boolean subUserWasChanged = false;
    /**
     * Kept by onCreateOptionsMenu. onPageSelected reads the search item and its text field from
     * this reference.
     */
    public Menu menu;
    public static String RED_COLOR = "#CC0033";
    public static String GREEN_COLOR = "#0b7e07";
    /**
     * Zero-based index of the selected page, written by onPageSelected. It decides which menu
     * group and whether the search bar are shown.
     */
    public int curTab = 0;
    /**
     * One-based number of the menu group last made visible, resolved as the resource named "tab"
     * plus the number. It is 0 until the first onPrepareOptionsMenu, so nothing is hidden on that
     * first call.
     */
    public int prevMenuGroup = 0;
    /**
     * Set to true when the launching intent carries a "subUser" extra. It changes the page count
     * and titles, the back and up behaviour, and adds a userId parameter to every request.
     */
    public Boolean isItsubUser = false;
    /**
     * Copied from the login data in onCreate. A value of 0 makes getCount drop the ninth page.
     */
    public int canViewAnyUser = 0;
    public static int THRESHOLD = 300;
    /**
     * Taken from the login in onCreate. It is sent as the userId parameter only in sub-user
     * sessions.
     */
    public static int currentUserId;
    /**
     * Set to the newest instance in each onCreate and returned by getContext, so callers get
     * whichever instance was created last.
     */
    private static Context mContext;
    private GoogleApiClient client;
    ConfirmDialogInterface.DialogReturn dialogReturn;
    ConfirmDialogInterface confirmDialogInterface;
    /**
     * Null means no polling is running. onPause and both back paths cancel the timer and set this
     * to null, and onResume tests for null to start a new one.
     */
    private Timer mTimer;
    private MyTimerTask mMyTimerTask;
    public boolean firstStart = true;
    /**
     * Written on the timer thread when the group spinner needs reloading. It is read and reset in
     * the runnable posted to the UI thread, which then starts updateServersGroupsSpinner.
     */
    private boolean updateGroups = false;

    /**
     * Only onPageSelected does any work. The scroll callbacks are left empty.
     */
    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener(){
        @Override
        public void onPageScrollStateChanged(int state) {

        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
        @Override
        public void onPageSelected(int position) {
            // curTab must be updated before invalidateOptionsMenu so that onPrepareOptionsMenu
            // sees the new page.
            curTab = position;
            invalidateOptionsMenu();
            // Collapses the shared search action so that it opens fresh on the new page.
            MenuItemCompat.collapseActionView(menu.findItem(R.id.options_menu_main_search));
            EditText searchV = (EditText) menu.findItem(R.id.options_menu_main_search).getActionView().findViewById(R.id.editTextSearchValue);
            String val = "";
            // Each case reads the search text last stored by that page's list fragment, so the
            // shared search field shows that page's value. Cases follow the zero-based page index,
            // so case 4 reads the fragment in the fifth holder. Pages 5, 6 and 8 have no case, so
            // val stays empty and the field is cleared.
            try{
                switch (curTab){
                    case 1:
                        ItemListFragment itemList1 =  (ItemListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment2holder);
                        val = itemList1.searchColumnValue;
                        break;
                    case 2:
                        com.seltador.tab3payments.ItemListFragment itemList2 =  (com.seltador.tab3payments.ItemListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment3holder);
                        val = itemList2.searchColumnValue;
                        break;
                    case 3:
                        com.seltador.tab4inTransfers.ItemListFragment itemList3 =  (com.seltador.tab4inTransfers.ItemListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment4holder);
                        val = itemList3.searchColumnValue;
                        break;
                    case 4:
                        com.seltador.tab5logs.ItemListFragment itemList5 =  (com.seltador.tab5logs.ItemListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment5holder);
                        val = itemList5.searchColumnValue;
                        break;
                    case 7:
                        com.seltador.tab8subusers.ItemListFragment itemList7 =  (com.seltador.tab8subusers.ItemListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment8holder);
                        val = itemList7.searchColumnValue;
                        break;
                    // The profile page has no search field. Selecting it rewrites the balance
                    // label from apiLogin instead, for example "12.5 EUR".
                    case 0:
                        profile profileClass = (profile) getSupportFragmentManager().findFragmentById(R.id.fragment1holder);
                        profileClass.userBalance.setText(Double.toString(apiLogin.userData.userBalance)+" "+apiStaticData.provData.provCurrency);
                        break;
                }
            }catch(Exception e){

            }

            // Any exception in the switch is swallowed, for example when the page's fragment has
            // not been added yet. In that case val keeps its empty value and the field is cleared.
            searchV.setText(val);
        }
    };



    /**
     * Passes the date picker's result to the ticket-purchase dialog held statically by the tickets
     * ItemListFragment. elementName tells the dialog which field the date belongs to.
     */
    @Override
    public void onComplete(String date,String elementName) {

        BuyTicketDlg buyTicketDlg = (BuyTicketDlg) ItemListFragment.buyTicketDlg;
        buyTicketDlg.setDate(date, elementName);
    }

    /**
     * Reached from the tab12 menu item through confirmDialogInterface, whose listener onCreate
     * sets to this activity. Only a "yes" answer starts the request that detaches the sub-user.
     */
    @Override
    public void onDialogCompleted(boolean answer) {
        if (answer){
            new disabledUser().execute();
        }
    }


    /**
     * A main user must confirm before the screen closes. A sub-user session closes at once. Both
     * paths cancel and clear the timer before finish so that no further balance polls are
     * scheduled.
     */
    public void onBackPressed() {

        if (!isItsubUser){
            new AlertDialog.Builder(this)
                    .setTitle("Выйти из приложения?")
                    .setMessage("Вы действительно хотите выйти?")
                    .setNegativeButton("Нет", null)
                    .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try{
                                if (mTimer != null) {
                                    mTimer.cancel();
                                    mTimer = null;
                                }
                            }catch (Exception e) {

                            }
                            finish();
                        }
                    }).create().show();
        }else{
            try{
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer.purge();
                    mTimer = null;
                }
            }catch (Exception e){

            }

            finish();
        }



    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }


    /**
     * Returns the most recently created instance, or null before any onCreate has run.
     */
    public static Context getContext() {
        return mContext;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Both parcelables must be read before anything else in onCreate touches apiLogin or
        // apiStaticData, since the lines below use them right away.
        apiLogin = getIntent().getParcelableExtra("ApiLogin");
        apiStaticData = getIntent().getParcelableExtra("ApiStaticData");
        setContentView(R.layout.tabmainform);

        // Keeps the soft keyboard hidden when the screen opens, even though the search field is an
        // EditText.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Only the presence of the extra matters; its value is never read.
        if (getIntent().getStringExtra("subUser") != null){

            isItsubUser = true;
        }
        // Must be set before the adapter is attached, because getCount reads it to decide whether
        // the ninth page exists.
        canViewAnyUser = apiLogin.userData.canViewAnyUser;
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (CustomViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.setOnPageChangeListener(onPageChangeListener);
        // The confirmation dialog answers through this object, which routes the result back to
        // onDialogCompleted.
        confirmDialogInterface = new ConfirmDialogInterface();
        confirmDialogInterface.setListener(this);
        currentUserId = apiLogin.userData.userId;
        // A main user starts the timer at once, with no delay and a 60000 ms (one minute) period.
        // A sub-user instead gets an up button and a single refresh. For a sub-user, mTimer is
        // still null at this point, so the following onResume starts polling too.
        if (!isItsubUser){
            if(firstStart){
                firstStart=false;
                mTimer = new Timer();
                mMyTimerTask = new MyTimerTask();
                mTimer.schedule(mMyTimerTask, 0, 60000);
            }else{
                refreshBalance();
            }
        }else{
            ActionBar actionBar = getActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            refreshBalance();

        }
        // Title format is the login, a bar, the balance and the currency, for example "user1 |
        // 12.5 EUR". The timer and refreshTimeBalance rebuild it the same way.
        setTitle(apiLogin.userData.userLogin + " | "+ apiLogin.userData.userBalance + " " + apiStaticData.provData.provCurrency);
        // Built here and connected and disconnected in onStart and onStop.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Brings back a saved login when the screen returns to the front, except in sub-user
        // sessions, and shows it in the title.
        if(apiLoginBackUp != null && !isItsubUser){
            apiLogin = apiLoginBackUp;
            apiLoginBackUp = null;
            setTitle(apiLogin.userData.userLogin + " | "+ apiLogin.userData.userBalance + " " + apiStaticData.provData.provCurrency);
        }
        try{
            // A new Timer is created rather than reusing the old one, because a cancelled
            // java.util.Timer cannot schedule tasks again. The null check keeps a running timer
            // from being doubled.
            if (mTimer == null) {
                mTimer = new Timer();
                mMyTimerTask = new MyTimerTask();
                mTimer.schedule(mMyTimerTask, 0, 60000);
            }
        }catch (Exception e){

        }
    }




    @Override
    protected void onPause() {
        super.onPause();

        try{
            // Cancelling and clearing the timer here lets onResume recognise, through the null
            // value, that polling must restart.
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        }catch (Exception e) {


        }

    }

    /**
     * Creates a new task on each call, because an AsyncTask instance can only be executed once.
     */
    public void refreshBalance(){
        new refreshTimeBalance().execute();
    }
    /**
     * Swaps the visible menu group. For example, moving from page 2 to page 3 hides group "tab3"
     * and shows "tab4".
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        if (prevMenuGroup != 0) menu.setGroupVisible(Functions.getResourceInt("tab"+prevMenuGroup,this), false);
        prevMenuGroup = curTab+1;
        menu.setGroupVisible(Functions.getResourceInt("tab"+prevMenuGroup,this), true);
        // On the profile page, the tab12 entry (remove this sub-user) is shown only in sub-user
        // sessions.
        if (prevMenuGroup == 1){
            MenuItem item1 = menu.findItem(R.id.tab12);
            if (isItsubUser) item1.setVisible(true);
            else item1.setVisible(false);
        }

        // The search bar is shown on every page except 0, 5 and 6. For example, curTab 1 shows it
        // and curTab 5 hides it.
        if (curTab != 0 & curTab != 5 & curTab != 6){
            menu.setGroupVisible(R.id.searchBarMenu, true);
        }else{
            menu.setGroupVisible(R.id.searchBarMenu, false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Home (the up button shown to sub-users) closes the screen. tab11 shows help text, tab12 asks
     * for confirmation, and tab13 refreshes the balance. Unknown items go to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;
            case R.id.tab11:
                Functions.showInfo(TabMainForm.this.findViewById(R.id.tab1), "Пояснение", getString(R.string.infoProfile));
                break;
            case R.id.tab12:
                AlertDialog confirmDialog = new AlertDialog.Builder(TabMainForm.this).create();

                confirmDialog.setTitle(getText(R.string.confirmDialogTitle));
                // The message names the login currently held in apiLogin, which is the sub-user
                // being detached.
                confirmDialog.setMessage("Вы уверены что хотите убрать пользователя " + TabMainForm.apiLogin.userData.userLogin + " из списка своих подпользователей ?");
                confirmDialog.setCancelable(false);
                confirmDialog.setButton(AlertDialog.BUTTON_POSITIVE,	getText(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // The answer goes through the listener held by confirmDialogInterface
                        // rather than a direct call, and reaches onDialogCompleted.
                        confirmDialogInterface.getListener().onDialogCompleted(true);
                    }
                });
                confirmDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getText(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });


                confirmDialog.setIcon(android.R.drawable.ic_dialog_alert);

                confirmDialog.show();
                break;
            case R.id.tab13:
                try{
                    refreshBalance();
                }catch (Exception e){

                }
                break;
            default:
                return super.onOptionsItemSelected(item);

        }
        return true;
    }

    /**
     * Opens an app-indexing view action for this screen with the client built in onCreate.
     */
    @Override
    public void onStart() {
        super.onStart();

        client.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "TabMainForm Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.seltador/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Ends the same view action before disconnecting the client. The order mirrors onStart.
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "TabMainForm Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.seltador/http/host/path")
        );
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The news entry is removed when the login lacks news rights. The menu is then stored for
        // onPageSelected.
        getMenuInflater().inflate(R.menu.menu, menu);
        if (apiLogin.userData.canManageNews == 0) menu.removeItem(R.id.tab71);

        this.menu = menu;
        return super.onCreateOptionsMenu(menu);

    }

    /**
     * A {@link FragmentStatePagerAdapter} that returns a dummy fragment
     * representing a section.
     *
     */ public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Returning POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
     * so it discards and recreates all of them instead of reusing them.
     */
    @Override
    public int getItemPosition(Object object) {

        return SectionsPagerAdapter.POSITION_NONE;

    }

    public SectionsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Section numbers are one-based, so page position 0 becomes section 1, which onCreateView maps
     * to layout tab1.
     */
    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        // Return a DummySectionFragment (defined as a static inner class
        // below) with the page number as its lone argument.
        Fragment fragment = new DummySectionFragment();
        Bundle args = new Bundle();
        args.putInt(DummySectionFragment.ARG_SECTION_NUMBER, position + 1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        // For example, a main user with canViewAnyUser 0 gets 8 pages. A sub-user gets 5 whatever
        // canViewAnyUser is, because that check comes last.
        int tabCount = 9;
        if (canViewAnyUser == 0) tabCount = 8;
        if (isItsubUser) tabCount = 5;
        return tabCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are upper-cased with the default locale. A position outside the active switch
        // returns null.
        Locale l = Locale.getDefault();

        if (isItsubUser){
            switch (position) {

                case 0:
                    return getString(R.string.title_section1subUser).toUpperCase(l);
                case 1:
                    return getString(R.string.title_section2subUser).toUpperCase(l);
                case 2:
                    return getString(R.string.title_section3subUser).toUpperCase(l);
                case 3:
                    return getString(R.string.title_section4subUser).toUpperCase(l);
                case 4:
                    return getString(R.string.title_section5subUser).toUpperCase(l);
            }
        }else{
            switch (position) {

                case 0:
                    return getString(R.string.title_section1).toUpperCase(l);
                case 1:
                    return getString(R.string.title_section2).toUpperCase(l);
                case 2:
                    return getString(R.string.title_section3).toUpperCase(l);
                case 3:
                    return getString(R.string.title_section4).toUpperCase(l);
                case 4:
                    return getString(R.string.title_section5).toUpperCase(l);
                case 5:
                    return getString(R.string.title_section6).toUpperCase(l);
                case 6:
                    return getString(R.string.title_section7).toUpperCase(l);
                case 7:
                    return getString(R.string.title_section8).toUpperCase(l);
                case 8:
                    return getString(R.string.title_section9).toUpperCase(l);
            }
        }
        return null;
    }
}

    /**
     * A fragment representing one tab of the main form; it hosts the
     * tab's content fragment in its holder.
     */
    public static class DummySectionFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a fragment.
         */
        public static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * The empty public constructor lets the framework recreate the fragment. Its only input
         * comes through the arguments bundle.
         */
        public DummySectionFragment() {

        }


        public void onPause() {
            super.onPause();
        }
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View rootView = null;
            // Same backup restore as in onResume, done here as well so that a page built before
            // onResume sees the restored login.
            if(TabMainForm.apiLoginBackUp != null && !((TabMainForm) getActivity()).isItsubUser){
                TabMainForm.apiLogin = TabMainForm.apiLoginBackUp;
                TabMainForm.apiLoginBackUp = null;
            }

            // Each section inflates its layout and makes sure its content fragment sits in that
            // layout's holder. If a fragment already occupies the holder id, the same instance is
            // removed and re-added in one transaction. Otherwise a new one is added. Every
            // transaction goes on the back stack.
            if (getArguments().getInt(ARG_SECTION_NUMBER) == 1) {
                rootView = inflater.inflate(R.layout.tab1, container, false);

                profile frag1 = (profile) getFragmentManager().findFragmentById(R.id.fragment1holder);
                if (frag1 == null){
                    frag1 = new profile();
                    getFragmentManager().beginTransaction().add(R.id.fragment1holder, frag1).addToBackStack(null).commit();

                }else{
                    FragmentTransaction ft = getFragmentManager().beginTransaction();

                    ft.remove(frag1);
                    ft.add(R.id.fragment1holder, frag1).addToBackStack(null).commit();
                }
            }else
            if (getArguments().getInt(ARG_SECTION_NUMBER) == 2) {
                // Section 2 holds the tickets list, whose search text and refresh callbacks the
                // activity uses.
                rootView = inflater.inflate(R.layout.tab2, container, false);

                ItemListFragment frag1 = (ItemListFragment) getFragmentManager().findFragmentById(R.id.fragment2holder);
                if (frag1 == null){
                    frag1 = new ItemListFragment();
                    getFragmentManager().beginTransaction().add(R.id.fragment2holder, frag1).addToBackStack(null).commit();

                }else{
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.remove(frag1);
                    ft.add(R.id.fragment2holder, frag1).addToBackStack(null).commit();
                }
            }else
            if (getArguments().getInt(ARG_SECTION_NUMBER) == 3) {
                // Section 3 holds the payments list.
                rootView = inflater.inflate(R.layout.tab3, container, false);

                com.seltador.tab3payments.ItemListFragment frag1 = (com.seltador.tab3payments.ItemListFragment) getFragmentManager().findFragmentById(R.id.fragment3holder);
                if (frag1 == null){
                    frag1 = new com.seltador.tab3payments.ItemListFragment();
                    getFragmentManager().beginTransaction().add(R.id.fragment3holder, frag1).addToBackStack(null).commit();

                }else{
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.remove(frag1);
                    ft.add(R.id.fragment3holder, frag1).addToBackStack(null).commit();
                }
            }else
            if (getArguments().getInt(ARG_SECTION_NUMBER) == 4) {
                // Section 4 holds the in-transfers list, reloaded by listViewRefreshInTransfers.
                rootView = inflater.inflate(R.layout.tab4, container, false);

                com.seltador.tab4inTransfers.ItemListFragment frag1 = (com.seltador.tab4inTransfers.ItemListFragment) getFragmentManager().findFragmentById(R.id.fragment4holder);
                if (frag1 == null){
                    frag1 = new com.seltador.tab4inTransfers.ItemListFragment();
                    getFragmentManager().beginTransaction().add(R.id.fragment4holder, frag1).addToBackStack(null).commit();

                }else{
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.remove(frag1);
                    ft.add(R.id.fragment4holder, frag1).addToBackStack(null).commit();
                }
            }else
            if (getArguments().getInt(ARG_SECTION_NUMBER) == 5) {

                // Section 5 holds the logs list.
                rootView = inflater.inflate(R.layout.tab5, container, false);

                com.seltador.tab5logs.ItemListFragment frag1 = (com.seltador.tab5logs.ItemListFragment) getFragmentManager().findFragmentById(R.id.fragment5holder);
                if (frag1 == null){
                    frag1 = new com.seltador.tab5logs.ItemListFragment();
                    getFragmentManager().beginTransaction().add(R.id.fragment5holder, frag1).addToBackStack(null).commit();

                }else{
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.remove(frag1);
                    ft.add(R.id.fragment5holder, frag1).addToBackStack(null).commit();
                }
            }else
            if (getArguments().getInt(ARG_SECTION_NUMBER) == 6) {

                // Section 6 builds two info lines before adding its settings list.
                rootView = inflater.inflate(R.layout.tab6, container, false);
                TextView txtInfo1 = (TextView) rootView.findViewById(R.id.txtInfo1);
                TextView txtInfo2 = (TextView) rootView.findViewById(R.id.txtInfo2);

                // Looks up the user's servers group by id in the shared list that
                // updateServersGroupsSpinner may replace. The first line combines that group's
                // domain name with the user's login and password.
                sgData sg = apiStaticData.serversGroupsList.getSgDataById(apiLogin.userData.serversGroupId);
                String groupName = sg.groupDomainName;
                txtInfo1.setText(getText(R.string.tab6str1) + ": " + groupName + "; Ваш логин: "
                        + apiLogin.userData.userLogin + "; Ваш пароль: "+ apiLogin.userData.userPasswd + ";");
                String ports = "";
                // Joins every protocol and its port. For example, entries x/1000 and y/1001 give "
                // x - 1000; y - 1001;".
                for (port itemPort : apiStaticData.provData.provProtocolPorts2.port){
                    ports += " "+itemPort.protocolName +" - "+itemPort.protocolPort+";";

                }
                txtInfo2.setText("deskey: " + apiStaticData.provData.desKey +"\nпорты camd3x протокола:"+ports );

                com.seltador.tab6settings.ItemListFragment frag1 = (com.seltador.tab6settings.ItemListFragment) getFragmentManager().findFragmentById(R.id.fragment6holder);
                if (frag1 == null){
                    frag1 = new com.seltador.tab6settings.ItemListFragment();
                    getFragmentManager().beginTransaction().add(R.id.fragment6holder, frag1).addToBackStack(null).commit();

                }else{
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.remove(frag1);
                    ft.add(R.id.fragment6holder, frag1).addToBackStack(null).commit();
                }
            }else
            if (getArguments().getInt(ARG_SECTION_NUMBER) == 7) {

                // Section 7 holds the news list, reloaded by listViewRefreshNews.
                rootView = inflater.inflate(R.layout.tab7, container, false);

                com.seltador.tab7news.ItemListFragment frag1 = (com.seltador.tab7news.ItemListFragment) getFragmentManager().findFragmentById(R.id.fragment7holder);
                if (frag1 == null){
                    frag1 = new com.seltador.tab7news.ItemListFragment();
                    getFragmentManager().beginTransaction().add(R.id.fragment7holder, frag1).addToBackStack(null).commit();

                }else{
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.remove(frag1);
                    ft.add(R.id.fragment7holder, frag1).addToBackStack(null).commit();
                }
            }else
            if (getArguments().getInt(ARG_SECTION_NUMBER) == 8) {

                // Section 8 holds the sub-users list, reloaded by listViewRefreshSubUsers.
                rootView = inflater.inflate(R.layout.tab8, container, false);

                com.seltador.tab8subusers.ItemListFragment frag1 = (com.seltador.tab8subusers.ItemListFragment) getFragmentManager().findFragmentById(R.id.fragment8holder);
                if (frag1 == null){
                    frag1 = new com.seltador.tab8subusers.ItemListFragment();
                    getFragmentManager().beginTransaction().add(R.id.fragment8holder, frag1).addToBackStack(null).commit();

                }else{
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.remove(frag1);
                    ft.add(R.id.fragment8holder, frag1).addToBackStack(null).commit();
                }
            }else
            if (getArguments().getInt(ARG_SECTION_NUMBER) == 9) {
                // Section 9 holds the list shown only when canViewAnyUser is non-zero, since
                // getCount otherwise stops at 8.
                rootView = inflater.inflate(R.layout.tab9, container, false);

                com.seltador.tab9AnySubUsers.ItemListFragment frag1 = (com.seltador.tab9AnySubUsers.ItemListFragment) getFragmentManager().findFragmentById(R.id.fragment9holder);
                if (frag1 == null){
                    frag1 = new com.seltador.tab9AnySubUsers.ItemListFragment();
                    getFragmentManager().beginTransaction().add(R.id.fragment9holder, frag1).addToBackStack(null).commit();

                }else{
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.remove(frag1);
                    ft.add(R.id.fragment9holder, frag1).addToBackStack(null).commit();
                }
            }else{
                // Any other section number inflates the tab8 layout without adding a content
                // fragment.
                rootView = inflater.inflate(R.layout.tab8, container, false);
            }
            return rootView;

        }



    }

    /**
     * Sends the apiUserUndealer action, which removes a sub-user from the current user's list, and
     * closes the screen when the server reports success.
     */
    public class disabledUser extends AsyncTask<Void, Void, ApiUserUndealer> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected ApiUserUndealer doInBackground(Void... param) {
            // A task cancelled before it starts returns null at once. AsyncTask skips
            // onPostExecute for cancelled tasks.
            if (isCancelled()) return null;

            // Reads the static login once, so the whole request uses one session even if apiLogin
            // is replaced meanwhile.
            ApiLogin curApiLogin = apiLogin;

            String ret = "";
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("apiAction", "apiUserUndealer"));
            params.add(new BasicNameValuePair("sessionId", curApiLogin.sessionId));
            // In a sub-user session, the request names that user explicitly through currentUserId.
            if (isItsubUser) params.add(new BasicNameValuePair("userId", Integer.toString(currentUserId)));

            Curl c = new Curl();

            // On an exception, the stack trace is printed and ret keeps its initial value, which
            // is still passed to the response parser.
            try {
                ret = c.request(params);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return new ApiUserUndealer(ret);

        }

        @Override
        protected void onPostExecute(ApiUserUndealer apiUserUndealer) {
            super.onPostExecute(apiUserUndealer);
            // A responseCode of 1 is success. Anything else shows the server's error message and
            // leaves the screen open. Success shows a confirmation and finishes the activity.
            if (apiUserUndealer.responseCode != 1) {
                Functions.showErrorMsg(mViewPager, getString(R.string.errorTitle), apiUserUndealer.errorMessage);
            }else{
                Functions.showInfo(mViewPager, getString(R.string.messageTitle), getString(R.string.ok));
               finish();
            }
        }
    }

    /**
     * Reloads the servers-group list and rebuilds the profile page's group spinner from it,
     * selecting the user's current group.
     */
    public class updateServersGroupsSpinner extends AsyncTask<Void, Void, ApiGetServersGroups> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected ApiGetServersGroups doInBackground(Void... param) {


            String ret = "";
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("apiAction", "apiGetServersGroups"));
            params.add(new BasicNameValuePair("sessionId",TabMainForm.apiLogin.sessionId));
            // Like the other requests, it adds userId only in sub-user sessions.
            if (isItsubUser) params.add(new BasicNameValuePair("userId", Integer.toString(currentUserId)));

            Curl c = new Curl();

            try {
                ret = c.request(params);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return new ApiGetServersGroups(ret);

        }

        @Override
        protected void onPostExecute(ApiGetServersGroups apiGetServersGroups) {
            super.onPostExecute(apiGetServersGroups);

            if (apiGetServersGroups.responseCode != 1) {
                Functions.showErrorMsg(mViewPager, getString(R.string.errorTitle), apiGetServersGroups.errorMessage);
            } else {
                // The shared list is replaced before the spinner is built, so later lookups such
                // as the section 6 text see the new groups.
                apiStaticData.serversGroupsList.sgData = apiGetServersGroups.serversGroupsList.sgData;
                int index = 0;
                try{
                    ArrayList<SpinnerDataList> sdata = new ArrayList<SpinnerDataList>();
                    int j=0;
                    // Builds one id/name entry per group and remembers the position of the user's
                    // group. For example, groups 5, 7, 9 with serversGroupId 7 give index 1. If no
                    // group matches, index stays 0.
                    for(sgData i : apiStaticData.serversGroupsList.sgData) {

                        SpinnerDataList sdl = new SpinnerDataList();
                        sdl.setId(i.groupId);
                        sdl.setName(i.groupName);
                        sdata.add(sdl);
                        if (TabMainForm.apiLogin.userData.serversGroupId == i.groupId) index = j;
                        j++;

                    }
                    // If the profile fragment is missing, the exception is swallowed and only the
                    // spinner update is skipped. The shared list has already been replaced.
                    profile profileClass = (profile) getSupportFragmentManager().findFragmentById(R.id.fragment1holder);

                    SpinAdapter adapter = new SpinAdapter(profileClass.getActivity(), android.R.layout.simple_spinner_item,sdata);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    profileClass.groupSpiner.setAdapter(adapter);
                    // The second argument animates the change of selection.
                    profileClass.groupSpiner.setSelection(index,true);

                }catch(Exception e){

                }
            }
        }
    }

    /**
     * On-demand balance refresh. It shows a progress bar on the profile page while the request
     * runs, then updates the title and label and may chain a group reload.
     */
    public class refreshTimeBalance extends AsyncTask<Void, Void, ApiGetTimeBalance> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the balance label and shows the progress bar. It is wrapped because the
            // profile fragment may not exist yet.
            try{
                profile profileClass = (profile) getSupportFragmentManager().findFragmentById(R.id.fragment1holder);
                profileClass.userBalance.setVisibility(View.GONE);
                profileClass.pbBalance.setVisibility(View.VISIBLE);

            }catch(Exception e){

            }
        }

        @Override
        protected ApiGetTimeBalance doInBackground(Void... param) {
            if (isCancelled()) return null;

            // Reads the login once so the session id and the later update refer to the same
            // object.
            ApiLogin curApiLogin = apiLogin;

            String ret = "";
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("apiAction", "apiGetTimeBalance"));
            params.add(new BasicNameValuePair("sessionId",curApiLogin.sessionId));
            if (isItsubUser) params.add(new BasicNameValuePair("userId", Integer.toString(currentUserId)));


            Curl c = new Curl();

            try {
                ret = c.request(params);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return new ApiGetTimeBalance(ret);

        }

        @Override
        protected void onPostExecute(ApiGetTimeBalance apiGetTimeBalance) {
            super.onPostExecute(apiGetTimeBalance);

            // Only a successful response updates the stored balance and the title. A failure shows
            // the error and keeps the old balance.
            if (apiGetTimeBalance.responseCode != 1) {
                Functions.showErrorMsg(mViewPager, getString(R.string.errorTitle), apiGetTimeBalance.errorMessage);
            }else{
                apiLogin.userData.userBalance = apiGetTimeBalance.userBalance;
                setTitle(apiLogin.userData.userLogin + " | "+ apiLogin.userData.userBalance + " " + apiStaticData.provData.provCurrency);
            }
            // Runs after a failure as well, so the progress bar is always replaced by the label,
            // which shows the last known balance.
            try{
                profile profileClass = (profile) getSupportFragmentManager().findFragmentById(R.id.fragment1holder);
                profileClass.userBalance.setText(Double.toString(apiLogin.userData.userBalance) + " " + apiStaticData.provData.provCurrency);
                profileClass.userBalance.setVisibility(View.VISIBLE);
                profileClass.pbBalance.setVisibility(View.GONE);

                // Because & binds tighter than |, this reads (sales 0 and spinner count not 1) or
                // (sales 1 and spinner count 1). For example, sales 0 with 3 entries reloads, and
                // sales 1 with 1 entry reloads. Sales 1 with 3 entries does not.
                if (apiGetTimeBalance.workingUserSales == 0 & profileClass.groupSpiner.getAdapter().getCount() != 1 | apiGetTimeBalance.workingUserSales == 1 & profileClass.groupSpiner.getAdapter().getCount() == 1){
                    new updateServersGroupsSpinner().execute();
                }

            }catch(Exception e){

            }
        }
    }

    @Override
    public void listViewRefresh() {
        // Clears and reloads the tickets list after a change is reported, then refreshes the
        // balance.
        ItemListFragment frag1 = (ItemListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment2holder);
        frag1.customListViewAdapter.clear();
        frag1.refreshListView();
        refreshBalance();

    }

    @Override
    public void listViewRefreshInTransfers() {
        // Clears and reloads the in-transfers list, then refreshes the balance.
        com.seltador.tab4inTransfers.ItemListFragment frag1 = (com.seltador.tab4inTransfers.ItemListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment4holder);
        frag1.customListViewAdapter.clear();
        frag1.refreshListView();
        refreshBalance();

    }

    @Override
    public void listViewRefreshSubUsers() {
        // Only the tickets and transfers refreshes also reload the balance.
        com.seltador.tab8subusers.ItemListFragment frag1 = (com.seltador.tab8subusers.ItemListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment8holder);
        frag1.customListViewAdapter.clear();
        frag1.refreshListView();

    }

    @Override
    public void listViewRefreshNews() {
        // Clears and reloads the news list without touching the balance.
        com.seltador.tab7news.ItemListFragment frag1 = (com.seltador.tab7news.ItemListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment7holder);
        frag1.customListViewAdapter.clear();
        frag1.refreshListView();


    }

    /**
     * Runs on the Timer's own thread, first immediately and then every minute. Network work
     * happens there, and every view change is posted to the UI thread.
     */
    class MyTimerTask extends TimerTask {

        public void run() {

            // Reads the login once, so the session id used in the request and the balance update
            // later in this run refer to the same object.
            ApiLogin curApiLogin = apiLogin;

            String ret = "";
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("apiAction", "apiGetTimeBalance"));
            params.add(new BasicNameValuePair("sessionId",curApiLogin.sessionId));
            if (isItsubUser) params.add(new BasicNameValuePair("userId", Integer.toString(currentUserId)));


            Curl c = new Curl();

            try {
                ret = c.request(params);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            ApiGetTimeBalance apiGetTimeBalance = new ApiGetTimeBalance(ret);

            // The balance is stored only on success. The posted runnable rewrites the title and
            // label either way, so a failed poll shows the old value again.
            if (apiGetTimeBalance.responseCode == 1) apiLogin.userData.userBalance = apiGetTimeBalance.userBalance;
            try{
                profile profileClass = (profile) getSupportFragmentManager().findFragmentById(R.id.fragment1holder);
                // Applies the same sales-versus-spinner test as refreshTimeBalance. It only sets
                // the flag, because starting the group task must happen on the UI thread.
                if (apiGetTimeBalance.workingUserSales == 0 & profileClass.groupSpiner.getAdapter().getCount() != 1 | apiGetTimeBalance.workingUserSales == 1 & profileClass.groupSpiner.getAdapter().getCount() == 1) updateGroups = true;

            }catch(Exception e){

            }

            // Title and label changes must run on the main thread. Any exception there, such as a
            // missing profile fragment, is swallowed.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        setTitle(apiLogin.userData.userLogin + " | "+ apiLogin.userData.userBalance + " " + apiStaticData.provData.provCurrency);
                        profile profileClass = (profile) getSupportFragmentManager().findFragmentById(R.id.fragment1holder);
                        profileClass.userBalance.setText(Double.toString(apiLogin.userData.userBalance) + " " + apiStaticData.provData.provCurrency);

                        // The flag is reset before starting the task, so each raised flag leads to
                        // exactly one group reload.
                        if (updateGroups){
                            updateGroups = false;
                            new updateServersGroupsSpinner().execute();
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }
    }

}
