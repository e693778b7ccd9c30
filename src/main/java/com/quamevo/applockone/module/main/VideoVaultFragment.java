/*
 * Lists the folders holding videos recorded in the app's database as a grid, one cell per folder
 * with a cover, name and video count. Tapping a cell opens VaultVideoAppActivity for that folder.
 * The static loadVaultVideos reads every SingleVideoModel row and, through addVideo and
 * findFolder, groups the rows into folderList by the parent directory of each path. Reloads happen
 * in initViews, 500 ms after each onResume through ReloadHandler, and on a sticky EventBus Integer
 * of 1001. Each reload clears both lists, reloads them, notifies the adapter and switches the
 * empty-state views.
 */
package com.quamevo.applockone.module.main;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quamevo.applockone.LockApplication;
import com.quamevo.applockone.R;
import com.quamevo.applockone.base.BaseFragment;
import com.quamevo.applockone.bean.SingleVideoModel;
import com.quamevo.applockone.bean.VideoDirectory;
import com.quamevo.applockone.utils.AppUtils;
import com.quamevo.applockone.utils.ImageLoader;
import com.quamevo.applockone.utils.PrefsHelper;
import com.quamevo.applockone.utils.VideoFileList;
import com.quamevo.applockone.utils.ViewInflater;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * @description:已加锁视频显示
 */
public class VideoVaultFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private GridView gridView;
    /**
     * The lists are static, so every instance and the static loaders share one set of lists.
     */
    public static List<SingleVideoModel> videoList;
    /**
     * One entry per distinct parent folder, matched without regard to case, in the order folders
     * first appear among the loaded rows.
     */
    public static ArrayList<VideoDirectory> folderList;
    private VideoAdapter adapter;
    /**
     * Index of the folder opened last, written by openFolder.
     */
    public static int currentPosition;
    private int itemWidth;
    private ReloadHandler reloadHandler;
    private FloatingActionButton addButton;
    private LinearLayout emptyLayout;
    private ImageView emptyImage;

    @Override
    protected int getLayoutId() {
        return R.layout.video_vault;
    }

    @Override
    protected void initViews(View view) {

        int screenWidth = ((WindowManager) LockApplication.getInstance()
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        int padding = AppUtils.dipToPx(getActivity(), 42.0F);
        itemWidth = (screenWidth - padding) / 3;
        addButton = (FloatingActionButton) view.findViewById(R.id.video_fab);
        gridView = (GridView) findView(R.id.gv_video);
        reloadHandler = new ReloadHandler();

        emptyLayout = (LinearLayout) findView(R.id.li_no_videodata);
        emptyImage = (ImageView) findView(R.id.img_no_video);

        // Each initViews call replaces the shared lists with new ones, dropping whatever an
        // earlier instance had loaded.
        videoList = new ArrayList<SingleVideoModel>();
        folderList = new ArrayList<VideoDirectory>();

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), AlbumVideoAcivity.class);
                startActivityForResult(intent, 0);
            }
        });
        gridView.setOnItemClickListener(this);


        adapter = new VideoAdapter();
        videoList.clear();
        folderList.clear();
        // Fills folderList before the adapter is attached, so the grid's first count already
        // reflects the database.
        loadVaultVideos();
        gridView.setAdapter(adapter);

        // When no folder exists, the empty-state layout and image are shown instead of the grid
        // content.
        if (folderList.size() == 0) {
            Log.i("ct", "videoFragment=====无数据" + folderList.size());
            emptyLayout.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.VISIBLE);
        } else {
            Log.i("ct", "videoFragment=====有数据" + folderList.size());
            emptyLayout.setVisibility(View.GONE);
            emptyImage.setVisibility(View.GONE);
        }

        // Registered only after adapter and views exist. A sticky Integer posted earlier is
        // delivered right on registration, and onEvent needs all of them.
        EventBus.getDefault().register(this);

    }


    @Override
    public void onResume() {
        super.onResume();
        StatService.onPageStart(getActivity(), "VideoVault");
        Map<String, String> map = new HashMap<String, String>();
        map.put("ClassName", "VideoVaultFragment");
        StatService.onEvent(getActivity(), "Activitys", "ClassName", 1, map);
        StatService.onEvent(getActivity(), "Heart_Retention", "");
        // The theme preference picks which tint the add button gets.
        if (!PrefsHelper.getInstance().getBoolean("lock_is_themes", false)) {
            addButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.fab_ripple)));
        } else {
            addButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.fab_ripple2)));
        }
        // The reload runs 500 ms after resuming, not at once.
        reloadHandler.sendMessageDelayed(reloadHandler.obtainMessage(0), 500);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getActivity(), "VideoVault");
        // onResume schedules the reload again.
        reloadHandler.removeMessages(0);
    }

    /**
     * videoList is replaced by the result of loadAll, but folderList is only appended to. Callers
     * clear folderList first; otherwise each video would be added a second time to its existing
     * folder.
     */
    public static void loadVaultVideos() {

        videoList = LockApplication.getDaoSession().getSingleVideoModelDao().loadAll();
        for (SingleVideoModel videoModel : videoList) {

            String path = videoModel.getPath();
            // Groups by the parent directory of the stored path, so "/storage/Movies/a.mp4" goes
            // into the "/storage/Movies" folder.
            String folderPath = new File(path).getParent();
            // The thumbnail value comes from the vault field, not from the original path.
            String uriThumb = videoModel.getVaultVideo();

            Long videoId = videoModel.getVideoId();
            Log.i("ct", "videoVaultFragment" + path + "  " + folderPath + "  " + videoModel.getDate() + "  " + videoId + "  " + uriThumb);
            VideoVaultFragment.addVideo(folderPath, path, videoModel.getDate(), videoId, uriThumb);
        }

    }

    /**
     * Looks up the folder and creates and appends a new entry when none matches. A folder
     * therefore exists only once it holds at least one video.
     */
    public static void addVideo(String folderPath, String videoPath, Long date, long videoId, String uriThumb) {

        VideoFileList fileList = VideoVaultFragment.findFolder(folderPath);
        if (fileList == null) {
            fileList = new VideoFileList();
            VideoDirectory fileDir = new VideoDirectory();
            fileDir.videos = fileList;
            fileDir.directoryPath = folderPath;
            folderList.add(fileDir);

        }
        fileList.addVaultVideo(videoPath, date, videoId, "", uriThumb);

    }

    /**
     * Linear search over folderList comparing paths without regard to case; it returns null when
     * no folder matches.
     */
    public static VideoFileList findFolder(String folderPath) {
        VideoFileList fileList = null;

        for (VideoDirectory fileDir : folderList) {
            if (fileDir.directoryPath.equalsIgnoreCase(folderPath)) {
                fileList = fileDir.videos;
                break;
            }
        }
        return fileList;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Stops pending image loads before leaving for the folder screen.
        ImageLoader.getInstance().cancelAll();
        openFolder(position);

    }

    /**
     * The position indexes folderList. The extras use the same keys that the video list screens
     * read from their bundle.
     */
    private void openFolder(int position) {
        currentPosition = position;

        Intent intent = new Intent(getActivity(), VaultVideoAppActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("currentShowPosition", position);
        File file = new File(folderList.get(position).directoryPath);
        // The folder name is sent with three trailing spaces; the grid cells show the same text.
        bundle.putString("backName", file.getName() + "   ");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private class VideoHolder {
        public SimpleDraweeView cover;
        public TextView nameText;
        public TextView countText;
        public int position;


    }

    private class VideoAdapter extends BaseAdapter {

        public int getCount() {
            return folderList.size() == 0 ? 0 : folderList.size();

        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Position 0 has a view type of its own, so its cell is never recycled for another
         * position; both types inflate the same layout.
         */
        public int getViewTypeCount() {
            return 2;
        }

        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            VideoHolder holder = null;
            if (convertView == null || convertView.getTag() == null) {
                convertView = ViewInflater.inflate(getActivity(), R.layout.item_video_frament, parent, 1080, 1920);
                holder = new VideoHolder();
                holder.cover = (SimpleDraweeView) convertView.findViewById(R.id.album_pto);
                holder.countText = (TextView) convertView.findViewById(R.id.album_num);
                holder.nameText = (TextView) convertView.findViewById(R.id.album_name);
                convertView.setTag(holder);
            }
            holder = (VideoHolder) convertView.getTag();
            holder.position = position;
            holder.nameText.setTag(position);
            // The count shown is the number of videos grouped under this folder.
            VideoFileList fileList = folderList.get(position).videos;
            holder.countText.setText("" + fileList.getVideoCounts());
            File file = new File(folderList.get(position).directoryPath);
            holder.nameText.setText(file.getName() + "   ");

            // The cover is the vault path of the folder's first video, which exists because
            // addVideo creates a folder only while adding a video.
            String path = folderList.get(position).videos.getVideoVaultPath(0);

            AppUtils.loadThumbnail(holder.cover, path, 454, 454);
            return convertView;
        }


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so the bus stops delivering events to a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(sticky = true)
    public void onEvent(Integer which) {
        Log.i("ct", "======" + which);
        // Only the value 1001 triggers a reload; every other Integer is just logged.
        if (which == 1001) {

            videoList.clear();
            folderList.clear();
            loadVaultVideos();
            adapter.notifyDataSetChanged();

            if (folderList.size() == 0) {
                Log.i("ct", "videoFragment=====无数据" + folderList.size());
                emptyLayout.setVisibility(View.VISIBLE);
                emptyImage.setVisibility(View.VISIBLE);
            } else {
                Log.i("ct", "videoFragment=====有数据" + folderList.size());
                emptyLayout.setVisibility(View.GONE);
                emptyImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles the delayed message from onResume; onPause removes it if it has not run yet.
     */
    private class ReloadHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            videoList.clear();
            folderList.clear();
            loadVaultVideos();
            adapter.notifyDataSetChanged();

            if (folderList.size() == 0) {
                Log.i("ct", "videoFragment=====无数据" + folderList.size());
                emptyLayout.setVisibility(View.VISIBLE);
                emptyImage.setVisibility(View.VISIBLE);
            } else {
                Log.i("ct", "videoFragment=====有数据" + folderList.size());
                emptyLayout.setVisibility(View.GONE);
                emptyImage.setVisibility(View.GONE);
            }

            super.handleMessage(msg);
        }

    }

}
