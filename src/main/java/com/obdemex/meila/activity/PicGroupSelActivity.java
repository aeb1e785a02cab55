/*
 * Multi-image picker. It reads every image in the external MediaStore, groups them by folder name,
 * and lists the folders; tapping a folder swaps in a grid of its images, and each tap on an image
 * toggles its selection. Both views share one screen, and back steps from the grid to the folder
 * list before it cancels. Selections made across folders build up in selList in tap order. The
 * done button copies their paths into Bimp.drr, sets RESULT_OK and finishes; cancelling leaves
 * Bimp.drr as it was.
 */
package com.obdemex.meila.activity;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdemex.meila.R;
import com.obdemex.meila.adapter.Bimp;
import com.obdemex.meila.adapter.ImageBucket;
import com.obdemex.meila.adapter.ImageItem;
import com.obdemex.meila.base.BaseActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 相册多选：先列出相册文件夹，点开后勾选多张图片，“完成”把路径按选择顺序放入 Bimp.drr。
 */
public class PicGroupSelActivity extends BaseActivity implements View.OnClickListener {

	private TextView backTv, titleTv, doneTv;
	private ListView bucketListView;
	private GridView imageGridView;
	/**
	 * Title from the intent extra key "activityTitile", spelled exactly as written. It falls back
	 * to "相册" and is shown again on returning to the folder list.
	 */
	private String activityTitle;

	private List<ImageBucket> bucketList = new ArrayList<ImageBucket>();
	/**
	 * Images of the folder currently in the grid; ImageAdapter reads this field on every call.
	 */
	private List<ImageItem> imageList = new ArrayList<ImageItem>();
	// 已选图片，按选择顺序
	private List<ImageItem> selList = new ArrayList<ImageItem>();
	private BucketAdapter bucketAdapter;
	private ImageAdapter imageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pic_group_sel);
		activity = this;

		activityTitle = getIntent().getStringExtra("activityTitile");
		if (activityTitle == null) {
			activityTitle = "相册";
		}
		initView();
		initBuckets();
	}

	public void initView() {
		backTv = (TextView) findViewById(R.id.back);
		backTv.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.title);
		titleTv.setText(activityTitle);
		doneTv = (TextView) findViewById(R.id.right_text);
		doneTv.setOnClickListener(this);
		updateDoneText();

		bucketListView = (ListView) findViewById(R.id.pic_group_bucket_lv);
		bucketAdapter = new BucketAdapter();
		bucketListView.setAdapter(bucketAdapter);
		bucketListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position maps straight into bucketList, because BucketAdapter indexes that
				// same list.
				showBucket(bucketList.get(position));
			}
		});

		imageGridView = (GridView) findViewById(R.id.pic_group_image_gv);
		imageAdapter = new ImageAdapter();
		imageGridView.setAdapter(imageAdapter);
		imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Toggling flips the item's own flag, so the mark persists when the user leaves
				// and reopens the folder. selList keeps tap order: tapping A, then B, then A again
				// leaves only B.
				ImageItem item = imageList.get(position);
				item.isSelected = !item.isSelected;
				if (item.isSelected) {
					selList.add(item);
				} else {
					selList.remove(item);
				}
				updateDoneText();
				imageAdapter.notifyDataSetChanged();
			}
		});
	}

	// 按文件夹读取手机图片
	private void initBuckets() {
		// LinkedHashMap keeps folders in the order their first image appears. Because the query
		// sorts newest first, the folder holding the newest image comes first.
		LinkedHashMap<String, ImageBucket> bucketMap = new LinkedHashMap<String, ImageBucket>();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cur = null;
		try {
			cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
			while (cur != null && cur.moveToNext()) {
				String path = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.DATA));
				// Rows without a file path are skipped. A null folder name groups those images
				// under the empty string.
				if (path == null) {
					continue;
				}
				String name = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
				if (name == null) {
					name = "";
				}
				ImageBucket bucket = bucketMap.get(name);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = name;
					bucket.imageList = new ArrayList<ImageItem>();
					bucketMap.put(name, bucket);
				}
				ImageItem item = new ImageItem();
				item.imageId = cur.getString(cur.getColumnIndex(MediaStore.Images.Media._ID));
				item.imagePath = path;
				bucket.imageList.add(item);
				// count grows with each add, so it equals the size of imageList; the folder row
				// shows it.
				bucket.count++;
			}
		} catch (Exception e) {
			e.printStackTrace();
			showMyMsgToast(COMPLETED, "无法读取相册");
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		// Assigns a new list object. BucketAdapter reads the bucketList field on every call, so
		// after this notify it sees the replacement.
		bucketList = new ArrayList<ImageBucket>(bucketMap.values());
		bucketAdapter.notifyDataSetChanged();
	}

	private void showBucket(ImageBucket bucket) {
		// The grid uses the bucket's own list, so the selection flags toggled there stay on the
		// bucket's items.
		imageList = bucket.imageList;
		titleTv.setText(bucket.bucketName);
		bucketListView.setVisibility(View.GONE);
		imageGridView.setVisibility(View.VISIBLE);
		imageAdapter.notifyDataSetChanged();
	}

	private void showBucketList() {
		titleTv.setText(activityTitle);
		imageGridView.setVisibility(View.GONE);
		bucketListView.setVisibility(View.VISIBLE);
	}

	private void updateDoneText() {
		// For example, with three images selected the button reads "完成(3)".
		doneTv.setText(selList.size() > 0 ? "完成(" + selList.size() + ")" : "完成");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.right_text:
			// Paths are copied in selection order, as selList holds them.
			List<String> drr = new ArrayList<String>();
			for (ImageItem item : selList) {
				drr.add(item.imagePath);
			}
			Bimp.drr = drr;
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	// 图片页返回文件夹列表；文件夹列表返回即取消，不选任何图片
	@Override
	public void onBackPressed() {
		if (imageGridView.getVisibility() == View.VISIBLE) {
			showBucketList();
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	// 缩小读入缩略图
	private static Bitmap decodeThumb(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample size until both sides fit within 160. A 4000x3000 image ends at 32,
		// about 125x93. If the file can't be decoded, null is returned and the adapters show
		// mx_logo instead.
		while (opts.outWidth / sample > 160 || opts.outHeight / sample > 160) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	class BucketAdapter extends BaseAdapter {
		public int getCount() {
			return bucketList.size();
		}

		public Object getItem(int position) {
			return bucketList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through convertView. The cover is the folder's first, newest image,
		 * decoded again on every bind.
		 */
		public View getView(int position, View v, ViewGroup parent) {
			if (v == null) {
				v = LayoutInflater.from(activity).inflate(R.layout.pic_group_bucket_item, parent, false);
			}
			ImageBucket bucket = bucketList.get(position);
			((TextView) v.findViewById(R.id.pic_bucket_name_tv)).setText(bucket.bucketName);
			((TextView) v.findViewById(R.id.pic_bucket_count_tv)).setText(bucket.count + "张");
			ImageView iv = (ImageView) v.findViewById(R.id.pic_bucket_iv);
			Bitmap bm = bucket.imageList.size() > 0 ? decodeThumb(bucket.imageList.get(0).imagePath) : null;
			if (bm != null) {
				iv.setImageBitmap(bm);
			} else {
				iv.setImageResource(R.drawable.mx_logo);
			}
			return v;
		}
	}

	class ImageAdapter extends BaseAdapter {
		public int getCount() {
			return imageList.size();
		}

		public Object getItem(int position) {
			return imageList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each bind decodes the thumbnail again. The checkbox only mirrors item.isSelected,
		 * because the grid's item listener handles the taps.
		 */
		public View getView(int position, View v, ViewGroup parent) {
			if (v == null) {
				v = LayoutInflater.from(activity).inflate(R.layout.pic_group_image_item, parent, false);
			}
			ImageItem item = imageList.get(position);
			ImageView iv = (ImageView) v.findViewById(R.id.pic_image_iv);
			Bitmap bm = decodeThumb(item.imagePath);
			if (bm != null) {
				iv.setImageBitmap(bm);
			} else {
				iv.setImageResource(R.drawable.mx_logo);
			}
			((CheckBox) v.findViewById(R.id.pic_image_cb)).setChecked(item.isSelected);
			return v;
		}
	}
}
