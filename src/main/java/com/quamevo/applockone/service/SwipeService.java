/*
 * Runs the edge-swipe panel as a service: it places six edge-catching views (corner, edge and
 * long, on each side) and a floating bubble, and opens a SwipeLayout when the user swipes from an
 * edge or taps the bubble. Settings come from SwipeConfig: "swipe_open_type" chooses the bubble
 * (1) or the edge views (0), "swipe_area" chooses both sides (0), left (1) or right (2), and
 * "swipe_area_progress" scales the edge views. onCreate builds every view and registers the
 * close-dialogs receiver. onStartCommand starts LauncherModel loading, and its callbacks fill the
 * panel's items. Taps on panel items launch apps, remove favorites or lock a package. Bound
 * clients reach the instance through LocalBinder.
 */
package com.quamevo.applockone.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.quamevo.applockone.ActionShortcut;
import com.quamevo.applockone.AppShortcut;
import com.quamevo.applockone.receiver.BootBroadcastReceiver;
import com.quamevo.applockone.LauncherModel;
import com.quamevo.applockone.LockApplication;
import com.quamevo.applockone.R;
import com.quamevo.applockone.bean.CommLockInfo;
import com.quamevo.applockone.bean.InfoRecord;
import com.quamevo.applockone.mvp.contract.BatchLockListener;
import com.quamevo.applockone.lockdata.LockInfoManager;
import com.quamevo.applockone.utils.ConfirmPopupWindow;
import com.quamevo.applockone.utils.HintPopupWindow;
import com.quamevo.applockone.utils.PermissionUtils;
import com.quamevo.applockone.widget.AngleLayout;
import com.quamevo.applockone.widget.AngleView;
import com.quamevo.applockone.widget.DialogManager;
import com.quamevo.applockone.widget.SwipeLayout;
import com.well.swipecomm.config.SwipeConfig;
import com.well.swipecomm.view.AngleItemStartUp;
import com.well.swipecomm.view.BubbleView;
import com.well.swipecomm.view.CatchView;
import com.well.swipecomm.view.OnDialogListener;

import java.util.ArrayList;

/**
 * Acts as the listener for every view it creates, so each edge swipe, bubble tap, panel item tap
 * and edit-dialog result comes back into this one object, and all of them share swipeLayout and
 * launcherModel.
 */
public class SwipeService extends Service implements LauncherModel.LoadCallbacks, AngleLayout.OnDragItemListener,
        AngleView.OnAngleClickListener, BubbleView.OnOpenClickListener, CatchView.OnEdgeSlidingListener,
        OnDialogListener {
    private static final Class<?>[] startForegroundParamTypes = new Class[]{Integer.TYPE, Notification.class};
    private static final Class<?>[] booleanParamTypes = new Class[]{Boolean.TYPE};
    private static final Class<?>[] booleanParamTypesAlt = new Class[]{Boolean.TYPE};
    LockApplication lockApplication;
    LauncherModel launcherModel;
    /**
     * Public so that code holding the service through LocalBinder can reach the bubble directly;
     * onBubbleClick reads its side to choose which way the panel opens.
     */
    public BubbleView bubbleView;
    private SwipeLayout swipeLayout;
    private DialogManager dialogManager;
    private boolean serviceEnabled = true;
    private Object[] setForegroundArgs = new Object[1];
    private Object[] startForegroundArgs = new Object[2];
    private Object[] setForegroundArgsAlt = new Object[1];

    /**
     * Three catch views per side; the show, hide, resize and color methods always act on all six
     * together or on one side's three.
     */
    private CatchView leftCornerView;
    private CatchView leftEdgeView;
    private CatchView leftLongView;
    private CatchView rightCornerView;
    private CatchView rightEdgeView;
    private CatchView rightLongView;
    /**
     * Base pixel sizes read from dimension resources in onCreate; resizeCatchViews grows each one
     * by the progress factor.
     */
    private int catchViewHeight;
    private int catchViewWidth;
    private int catchViewBroadSize;
    private long lastEventTime = 0;
    private Handler handler = new Handler();

    /**
     * Registered in onCreate and unregistered in onDestroy, so the two calls stay paired over the
     * service's life.
     */
    private CloseDialogReceiver closeDialogReceiver = new CloseDialogReceiver();

    private LockInfoManager lockManager;


    /**
     * One binder per service instance, so every bind gets the same object.
     */
    IBinder binder = new LocalBinder();


    @Override
    public void onCreate() {
        super.onCreate();
        LockApplication application = (LockApplication) getApplication();
        catchViewWidth = getResources().getDimensionPixelSize(R.dimen.catch_view_width);
        catchViewHeight = getResources().getDimensionPixelSize(R.dimen.catch_view_height);
        catchViewBroadSize = getResources().getDimensionPixelSize(R.dimen.catch_view_broad_size_base);

        lockApplication = (LockApplication) getApplication();
        // Registers this service with the application and gets back the shared LauncherModel; the
        // model reports through the LoadCallbacks methods below once startLoading is called.
        launcherModel = lockApplication.bindSwipeService(this);
        lockManager = new LockInfoManager(this);

        // 初始化控制窗口
        dialogManager = new DialogManager(this);

        // The stored value is in tenths, so the default 5 gives a progress of 0.5, which makes
        // each catch view one and a half times its base size.
        float progress = SwipeConfig.getInstance(this).getInt("swipe_area_progress", 5) / 10f;

        leftCornerView = new CatchView(getBaseContext());
        leftCornerView.setOnEdgeSlidingListener(this);

        leftEdgeView = new CatchView(getBaseContext());
        leftEdgeView.setOnEdgeSlidingListener(this);

        leftLongView = new CatchView(getBaseContext());
        leftLongView.setOnEdgeSlidingListener(this);

        rightCornerView = new CatchView(getBaseContext());
        rightCornerView.setOnEdgeSlidingListener(this);

        rightEdgeView = new CatchView(getBaseContext());
        rightEdgeView.setOnEdgeSlidingListener(this);

        rightLongView = new CatchView(getBaseContext());
        rightLongView.setOnEdgeSlidingListener(this);

        bubbleView = new BubbleView(this);
        bubbleView.setOnOpenClickListener(this);

        // Sizes must be set before the views are shown, because showing them uses the area given
        // to setArea.
        resizeCatchViews(progress);
        // Shows the views for the stored side whatever the open type is; setupOpenType below then
        // hides them all again when the bubble mode (1) is set.
        showCatchViewsByArea(SwipeConfig.getInstance(this).getInt("swipe_area"));

        LayoutInflater inflater = LayoutInflater.from(getBaseContext());
        // Inflated with no parent; the layout is shown and dismissed through its own methods, and
        // the listeners wired next route its angle item taps, edit dialog results and drags back
        // to this service.
        swipeLayout = (SwipeLayout) inflater.inflate(R.layout.swipe_layout, null);
        swipeLayout.getAngleLayout().getAngleView().setOnAngleClickListener(this);
        swipeLayout.getEditFavoriteLayout().setOnDialogListener(this);
        swipeLayout.getAngleLayout().setOnDragItemListener(this);

        // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when the system closes dialogs, for example on
        // a home or recent-apps press; the receiver uses its "reason" extra to dismiss the panel.
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(closeDialogReceiver, filter);

        setupOpenType();
    }

    /**
     * Returns the same LocalBinder on every bind, whatever the intent holds.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Starts a new load on each start request, so repeated startService calls reload the items
        // through onItemsLoaded and onPostLoad.
        launcherModel.startLoading();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 销毁时候释放资源.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        leftCornerView.hide();
        leftEdgeView.hide();
        leftLongView.hide();
        rightCornerView.hide();
        rightEdgeView.hide();
        rightLongView.hide();
        bubbleView.hide();
        swipeLayout.dismiss();
        // Must run only once per registration; unregistering a receiver that is not registered
        // makes the framework throw IllegalArgumentException.
        unregisterReceiver(closeDialogReceiver);
    }


    /**
     * Only shows views and never hides any, so moving from both sides to one side leaves the other
     * side visible; area values other than 0, 1 or 2 change nothing.
     */
    public void showCatchViewsByArea(int area) {
        if (area == 0) {
            leftCornerView.show();
            leftEdgeView.show();
            leftLongView.show();
            rightCornerView.show();
            rightEdgeView.show();
            rightLongView.show();
        } else if (area == 1) {
            leftCornerView.show();
            leftEdgeView.show();
            leftLongView.show();

        } else if (area == 2) {
            rightCornerView.show();
            rightEdgeView.show();
            rightLongView.show();
        }
    }

    /**
     * Unlike showCatchViewsByArea, it also hides the side that is not chosen, so it can switch
     * from one side to the other; other area values change nothing.
     */
    public void applyCatchViewsByArea(int area) {
        if (area == 0) {
            showAllCatchViews();
        } else if (area == 1) {
            leftCornerView.show();
            leftEdgeView.show();
            leftLongView.show();
            rightCornerView.hide();
            rightEdgeView.hide();
            rightLongView.hide();

        } else if (area == 2) {
            leftCornerView.hide();
            leftEdgeView.hide();
            leftLongView.hide();
            rightCornerView.show();
            rightEdgeView.show();
            rightLongView.show();
        }
    }

    public void showAllCatchViews() {
        leftCornerView.show();
        leftEdgeView.show();
        leftLongView.show();
        rightCornerView.show();
        rightEdgeView.show();
        rightLongView.show();
    }

    public void hideAllCatchViews() {
        leftCornerView.hide();
        leftEdgeView.hide();
        leftLongView.hide();
        rightCornerView.hide();
        rightEdgeView.hide();
        rightLongView.hide();
    }

    /**
     * Each size is base plus base times progress, cast to int, which truncates. With progress 0.5
     * and a base of 20 pixels, a corner view's width is 30. Left views pass 1 and right views pass
     * 2 as the first argument.
     */
    public void resizeCatchViews(float progress) {
        leftCornerView.setArea(1, 0, 0,
                (int) (catchViewBroadSize + catchViewBroadSize * progress),
                (int) (catchViewHeight + catchViewHeight * progress));
        leftCornerView.updateLayout();

        leftEdgeView.setArea(1, 0, 0,
                (int) (catchViewWidth + catchViewWidth * progress),
                (int) (catchViewBroadSize + catchViewBroadSize * progress));
        leftEdgeView.updateLayout();

        // The cast applies before the doubling and quadrupling, so truncation happens first: with
        // a base of 15 and progress 0.5, 22.5 becomes 22, giving 44 by 88.
        leftLongView.setArea(1, 0, 0,
                (int) (catchViewBroadSize + catchViewBroadSize * progress) * 2,
                (int) (catchViewBroadSize + catchViewBroadSize * progress) * 4);
        leftLongView.updateLayout();

        rightCornerView.setArea(2, 0, 0,
                (int) (catchViewBroadSize + catchViewBroadSize * progress),
                (int) (catchViewHeight + catchViewHeight * progress));
        rightCornerView.updateLayout();

        rightEdgeView.setArea(2, 0, 0,
                (int) (catchViewWidth + catchViewWidth * progress),
                (int) (catchViewBroadSize + catchViewBroadSize * progress));
        rightEdgeView.updateLayout();

        rightLongView.setArea(2, 0, 0,
                (int) (catchViewBroadSize + catchViewBroadSize * progress) * 2,
                (int) (catchViewBroadSize + catchViewBroadSize * progress) * 4);
        rightLongView.updateLayout();
    }

    public void setCatchViewColor(int color) {
        leftCornerView.setColor(color);
        leftEdgeView.setColor(color);
        leftLongView.setColor(color);
        rightCornerView.setColor(color);
        rightEdgeView.setColor(color);
        rightLongView.setColor(color);
    }

    /**
     * 开始侧滑.
     */
    @Override
    public void onSlideLeft() {
        // isServiceActive returns true in every case, so this check never blocks the panel from
        // opening.
        if (isServiceActive()) {
            swipeLayout.showLeft();
        }
    }

    @Override
    public void onSlideRight() {
        if (isServiceActive()) {
            swipeLayout.showRight();
        }
    }

    /**
     * Scales the angle layout and fades the background as the finger moves, but only while the
     * layout is attached and still closed, so progress events never disturb a panel that is
     * already open.
     */
    @Override
    public void onSlideProgress(float position) {
        if (swipeLayout.isAdded()) {
            if (swipeLayout.isClosed()) {
                swipeLayout.getAngleLayout().setAngleLayoutScale(position);
                swipeLayout.setSwipeBackgroundViewAlpha(position);
            }
        }
    }

    /**
     * 滑动完成.
     *
     * @param view       View
     * @param isFinished 是否已经展开
     */
    @Override
    public void onSlideFinished(View view, boolean isFinished) {
        // Acts only on a closed panel, so a swipe that ends while the panel is open does nothing.
        if (isServiceActive()) {
            if (swipeLayout.isClosed()) {
                // 1 为左侧, 2 为右侧
                if (((CatchView) view).getState() == 1) {
                    swipeLayout.showLeft();
                } else if (((CatchView) view).getState() == 2) {
                    swipeLayout.showRight();
                }

                // isFinished reports whether the swipe went far enough, so the same gesture either
                // completes the opening animation or springs the panel shut.
                if (isFinished) {
                    swipeLayout.getAngleLayout().animateOpen();
                } else {
                    swipeLayout.getAngleLayout().animateClose();
                }

                // Reloads lock data and items each time a swipe ends, so the panel reflects locks
                // changed since it was last shown.
                refreshAngleItems();
            }
        }
    }

    /**
     * Pulls the current lock infos, lock items and the full app list from the launcher model into
     * the angle view.
     */
    public void refreshAngleItems() {
        swipeLayout.getAngleLayout().getAngleView().setLockInfos(launcherModel.getLockInfos());
        swipeLayout.getAngleLayout().getAngleView().setLockItems(launcherModel.getLockItems(this), launcherModel.getAppList().apps);
    }

    /**
     * 加载数据回调.
     */
    @Override
    public void onPreLoad() {
    }

    @Override
    public void onAppsLoaded(ArrayList<AppShortcut> list) {
    }

    /**
     * Loaded favorite items replace the angle view's list; they are drawn when onPostLoad calls
     * refresh.
     */
    @Override
    public void onItemsLoaded(ArrayList<AppShortcut> list) {
        swipeLayout.getAngleLayout().getAngleView().setItems(list);
    }

    @Override
    public void onPostLoad() {
        swipeLayout.getAngleLayout().getAngleView().refresh();
    }

    /**
     * 点击Angle Item.
     *
     * @param view AngleView
     */
    @Override
    public void onAngleItemClick(View view) {
        // The item's tag decides the action: a recent task or installed record launches that
        // package, a shortcut starts its own intent, and a lock entry locks its package.
        Object tag = view.getTag();
        AngleItemStartUp angleItem = (AngleItemStartUp) view;

        // Reads the package from the item's intent and asks for its launch intent; packages
        // without a launcher activity give null, so nothing starts and the panel stays open.
        if (tag instanceof ActivityManager.RecentTaskInfo) {
            Intent intent;
            String packageName = angleItem.info.intent.getComponent().getPackageName();
            intent = getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                startActivity(intent);
                swipeLayout.dismiss();
            }
        } else if (tag instanceof AppShortcut) {
            AppShortcut appInfo = (AppShortcut) view.getTag();
            startActivity(appInfo.intent);
            swipeLayout.dismiss();
        } else if (tag instanceof InfoRecord) {
            InfoRecord infoRecord = (InfoRecord) view.getTag();
            Intent intent;
            intent = new Intent();
            intent = getPackageManager().getLaunchIntentForPackage(infoRecord.getName());
            if (intent != null) {
                startActivity(intent);
                swipeLayout.dismiss();
            }
        } else if (tag instanceof CommLockInfo) {
            // 加锁
            // 如果没有权限先提示需要权限，转到权限界面
            if(!PermissionUtils.hasUsageStatsPermission(SwipeService.this)) {
                // Without usage-stats access the lock cannot be applied, so the user is asked
                // first; confirming sends them to the system's usage-access settings, and
                // cancelling only closes the popup.
                ConfirmPopupWindow.show(SwipeService.this, new BatchLockListener() {

                    @Override
                    public void onConfirm(String message) {
                        ConfirmPopupWindow.hide();
                        swipeLayout.dismiss();
                        // 转到权限界面
                        try {
                            // The hint popup appears only on Android M and later when overlay
                            // permission is granted; on older versions the settings screen opens
                            // without it.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                                if (Settings.canDrawOverlays(SwipeService.this)){
                                    HintPopupWindow.show(SwipeService.this);
                                }
                            }
                            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started
                            // from a service context rather than from an activity.
                            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }catch (Exception e)
                        {
                            // A failure here, such as a device with no usage-access settings
                            // screen, is printed and the popup stays closed.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancel(String message) {
                        ConfirmPopupWindow.hide();
                    }
                });
            }
            else {
                // With permission present, the package is locked at once and the items are updated
                // so the lock state shows.
                CommLockInfo info = (CommLockInfo) view.getTag();
                lockManager.lockApp(info.getPackageName());
                swipeLayout.getAngleLayout().getAngleView().updateItems();
            }
        }
    }

    /**
     * 点击Bubble View
     */
    @Override
    public void onBubbleClick() {
        if (isServiceActive()) {
            // Opens the panel on the side where the bubble sits, then opens it fully and reloads
            // the items, as the end of a swipe does.
            if (bubbleView.isOnLeft()) {
                swipeLayout.showLeft();
            } else {
                swipeLayout.showRight();
            }
            swipeLayout.open();

            refreshAngleItems();
        }
    }

    /**
     * The removal methods return a count; the view is updated only when at least one entry was
     * removed, so a failed or empty removal leaves the items unchanged.
     */
    @Override
    public void onAngleItemDelete(View view) {
        Object tag = view.getTag();
        if (tag instanceof AppShortcut) {
            AppShortcut appItem = (AppShortcut) tag;
            int result = appItem.removeFromFavorites(this);
            if (result > 0) {
                swipeLayout.getAngleLayout().getAngleView().updateItems();
            }
        } else if (tag instanceof ActionShortcut) {
            ActionShortcut actionItem = (ActionShortcut) tag;
            int result = actionItem.removeByAction(this);
            if (result > 0) {
                swipeLayout.getAngleLayout().getAngleView().updateItems();
            }
        }
    }

    @Override
    public void onEditClick(int itemCount) {
        // Acts only when itemCount is 2; any other count leaves the edit screen closed.
        if (itemCount == 2) {
            swipeLayout.showEditFavorite();
            swipeLayout.getEditFavoriteLayout().setData(launcherModel.getAppList().apps);
            swipeLayout.getEditFavoriteLayout().setHeaderData(launcherModel.loadAppItems(this));
        }
    }

    @Override
    public void onDialogConfirm(View view) {
        // Compares by identity, so only results from this service's own edit-favorites layout are
        // handled.
        if (view == swipeLayout.getEditFavoriteLayout()) {
            swipeLayout.hideEditFavorite();

            // Items are reloaded and the edit state reset only when the edit dialog reports a
            // change; an unchanged confirm just closes it.
            if (swipeLayout.getEditFavoriteLayout().isChanged()) {
                swipeLayout.getAngleLayout().getAngleView().setItems(launcherModel.loadAppItems(this));
                swipeLayout.getAngleLayout().getAngleView().refresh();
                swipeLayout.getAngleLayout().setEditState(0);
            }
        }
    }

    @Override
    public void onDialogCancel(View view) {
        if (view == swipeLayout.getEditFavoriteLayout()) {
            swipeLayout.hideEditFavorite();
        }
    }

    @Override
    public void onEditStart(int itemCount) {
        // Like onEditClick, acts only when itemCount is 2, and hands the edit layout both the
        // stored favorites and the items now shown.
        if (itemCount == 2) {
            ArrayList<AppShortcut> appItems = swipeLayout.getAngleLayout().getAngleView().getItemApplications();
            swipeLayout.getEditFavoriteLayout().loadData(this, launcherModel.loadAppItems(this), appItems);
        }
    }

    /**
     * Gate for the swipe and bubble handlers; it returns true in every case.
     */
    public boolean isServiceActive() {
        return true;
    }

    /**
     * Open type 1 shows the bubble and 0 hides it; other values leave the bubble as it is, and the
     * catch views are then set to match.
     */
    public void setupOpenType() {
        int openType = SwipeConfig.getInstance(SwipeService.this).getInt("swipe_open_type");
        if (openType == 1)
            bubbleView.show();
        else if (openType == 0)
            bubbleView.hide();

        applyOpenTypeArea();
    }

    public void applyOpenTypeArea() {
        int openType = SwipeConfig.getInstance(SwipeService.this).getInt("swipe_open_type");

        // The bubble mode (1) hides every catch view, while the edge mode (0) shows the stored
        // side and hides the other.
        if (openType == 1) {
            hideAllCatchViews();

        } else if (openType == 0) {
            applyCatchViewsByArea(SwipeConfig.getInstance(getBaseContext()).getInt("swipe_area"));
        }

    }

    /**
     * Receives close-dialog broadcasts while the service runs; the parent receiver's handling runs
     * first.
     */
    class CloseDialogReceiver extends BootBroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String systemReason = intent.getStringExtra("reason");
                // Home, recent apps, lock and assist all dismiss the angle layout; any other
                // reason, or a missing one, matches none of these and leaves it open.
                if ("homekey".equals(systemReason)) {
                    swipeLayout.getAngleLayout().dismiss();
                } else if ("recentapps".equals(systemReason)) {
                    swipeLayout.getAngleLayout().dismiss();
                } else if ("lock".equals(systemReason)) {
                    swipeLayout.getAngleLayout().dismiss();
                } else if ("assist".equals(systemReason)) {
                    swipeLayout.getAngleLayout().dismiss();
                }
            }
        }
    }

    /**
     * Lets a component bound in the same process get this service and call its public show, hide,
     * resize and color methods.
     */
    public class LocalBinder extends Binder {

        public SwipeService getService() {
            return SwipeService.this;
        }
    }
}
