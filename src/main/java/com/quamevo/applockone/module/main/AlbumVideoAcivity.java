/*
 * Lists the device's videos from the media store and finds a thumbnail file for each, asking the
 * media store to generate one when none exists. It groups them by parent folder and shows one grid
 * cell per folder with a thumbnail, a count and the folder name. LoadVideosThread builds a new
 * folder list and sends it in message 1. The handler swaps that list into the static field,
 * updates the empty view and attaches the adapter and click listener. A tap opens VideoAppAcivity
 * with the folder index, and a result code of 100 or an Integer event 1001 or 1002 reloads. The
 * home button finishes the screen and schedules event 1001 a second later.
 */
package com.quamevo.applockone.module.main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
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
import com.facebook.drawee.view.SimpleDraweeView;
import com.quamevo.applockone.R;
import com.quamevo.applockone.base.BaseActivity;
import com.quamevo.applockone.bean.SingleVideoModel;
import com.quamevo.applockone.bean.VideoDirectory;
import com.quamevo.applockone.utils.AppUtils;
import com.quamevo.applockone.utils.ViewInflater;
import com.quamevo.applockone.utils.VideoFileList;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * This is video album view activity.
 * <p>
 * The video album grid reloads when VideoAppAcivity returns or a refresh event arrives.
 *
 * @see VideoAppAcivity
 * @see VideoAdapter
 */
public class AlbumVideoAcivity extends BaseActivity {
    /**
     * Static so the grid, openVideo and VideoAppAcivity share one list; openVideo passes only an
     * index into it. The loader thread builds a new list, which the handler puts here.
     */
    public static ArrayList<VideoDirectory> videoDirectories;
    public LinearLayout noVideoLayout;
    public ImageView noVideoImage;
    private GridView gridView;
    private VideoAdapter adapter;
    /**
     * Every video read by the loader thread is appended here; the handler only checks that the
     * list is non-null.
     */
    private List<SingleVideoModel> videoItems;
    private Toolbar toolbar;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                /**
                 * 延时发送EventBus事件
                 */
                new Handler().postDelayed(new EventPoster(),1000);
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
    public int getLayoutId() {
        return R.layout.activity_video_list;
    }
    @Override
    protected void initViews(Bundle savedInstance) {
        gridView = (GridView) findViewById(R.id.gv_video);
        toolbar = (Toolbar) findViewById(R.id.video_toolbar);
        toolbar.setTitle(getResources().getString(R.string.Gallery_title));
        noVideoLayout = (LinearLayout) findViewById(R.id.li_no_video);
        noVideoImage = (ImageView) findViewById(R.id.img_no_video);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }
    @Override
    protected void initData() {
        AppUtils.applyTheme(this, toolbar);
        // The static list must exist before loading, because onResume reads its size before the
        // first message arrives.
        videoItems = new ArrayList<>();
        videoDirectories = new ArrayList<>();

        checkPermissionAndLoad();

        adapter = new VideoAdapter();
    }
    /**
     * Each call starts a new thread; if two loads overlap, each sends its own list, and the last
     * message handled decides what the grid shows.
     */
    private void checkPermissionAndLoad(){
        if (ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            new LoadVideosThread().start();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100: {
                // A refused or cancelled (empty result) permission always closes the screen, with or
                // without the rationale dialog.
                if (grantResults.length > 0 && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new LoadVideosThread().start();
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
    protected void initListeners() {
        EventBus.getDefault().register(this);
    }

    /**
     * Created during construction on the main thread, so messages from the loader thread are
     * handled on the main thread; only what == 1 is acted on.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // The complete list built by the thread replaces the shared one in a single
                // assignment, so the adapter never reads a half-built list.
                videoDirectories = (ArrayList<VideoDirectory>) msg.obj;
                if (videoItems != null) {
                    if (videoDirectories.size() == 0) {
                        Log.i("ct", "AlbumVideoAcivity===onResume" + "无图");
                        noVideoLayout.setVisibility(View.VISIBLE);
                        noVideoImage.setVisibility(View.VISIBLE);
                    } else {
                        Log.i("ct", "AlbumVideoAcivity===onResume" + "有图");
                        noVideoLayout.setVisibility(View.GONE);
                        noVideoImage.setVisibility(View.GONE);
                    }
                    gridView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    // Taps are handled only after the first load completes; each message installs
                    // a new listener that replaces the previous one.
                    gridView.setOnItemClickListener(
                            new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent,
                                                        View view,
                                                        int position,
                                                        long id) {
                                    openVideo(position);
                                }
                            });
                }
            }
        }
    };
    private void openVideo(int position) {
        Intent backIntent = new Intent(this,VideoAppAcivity.class);
        Bundle extras = new Bundle();
        extras.putInt("currentShowPosition", position);
        // The label is the folder's last path part plus three spaces, the same text the cell
        // shows.
        extras.putString("backName", new File(videoDirectories.get(position).directoryPath).getName() + "   ");
        backIntent.putExtras(extras);
        startActivityForResult(backIntent, 100);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The grid reloads only when VideoAppAcivity finishes with result code 100 for request
        // 100.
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

    /* Add a video */
    private void addVideo(List<VideoDirectory> directories, String directory, String path, long date,String thumb ,long videoId) {
        VideoFileList videoList = findDirectory(directories, directory);
        if (videoList == null) {
            videoList = new VideoFileList();
            VideoDirectory d = new VideoDirectory();
            d.videos = videoList;
            d.directoryPath = directory;
            directories.add(d);
        }
        videoList.addVideo(path, date, videoId, thumb);
    }

    /* Find a directory by name */
    private VideoFileList findDirectory(List<VideoDirectory> directories, String directory) {
        for (VideoDirectory d : directories) {
            if (d.directoryPath.equalsIgnoreCase(directory)) {
                return d.videos;
            }
        }
        return null;
    }
    @Override
    protected void onResume() {
        super.onResume();
        //统计
        MobclickAgent.onResume(this);
        StatService.onPageStart(this,"AlbumVideo");
        Map<String, String> params = new HashMap<String, String>();
        params.put("ClassName", "AlbumVideoAcivity");
        StatService.onEvent(this, "Activitys", "ClassName", 1, params);
        StatService.onEvent(this, "Heart_Retention", "");
        MobclickAgent.onEvent(this, "Heart_Retention");
        MobclickAgent.onEvent(this,"Activitys",params);

        if (videoDirectories.size() == 0) {
            noVideoLayout.setVisibility(View.VISIBLE);
            noVideoImage.setVisibility(View.VISIBLE);
        } else {
            noVideoLayout.setVisibility(View.GONE);
            noVideoImage.setVisibility(View.GONE);
        }

    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatService.onPageEnd(this,"AlbumVideo");
        MainActivity.activityStack.add(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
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
    class LoadVideosThread extends Thread {
        @Override
        public void run() {
            // When external storage is not mounted, nothing is queried and no message is sent.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                Uri orginalUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                Cursor cursor = getApplicationContext().getContentResolver().query(
                        orginalUri, null, null, null, null);
                if (cursor != null) {
                    // Filled apart from the grid's list, which only the handler replaces.
                    ArrayList<VideoDirectory> directories = new ArrayList<>();
                    // On an empty cursor moveToFirst leaves isAfterLast true, so the loop is
                    // skipped and an empty list is sent, which shows the empty view.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        SingleVideoModel item = new SingleVideoModel();
                        try {
                            item.videoId = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)));
                        } catch (NumberFormatException ignore) {
                            item.videoId = 0L;
                        }
                        item.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                        String imagePath = "";
                        // The video id, or "0" when parsing failed, is the selection argument for
                        // the thumbnail lookup.
                        String[] videoIds = {item.videoId + ""};
                        String[] thumbColumns = {MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID};
                        Cursor imageCursor = getApplicationContext().getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns, MediaStore.Video.Thumbnails.VIDEO_ID + "=?", videoIds, null);
                        // If no thumbnail row exists, getThumbnail asks the media store to create
                        // a MINI_KIND thumbnail. Its bitmap is discarded and the query is repeated
                        // to read the new file path; if that also finds nothing, the path stays
                        // "".
                        if (imageCursor != null && imageCursor.moveToFirst()) {
                            imagePath = imageCursor.getString(imageCursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
                        } else {
                            BitmapFactory.Options bo = new BitmapFactory.Options();
                            bo.inDither = false;
                            bo.inPreferredConfig = Bitmap.Config.RGB_565;
                            MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), item.videoId, MediaStore.Video.Thumbnails.MINI_KIND, bo);//当有图片时就直接读取地址， 但有可能一些个别的无图片，所以就采用系统自带curspr方法查找
                            if (imageCursor != null) {
                                imageCursor.close();
                            }
                            imageCursor = getApplicationContext().getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns, MediaStore.Video.Thumbnails.VIDEO_ID + "=?", videoIds, null);
                            if (imageCursor != null && imageCursor.moveToFirst()) {
                                imagePath = imageCursor.getString(imageCursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
                            }
                        }
                        if (imageCursor != null) {
                            imageCursor.close();
                        }
                        item.uriThumb = imagePath;
                        // Every video gets date 0, so dates give no order among them.
                        item.date = 0L;
                        videoItems.add(item);
                        String path = item.path;
                        String parentPath = new File(path).getParent();
                        addVideo(directories, parentPath, path, item.date,item.uriThumb,item.videoId);
                        cursor.moveToNext();
                    }
                    if (cursor != null) {
                        cursor.close();
                        // The finished list travels as the message object and is cast back in the
                        // handler.
                        handler.obtainMessage(1, directories).sendToTarget();
                    }
                }
            }
        }
    }

    /**
     * Cached child views of one cell, stored as the cell's tag.
     */
    private class VideoHolder {
        public SimpleDraweeView thumb;
        public TextView nameText;
        public TextView countText;
        public int position;
    }
    private class VideoAdapter extends BaseAdapter {
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // A recycled view is reused only when it carries a holder tag.
            if (convertView == null || convertView.getTag() == null) {
                view = ViewInflater.inflate(AlbumVideoAcivity.this, R.layout.item_video_album, 1080, 1920);
                VideoHolder holder = new VideoHolder();
                holder.thumb = (SimpleDraweeView) view.findViewById(R.id.video_icn);
                holder.nameText = (TextView) view.findViewById(R.id.video_name);
                holder.countText = (TextView) view.findViewById(R.id.video_num);
                view.setTag(holder);
            } else {
                view = convertView;
            }
            VideoHolder holder = (VideoHolder) view.getTag();
            holder.position = position;
            holder.nameText.setTag(position);

            holder.countText.setText(videoDirectories.get(position).videos.getVideoCounts() + "");
            holder.nameText.setText(new File(videoDirectories.get(position).directoryPath).getName() + "   ");

            // The cell's thumbnail comes from the folder's entry at index 0 and is loaded at 454
            // by 454 through AppUtils.loadThumbnail.
            String path = videoDirectories.get(position).videos.getVideoPath(0);
            AppUtils.loadThumbnail(holder.thumb, path, 454, 454);
            return view;
        }

        @Override
        public int getCount() {
            if (videoDirectories.size() == 0) {
                return 0;
            }
            return videoDirectories.size();
        }

        @Override
        public Object getItem(int position) {
            // Cells read videoDirectories directly by position, so no item object is returned.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
    /**
     * Posts event 1001 on the EventBus.
     */
    class EventPoster implements Runnable {
        @Override
        public void run() {
            // A plain post, not a sticky one, so only subscribers registered at that moment
            // receive 1001.
            EventBus.getDefault().post(1001);
        }
    }
}
