package com.obdemex.meila.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 图文混排编辑器：ScrollView 中依次排列文字(EditText)和图片块，
 * 每个图片块前后各有一个文字块，图片右上角的 × 可删除图片
 */
public class RichTextEditor extends ScrollView {

	/** 文字内容的类型 */
	private static final String ITEM_TYPE_TEXT = "text";
	/** 图片内容的类型 */
	private static final String ITEM_TYPE_IMG = "imgUrls";

	/** 点击编辑区域的回调 */
	public interface LayoutClickListener {
		void layoutClick();
	}

	private LinearLayout allLayout;
	private EditText lastFocusEdit;
	private OnFocusChangeListener focusListener;
	private LayoutClickListener mLayoutClickListener;
	private boolean mIntercept = false;
	private int mPadding;

	public RichTextEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPadding = (int) (8 * getResources().getDisplayMetrics().density);
		setFillViewport(true);

		allLayout = new LinearLayout(context);
		allLayout.setOrientation(LinearLayout.VERTICAL);
		addView(allLayout, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		// 点击空白处：光标移到最后一个文字块并弹出键盘
		allLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText last = findLastEdit();
				last.requestFocus();
				last.setSelection(last.getText().length());
				InputMethodManager imm = (InputMethodManager) getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(last, 0);
			}
		});

		focusListener = new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					lastFocusEdit = (EditText) v;
				}
			}
		};

		EditText firstEdit = createEditText("请输入内容");
		allLayout.addView(firstEdit);
		lastFocusEdit = firstEdit;
	}

	/**
	 * true 时拦截所有触摸，内容不能编辑
	 */
	public void setIntercept(boolean intercept) {
		mIntercept = intercept;
	}

	public void setLayoutClickListener(LayoutClickListener listener) {
		mLayoutClickListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && !mIntercept
				&& mLayoutClickListener != null) {
			mLayoutClickListener.layoutClick();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mIntercept) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * 在光标处插入图片，图片后跟一个文字块(光标后的文字)
	 */
	public void insertImage(String path) {
		EditText edit = lastFocusEdit;
		int index = allLayout.indexOfChild(edit);
		if (index < 0) {
			edit = findLastEdit();
			index = allLayout.indexOfChild(edit);
		}
		String text = edit.getText().toString();
		int cursor = edit.getSelectionStart();
		if (cursor < 0 || cursor > text.length()) {
			cursor = text.length();
		}
		edit.setText(text.substring(0, cursor));
		allLayout.addView(createImageBlock(path), index + 1);
		EditText nextEdit = createEditText("");
		nextEdit.setText(text.substring(cursor));
		allLayout.addView(nextEdit, index + 2);
		lastFocusEdit = nextEdit;
		nextEdit.requestFocus();
		nextEdit.setSelection(0);
	}

	/**
	 * 依次插入多张图片
	 */
	public void insertImageMore(ArrayList<String> paths) {
		for (String path : paths) {
			insertImage(path);
		}
	}

	/**
	 * 编辑内容："appContentList" 为按顺序的内容列表，每项 itemIndex(从1起)、
	 * itemType("text" 或 "imgUrls")、itemContent(文字或图片的绝对路径)；空白文字块不计
	 */
	public HashMap<String, Object> getRichEditData() {
		HashMap<String, Object> hm = new HashMap<String, Object>();
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		int itemIndex = 1;
		for (int i = 0; i < allLayout.getChildCount(); i++) {
			View child = allLayout.getChildAt(i);
			Map<String, Object> itemMap = new LinkedHashMap<String, Object>();
			if (child instanceof EditText) {
				String text = ((EditText) child).getText().toString();
				if (text.trim().length() == 0) {
					continue;
				}
				itemMap.put("itemIndex", itemIndex++);
				itemMap.put("itemType", ITEM_TYPE_TEXT);
				itemMap.put("itemContent", text);
			} else {
				itemMap.put("itemIndex", itemIndex++);
				itemMap.put("itemType", ITEM_TYPE_IMG);
				itemMap.put("itemContent", (String) child.getTag());
			}
			dataList.add(itemMap);
		}
		hm.put("appContentList", dataList);
		return hm;
	}

	/**
	 * 没有非空白文字也没有图片时为 true
	 */
	public boolean isRichEditDataEmpty() {
		for (int i = 0; i < allLayout.getChildCount(); i++) {
			View child = allLayout.getChildAt(i);
			if (!(child instanceof EditText)) {
				return false;
			}
			if (((EditText) child).getText().toString().trim().length() > 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 编辑内容转为 json 串
	 */
	public String getRichEditDataJson(HashMap<String, Object> hm) throws JSONException {
		return MxJsonUtil.getRichEditDataJson(hm);
	}

	private EditText createEditText(String hint) {
		EditText editText = new EditText(getContext());
		editText.setBackgroundDrawable(null);
		editText.setPadding(mPadding, mPadding, mPadding, mPadding);
		editText.setGravity(Gravity.TOP | Gravity.LEFT);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		editText.setHint(hint);
		editText.setOnFocusChangeListener(focusListener);
		editText.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return editText;
	}

	/**
	 * 图片块：tag 为图片路径
	 */
	private View createImageBlock(String path) {
		final FrameLayout layout = new FrameLayout(getContext());
		layout.setTag(path);
		layout.setPadding(mPadding, mPadding / 2, mPadding, mPadding / 2);

		ImageView imageView = new ImageView(getContext());
		imageView.setAdjustViewBounds(true);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		int width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * mPadding;
		if (width <= 0) {
			width = getResources().getDisplayMetrics().widthPixels;
		}
		imageView.setImageBitmap(decodeBitmap(path, width));
		layout.addView(imageView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

		// 删除图片
		TextView closeView = new TextView(getContext());
		closeView.setText("×");
		closeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		closeView.setTextColor(Color.WHITE);
		closeView.setBackgroundColor(0x88000000);
		closeView.setGravity(Gravity.CENTER);
		closeView.setPadding(mPadding, 0, mPadding, 0);
		FrameLayout.LayoutParams closeLp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		closeLp.gravity = Gravity.TOP | Gravity.RIGHT;
		layout.addView(closeView, closeLp);
		closeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				removeImageBlock(layout);
			}
		});

		layout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return layout;
	}

	/**
	 * 删除图片块，并把前后两个文字块合并
	 */
	private void removeImageBlock(View imageBlock) {
		int index = allLayout.indexOfChild(imageBlock);
		View prev = allLayout.getChildAt(index - 1);
		View next = allLayout.getChildAt(index + 1);
		allLayout.removeView(imageBlock);
		if (prev instanceof EditText && next instanceof EditText) {
			EditText prevEdit = (EditText) prev;
			String prevText = prevEdit.getText().toString();
			prevEdit.setText(prevText + ((EditText) next).getText().toString());
			allLayout.removeView(next);
			prevEdit.requestFocus();
			prevEdit.setSelection(prevText.length());
			lastFocusEdit = prevEdit;
		}
	}

	private EditText findLastEdit() {
		for (int i = allLayout.getChildCount() - 1; i >= 0; i--) {
			if (allLayout.getChildAt(i) instanceof EditText) {
				return (EditText) allLayout.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * 按显示宽度缩小读取图片
	 */
	private Bitmap decodeBitmap(String path, int width) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= width) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
