/*
 * Full-screen pager over the image list passed in the intent under "extra_data", opening at the
 * index in "extra_current_pic". Each page inflates a zoomable view and shows that image's
 * thumbnail path through the shared image loader. The currentPosition field, kept in step by
 * onPageSelected, is what the toolbar title and both bottom actions act on. The lockLayout action
 * copies the vault copy back to the original path, rescans it and drops its database record and
 * vault file. The deleteLayout action drops record and vault file without restoring. Both remove
 * the list entry and rebuild the pager, finishing with result 3 once the list is empty; back
 * finishes with result 2.
 */
package com.quamevo.applockone.module.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.quamevo.applockone.LockApplication;
import com.quamevo.applockone.R;
import com.quamevo.applockone.base.BaseActivity;
import com.quamevo.applockone.bean.SingleImageModel;
import com.quamevo.applockone.bean.SingleImageModelDao;
import com.quamevo.applockone.utils.AppUtils;
import com.quamevo.applockone.utils.FileCopier;
import com.quamevo.applockone.utils.ImageLoader;
import com.quamevo.applockone.utils.ViewInflater;
import com.quamevo.applockone.widget.ZoomImageView;

import java.io.File;
import java.util.ArrayList;

public class PickBigImagesActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;

    private Toolbar toolbar;
    private LinearLayout bottomLayout;
    private LinearLayout deleteLayout;
    private LinearLayout lockLayout;
    /**
     * Received from the intent and changed in place by both click handlers; the adapter's page
     * count reads its size directly.
     */
    private  ArrayList<SingleImageModel> images;
    /**
     * Index of the page on screen, set first from the intent and then by onPageSelected; both
     * click handlers use it.
     */
    private int currentPosition;
    private ImagePagerAdapter adapter;
    /**
     * Lives on the activity rather than a page, so a tap on any page toggles the same bars.
     */
    private boolean barsHidden;

    private FileCopier fileHelper;

    @Override
    public int getLayoutId() {
        return R.layout.activity_pick_big_images;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        viewPager = (ViewPager) findViewById(R.id.vp_content);
        toolbar = (Toolbar) findViewById(R.id.pic_big_toolbar);
        bottomLayout= (LinearLayout) findViewById(R.id.pic_big_linbottom);
        deleteLayout= (LinearLayout) findViewById(R.id.pic_vault_delete);
        lockLayout= (LinearLayout) findViewById(R.id.pic_vault_lock_outline);
        fileHelper= FileCopier.getInstance(this);
    }

    @Override
    protected void initData() {
        AppUtils.applyTheme(this, toolbar);
        // The intent must carry this list, because images.size() is read a few lines below without
        // a null check.
        images = (ArrayList<SingleImageModel>) getIntent().getSerializableExtra(
                "extra_data");
        currentPosition = getIntent().getIntExtra("extra_current_pic", 0);
        barsHidden = false;
        adapter = new ImagePagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(currentPosition);


        // Guards the empty list; with items present, currentPosition must also be a valid index
        // into it.
        if (images.size() > 0) {
            File f=new File(images.get(currentPosition).path);
            toolbar.setTitle(f.getName());
        }

        // barsHidden was set false just above, so the toolbar and bottom bar always start out
        // visible.
        if (!barsHidden) {
            toolbar.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initListeners() {
        lockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File f=new File(images.get(currentPosition).path);
                String filename=f.getName();
                // The vault path is built from the file name alone, for example /sdcard/DCIM/a.jpg
                // maps to photoDir + "/a.jpg", so images with the same name in different folders
                // share one vault path.
                File lockedFile=new File(LockApplication.photoDir+"/"+filename);
                String folderName=f.getParent().toString();

                // The restore, record removal and file deletion run only when a vault copy exists,
                // but the entry is removed from the list in either case.
                if(lockedFile.exists()){
                    // copy the locked file back to its original location
                    fileHelper.copyFile(LockApplication.photoDir+"/"+filename,images.get(currentPosition).path);

                    // Asks the media scanner to index the restored file at its original path, so
                    // other apps can see it again.
                    Intent refreshIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    refreshIntent.setData(Uri.fromFile(f));
                    sendBroadcast(refreshIntent);
                    // unique() expects at most one record with this vault path; the record is
                    // deleted before the vault file itself.
                    SingleImageModel delImageModel= LockApplication.getDaoSession().getSingleImageModelDao().queryBuilder().where(SingleImageModelDao.Properties.vaultPath.eq(LockApplication.photoDir+"/"+filename)).unique();
                    LockApplication.getDaoSession().getSingleImageModelDao().delete(delImageModel);
                    // Runs last because the copy above reads from this file.
                    lockedFile.delete();
                }
                // After the removal, notifyDataSetChanged rebuilds every page, because
                // getItemPosition returns POSITION_NONE.
                images.remove(currentPosition);
                if(images.size()>0){
                    adapter.notifyDataSetChanged();
                }else {
                    // Result 3 means the list was emptied here, unlike the result 2 set on back.
                    setResult(3);
                    finish();
                }
            }
        });

        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File f=new File(images.get(currentPosition).path);
                String filename=f.getName();
                File lockedFile=new File(LockApplication.photoDir+"/"+filename);
                // With no vault copy, the tap changes nothing: the list entry is kept.
                if(lockedFile.exists()){
                    SingleImageModel delImageModel= LockApplication.getDaoSession().getSingleImageModelDao().queryBuilder().where(SingleImageModelDao.Properties.vaultPath.eq(LockApplication.photoDir+"/"+filename)).unique();
                    LockApplication.getDaoSession().getSingleImageModelDao().delete(delImageModel);
                    lockedFile.delete();
                    images.remove(currentPosition);
                    if(images.size()>0){
                        adapter.notifyDataSetChanged();
                    }else {
                        setResult(3);
                        finish();
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        setResult(2);
        finish();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the title and currentPosition in step with the page the user lands on.
        File f=new File(images.get(position).path);
        toolbar.setTitle(f.getName());
        currentPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private int getImageCount() {
        return images.size();
    }

    private String getImagePath(int idx) {
        // Returns uriThumb, not path, and that string is the key used by the loader, the view tag
        // and unregisterPath.
        return images.get(idx).uriThumb;
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return getImageCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = ViewInflater.inflate(PickBigImagesActivity.this,
                    R.layout.widget_zoom_iamge,
                    1080, 1920);

            final ZoomImageView zoomImageView = (ZoomImageView) view
                    .findViewById(R.id.zoom_image_view);

            // Registered before loading, and undone in destroyItem with the same string read back
            // from the view tag.
            ImageLoader.getInstance().registerPath(getImagePath(position));
            // The tag lets the load callback find this page again by path.
            zoomImageView.setTag(getImagePath(position));

            // A non-null return is shown at once; the callback covers a bitmap delivered later.
            Bitmap bitmap = ImageLoader.getInstance().load(
                    getImagePath(position), 0, 0,
                    new ImageLoader.ImageLoadCallback() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, String path, Object... args) {
                            // If the page was destroyed before the bitmap arrived, no view has the
                            // tag, and the bitmap is not shown.
                            ZoomImageView pageView = (ZoomImageView) viewPager
                                    .findViewWithTag(path);
                            if (pageView != null && bitmap != null) {
                                pageView
                                        .setBitmap(bitmap,
                                                        PickBigImagesActivity.this);
                            }
                        }
                    }, position);

            if (bitmap != null) {
                zoomImageView.setBitmap(bitmap,
                        PickBigImagesActivity.this);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    barsHidden = !barsHidden;

                    if (barsHidden) {
                        toolbar.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);
                    } else {
                        toolbar.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.VISIBLE);
                    }
                }
            });

            // The view itself is returned as the page key, which is what isViewFromObject compares
            // against.
            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Unregisters the path the page was made for, kept in its image view's tag: after a
            // removal the list may hold another image, or none, at this position.
            ImageLoader.getInstance().unregisterPath(
                    (String) ((View) object).findViewById(R.id.zoom_image_view).getTag());
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Forces every page to be recreated on a data change, since a removal shifts which
            // image sits at each index.
            return PagerAdapter.POSITION_NONE;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        /**
         * PicBig是你自定义的世界名称，你可以设置一个方便友好的名称
         */
        StatService.onPageStart(this, "PicBig");
    }

    @Override
    protected void onPause() {
        super.onPause();

        /**
         *  PicBig是你自定义的世界名称，你可以设置一个方便友好的名称
         *  此名称务必与StatService.onPageStart传入的第二个参数保持一致
         */
        StatService.onPageEnd(this, "PicBig");
    }
}
