/*
 * Second-level list screen: it titles itself from the launching intent and fills its content area
 * with a ListPage for the list id it was given; the back button closes it.
 */
package com.garbelix.ledou.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbelix.ledou.R;
import com.garbelix.ledou.ui.base.BaseActivity;
import com.garbelix.ledou.ui.gz.ListPage;

/**
 * 二级列表页
 * 
 */
public class SublistActivity extends BaseActivity implements OnClickListener {
	private final static String TAG = "SublistActivity";

	private View mBackButton;
	private ListPage mListPage;

	@Override
	public byte activityId() {
		return 6;
	}

	@Override
	public void create(Bundle savedInstanceState) {
		setContentView(R.layout.classify_sublist);

		// The launching intent must carry extras with listId and listTitle; getExtras returns null
		// when there are none, and a missing key gives a null id or title.
		Bundle extras = getIntent().getExtras();
		String listId = extras.getString("listId");

		TextView classifyName = (TextView) findViewById(R.id.classify_name);
		classifyName.setText(getIntent().getExtras().getString("listTitle"));

		LinearLayout subList = (LinearLayout) findViewById(R.id.classify_sublist_content);
		mListPage = new ListPage(this, "1009", listId, (byte) 3);
		subList.addView(mListPage, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		mBackButton = findViewById(R.id.list_back);
		mBackButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mBackButton) {
			finish();
		} 
	}
}
