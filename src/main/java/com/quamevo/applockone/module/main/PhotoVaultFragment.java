/*
 * Shows the hidden photos as a grid of folders. Every SingleImageModel record from the DAO is
 * grouped by its parent directory into the static directoryList, and VaultAdapter draws one cell
 * per group with its image count, folder name and a thumbnail of its first image. onResume and the
 * sticky integer event 1004 both clear the two static lists before reloading, because
 * addImageToDirectory only appends. Tapping a cell opens VaultPicAppActivity for that folder, and
 * the floating button opens AlbumAcivity. The lists are static, so they are shared with other
 * classes, and loadVaultFiles must fill them before the adapter indexes into them.
 */
package com.quamevo.applockone.module.main;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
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
import com.quamevo.applockone.LockApplication;
import com.quamevo.applockone.R;
import com.quamevo.applockone.base.BaseFragment;
import com.quamevo.applockone.bean.ImageDirectory;
import com.quamevo.applockone.bean.SingleImageModel;
import com.quamevo.applockone.utils.AppUtils;
import com.quamevo.applockone.utils.ImageFileList;
import com.quamevo.applockone.utils.ImageLoader;
import com.quamevo.applockone.utils.PrefsHelper;
import com.quamevo.applockone.utils.ViewInflater;
import com.quamevo.applockone.widget.DialogManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoVaultFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    public GridView gridView;
    private VaultAdapter adapter;
    private int itemWidth;
    /**
     * Folder groups of hidden images, in the order each folder first appears in the DAO's loadAll
     * result; paths are matched ignoring case, so a folder appears once.
     */
    public static ArrayList<ImageDirectory> directoryList;
    /**
     * Every SingleImageModel record as last loaded; loadVaultFiles replaces the list instead of
     * adding to it.
     */
    public static List<SingleImageModel> vaultFiles;
    private DialogManager loadingDialog;
    private List<String> pathList;
    /**
     * Index of the folder last opened, written by openDirectory just before VaultPicAppActivity
     * starts.
     */
    public static int clickedPosition;
    Handler handler;
    private LinearLayout emptyLayout;
    private ImageView emptyImage;
    private FloatingActionButton fab;


    @Override
    protected int getLayoutId() {
        return R.layout.poto_vault;
    }

    @Override
    protected void initViews(View view) {
        // Cell width in pixels is the screen width minus 42 dp, split over three columns; if
        // dipToPx(42) gives 126 on a 1080 px wide screen, the width is (1080 - 126) / 3 = 318.
        itemWidth = (((WindowManager) LockApplication.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() - AppUtils.dipToPx(getActivity(), 42)) / 3;
        fab = (FloatingActionButton) view.findViewById(R.id.poto_fab);
        gridView = (GridView) findView(R.id.gv_picvault);
        emptyLayout = (LinearLayout) findView(R.id.li_no_photodata);
        emptyImage = (ImageView) findView(R.id.img_no_photo);
        vaultFiles = new ArrayList<>();
        directoryList = new ArrayList<>();

        //fab按钮的点击事件
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), AlbumAcivity.class);
                startActivityForResult(intent, 0);
            }
        });


        pathList = new ArrayList<>();
        handler = new Handler();
        loadingDialog = new DialogManager(getActivity());
        gridView.setOnItemClickListener(this);
        // Stays registered until onDestroy, so the sticky reload in onEvent can also run while the
        // fragment is paused.
        EventBus.getDefault().register(this);

    }


    /**
     * 将图片添加到所在的文件夹，文件夹不存在时新建
     */

    public static void addImageToDirectory(String path, String fullPath, long date, long id, String uriThumb) {
        // Reuses the group whose path matches ignoring case; otherwise an empty ImageFileList is
        // wrapped in a new ImageDirectory and appended, so the image lands in exactly one group.
        ImageFileList images = findDirectory(path);
        if (images == null) {
            images = new ImageFileList();
            ImageDirectory directory = new ImageDirectory();
            directory.images = images;
            directory.directoryPath = path;
            directoryList.add(directory);
        }
        images.addVaultImage(fullPath, date, id, uriThumb);
    }


    /**
     * 通过文件夹的路径查询该文件夹下被隐藏的图片
     *
     * @param path 文件夹路径
     * @return 图片列表，未找到时为null
     */
    public static ImageFileList findDirectory(String path) {
        // A linear scan without case, so "/sdcard/DCIM" and "/SDCARD/dcim" select the same group;
        // the first match wins.
        for (ImageDirectory directory : directoryList) {
            if (directory.directoryPath.equalsIgnoreCase(path)) {
                return directory.images;
            }
        }
        // null tells addImageToDirectory to create the group.
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both lists are cleared first because addImageToDirectory appends to existing groups;
        // reloading without this would add every image to its group a second time.
        vaultFiles.clear();
        directoryList.clear();
        loadVaultFiles();
        StatService.onPageStart(getActivity(), "PicVault");//baidu统计
        Map<String, String> map = new HashMap<String, String>();
        map.put("ClassName", "PhotoVaultFragment");
        StatService.onEvent(getActivity(), "Activitys", "ClassName", 1, map);
        StatService.onEvent(getActivity(), "Heart_Retention", "");


        // The button tint follows the "lock_is_themes" preference, read again on each resume.
        if (!PrefsHelper.getInstance().getBoolean("lock_is_themes", false)) {
            fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.fab_ripple)));
        } else {
            fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.fab_ripple2)));
        }


        Log.i("ct", "photoFragment=====onResume");
        // The empty-state views are shown only when no folder group was built.
        if (directoryList.size() == 0) {
            Log.i("ct", "photoFragment=====无数据");
            //无数据

            emptyLayout.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.VISIBLE);
        } else {
            //有数据
            Log.i("ct", "photoFragment=====有数据");
            emptyLayout.setVisibility(View.GONE);
            emptyImage.setVisibility(View.GONE);

        }
        // A new adapter is set on each resume, so the grid is rebuilt from the lists just
        // reloaded.
        adapter = new VaultAdapter();
        gridView.setAdapter(adapter);


    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getActivity(), "PicVault");
    }

    public static void loadVaultFiles() {
        vaultFiles = LockApplication.getDaoSession().getSingleImageModelDao().loadAll();
        for (SingleImageModel model : vaultFiles) {
            String fullPath = model.path;
            // The group key is the parent directory, so "/sdcard/Pictures/a.jpg" joins the
            // "/sdcard/Pictures" group together with its date, id and thumbnail path.
            String path = new File(fullPath).getParent();
            String uriThumb = model.uriThumb;   //缩略图路径
            addImageToDirectory(path, fullPath, model.date, model.imageId, uriThumb);
        }
    }

    /**
     * @param index directory index
     * @Description: open the selected directory in VaultPicAppActivity
     */
    private void openDirectory(int index) {
        // Pending thumbnail loads are cancelled before leaving the grid.
        ImageLoader.getInstance().cancelAll();
        // unset previous picked one
        View view = gridView.findViewWithTag("picked");
        if (view != null) {
            view.setVisibility(View.GONE);
            view.setTag(null); // mark the previous "picked one" as null
        }

        // The tapped cell is then found through its name label, whose tag getView sets to the
        // Integer position, by climbing two parents.
        clickedPosition = index;

        // get the item view of the selected directory
        view = (View) gridView.findViewWithTag(index).getParent().getParent();


        //跳转
        Intent intent = new Intent(getActivity(), VaultPicAppActivity.class);
        Bundle bundle = new Bundle();
        // "backName" is the folder's last path segment plus three spaces, the same text the cell
        // shows.
        File directory = new File(directoryList.get(index).directoryPath);
        String directoryName = directory.getName();
        bundle.putString("backName", directoryName + "   ");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * adapter for the gridView
     */
    private class VaultAdapter extends BaseAdapter {
        @Override
        public int getViewTypeCount() {
            // Two view types keep the first cell, whose thumbnail tag has another form, apart from
            // the rest when the grid recycles views.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return (position == 0) ? 0 : 1;
        }

        @Override
        public int getCount() {
            // Both branches give the list size, so an empty list yields zero cells.
            return directoryList.size() == 0 ? 0 : directoryList.size();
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
            View view = convertView;
            // A recycled view is reused only while it still carries its ViewHolder tag.
            if (view == null || view.getTag() == null) {
                // the current view has not been used yet
                view = ViewInflater.inflate(getActivity(),
                        R.layout.item_poto_album, parent, 1080, 1920);

                ViewHolder holder = new ViewHolder();
                holder.thumbnail = (ImageView) view.findViewById(R.id.album_pto);
                holder.countView = (TextView) view.findViewById(R.id.album_num);
                holder.nameView = (TextView) view.findViewById(R.id.album_name);
                view.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) view.getTag();
            // The position is kept on the holder and as the name label's tag, which openDirectory
            // searches for.
            holder.position = position;
            holder.nameView.setTag(position);

            // set the count of the pictures in this directory
            holder.countView.setText("" + directoryList.get(position).images.getImageCounts());
            // set the name of this directory
            File directory = new File(directoryList.get(position).directoryPath);
            String directoryName = directory.getName();
            holder.nameView.setText(directoryName + "   ");

            // set up the thumbnail
            String path = directoryList.get(position).images.getVaultImagePath(0);
            if (path == null) {
                return null;
            }
            /**
             * unregister the previous one (if the view has the tag)
             */
            if (holder.thumbnail.getTag() != null) {
                // The old path of a recycled thumbnail is released from the loader before the new
                // one is registered, keeping one registration per cell.
                String prevPath = (String) holder.thumbnail.getTag();
                // The cell at position 0 carries the "all" suffix in its tag, which is no path.
                ImageLoader.getInstance().unregisterPath(getItemViewType(position) == 0 ? prevPath.substring(0, prevPath.length() - 3) : prevPath);
            }
            /**
             * register the new path
             */
            ImageLoader.getInstance().registerPath(path);
            /**
             * set the tag to the path
             */
            if (getItemViewType(position) == 0) {
                // For example "/a/b.jpg" at position 0 is tagged "/a/b.jpgall", and the unregister
                // step above cuts those three letters off again; other cells use the bare path.
                holder.thumbnail.setTag(path + "all");
            } else {
                holder.thumbnail.setTag(path);
            }

            // The view type goes in as the extra parameter so the callback can rebuild the same
            // tag; a cell recycled meanwhile has another tag, so the late bitmap is dropped.
            Bitmap bitmap = ImageLoader.getInstance().load(path, 454, 454, new ImageLoader.ImageLoadCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, String path, Object... params) {
                    if (bitmap != null) {
                        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                        View view = null;
                        // params[0] is the view type passed to load above; "0" means the first
                        // cell with its suffixed tag.
                        if (params[0].toString().equals("0")) {
                            view = gridView.findViewWithTag(path + "all");
                        } else {
                            view = gridView.findViewWithTag(path);
                        }
                        if (view != null) {
                            view.setBackgroundDrawable(drawable);
                        }
                    }
                }
            }, getItemViewType(position));
            // A bitmap returned at once is shown now; otherwise the app icon stands in until the
            // callback fires.
            if (bitmap != null) {
                BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                holder.thumbnail.setBackgroundDrawable(drawable);
            } else {
                holder.thumbnail.setBackgroundResource(R.mipmap.icon);
            }

            return view;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        ImageLoader.getInstance().cancelAll();
        openDirectory(position);
    }

    @Subscribe(sticky = true)
    public void onEvent(Integer message) {
        Log.i("ct", "======" + message);
        // Only 1004 reloads; any other integer is only logged.
        if (message == 1004) {
            // Only BaseFragment's onResume runs here, so this class's statistics calls, tint and
            // adapter creation are skipped; the existing adapter is refreshed instead. A sticky
            // event can arrive at registration, before onResume has made the adapter.
            super.onResume();
            vaultFiles.clear();
            directoryList.clear();
            loadVaultFiles();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (directoryList.size() == 0) {
                Log.i("ct", "photoFragment=====无数据");
                //无数据
                emptyLayout.setVisibility(View.VISIBLE);
                emptyImage.setVisibility(View.VISIBLE);
            } else {
                //有数据
                Log.i("ct", "photoFragment=====有数据");
                emptyLayout.setVisibility(View.GONE);
                emptyImage.setVisibility(View.GONE);

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Per-cell view references, stored as the item view's tag so getView skips the lookups on
     * reuse.
     */
    private class ViewHolder {
        public ImageView thumbnail;
        public TextView countView;
        public TextView nameView;
        public int position;
    }


}
