/*
 * Lets the signed-in user change their password. On submit the three fields are checked in order,
 * and only when every check passes does modifyPasswd send the old and new passwords, hashed,
 * together with the user id and token read in loadViewLayout. A progress dialog covers the
 * request. A Common result saves the new password to preferences and opens a success dialog whose
 * button closes both the dialog and the screen. Any other result is shown as a toast of its
 * toString text.
 */
package com.alroren.trainer.activity;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alroren.trainer.Engine;
import com.alroren.trainer.R;
import com.alroren.trainer.parser.CommonParser;
import com.alroren.trainer.utils.CommUtil;
import com.alroren.trainer.utils.MD5Util;
import com.alroren.trainer.utils.PreferenceUtil;
import com.alroren.trainer.vo.Common;
import com.alroren.trainer.vo.RequestVo;

import java.util.HashMap;

/**
 * 修改密码
 */
public class ModifyPasswdActivity extends BaseActivity {
    private Engine engine;
    private String userId;
    private String token;
    private ImageView back_img;
    private TextView title_tv;
    private EditText etCurrntPwd;       // 当前密码
    private EditText etNewPwd;          // 新密码
    private EditText etRepeat;          // 再次输入密码
    private Dialog dlalog;

    protected void loadViewLayout() {
        setContentView(R.layout.activity_modify_pwd);

        engine = Engine.getInstance();
        // The user id and token are read once when the layout loads and reused for every submit,
        // so a change to them while this screen is open is not picked up.
        userId = engine.getUserId(ModifyPasswdActivity.this);
        token = engine.getToken(ModifyPasswdActivity.this);
    }

    protected void findViewById() {
        back_img = (ImageView) findViewById(R.id.back_img);
        // The shared title bar's back arrow is made visible here and routed to onClick, which just
        // finishes the activity.
        back_img.setVisibility(View.VISIBLE);
        back_img.setOnClickListener(this);

        title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText(getResources().getString(R.string.modify_password));

        etCurrntPwd = (EditText) findViewById(R.id.et_current_pwd);
        etNewPwd = (EditText) findViewById(R.id.et_new_pwd);
        etRepeat = (EditText) findViewById(R.id.et_new_pwd_repeat);

        Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.btnSubmit:    // 提交
                String currentPwd = etCurrntPwd.getText().toString().trim();    // 当前密码
                String newPwd = etNewPwd.getText().toString().trim();           // 新密码
                String repeat = etRepeat.getText().toString().trim();            // 重复新密码

                // The checks run top to bottom and stop at the first failure, so only one toast
                // shows. For example, a current password of "12345" (5 characters) fails the
                // minimum-length check before the new password is looked at. The current password
                // may be 6 to 18 characters, and the new and repeated ones 6 to 12. Lengths are
                // counted after trim, so surrounding spaces never become part of a password.
                if (TextUtils.isEmpty(currentPwd)) {
                    CommUtil.showToastMessage(context, "当前密码不能为空");
                } else if (currentPwd.length() < 6) {
                    CommUtil.showToastMessage(this, "最小长度为6位");
                } else if (currentPwd.length() > 18) {
                    CommUtil.showToastMessage(this, "最大长度为18位");
                } else if (TextUtils.isEmpty(newPwd)) {
                    CommUtil.showToastMessage(this, "新密码不能为空");
                } else if (newPwd.length() < 6) {
                    CommUtil.showToastMessage(this, "最小长度为6位");
                } else if (newPwd.length() > 12) {
                    CommUtil.showToastMessage(this, "最大长度为12位");
                } else if (TextUtils.isEmpty(repeat)) {
                    CommUtil.showToastMessage(context, "再次输入密码不能为空");
                } else if (repeat.length() < 6) {
                    CommUtil.showToastMessage(this, "最小长度为6位");
                } else if (repeat.length() > 12) {
                    CommUtil.showToastMessage(this, "最大长度为12位");
                } else if (!repeat.equals(newPwd)) {
                    CommUtil.showToastMessage(this, "新密码两次不一致");
                } else {
                    // Reached only when all ten checks have passed.
                    modifyPasswd(currentPwd, newPwd);
                }

                break;
        }

    }

    /**
     * 修改密码
     */
    private void modifyPasswd(String oldPasswd, final String newPasswd) {
        RequestVo vo = new RequestVo();
        vo.requestUrl = "user/modifyPasswd";
        vo.context = this;
        vo.jsonParser = new CommonParser();
        vo.requestDataMap = new HashMap<String, Object>();
        // Both passwords are sent as the string MD5Util.getMD5 returns, not as typed, while userId
        // and token go as stored.
        vo.requestDataMap.put("oldPasswd", MD5Util.getMD5(oldPasswd));
        vo.requestDataMap.put("newPasswd", MD5Util.getMD5(newPasswd));

        vo.requestDataMap.put("userId", userId);
        vo.requestDataMap.put("token", token);

        //显示进度条
        showProgressDialog("正在提交...");
        // Both callbacks close the progress dialog opened just above, so it is closed whichever of
        // them runs.
        super.getDataFromServer(vo, new DataCallback<Object>() {

            @Override
            public void processData(Object paramObject, boolean paramBoolean) {
                closeProgressDialog();
                // A Common instance is taken as success, and anything else, such as an error
                // String, is shown as its toString text.
                if (paramObject instanceof Common) {
                    // The value saved under user_pwd in the private user_info preferences is the
                    // trimmed new password as typed, not the hashed form sent to the server.
                    PreferenceUtil.setPrefString(context,
                            "user_info", Context.MODE_PRIVATE,
                            "user_pwd", newPasswd); // 保存用户密码
                    dialogModifyPwd();
                } else {
                    CommUtil.showToastMessage(context, paramObject.toString());
                }
            }

            @Override
            public void processView() {
                closeProgressDialog();
            }
        });
    }

    @Override
    protected void processLogic() {
    }

    @Override
    protected void setListener() {
    }

    /**
     * 修改成功对话框
     */
    private void dialogModifyPwd() {
        // The dialog is kept in a field so the button's listener below can dismiss it.
        dlalog = new Dialog(ModifyPasswdActivity.this, R.style.MyDialogStyle);
        View view = LayoutInflater.from(ModifyPasswdActivity.this)
                .inflate(R.layout.layout_dialog_modify_pwd, null);
        dlalog.setContentView(view);

        Button btnFinish = (Button) view.findViewById(R.id.btn_finish);
        btnFinish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing first means the dialog's window is closed before its activity
                // finishes.
                if (dlalog != null) {
                    dlalog.dismiss();
                    finish();
                }
            }
        });
        dlalog.show();
    }
}
