/*
 * Lists the accounts stored in the user_info table and lets the user make one the active session,
 * add one through LoginActivity, or delete one in an edit mode. create wires up the list, the
 * footer and the buttons, then refreshView reloads mList from the table and redraws it;
 * onNewIntent repeats that reload. The modify button flips isMofiy, which LoginAdapter reads on
 * every getView to show either delete buttons or a mark on the account whose sid matches the
 * engine's current one. Picking a row stores its sid both in AppEngine and in preferences under
 * SID before the next screen starts.
 */
package com.garbelix.ledou.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbelix.ledou.R;
import com.garbelix.ledou.common.data.UserInfo;
import com.garbelix.ledou.db.DBManager;
import com.garbelix.ledou.db.UserInfoTableManager;
import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.engine.statistics.StatisticsManager;
import com.garbelix.ledou.ui.LoadingActivity;
import com.garbelix.ledou.ui.base.BaseActivity;
import com.garbelix.ledou.ui.base.MessageBox;
import com.garbelix.ledou.ui.base.MessageBoxHandler;
import com.garbelix.ledou.ui.gz.GameZoneActivity;
import com.garbelix.ledou.utils.BitmapUtils;
import com.garbelix.ledou.utils.LauncherUtil;
import com.garbelix.ledou.utils.Logger;
import com.garbelix.ledou.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class AccountManagerActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Intent extra key. A non-zero int under it makes a row tap continue to LoadingActivity with
	 * that id instead of the game zone.
	 */
	public static final String PARAM_GAMEID = "param_gameid";
	/**
	 * Zero when the extra is absent, which selects the plain account-switch path in onItemClick.
	 */
	private int jumpGameId;

	/**
	 * Backs LoginAdapter. refreshView replaces it wholesale, and a confirmed delete shrinks it in
	 * place, so list positions index straight into it.
	 */
	private List<UserInfo> mList = new ArrayList<UserInfo>();
	private ListView mListView;
	private UserInfoTableManager userDB;

	private View backButton;
	private ImageView modifyButton;
	/**
	 * Edit-mode flag: true shows a delete button on every row, false marks the row that holds the
	 * current sid.
	 */
	private boolean isMofiy;

	private LoginAdapter mAdapter;

	private ImageView footerLine;
	private View footerView;

	@Override
	public void create(Bundle savedInstanceState) {
		setContentView(R.layout.account_manager);
		jumpGameId = getIntent().getIntExtra(PARAM_GAMEID, 0);
		DBManager dbManager = (DBManager) AppEngine.getInstance().getManager(
				(byte) 4);
		userDB = (UserInfoTableManager) dbManager
				.getTableManager("user_info");
		mListView = (ListView) findViewById(R.id.account_list);
		mAdapter = new LoginAdapter();
		footerView = LayoutInflater.from(this).inflate(
				R.layout.account_footer, null);
		footerLine = (ImageView) footerView.findViewById(R.id.footer_line);
		footerView.setOnClickListener(this);
		// Passing false for isSelectable means taps on the footer reach onClick and never
		// onItemClick, so item positions never point at it.
		mListView.addFooterView(footerView, null, false);
		mListView.setAdapter(mAdapter);
		// refreshView uses footerLine and mAdapter, so it has to run after both are set up.
		refreshView();
		mListView.setOnItemClickListener(this);

		backButton = findViewById(R.id.account_back);
		backButton.setOnClickListener(this);
		modifyButton = (ImageView) findViewById(R.id.account_modify);
		isMofiy = false;
		modifyButton.setOnClickListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		refreshView();
	}

	/**
	 * Reloads every stored account and redraws the list. The footer's divider is hidden when the
	 * table is empty, so only the footer itself shows.
	 */
	private void refreshView() {
		mList = userDB.queryAllUserInfo();
		if (mList.size() == 0) {
			footerLine.setVisibility(View.GONE);
		} else {
			footerLine.setVisibility(View.VISIBLE);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public byte activityId() {
		return 8;
	}

	@Override
	public void onClick(View v) {
		if (v == footerView) {
			StatisticsManager sm = (StatisticsManager) AppEngine.getInstance()
					.getManager((byte) 1);
			sm.update("k29");
			// The footer opens LoginActivity so another account can sign in.
			LauncherUtil.startActivity(this, LoginActivity.class);
		} else if (v == backButton) {
			finish();
		} else if (v == modifyButton) {
			// Toggling also swaps the button icon and redraws every row, because getView reads
			// isMofiy for each row.
			isMofiy = !isMofiy;
			if (isMofiy) {
				modifyButton.setImageResource(R.drawable.ok);
			} else {
				modifyButton.setImageResource(R.drawable.modify);
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// finish only marks the activity to close. The code below still runs, and its launches
		// start from this context.
		finish();
		// position matches mList because the footer is the only extra view and it comes after the
		// items.
		UserInfo userInfo = mList.get(position);
		// With a game id, the tapped account always becomes the active sid. LoadingActivity
		// receives the id as a string, so 880 is passed as "880".
		if (jumpGameId != 0) {
			AppEngine.getInstance().setAppSid(userInfo.sid);
			PreferencesUtil.commit("SID", userInfo.sid);
			Bundle bundle = new Bundle();
			bundle.putString(PARAM_GAMEID, String.valueOf(jumpGameId));
			LauncherUtil.startActivity(this, Intent.ACTION_MAIN, bundle,
					LoadingActivity.class);
		} else {
			// Without a game id, tapping the account that is already active only closes this
			// screen. A different sid is stored and then opens GameZoneActivity.
			if (!AppEngine.getInstance().getAppSid().equals(userInfo.sid)) {
				AppEngine.getInstance().setAppSid(userInfo.sid);
				PreferencesUtil.commit("SID", userInfo.sid);
				LauncherUtil.startActivity(this, GameZoneActivity.class);
			}
		}
	}

	private class LoginAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final UserInfo userInfo = mList.get(position);
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(AccountManagerActivity.this)
						.inflate(R.layout.account_item, null);
			}
			// The decoded bitmap is cached on the UserInfo, so stored bytes are decoded once per
			// loaded object. When no bytes are stored, the app icon is used.
			if (userInfo.imgBmp == null) {
				if (userInfo.imgArr != null) {
					userInfo.imgBmp = BitmapUtils.bytesToBimap(userInfo.imgArr);
				} else {
					userInfo.imgBmp = BitmapUtils.resourceToBitmap(
							AccountManagerActivity.this, R.drawable.icon);
				}
			}
			((ImageView) view.findViewById(R.id.account_item_icon))
					.setImageBitmap(userInfo.imgBmp);
			((TextView) view.findViewById(R.id.account_item_nickname))
					.setText(userInfo.nickname);
			((TextView) view.findViewById(R.id.account_item_qq))
					.setText(userInfo.qq);
			ImageView checkImage = (ImageView) view
					.findViewById(R.id.account_item_check);
			Logger.d("Tiny", "isMofiy=" + isMofiy);
			if (isMofiy) {
				checkImage.setImageResource(R.drawable.delete);
				// Each bind creates a new listener that captures this row's userInfo, so a
				// recycled view never deletes the account it showed before.
				checkImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MessageBox.showInfo(AccountManagerActivity.this,
								R.string.sure_del_accout,
								new MessageBoxHandler() {
									@Override
									public void commandHandler() {
										// The table deletes by the qq field, while mList removes
										// by object identity. If the deleted account holds the
										// current sid, the engine logs out.
										userDB.deleteUserInfo(userInfo.qq);
										mList.remove(userInfo);
										mAdapter.notifyDataSetChanged();
										if (userInfo.sid.equals(AppEngine
												.getInstance().getAppSid())) {
											AppEngine.getInstance().appLogout();
										}
									}
								}, null);
					}
				});
			} else {
				Logger.d("Tiny", "userInfo.sid set=" + (userInfo.sid != null));
				Logger.d("Tiny",
						"AppEngine.getInstance().getAppSid() set="
								+ (AppEngine.getInstance().getAppSid() != null));
				// Outside edit mode, only the row whose sid equals the engine's sid gets the check
				// image and other rows are cleared. The listener is set to null so a recycled view
				// drops its delete handler.
				if (userInfo.sid.equals(AppEngine.getInstance().getAppSid())) {
					checkImage.setImageResource(R.drawable.add_ok);
				} else {
					checkImage.setImageDrawable(null);
				}
				checkImage.setOnClickListener(null);
			}
			return view;
		}
	}
}
