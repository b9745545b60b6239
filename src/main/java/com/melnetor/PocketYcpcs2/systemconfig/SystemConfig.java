/*
 * Settings screen with one checkbox that mirrors the "autoupdate" preference as the string "1" or
 * "0", and counts it as on ("1") when nothing is stored. The stored value is loaded into the box
 * in onCreate, and each change is written straight back through setPreference. The title-bar
 * button only finishes the activity.
 */
package com.melnetor.PocketYcpcs2.systemconfig;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melnetor.PocketYcpcs2.MyApplication;
import com.melnetor.PocketYcpcs2.R;
import com.melnetor.util.ui.BaseActivity;

public class SystemConfig extends BaseActivity 
{
  	private static final String TAG = "SystemConfig";
  	
  	private Button m_title_button_01 = null;
  	private TextView m_titlename = null;
  	
  	private CheckBox chk_autoupdate;
  	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        MyApplication.getInstance().addActivity(this);
        // Must come before setContentView; setFeatureInt comes after it, using the same 480 height
        // threshold as the home screen.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        
        setContentView( R.layout.sysconfig );
        int layout = 0;
        if(getHeight() >= 480)
        {
        	layout = R.layout.title_bar;
        }
        else
        {
        	layout = R.layout.title_bar_mdpi;
        }
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, layout);
        
        m_title_button_01 = (Button)findViewById(R.id.titlebutton01);
        m_title_button_01.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v)
			{
				finish();
			}
        });
        
        m_titlename = (TextView)findViewById(R.id.TitleName);
        m_titlename.setText("系统设置");
        
        chk_autoupdate = (CheckBox) findViewById(R.id.chk_autoupdate);
        // The listener is attached before setChecked below. If the restored state differs from the
        // layout's initial state, the listener fires and writes the same value back.
        chk_autoupdate.setOnCheckedChangeListener(changeListener);

        // Any stored value other than exactly "1" leaves the box unchecked.
        String autoupdate = getPreference("autoupdate", "1");
        chk_autoupdate.setChecked(autoupdate.equals("1"));
    }
    
	CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Events from any other button are ignored; only chk_autoupdate writes the preference.
            if(buttonView.getId() == R.id.chk_autoupdate)
            {
            	if(isChecked)
            	{
            		setPreference("autoupdate", "1");
            	}
            	else
            	{
            		setPreference("autoupdate", "0");
            	}
            }
        }
    };
}
