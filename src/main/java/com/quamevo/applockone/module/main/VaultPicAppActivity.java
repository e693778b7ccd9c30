/*
 * Shows the images of one vault folder in a three-column grid and lets the user pick some of them
 * to move out of the vault or to delete. The folder comes from PhotoVaultFragment's static
 * directoryList at clickedPosition. The adapter, the click listener and the small helper methods
 * all read and write the pick flags of that shared entry, while selectedPaths keeps the picked
 * paths alongside them. The toolbar's edit item switches editMode and the bottom bar. In edit mode
 * a tap on an image flips its pick; outside it, a tap opens the full-screen pager, and the folder
 * is reloaded when that pager returns. Deletion runs on a worker thread that ends by messaging
 * FinishHandler, which closes the screen.
 */
package com.quamevo.applockone.module.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.quamevo.applockone.LockApplication;
import com.quamevo.applockone.R;
import com.quamevo.applockone.base.BaseActivity;
import com.quamevo.applockone.bean.FileInfo;
import com.quamevo.applockone.bean.SingleImageModel;
import com.quamevo.applockone.bean.SingleImageModelDao;
import com.quamevo.applockone.mvp.contract.BatchLockListener;
import com.quamevo.applockone.module.move.NewMoveFileActivity;
import com.quamevo.applockone.utils.AppUtils;
import com.quamevo.applockone.utils.ImageLoader;
import com.quamevo.applockone.utils.PrefsHelper;
import com.quamevo.applockone.utils.ToastUtils;
import com.quamevo.applockone.utils.ViewInflater;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VaultPicAppActivity extends BaseActivity {

    private Toolbar toolbar;
    private GridView picGrid;
    private ImageGridAdapter picAdapter;
    private String title;
    private LinearLayout circleAllLayout, lockOutlineLayout, deleteLayout;
    private ImageView circleAllImage, lockOutlineImage, deleteImage;
    private LinearLayout bottomLayout;
    /**
     * Side of each square grid cell in pixels, computed once in initData and used both for the
     * cell layout params and for the size that ImageLoader decodes to.
     */
    private int cellSize;
    /**
     * When true, getView shows the pick icons and the bottom bar is visible; the image click
     * listener checks it to decide between picking and opening the pager.
     */
    private boolean editMode;
    /**
     * Filled by openMoveFileScreen and sent whole as an extra; it is created once in initData and
     * never cleared.
     */
    private List<FileInfo> fileInfos;
    /**
     * Paths from getImagePath of each picked image, kept in step with the folder's pick flags;
     * deleteSelectedFiles matches them against the DAO's path column.
     */
    List<String> selectedPaths = new ArrayList<>();
    /**
     * Mirrors selectedPaths.size() after each single pick, only for the toolbar title.
     */
    private int selectedCount = 0;
    private LayoutInflater inflater = null;
    /**
     * Changed only by the select-all button, so picking every image by hand turns the icon to
     * "yes" without setting this flag, and the next tap on the button runs selectAll(true) again.
     */
    private boolean allSelected = false;
    private MenuItem editMenuItem;
    private Intent intent;
    /**
     * Constructed in initData with no Looper argument, so it binds to the thread that runs
     * initData; the deletion thread reaches the UI through it.
     */
    private FinishHandler finishHandler;

    /**
     * Handles any message the same way, whatever its what value: it dismisses the loading dialog,
     * shows "Success" and ends the screen.
     */
    private class FinishHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            dialogHelper.dismissLoading();
            Toast.makeText(VaultPicAppActivity.this, "Success", Toast.LENGTH_SHORT).show();
            finish();
            super.handleMessage(msg);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pic;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        picGrid = (GridView) findViewById(R.id.grid_pic);
        toolbar = (Toolbar) findViewById(R.id.pic_toolbar);
        circleAllLayout = (LinearLayout) findViewById(R.id.pic_circle_all);
        lockOutlineLayout = (LinearLayout) findViewById(R.id.pic_lock_outline);
        deleteLayout = (LinearLayout) findViewById(R.id.pic_delete);
        circleAllImage = (ImageView) findViewById(R.id.img_circle_all);
        lockOutlineImage = (ImageView) findViewById(R.id.img_lock_outline);
        deleteImage = (ImageView) findViewById(R.id.img_delete);
        bottomLayout = (LinearLayout) findViewById(R.id.pic_linbottom);
        // The action bar stays hidden until the edit item is tapped; the delete button is made
        // visible explicitly.
        bottomLayout.setVisibility(View.GONE);
        deleteLayout.setVisibility(View.VISIBLE);
        editMode = false;
        // The shared ImageLoader singleton is told to cancelAll before this grid starts issuing
        // its own loads.
        ImageLoader.getInstance().cancelAll();
    }

    @Override
    protected void initData() {
        intent = getIntent();
        // The launching intent must carry extras with "backName", the plain title; the picked
        // count is shown after it.
        title = intent.getExtras().getString("backName");
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        fileInfos = new ArrayList<FileInfo>();
        // The application's WindowManager gives the default display's width in pixels.
        int width = ((WindowManager) LockApplication.getInstance().getSystemService(WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();
        // Two margins totalling 42dp are taken off before splitting into three columns. For
        // example, if 42dp comes to 126 px on a 1080-px-wide screen, each cell is (1080 - 126) / 3
        // = 318 px.
        cellSize = (width - AppUtils.dipToPx(this, 42.0F)) / 3;
        inflater = LayoutInflater.from(this);
        // The adapter is set only after cellSize is known, since getView sizes every new cell with
        // it.
        picAdapter = new ImageGridAdapter();
        picGrid.setAdapter(picAdapter);

        finishHandler = new FinishHandler();

        // Only action_edit is handled, yet true is returned for every item. Leaving edit mode
        // hides the bar but keeps selectedPaths and the pick flags as they were.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_edit:
                        if (editMode) {
                            bottomLayout.setVisibility(View.GONE);
                            picAdapter.notifyDataSetChanged();
                            editMode = false;
                        } else {
                            bottomLayout.setVisibility(View.VISIBLE);
                            picAdapter.notifyDataSetChanged();
                            // On entering edit mode, the lock button's background is set to the
                            // unlock icon.
                            lockOutlineImage.setBackground(getResources().getDrawable(R.drawable.ic_unlock_outline));
                            editMode = true;
                        }
                        break;
                }
                return true;
            }
        });
        AppUtils.applyTheme(this, toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pic_menu, menu);
        editMenuItem = menu.findItem(R.id.action_edit);
        if (!PrefsHelper.getInstance().getBoolean("lock_is_themes", false)) {
            editMenuItem.setIcon(getResources().getDrawable(R.drawable.ic_lock_editor));
        } else {
            editMenuItem.setIcon(getResources().getDrawable(R.drawable.ic_lock_editor2));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result = true;
        if (id == android.R.id.home) {
            selectAll(false);
            finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            selectAll(false);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initListeners() {
        circleAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button toggles between picking and unpicking the whole folder. It redraws
                // the grid but leaves the toolbar title's count untouched.
                if (allSelected) {
                    selectAll(false);
                    allSelected = false;
                    circleAllImage.setImageResource(R.drawable.ic_circle_no_all);
                } else {
                    selectAll(true);
                    allSelected = true;
                    circleAllImage.setImageResource(R.drawable.ic_circle_yes);
                }
                picAdapter.notifyDataSetChanged();
            }
        });
        lockOutlineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs at least one pick; otherwise a toast is shown. Confirming hands the picks
                // to the move screen.
                if (selectedPaths.size() > 0) {
                    dialogHelper.showConfirmDialog(getResources().getString(R.string.showChoseDialog_title_out),
                            getResources().getString(R.string.showChoseDialog_content_out),
                            getResources().getString(R.string.showChoseDialog_true),
                            getResources().getString(R.string.showChoseDialog_cancel),
                            new BatchLockListener() {
                                @Override
                                public void onConfirm(String result) {
                                    openMoveFileScreen();
                                }

                                @Override
                                public void onCancel(String result) {
                                }
                            });
                } else {
                    ToastUtils.showToast(getResources().getString(R.string.PIC_MESSAGE));
                }
            }
        });
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard as the lock button, but confirming starts deleteSelectedFiles.
                if (selectedPaths.size() > 0) {
                    dialogHelper.showConfirmDialog(getResources().getString(R.string.showChoseDialog_delete),
                            getResources().getString(R.string.showChoseDialog_content_delete),
                            getResources().getString(R.string.showChoseDialog_delete),
                            getResources().getString(R.string.showChoseDialog_cancel),
                            new BatchLockListener() {
                                @Override
                                public void onConfirm(String result) {
                                    // finishHandler closes the loading dialog and the screen once
                                    // the deletion thread is done.
                                    deleteSelectedFiles();
                                }

                                @Override
                                public void onCancel(String result) {
                                }
                            });
                } else {
                    ToastUtils.showToast(getResources().getString(R.string.PIC_MESSAGE));
                }
            }
        });
    }

    /**
     * Builds one FileInfo per picked path. Each carries its index, the picked path, the file name,
     * and the vault location photoDir + "/" + name, with type 1003, the same code sent as
     * lock_type. This screen finishes after starting the move screen.
     */
    private void openMoveFileScreen() {

        for (int i = 0; i < selectedPaths.size(); i++) {
            File file = new File(selectedPaths.get(i));
            fileInfos.add(new FileInfo(i, selectedPaths.get(i), file.getName(), 0, 0, 0, null, 0, 0, (LockApplication.photoDir
                    + "/" + file.getName()), 1003));
            Log.i("ct", "解锁图片路径picklist.get(i)==" + selectedPaths.get(i));
        }
        Intent intent = new Intent(VaultPicAppActivity.this, NewMoveFileActivity.class);
        intent.putExtra("lock_type", 1003);
        // The ArrayList is passed as a Serializable extra.
        intent.putExtra("fileInfo", (Serializable) fileInfos);
        startActivity(intent);
        finish();
    }

    /**
     * 删除选中文件
     */
    private void deleteSelectedFiles() {
        // The loading dialog is shown on the caller's thread before the worker starts. Only
        // FinishHandler dismisses it.
        dialogHelper.showLoading("Loading...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // For each picked path, greenDAO's unique() fetches the one SingleImageModel row
                // whose vaultPath is photoDir + "/" + name or whose path equals the picked path.
                // It returns null when none matches and throws when more than one does.
                for (int i = 0; i < selectedPaths.size(); i++) {
                    String fileName = new File(selectedPaths.get(i)).getName();
                    File file = new File(LockApplication.photoDir + "/" + fileName);
                    SingleImageModel deleteBean = LockApplication.getDaoSession()
                            .getSingleImageModelDao().queryBuilder().whereOr(SingleImageModelDao.Properties.vaultPath.eq(LockApplication.photoDir + "/" + fileName)
                                    , SingleImageModelDao.Properties.path.eq(selectedPaths.get(i))).build().unique();
                    // The DB row and the vault file are removed only when a row was found. The
                    // result of file.delete() is ignored, so a missing file does not stop the
                    // loop.
                    if (deleteBean != null) {
                        LockApplication.getDaoSession().getSingleImageModelDao().deleteInTx(deleteBean);
                        file.delete();
                    }
                }
                // Sent once after the whole loop, whether or not any row matched.
                finishHandler.sendEmptyMessage(0);
            }
        }).start();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The full-screen pager restores and deletes photos, and leaves with result 3 once none
        // is left or with 2 on back: the folder is read again from the vault, found by its path,
        // and the screen closes when it is gone.
        if (requestCode == 1) {
            // The folder's path is read before clear(), since clearing removes the entry it comes
            // from.
            String folder = PhotoVaultFragment.directoryList.get(PhotoVaultFragment.clickedPosition).directoryPath;
            PhotoVaultFragment.directoryList.clear();
            // Refills the static list from the vault. The folder may land at another index, so it
            // is searched for by path, ignoring case.
            PhotoVaultFragment.loadVaultFiles();
            for (int i = 0; i < PhotoVaultFragment.directoryList.size(); i++) {
                if (PhotoVaultFragment.directoryList.get(i).directoryPath.equalsIgnoreCase(folder)) {
                    PhotoVaultFragment.clickedPosition = i;
                    picAdapter.notifyDataSetChanged();
                    return;
                }
            }
            // Reached for request 1 whatever the result code, whenever the folder is no longer in
            // the reloaded list.
            finish();
        }
    }


    /**
     * Every call reads the current folder through the static list, so after a reload
     * notifyDataSetChanged alone picks up the new images.
     */
    private class ImageGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return PhotoVaultFragment.directoryList.get(PhotoVaultFragment.clickedPosition).images.getImageCounts();
        }

        @Override
        public Object getItem(int position) {
            // getItem is not used; views reach their data by position through the helper methods.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            final String path = getVaultPathAt(position);
            // A new cell is inflated only when there is no recycled view with a holder tag. One
            // listener is created per new cell and reads holder.position at click time, so it
            // stays correct when the view is recycled.
            if (view == null || view.getTag() == null) {
                view = ViewInflater.inflate(VaultPicAppActivity.this, R.layout.item_pick_up_image, 1080, 1920);
                ImageViewHolder holder = new ImageViewHolder();
                holder.image = (ImageView) view.findViewById(R.id.iv_content);
                holder.masking = view.findViewById(R.id.v_gray_masking);
                holder.pickIcon = (ImageView) view.findViewById(R.id.iv_pick_or_not);
                ImageClickListener listener = new ImageClickListener(holder);
                holder.image.setOnClickListener(listener);
                holder.pickIcon.setOnClickListener(listener);
                view.setTag(holder);
                view.setLayoutParams(new GridView.LayoutParams(cellSize, cellSize));
            }

            ImageViewHolder holder = (ImageViewHolder) view.getTag();
            // Updated on every bind, so a recycled cell's listener acts on the image it currently
            // shows.
            holder.position = position;
            // Outside edit mode only the pick icon is hidden; the gray masking keeps whatever
            // visibility it last had.
            if (editMode) {
                holder.pickIcon.setVisibility(View.VISIBLE);
                if (isImagePicked(position)) {
                    holder.masking.setVisibility(View.VISIBLE);
                    holder.pickIcon.setImageResource(R.drawable.image_choose);
                } else {
                    holder.masking.setVisibility(View.GONE);
                    holder.pickIcon.setImageResource(R.drawable.image_not_chose);
                }
            } else {
                holder.pickIcon.setVisibility(View.GONE);
            }

            // The ImageView's tag holds the path it was last bound to. That path is unregistered
            // from ImageLoader before the new one is registered and stored. The tag also lets the
            // async callback find this view.
            if (holder.image.getTag() != null) {
                final String oldPath = (String) holder.image.getTag();
                ImageLoader.getInstance().unregisterPath(oldPath);
            }
            ImageLoader.getInstance().registerPath(path);
            holder.image.setTag(path);



            // A non-null return is drawn at once; otherwise the ic_product_9 placeholder is shown.
            // The callback then looks up the view by the path tag, so a cell that has since been
            // rebound to another image is not painted.
            Bitmap bitmap = ImageLoader.getInstance().load(path, cellSize,
                    cellSize, new ImageLoader.ImageLoadCallback() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, String imagePath,
                                                   Object... params) {
                            if (bitmap != null) {
                                BitmapDrawable drawable = new BitmapDrawable(
                                        getResources(), bitmap);

                                View view = picGrid.findViewWithTag(imagePath);
                                if (view != null) {
                                    view.setBackgroundDrawable(drawable);
                                }
                            }
                        }

                    }, position);

            if (bitmap != null) {
                BitmapDrawable drawable = new BitmapDrawable(
                        getResources(), bitmap);
                holder.image.setBackgroundDrawable(drawable);
            } else {
                holder.image.setBackgroundResource(R.drawable.ic_product_9);
            }


            return view;

        }

    }


    /**
     * Stored as the cell's tag; position is rewritten on every getView.
     */
    private class ImageViewHolder {
        public ImageView image;
        public View masking;
        public ImageView pickIcon;
        public int position;
    }

    /**
     * The same instance is set on the image and on the pick icon, but only iv_content is handled,
     * so a tap on the pick icon falls to default and does nothing.
     */
    private class ImageClickListener implements View.OnClickListener {
        ImageViewHolder holder;

        public ImageClickListener(ImageViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            int position = holder.position;
            switch (v.getId()) {

                case R.id.iv_content:
                    if (editMode) {
                        // The flag is toggled first, and its new value decides whether the path is
                        // added or removed.
                        toggleImageAt(position);
                        if (isImagePicked(position)) {
                            selectedPaths.add(getImagePathAt(position));
                            holder.pickIcon.setImageResource(R.drawable.image_choose);
                            holder.masking.setVisibility(View.VISIBLE);
                            selectedCount = selectedPaths.size();
                            // The title shows the folder name followed by the picked count.
                            toolbar.setTitle(title + selectedCount);
                            // The select-all icon shows "yes" only when the number of picks equals
                            // the folder's image count.
                            if (PhotoVaultFragment.directoryList.get(PhotoVaultFragment.clickedPosition).images.getImageCounts() == selectedPaths.size()) {
                                circleAllImage.setImageResource(R.drawable.ic_circle_yes);
                            } else {
                                circleAllImage.setImageResource(R.drawable.ic_circle_no_all);
                            }
                        } else {
                            // Removes the first entry equal to this path.
                            selectedPaths.remove(getImagePathAt(position));
                            holder.pickIcon.setImageResource(R.drawable.image_not_chose);
                            holder.masking.setVisibility(View.GONE);
                            selectedCount = selectedPaths.size();
                            if (selectedCount == 0) {
                                toolbar.setTitle(title);
                            } else {
                                toolbar.setTitle(title + selectedCount);
                            }
                            if (PhotoVaultFragment.directoryList.get(PhotoVaultFragment.clickedPosition).images.getImageCounts() > selectedPaths.size()) {
                                circleAllImage.setImageResource(R.drawable.ic_circle_no_all);
                            }
                        }
                    } else {
                        // Outside edit mode a tap opens the folder's images full screen, on a copy
                        // of the list, since that screen removes entries from it.
                        Intent bigIntent = new Intent(VaultPicAppActivity.this, PickBigImagesActivity.class);
                        bigIntent.putExtra("extra_data", new ArrayList<>(PhotoVaultFragment.directoryList.get(PhotoVaultFragment.clickedPosition).images.getImages()));
                        bigIntent.putExtra("extra_current_pic", position);
                        // Request code 1 is the one onActivityResult reloads for.
                        startActivityForResult(bigIntent, 1);
                    }
                    break;

                default:
                    break;
            }

        }

    }

    /**
     * Flips the pick flag of the image at position in the shared folder entry.
     */
    private void toggleImageAt(int position) {
        PhotoVaultFragment.directoryList.get(PhotoVaultFragment.clickedPosition).images.toggleSetImage(position);
    }

    /**
     * Sets every flag in the folder and keeps selectedPaths in step. For example, with 5 images
     * and 2 picked by hand, selecting all adds the other 3, for 5 entries and no duplicates.
     * Unselecting removes each image's path.
     */
    private void selectAll(boolean select) {
        for (int i = 0; i < PhotoVaultFragment.directoryList.get(PhotoVaultFragment.clickedPosition).images.getImageCounts(); i++) {
            PhotoVaultFragment.directoryList.get(PhotoVaultFragment.clickedPosition).images.setImagePick(i, select);
            if (select) {
                // skip paths that were already picked one by one
                if (!selectedPaths.contains(getImagePathAt(i))) {
                    selectedPaths.add(getImagePathAt(i));
                }
            } else {
                selectedPaths.remove(getImagePathAt(i));
            }
        }
    }

    private boolean isImagePicked(int position) {
        return PhotoVaultFragment.directoryList.get(PhotoVaultFragment.clickedPosition).images.getImagePickOrNot(position);
    }

    /**
     * Vault-side path, used only to load thumbnails and as the cell's view tag.
     */
    private String getVaultPathAt(int position) {
        return PhotoVaultFragment.directoryList.get(PhotoVaultFragment.clickedPosition).images.getVaultImagePath(position);
    }

    /**
     * Path used for picking, moving and deletion matching; stored in selectedPaths.
     */
    private String getImagePathAt(int position) {
        return PhotoVaultFragment.directoryList.get(PhotoVaultFragment.clickedPosition).images.getImagePath(position);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        StatService.onPageStart(this, "PicVaultList");
        Map<String, String> map = new HashMap<>();
        map.put("ClassName", VaultPicAppActivity.class.getSimpleName());
        StatService.onEvent(this, "Activitys", "ClassName", 1, map);
        StatService.onEvent(this, "Heart_Retention", "");
        MobclickAgent.onEvent(this, "Heart_Retention");
        MobclickAgent.onEvent(this, "Activitys", map);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatService.onPageEnd(this, "PicVaultList");
        MainActivity.activityStack.add(this);
    }

}
