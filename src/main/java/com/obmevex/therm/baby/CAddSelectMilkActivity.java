/*
 * Lets the user add a milk, tea or coffee entry with a name and a temperature, then saves it and
 * closes the screen. The "tag" extra read in onCreate picks the title and name label and is stored
 * with the entry. Tapping the back row or back button closes the screen. Tapping the done button
 * runs checkInfo, which validates both fields into one shared CMilkDTO and hands it to
 * CMilkDBHelper.editUserInfo.
 */
package com.obmevex.therm.baby;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevex.bean.CMilkDTO;
import com.obmevex.db.CMilkDBHelper;
import com.obmevex.therm.CBaseActivity;
import com.obmevex.therm.R;

/**
 * 添加奶粉、茶、咖啡
 */
public class CAddSelectMilkActivity extends CBaseActivity implements View.OnClickListener {

    private LinearLayout m_backLl = null;
    private Button m_backBtn = null;
    private TextView m_titleTv = null;
    private Button m_accomplishBtn = null;
    private TextView m_milkNameTv = null;
    private EditText m_milkNameEt = null;
    private EditText m_temValueEt = null;

    private int m_tag = 0;                          // 1/4:奶粉、2/5:茶、其他:咖啡
    /**
     * Created once and reused, so a failed save followed by another tap of done sends the same
     * object again with its fields overwritten.
     */
    private CMilkDTO m_milkDTO = new CMilkDTO();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_add_milk);
        // Must run before findView, because findView reads m_tag to choose the title and label
        // texts.
        getIntentData();
        findView();
        setListener();
    }

    // 获取Intent传递来的数据
    private void getIntentData() {
        Intent intent = getIntent();
        // When the extra is absent the tag defaults to 1, so the screen behaves as the milk
        // variant.
        m_tag = intent.getIntExtra("tag", 1);
    }

    private void findView() {
        m_backLl = (LinearLayout) findViewById(R.id.add_milk_ll_back);
        m_backBtn = (Button) findViewById(R.id.add_milk_btn_back);
        m_titleTv = (TextView) findViewById(R.id.add_milk_tv_title);
        m_accomplishBtn = (Button) findViewById(R.id.add_milk_btn_accomplish);
        m_milkNameTv = (TextView) findViewById(R.id.add_milk_tv_name);
        m_milkNameEt = (EditText) findViewById(R.id.add_milk_et_name);
        m_temValueEt = (EditText) findViewById(R.id.add_milk_et_tem);

        // 1 and 4 (English) get milk, 2 and 5 tea; any other tag gets the coffee title and label.
        if(m_tag == 1 || m_tag == 4) {
            m_titleTv.setText(getResources().getString(R.string.add_select_add_milk));
            m_milkNameTv.setText(getResources().getString(R.string.add_select_milk_name));
        } else if(m_tag == 2 || m_tag == 5) {
            m_titleTv.setText(getResources().getString(R.string.add_select_add_tea));
            m_milkNameTv.setText(getResources().getString(R.string.add_select_tea_name));
        } else {
            m_titleTv.setText(getResources().getString(R.string.add_select_add_coffee));
            m_milkNameTv.setText(getResources().getString(R.string.add_select_coffee_name));
        }
    }

    private void setListener() {
        m_backLl.setOnClickListener(this);
        m_backBtn.setOnClickListener(this);
        m_accomplishBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_milk_ll_back:                     // 退出
            case R.id.add_milk_btn_back:
                finish();
                break;
            case R.id.add_milk_btn_accomplish:              // 完成
                checkInfo();
                break;
            default:
                break;
        }
    }

    /**
     * 数据验证
     */
    private void checkInfo() {
        // 验证名称是否为空
        String milkName = m_milkNameEt.getText().toString().trim();
        // Because the text is trimmed first, a name made only of spaces counts as empty and is
        // rejected here.
        if(milkName == null || milkName.equals("")) {
            Toast.makeText(this, getResources().getString(R.string.add_select_name_not_null), Toast.LENGTH_SHORT).show();
            return;
        }
        // The name is stored before the temperature is checked, so a rejected temperature leaves
        // the name already in the DTO; the next attempt overwrites it.
        m_milkDTO.milkName = milkName;
        // 验证温度是否为空
        String temValue = m_temValueEt.getText().toString().trim();
        if(temValue == null || temValue.equals("")) {
            Toast.makeText(this, getResources().getString(R.string.add_select_tem_not_null), Toast.LENGTH_SHORT).show();
            return;
        }
        // Text that is not a number, such as a lone point, gets the same message as an empty field.
        try {
            m_milkDTO.temValue = Float.parseFloat(temValue);
        } catch (NumberFormatException e) {
            Toast.makeText(this, getResources().getString(R.string.add_select_tem_not_null), Toast.LENGTH_SHORT).show();
            return;
        }
        // The tag is saved as its decimal text, for example tag 5 becomes "5".
        m_milkDTO.tag = m_tag + "";

        // 保存
        CMilkDBHelper milkDBHelper = CMilkDBHelper.getInstance(this);
        // On success the screen closes. On failure it stays open with the entered values, so the
        // user can tap done again.
        boolean isSuccess = milkDBHelper.editUserInfo(m_milkDTO);
        if(isSuccess) {
            Toast.makeText(this, getResources().getString(R.string.add_select_save_success), Toast.LENGTH_SHORT).show();
            this.finish();
        } else {
            Toast.makeText(this, getResources().getString(R.string.add_select_save_fail), Toast.LENGTH_SHORT).show();
        }
    }
}
