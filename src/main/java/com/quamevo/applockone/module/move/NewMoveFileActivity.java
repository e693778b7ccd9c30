/*
 * Moves a list of images or videos into or out of the app's vault folders on a worker thread while
 * a progress list is shown, then switches to a done view. initViews reads the lock_type extra into
 * a static field. That field picks the toolbar title, which move method initData starts, the wait
 * toast and the event MoveHandler posts. Each move method copies files, updates the DAO tables and
 * the fragments' shared static lists, asks the media scanner to rescan, and then schedules message
 * 0 on MoveHandler five seconds later. The handler posts the lock type on EventBus, shows the done
 * view, finishes the activities in MainActivity.activityStack and clears isMoving, which the back
 * and home handlers check.
 */
package com.quamevo.applockone.module.move;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevo.applockone.LockApplication;
import com.quamevo.applockone.R;
import com.quamevo.applockone.base.BaseActivity;
import com.quamevo.applockone.bean.FileInfo;
import com.quamevo.applockone.bean.SingleImageModel;
import com.quamevo.applockone.bean.SingleImageModelDao;
import com.quamevo.applockone.bean.SingleVideoModel;
import com.quamevo.applockone.bean.SingleVideoModelDao;
import com.quamevo.applockone.module.main.MainActivity;
import com.quamevo.applockone.module.main.PhotoVaultFragment;
import com.quamevo.applockone.module.main.VideoVaultFragment;
import com.quamevo.applockone.utils.AppUtils;
import com.quamevo.applockone.utils.FileCopier;
import com.quamevo.applockone.utils.ImageLoader;
import com.quamevo.applockone.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片或视频移入移出保险箱
 */
public class NewMoveFileActivity extends BaseActivity {
	/**1001/1002 视频移出/移入，1003/1004 图片移出/移入*/
	private static int lockType;
	/**标题*/
	private Toolbar toolbar;
	/**正在移动的文件列表*/
	private ListView listView;
	/**移动完成时页面图标的背景*/
	private RelativeLayout moveOkLayout;
	/**移动完成时显示的图标*/
	private ImageView moveOkImage;
	/**移动完成时的文字*/
	private TextView moveDoneText;
	/**主体图表布局*/
	private RelativeLayout alertLayout;
	/**图表部分布局*/
	private LinearLayout alertContent;
	/**移动时提示文字*/
	private TextView movingText;
	/**等待时显示的文字*/
	private TextView waitingText;
	/**底部图标*/
	private ImageView adImage;
	/**列表适配器*/
	private FileListAdapter adapter;
	/**当前的照片*/
	private SingleImageModel currentPhoto;
	/**当前的视频*/
	private SingleVideoModel currentVideo;
	/**文件工具类*/
	private FileCopier fileHelper;
	/**异步处理类*/
	private MoveHandler handler = new MoveHandler(this);
	/**
	 * Shared across instances: set true in initData and cleared only by MoveHandler once the done
	 * view is shown (or the screen is gone). Back key and home button read it to keep this screen open while a worker
	 * thread moves files.
	 */
	private static boolean isMoving;
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_morefile_move;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		toolbar = (Toolbar) findViewById(R.id.pic_toolbar);
		// The value defaults to 0 when the extra is missing. 0 matches none of the four branches,
		// so no title is set and initData starts no move.
		lockType = getIntent().getIntExtra("lock_type", 0);
		if (lockType == 1002) {
			toolbar.setTitle("Move  in");
		} else if (lockType == 1001) {
			toolbar.setTitle("Move  out");
		} else if (lockType == 1004) {
			toolbar.setTitle("Move  in");
		} else if (lockType == 1003) {
			toolbar.setTitle("Move  out");
		}
		toolbar.setTitleTextColor(this.getResources().getColor(R.color.white));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		listView = (ListView) findViewById(R.id.list_view_activity_download_loading);
		moveOkLayout = (RelativeLayout) findViewById(R.id.re_move_ok);
		moveOkImage = (ImageView) findViewById(R.id.img_move_ok);
		moveDoneText = (TextView) findViewById(R.id.tv_move_done);
		alertLayout = (RelativeLayout) findViewById(R.id.re_alert);
		alertContent = (LinearLayout) findViewById(R.id.li_alert);
		movingText = (TextView) findViewById(R.id.tv_alertMoving);
		waitingText = (TextView) findViewById(R.id.tv_alertWaiting);
		adImage = (ImageView) findViewById(R.id.img_ad);
		ImageLoader.getInstance().cancelAll();
		// In the starting state the list and the moving and waiting texts are visible while the
		// done icon and text are hidden. MoveHandler flips these when the move ends.
		moveOkLayout.setVisibility(View.VISIBLE);
		moveOkImage.setVisibility(View.GONE);
		moveDoneText.setVisibility(View.GONE);
		alertLayout.setVisibility(View.VISIBLE);
		alertContent.setVisibility(View.VISIBLE);
		movingText.setVisibility(View.VISIBLE);
		waitingText.setVisibility(View.VISIBLE);
		adImage.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initData() {
        AppUtils.applyTheme(NewMoveFileActivity.this, toolbar);
        // This is set before any worker starts, so a back press made as soon as the screen opens
        // is already held off.
        isMoving = true;
        fileHelper = FileCopier.getInstance(this);
		// The list arrives serialized in the fileInfo extra. The unchecked cast assumes it holds
		// FileInfo entries.
		List<FileInfo> fileList = (List<FileInfo>) getIntent().getSerializableExtra("fileInfo");
		adapter = new FileListAdapter(NewMoveFileActivity.this, fileList);
		// The list view shows the same list object that the worker thread walks.
		listView.setAdapter(new FileListAdapter(NewMoveFileActivity.this, fileList));

		if (lockType == 1002) {
			moveVideosIn(fileList);
		} else if (lockType == 1001) {
			moveVideosOut(fileList);
		} else if (lockType == 1004) {
			moveImagesIn(fileList);
		} else if (lockType == 1003) {
			moveImagesOut(fileList);
		}
	}

	@Override
	protected void initListeners() {
	}

	/**
	 * 图片移入保险箱
	 * @param fileList 文件信息列表
	 */
	private void moveImagesIn(final List<FileInfo> fileList) {
		// The work runs on a plain thread and touches no views. The UI change is handed to
		// MoveHandler at the end.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The photo folder is created if absent before any copy is made.
				File rootFile = new File(AppUtils.getPhotoDir());
				if (!rootFile.exists()) {
					rootFile.mkdirs();
				}
				for (int i = 0; i < fileList.size(); i++) {
					File file = new File(fileList.get(i).getUrl());
					// An entry whose source file is missing is skipped and gets no record.
					if(file.exists()){
						String fileName=file.getName();
						String oldPath=file.getParent().toString();
						// The vault path uses only the file name, so /a/x.jpg and /b/x.jpg both
						// map to photoDir/x.jpg: a file whose vault name is taken stays where it is.
						File newFile=new File(LockApplication.photoDir+"/"+fileName);
						if(newFile.exists()){
							continue;
						}
						if(!file.exists()){
							file.mkdirs();
						}
						// The move is a copy to the vault path followed by deleting the source.
						fileHelper.copyFile(fileList.get(i).getUrl(),LockApplication.photoDir+"/"+fileName);
						file.delete();
						// The record keeps the original path, which the query in moveImagesOut can
						// match through its path property.
						currentPhoto = new SingleImageModel();
						currentPhoto.setPath(fileList.get(i).getUrl());
						currentPhoto.setDate(System.currentTimeMillis());
						currentPhoto.setImageId(0L);
						currentPhoto.setUriThumb(LockApplication.photoDir+"/"+fileName);
						// The record is added to the fragment's shared static list, which is saved
						// whole after the loop.
						PhotoVaultFragment.vaultFiles.add(currentPhoto);
						//更新下多媒体
						Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						// This rescans the old path, now deleted, so the media store can update
						// its entry for it.
						scanFileIntent.setData(Uri.fromFile(file));
						sendBroadcast(scanFileIntent);
					}
				}
				// The whole shared list is written with insert-or-replace in one transaction,
				// including entries it held before this move.
				LockApplication.getDaoSession().getSingleImageModelDao().insertOrReplaceInTx(PhotoVaultFragment.vaultFiles);
				// Message 0 is sent 5000 ms after the worker ends, so the done view appears and
				// isMoving clears only five seconds after the last file.
				handler.sendMessageDelayed(handler.obtainMessage(0), 5000);
			}
		}).start();
	}

	/**
	 * 图片移出保险箱
	 * @param fileList 文件信息列表
	 */
	private void moveImagesOut(final List<FileInfo> fileList) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SingleImageModel image;
				for (int i = 0; i < fileList.size(); i++) {
					// Only the name of the original path locates the vault copy: /a/x.jpg is
					// looked up as photoDir/x.jpg.
					File fileForDelete=new File(fileList.get(i).getUrl());
					String fileName=fileForDelete.getName();
					String path=fileForDelete.getParent().toString();
					File file=new File(LockApplication.photoDir+"/"+fileName);
					// An entry with no vault copy is skipped.
					if(file.exists()){
						// The original folder may be gone; copyFile needs it.
						new File(path).mkdirs();
						// The copy goes back to the exact original path held in the url.
						fileHelper.copyFile((LockApplication.photoDir+"/"+fileName) ,  fileList.get(i).getUrl());
						Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						scanFileIntent.setData(Uri.fromFile(fileForDelete));
						sendBroadcast(scanFileIntent);
						// greenDAO's unique() returns null when nothing matches and throws when
						// more than one record matches either the vault path or the original path.
						image = LockApplication.getDaoSession().getSingleImageModelDao().queryBuilder().whereOr(SingleImageModelDao.Properties.vaultPath.eq(LockApplication.photoDir+"/"+fileName),SingleImageModelDao.Properties.path.eq(fileList.get(i).getUrl())).build().unique();

						// The vault file is deleted only when a record was found and removed. A
						// vault file without a record stays in the vault after its copy is
						// restored.
						if (image != null) {
							LockApplication.getDaoSession().getSingleImageModelDao().deleteInTx(image);
							file.delete();
						}
					}
				}
				handler.sendMessageDelayed(handler.obtainMessage(0), 5000);
			}
		}).start();
	}

	/**
	 * 视频移入保险箱
	 * @param fileList 文件信息列表
	 */
	private void moveVideosIn(final List<FileInfo> fileList) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Videos use the video dir here, while images use the photo dir.
				File rootFile = new File(AppUtils.getVideoDir());
				if (!rootFile.exists()) {
					rootFile.mkdirs();
				}
				for (int i = 0; i < fileList.size(); i++) {
					File file = new File(fileList.get(i).getUrl());
					if(file.exists()){
						String fileName=file.getName();
						String oldPath=file.getParent().toString();
						// The vault name is the source file's name, so two sources with the same
						// name map to one vault path.
						File newFile=new File(LockApplication.videoDir+"/"+fileName);
						// A video whose vault name is taken stays where it is.
						if(newFile.exists()){
							continue;
						}
						if(!file.exists()){
							file.mkdirs();
						}
						fileHelper.copyFile(fileList.get(i).getUrl(),LockApplication.videoDir +"/"+fileName);
						file.delete();
						currentVideo = new SingleVideoModel();
						currentVideo.setPath(fileList.get(i).getUrl());
						currentVideo.setUriThumb(fileList.get(i).getUri_thumb());
						// moveVideosOut queries vaultVideo to find and delete this record.
						currentVideo.setVaultVideo(LockApplication.videoDir+"/"+fileList.get(i).getFileName());
						currentVideo.setDate(System.currentTimeMillis());
						currentVideo.setVideoId(0L);
						// The record goes into the fragment's shared static list, which is saved
						// whole after the loop.
						VideoVaultFragment.videoList.add(currentVideo);
						// 更新下多媒体
						Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						scanFileIntent.setData(Uri.fromFile(file));
						sendBroadcast(scanFileIntent);
					}
				}
				LockApplication.getDaoSession().getSingleVideoModelDao().insertOrReplaceInTx(VideoVaultFragment.videoList);
				handler.sendMessageDelayed(handler.obtainMessage(0), 5000);
			}
		}).start();
	}
	
	/**
	 * 视频移出保险箱
	 * @param fileList 文件信息列表
	 */
	private void moveVideosOut(final List<FileInfo> fileList) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SingleVideoModel video;
				for (int i = 0; i < fileList.size(); i++) {
					File fileForDelete=new File(fileList.get(i).getUrl());
					String fileName=fileForDelete.getName();
					String path=fileForDelete.getParent().toString();
					File file=new File(LockApplication.videoDir+"/"+fileName);
					if(file.exists()){
						// The original folder may be gone; copyFile needs it.
						new File(path).mkdirs();
						fileHelper.copyFile((LockApplication.videoDir+"/"+fileName),  fileList.get(i).getUrl());
						Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						scanFileIntent.setData(Uri.fromFile(fileForDelete));
						sendBroadcast(scanFileIntent);
						// Unlike the image case, the match is on the vault path alone.
						video = LockApplication.getDaoSession().getSingleVideoModelDao().queryBuilder().where(SingleVideoModelDao.Properties.vaultVideo.eq(LockApplication.videoDir+"/"+fileName)).unique();
						// The record and the vault file are removed together. Without a record the
						// vault file stays in place.
						if (video != null) {
							LockApplication.getDaoSession().getSingleVideoModelDao().delete(video);
							file.delete();
						}
					}
				}
				handler.sendMessageDelayed(handler.obtainMessage(0), 5000);
			}
		}).start();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Toolbar home closes the screen only once the move has ended; during the move a toast
		// asks the user to wait. The event is consumed either way.
		if (item.getItemId() == android.R.id.home) {
			if (!isMoving) {
				finish();
			} else {
				showWaitMessage() ;
			}
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Returning false during a move keeps the back key from the default handling, so the
			// screen stays open.
			if (isMoving) {
				showWaitMessage() ;
				return false;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void showWaitMessage() {
		// All four types show the same string, and any other type shows nothing.
		if (lockType == 1002) {
			ToastUtils.showToast(this.getResources().getString(R.string.file_move_waitMoment));
		} else if (lockType == 1001) {
			ToastUtils.showToast(this.getResources().getString(R.string.file_move_waitMoment));
		} else if (lockType == 1004) {
			ToastUtils.showToast(this.getResources().getString(R.string.file_move_waitMoment));
		} else if (lockType == 1003) {
			ToastUtils.showToast(this.getResources().getString(R.string.file_move_waitMoment));
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This drops the references held for the last moved item and for the adapter.
		currentPhoto = null;
        currentVideo = null;
        adapter = null;
        System.gc();
	}

	/**
	 * 异步Handler通过弱引用处理
	 */
	public static class MoveHandler extends Handler {
		/**
		 * The reference is held weakly so that a pending delayed message does not keep a closed
		 * screen in memory.
		 */
		private WeakReference<NewMoveFileActivity> activityRef;

		public MoveHandler(NewMoveFileActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// The handler is created during activity construction on the main thread, so it uses
			// the main looper and this runs there. EventBus subscribers receive the finished
			// move's lock type as an Integer.
			if (lockType == 1002) {
				EventBus.getDefault().post(1002);
		    } else if (lockType == 1001) {
		    	EventBus.getDefault().post(1001);
		    } else if (lockType == 1004) {
		    	EventBus.getDefault().post(1004);
		    } else if (lockType == 1003) {
		    	EventBus.getDefault().post(1003);
		    }
			// A screen that is already gone has no done view to show.
			NewMoveFileActivity activity = activityRef.get();
			if (activity != null) {
				activity.listView.setVisibility(View.GONE);
				activity.moveOkLayout.setVisibility(View.VISIBLE);
				activity.moveOkImage.setVisibility(View.VISIBLE);
				activity.moveDoneText.setVisibility(View.VISIBLE);
				activity.alertLayout.setVisibility(View.VISIBLE);
				activity.alertContent.setVisibility(View.VISIBLE);
				activity.movingText.setVisibility(View.GONE);
				activity.waitingText.setVisibility(View.GONE);
				activity.adImage.setVisibility(View.GONE);
			}
			// This finishes every activity recorded in MainActivity.activityStack and then empties
			// the stack. It runs even when this screen is already gone.
			for (int i = 0; i < MainActivity.activityStack.size(); i++) {
				MainActivity.activityStack.get(i).finish();
			}
			MainActivity.activityStack.clear();
			// isMoving is cleared last, after the done view, so back and home stay held off until
			// the result is on screen.
			isMoving = false;
			super.handleMessage(msg);
		}
	}

	@Override
    protected void onResume() {
        super.onResume();
        // The resume is reported to the Umeng analytics agent, which also logs two events, one
        // tagged with this class name.
        MobclickAgent.onResume(this);
        Map<String,String> map = new HashMap<String,String>();
        map.put("ClassName", "NewMoveFileActivity");
        MobclickAgent.onEvent(this,"Heart_Retention");
        MobclickAgent.onEvent(this,"Activitys",map);
    }
	@Override
	protected void onPause() {
		super.onPause();
		// This pairs with MobclickAgent.onResume in onResume.
		MobclickAgent.onPause(this);
	}
}
