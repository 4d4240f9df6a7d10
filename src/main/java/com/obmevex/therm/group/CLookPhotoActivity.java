/*
 * Shows a grid of thumbnails decoded from every file in the folder that FileManager reports as
 * smallImagePath, and opens CPhotoSwitcherActivity at the tapped position. This activity owns the
 * thumbnail list and hands it to PhotoViewAdapter. onResume rebuilds the list and the adapter only
 * when CPhotoSwitcherActivity.return_flag is set, then clears that flag. entry_type records
 * whether the pause came from opening a photo, so onPause slides left when moving forward and
 * right otherwise.
 */
package com.obmevex.therm.group;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.obmevex.adapter.PhotoViewAdapter;
import com.obmevex.base.FileManager;
import com.obmevex.therm.CBaseActivity;
import com.obmevex.therm.R;
import com.obmevex.util.CAppManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class CLookPhotoActivity extends CBaseActivity {
	int userID;
	TextView objectTemerature = null;
	PhotoViewAdapter photo_adapter = null;
	GridView gridview = null;
	/**
	 * Set to 1 by a grid tap and reset to 0 in the next onPause, so it is 1 only during that
	 * window.
	 */
	private int entry_type = 0;
	
	// 缩略图bitmap数组
	private ArrayList<Bitmap> smallImageBitmaps = new ArrayList<Bitmap>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_look_photo);
		
		Button backBtn =(Button)findViewById(R.id.look_photo_btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		Button homeBtn =(Button)findViewById(R.id.look_photo_btn_home);
		homeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Asks CAppManager to finish an activity three times in a row; how far this
				// unwinds depends on what CAppManager is tracking.
				CAppManager.getAppManager().finishActivity();
				CAppManager.getAppManager().finishActivity();
				CAppManager.getAppManager().finishActivity();
			}
		});
		
		// Filled before the adapter is built, so the adapter receives a list that already holds
		// the thumbnails.
		getSmallPhotoBimap();
		
		gridview = (GridView) findViewById(R.id.grid_view);
		photo_adapter = new PhotoViewAdapter(this, smallImageBitmaps);
		gridview.setAdapter(photo_adapter);
		
		// 点击后让其翻屏
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				entry_type = 1;
				Intent intent = new Intent();
				intent.setClass(CLookPhotoActivity.this,
						CPhotoSwitcherActivity.class);
				intent.putExtra("position", position);
				startActivity(intent);
			}

		});
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// The flag is static and shared with CPhotoSwitcherActivity. Clearing it here means each
		// return that set it causes exactly one reload.
		if (CPhotoSwitcherActivity.return_flag)
		{
			CPhotoSwitcherActivity.return_flag = false;
			
			// getSmallPhotoBimap clears the list only when the folder can be listed, so this
			// explicit clear empties the grid even when listing fails.
			smallImageBitmaps.clear();
			getSmallPhotoBimap();
			photo_adapter = new PhotoViewAdapter(this, smallImageBitmaps);
			gridview.setAdapter(photo_adapter);
		}
	}
	
	// 获取文件夹下的缩略图
	private void getSmallPhotoBimap() {
		String folderpath = FileManager.sharedFileManager().smallImagePath;
		if (folderpath != "") {
			File dir = new File(folderpath);
			// listFiles returns null when the path is not a readable directory, and in that case
			// the list is left as it was.
			File[] files = dir.listFiles();
			
			if (files != null) {
				smallImageBitmaps.clear();
				// Files are decoded in the order listFiles returns, which is not sorted. The grid
				// positions sent to CPhotoSwitcherActivity follow this order.
				for (File f : files) {

					String filesPath = f.getPath();
					
					InputStream input = null;
					try {
						input = new FileInputStream(f);
					} catch (IOException e) {
						e.printStackTrace();
					}

					BitmapFactory.Options options = new BitmapFactory.Options();
					// The first pass fills options with the image bounds only, without allocating
					// pixels.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(input, null, options);
					if (input != null) {
						try {
							input.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// BitmapFactory rounds inSampleSize down to a power of two, so 6 acts as 4.
					// For example, a 4000x3000 image decodes at 1000x750.
					options.inSampleSize = 6;
					options.inJustDecodeBounds = false;
					Bitmap bmp = BitmapFactory
							.decodeFile(filesPath, options);
					
					
					// decodeFile returns null for a file it cannot decode, and that null is still
					// added, so list indices stay aligned with the file order.
					smallImageBitmaps.add(bmp);
				}
			}
		}
	}
	
	@Override
	protected void onPause()
	{
		// Reset here so that a later pause for any other reason uses the right-slide pair.
		if (entry_type == 1)
		{
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			entry_type = 0;
		}
		else
		{
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		super.onPause();
	}
	
}
