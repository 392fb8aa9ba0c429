/*
 * Activity that shows the activity_screen layout and keeps the launching intent's EXTRA_ID integer
 * in id, which is 0 when the extra is missing.
 */
package com.zendavik.linuxcontrolcenterbase.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zendavik.linuxcontrolcenterbase.R;

public class ScreenActivity extends AppCompatActivity
{
	public static final String EXTRA_ID = "EXTRA_ID";
	public int id = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		id = getIntent().getIntExtra(EXTRA_ID, 0);

		setContentView(R.layout.activity_screen);
	}
}
