/*
 * Shows a full-size image read from the file path passed as the "path" Intent extra.
 * LocalTaskLoadImageFromSDCard loads it and hands the bitmap to a callback, which sets it on the
 * ImageView. The back button finishes the activity.
 */
package com.zalrorix.portals_package197.views.sonviews;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zalrorix.framework.local.LocalTaskLoadImageFromSDCard;
import com.zalrorix.framework.local.LocalTaskLoadImageFromSDCardInterface;
import com.zalrorix.portals_package197.R;

/**
 * 查看大图
 * 
 */
public class showBigImgAct extends Activity {
	ImageView iView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bigimg);
		Button backBtn = (Button) findViewById(R.id.back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBigImgAct.this.finish();
			}
		});
		String path = getIntent().getStringExtra("path");
		iView = (ImageView) findViewById(R.id.bigimg);
		LocalTaskLoadImageFromSDCard localTask = new LocalTaskLoadImageFromSDCard();
		localTask.setBackInterface(new LocalTaskLoadImageFromSDCardInterface() {

			@Override
			public void localTaskLoadImageFromSDCardInterface(Bitmap bitmap) {
				// A null bitmap leaves the ImageView empty instead of clearing or replacing it.
				if (bitmap != null) {
					iView.setImageBitmap(bitmap);
				}
			}
		});
		localTask.execute(path);
	}

}
