/*
 * Shows the home screen as a grid of nine icon-and-label tiles. Most taps open the WebKit screen
 * on a server page, with the saved "username" preference passed as the operator_mobile query
 * parameter. One tile starts a version check: autoUpdate hands a request tagged
 * Constants.CHECK_VERSION to an HttpTask, and the httpHandler field later receives the reply,
 * stores it in Settings.version_name and lets AutoUpdate decide whether to offer the update
 * dialog. Pressing Back asks for confirmation before finishing the activity and calling
 * MyApplication's exit.
 */
package com.melnetor.PocketYcpcs2.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetor.PocketYcpcs2.MyApplication;
import com.melnetor.PocketYcpcs2.R;
import com.melnetor.PocketYcpcs2.autoupdate.AutoUpdate;
import com.melnetor.util.common.Constants;
import com.melnetor.util.common.Settings;
import com.melnetor.util.httptask.HttpHandler;
import com.melnetor.util.httptask.HttpTask;
import com.melnetor.util.ui.BaseActivity;
import com.melnetor.util.ui.WebKit;

import java.util.ArrayList;
import java.util.HashMap;

public class Main extends BaseActivity {

    private static final String TAG = "Main";
    private TextView m_titlename = null;

    /**
     * Built around this activity and passed to every HttpTask created in autoUpdate. A message is
     * acted on only when its arg1 equals Constants.CHECK_VERSION and getResult gives a non-null
     * string. Anything else is dropped after the base class handling, with no message to the user.
     */
    public HttpHandler httpHandler = new HttpHandler(this)
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            String result = getResult(msg);

            // arg1 carries the tag that autoUpdate gave to HttpTask, which ties this reply to the
            // version request. When the result is null, nothing follows the "checking" toast shown
            // earlier.
            if(null != result && Constants.CHECK_VERSION == msg.arg1)
            {
                // Only MSG_SUCCESS is handled. Any other what value falls through the switch
                // without feedback.
                switch(msg.what)
                {
                    case Constants.MSG_SUCCESS:		// 检测新版本
                    {
                        Log.d(TAG, "new Version ="+result);
                        // The reply goes into the static Settings.version_name before AutoUpdate
                        // is constructed, so any code that reads that field, including the
                        // AutoUpdate created next, sees the new value.
                        Settings.version_name = result;

                        AutoUpdate autoUpdate = new AutoUpdate(Main.this);
                        // A true result from checkVersion offers the update dialog. A false result
                        // only shows a short "already the latest version" message.
                        if(autoUpdate.checkVersion())
                        {
                            autoUpdate.showUpdateDialog();
                        }
                        else
                        {
                            Main.this.showShortMessage("当前版本为最新,无需升级！");
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Order matters here. requestWindowFeature must run before setContentView, or Android throws.
     * setFeatureInt must run after it for the custom title layout to take effect.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds this activity to the application-wide list kept by MyApplication, the same object
        // whose exit the quit dialog calls.
        MyApplication.getInstance().addActivity(this);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView( R.layout.main );
        int layout = 0;
        // getHeight comes from BaseActivity. A height of 480 or more uses title_main; for example,
        // a height of 320 falls to title_main_mdpi.
        if(getHeight() >= 480)
        {
            layout = R.layout.title_main;
        }
        else
        {
            layout = R.layout.title_main_mdpi;
        }
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, layout);

        // Looked up only after setFeatureInt has installed the title layout, so the window's title
        // views exist when they are searched.
        m_titlename = (TextView)findViewById(R.id.TitleName);
        Log.d(TAG, "m_titlename="+m_titlename);
        m_titlename.setText("盐城物价通");

        GridView gridview = (GridView) findViewById(R.id.gridview);
        // mImageIds and mImageNames are parallel arrays. Index i gives tile i its icon and label,
        // and the position the click handler switches on is that same index. Reordering one array
        // without the other, or without the click branches, mislabels or misroutes tiles.
        Integer[] mImageIds = {
                R.drawable.cpi,
                R.drawable.dividend_query,
                R.drawable.performance_query,
                R.drawable.insurance_query,
                R.drawable.pjsd,
                R.drawable.insurance_customer,
                R.drawable.zs_icon,
                R.drawable.wireless_city,
                R.drawable.systemupdate_0
        };
        String[] mImageNames = new String[]{"价格指数", "民生价格", "价格舆情", "监测预警", "平价商店", "价格查询", "价格走势", "无线城市", "系统升级"};

        ArrayList<HashMap<String, Object>> menuList = new ArrayList<HashMap<String, Object>>();
        // The loop is bounded by mImageIds.length, so mImageNames needs at least as many entries
        // or an ArrayIndexOutOfBoundsException is thrown.
        for (int i = 0; i < mImageIds.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("ItemImage", mImageIds[i]);
            map.put("ItemText", mImageNames[i]);
            menuList.add(map);
        }

        // The "from" keys must match the keys put into each map above. SimpleAdapter binds the
        // Integer drawable id to the ItemImage view and the String label to ItemText.
        SimpleAdapter saMenuItem = new SimpleAdapter(this, menuList,//数据源
                R.layout.gv_items,//显示布局
                new String[] { "ItemImage", "ItemText" }, //数据源显示内容
                new int[] { R.id.ItemImage, R.id.ItemText });//显示布局中映射控件id

        gridview.setAdapter(saMenuItem);
        // The handler dispatches on position, not id. Each WebKit branch reads the "username"
        // preference (an empty string if it was never saved) and appends it after
        // operator_mobile=. It then passes url, a title and titleFlag "0" as extras. For example,
        // with username abc, tile 3 opens Constants.SERVER_PATH +
        // "wap/jcfxcx!getList.jspa?operator_mobile=abc".
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                                                Intent intent = new Intent();
                                                if(position == 4) {
                                                    intent.setClass(Main.this, WebKit.class);
                                                    SharedPreferences preference = getSharedPreferences("com.melnetor.PocketYcpcs2", MODE_PRIVATE);
                                                    String operator_id = preference.getString("username", "");
                                                    String url = Constants.SERVER_PATH + "wap/pjshop!frame.jspa?operator_mobile=" + operator_id;
                                                    intent.putExtra("url", url);
                                                    intent.putExtra("title", "平价商店");
                                                    intent.putExtra("titleFlag", "0");
                                                    startActivity(intent);
                                                } else if(position == 5){
                                                    intent.setClass(Main.this, WebKit.class);
                                                    SharedPreferences preference = getSharedPreferences("com.melnetor.PocketYcpcs2", MODE_PRIVATE);
                                                    String operator_id = preference.getString("username", "");
                                                    // The path is split across two literals. Joined,
                                                    // they read "wap/wapcollectionplan!frameprice.jspa".
                                                    String url = Constants.SERVER_PATH + "wap/wapcollectionplan!framep" +
                                                            "rice.jspa?operator_mobile=" + operator_id;
                                                    intent.putExtra("url", url);
                                                    intent.putExtra("title", "价格查询");
                                                    intent.putExtra("titleFlag", "0");
                                                    startActivity(intent);
                                                } else if(position == 22){
                                                    intent.setClass(Main.this, WebKit.class);
                                                    SharedPreferences preference = getSharedPreferences("com.melnetor.PocketYcpcs2", MODE_PRIVATE);
                                                    String operator_id = preference.getString("username", "");
                                                    String url = "http://203.0.113.10:8091/ycpcs/wap/wapmessage!list.jspa?operator_mobile=" + operator_id;
                                                    intent.putExtra("url", url);
                                                    intent.putExtra("title", "公告查阅");
                                                    intent.putExtra("titleFlag", "0");
                                                    startActivity(intent);
                                                } else if(position == 6)
                                                {
                                                    intent.setClass(Main.this, WebKit.class);
                                                    SharedPreferences preference = getSharedPreferences("com.melnetor.PocketYcpcs2", MODE_PRIVATE);
                                                    String operator_id = preference.getString("username", "");
                                                    String url = Constants.SERVER_PATH + "wap/wapcollectionplan!framepricetrend.jspa?operator_mobile=" + operator_id;
                                                    intent.putExtra("url", url);
                                                    intent.putExtra("title", "价格走势");
                                                    intent.putExtra("titleFlag", "0");
                                                    // The price trend tile and the price index tile
                                                    // (position 0) are the only branches that also pass
                                                    // LANDSCAPE=true to WebKit.
                                                    intent.putExtra("LANDSCAPE", true);
                                                    startActivity(intent);
                                                } else if(position == 3)
                                                {
                                                    intent.setClass(Main.this, WebKit.class);
                                                    SharedPreferences preference = getSharedPreferences("com.melnetor.PocketYcpcs2", MODE_PRIVATE);
                                                    String operator_id = preference.getString("username", "");
                                                    String url = Constants.SERVER_PATH + "wap/jcfxcx!getList.jspa?operator_mobile=" + operator_id;

                                                    intent.putExtra("url", url);
                                                    intent.putExtra("title", "监测预警");
                                                    intent.putExtra("titleFlag", "0");
                                                    startActivity(intent);
                                                } else if(position == 1)
                                                {
                                                    intent.setClass(Main.this, WebKit.class);
                                                    SharedPreferences preference = getSharedPreferences("com.melnetor.PocketYcpcs2", MODE_PRIVATE);
                                                    String operator_id = preference.getString("username", "");
                                                    String url = Constants.SERVER_PATH + "wap/njt!getList.jspa?operator_mobile=" + operator_id;
                                                    intent.putExtra("url", url);
                                                    intent.putExtra("title", "民生价格");
                                                    intent.putExtra("titleFlag", "0");
                                                    startActivity(intent);
                                                } else if(position == 2) {
                                                    intent.setClass(Main.this, WebKit.class);
                                                    SharedPreferences preference = getSharedPreferences("com.melnetor.PocketYcpcs2", MODE_PRIVATE);
                                                    String operator_id = preference.getString("username", "");
                                                    String url = Constants.SERVER_PATH + "wap/jgyq!getList.jspa?operator_mobile=" + operator_id;
                                                    intent.putExtra("url", url);
                                                    intent.putExtra("title", "价格舆情");
                                                    intent.putExtra("titleFlag", "0");
                                                    startActivity(intent);
                                                } else if(position == 0) {
                                                    intent.setClass(Main.this, WebKit.class);
                                                    SharedPreferences preference = getSharedPreferences("com.melnetor.PocketYcpcs2", MODE_PRIVATE);
                                                    String operator_id = preference.getString("username", "");
                                                    String url = Constants.SERVER_PATH + "wap/wapcollectionplan!cpiframe.jspa?operator_mobile=" + operator_id;
                                                    intent.putExtra("url", url);
                                                    intent.putExtra("title", "价格指数");
                                                    intent.putExtra("titleFlag", "0");
                                                    intent.putExtra("LANDSCAPE", true);
                                                    startActivity(intent);
                                                } else if(position == 29) {
                                                    intent.setClass(Main.this, WebKit.class);
                                                    SharedPreferences preference = getSharedPreferences("com.melnetor.PocketYcpcs2", MODE_PRIVATE);
                                                    String operator_id = preference.getString("username", "");
                                                    String url = "http://203.0.113.10:8091/ycpcs/wap/jrtj!frame.jspa?operator_mobile=" + operator_id;
                                                    intent.putExtra("url", url);
                                                    intent.putExtra("title", "今日特价");
                                                    intent.putExtra("titleFlag", "0");
                                                    startActivity(intent);
                                                } else if(position == 8) {
                                                    // Tile 8 runs the version check in place instead of
                                                    // opening a screen. Its outcome arrives later
                                                    // through httpHandler.
                                                    autoUpdate();
                                                } else if(position == 7) {
                                                    // Tile 7 hands a fixed address to whatever app
                                                    // handles ACTION_VIEW for it. No username is
                                                    // attached, and the page opens outside this app.
                                                    String url = "http://yancheng.wxcs.cn/";
                                                    Intent intent2=new Intent();
                                                    intent2.setAction(Intent.ACTION_VIEW);
                                                    Uri content_url=Uri.parse(url);
                                                    intent2.setData(content_url);
                                                    startActivity(intent2);
                                                } else {
                                                    // Any position without a matching branch gets a
                                                    // "feature not yet available" toast.
                                                    Toast.makeText(Main.this,"该功能尚未开放！",Toast.LENGTH_SHORT).show();

                                                }

                                            }

                                        }
        );

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back event (repeat count 0) opens the quit dialog, so holding the key
        // does not stack dialogs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            dialog();
        }
        // Returns false for every key and never calls the superclass, so no key is reported as
        // consumed here.
        return false;
    }

    /**
     * Builds a two-button confirmation. Confirm dismisses the dialog, finishes this activity and
     * then calls MyApplication.exit; cancel only dismisses the dialog.
     */
    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
        builder.setMessage("确定要退出吗?");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Log.e(TAG, Constants.operator_id);
                Main.this.finish();
                MyApplication.getInstance().exit();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Starts the version check. The relative path goes to HttpTask with the CHECK_VERSION tag that
     * httpHandler tests in arg1; if that tag changes, the reply is ignored. The "checking" toast
     * is shown right after start is called, and the result is handled later in httpHandler.
     */
    public void autoUpdate() {
        String url = "mobile/mobile!getNewVersion2.jspa";

        HttpTask httpTask = new HttpTask(this, url, this.httpHandler, Constants.CHECK_VERSION);
        httpTask.start();
        showShortMessage("检测中...");
    }
}
