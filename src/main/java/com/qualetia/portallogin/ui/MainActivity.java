/*
 * Builds the login screen with a tab bar, fills the form from saved preferences and, on the logon
 * button, checks the input, saves it, shows a progress dialog and starts a worker thread. The
 * worker asks PortalLoginClient for the portal address and status, logs in only when the status is
 * "1", appends Wi-Fi details and posts the text to mHandler. mHandler then dismisses the dialog
 * and writes the text into the result field on the UI thread. strUserName and strPassword are set
 * before the thread starts, and the thread reads only these two fields. When a network is
 * connected, an update check runs one second after creation.
 */
package com.qualetia.portallogin.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qualetia.portallogin.AppContext;
import com.qualetia.portallogin.R;
import com.qualetia.portallogin.net.PortalLoginClient;
import com.qualetia.portallogin.bean.PortalIPBean;
import com.qualetia.portallogin.bean.UserBean;
import com.qualetia.portallogin.util.NetworkUtils;
import com.qualetia.portallogin.util.UpdateManager;
import com.qualetia.portallogin.util.UserPreferences;
import com.qualetia.portallogin.widget.QualeTiaFragmentTabHost;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private Button mLogonButton;

    private EditText mEtUser;
    private EditText mEtPassword;
    private EditText mEtResult;
    private CheckBox mCheckBoxRemember;
    private ProgressDialog mProgressDialog;

    /**
     * These are copied from the form in handleLogin before the worker thread starts, so the thread
     * never reads the EditText views.
     */
    private String strUserName;
    private String strPassword;

    /**
     * Runs on the thread started by handleLogin. Status "1" logs in with the saved name and
     * password, "2" reports that the device is already online, and any other value reports that
     * the network is unusable.
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {

           System.out.println("HomeFragment 开始");
            PortalLoginClient portalLoginClient = new PortalLoginClient();
            PortalIPBean portalIp = portalLoginClient.fetchPortalIp();

            String resultString = null;
            if (portalIp.getStrStatus().equals("1")) {
               // 非正常上网状态时，即为需要上网状态时，去登陆
                resultString = portalLoginClient.login(portalIp.getStrIP(), strUserName, strPassword);

            } else if (portalIp.getStrStatus().equals("2")) {
               // 正常上网状态,return OK
               resultString = "Wifi已经处于正常上网状态！";

            } else {
                        // 非正常状态，返回网络状态不正常
                        resultString = "网络无法上网，请检查线路！";
                    }
                    // Every branch gets the Wi-Fi details appended, so the result field always
                    // shows them after the status text.
                    resultString = resultString+NetworkUtils.getWifiInfo();
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    // This key must match the one read in handleMessage, or the result field is
                    // set to null.
                    bundle.putString("loginMessage", resultString);
                    message.setData(bundle);
                    mHandler.sendMessage(message);
        }
    };

                        // ui thread (主线程) 执行
   private Handler mHandler = new Handler() {

        // The Handler is created in a field initializer while the activity is built on the main
        // thread, so this method runs there and may touch views.
        @Override
        public void handleMessage(Message msg) {
            // 返回的登陆信息绑定到主界面上
            String resultString = msg.getData().getString("loginMessage");
            // This relies on showProgressDialog having set mProgressDialog, which handleLogin
            // always does before it starts the thread.
            hideProgressDialog();

            mEtResult.setText(resultString);
        }};

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mLogonButton = findViewById(R.id.login_btn_logon);
        mLogonButton.setOnClickListener(this);
        mEtUser = findViewById(R.id.login_edit_username);
        mEtPassword = findViewById(R.id.login_edit_passwd);
        mCheckBoxRemember = findViewById(R.id.login_checkbox_remember);
        mEtResult = findViewById(R.id.login_edit_mark);

        // setup must come before addTab. Each MainTab constant adds one tab in declaration order,
        // tagged with the constant name, with its icon drawn above the title.
        QualeTiaFragmentTabHost tabHost = findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        for (MainTab tab : MainTab.values()) {
            TextView indicator = new TextView(this);
            indicator.setText(tab.getTitleResId());
            indicator.setGravity(Gravity.CENTER);
            indicator.setCompoundDrawablesWithIntrinsicBounds(0, tab.getIconResId(), 0, 0);
            tabHost.addTab(tabHost.newTabSpec(tab.name()).setIndicator(indicator), tab.getFragmentClass(), null);
        }

        // This must run after the findViewById calls, because it writes into those views.
        initialData();

        if (NetworkUtils.isNetworkConnected()) {
            checkUpdate();
        }

    }

    /**
     * 检查更新
     */
    private void checkUpdate() {
        // This Handler uses the main looper, so the update check runs on the UI thread after 1000
        // ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new UpdateManager(MainActivity.this).checkUpdate();
            }
        }, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.login_btn_logon:
                 handleLogin();
                break;
        }
    }

    // 登陆时添加
    private void handleLogin() {
        // checkForLogin returns true when it found a problem, so the login goes ahead only when it
        // returns false.
        if (!checkForLogin()) {
            // 保存好输入的用户名、密码
            strUserName = mEtUser.getText().toString();
            strPassword = mEtPassword.getText().toString();

            // The form is saved whether or not the remember box is ticked. The stored flag decides
            // later, in initialData, whether the form is refilled.
            setPreference();                        // UI输入用户及密码保存到preference

            showProgressDialog();               // 等待条显示，线程处理用户登陆，完成后，在handler 中发送信息，执行hideProgressDialog

            new Thread(mRunnable).start();      // 线程 mRunnable
        }
    }

    // 检查输入信息
    private boolean checkForLogin() {
        // Checks run in this order: network, then account, then password. The first failure shows
        // a toast and makes the method return true.
        if (!NetworkUtils.isNetworkConnected()) {
            Toast.makeText(AppContext.getInstance(), "当前没有可用的网络连接", Toast.LENGTH_LONG).show();

        } else if (mEtUser.length() == 0) {
            Toast.makeText(AppContext.getInstance(), "请输入帐号", Toast.LENGTH_LONG).show();
            mEtUser.requestFocus();

        } else if (mEtPassword.length() == 0) {
            Toast.makeText(AppContext.getInstance(), "请输入密码", Toast.LENGTH_LONG).show();
            mEtPassword.requestFocus();
        } else {
            return false;
        }

        return true;
    }

    // 将输入的用户及密码信息保存起来。
    public void setPreference() {
            // The remember flag is stored along with the name and password and is read back by
            // initialData.
            UserBean userTemp = new UserBean();
        userTemp.setStrUserName(mEtUser.getText().toString());
        userTemp.setStrUserPassword(mEtPassword.getText().toString());
        userTemp.setIsChecked(mCheckBoxRemember.isChecked());

        UserPreferences.saveUser(AppContext.getInstance(), userTemp);
    }

    // 显示进度条
    private void showProgressDialog() {
        // A new dialog is made for each login. Since it can't be cancelled, the only thing that
        // closes it is hideProgressDialog, called from mHandler.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle("提示");
        mProgressDialog.setMessage("正在与服务器通讯，请稍后...");
        mProgressDialog.setCancelable(false);

        mProgressDialog.show();

    }

    private void hideProgressDialog() {
        mProgressDialog.dismiss();

    }

// 程序打开启动需要执行的操作

    public void initialData() {
        // The saved name and password are restored only if the stored remember flag is set.
        // Otherwise the form is cleared.
        UserBean userTemp = UserPreferences.loadUser(AppContext.getInstance());
        if (userTemp.isChecked()) {
            mEtUser.setText(userTemp.getStrUserName());
            mEtPassword.setText(userTemp.getStrUserPassword());
            mCheckBoxRemember.setChecked(userTemp.isChecked());

        } else {
            mEtUser.setText("");
            mEtPassword.setText("");
            mCheckBoxRemember.setChecked(false);
        }

        // This note is set no matter what was restored and is replaced by the first login result.
        if (!NetworkUtils.isWifiConnected()) {
            mEtResult.setText("当前Wifi没有连接！");
        }

    }
}
