/*
 * Shows one enterprise's details, received as the serialized "enterpriseIntro" Intent extra: a
 * header, plus either an intro pane or a paged product list placed in partLayout. In onCreate, the
 * intro view must be inflated before initData, because initData writes introView. The db must also
 * exist before initButton, so the collection state can be queried. The product button fetches page
 * 1 through netWork1_8, and its callback back swaps in the product view. Scrolling to the end asks
 * netWork1_8More for the next page, which backMore appends to mProductList. The collect button
 * toggles the intro in a local DbProvider store, and share sends text plus, when an image URL
 * exists, a local file.
 */
package com.zalrorix.portals_package197.views.sonviews;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrorix.framework.db.DbProvider;
import com.zalrorix.framework.dialog.MyProgressDialog;
import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.multi.MultiNetConnection;
import com.zalrorix.framework.multi.MultiNetResultInterface;
import com.zalrorix.framework.multi.NetTask;
import com.zalrorix.framework.multi.NewsImageBack;
import com.zalrorix.framework.net.NetTaskResultInterface;
import com.zalrorix.portals_package197.R;
import com.zalrorix.portals_package197.constants.Constants;
import com.zalrorix.portals_package197.parse.yellow1_7.EnterpriseIntro;
import com.zalrorix.portals_package197.parse.yellow1_8.Product;
import com.zalrorix.portals_package197.parse.yellow1_8.ProductListEntity;
import com.zalrorix.portals_package197.parse.yellow1_8.YellowParse1_8;
import com.zalrorix.portals_package197.utils.FileManager;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 黄页_企业详情
 * 
 */
public class YelloPageActivity extends Activity {
	private DbProvider<EnterpriseIntro> db;
	private EnterpriseIntro mEnterpriseIntro;
	private List<Product> mProductList;
	/**
	 * Page flag from the last product response; more pages are requested only while it contains
	 * "down".
	 */
	private String pageFlag = "";
	/**
	 * Last page number returned by the server, kept as a string; the next request uses this value
	 * plus one.
	 */
	private String pageNum = "1";
	/**
	 * Sent as the count argument of the first-page request; the shown code never changes it from
	 * empty.
	 */
	private String count = "";
	private String enterpriseId;
	private LinearLayout partLayout;
	/** 企业头部信息 */
	private TextView companyName, categroyView, telView, addressView;
	private ImageView enterImg;
	private TextView introView;
	private ListView produListView;
	private ProduListAdapter produListAdapter;
	private MyProgressDialog myProgressDialog;
	/**
	 * Header images are cached under this directory; showShareDialog builds a file path from the
	 * same folder names.
	 */
	private FileManager fileManager = new FileManager("portals_package197/enterprise");
	/** 介绍View */
	private View yellowIntroView;
	/** 产品View */
	private View yellowProduView;
	private Button btnIntro, btnProduct, btnShare, btnBack, btnCollection;
	
	/** 拨打电话事件 */
	private View.OnClickListener clickTel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (telView != null) {
				String telNum = telView.getText().toString().trim();
				// trim() never returns null, so in practice only an empty number stops the dial.
				if (telNum == null || "".equals(telNum)) return;
				Uri uri = Uri.parse("tel:" + telNum);
				// ACTION_DIAL opens the dialer with the number filled in but leaves placing the
				// call to the user.
				Intent it = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(it);
			}
		}
	};

	/**
	 * Receives the header image downloaded by netWork_downImg and sets it on enterImg; the list of
	 * failed tasks is ignored.
	 */
	private MultiNetResultInterface multiBack = new MultiNetResultInterface() {
		public void NetResultSuccessInterface(NetTask successTask) {
			if (successTask != null) {
				Bitmap bm = (Bitmap) successTask.getResult();
				if (enterImg != null && bm != null) {
					enterImg.setImageBitmap(bm);
				}
			}
		}
		public void NetResultOverInterface(List<NetTask> failTask) {
		}
	};

	/** 底部栏按钮事件处理函数 */
	private View.OnClickListener clickBottom = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Pressing the product button always requests page 1, so a repeat press goes through
			// switchToProdView again and replaces the list.
			switch (v.getId()) {
			case R.id.company_intro_button:
				switchToIntroView();
				break;
			case R.id.company_project_button:
				// Requests the first page; scrolling to the end appends the pages after it.
				netWork1_8(Constants.companyId, enterpriseId, "1", count);
				break;
			case R.id.company_share_button:
				showShareDialog();
				break;
			case R.id.back:
				finish();
				break;
			case R.id.collection:
				collectToDB();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 产品项点击事件处理函数
	 */
	private AdapterView.OnItemClickListener clickProductItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			openProDetail(position);
		}
	};
	
	/**
	 * 产品列表返回响应
	 */
	private NetTaskResultInterface back = new NetTaskResultInterface() {
		@Override
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			// Only a ProductListEntity switches panes; null or other results leave the current
			// pane showing.
			if (null != myBaseEntity && myBaseEntity instanceof ProductListEntity) {
				ProductListEntity entity = (ProductListEntity) myBaseEntity;
				switchToProdView(entity);
			}
			// Closes the dialog opened by netWork1_8 on every path, including null responses.
			myProgressDialog.closeProgressDialog();
		}
	};
	
	/**
	 * 产品列表下拉更多返回
	 */
	private NetTaskResultInterface backMore = new NetTaskResultInterface() {
		@Override
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			// A null response shows a no-data toast; other types reach handleMore, which ignores
			// anything that is not a ProductListEntity.
			if (null != myBaseEntity) {
				handleMore(myBaseEntity);
			} else {
				Toast.makeText(YelloPageActivity.this, getString(R.string.nodata), Toast.LENGTH_SHORT).show();
			}
			myProgressDialog.closeProgressDialog();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yellowpage_detail);
		initTopView();
		myProgressDialog = new MyProgressDialog(this, getString(R.string.loading));
		partLayout = (LinearLayout) findViewById(R.id.partLayout);
		// Must come before initData, because it inflates the intro layout and assigns introView,
		// which initData fills.
		switchToIntroView();
		initData();
		// Created before initButton, because initCollection only queries the store when db is not
		// null.
		if (null == db) {
			db = new DbProvider<EnterpriseIntro>(this, EnterpriseIntro.class);
		}
		initButton();
	}

	/** 初始化顶部信息 */
	private void initTopView() {
		companyName = (TextView) findViewById(R.id.companyName);
		enterImg = (ImageView) findViewById(R.id.img);
		categroyView = (TextView) findViewById(R.id.categroy);
		telView = (TextView) findViewById(R.id.tel);
		addressView = (TextView) findViewById(R.id.address);
	}

	/** 填充数据 */
	private void initData()
	{
		mEnterpriseIntro = (EnterpriseIntro) getIntent().getSerializableExtra("enterpriseIntro");
		// Without the extra, the header stays blank and enterpriseId stays null.
		if (null != mEnterpriseIntro)
		{
			companyName.setText(mEnterpriseIntro.getEnterpriseName());
			categroyView.setText(mEnterpriseIntro.getCategory());
			addressView.setText(mEnterpriseIntro.getAddress());
			introView.setText(mEnterpriseIntro.getContent());
			telView.setText(mEnterpriseIntro.getTelephone());
			telView.setOnClickListener(clickTel);
			netWork_downImg(mEnterpriseIntro.getImgUrl());
			this.enterpriseId = mEnterpriseIntro.getEnterpriseId();
		}
	}

	/**
	 * 下载图片
	 * @param url 图片地址
	 */
	private void netWork_downImg(String url) {
		String fileName = fileManager.getFileName(url);
		// Downloads only when the URL is non-empty and no cached file exists under the derived
		// name; otherwise an existing file is loaded from disk.
		if (null != url && !url.equals("") && !fileManager.isFileExist(fileName)) {
			List<NetTask> netTasks = new ArrayList<NetTask>(1);
			MultiNetConnection multiDown = new MultiNetConnection(multiBack, netTasks, this);
			NewsImageBack netTask = new NewsImageBack(fileName, url, null, fileManager);
			netTasks.add(netTask);
			multiDown.execute("");
		} else if (fileManager.isFileExist(fileName)) {
			try {
				Bitmap bm = fileManager.loadFile(fileName, false);
				if (null != enterImg && null != bm) {
					enterImg.setImageBitmap(bm);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/** 初始化底部按钮 */
	private void initButton() {
		btnIntro = (Button) findViewById(R.id.company_intro_button);
		btnIntro.setOnClickListener(clickBottom);
		btnProduct = (Button) findViewById(R.id.company_project_button);
		btnProduct.setOnClickListener(clickBottom);
		btnShare = (Button) findViewById(R.id.company_share_button);
		btnShare.setOnClickListener(clickBottom);
		btnBack = (Button) findViewById(R.id.back);
		btnBack.setOnClickListener(clickBottom);
		initCollection();
	}
	
	/**
	 * 初始化收藏按钮
	 */
	private void initCollection()
	{
		btnCollection = (Button) findViewById(R.id.collection);
		btnCollection.setOnClickListener(clickBottom);
		if(mEnterpriseIntro != null && db != null)
		{
			// Counts stored records matching the intro by example; any match means it is already
			// collected, so the label changes.
			int i = db.findAllByExample(mEnterpriseIntro).size();
			if(i > 0)
			{
				btnCollection.setText(getString(R.string.collectionedstr));
			}
			
		}
	}

	/**
	 * 直接显示企业简介
	 */
	private void switchToIntroView() {
		// The intro view is inflated once and reused; removeAllViews detaches whichever pane was
		// shown, so only one is visible at a time.
		if (partLayout != null) {
			partLayout.removeAllViews();
			if (yellowIntroView == null) {
				yellowIntroView = getLayoutInflater().inflate(R.layout.yellow_intro,
						null);
				introView = (TextView) yellowIntroView.findViewById(R.id.intro);
			}
			partLayout.addView(yellowIntroView);
		}
	}
	
	/**
	 * 显示产品列表
	 * @param entity 产品列表
	 */
	private void switchToProdView(ProductListEntity entity) {
		// Each call resets the paging state and replaces mProductList with the new page. The
		// adapter and scroll listener are built only on the first call and read the field directly
		// afterwards.
		pageFlag = entity.getPageFlag();
		pageNum = entity.getPageNum();
		mProductList = entity.getProductList();
		if (partLayout != null) {
			partLayout.removeAllViews();
			if (yellowProduView == null) {
				yellowProduView = getLayoutInflater().inflate(
						R.layout.yellow_product, null);
				produListView = (ListView) yellowProduView.findViewById(R.id.listview);
				produListAdapter = new ProduListAdapter();
				produListView.setAdapter(produListAdapter);
				// The listener compares against the adapter's live count while scrolling, so the
				// count passed here only seeds its field.
				ScrollListener listener = new ScrollListener(produListAdapter.getCount(), true);
				produListView.setOnScrollListener(listener);
				produListView.setOnItemClickListener(clickProductItem);
			}
			partLayout.addView(yellowProduView);
		}
	}

	/**
	 * 获取产品列表
	 */
	private void netWork1_8(String portalId, String enterpriseId, String pageNum, String count) {
		YellowParse1_8 baseParse = new YellowParse1_8(portalId, enterpriseId, pageNum, count);
		// Both request methods build the same query and differ only in callback: back replaces the
		// list, backMore appends to it.
		com.zalrorix.framework.net.NetTask task = new com.zalrorix.framework.net.NetTask(back, baseParse, this);
		myProgressDialog.showProgressDialog(task);
		String url = getString(R.string.mainurl3);
		task.execute(url);
	}
	
	/**
	 * 下拉更多
	 */
	private void netWork1_8More(String portalId, String enterpriseId, String pageNum, String count) {
		YellowParse1_8 baseParse = new YellowParse1_8(portalId, enterpriseId, pageNum, count);
		com.zalrorix.framework.net.NetTask task = new com.zalrorix.framework.net.NetTask(backMore, baseParse, this);
		myProgressDialog.showProgressDialog(task);
		String url = getString(R.string.mainurl3);
		task.execute(url);
	}
	
	/**
	 * 打开产品详情
	 * @param position 被选中的位置
	 */
	private void openProDetail(int position) {
		Intent intent = new Intent(YelloPageActivity.this, ProductIntro.class);
		// Copied into an ArrayList because putParcelableArrayListExtra takes only that type. The
		// whole list plus the position goes to ProductIntro.
		ArrayList<Product> newProductList = new ArrayList<Product>();
		for (int i = 0; i < mProductList.size(); i++) {
			newProductList.add(mProductList.get(i));
		}
		intent.putParcelableArrayListExtra("productList", newProductList);
		intent.putExtra("position", position);
		startActivity(intent);
	}

	/**
	 * 收藏到本地数据库
	 */
	private void collectToDB()
	{
		if(mEnterpriseIntro != null)
		{
			// Acts as a toggle: with no match, it stores the intro with the current Date text as
			// its collectionDate; with a match, it deletes it.
			int i = db.findAllByExample(mEnterpriseIntro).size();
			if(i == 0)
			{
				String collectionDate = new Date().toString();
				mEnterpriseIntro.setCollectionDate(collectionDate);
				db.store(mEnterpriseIntro);
				btnCollection.setText(getString(R.string.collectionedstr));
			}else{
				db.delete(mEnterpriseIntro);
				btnCollection.setText(getString(R.string.collectionstr));
			}
			// Closed after each toggle.
			db.close();
		}
		
	}
	
	/**
	 * 分享到
	 */
	private void showShareDialog()
	{
		// Assumes mEnterpriseIntro is present. Without an image URL only the text is shared.
		String sharecontent = getString(R.string.share1)+" "
				+getString(R.string.app_name)+" "
				+getString(R.string.share2)+" "
				+mEnterpriseIntro.getEnterpriseName()+" "
				+getString(R.string.downloadurl)+Constants.shareUrl;
		Intent it = new Intent(Intent.ACTION_SEND);
		it.putExtra(Intent.EXTRA_TEXT, sharecontent);
		it.putExtra(Intent.EXTRA_SUBJECT, "标题");
		String url = mEnterpriseIntro.getImgUrl();
		it.setType("text/plain");
		if (url != null && !url.equals("")) {
			// The file name is the segment after the last "/". For example, ".../img/logo.jpg"
			// gives "logo.jpg"; with no slash, lastIndexOf gives -1, the index becomes 0, and the
			// whole URL is used.
			int index = url.lastIndexOf("/") + 1;
			String fileName = url.substring(index);
			it.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:////sdcard//portals_package197//enterprise//"+fileName));
			// Overrides the text/plain type set above, because a stream is now attached.
			it.setType("image/*");
		}
		startActivity(Intent.createChooser(it, getString(R.string.share_select)));
	}
	
	/**
	 * 产品列表更多 返回
	 * @param myBaseEntity 网络返回的BaseEntity，实践中仅处理ProductListEntity
	 */
	private void handleMore(BaseEntity myBaseEntity) {
		if (myBaseEntity instanceof ProductListEntity) {
			ProductListEntity entity = (ProductListEntity) myBaseEntity;
			// Saving the new flag and number here makes the next scroll to the end ask for the
			// page after this one.
			pageFlag = entity.getPageFlag();
			pageNum = entity.getPageNum();
			List<Product> newProductList = entity.getProductList();
			for (int i = 0; i < newProductList.size(); i++) {
				mProductList.add(newProductList.get(i));
			}
			// Refreshes the adapter in place, keeping the scroll position, since the adapter reads
			// mProductList directly.
			produListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 产品列表适配器
	 */
	private class ProduListAdapter extends BaseAdapter {
		@Override
		public int getCount()
		{
			// Reports zero rows when the list is null or empty.
			return ((mProductList == null || mProductList.size() <= 0) ? 0 : mProductList.size());
		}
		@Override
		public Object getItem(int position)
		{
			return null;
		}
		@Override
		public long getItemId(int position)
		{
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Shows a no-data row for an empty list; otherwise a recycled convertView is reused
			// and only its texts and colour are reset.
			if (mProductList.size() <= 0) {
				convertView = getLayoutInflater().inflate(R.layout.nodata, null);
			} else {
				if (null == convertView) {
					convertView = getLayoutInflater().inflate(R.layout.yellow_product_item, null);
				}
				// Alternates row colours: even positions use list2 and odd positions use list1.
				if (position % 2 == 0) {
					convertView.setBackgroundColor(getResources().getColor(R.color.list2));
				} else {
					convertView.setBackgroundColor(getResources().getColor(R.color.list1));
				}
				((TextView) convertView.findViewById(R.id.produ_name)).setText(mProductList.get(position).getProductName());
				((TextView) convertView.findViewById(R.id.produ_price)).setText(mProductList.get(position).getProductPrice());
			}
			return convertView;
		}
	}
	
	/**
	 * 产品列表OnScrollListener
	 */
	public class ScrollListener implements AbsListView.OnScrollListener {
		/**
		 * Holds the value set in onScroll and read when scrolling stops.
		 */
		int lastItem = 0;
		private int count;
		private boolean isProductList = false;

		public ScrollListener(int adapterCount, boolean isProductList) {
			this.count = adapterCount;
			this.isProductList = isProductList;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads more only when scrolling stops with the last visible position equal to the
			// adapter's current count and the last page flag contains "down". Example: 10 rows,
			// first visible 4, 6 visible gives lastItem 10.
			if (lastItem == produListAdapter.getCount() && SCROLL_STATE_IDLE == scrollState) {
				// The flag is checked by substring, so any flag containing "down" permits another
				// page.
				if (pageFlag.indexOf("down") != -1) {
					int pageInt = 1;
					try {
						// For example, pageNum "3" gives 4; a non-numeric pageNum leaves pageInt
						// at 1.
						pageInt = Integer.parseInt(pageNum) + 1;
					} catch (NumberFormatException e) { }

					// Always true for the single listener this activity creates in
					// switchToProdView.
					if (isProductList) {
						netWork1_8More(Constants.companyId, enterpriseId, "" + pageInt, "");
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// One past the last visible position, compared with the adapter's count to detect the
			// end of the list.
			lastItem = firstVisibleItem + visibleItemCount;
		}

	}

}
