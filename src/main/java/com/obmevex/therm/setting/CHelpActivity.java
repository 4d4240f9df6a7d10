/*
 * Shows a list of eight help topic titles taken from string resources and opens CHelpPagerActivity
 * for the tapped one. onCreate builds the title array before setAdapter, which reads it, then
 * binds views and sets listeners. The tapped position is passed as the intent extra that the pager
 * reads to pick its images.
 */
package com.obmevex.therm.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.obmevex.therm.CBaseActivity;
import com.obmevex.therm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CHelpActivity extends CBaseActivity implements OnClickListener, OnItemClickListener{
    private LinearLayout m_backLl = null;
    private Button m_backBtn = null;
    private ListView m_listLv = null;

    /**
     * Titles in list order. The index of each title is the position sent to the pager, so the
     * order must match the topic numbers that CHelpPagerActivity.selectArray expects.
     */
    private String[] helpArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_help);
        helpArray = new String[]{
                getResources().getString(R.string.help_product_installation_method),
                getResources().getString(R.string.help_the_correct_use_of_tips),
                getResources().getString(R.string.help_temperature_measurement_method),
                getResources().getString(R.string.help_nonhuman_temperature_measurement_method),
                getResources().getString(R.string.help_family_health_mode_using_the_method),
                getResources().getString(R.string.help_prediction_model_using_the_method_of_easy_pregnancy),
                getResources().getString(R.string.help_nursery_assistant_mode_using_the_method),
                getResources().getString(R.string.help_using_the_method_of_fever_screening_model)
        };
        findView();
        setListener();
        setAdapter();
    }

    private void findView(){
        m_backLl = (LinearLayout)findViewById(R.id.help_ll_back);
        m_backBtn = (Button)findViewById(R.id.help_btn_back);
        m_listLv = (ListView)findViewById(R.id.help_lv_list);
    }

    private void setListener(){
        m_backLl.setOnClickListener(this);
        m_backBtn.setOnClickListener(this);
        m_listLv.setOnItemClickListener(this);
    }

    /**
     * The back layout and the back button both close the list; other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case  R.id.help_ll_back:
        case R.id.help_btn_back:
            finish();
            break;
        default:
            break;
        }
    }
    /**
     * Wraps each title in a map under the key name, which SimpleAdapter binds to the text view of
     * each list item.
     */
    private void setAdapter() {
        List<Map<String, Object>> contents = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < helpArray.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("name", helpArray[i]);
            contents.add(map);
        }
        SimpleAdapter adapter = new SimpleAdapter(this, contents, R.layout.layout_help_list_item,
                new String[]{"name"}, new int[]{R.id.help_list_item_tv_name});
        m_listLv.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //打开所点击项的帮助页面,position从0开始
        Intent intent = new Intent(CHelpActivity.this,CHelpPagerActivity.class);
        // The key poistion must match the name CHelpPagerActivity passes to getIntExtra, or the
        // pager falls back to topic 0.
        intent.putExtra("poistion", position);
        startActivity(intent);
    }

}
