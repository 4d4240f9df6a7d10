/*
 * Shows the rows of "table_milk" filtered by a numeric tag from the caller, and returns the tapped
 * row to the caller. The tag is read once in onCreate and picks both the title and the query. A
 * footer row opens CAddSelectMilkActivity with the same tag. The list is queried again on every
 * resume, and tapping a row returns it as a serializable "CMilkDTO" extra with RESULT_OK before
 * finishing.
 */
package com.obmevex.therm.baby;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevex.adapter.CMilkAdapter;
import com.obmevex.bean.CMilkDTO;
import com.obmevex.db.CMilkDBHelper;
import com.obmevex.therm.CBaseActivity;
import com.obmevex.therm.R;
import com.obmevex.util.CAppManager;

import java.util.ArrayList;

public class CSelectMilkActivity extends CBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	// 返回按钮区
	private LinearLayout m_backLl = null;
	private Button m_backBtn = null;
	// 标题区
	private TextView m_titleTv = null;
	// 主页按钮区
	private LinearLayout m_homeLl = null;
	private Button m_homeBtn = null;

	// 列表区
	private ListView m_listLv = null;

	/**
	 * The footer row is built in createFooterButton and has its own click listener rather than
	 * going through onItemClick.
	 */
	private View addItem = null;

	// 属性区
	private int m_tag = 0;// 为区分是选择牛奶 还是茶 还是咖啡


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_select_milk);
		// getIntentData must run before findView, because findView chooses the title from m_tag.
		getIntentData();
		findView();
		setListener();
	}


	@Override
	protected void onResume() {
		super.onResume();
		setAdapter(getMilkList());
	}


	/**
	 * 获取意图数据
	 */
	private void getIntentData(){
		Intent intent = getIntent();
		// A missing extra gives 1, which selects the milk title and query.
		m_tag = intent.getIntExtra("tag", 1);
	}

	/**
	 * 初始化控件
	 */
	private void findView(){
		// 返回
		m_backLl = (LinearLayout)findViewById(R.id.select_milk_ll_back);
		m_backBtn = (Button)findViewById(R.id.select_milk_btn_back);
		// 标题区
		m_titleTv = (TextView)findViewById(R.id.select_milk_tv_title);
		// 主页
		m_homeLl = (LinearLayout)findViewById(R.id.select_milk_ll_home);
		m_homeBtn = (Button)findViewById(R.id.select_milk_btn_home);
		// 列表部分
		m_listLv = (ListView)findViewById(R.id.select_milk_lv_list);
		// 向footer里添加按钮
		createFooterButton();
		// Tags 1 and 4 share the milk title and tags 2 and 5 share the tea title; 3 and any other
		// value get the coffee title.
		if (m_tag == 1) {
			m_titleTv.setText(getResources().getString(R.string.select_reconstituted_milk));
		} else if (m_tag == 2) {
			m_titleTv.setText(getResources().getString(R.string.select_tea_select));
		} else if (m_tag == 3) {
			m_titleTv.setText(getResources().getString(R.string.select_coffee_select));
		} else if (m_tag == 4) {
			m_titleTv.setText(getResources().getString(R.string.select_reconstituted_milk));
		} else if (m_tag == 5) {
			m_titleTv.setText(getResources().getString(R.string.select_tea_select));
		} else {
			m_titleTv.setText(getResources().getString(R.string.select_coffee_select));
		}
	}

	/**
	 * 向listview底部 添加一个按钮
	 */
	private void createFooterButton(){
		//从资源文件中将一个布局文件创建成一个View
		addItem = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.layout_milk_list_add, null);
		//添加footerView
		m_listLv.addFooterView(addItem);
	}


	/**
	 * 为控件添加监听器
	 */
	private void setListener(){
		m_backLl.setOnClickListener(this);
		m_backBtn.setOnClickListener(this);
		m_titleTv.setOnClickListener(this);
		m_homeLl.setOnClickListener(this);
		m_homeBtn.setOnClickListener(this);
		m_listLv.setOnItemClickListener(this);
		addItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 此处为添加的点击事件
				Intent intent = new Intent(CSelectMilkActivity.this, CAddSelectMilkActivity.class);
				// The add screen receives the current tag unchanged.
				intent.putExtra("tag", m_tag);
				startActivity(intent);
			}
		});
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.select_milk_ll_back:
		case R.id.select_milk_btn_back:
			finish();
			break;
		case R.id.select_milk_ll_home:
		case R.id.select_milk_btn_home:
			CAppManager.getAppManager().finishActivity();
			CAppManager.getAppManager().finishActivity();
			break;
		}
	}


	/**
	 * 获取列表数据
	 * @return
	 */
	private ArrayList<CMilkDTO> getMilkList(){
		CMilkDBHelper db = CMilkDBHelper.getInstance(this);
		// The tag is passed as its decimal string, so 4 becomes "4".
		return db.selectAllRecord("table_milk", m_tag+"");
	}


	/**
	 * 设置 adapter 参数方法
	 * @param list
	 */
	private void setAdapter(ArrayList<CMilkDTO> list){
		CMilkAdapter adapter = new CMilkAdapter(this, list);
		m_listLv.setAdapter(adapter);
	}


	/**
	 * 获取点击的选项内容
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CMilkDTO value = (CMilkDTO)parent.getItemAtPosition(position);

		// The intent that started this activity is reused as the result, so it still carries the
		// "tag" extra alongside the chosen entry.
		Intent intent = getIntent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("CMilkDTO", value);
		//添加数据
		intent.putExtras(bundle);
		setResult(RESULT_OK,intent);
		finish();
	}

}
