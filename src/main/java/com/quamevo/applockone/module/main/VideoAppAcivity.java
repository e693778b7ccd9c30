/*
 * Shows the videos of one album folder as a three-column grid of thumbnails and lets the user pick
 * them one by one or all at once. The picked videos are then handed to NewMoveFileActivity.
 * Selection lives in two places that the code keeps in step: the pick flag in the folder entry at
 * showPosition inside AlbumVideoAcivity.videoDirectories, which the adapter reads when drawing
 * each cell, and the selectedVideos list with selectedCount, which drive the toolbar title and the
 * move step. initData uses the toolbar and grid found by initViews, so it depends on initViews
 * having run first.
 */
package com.quamevo.applockone.module.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quamevo.applockone.LockApplication;
import com.quamevo.applockone.R;
import com.quamevo.applockone.base.BaseActivity;
import com.quamevo.applockone.bean.FileInfo;
import com.quamevo.applockone.bean.SingleVideoModel;
import com.quamevo.applockone.module.move.NewMoveFileActivity;
import com.quamevo.applockone.utils.AppUtils;
import com.quamevo.applockone.utils.FileCopier;
import com.quamevo.applockone.utils.ImageLoader;
import com.quamevo.applockone.utils.ToastUtils;
import com.quamevo.applockone.utils.ViewInflater;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description:相册视频选择列表
 */

public class VideoAppAcivity extends BaseActivity {

    private GridView gridView;  //视频gridView

    private Intent intent;
    /**
     * Index into AlbumVideoAcivity.videoDirectories that picks the folder shown; every lookup in
     * this class goes through it.
     */
    private int showPosition;
    private String title;//用于选择了几张后显示
    private Toolbar toolbar;
    /**
     * Side length in pixels of each square grid cell, set in initData and applied when a cell is
     * first inflated.
     */
    private int itemWidth;

    private LinearLayout circleAllLayout, lockOutlineLayout, deleteLayout;
    private ImageView circleAllImage, lockOutlineImage, deleteImage;

    private ImageAdapter gridAdapter;

    /**
     * buildVideoItem creates a new SingleVideoModel for every lookup, so contains and remove find
     * entries here only as far as SingleVideoModel's equals matches them.
     */
    List<SingleVideoModel> selectedVideos = new ArrayList<SingleVideoModel>();  //存视频
    /**
     * Filled by openMoveActivity and passed whole to NewMoveFileActivity as the "fileInfo" extra.
     */
    List<FileInfo> videoInfos = new ArrayList<FileInfo>();  //待移动文件

    private RefreshHandler handler;
    private FileCopier fileHelper;

    private long lastTime = 0L;
    /**
     * Count appended to the toolbar title. The click listener raises or lowers it per tap, and
     * selectAll resets it to the list size.
     */
    private int selectedCount = 0;
    private LayoutInflater inflater = null;
    /**
     * Only the select-all button flips this flag; picking cells one at a time changes the button
     * icon but not this value.
     */
    private boolean allSelected = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_pic;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        gridView = (GridView) this.findViewById(R.id.grid_pic);

        toolbar = (Toolbar) findViewById(R.id.pic_toolbar);

        circleAllLayout = (LinearLayout) findViewById(R.id.pic_circle_all);
        lockOutlineLayout = (LinearLayout) findViewById(R.id.pic_lock_outline);
        deleteLayout = (LinearLayout) findViewById(R.id.pic_delete);
        circleAllImage = (ImageView) findViewById(R.id.img_circle_all);
        lockOutlineImage = (ImageView) findViewById(R.id.img_lock_outline);
        deleteImage = (ImageView) findViewById(R.id.img_delete);

        handler = new RefreshHandler();
        fileHelper = FileCopier.getInstance(this);


        // Tells the shared ImageLoader to cancel its pending work before this grid starts asking
        // for thumbnails.
        ImageLoader.getInstance().cancelAll();
    }

    @Override
    protected void initData() {

        intent = getIntent();
        Bundle bundle = intent.getExtras();
        // getInt returns 0 when the extra is absent, which would show the first folder.
        showPosition = bundle.getInt("currentShowPosition");
        // The title is shown alone, or followed by the selected count while videos are selected.
        title = bundle.getString("backName");

        toolbar.setTitle(title);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Display display = ((WindowManager) LockApplication.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int screenWidth = display.getWidth();
        int padding = AppUtils.dipToPx(this, 42.0F);
        // Three columns share the width left after the padding. For example, with a 1080 px screen
        // and a padding of 126 px, each cell is (1080 - 126) / 3 = 318 px.
        itemWidth = (screenWidth - padding) / 3;
        inflater = LayoutInflater.from(VideoAppAcivity.this);
        gridAdapter = new ImageAdapter();
        gridView.setAdapter(gridAdapter);

        AppUtils.applyTheme(this, toolbar);


    }

    // 监听返回键
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean ret = true;
        switch (id) {
            // The toolbar's home arrow closes the screen, the same as the back key.
            case android.R.id.home:
                finish();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes on back and still passes the key to super, so the default handling runs as
        // well.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initListeners() {

        circleAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("ct", "点击视频全选");
                // Tapping the layout flips the state. The field changes after selectAll runs,
                // which takes the new state as its parameter.
                if (allSelected) {
                    selectAll(false);
                    allSelected = false;
                    circleAllImage.setImageResource(R.drawable.ic_circle_no_all);
                } else {
                    selectAll(true);
                    allSelected = true;
                    circleAllImage.setImageResource(R.drawable.ic_circle_yes);
                }
                // Redraws every cell so that each mask and pick icon follows the flags selectAll
                // just wrote.
                gridAdapter.notifyDataSetChanged();

            }
        });

        lockOutlineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving needs at least one picked video; otherwise only a toast is shown.
                if (selectedVideos.size() > 0) {
                    openMoveActivity();
                } else {
                    ToastUtils.showToast("Please choose at least one");
                }

            }
        });

    }


    //移动文件
    private void openMoveActivity() {


        // Builds one FileInfo per picked video, with its list index as id. Its target path is
        // LockApplication.videoDir plus the file name, so "/sdcard/DCIM/a.mp4" goes to videoDir +
        // "/a.mp4". The type 1002 matches the lock_type extra.
        for (int i = 0; i < selectedVideos.size(); i++) {
            File videoFile = new File(selectedVideos.get(i).path);
            FileInfo videoInfo = new FileInfo(i, selectedVideos.get(i).path, videoFile.getName(), 0, 0, 0, selectedVideos.get(i).uriThumb, 0L
                    , selectedVideos.get(i).videoId, LockApplication.videoDir + "/" + videoFile.getName(), 1002);
            videoInfos.add(videoInfo);

            Log.i("ct", "****************setVideoListInfo" + videoInfo.getId());
        }
        Intent lookIntent = new Intent(VideoAppAcivity.this, NewMoveFileActivity.class);
        lookIntent.putExtra("lock_type", 1002);
        // The cast holds because videoInfos is an ArrayList, which implements Serializable.
        lookIntent.putExtra("fileInfo", (Serializable) videoInfos);
        startActivity(lookIntent);
        // Finishes right after starting the move screen, so going back from it skips this grid.
        finish();
    }

    /**
     * Reads path, thumbnail and id at this position from the shown folder's video list.
     */
    private SingleVideoModel buildVideoItem(int position) {
        SingleVideoModel item = new SingleVideoModel();
        item.path = AlbumVideoAcivity.videoDirectories.get(showPosition).videos.getVideoPath(position);
        item.uriThumb = AlbumVideoAcivity.videoDirectories.get(showPosition).videos.getVideoIcnPath(position);
        item.videoId = AlbumVideoAcivity.videoDirectories.get(showPosition).videos.getVideoId(position);
        return item;
    }

    private String getVideoPath(int position) {
        return AlbumVideoAcivity.videoDirectories.get(this.showPosition).videos.getVideoPath(position);
    }

    private boolean isVideoChecked(int position) {
        return AlbumVideoAcivity.videoDirectories.get(this.showPosition).videos.getVideoPickOrNot(position);
    }

    /**
     * Flips the pick flag stored in the shared folder data; the click listener reads it back right
     * after to decide which branch runs.
     */
    private void toggleImage(int position) {
        AlbumVideoAcivity.videoDirectories.get(showPosition).videos.toggleSetVideo(position);
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        StatService.onPageStart(this, "VideoList");

        Map<String, String> actResume = new HashMap<String, String>();
        actResume.put("ClassName", "VideoAppAcivity");
        StatService.onEvent(this, "Activitys", "ClassName", 1, actResume);
        StatService.onEvent(this, "Heart_Retention", "");

        MobclickAgent.onEvent(this, "Heart_Retention");
        MobclickAgent.onEvent(this, "Activitys", actResume);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatService.onPageEnd(this, "VideoList");
        // Each pause adds this activity to MainActivity.activityStack again, so repeated pauses
        // add it more than once.
        MainActivity.activityStack.add(this);
    }

    private class ImageAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            // The cell count comes straight from the shared folder entry, so changes there show on
            // the next redraw.
            return AlbumVideoAcivity.videoDirectories.get(showPosition).videos.getVideoCounts();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            String path = getVideoPath(position);
            ImageHolder holder = null;
            // A new cell and holder are made only when there is no recycled view carrying a holder
            // tag.
            if (view == null || view.getTag() == null) {
                view = ViewInflater.inflate(VideoAppAcivity.this, R.layout.item_pick_up_image, 1080, 1920);
                holder = new ImageHolder();
                holder.image = (SimpleDraweeView) view.findViewById(R.id.iv_content);
                holder.maskView = view.findViewById(R.id.v_gray_masking);
                holder.pickIcon = (ImageView) view.findViewById(R.id.iv_pick_or_not);
                // The listener keeps the holder, not a position. It reads holder.position at click
                // time, so a recycled cell reports the position it is showing now.
                ImageClickListener listener = new ImageClickListener(holder);
                holder.image.setOnClickListener(listener);
                view.setTag(holder);
                // Makes the cell square at itemWidth on both sides.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemWidth, itemWidth);
                view.setLayoutParams(params);
            }

            holder = (ImageHolder) view.getTag();
            // Set on every bind, because a recycled view may have shown another position before.
            holder.position = position;

            // 选择状态
            if (isVideoChecked(position)) {
                holder.maskView.setVisibility(View.VISIBLE);
                holder.pickIcon.setImageResource(R.drawable.image_choose);
            } else {
                holder.maskView.setVisibility(View.GONE);
                holder.pickIcon.setImageResource(R.drawable.image_not_chose);
            }
            AppUtils.loadThumbnail(holder.image, path, 454, 454);

            return view;
        }

    }

    private class ImageClickListener implements View.OnClickListener {

        ImageHolder holder;

        public ImageClickListener(ImageHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {

            // The position is taken from the holder when the tap happens, after the adapter's last
            // bind.
            int position = holder.position;
            if (v.getId() == R.id.iv_content) {
                // Toggles first, then reads the flag: true means this tap picked the video, false
                // means it unpicked it.
                toggleImage(position);
                if (isVideoChecked(position)) {
                    selectedVideos.add(buildVideoItem(holder.position));

                    holder.pickIcon.setImageResource(R.drawable.image_choose);
                    holder.maskView.setVisibility(View.VISIBLE);

                    selectedCount++;
                    // The count is appended directly to the title, so a title of "Camera" with 2
                    // picked shows "Camera2".
                    toolbar.setTitle(title + selectedCount);
                    Log.i("ct", "选中图片==" + AlbumVideoAcivity.videoDirectories.get(showPosition).videos.getVideoCounts() + "的size===选中的size" + selectedVideos.size());
                    // The select-all icon turns on only when the list holds as many items as the
                    // folder has videos.
                    if (AlbumVideoAcivity.videoDirectories.get(showPosition).videos.getVideoCounts() == selectedVideos.size()) {
                        circleAllImage.setImageResource(R.drawable.ic_circle_yes);
                    } else {
                        circleAllImage.setImageResource(R.drawable.ic_circle_no_all);
                    }
                } else {
                    // Removal finds the entry only through SingleVideoModel's equals, since a new
                    // item is built here.
                    selectedVideos.remove(buildVideoItem(holder.position));
                    holder.pickIcon.setImageResource(R.drawable.image_not_chose);
                    holder.maskView.setVisibility(View.GONE);

                    selectedCount--;
                    // At zero the bare title returns instead of the title followed by "0".
                    if (selectedCount == 0) {
                        toolbar.setTitle(title);
                    } else {
                        toolbar.setTitle(title + selectedCount);
                    }
                    Log.i("ct", "移除选中图片==" + AlbumVideoAcivity.videoDirectories.get(showPosition).videos.getVideoCounts() + "的size===选中的size" + selectedVideos.size());
                    if (AlbumVideoAcivity.videoDirectories.get(showPosition).videos.getVideoCounts() > selectedVideos.size()) {

                        circleAllImage.setImageResource(R.drawable.ic_circle_no_all);
                    }
                }

            }
        }

    }


    /**
     * Writes the same pick flag to every video in the folder, then brings selectedVideos in line.
     * Selecting adds only the items not already present; deselecting removes each one. For
     * example, with 5 videos of which 2 were picked by hand, selectAll(true) adds 3 and
     * selectedCount becomes 5.
     */
    private void selectAll(boolean selected) {
        for (int i = 0; i < AlbumVideoAcivity.videoDirectories.get(showPosition).videos.getVideoCounts(); i++) {
            AlbumVideoAcivity.videoDirectories.get(showPosition).videos.setVideoPick(i, selected);

            if (selected) {
                // skip videos that were already picked one by one
                if (!selectedVideos.contains(buildVideoItem(i))) {
                    selectedVideos.add(buildVideoItem(i));
                }
            } else {
                selectedVideos.remove(buildVideoItem(i));
            }

        }
        // Taken from the list size rather than counted, so it matches the list after either
        // branch.
        selectedCount = selectedVideos.size();
    }

    /**
     * Per-cell views plus the position bound last, shared between getView and ImageClickListener.
     */
    private class ImageHolder {
        public SimpleDraweeView image;
        public int position;
        public ImageView pickIcon;
        public View maskView;

    }

    /**
     * When a message arrives, it dismisses the loading dialog, shows "Success", sets result code
     * 100 and closes the screen.
     */
    private class RefreshHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            dialogHelper.dismissLoading();
            Toast.makeText(VideoAppAcivity.this, "Success", Toast.LENGTH_SHORT).show();
            setResult(100);
            finish();
            super.handleMessage(msg);
        }

    }
}
