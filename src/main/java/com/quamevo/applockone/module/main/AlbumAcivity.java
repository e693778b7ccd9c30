/*
 * Lists the device's JPEG and PNG images from the media store, groups them by parent folder and
 * shows one grid cell per folder with a thumbnail, an image count and the folder name. Loading
 * first passes the storage permission check, then reads rows on a background thread. On the main
 * thread it rebuilds the static lists and sends message 0, whose handler hides or shows the empty
 * view and attaches the adapter. Tapping a cell opens PicAppActivity with the folder's index into
 * the static list. A result code of 100 from that screen, or an Integer event 1001 or 1002, runs
 * the whole load again.
 */
package com.quamevo.applockone.module.main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.quamevo.applockone.R;
import com.quamevo.applockone.base.BaseActivity;
import com.quamevo.applockone.bean.ImageDirectory;
import com.quamevo.applockone.bean.SingleImageModel;
import com.quamevo.applockone.utils.ImageFileList;
import com.quamevo.applockone.utils.ViewInflater;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * This is album view activity.
 * <p>
 * The album grid reloads when PicAppActivity returns or a refresh event arrives.
 *
 * @see PicAppActivity
 * @see AlbumAdapter
 */
public class AlbumAcivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Static so the grid, openAlbum and PicAppActivity all read one list; openAlbum sends only
     * an index, so "currentShowPosition" is a position in this same list.
     */
    public static ArrayList<ImageDirectory> albumDirectories;
    /**
     * Flat list of every image in query order, newest modified first; it is cleared and refilled
     * together with albumDirectories on the main thread.
     */
    public static ArrayList<SingleImageModel> imageItems;
    public LinearLayout noAlbumLayout;
    public ImageView noAlbumImage;
    private GridView gridView;
    private AlbumAdapter adapter;
    /**
     * Holds the activity only weakly, so a queued message does not keep a finished activity alive.
     */
    private ActivityHandler handler;
    private Toolbar toolbar;
    private LayoutInflater inflater = null;
    @Override
    public int getLayoutId() {
        return R.layout.activity_album;
    }
    @Override
    protected void initViews(Bundle savedInstanceState) {
        gridView = (GridView) findViewById(R.id.gv_album);
        toolbar = (Toolbar) findViewById(R.id.album_toolbar);
        toolbar.setTitle(getResources().getString(R.string.Gallery_title));
        noAlbumLayout = (LinearLayout) findViewById(R.id.li_no_album);
        noAlbumImage = (ImageView) findViewById(R.id.img_no_album);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
    @Override
    protected void initData() {
        com.quamevo.applockone.utils.AppUtils.applyTheme(this, toolbar);
        inflater = LayoutInflater.from(this);
        // Both static lists are replaced with new empty ones, so data left by an earlier instance
        // is dropped; they must exist before loading starts, because onResume and the handler read
        // albumDirectories.
        albumDirectories = new ArrayList<>();
        imageItems = new ArrayList<>();
        handler = new ActivityHandler(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The adapter is created only after loading starts. The loaded data reaches the grid
        // through a runnable and a message queued on the main thread, and neither can run before
        // this method returns when initData runs on that thread.
        checkPermissionAndLoad();
        // The lists are changed only on the main thread, so at this point the logged size is still
        // 0.
        Log.i("ct", "===onResume" + albumDirectories.size());
        adapter = new AlbumAdapter();
    }
    @Override
    protected void initListeners() {
        gridView.setOnItemClickListener(this);
        // The subscription is sticky, so an Integer event already posted with postSticky is
        // delivered here at registration and can start a second load.
        EventBus.getDefault().register(this);
    }
    /**
     * Request code 100 for the permission is answered in onRequestPermissionsResult; the same
     * number used with startActivityForResult arrives through a different callback.
     */
    private void checkPermissionAndLoad() {
        if (ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100: {
                // If the permission is refused, the screen always closes: after the rationale
                // dialog (both buttons finish), or at once when no rationale is shown. An interrupted
                // request answers with empty arrays and counts as refused.
                if (grantResults.length > 0 && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadImages();
                } else {
                    //判断是否需要 向用户解释，为什么要申请该权限
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        new AlertDialog.Builder(this)
                                .setMessage(getResources().getString(R.string.Permission_content))
                                .setPositiveButton(getResources().getString(R.string.Permission_sure), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        finish();
                                    }
                                })
                                .setNegativeButton(getResources().getString(R.string.Permission_cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        finish();
                                    }
                                })
                                .create()
                                .show();
                    }else {
                        finish();
                    }
                }
                break;
            }
            default:
                break;
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Pending thumbnail loads are cancelled before another screen is opened.
        com.quamevo.applockone.utils.ImageLoader.getInstance().cancelAll();
        openAlbum(position);
    }
    private void openAlbum(int position) {
        com.quamevo.applockone.utils.ImageLoader.getInstance().cancelAll();
        // clear picked indicator
        View v = gridView.findViewWithTag("picked");
        if (v != null) {
            v.setVisibility(View.GONE);
            v.setTag(null);
        }
        v = ((View) this.gridView.findViewWithTag(position).getParent().getParent());
        Intent backIntent = new Intent(this,PicAppActivity.class);
        Bundle extras = new Bundle();
        // Only the index is passed; the receiver reads the folder from the static list. The label
        // is the folder's last path part plus three spaces, for example "/sdcard/DCIM/Camera"
        // gives "Camera   ", the same text as the cell.
        extras.putInt("currentShowPosition", position);
        extras.putString("backName", new File(albumDirectories.get(position).directoryPath).getName() + "   ");
        backIntent.putExtras(extras);
        startActivityForResult(backIntent, 100);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The grid reloads only when the opened screen finishes with result code 100 for request
        // 100; a cancel (result 0) keeps the current grid.
        if (resultCode == 100) {
            switch (requestCode) {
                case 100:
                    checkPermissionAndLoad();
                    break;

                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }
    /* Load images from storage, done in 1 sub thread */
    private void loadImages() {
        // The loading dialog shown here is dismissed by ActivityHandler when message 0 arrives.
        dialogHelper.showLoading("Loading...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri originalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver cr = getContentResolver();
                // Rows are sorted by modification date, newest first. Images therefore reach
                // addImage in that order, so the first image added to each folder is its newest,
                // and folders are listed in the order of their newest images.
                Cursor cursor = cr.query(originalUri, null, "mime_type=\"image/jpeg\" or mime_type=\"image/png\"", null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
                if (cursor != null) {
                    // The rows are read here into a list of their own; the shared lists, which the
                    // grid reads on the main thread, are cleared and refilled on that thread below.
                    // A null cursor leaves them as they were and sends no message.
                    final ArrayList<SingleImageModel> items = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        SingleImageModel item = new SingleImageModel();
                        // The DATA column holds the file path; its parent directory becomes the
                        // album key.
                        item.path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        try {
                            // Long.parseLong also throws NumberFormatException for a null column
                            // value, so missing and non-numeric dates both fall back to the
                            // current time, in seconds like the column.
                            item.date = Long.parseLong(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED)));
                        } catch (NumberFormatException ignore) {
                            item.date = System.currentTimeMillis() / 1000;
                        }
                        try {
                            // getColumnIndexOrThrow fails if the _ID column is absent; an
                            // unparsable id becomes 0.
                            item.imageId = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)));
                        } catch (NumberFormatException ignore) {
                            item.imageId = 0L;
                        }

                        items.add(item);
                    }
                    cursor.close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageItems.clear();
                            albumDirectories.clear();
                            for (SingleImageModel item : items) {
                                imageItems.add(item);
                                String path = item.path;
                                String parentPath = new File(path).getParent();
                                addImage(parentPath, path, item.date, item.imageId);
                            }
                            // Message 0 is queued after the lists are complete, so the handler
                            // always sees the finished lists.
                            handler.sendEmptyMessage(0);
                        }
                    });
                }
            }
        }).start();
    }
    /**
     * The first image of a folder creates that folder's entry at the end of albumDirectories;
     * later images of the same folder are appended to its ImageFileList.
     */
    private void addImage(String directory, String path, long date, long imageId) {
        ImageFileList imageList = findDirectory(directory);
        if (imageList == null) {
            imageList = new ImageFileList();
            ImageDirectory d = new ImageDirectory();
            d.images = imageList;
            d.directoryPath = directory;
            albumDirectories.add(d);
        }
        imageList.addImage(path, date, imageId);

    }
    /**
     * The search is linear and ignores case, so paths that differ only in case, such as
     * "/sdcard/DCIM" and "/sdcard/dcim", end up in one album.
     */
    private ImageFileList findDirectory(String directory) {
        for (ImageDirectory d : albumDirectories) {
            if (d.directoryPath.equalsIgnoreCase(directory)) {
                return d.images;
            }
        }
        return null;
    }

    /**
     * Cached child views of one cell, stored as the cell's tag so a recycled cell skips
     * findViewById.
     */
    private class AlbumHolder {
        public ImageView thumb;
        public TextView countText;
        public TextView nameText;
        public int position;
    }
    private class AlbumAdapter extends BaseAdapter {
        public int getCount() {
            if (albumDirectories.size() == 0) {
                return 0;
            }
            return albumDirectories.size();
        }
        public Object getItem(int position) {
            // Cells read albumDirectories directly by position, so no item object is returned.
            return null;
        }
        public long getItemId(int position) {
            return position;
        }
        /**
         * Position 0 gets type 0 and every other position type 1; the type only changes the
         * thumbnail tag, which gets an "all" suffix for type 0.
         */
        public int getViewTypeCount() {
            return 2;
        }
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            }
            return 1;
        }
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // A recycled view is reused only when it carries a holder tag.
            if (convertView == null || convertView.getTag() == null) {
                view = ViewInflater.inflate(AlbumAcivity.this, R.layout.item_poto_album, 1080, 1920);
                AlbumHolder holder = new AlbumHolder();
                holder.thumb = (ImageView) view.findViewById(R.id.album_pto);
                holder.countText = (TextView) view.findViewById(R.id.album_num);
                holder.nameText = (TextView) view.findViewById(R.id.album_name);
                view.setTag(holder);
            } else {
                view = convertView;
            }
            AlbumHolder holder = (AlbumHolder) view.getTag();
            holder.position = position;
            // The Integer position tag is how openAlbum finds this cell with
            // findViewWithTag(position).
            holder.nameText.setTag(position);
            holder.countText.setText(albumDirectories.get(position).images.getImageCounts() + "");
            holder.nameText.setText(new File(albumDirectories.get(position).directoryPath).getName() + "   ");
            String path = albumDirectories.get(position).images.getImagePath(0);
            if (path != null) {
                // Each cell keeps at most one registered path: the path from its previous use is
                // unregistered before the new one is registered.
                // The cell at position 0 carries the "all" suffix in its tag, which is no path.
                if (holder.thumb.getTag() != null) {
                    String prevPath = (String) holder.thumb.getTag();
                    // For type 0 the last three characters are cut off, so a tag of "/a/b.jpgall"
                    // unregisters "/a/b.jpg".
                    com.quamevo.applockone.utils.ImageLoader.getInstance().unregisterPath(getItemViewType(position) == 0 ? prevPath.substring(0, prevPath.length() - 3) : prevPath);
                }
                com.quamevo.applockone.utils.ImageLoader.getInstance().registerPath(path);
                if (getItemViewType(position) == 0) {
                    holder.thumb.setTag(path + "all");
                } else {
                    holder.thumb.setTag(path);
                }
                // The callback looks a cell up by the same tag set above, so a cell already reused
                // for another folder does not get this bitmap. params[0] is compared with "0", the
                // view type handed over as load's last argument, to choose between the "all" tag
                // and the bare path.
                Bitmap bmp = com.quamevo.applockone.utils.ImageLoader.getInstance().load(path, 454, 454, new com.quamevo.applockone.utils.ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onBitmapLoaded(Bitmap bmp, String path, Object... params) {
                        if (bmp != null) {
                            BitmapDrawable bd = new BitmapDrawable(getResources(), bmp);
                            View imageview;
                            if (params[0].toString().equals("0")) {
                                imageview = AlbumAcivity.this.gridView.findViewWithTag(path + "all");
                            } else {
                                imageview = AlbumAcivity.this.gridView.findViewWithTag(path);
                            }
                            if (imageview != null) {
                                imageview.setBackgroundDrawable(bd);
                            }
                        }
                    }
                }, getItemViewType(position));
                // A bitmap returned at once is drawn directly; otherwise the app icon stands in
                // until the callback draws the thumbnail.
                if (bmp != null) {
                    BitmapDrawable bd = new BitmapDrawable(getResources(), bmp);
                    holder.thumb.setBackgroundDrawable(bd);
                } else {
                    holder.thumb.setBackgroundResource(R.mipmap.icon);
                }
            } else {
                view = null;
            }
            return view;
        }
    }
    private static class ActivityHandler extends Handler {
        /**
         * Activity instance
         */
        WeakReference<AlbumAcivity> activityRef = null;
        public ActivityHandler(AlbumAcivity activity) {
            this.activityRef = new WeakReference<AlbumAcivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has been collected, the message is dropped.
            if (activityRef.get() == null) {
                return;
            }
            activityRef.get().dialogHelper.dismissLoading();
            if (albumDirectories.size() == 0) {
                Log.i("ct", "AlbumAcivity===onResume" + "无图");
                activityRef.get().noAlbumLayout.setVisibility(View.VISIBLE);
                activityRef.get().noAlbumImage.setVisibility(View.VISIBLE);
            } else {
                Log.i("ct", "AlbumAcivity===onResume" + "有图");
                activityRef.get().noAlbumLayout.setVisibility(View.GONE);
                activityRef.get().noAlbumImage.setVisibility(View.GONE);
            }

            // The adapter is set again on every message and then notified, so each reload redraws
            // the whole grid.
            activityRef.get().gridView.setAdapter(activityRef.get().adapter);
            activityRef.get().adapter.notifyDataSetChanged();

            super.handleMessage(msg);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        //统计
        MobclickAgent.onResume(this);
        StatService.onPageStart(this,"AlbumPic");
        Map<String, String> params = new HashMap<String, String>();
        params.put("ClassName", "AlbumAcivity");
        StatService.onEvent(this, "Activitys", "ClassName", 1, params);
        StatService.onEvent(this, "Heart_Retention", "");
        MobclickAgent.onEvent(this, "Heart_Retention");
        MobclickAgent.onEvent(this,"Activitys",params);
        // Before the first load finishes the list is empty, so the empty view shows until the
        // handler's message updates it.
        if (albumDirectories.size() == 0) {
            noAlbumLayout.setVisibility(View.VISIBLE);
            noAlbumImage.setVisibility(View.VISIBLE);
        } else {
            noAlbumLayout.setVisibility(View.GONE);
            noAlbumImage.setVisibility(View.GONE);
        }

    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatService.onPageEnd(this,"AlbumPic");
        MainActivity.activityStack.add(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initListeners, so a destroyed instance gets no more
        // events.
        EventBus.getDefault().unregister(this);
    }
    //固定写法
    @Subscribe(
            sticky = true
    )
    public void onEvent(Integer event) {
        Log.i("ct", "======" + event);
        if (event == 1002) {
            checkPermissionAndLoad();
        }else if(event == 1001){
            checkPermissionAndLoad();
        }
    }

}
