/*
 * Shows the hidden videos of one folder as a three-column grid of thumbnails and lets the user
 * pick some to move out of the vault or delete. The list shown is the VideoFileList object held in
 * VideoVaultFragment.folderList, so pick flags set here live in that shared object. selectedPaths
 * mirrors those flags as original paths, and every pick change updates both. Both batch actions go
 * through confirm, which refuses with a toast when nothing is picked, and both close the screen
 * afterwards. The edit menu item toggles editMode, which decides whether taps pick and whether
 * pick marks are drawn.
 */
package com.quamevo.applockone.module.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quamevo.applockone.LockApplication;
import com.quamevo.applockone.R;
import com.quamevo.applockone.base.BaseActivity;
import com.quamevo.applockone.bean.FileInfo;
import com.quamevo.applockone.bean.SingleVideoModel;
import com.quamevo.applockone.bean.SingleVideoModelDao;
import com.quamevo.applockone.module.move.NewMoveFileActivity;
import com.quamevo.applockone.mvp.contract.BatchLockListener;
import com.quamevo.applockone.utils.AppUtils;
import com.quamevo.applockone.utils.PrefsHelper;
import com.quamevo.applockone.utils.ToastUtils;
import com.quamevo.applockone.utils.VideoFileList;
import com.quamevo.applockone.utils.ViewInflater;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The hidden videos of one VideoVaultFragment folder ("currentShowPosition"). In edit mode the
 * picked videos are moved back out of the vault (lock_type 1001) or deleted with their rows.
 */
public class VaultVideoAppActivity extends BaseActivity {
    private Toolbar toolbar;
    private GridView videoGrid;
    private VideoGridAdapter adapter;
    private LinearLayout bottomLayout, circleAllLayout, lockOutlineLayout, deleteLayout;
    private ImageView circleAllImage, lockOutlineImage;
    private VideoFileList videos;
    private String title;
    /**
     * Side in pixels of one square grid cell, computed in initData.
     */
    private int cellSize;
    /**
     * True while the bottom action bar is shown and a tap on a thumbnail picks it.
     */
    private boolean editMode;
    /**
     * Flipped only by the select-all button.
     */
    private boolean allSelected;
    /** Original paths of the picked videos. */
    private List<String> selectedPaths = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_pic;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        videoGrid = (GridView) findViewById(R.id.grid_pic);
        toolbar = (Toolbar) findViewById(R.id.pic_toolbar);
        bottomLayout = (LinearLayout) findViewById(R.id.pic_linbottom);
        circleAllLayout = (LinearLayout) findViewById(R.id.pic_circle_all);
        lockOutlineLayout = (LinearLayout) findViewById(R.id.pic_lock_outline);
        deleteLayout = (LinearLayout) findViewById(R.id.pic_delete);
        circleAllImage = (ImageView) findViewById(R.id.img_circle_all);
        lockOutlineImage = (ImageView) findViewById(R.id.img_lock_outline);
        // The bottom bar stays hidden until edit mode is turned on; the delete action inside it is
        // made visible.
        bottomLayout.setVisibility(View.GONE);
        deleteLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        // The folder is found by index in the fragment's shared list, so that list must already be
        // filled when this screen starts.
        videos = VideoVaultFragment.folderList.get(extras.getInt("currentShowPosition")).videos;
        title = extras.getString("backName");
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Three columns share the width left after 42 dp of spacing: on a 1080 px wide screen
        // where 42 dp is 126 px, each cell is (1080 - 126) / 3 = 318 px, with any remainder
        // dropped by integer division.
        cellSize = (getResources().getDisplayMetrics().widthPixels - AppUtils.dipToPx(this, 42.0F)) / 3;
        adapter = new VideoGridAdapter();
        videoGrid.setAdapter(adapter);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_edit) {
                    // Toggling repaints every cell through the adapter so pick marks appear or
                    // vanish; earlier picks stay in the flags and in selectedPaths.
                    editMode = !editMode;
                    bottomLayout.setVisibility(editMode ? View.VISIBLE : View.GONE);
                    lockOutlineImage.setBackground(getResources().getDrawable(R.drawable.ic_unlock_outline));
                    adapter.notifyDataSetChanged();
                }
                return true;
            }
        });
        AppUtils.applyTheme(this, toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pic_menu, menu);
        // lock_is_themes chooses which edit icon variant the toolbar shows.
        menu.findItem(R.id.action_edit).setIcon(PrefsHelper.getInstance().getBoolean("lock_is_themes", false)
                ? R.drawable.ic_lock_editor2 : R.drawable.ic_lock_editor);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The pick flags live in the shared folder list, so they are cleared before leaving.
        selectAll(false);
        finish();
    }

    @Override
    protected void initListeners() {
        circleAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allSelected = !allSelected;
                // Sets every flag and rebuilds selectedPaths, then repaints all cells.
                selectAll(allSelected);
                circleAllImage.setImageResource(allSelected ? R.drawable.ic_circle_yes : R.drawable.ic_circle_no_all);
                adapter.notifyDataSetChanged();
            }
        });
        lockOutlineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving out needs confirmation; openMoveFileScreen runs only on the positive
                // button.
                confirm(R.string.showChoseDialog_title_out, R.string.showChoseDialog_content_out,
                        R.string.showChoseDialog_true, new Runnable() {
                            @Override
                            public void run() {
                                openMoveFileScreen();
                            }
                        });
            }
        });
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm(R.string.showChoseDialog_delete, R.string.showChoseDialog_content_delete,
                        R.string.showChoseDialog_delete, new Runnable() {
                            @Override
                            public void run() {
                                // The screen closes right after deleting, so the grid, whose list
                                // still holds the removed entries, is not shown again.
                                deleteSelectedFiles();
                                finish();
                            }
                        });
            }
        });
    }

    /** Asks before a batch action; with nothing picked, a toast asks for a pick instead. */
    private void confirm(int titleId, int contentId, int okId, final Runnable action) {
        // selectedPaths, not the pick flags, decides whether anything is picked.
        if (selectedPaths.isEmpty()) {
            ToastUtils.showToast(getString(R.string.PIC_MESSAGE));
            return;
        }
        dialogHelper.showConfirmDialog(getString(titleId), getString(contentId), getString(okId),
                getString(R.string.showChoseDialog_cancel), new BatchLockListener() {
                    @Override
                    public void onConfirm(String result) {
                        action.run();
                    }

                    @Override
                    public void onCancel(String result) {
                    }
                });
    }

    /**
     * Builds one FileInfo per picked video, holding its index, original path, file name and vault
     * copy path, all tagged 1001. It then hands the list to NewMoveFileActivity, which performs
     * the move, and this screen closes at once.
     */
    private void openMoveFileScreen() {
        ArrayList<FileInfo> fileInfos = new ArrayList<>();
        for (int i = 0; i < selectedPaths.size(); i++) {
            // The vault copy carries the same file name as the original, e.g. /sdcard/DCIM/a.mp4
            // is expected at videoDir/a.mp4.
            String name = new File(selectedPaths.get(i)).getName();
            fileInfos.add(new FileInfo(i, selectedPaths.get(i), name, 0, 0, 0, null, 0, 0,
                    LockApplication.videoDir + "/" + name, 1001));
        }
        Intent intent = new Intent(this, NewMoveFileActivity.class);
        intent.putExtra("lock_type", 1001);
        intent.putExtra("fileInfo", fileInfos);
        startActivity(intent);
        finish();
    }

    /** Deletes the row and the vault copy of every picked video. */
    private void deleteSelectedFiles() {
        SingleVideoModelDao dao = LockApplication.getDaoSession().getSingleVideoModelDao();
        for (String path : selectedPaths) {
            String vaultPath = LockApplication.videoDir + "/" + new File(path).getName();
            // The vault path is rebuilt from the file name and matched exactly against
            // VAULT_VIDEO; when no row matches, unique gives null and that video is skipped
            // entirely.
            SingleVideoModel video = dao.queryBuilder().where(SingleVideoModelDao.Properties.vaultVideo.eq(vaultPath)).unique();
            if (video != null) {
                dao.delete(video);
                // The vault copy is removed only after its row was found and deleted.
                new File(vaultPath).delete();
            }
        }
    }

    /** Sets every pick flag and keeps selectedPaths in step, without duplicates. */
    private void selectAll(boolean select) {
        for (int i = 0; i < videos.getVideoCounts(); i++) {
            videos.setVideoPick(i, select);
            // Removing before the optional add keeps each path at most once: selecting all twice
            // leaves one entry per video, and deselecting removes them all.
            selectedPaths.remove(videos.getVideoPath(i));
            if (select) {
                selectedPaths.add(videos.getVideoPath(i));
            }
        }
    }

    private class VideoGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Read from the shared list on every call.
            return videos.getVideoCounts();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The click listener is attached once per inflated cell and reads the position
                // from the image's tag, which getView rewrites on every bind, so a recycled cell
                // picks the video it now shows.
                convertView = ViewInflater.inflate(VaultVideoAppActivity.this, R.layout.item_pick_up_image, 1080, 1920);
                convertView.setLayoutParams(new GridView.LayoutParams(cellSize, cellSize));
                convertView.findViewById(R.id.iv_content).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (editMode) {
                            togglePick((View) v.getParent(), (Integer) v.getTag());
                        }
                    }
                });
            }
            SimpleDraweeView image = (SimpleDraweeView) convertView.findViewById(R.id.iv_content);
            image.setTag(position);
            // Thumbnails load from the vault copy at the cell size.
            AppUtils.loadThumbnail(image, videos.getVideoVaultPath(position), cellSize, cellSize);
            // Pick marks are redrawn on every bind because a recycled cell may still show marks
            // for another position.
            showPick(convertView, position);
            return convertView;
        }
    }

    /**
     * Flips the flag, mirrors it into selectedPaths, repaints just this cell, then updates the
     * title and the select-all icon.
     */
    private void togglePick(View cell, int position) {
        videos.toggleSetVideo(position);
        if (videos.getVideoPickOrNot(position)) {
            selectedPaths.add(videos.getVideoPath(position));
        } else {
            selectedPaths.remove(videos.getVideoPath(position));
        }
        showPick(cell, position);
        // The count is appended with no separator: a folder titled "Camera" with 3 picked shows
        // "Camera3", and with none picked the plain title returns.
        toolbar.setTitle(selectedPaths.isEmpty() ? title : title + selectedPaths.size());
        // Shows checked only when every video is picked, e.g. 5 of 5.
        circleAllImage.setImageResource(selectedPaths.size() == videos.getVideoCounts()
                ? R.drawable.ic_circle_yes : R.drawable.ic_circle_no_all);
    }

    /** Pick icon and gray mask follow the pick flag in edit mode; outside it both are hidden. */
    private void showPick(View cell, int position) {
        // Outside edit mode a picked video is drawn as unpicked, so leaving edit mode hides the
        // marks without clearing the picks.
        boolean picked = editMode && videos.getVideoPickOrNot(position);
        ImageView pickIcon = (ImageView) cell.findViewById(R.id.iv_pick_or_not);
        pickIcon.setVisibility(editMode ? View.VISIBLE : View.GONE);
        pickIcon.setImageResource(picked ? R.drawable.image_choose : R.drawable.image_not_chose);
        cell.findViewById(R.id.v_gray_masking).setVisibility(picked ? View.VISIBLE : View.GONE);
    }
}
