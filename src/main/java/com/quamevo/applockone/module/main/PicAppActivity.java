/*
 * Lists the images of one album, taken from the static AlbumAcivity.albumDirectories at the index
 * passed as "currentShowPosition", and lets the user pick some or all of them for locking. Each
 * pick is kept twice: as a flag in the shared album model, which getView reads to draw the mask
 * and icon, and as a path in selectedPaths, which the lock button reads. After the confirm dialog,
 * importPicsToMove turns every selected path into a FileInfo aimed at LockApplication.photoDir and
 * hands the list to NewMoveFileActivity with type 1004. Leaving by the back key or the home button
 * clears every pick flag first, because the album model outlives this activity.
 */
package com.quamevo.applockone.module.main;

import android.content.Context;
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
import com.quamevo.applockone.mvp.contract.BatchLockListener;
import com.quamevo.applockone.base.BaseActivity;
import com.quamevo.applockone.bean.FileInfo;
import com.quamevo.applockone.module.move.NewMoveFileActivity;
import com.quamevo.applockone.utils.AppUtils;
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

public class PicAppActivity extends BaseActivity {


    private GridView gridView; //显示图片的gridView
    private Toolbar toolbar;  //应用标题
    private int itemSize; // 每一个显示图片布局的大小
    private PicAdapter adapter;//显示图片的gridView所用的Adapter
    private Intent intent;
    private long currentItemDate = 0;
    /**
     * Must be a valid index into AlbumAcivity.albumDirectories, since the adapter and every
     * selection helper read the album through it.
     */
    private int albumPosition; // 当前相册下标
    private SuccessHandler resultHandler;    //用来处理数据

    /**
     * Holds the path of each image whose pick flag is on; its size drives the toolbar count and
     * the select-all icon, and the lock button hands it to importPicsToMove.
     */
    List<String> selectedPaths = new ArrayList<>();//获取已经选中了的 图片的路径集合
    private int selectedCount = 0;       //已选中了的数量

    private LayoutInflater inflater = null;

    private String albumTitle; //当前文件夹标题
    private LinearLayout selectAllLayout;  //全选布局
    private LinearLayout lockLayout;      //加锁布局
    private ImageView selectAllIcon;     //全选图标
    private ImageView lockIcon;         //加锁图标
    private ImageView deleteIcon;       //删除图标
    /**
     * Flipped only by the select-all button, so taps on single images do not change which branch
     * that button takes next.
     */
    private boolean allSelected = false;//全选点击判断是否又选中了所有

    /**
     * Filled by importPicsToMove, one FileInfo per selected path.
     */
    List<FileInfo> moveFileInfos = new ArrayList<>();


    @Override
    public int getLayoutId() {
        return R.layout.activity_pic;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        gridView = (GridView) findViewById(R.id.grid_pic);
        toolbar = (Toolbar) findViewById(R.id.pic_toolbar);
        selectAllLayout = (LinearLayout) findViewById(R.id.pic_circle_all);
        lockLayout = (LinearLayout) findViewById(R.id.pic_lock_outline);
        selectAllIcon = (ImageView) findViewById(R.id.img_circle_all);
        lockIcon = (ImageView) findViewById(R.id.img_lock_outline);
        deleteIcon = (ImageView) findViewById(R.id.img_delete);
        resultHandler = new SuccessHandler();
        ImageLoader.getInstance().cancelAll();

    }

    @Override
    protected void initData() {
        // getExtras is used without a null check, so the launching intent must carry the
        // "currentShowPosition" and "backName" extras.
        intent = getIntent();
        Bundle extras = intent.getExtras();
        //获取当前相册的点击位置
        albumPosition = extras.getInt("currentShowPosition");
        //获取当前相册的头部标题及数量
        albumTitle = extras.getString("backName");
        toolbar.setTitle(albumTitle);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Replaces the static list shared with PhotoVaultFragment by an empty one.
        PhotoVaultFragment.vaultFiles = new ArrayList<>();
        // Square cell size is the screen width minus 42 dp over three columns; if dipToPx(42)
        // gives 126 on a 1080 px screen, each cell is (1080 - 126) / 3 = 318 px.
        itemSize = (((WindowManager) LockApplication.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() - AppUtils.dipToPx(this, 42)) / 3;
        inflater = LayoutInflater.from(this);
        adapter = new PicAdapter();
        gridView.setAdapter(adapter);
        AppUtils.applyTheme(this, toolbar);


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button clears every pick flag in the shared album model before finishing,
            // but sets no result code, unlike the back key.
            case android.R.id.home:
                //返回时重置数据
                setAllSelected(false);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                // The back key also clears the picks and finishes with result code 100; the key
                // event still reaches the superclass afterwards.
                setAllSelected(false);
                setResult(100);
                finish();
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 点击监听
     */
    @Override
    protected void initListeners() {
        //全选点击
        selectAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button alternates: while allSelected is set it clears all picks, otherwise
                // it picks every image, and the icon follows.
                if (allSelected) {
                    setAllSelected(false);
                    allSelected = false;
                    selectAllIcon.setImageResource(R.drawable.ic_circle_no_all);
                } else {
                    //对所有item的实体bean模型进行全选，每次进来都读取的最新的数据，所有要进行全选模型操作
                    setAllSelected(true);
                    allSelected = true;
                    selectAllIcon.setImageResource(R.drawable.ic_circle_yes);
                }
                // Every cell is redrawn because any pick flag may have changed.
                adapter.notifyDataSetChanged();
            }
        });

        //加锁点击
        lockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected only a toast appears; otherwise the move starts only after
                // the user confirms the dialog.
                if (selectedPaths.size() > 0) {
                    dialogHelper.showConfirmDialog(getResources().getString(R.string.showChoseDialog_title),
                            getResources().getString(R.string.showChoseDialog_content),
                            getResources().getString(R.string.showChoseDialog_true),
                            getResources().getString(R.string.showChoseDialog_cancel),
                            new BatchLockListener() {
                                @Override
                                public void onConfirm(String view) {

                                    importPicsToMove();
                                }

                                @Override
                                public void onCancel(String view) {

                                }
                            });
                } else {
                    ToastUtils.showToast(getResources().getString(R.string.PIC_MESSAGE));
                }
            }
        });

    }

    /**
     * 传递到移动到
     */

    private void importPicsToMove() {
        // Each selected path becomes one FileInfo whose first argument is its index in
        // selectedPaths and whose destination is the file name under LockApplication.photoDir,
        // e.g. "/sdcard/DCIM/x.jpg" maps to photoDir + "/x.jpg"; 1004 matches the "lock_type"
        // extra.
        for (int i = 0; i < selectedPaths.size(); i++) {
            File file = new File(selectedPaths.get(i));
            FileInfo fileData = new FileInfo(i, selectedPaths.get(i), file.getName(), 0,
                    0, 0, null, 0L, 0L,
                    LockApplication.photoDir + "/" + file.getName(), 1004);
            moveFileInfos.add(fileData);
            Log.i("ct", "****************setImportPic" + selectedPaths.get(i));
        }
        Intent intent = new Intent(this, NewMoveFileActivity.class);
        intent.putExtra("lock_type", 1004);//1004 传递到隐私相册
        // The field holds an ArrayList, which is Serializable, so the cast holds for this extra.
        intent.putExtra("fileInfo", (Serializable) moveFileInfos);
        startActivity(intent);
        // The activity finishes as soon as the mover starts, so this selection screen is not
        // returned to.
        PicAppActivity.this.finish();

    }

    /**
     * 选中变为全选或者全选变为选中时将模型的选中属性改变
     *
     * @param index item下标
     */

    private void toggleImage(int index) {
        //进行item模型的选中切换
        AlbumAcivity.albumDirectories.get(albumPosition).images.toggleSetImage(index);
    }

    /**
     * 全选选中或不选中效果
     *
     * @param set 选中或不选中
     */

    private void setAllSelected(boolean set) {
        //进行全选操作
        for (int i = 0; i < AlbumAcivity.albumDirectories.get(albumPosition).images.getImageCounts(); i++) {
            // Sets the flag of every image and keeps selectedPaths in step: with 5 images of which
            // 2 were tapped, selecting all adds only the other 3 paths, giving 5, and clearing
            // removes all 5.
            AlbumAcivity.albumDirectories.get(albumPosition).images.setImagePick(i, set);
            //全选选中
            if (set) {
                //每次全选将该item的图片路径添加到选中路径的集合中
                // skip paths that were already picked one by one
                if (!selectedPaths.contains(getImagePath(i))) {
                    selectedPaths.add(getImagePath(i));
                }
            } else {
                //全选不选中
                selectedPaths.remove(getImagePath(i));
            }
        }
    }


    /**
     * 是否被选中
     *
     * @param index item下标
     * @return 是否选中
     */
    private boolean isImagePicked(int index) {
        //进行item模型选中属性的判断
        return AlbumAcivity.albumDirectories.get(albumPosition).images.getImagePickOrNot(index);
    }

    /**
     * 得到路径
     *
     * @param index item下标
     * @return 图片路径
     */

    private String getImagePath(int index) {
        // Like the other helpers here, reads the album at albumPosition in the shared AlbumAcivity
        // model.
        return AlbumAcivity.albumDirectories.get(albumPosition).images.getImagePath(index);
    }

    /**
     * 得到item的date值
     *
     * @param position item下标
     * @return date值
     */

    private long getImageDate(int position) {
        // Returns the model's date field.
        return AlbumAcivity.albumDirectories.get(albumPosition).images.getImages().get(position).date;
    }

    /**
     * 设置item每一个holder里面的ui
     */

    private class PicHolder {
        public ImageView thumbnail; //显示图片的布局
        public View maskView; //显示图片下面的布局，正常不显示，当显示图片里面的布局被点击时显示这个布局
        public ImageView pickIcon;  //选中图标
        /**
         * Rewritten on every bind, so the click listener made once per inflated view reads the
         * position the cell shows now.
         */
        public int position;
    }

    /**
     * item 的点击监听
     */
    private class ItemClickListener implements View.OnClickListener {
        PicHolder holder;

        public ItemClickListener(PicHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Only taps on the thumbnail change the selection; the flag is toggled first and then
            // read back to choose the branch.
            int position = holder.position;
            //通过id判断所在item的显示图片布局所点击的位置
            if (v.getId() == R.id.iv_content) {
                //item模型选中操作
                toggleImage(position);
                //判断当前item是否被选中
                if (isImagePicked(position)) {

                    // No duplicate is added here: the flag was off before toggling, and
                    // selectedPaths holds a path only while its flag is on.
                    selectedPaths.add(getImagePath(holder.position));
                    holder.pickIcon.setImageResource(R.drawable.image_choose);
                    holder.maskView.setVisibility(View.VISIBLE);
                    //记录选中数量
                    selectedCount = selectedPaths.size();
                    //重置文件夹标题名称，头部显示“名称”+“选中数量”
                    toolbar.setTitle(albumTitle + selectedCount);
                    Log.i("ct", "选中图片==" + AlbumAcivity.albumDirectories.get(albumPosition).images.getImageCounts()
                            + "的size===选中的size" + selectedPaths.size() + "==" + selectedCount);
                    //加判断，判断如果选中数量等于显示数量那么便将全选布局中图标设置为全选
                    if (AlbumAcivity.albumDirectories.get(albumPosition).images.getImageCounts() == selectedPaths.size()) {
                        // Once the picks reach the album's image count, e.g. 5 of 5, the
                        // select-all icon shows as full.
                        selectAllIcon.setImageResource(R.drawable.ic_circle_yes);
                    } else {
                        selectAllIcon.setImageResource(R.drawable.ic_circle_no_all);
                    }

                } else {
                    //移除选中路径
                    selectedPaths.remove(getImagePath(holder.position));
                    holder.pickIcon.setImageResource(R.drawable.image_not_chose);
                    holder.maskView.setVisibility(View.GONE);
                    // Taken from selectedPaths, so picks made through select-all are counted too.
                    selectedCount = selectedPaths.size();
                    //如果选中的数量等于零，标题充值不显示数量
                    if (selectedCount == 0) {
                        // With no picks left the bare album title returns; otherwise the count is
                        // appended directly, so "Camera" with 3 picked reads "Camera3".
                        toolbar.setTitle(albumTitle);
                    } else {
                        toolbar.setTitle(albumTitle + selectedCount);
                    }
                    Log.i("ct", "移除选中图片==" + AlbumAcivity.albumDirectories.get(albumPosition).images.getImageCounts()
                            + "的size===选中的size" + selectedPaths.size() + "==" + selectedCount);
                    //照片数量大于选中的数量，那么便将全选布局中图标设置为不全选
                    if (AlbumAcivity.albumDirectories.get(albumPosition).images.getImageCounts() > selectedPaths.size()) {
                        // A removal leaves fewer picks than images, so the icon reverts to
                        // not-all.
                        selectAllIcon.setImageResource(R.drawable.ic_circle_no_all);
                    }
                }

            }
        }
    }

    /**
     * gridView显示图片布局的显示，每一个adapter，每一个item，每一个holder
     */

    private class PicAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One cell per image in the selected album.
            return AlbumAcivity.albumDirectories.get(albumPosition).images.getImageCounts();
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

            PicHolder holder;
            View view = convertView;

            String path = getImagePath(position);
            currentItemDate = getImageDate(position);
            if (view == null || view.getTag() == null) { //1.当前布局未被填充，2.当前布局被填充但是tag为空，3.滑动加载

                view = ViewInflater.inflate(PicAppActivity.this,
                        R.layout.item_pick_up_image, 1080, 1920);
                holder = new PicHolder();
                holder.thumbnail = (ImageView) view.findViewById(R.id.iv_content);
                holder.maskView = view.findViewById(R.id.v_gray_masking);
                holder.pickIcon = (ImageView) view.findViewById(R.id.iv_pick_or_not);

                //监听器
                ItemClickListener clickListener = new ItemClickListener(holder);
                // The listener is bound once per inflated view and reads the holder, so a recycled
                // view needs no new listener.
                holder.thumbnail.setOnClickListener(clickListener);

                view.setTag(holder);
                // Each cell is set square at itemSize.
                view.setLayoutParams(new GridView.LayoutParams(
                        itemSize, itemSize));
            }
            holder = (PicHolder) view.getTag();
            holder.position = position;
            //通过判断，将item显示图片布局被选中时的效果显示出来
            if (isImagePicked(position)) {
                // Mask and icon are redrawn from the model flag on every bind, so a recycled cell
                // does not keep the previous image's state.
                holder.maskView.setVisibility(View.VISIBLE);
                holder.pickIcon.setImageResource(R.drawable.image_choose);
            } else { //不被选中时将mask,图标隐藏
                holder.maskView.setVisibility(View.GONE);
                holder.pickIcon.setImageResource(R.drawable.image_not_chose);
            }
            /**
             * unregister the previous one (if the view has the tag)
             */
            if (holder.thumbnail.getTag() != null) { //解绑
                // The path the recycled thumbnail showed before is released; the new path is then
                // registered and set as the tag the load callback searches for.
                String prevPath = (String) holder.thumbnail.getTag();
                ImageLoader.getInstance().unregisterPath(prevPath);
            }
            /**
             * register the new path
             */
            ImageLoader.getInstance().registerPath(path);//绑定
            /**
             * set the tag to the path
             */
            holder.thumbnail.setTag(path);

            // Loads at cell size; if the cell is recycled before the callback fires, its tag no
            // longer matches and the late bitmap is not applied.
            Bitmap bitmap = ImageLoader.getInstance().load(
                    path, itemSize, itemSize,
                    new ImageLoader.ImageLoadCallback() {

                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, String path,
                                                   Object... params) {
                            if (bitmap != null) {
                                BitmapDrawable drawable = new BitmapDrawable(getResources(),
                                        bitmap);
                                View view = gridView.findViewWithTag(path);
                                if (view != null) {
                                    view.setBackgroundDrawable(drawable);
                                }
                            }
                        }

                    }, position);

            if (bitmap != null) {
                BitmapDrawable drawable = new BitmapDrawable(getResources(),
                        bitmap);
                holder.thumbnail.setBackgroundDrawable(drawable);
            } else {
                // Placeholder until the callback delivers the bitmap.
                holder.thumbnail
                        .setBackgroundResource(R.drawable.ic_product_9);
            }

            return view;
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page and event calls, closed by the page-end calls in onPause.
        MobclickAgent.onResume(this);
        StatService.onPageStart(this, "PicList");//baidu统计
        Map<String, String> map = new HashMap<String, String>();
        map.put("ClassName", "PicAppActivity");
        StatService.onEvent(this, "Activitys", "ClassName", 1, map);
        StatService.onEvent(this, "Heart_Retention", "");
        MobclickAgent.onEvent(this, "Heart_Retention");
        MobclickAgent.onEvent(this, "Activitys", map);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatService.onPageEnd(this, "PicList");
        // Adds this activity to MainActivity's static activityStack on every pause.
        MainActivity.activityStack.add(this);
    }


    /**
     * 关闭加载框并返回结果
     */
    private class SuccessHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // On any message it closes the loading dialog, shows a toast, sets result code 100 and
            // finishes.
            dialogHelper.dismissLoading();
            Toast.makeText(PicAppActivity.this, "Success", Toast.LENGTH_SHORT).show();
            setResult(100);
            finish();

            super.handleMessage(msg);
        }

    }


}
