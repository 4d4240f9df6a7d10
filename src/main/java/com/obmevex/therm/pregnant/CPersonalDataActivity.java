/*
 * Lets the user enter age, menses days and cycle length, plus a correction value from -3 to 3,
 * then stores them in the private preferences file correction_prf and sends them through the
 * shared CSettingManager. onCreate fills the fields from the stored values. The plus and minus
 * buttons step the correction shown in a text view. The finish button checks the fields, writes
 * them, shows a loading dialog and calls preWomanInfo. The activity observes the manager while
 * resumed, and preWomanInfoReplyCB closes the dialog and finishes the screen when the result is
 * OK.
 */
package com.obmevex.therm.pregnant;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevex.messagemanagers.CSettingManager;
import com.obmevex.messagemanagers.CSettingManagerInterface;
import com.obmevex.therm.CBaseActivity;
import com.obmevex.therm.R;
import com.obmevex.util.WindowDialogUtil;
import com.obmevex.zzframework.SystemRunning;

public class CPersonalDataActivity extends CBaseActivity implements OnClickListener, CSettingManagerInterface{
    private LinearLayout m_backLl = null;
    private Button m_backBtn = null;
    private Button m_accomplishBtn = null;
    private EditText m_ageEt = null;
    private EditText m_mensesEt = null;
    private EditText m_mensesCycleEt = null;
    private Button m_reduceBtn = null;
    private TextView m_correctionTv = null;
    private Button m_addBtn = null;

    /**
     * Values parsed from the edit texts in saveData; they are written to preferences and then
     * passed to initData.
     */
    private int m_age = 0;
    private int m_menses = 0;
    private int m_mensesCycle = 0;
    /**
     * Single shared manager that sends the personal data and answers through the
     * CSettingManagerInterface callbacks below.
     */
    private CSettingManager settingManager = CSettingManager.getInstance();
    /**
     * Loading dialog shown by initData and dismissed in preWomanInfoReplyCB.
     */
    private ProgressDialog m_progressDialog = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_personal_data);
        findView();
        setListener();
    }
    
    @Override
    protected void onResume() {
        // Registers for manager callbacks when the screen comes to the front; onPause unregisters
        // it, so each resume is paired with a removal.
        if (settingManager != null) {
            settingManager.registerObserver(this);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (settingManager != null) {
            settingManager.unregisterObserver(this);
        }
        super.onPause();
    }

    /**
     * Binds the views and fills them from correction_prf. A stored 0 for age, menses or cycle
     * shows as an empty field, so a value never saved and a saved 0 look the same. The correction
     * text is set in every case, with 0 as its default.
     */
    private void findView(){
        m_backLl = (LinearLayout)findViewById(R.id.personal_data_ll_back);
        m_backBtn = (Button)findViewById(R.id.personal_data_btn_back);
        m_accomplishBtn = (Button)findViewById(R.id.personal_data_btn_accomplish);
        m_ageEt = (EditText)findViewById(R.id.personal_data_et_age);
        m_mensesEt = (EditText)findViewById(R.id.personal_data_et_menses);
        m_mensesCycleEt = (EditText)findViewById(R.id.personal_data_et_menses_cycle);
        m_reduceBtn = (Button)findViewById(R.id.personal_data_btn_reduce);
        m_correctionTv = (TextView)findViewById(R.id.personal_data_tv_correction);
        m_addBtn = (Button)findViewById(R.id.personal_data_btn_add);

        SharedPreferences preferences = getSharedPreferences("correction_prf", Context.MODE_PRIVATE);
        int age = preferences.getInt("age", 0);
        int mensesCycle = preferences.getInt("mensesCycle", 0);
        int menses = preferences.getInt("menses", 0);
        int correctionCode = preferences.getInt("correctionCode", 0);
        m_correctionTv.setText(correctionCode + "");
        if (age == 0) {
            m_ageEt.setText("");
        }else {
            m_ageEt.setText(age+"");
        }
        if (menses == 0) {
            m_mensesEt.setText("");
        }else {
            m_mensesEt.setText(menses+"");
        }
        if (mensesCycle == 0) {
            m_mensesCycleEt.setText("");
        }else {
            m_mensesCycleEt.setText(mensesCycle+"");
        }
    }

    private void setListener(){
        m_backLl.setOnClickListener(this);
        m_backBtn.setOnClickListener(this);
        m_accomplishBtn.setOnClickListener(this);
        m_reduceBtn.setOnClickListener(this);
        m_addBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both the back layout and the back button close the screen. The reduce button passes 1
        // and the add button passes 0 to addOrReduce.
        switch (v.getId()) {
        case R.id.personal_data_ll_back:
        case R.id.personal_data_btn_back:
            finish();
            break;
        case R.id.personal_data_btn_accomplish: //完成
            saveData();
            break;
        case R.id.personal_data_btn_reduce://减
            addOrReduce(1);
            break;
        case R.id.personal_data_btn_add://加
            addOrReduce(0);
            break;
        default:
            break;
        }
    }

    /**
     * Reads the correction from the text view, where empty text counts as 0, and steps it. A num
     * of 0 adds one up to 3, and any other num subtracts one down to -3. At a limit the value
     * stays and a toast tells the user; for example, 3 plus gives 3 and the max message, while -2
     * minus gives -3.
     */
    private void addOrReduce(int num) {
        String correction = m_correctionTv.getText().toString().trim();
        int count = 0;
        if (correction == null || correction.equals("")) {
            count = 0;
        }else {
            count = Integer.parseInt(correction);
        }
        if (num == 0) {// 加
            if (count<3) {
                count++;
            }else {
                Toast.makeText(this, R.string.personal_data_max, Toast.LENGTH_SHORT).show();
            }
            m_correctionTv.setText(count+"");
        }else {// 减
            if (count>-3) {
                count--;
            }else {
                Toast.makeText(this, R.string.personal_data_min, Toast.LENGTH_SHORT).show();
            }
            m_correctionTv.setText(count+"");
        }
    }

    /**
     * Checks age, menses days and cycle in that order and stops at the first empty one with its
     * own toast, so nothing is saved or sent until all three are filled. The correction is read
     * back from the text view, because addOrReduce keeps it only there.
     */
    private void saveData(){
        String age = m_ageEt.getText().toString().trim();
        if (age == null || age.equals("")) {
            Toast.makeText(this, R.string.personal_data_please_fill_in_age, Toast.LENGTH_SHORT).show();
            return;
        }else {
            m_age = Integer.parseInt(age);
        }
        String menses = m_mensesEt.getText().toString().trim();
        if (menses == null || menses.equals("")) {
            Toast.makeText(this, R.string.personal_data_please_fill_in_menses_days, Toast.LENGTH_SHORT).show();
            return;
        }else {
            m_menses = Integer.parseInt(menses);
        }
        String mensesCycle = m_mensesCycleEt.getText().toString().trim();
        if (mensesCycle == null || mensesCycle.equals("")) {
            Toast.makeText(this, R.string.personal_data_please_fill_in_menses_cycle, Toast.LENGTH_SHORT).show();
            return;
        }else {
            m_mensesCycle = Integer.parseInt(mensesCycle);
        }
        String correction = m_correctionTv.getText().toString().trim();
        int count = 0;
        if (correction == null || correction.equals("")) {
            count = 0;
        }else {
            count = Integer.parseInt(correction);
        }
        
       //将个人资料和校正值保存到本地
        SharedPreferences settingPreferences = getSharedPreferences("correction_prf", Context.MODE_PRIVATE);
        // commit writes synchronously, so the values are stored before the request starts and
        // findView shows them the next time the screen opens.
        SharedPreferences.Editor editor = settingPreferences.edit();
        editor.putInt("age",m_age);
        editor.putInt("menses",m_menses);
        editor.putInt("mensesCycle",m_mensesCycle);
        editor.putInt("correctionCode",count);
        editor.commit();
        
        // The same values go to the manager; the outcome arrives in preWomanInfoReplyCB.
        initData(m_age, m_menses, m_mensesCycle, count);
    }
    
    /**
     * Registers as observer before sending, shows the loading dialog, and passes the device id
     * from the TelephonyManager of the main activity held by SystemRunning as the phone id for
     * preWomanInfo.
     */
    private void initData(int age,int days,int cycle,int adjust) {
        settingManager.registerObserver(this);
        m_progressDialog = WindowDialogUtil.showLoadingDialog(this);
        TelephonyManager tm = (TelephonyManager) SystemRunning.sharedSystemRunning().getMainActivity().getSystemService(Context.TELEPHONY_SERVICE);
        String phoneid = tm.getDeviceId();
        settingManager.preWomanInfo(phoneid, age, days, cycle, adjust);
    }

    /**
     * Only preWomanInfoReplyCB is used by this screen; this callback and the next two do nothing
     * here.
     */
    @Override
    public void getDeviceCheckReplyCB(String result, String checkCode, String reason) {
    }

    @Override
    public void pregnantRecordReplyCB(String result) {
    }

    @Override
    public void getForecastResultCB(String result, String forecastResult) {
    }

    /**
     * Closes the loading dialog whatever the result. An OK result, compared without case, shows
     * success and closes the screen; anything else shows the failure toast and leaves the entered
     * values in place for another try.
     */
    @Override
    public void preWomanInfoReplyCB(String result) {
        WindowDialogUtil.dismissLoadingDialog(this, m_progressDialog);
        if (result.equalsIgnoreCase("OK")) {
            Toast.makeText(this, R.string.add_select_save_success, Toast.LENGTH_SHORT).show();
            this.finish();
        }else {
            Toast.makeText(this, getString(R.string.add_select_save_fail), Toast.LENGTH_SHORT).show();
        }
    }
    
}
