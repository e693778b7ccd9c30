/*
 * Hosts the main screen: a toolbar with a navigation drawer, and a three-page tabbed pager (app
 * list, photo vault, video vault) that is built only when the presenter reports lock info through
 * onLockInfoLoaded. Query text typed in the toolbar search view goes to the presenter. Results
 * come back on a callback, are stored in searchResults, and reach the app page's adapter when
 * message 0 passes through the handler. A timer posts message 1 to the same handler to show a
 * rating prompt, and the user's answers are kept in preferences to decide whether to ask again.
 * Tab selection, the theme preference and a static activity list also decide which menu items
 * show, which colors apply and which other activities get finished.
 */
package com.quamevo.applockone.module.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quamevo.applockone.LockApplication;
import com.quamevo.applockone.R;
import com.quamevo.applockone.mvp.contract.BatchLockListener;
import com.quamevo.applockone.mvp.contract.ConfirmCallback;
import com.quamevo.applockone.mvp.contract.LockInfoContract;
import com.quamevo.applockone.mvp.presenter.LockInfoPresenter;
import com.quamevo.applockone.base.BaseActivity;
import com.quamevo.applockone.bean.CommLockInfo;
import com.quamevo.applockone.bean.IdValue;
import com.quamevo.applockone.module.about.AboutUsActivity;
import com.quamevo.applockone.module.setting.LockSettingActivity;
import com.quamevo.applockone.module.setting.SwipeSettingActivity;
import com.quamevo.applockone.utils.AppUtils;
import com.quamevo.applockone.utils.PackageInfoUtils;
import com.quamevo.applockone.utils.PermissionUtils;
import com.quamevo.applockone.utils.PrefsHelper;
import com.quamevo.applockone.utils.ToastUtils;
import com.quamevo.applockone.widget.SearchDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements View.OnClickListener, LockInfoContract.LockInfoCallback {

    /**
     * Shared by every instance because it is static. clearActivities finishes each activity in it
     * and then empties it, and it runs on every onResume and in onDestroy.
     */
    public static List<Activity> activityStack = new ArrayList<Activity>();

    /**
     * One timer serves every rating prompt and is cancelled in onDestroy. A cancelled
     * java.util.Timer rejects new tasks, so prompts can be scheduled only while the activity is
     * alive.
     */
    private final Timer timer = new Timer();

    /**
     * The tab listener sets searchMenuVisible and optionsMenuDirty together and then invalidates
     * the menu. onCreateOptionsMenu applies the visibility only while the dirty flag is set, then
     * clears the flag.
     */
    private boolean searchMenuVisible = true;
    private boolean optionsMenuDirty = false;

    /**
     * Delay in milliseconds before the rating prompt: 60 * 1000 = 60000, one minute. Choosing
     * "later" reschedules with 5 * 60 * 1000 = 300000, five minutes.
     */
    private int rateDelay = 60 * 1000;
    private int counter = 0;

    /**
     * Serves fixed lists of pages. getCount comes from titles and getItem indexes fragments, so
     * both lists must have the same length and order, or getItem throws IndexOutOfBoundsException.
     */
    public class CommentPagerAdapter  extends FragmentStatePagerAdapter {
        private List<Fragment> fragments = new ArrayList<>();
        private List<String> titles = new ArrayList<>();

        public CommentPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments, List<String> titles) {
            super(fragmentManager);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /**
         * Only a NullPointerException from the superclass commit is swallowed, so the pager keeps
         * running. Any other exception still propagates.
         */
        @Override
        public void finishUpdate(ViewGroup container) {
            try{
                super.finishUpdate(container);
            }catch (NullPointerException nullPointerException){
                // ignored
            }
        }

        /**
         * Returning null means the adapter saves no state for its pages, so the pager keeps
         * nothing of them across a state save.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mains;
    }

    private Toolbar toolbar;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private CommentPagerAdapter pagerAdapter;

    private List<Fragment> fragments;
    private List<String> pageTitles;

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;

    private LockInfoPresenter presenter;
    private List<CommLockInfo> lockInfos;

    private TextView titleView;

    private SearchView searchView;
    private MenuItem searchMenuItem;

    private boolean useAltTheme;
    private TimerTask rateTask;
    SearchDialog searchDialog;
    List<CommLockInfo> searchResults;
    private Window window;

    /**
     * The view lookups must stay before presenter.loadLockInfo, because its result arrives in
     * onLockInfoLoaded, which uses viewPager and tabLayout. getSupportActionBar returns the
     * toolbar only after setSupportActionBar, so that call must come first.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        lockInfos = new ArrayList<CommLockInfo>();
        presenter = new LockInfoPresenter(this, this);
        presenter.loadLockInfo(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();
        // The window is kept for initData and onRestart, which set the status bar color. Android
        // applies setStatusBarColor only when FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    /**
     * Reads "lock_is_themes" (default false) and applies one of two color sets. This matches
     * onRestart except for the search icon, which onCreateOptionsMenu sets because the menu item
     * does not exist yet.
     */
    @Override
    protected void initData() {
        useAltTheme = PrefsHelper.getInstance().getBoolean("lock_is_themes", false);
        if (!useAltTheme) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.theme_color));
            titleView.setTextColor(getResources().getColor(R.color.white));
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.selected_color));
            toolbar.setNavigationIcon(R.drawable.navigation_icon);
            window.setStatusBarColor(getResources().getColor(R.color.text_selected_color));
        } else {
            toolbar.setBackgroundColor(getResources().getColor(R.color.theme2_color));
            titleView.setTextColor(getResources().getColor(R.color.toolbar_title));
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.indicator_color2));
            toolbar.setNavigationIcon(R.drawable.navigation_icon2);
            window.setStatusBarColor(getResources().getColor(R.color.indicator_color2));
        }
        // initListeners attaches a dismiss listener to searchDialog, so the dialog must be created
        // before initListeners runs.
        searchDialog = new SearchDialog(this);
        searchResults = new ArrayList<CommLockInfo>();
        navigationView.setItemIconTintList(null);
        // Ask for a rating after a delay
        rateTask = new TimerTask() {
            @Override
            public void run() {
                // The task runs on the timer's background thread, so it only posts message 1. The
                // handler then shows the dialog on the UI thread.
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        // "LOCK_RATE" defaults to true. It becomes false once the user opens the store listing or
        // declines enough times, and after that no prompt is ever scheduled here.
        if (PrefsHelper.getInstance().getBoolean("LOCK_RATE", true)) {
            timer.schedule(rateTask, rateDelay);
        }
    }

    /**
     * Cancelling the timer drops any pending prompt, so no message 1 arrives after destruction.
     * Listed activities are finished too.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
        clearActivities();
    }


    /**
     * The list is read by index and emptied only after the loop, so every entry present at the
     * start gets finish() called on it once.
     */
    public void clearActivities() {
        for (int i = 0; i < activityStack.size(); i++) {
            activityStack.get(i).finish();
        }
        activityStack.clear();
    }

    /**
     * Built during construction on the main thread, so the handler uses that thread's looper.
     * Messages from the timer thread and from the search callback are therefore handled on the UI
     * thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // searchResults must be assigned before message 0 is sent, as onSearchResult does.
                // The list goes to the app page's static adapter.
                SysAppFragment.appAdapter.setLockInfos(searchResults);
            } else if (msg
                    .what == 1) {
                // A three-choice rating dialog. Each callback below records its answer in
                // preferences, and that answer controls later prompts.
                dialogHelper.showChoiceDialog(getString(R.string.app_rate_title),
                        getString(R.string.app_rate_content), getString(R.string.app_rate_later),
                        getString(R.string.app_rate_no), getString(R.string.app_rate_now),
                        new ConfirmCallback() {
                            @Override
                            public void onPositive(String message) {
                                // Asks an installed store app to open this package's listing. If
                                // nothing handles the market URI, ActivityNotFoundException is
                                // caught and AppUtils is tried instead.
                                Uri uri = Uri.parse(
                                        "market://details?id=com.quamevo.applockone");
                                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException anfe) {
                                    AppUtils.openSamsungAppStore(MainActivity.this,
                                            "com.quamevo.applockone");
                                }
                                // Runs after either path, so this prompt never schedules again in
                                // later sessions.
                                PrefsHelper.getInstance().putBoolean("LOCK_RATE", false);
                            }

                            @Override
                            public void onNegative(String message) {
                                // Counts declines in "LOCK_RATE_NO". If the stored count starts at
                                // 0, the first two declines store 1 and 2, and the third sees 2
                                // and turns "LOCK_RATE" off instead of incrementing.
                                int count = PrefsHelper.getInstance()
                                        .getInt("LOCK_RATE_NO");
                                if (PrefsHelper.getInstance()
                                        .getInt("LOCK_RATE_NO") == 2) {
                                    PrefsHelper.getInstance().putBoolean("LOCK_RATE",
                                            false);
                                } else {
                                    PrefsHelper.getInstance().putInt("LOCK_RATE_NO",
                                            ++count);
                                }

                            }

                            @Override
                            public void onNeutral(String message) {
                                // "Later" reschedules only while "LOCK_RATE_LATE" is not 1.
                                // Starting from 0, the first "later" schedules a prompt in 300000
                                // ms and stores 1, and any later "later" does nothing.
                                int count = PrefsHelper.getInstance()
                                        .getInt("LOCK_RATE_LATE");
                                if (PrefsHelper.getInstance()
                                        .getInt("LOCK_RATE_LATE") != 1) {
                                    rateDelay = 5 * 60 * 1000;
                                    // A fresh TimerTask is needed because a java.util.TimerTask
                                    // cannot be scheduled twice, and the first one has already
                                    // run.
                                    rateTask = new TimerTask() {
                                        @Override
                                        public void run() {
                                            Message message = new Message();
                                            message.what = 1;
                                            handler.sendMessage(message);
                                        }
                                    };
                                    timer.schedule(rateTask, rateDelay);
                                    PrefsHelper.getInstance().putInt(
                                            "LOCK_RATE_LATE",
                                            ++count);
                                }
                            }
                        });
            }
            // Passes the message to the default Handler behavior after the custom branches.
            super.handleMessage(msg);
        }
    };

    /**
     * Back closes an open drawer without leaving. Otherwise the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Inflates the menu, themes the search icon, wires the search view and applies any pending
     * visibility change from the tab listener.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        searchMenuItem = menu.findItem(R.id.ab_search);
        if (!useAltTheme) {
            searchMenuItem.setIcon(getResources().getDrawable(R.drawable.ic_lock_search));
        } else {
            searchMenuItem.setIcon(getResources().getDrawable(R.drawable.icon_search));
        }
        // The search item's action view is the SearchView declared in the menu resource.
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView default, since results
                // already update as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the text reloads the full list. That path ends in onLockInfoLoaded,
                // which rebuilds all three pages.
                if (TextUtils.isEmpty(newText)) {
                    presenter.loadLockInfo(MainActivity.this);
                } else {
                    // The callback stores the results first and then posts message 0, so the
                    // handler sees this list when it updates the app page.
                    presenter.searchLockInfo(newText,
                            new LockInfoPresenter.SearchCallback() {

                                @Override
                                public void onSearchResult(
                                        List<CommLockInfo> infos) {
                                    searchResults = infos;
                                    handler.sendEmptyMessage(0);
                                }
                            });
                }

                // Returning true marks the text change as handled here.
                return true;
            }
        });
        searchView.setQueryHint(getResources().getString(R.string.search_title));
        searchView.setIconifiedByDefault(true);
        // When the dirty flag is unset, as on first creation, the item keeps the visibility from
        // the menu resource.
        if (optionsMenuDirty) {
            if (!this.searchMenuVisible) {
                searchMenuItem.setVisible(false);
                optionsMenuDirty = false;
            } else {
                searchMenuItem.setVisible(true);
                optionsMenuDirty = false;
            }
        }
        return true;
    }

    /**
     * Wires the search dialog, the drawer menu and the tabs. It depends on searchDialog from
     * initData and on views from initViews.
     */
    @Override
    protected void initListeners() {
        // Closing the search dialog reloads the full list, which rebuilds the pages through
        // onLockInfoLoaded.
        searchDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                presenter.loadLockInfo(MainActivity.this);
            }
        });

        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(
                            @NonNull MenuItem item) {
                        // Three drawer items open settings or about screens. The contact item
                        // composes an email, and any other id only returns true.
                        int id = item.getItemId();
                        if (id == R.id.nav_set) {
                            Intent intent = new Intent();
                            intent.setClass(MainActivity.this,
                                    LockSettingActivity.class);
                            startActivity(intent);
                        } else if (id == R.id.nav_swipe) {
                            Intent intent = new Intent();
                            intent.setClass(MainActivity.this,
                                    SwipeSettingActivity.class);
                            startActivity(intent);
                        } else if (id == R.id.nav_about) {
                            Intent intent = new Intent();
                            intent.setClass(MainActivity.this,
                                    AboutUsActivity.class);
                            startActivity(intent);
                        } else if (id == R.id.nav_contans) {
                            // ACTION_SENDTO with a mailto URI limits the chooser to mail apps.
                            Uri uri = Uri.parse(
                                    "mailto:support@mail.example");
                            String[] email = {"support@mail.example"};
                            Intent intent = new Intent(Intent.ACTION_SENDTO,
                                    uri);
                            String packageName = PackageInfoUtils.getPackageName(
                                    MainActivity.this);
                            String version = PackageInfoUtils.getVersionName(
                                    MainActivity.this);
                            String mModel = "Model:" + Build.MODEL + "\n";
                            String mSdk = "SDK: " + Build.VERSION.RELEASE + "\n";
                            String mVersion =
                                    "Version: " + version + "\n";
                            String country =
                                    "Country: " + Locale.getDefault().getCountry() + "\n";
                            String language =
                                    "Language: " + Locale.getDefault().getLanguage() + "\n";
                            // The subject joins package name and version name with a hyphen, for
                            // example "pkg-1.0".
                            intent.putExtra(Intent.EXTRA_SUBJECT,
                                    packageName + "-" + version);
                            // The body leaves blank lines for the user's text, then a divider,
                            // then model, OS release, app version, country and language, each
                            // ending in a newline.
                            intent.putExtra(Intent.EXTRA_TEXT,
                                    "\n\n\n" + "\n--------------------------------------\n"
                                            + mModel + mSdk + mVersion + country
                                            + language);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // No mail app is installed; the tap opens nothing.
                            }
                        }
                        // Returning true tells NavigationView the item was handled and shows it as
                        // selected.
                        return true;
                    }
                });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Acts only when the tab text differs from the last stored "LOCK_sss", which
                // defaults to the App_Lock title. Reselecting the same page therefore leaves the
                // menu alone.
                if (!tab.getText().equals(PrefsHelper.getInstance().getString("LOCK_sss", getResources().getString(R.string.App_Lock)))) {
                    // Both vault tabs hide search and any other tab shows it. Either branch stores
                    // the new tab text so the next comparison uses it.
                    if (getResources().getString(R.string.Photo_Vault).equals(tab.getText()) || getResources().getString(R.string.Video_Vault).equals(tab.getText())) {
                        optionsMenuDirty = true;
                        searchMenuVisible = false;
                        MainActivity.this.supportInvalidateOptionsMenu();
                        PrefsHelper.getInstance().putString("LOCK_sss", tab.getText().toString());
                    } else {
                        optionsMenuDirty = true;
                        searchMenuVisible = true;
                        MainActivity.this.supportInvalidateOptionsMenu();
                        PrefsHelper.getInstance().putString("LOCK_sss", tab.getText().toString());
                    }
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Runs after every load, including the first, a cleared search and a dismissed search dialog.
     * Each call builds new fragments and a new adapter.
     */
    @Override
    public void onLockInfoLoaded(List<CommLockInfo> infos) {
        this.lockInfos = infos;
        pageTitles = new ArrayList<>();
        // Title order must match the fragment order below, because getCount uses titles and the
        // tab listener compares these same strings.
        pageTitles.add(getResources().getString(R.string.App_Lock));
        pageTitles.add(getResources().getString(R.string.Photo_Vault));
        pageTitles.add(getResources().getString(R.string.Video_Vault));
        SysAppFragment app = SysAppFragment.newInstance(infos);
        PhotoVaultFragment photo = new PhotoVaultFragment();
        VideoVaultFragment video = new VideoVaultFragment();
        fragments = new ArrayList<>();
        fragments.add(app);
        fragments.add(photo);
        fragments.add(video);
        pagerAdapter = new CommentPagerAdapter(getSupportFragmentManager(),
                fragments, pageTitles);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager creates one tab per page title, which gives the tab listener the text
        // it compares.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    /**
     * Only two cases act: request 3 returning OK shows a toast, and request 1 returning CANCELED
     * may show the batch-lock dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 3:
                        ToastUtils.showToast("Success");
                        break;
                }
                break;
            case Activity.RESULT_CANCELED:
                switch (requestCode) {
                    case 1:
                        // The batch-lock dialog is considered only on Lollipop or later, and only
                        // when usage-stats access has been granted.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (PermissionUtils.hasUsageStatsPermission(this)) {
                                // The dialog shows while "LOCK_F" is below 8. The app version code
                                // is then stored in "LOCK_F", so later results show the dialog
                                // only if that code is below 8.
                                if (PrefsHelper.getInstance().getInt("LOCK_F") < 8) {
                                    // All IdValue rows are read through the application's DAO
                                    // session and offered as choices.
                                    List<IdValue> list = LockApplication
                                            .getDaoSession()
                                            .getIdValueDao().queryBuilder().list();
                                    dialogHelper.showChooseDialog(list, new BatchLockListener() {
                                        @Override
                                        public void onConfirm(String message) {
                                            // Confirming refreshes the app page through its static
                                            // adapter so the new lock states appear.
                                            SysAppFragment.appAdapter.notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onCancel(String message) {
                                        }
                                    });
                                }
                                PrefsHelper.getInstance().putInt("LOCK_F", AppUtils.getVersionCode(this));
                            }
                        }
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes this activity on key down unless the drawer is open, which
        // onBackPressed closes instead; the event is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && !drawerLayout.isDrawerOpen(GravityCompat.START)) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Re-reads the theme preference when returning from another screen and repaints the toolbar,
     * tabs, status bar and search icon. It uses searchMenuItem, which onCreateOptionsMenu assigns.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        useAltTheme = PrefsHelper.getInstance().getBoolean("lock_is_themes", false);
        if (!useAltTheme) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.theme_color));
            titleView.setTextColor(getResources().getColor(R.color.white));
            searchMenuItem.setIcon(getResources().getDrawable(R.drawable.ic_lock_search));
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.selected_color));
            toolbar.setNavigationIcon(R.drawable.navigation_icon);
            window.setStatusBarColor(getResources().getColor(R.color.text_selected_color));
        } else {
            toolbar.setBackgroundColor(getResources().getColor(R.color.theme2_color));
            titleView.setTextColor(getResources().getColor(R.color.toolbar_title));
            searchMenuItem.setIcon(getResources().getDrawable(R.drawable.icon_search));
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.indicator_color2));
            toolbar.setNavigationIcon(R.drawable.navigation_icon2);
            window.setStatusBarColor(getResources().getColor(R.color.indicator_color2));
        }
    }

    /**
     * Records analytics events with the analytics agent and finishes every listed activity on each
     * resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        Map<String, String> map = new HashMap<>();
        map.put("ClassName", "MainActivity");
        MobclickAgent.onEvent(this, "Heart_Retention");
        MobclickAgent.onEvent(this, "Activitys", map);
        clearActivities();
        // "has_about_version" defaults to true, so the version history shows once and is then
        // switched off.
        if (PrefsHelper.getInstance().getBoolean("has_about_version", true)) {
            dialogHelper.showVersionHistory();
            PrefsHelper.getInstance().putBoolean("has_about_version", false);
        }
    }

    /**
     * Pairs with MobclickAgent.onResume so the analytics agent can close the session for this
     * screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
