/*
 * Shows the decoded images from the small-image folder one at a time, starting at the intent's
 * "position". The bitmaps and the file array are filled from that folder, so one index picks both
 * an image and its file. A horizontal swipe of more than 50 pixels moves to the previous or next
 * image and wraps at the ends. Touching the screen shows the top and bottom bars and binds back
 * and delete. Deleting removes the current file, reloads the folder, and leaves the screen once no
 * images remain.
 */
package com.obmevex.therm.group;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.obmevex.base.FileManager;
import com.obmevex.therm.R;

import java.io.File;
import java.util.ArrayList;

public class CPhotoSwitcherActivity extends Activity implements
		ViewSwitcher.ViewFactory {

	/**
	 * Being static, it outlives this instance. onCreate sets it to false, and it becomes true when
	 * leaving through the back button or after the last image is deleted.
	 */
	public static boolean return_flag = false;
	private ImageSwitcher imgswitch;
	private Button right_forward;
	private Button left_forward;
	private Button goback;
	private RelativeLayout lay_all;
	private RelativeLayout lay_top;
	private RelativeLayout lay_bottom;
	private ImageView delete_img;

	private float startX;
	private float currentX;
	private float distinctrightx;
	private float distinctleftx;
	AlertDialog.Builder deleteDialog;

	/**
	 * Indexes both smallImageBitmaps and smallPaths, which getSmallPhotoBimap fills in the same
	 * order from one listing.
	 */
	private int cur_img_position = 0;
	private int index;
	private ArrayList<Bitmap> bigImageBitmaps = new ArrayList<Bitmap>();
	private ArrayList<Bitmap> smallImageBitmaps = new ArrayList<Bitmap>();

	private File[] bigPaths = null;
	private File[] smallPaths = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_photo_switcher);

		return_flag = false;
		// Defaults to the first image when the extra is absent.
		index = getIntent().getIntExtra("position", 0);

		smallImageBitmaps.clear();
		getSmallPhotoBimap();

		imgswitch = (ImageSwitcher) this.findViewById(R.id.switcher);
		imgswitch.setFactory(this);
		imgswitch.setInAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in));
		imgswitch.setOutAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out));
		lay_all = (RelativeLayout) findViewById(R.id.layout_all);
		lay_top = (RelativeLayout) findViewById(R.id.layout_top);
		lay_bottom = (RelativeLayout) findViewById(R.id.layout_bottom);

		// ACTION_DOWN shows the bars, binds the buttons again and records startX. Returning true
		// on it lets this view receive the ACTION_UP that follows. Down at 300 and up at 200 gives
		// distinctleftx 100, which moves to the next image. Down at 100 and up at 200 moves to the
		// previous one. A move of 50 pixels or less changes nothing.
		lay_all.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (v != null) {
						lay_top.setVisibility(View.VISIBLE);
						lay_bottom.setVisibility(View.VISIBLE);
						setListener();
					}
					startX = event.getX();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					currentX = event.getX();
					distinctrightx = currentX - startX;
					distinctleftx = startX - currentX;

					if (distinctrightx > 50) {
						leftForwardWatch();
					}
					if (distinctleftx > 50) {
						rightForwardWatch();
					}
				} else {
					// Every other action, such as ACTION_MOVE, is left unhandled.
					return false;
				}
				return true;
			}
		});

		cur_img_position = index;
		// Only a negative position skips showing an image, and any other value indexes the list
		// directly.
		if (cur_img_position >= 0) {
			Drawable drawable = getBimapToDrawable(cur_img_position);
			imgswitch.setImageDrawable(drawable);
		}
	}

	/**
	 * 获取当前数据列表中的图片
	 */
	private void getSmallPhotoBimap() {
		// When the folder cannot be listed, listFiles returns null and the lists are left as they
		// were.
		String folderpath = FileManager.sharedFileManager().smallImagePath;
		if (folderpath != "") {
			File file = new File(folderpath);
			smallPaths = null;
			smallPaths = file.listFiles();
			if (smallPaths != null) {
				smallImageBitmaps.clear();

				for (File f : smallPaths) {
					// decodeFile returns null for a file it cannot decode. That null is still
					// added, so each bitmap index stays aligned with its file in smallPaths.
					Bitmap bmp = BitmapFactory.decodeFile(f.getPath());
					smallImageBitmaps.add(bmp);
				}
			}
		}
	}

	public void setListener() {
		goback = (Button) findViewById(R.id.photo_switcher_btn_back);
		goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				return_flag = true;
				onBackPressed();
			}
		});

		delete_img = (ImageView) findViewById(R.id.delete_btn);
		delete_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh builder is made on each tap. The positive button deletes the file at
				// cur_img_position, which is why smallPaths must match the shown image.
				deleteDialog = new AlertDialog.Builder(
						CPhotoSwitcherActivity.this);
				deleteDialog.setIcon(R.drawable.delete_btn);
				deleteDialog.setTitle(R.string.delete_photo);
				deleteDialog.setMessage(R.string.delete_hint);
				deleteDialog.setPositiveButton(R.string.delete,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 先将图片删除
								File file = smallPaths[cur_img_position];
								file.delete();

								// 刷新存放图片的文件夹
								String folderpath;
								folderpath = FileManager.sharedFileManager().smallImagePath;

								File refreshDir = new File(folderpath);

								smallPaths = refreshDir.listFiles();
								smallImageBitmaps.clear();

								getSmallPhotoBimap();

								// An empty folder after deleting ends the screen with return_flag
								// set, as the back button does.
								if (smallImageBitmaps.size() == 0) {
									return_flag = true;
									onBackPressed();
								} else {
									// 删除后下一张图片已移到当前下标
									if (cur_img_position < smallImageBitmaps
											.size()) {
										Drawable drawable = getBimapToDrawable(cur_img_position);
										imgswitch.setImageDrawable(drawable);
									} else {
										Drawable drawable = getBimapToDrawable(0);
										imgswitch.setImageDrawable(drawable);
									}
									folderpath = FileManager
											.sharedFileManager().smallImagePath;
									refreshDir = new File(folderpath);

									smallPaths = refreshDir.listFiles();
									// When the deleted image was the last one in the list, the
									// first image is shown instead, and the index is reset here to
									// match it.
									if (cur_img_position >= smallImageBitmaps
											.size())
										cur_img_position = 0;
								}
							}
						});
				deleteDialog.setNegativeButton(R.string.common_cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								deleteDialog.create().dismiss();
							}
						});
				deleteDialog.create().show();
			}
		});
	}

	/**
	 * ImageSwitcher calls this for each child view it needs. Each image fills the switcher, is
	 * scaled to fit whole and sits on a black background.
	 */
	@Override
	public View makeView() {
		ImageView imgview = new ImageView(this);
		imgview.setBackgroundColor(Color.BLACK);
		imgview.setScaleType(ImageView.ScaleType.FIT_CENTER);

		imgview.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

		return imgview;
	}

	/**
	 * A null bitmap from an undecodable file gives a null drawable. An index outside the list
	 * throws from get.
	 */
	public Drawable getBimapToDrawable(int position) {
		BitmapDrawable bmpDrawable;

		Bitmap bmp = smallImageBitmaps.get(position);

		if (bmp != null)
			bmpDrawable = new BitmapDrawable(bmp);
		else
			bmpDrawable = null;

		return bmpDrawable;
	}

	/**
	 * Steps back and wraps from the first image to the last. With three images, index 0 becomes 2.
	 */
	public void leftForwardWatch() {
		cur_img_position--;
		if (cur_img_position < 0) {
			cur_img_position = bigImageBitmaps.size() - 1;
			cur_img_position = smallImageBitmaps.size() - 1;
		}

		Drawable drawable = getBimapToDrawable(cur_img_position);
		imgswitch.setImageDrawable(drawable);
	}

	/**
	 * Steps forward and wraps from the last image to the first. With three images, index 2 becomes
	 * 0.
	 */
	public void rightForwardWatch() {
		cur_img_position++;
		if (cur_img_position >= smallImageBitmaps.size())
			cur_img_position = 0;

		Drawable drawable = getBimapToDrawable(cur_img_position);
		imgswitch.setImageDrawable(drawable);
	}

	@Override
	protected void onPause() {
		// Sets the transition animation for leaving this screen.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		super.onPause();
	}
}
