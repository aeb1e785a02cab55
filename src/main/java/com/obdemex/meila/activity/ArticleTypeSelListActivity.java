/*
 * Lets the user pick a post category in up to two levels before writing an article. onCreate
 * chooses one of five fixed groups from the createTypeNo extra and shows it in the left list
 * through ArticleTypeSelOneAdapter. Each group is six parallel string tables that share one index
 * per entry. When the left list is built, it marks its selected row; if that row's sel value is
 * not "0", it posts to handler, which fetches sub-options on a worker thread and shows them in the
 * right list through ArticleTypeSelAdapter. A tap on a leaf in either list reaches
 * intoEditRichArticle, which opens the editor or a contact form and finishes this screen.
 */
package com.obdemex.meila.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdemex.meila.R;
import com.obdemex.meila.base.BaseActivity;
import com.obdemex.meila.service.UserService;
import com.obdemex.meila.tool.BasePropertyUtil;

import java.util.ArrayList;
import java.util.List;

public class ArticleTypeSelListActivity extends BaseActivity implements View.OnClickListener {

	private ListView mListView1;
	private ListView mListView2;
	private TextView titleTv;
	private TextView backTv;
	
	private ImageView firstImageView;
	private TextView submitTv;
	private Context myContext;
	private ArticleTypeSelOneAdapter typeSelOneAdapter;
	private ArticleTypeSelAdapter typeSelAdapter;
	private Animation animation;
	private LayoutAnimationController controller;
	private ArrayAdapter<String> adapter;
	/**
	 * Written by the worker thread in handler from the second-level fetch (index 1 labels, index 0
	 * values) and read by findWorkSelId; both stay null until the first fetch completes.
	 */
	public List<String> workListLable;
	public List<String> workListValue;
	/**
	 * fxq group: index i of each of the six arrays describes the same entry, as label, row id, sel
	 * value (not "0" means a second level is fetched with this value), newsType, baseType and
	 * baseTypea. A "-1" baseType is replaced by the sub-option id in
	 * ArticleTypeSelAdapter.toSelType, and a "-1" in either base column blocks the direct jump
	 * from the first level.
	 */
	private String[] arry_fxq_lable ={"外发修片需求","外发设计需求","预约摄影师","预约化妆师","预约模特"};
	private String[] arry_fxq_value ={"0","1","2","3","4"};
	private String[] arry_fxq_value_sel ={"1060","1060","0","0","0"};
	private String[] arry_fxq_value_newsType ={"8","8","4","4","4"};
	private String[] arry_fxq_value_baseType ={"2","4","0","0","0"};
	private String[] arry_fxq_value_baseTypea ={"-1","-1","3","4","1"};
	/**
	 * Instance initializers run in textual order, so each list must stay below its array; moved
	 * above, stringsToList would get null and throw on the for-each.
	 */
	private List<String> arry_fxq_lable_list = stringsToList(arry_fxq_lable);
	private List<String> arry_fxq_value_list = stringsToList(arry_fxq_value);
	private List<String> arry_fxq_value_sel_list = stringsToList(arry_fxq_value_sel);
	private List<String> arry_fxq_newstype_sel_list = stringsToList(arry_fxq_value_newsType);
	private List<String> arry_fxq_basetype_sel_list = stringsToList(arry_fxq_value_baseType);
	private List<String> arry_fxq_basetypea_sel_list = stringsToList(arry_fxq_value_baseTypea);
	
	private String[] arry_fzp_lable ={"承接修片作品","承接设计作品","承接摄影作品","承接化妆作品","承接模特作品","摄影作品","美食教程","生活随记"};
	private String[] arry_fzp_value ={"0","1","2","3","4","5","6","7"};
	private String[] arry_fzp_value_sel ={"1060","1060","0","0","0","1037","1035","0"};
	private String[] arry_fzp_value_newsType ={"8","8","4","4","4","9","5","0"};
	private String[] arry_fzp_value_baseType ={"1","3","1","1","1","-1","-1","0"};
	private String[] arry_fzp_value_baseTypea ={"-1","-1","3","4","1","0","0","0"};
	private List<String> arry_fzp_lable_list = stringsToList(arry_fzp_lable);
	private List<String> arry_fzp_value_list = stringsToList(arry_fzp_value);
	private List<String> arry_fzp_value_sel_list = stringsToList(arry_fzp_value_sel);
	private List<String> arry_fzp_newstype_sel_list = stringsToList(arry_fzp_value_newsType);
	private List<String> arry_fzp_basetype_sel_list = stringsToList(arry_fzp_value_baseType);
	private List<String> arry_fzp_basetypea_sel_list = stringsToList(arry_fzp_value_baseTypea);
	
	private String[] arry_qz_lable ={"摄影技术","后期设计","其它"};
	private String[] arry_qz_value ={"0","1","2"};
	private String[] arry_qz_value_sel ={"0","0","0"};
	private String[] arry_qz_value_newsType ={"19","19","19"};
	private String[] arry_qz_value_baseType ={"0","1","2"};
	private String[] arry_qz_value_baseTypea ={"0","0","0"};
	private List<String> arry_qz_lable_list = stringsToList(arry_qz_lable);
	private List<String> arry_qz_value_list = stringsToList(arry_qz_value);
	private List<String> arry_qz_value_sel_list = stringsToList(arry_qz_value_sel);
	private List<String> arry_qz_newstype_sel_list = stringsToList(arry_qz_value_newsType);
	private List<String> arry_qz_basetype_sel_list = stringsToList(arry_qz_value_baseType);
	private List<String> arry_qz_basetypea_sel_list = stringsToList(arry_qz_value_baseTypea);
	
	private String[] arry_mmxx_lable ={"影楼商品","婚庆信息","摄影活动"};
	private String[] arry_mmxx_value ={"0","1","2"};
	private String[] arry_mmxx_value_sel ={"1058","0","0"};
	private String[] arry_mmxx_value_newsType ={"2","6","13"};
	private String[] arry_mmxx_value_baseType ={"-1","0","0"};
	private String[] arry_mmxx_value_baseTypea ={"4","0","0"};
	private List<String> arry_mmxx_lable_list = stringsToList(arry_mmxx_lable);
	private List<String> arry_mmxx_value_list = stringsToList(arry_mmxx_value);
	private List<String> arry_mmxx_value_sel_list = stringsToList(arry_mmxx_value_sel);
	private List<String> arry_mmxx_newstype_sel_list = stringsToList(arry_mmxx_value_newsType);
	private List<String> arry_mmxx_basetype_sel_list = stringsToList(arry_mmxx_value_baseType);
	private List<String> arry_mmxx_basetypea_sel_list = stringsToList(arry_mmxx_value_baseTypea); 
	
	private String[] arry_zpyp_lable ={"影楼招聘","影楼应聘"};
	private String[] arry_zpyp_value ={"0","1"};
	private String[] arry_zpyp_value_sel ={"1059","1059"};
	private String[] arry_zpyp_value_newsType ={"16","16"};
	private String[] arry_zpyp_value_baseType ={"1","2"};
	private String[] arry_zpyp_value_baseTypea ={"-1","-1"};
	private List<String> arry_zpyp_lable_list = stringsToList(arry_zpyp_lable);
	private List<String> arry_zpyp_value_list = stringsToList(arry_zpyp_value);
	private List<String> arry_zpyp_value_sel_list = stringsToList(arry_zpyp_value_sel);
	private List<String> arry_zpyp_newstype_sel_list = stringsToList(arry_zpyp_value_newsType);
	private List<String> arry_zpyp_basetype_sel_list = stringsToList(arry_zpyp_value_baseType);
	private List<String> arry_zpyp_basetypea_sel_list = stringsToList(arry_zpyp_value_baseTypea);
	
	/**
	 * Start empty and are then pointed at a group's lists, not copied, by initLeftSelList; the
	 * first-level adapter's newsType and baseType lookups read them with the index found in its
	 * own label list.
	 */
	private List<String> arry_now_lable_list= new ArrayList<String>();
    private List<String> arry_now_value_list= new ArrayList<String>();
    private List<String> arry_now_value_sel_list= new ArrayList<String>();
    private List<String> arry_now_newstype_sel_list= new ArrayList<String>();
    private List<String> arry_now_basetype_sel_list= new ArrayList<String>();
    private List<String> arry_now_basetypea_sel_list= new ArrayList<String>();
	
	public static final int SET_NEWSLIST = 0;
	public static final int APPOINT_CLOSE_INFO = 1;
	public static final int APPOINT_SHOWUSER_INFO = 2;
	public static final int USER_REG_ZYSEL = 0;
	public static final int USER_ZYSEL_UPDATE = 1;
	private UserService userService;
	/**
	 * Aliases of workListLable and workListValue, set on the worker thread and read in handler's
	 * what 1 branch, which skips the right list while they are null.
	 */
	private List<String> typename_data_list;
    private List<String> typevalue_data_list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fb_type_list);

		myContext = this;
		activity = this;

		initView();
		userService = new UserService();
		
		Intent intent = this.getIntent();  
		// A missing extra falls back to 2, the fxq group. Values outside 2 to 6 reach the default
		// branch of initLeftSelList, which shows the fxq group too.
		int createTypeNo = intent.getIntExtra("com.obdemex.meila.createTypeNo", 2); //获得Intent中的值 
		initLeftSelList(createTypeNo);
		
	}
	
	/**
	 * Sets the six arry_now_* lists that the first-level adapter's lookups read, then shows that
	 * table. All six lists in a group share the same index per entry. The default case shows the
	 * fxq group, as case 2 does.
	 */
	public void initLeftSelList(int createType){
		switch (createType){
			case 2:
				arry_now_lable_list = arry_fxq_lable_list;
				arry_now_value_list = arry_fxq_value_list;
				arry_now_value_sel_list = arry_fxq_value_sel_list;
				arry_now_newstype_sel_list = arry_fxq_newstype_sel_list;
				arry_now_basetype_sel_list = arry_fxq_basetype_sel_list;
				arry_now_basetypea_sel_list = arry_fxq_basetypea_sel_list;
				// nowSelId "0" matches the id of the first row in every group, so that row is
				// preselected. For fxq its sel value "1060" is not "0", so its second level loads
				// at once; for qz the first sel value is "0" and nothing is fetched.
				typeSelOneAdapter = new ArticleTypeSelOneAdapter(myContext, arry_fxq_lable_list, arry_fxq_value_list, arry_fxq_value_sel_list,"0");
				mListView1.setAdapter(typeSelOneAdapter);
				break;
			case 3:
				arry_now_lable_list = arry_fzp_lable_list;
				arry_now_value_list = arry_fzp_value_list;
				arry_now_value_sel_list = arry_fzp_value_sel_list;
				arry_now_newstype_sel_list = arry_fzp_newstype_sel_list;
				arry_now_basetype_sel_list = arry_fzp_basetype_sel_list;
				arry_now_basetypea_sel_list = arry_fzp_basetypea_sel_list;
				typeSelOneAdapter = new ArticleTypeSelOneAdapter(myContext, arry_fzp_lable_list, arry_fzp_value_list, arry_fzp_value_sel_list,"0");
				mListView1.setAdapter(typeSelOneAdapter);
				break;
			case 4:
				arry_now_lable_list = arry_qz_lable_list;
				arry_now_value_list = arry_qz_value_list;
				arry_now_value_sel_list = arry_qz_value_sel_list;
				arry_now_newstype_sel_list = arry_qz_newstype_sel_list;
				arry_now_basetype_sel_list = arry_qz_basetype_sel_list;
				arry_now_basetypea_sel_list = arry_qz_basetypea_sel_list;
				typeSelOneAdapter = new ArticleTypeSelOneAdapter(myContext, arry_qz_lable_list, arry_qz_value_list, arry_qz_value_sel_list,"0");
				mListView1.setAdapter(typeSelOneAdapter);
				break;
			case 5:
				arry_now_lable_list = arry_mmxx_lable_list;
				arry_now_value_list = arry_mmxx_value_list;
				arry_now_value_sel_list = arry_mmxx_value_sel_list;
				arry_now_newstype_sel_list = arry_mmxx_newstype_sel_list;
				arry_now_basetype_sel_list = arry_mmxx_basetype_sel_list;
				arry_now_basetypea_sel_list = arry_mmxx_basetypea_sel_list;
				typeSelOneAdapter = new ArticleTypeSelOneAdapter(myContext, arry_mmxx_lable_list, arry_mmxx_value_list, arry_mmxx_value_sel_list,"0");
				mListView1.setAdapter(typeSelOneAdapter);
				break;
			case 6:
				arry_now_lable_list = arry_zpyp_lable_list;
				arry_now_value_list = arry_zpyp_value_list;
				arry_now_value_sel_list = arry_zpyp_value_sel_list;
				arry_now_newstype_sel_list = arry_zpyp_newstype_sel_list;
				arry_now_basetype_sel_list = arry_zpyp_basetype_sel_list;
				arry_now_basetypea_sel_list = arry_zpyp_basetypea_sel_list;
				typeSelOneAdapter = new ArticleTypeSelOneAdapter(myContext, arry_zpyp_lable_list, arry_zpyp_value_list, arry_zpyp_value_sel_list,"0");
				mListView1.setAdapter(typeSelOneAdapter);
				break;
			default:
				arry_now_lable_list = arry_fxq_lable_list;
				arry_now_value_list = arry_fxq_value_list;
				arry_now_value_sel_list = arry_fxq_value_sel_list;
				arry_now_newstype_sel_list = arry_fxq_newstype_sel_list;
				arry_now_basetype_sel_list = arry_fxq_basetype_sel_list;
				arry_now_basetypea_sel_list = arry_fxq_basetypea_sel_list;
				typeSelOneAdapter = new ArticleTypeSelOneAdapter(myContext, arry_fxq_lable_list, arry_fxq_value_list, arry_fxq_value_sel_list,"0");
				mListView1.setAdapter(typeSelOneAdapter);
				break;
		}
	}
	
	
	/**
	 * Copies in array order into a new ArrayList; an empty array gives an empty list.
	 */
	private List<String> stringsToList(String[] strs){
		final List<String> list = new ArrayList<String>();
        for (String str : strs) {
            list.add(str);
        }
		
		return list;
	}

	/**
	 * Receives what 0 from ArticleTypeSelOneAdapter.toSelType and rebuilds the left adapter with
	 * the tapped row's id as nowSelId. The fresh adapter starts with isUser false, so its getView
	 * highlights that row and may post the second-level fetch to handler.
	 */
	Handler handlerNow = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle=msg.getData();
			String typeId=bundle.getString("typeId");
			
			// Other what values fall through with no effect; the dialog is shown and cancelled
			// within this one call.
			switch (msg.what) {
			case 0:
				final CustomProgressDialog dialog = new CustomProgressDialog(myContext, "正在加载中", R.anim.frame);
				dialog.show();
				typeSelOneAdapter = new ArticleTypeSelOneAdapter(myContext,arry_now_lable_list,
    					arry_now_value_list,arry_now_value_sel_list,typeId);
				mListView1.setAdapter(typeSelOneAdapter);
				dialog.cancel();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Only the back view gets a listener, and onClick finishes the activity for it; the two lists
	 * are filled later by initLeftSelList and handler.
	 */
	private void initView() {
		backTv = (TextView) findViewById(R.id.back);
		backTv.setOnClickListener(this);

		titleTv = (TextView) findViewById(R.id.title);
		titleTv.setText("选择分类");

		mListView1 = (ListView) findViewById(R.id.lv_fb_type1);
		mListView2 = (ListView) findViewById(R.id.lv_fb_type2);

	
	}
	
	
    /**
     * 布局左右移动设置(右移)
     * @param adapterTemp
     */
    private void scaleTypeList(final ArticleTypeSelAdapter adapterTemp) {
		
		// Each row slides in from 600 pixels to the right over 100 ms. Delay 1 is a fraction of
		// that duration, so each child starts 100 ms after the one before it, top row first.
		animation = new TranslateAnimation(600, 0, 0, 0);
		animation.setDuration(100);//设置动画持续时间
		controller = new LayoutAnimationController(animation, 1);
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		mListView2.setLayoutAnimation(controller);
    	// Invalidating the data makes the right list rebuild its rows under the new layout
    	// animation.
    	adapterTemp.notifyDataSetInvalidated();
		
	}

	

	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
		
	}
	
	/**
	 * Returns the value paired with the first label equal to lable. With no match selInt stays 0,
	 * so the first value is returned, and an empty or null list throws.
	 */
	private String findWorkSelId(String lable) {
		int selInt=0;
		for(int i=0;i<workListLable.size();i++){
			if(workListLable.get(i).equals(lable)){
				selInt=i;
				break;
			}
		}
		
		return workListValue.get(selInt);
	}	
	
	/**
	 * With real name, QQ and address all non-empty, the editor opens directly. Otherwise only
	 * newsType "5", "0" or "9" still opens the editor, and any other type goes to
	 * MxUserConAddActivity first. For example, fzp "生活随记" has newsType "0", so it opens the editor
	 * even without contact details.
	 */
	private void intoEditRichArticle(Context c,String typeId,String newsType,String baseType,String baseTypea){
		Intent intent;
		if(!BasePropertyUtil.userInfo.getUserRealName().equals("") 
    			&& !BasePropertyUtil.userInfo.getUserConQQ().equals("")
    			&& !BasePropertyUtil.userInfo.getUserConAddress().equals("")){
        	intent = new Intent(c, ArticleRichAddActivity.class);
        }else{
        	if(newsType.equals("5") || newsType.equals("0") || newsType.equals("9")){
        		intent = new Intent(c, ArticleRichAddActivity.class);
        	}else{
        		intent = new Intent(c, MxUserConAddActivity.class);
        	}
        }
		// Only these three strings travel on, so the target screen sees the category through
		// newsType, baseType and baseTypea alone.
		intent.putExtra("newsType",newsType);
		intent.putExtra("baseType",baseType);
		intent.putExtra("baseTypea",baseTypea);					         
		c.startActivity(intent);
		// Closing the picker means Back from the next screen does not return here.
		finish();
	}
	
	
	/**
	 * 父亲分类类别适配器
	 */
	public class ArticleTypeSelAdapter extends BaseAdapter {
		private String newsType = "";
        private String baseType = "";
		// 自定义控件集合
		private viewHolder holder;
		private Context c;
		private List<String> TypeNameList;
		private List<String> TypeIdList;
		private LayoutInflater inflater;

		// 初始化
		public ArticleTypeSelAdapter(Context c, List<String> TypeNameList,
				List<String> TypeIdList,String newsType, String baseType) { 
			this.c = c;
			this.TypeNameList = TypeNameList;
			this.TypeIdList = TypeIdList;
			this.newsType=newsType;
			this.baseType=baseType;
			inflater = LayoutInflater.from(c);
		}

		// 元素个数
		public int getCount() {
			return TypeNameList.size();
		}

		// 获取集合中的数据
		public Object getItem(int position) {
			return TypeNameList.get(position);
		}

		// 获得集合元素的id
		public long getItemId(int position) {
			// The id string is parsed with Long.valueOf, so a sub-option id that is not a number
			// throws NumberFormatException.
			return Long.valueOf(findTypeSelId(TypeNameList.get(position)));
		}
		
		/**
		 * Looks up by label, not position, so duplicate labels resolve to the first entry's id and
		 * a missing label falls back to index 0.
		 */
		private String findTypeSelId(String lable) {
			int selInt=0;
			for(int i=0;i<TypeNameList.size();i++){
				if(TypeNameList.get(i).equals(lable)){
					selInt=i;
					break;
				}
			}
			
			return TypeIdList.get(selInt);
		}

		public class viewHolder {
			public TextView nameTxt;
			public ImageView selectImageView;
		}

		// 填充集合数据
		@SuppressWarnings("unchecked")
		public View getView(final int position, View convertView, ViewGroup parent) {
			// 初始化自定义控件类
			holder = new viewHolder();

			// Views are inflated once and reused through the tag; the labels and listeners below
			// are rebound on every call, so recycled rows get the current position.
			if (convertView == null) {
				// 获取渲染器
				convertView = inflater.inflate(R.layout.articletype_item_list2, null);
				// 讲渲染器中的控件添加到自定义中，方便使用
				holder.nameTxt = (TextView) convertView.findViewById(R.id.news_title_text);
				holder.selectImageView = (ImageView) convertView.findViewById(R.id.news_title_imageView);
				convertView.setTag(holder);
			} else {
				// 获取自定义对列表
				holder = (viewHolder) convertView.getTag();
			}

			holder.nameTxt.setText(TypeNameList.get(position));
			
			// The image and the text trigger the same selection, so either counts as a tap on the
			// row.
			holder.selectImageView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					toSelType(TypeNameList.get(position),
							findTypeSelId(TypeNameList.get(position)));
						
				}
				
			});
			holder.nameTxt.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					toSelType(TypeNameList.get(position),
							findTypeSelId(TypeNameList.get(position)));
						
				}
				
			});
			return convertView;
		}
		
		
		/**
		 * baseTypea defaults to the sub-option id. When the first-level baseType is "-1", the id
		 * moves into baseType and baseTypea becomes "0". Example: mmxx "影楼商品" has baseType "-1",
		 * so sub-option id 12 gives baseType "12" and baseTypea "0". zpyp "影楼招聘" has baseType "1",
		 * so the same id gives "1" and "12".
		 */
		private void toSelType(String enity,String typeId) {
               String baseTypea = typeId;
               if(baseType.equals("-1")){
               	// baseType is a field, so the replacement stays for any later tap on this adapter.
               	baseType = typeId;
               	baseTypea = "0";
               }
               
               intoEditRichArticle(c,typeId,newsType,baseType,baseTypea);
		}
	}
	
	/**
	 * Left-hand list of the current group. It highlights the row whose id equals nowSelId and, for
	 * that row, requests the second level or, on tap, jumps straight to editing.
	 */
	public class ArticleTypeSelOneAdapter extends BaseAdapter {
		private int index = -1;
		public String nowSelId = "0";
		/**
		 * Set once the first matching row is marked, so each adapter instance highlights one row
		 * and posts at most one fetch.
		 */
		private boolean isUser = false;
		// 自定义控件集合
		private viewHolder holder;
		private Context c;
		private List<String> TypeNameList;
		private List<String> TypeIdList;
		/**
		 * Holds the group's sel values, which findTypeSelIdValue returns and handler uses as the
		 * option key for the second-level fetch.
		 */
		private List<String> TypeIdValueList;
		private LayoutInflater inflater;

		// 初始化
		public ArticleTypeSelOneAdapter(Context c, List<String> TypeNameList,
				List<String> TypeIdList, List<String> TypeIdValueList,String nowSelId) {
			this.c = c;
			this.TypeNameList = TypeNameList;
			this.TypeIdList = TypeIdList;
			this.TypeIdValueList = TypeIdValueList;
			this.nowSelId = nowSelId;
			inflater = LayoutInflater.from(c);
		}

		// 元素个数
		public int getCount() {
			return TypeNameList.size();
		}

		// 获取集合中的数据
		public Object getItem(int position) {
			return TypeNameList.get(position);
		}

		// 获得集合元素的id
		public long getItemId(int position) {
			return Long.valueOf(findTypeSelId(TypeNameList.get(position)));
		}
		
		private String findTypeSelId(String lable) {
			int selInt=0;
			for(int i=0;i<TypeNameList.size();i++){
				if(TypeNameList.get(i).equals(lable)){
					selInt=i;
					break;
				}
			}
			
			return TypeIdList.get(selInt);
		}
		private String findTypeSelIdValue(String lable) {
			int selInt=0;
			for(int i=0;i<TypeNameList.size();i++){
				if(TypeNameList.get(i).equals(lable)){
					selInt=i;
					break;
				}
			}
			
			return TypeIdValueList.get(selInt);
		}
		
		/**
		 * Reads the activity's arry_now lists with an index from this adapter's TypeNameList,
		 * which matches because every construction passes lists from the same group as arry_now.
		 */
		private String findNewsTypeSel(String lable) {
			int selInt=0;
			for(int i=0;i<TypeNameList.size();i++){
				if(TypeNameList.get(i).equals(lable)){
					selInt=i;
					break;
				}
			}
			
			return arry_now_newstype_sel_list.get(selInt);
		}
		private String findBaseTypeSel(String lable) {
			int selInt=0;
			for(int i=0;i<TypeNameList.size();i++){
				if(TypeNameList.get(i).equals(lable)){
					selInt=i;
					break;
				}
			}
			
		    return arry_now_basetype_sel_list.get(selInt);
		}
		
		private String findBaseTypeaSel(String lable) {
			int selInt=0;
			for(int i=0;i<TypeNameList.size();i++){
				if(TypeNameList.get(i).equals(lable)){
					selInt=i;
					break;
				}
			}
					
		    return arry_now_basetypea_sel_list.get(selInt);
		}

		public class viewHolder {
			public TextView nameTxt;
			public ImageView selectImageView;
		}

		// 填充集合数据
		@SuppressWarnings("unchecked")
		public View getView(final int position, View convertView, ViewGroup parent) {
			// 初始化自定义控件类
			holder = new viewHolder();

			if (convertView == null) {
				// 获取渲染器
				convertView = inflater.inflate(R.layout.articletype_item_list, null);
				// 讲渲染器中的控件添加到自定义中，方便使用
				holder.nameTxt = (TextView) convertView.findViewById(R.id.news_title_text);
				holder.selectImageView = (ImageView) convertView.findViewById(R.id.news_title_imageView);
				convertView.setTag(holder);
				// Runs only when a row view is newly inflated. The == check matches when both are
				// the same String object, as with the literal "0" passed in and the literals in
				// the id arrays, or a typeId taken from those same lists by handlerNow.
				if(!isUser && nowSelId==findTypeSelId(TypeNameList.get(position))){
					isUser = true;
					holder.selectImageView.setVisibility(View.VISIBLE);
					holder.nameTxt.setTextColor(myContext.getResources().getColor(R.color.mx_default_mored));
					// A sel value of "0" means the entry has no second level, so nothing is
					// fetched; otherwise handler loads sub-options keyed by this value.
					if(findTypeSelIdValue(TypeNameList.get(position)) != "0"){
						Bundle bundle=new Bundle();  
						bundle.putString("ftypeIdValue", findTypeSelIdValue(TypeNameList.get(position)));
						bundle.putString("newsType", findNewsTypeSel(TypeNameList.get(position)));
						bundle.putString("baseType", findBaseTypeSel(TypeNameList.get(position)));
						Message msg=new Message();
						msg.setData(bundle);
						msg.what=0;
						// Goes to handler, not handlerNow, so what 0 here starts the background
						// fetch instead of rebuilding this adapter.
						handler.sendMessage(msg);
					}
					
				}
			} else {
				// 获取自定义对列表
				holder = (viewHolder) convertView.getTag();
			}

			holder.nameTxt.setText(TypeNameList.get(position));
			
			holder.selectImageView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					toSelType(TypeNameList.get(position),
							findTypeSelId(TypeNameList.get(position)),
							findTypeSelIdValue(TypeNameList.get(position)),
							findNewsTypeSel(TypeNameList.get(position)),
							findBaseTypeSel(TypeNameList.get(position)));
						
				}
				
			});
			holder.nameTxt.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					toSelType(TypeNameList.get(position),
							findTypeSelId(TypeNameList.get(position)),
							findTypeSelIdValue(TypeNameList.get(position)),
							findNewsTypeSel(TypeNameList.get(position)),
							findBaseTypeSel(TypeNameList.get(position)));
						
				}
				
			});
			return convertView;
		}
		
		/**
		 * Always asks handlerNow to rebuild the list around typeId, which highlights the row and
		 * may load its second level. Only entries without a second level can jump directly to
		 * editing.
		 */
		private void toSelType(String enity,String typeId,String typeIdValue,
				                            String newsType,String baseType) {
			holder.selectImageView.setVisibility(View.VISIBLE);
			
			Bundle bundle=new Bundle();  
			bundle.putString("typeId", typeId);
			bundle.putString("typeIdValue", typeIdValue);
			bundle.putString("newsType", newsType);
			bundle.putString("baseType", baseType);
			Message m=new Message();
            m.setData(bundle);
            m.what=0;
            handlerNow.sendMessage(m);
            
            // typeIdValue comes from the sel list, so this is true for the literal "0" entries.
            // Example: fzp "承接摄影作品" has sel "0", baseType "1" and baseTypea "3", so it opens
            // editing with newsType "4". Entries with a "-1" in either base column stay here.
            if(typeIdValue=="0"){
               if(!findBaseTypeSel(enity).equals("-1") && !findBaseTypeaSel(enity).equals("-1")){
                   intoEditRichArticle(c,typeId,findNewsTypeSel(enity),findBaseTypeSel(enity),findBaseTypeaSel(enity));
               }
            }
			
		}
	}
	/**
	 * What 0 comes from ArticleTypeSelOneAdapter.getView and starts the fetch; what 1 is sent back
	 * by the worker thread once the shared lists are filled. newsType and baseType travel through
	 * both messages in the bundle.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg){
			Bundle bundle=msg.getData();
			final String ftypeIdValue=bundle.getString("ftypeIdValue");
			final String newsType=bundle.getString("newsType");
			final String baseType=bundle.getString("baseType");
			switch (msg.what) {
			case 0:
				final CustomProgressDialog dialog = new CustomProgressDialog(activity, "正在加载中", R.anim.frame);
				dialog.show();
				
				new Thread(new Runnable() {
	                @Override
	                public void run() {
		       			// Blocking service call, kept off the main thread. Element 0 of the result
		       			// is used as the ids and element 1 as the labels; the other three
		       			// arguments are passed as fixed strings.
		       			List<List> workList = userService.getSelDateOptions(ftypeIdValue, "1000", "0","");	
		       			workListValue = workList.get(0);
						workListLable = workList.get(1);
	       				typename_data_list = workListLable;
	       				typevalue_data_list = workListValue;
	       				
	       			    Bundle resultBundle=new Bundle();  
	       		    	resultBundle.putString("ftypeIdValue", ftypeIdValue);
	       		    	resultBundle.putString("newsType", newsType);
	       		    	resultBundle.putString("baseType", baseType);
	       				Message msg=new Message();
                        msg.what=1;
	       				msg.setData(resultBundle);
	       				// The handler's own what 1 branch builds the right list on the main
	       				// thread, where Android requires view changes.
	       				handler.sendMessage(msg);
	       				dialog.cancel();
	                }
		        }).start();
				break;
			case 1:
				// Reads the field set by the worker, so the labels and ids shown are those of the
				// most recent fetch.
				if(typename_data_list!=null){
					typeSelAdapter = new ArticleTypeSelAdapter(myContext,
						typename_data_list,
						typevalue_data_list,
						newsType,
						baseType);
					mListView2.setAdapter(typeSelAdapter);
					// Plays the slide-in on the newly set adapter so the sub-options enter from
					// the right.
					scaleTypeList(typeSelAdapter);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
}
