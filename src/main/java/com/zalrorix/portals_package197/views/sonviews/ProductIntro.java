/*
 * Shows the products passed as "productList" in a Gallery, with a row of dots and the current
 * product's remark beneath. onCreate adds one dot per product, binds the gallery and selects the
 * start position. netWork_downImg then fetches the pictures that are missing from the cache
 * folder. When a picture arrives, the adapter is told its data changed, so getView loads the new
 * file from the cache.
 */
package com.zalrorix.portals_package197.views.sonviews;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrorix.framework.multi.MultiNetConnection;
import com.zalrorix.framework.multi.MultiNetResultInterface;
import com.zalrorix.framework.multi.NetTask;
import com.zalrorix.framework.multi.NewsImageBack;
import com.zalrorix.portals_package197.R;
import com.zalrorix.portals_package197.parse.yellow1_8.Product;
import com.zalrorix.portals_package197.utils.FileManager;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * 产品详情: the products of "productList" in a Gallery that starts at "position", a dot per
 * product with the current one marked, and the current product's remark.
 */
public class ProductIntro extends Activity {
	private List<Product> mProductList;
	private LinearLayout pointLayout;
	private TextView remarkView;
	private GalleryAdapter galleryAdapter;
	/**
	 * The cache folder that both netWork_downImg and GalleryAdapter use, with file names from
	 * getFileName(url).
	 */
	private FileManager fileManager = new FileManager("portals_package197/mh_product");

	/** A saved picture shows once the gallery binds its items again. */
	private MultiNetResultInterface multiBack = new MultiNetResultInterface() {
		public void NetResultSuccessInterface(NetTask successTask) {
			galleryAdapter.notifyDataSetChanged();
		}

		public void NetResultOverInterface(List<NetTask> failTask) {
		}
	};

	/** 切换产品: marks its dot and shows its remark. */
	private AdapterView.OnItemSelectedListener selectProduct = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Dot i stands for product i, because onCreate adds exactly one dot per product in
			// list order.
			for (int i = 0; i < pointLayout.getChildCount(); i++) {
				((ImageView) pointLayout.getChildAt(i)).setImageResource(i == position ? R.drawable.pointed
						: R.drawable.point);
			}
			remarkView.setText(mProductList.get(position).getRemark());
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yellow_product_detail);
		// The list must be present and its items must come as Parcelables; the dots, the adapter
		// and the downloads all read it.
		mProductList = getIntent().getParcelableArrayListExtra("productList");
		Button backBtn = (Button) findViewById(R.id.back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		remarkView = (TextView) findViewById(R.id.remark);
		pointLayout = (LinearLayout) findViewById(R.id.pointLayout);
		// The dots start without an image; only selectProduct sets them, so they stay blank until
		// a selection arrives.
		for (int i = 0; i < mProductList.size(); i++) {
			ImageView point = new ImageView(this);
			point.setPadding(3, 0, 3, 0);
			pointLayout.addView(point);
		}
		Gallery gallery = (Gallery) findViewById(R.id.gallery_frame);
		galleryAdapter = new GalleryAdapter();
		gallery.setAdapter(galleryAdapter);
		gallery.setOnItemSelectedListener(selectProduct);
		// The "position" extra picks the first product shown, with 0 when it is absent.
		gallery.setSelection(getIntent().getIntExtra("position", 0));
		netWork_downImg();
	}

	/** Downloads the pictures not yet in the cache folder, one after another. */
	private void netWork_downImg() {
		List<NetTask> netTasks = new ArrayList<NetTask>();
		MultiNetConnection multiDown = new MultiNetConnection(multiBack, netTasks, this);
		for (int i = 0; i < mProductList.size(); i++) {
			String url = mProductList.get(i).getImgUrl();
			// Entries with a null or empty url are skipped, as are those whose file is already in
			// the cache, so a second visit downloads nothing new.
			if (null != url && !url.equals("") && !fileManager.isFileExist(fileManager.getFileName(url))) {
				netTasks.add(new NewsImageBack(fileManager.getFileName(url), url, null, fileManager));
			}
		}
		// No connection is started when every picture is already cached.
		if (netTasks.size() > 0) {
			multiDown.execute("");
		}
	}

	private class GalleryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mProductList.size();
		}

		@Override
		public Object getItem(int position) {
			// Items are never read through the adapter; selectProduct takes the product from
			// mProductList by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.yellow_prodinfo_galleryitem, null);
			}
			Product product = mProductList.get(position);
			((TextView) convertView.findViewById(R.id.name)).setText(product.getProductName());
			((TextView) convertView.findViewById(R.id.price)).setText(product.getProductPrice());
			ImageView img = (ImageView) convertView.findViewById(R.id.img);
			// The placeholder is set on every bind so that a reused view never keeps the previous
			// product's picture.
			img.setImageResource(R.drawable.publish_img);
			String url = product.getImgUrl();
			if (null != url && !url.equals("") && fileManager.isFileExist(fileManager.getFileName(url))) {
				try {
					Bitmap bm = fileManager.loadFile(fileManager.getFileName(url), false);
					if (null != bm) {
						img.setImageBitmap(bm);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}
	}
}
