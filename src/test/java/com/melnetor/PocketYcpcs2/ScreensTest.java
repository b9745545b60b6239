package com.melnetor.PocketYcpcs2;

import static org.junit.Assert.*;

import android.widget.GridView;
import android.widget.TextView;

import com.melnetor.PocketYcpcs2.main.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	@Test
	public void mainOpens() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals("盐城物价通", ((TextView) main.findViewById(R.id.TitleName)).getText().toString());
		assertEquals(9, ((GridView) main.findViewById(R.id.gridview)).getAdapter().getCount());
	}
}
