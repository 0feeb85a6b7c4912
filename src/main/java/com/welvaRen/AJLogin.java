/*
 * Shows the sign-in form prefilled from AppleJuice's remembered account. It lets the user toggle
 * remember-password and auto-login, pick another saved account, and start authentication through
 * AJWLogin. While a request runs, a loading view covers the form and blocks a second submit until
 * AuthFailed hides it. The two check flags live in this activity until Login copies them into
 * AppleJuice, and AccountSelect and NoAccount are AJAccountsDialog's callbacks.
 */
package com.welvaRen;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welvaRen.customItem.AJAccountsDialog;
import com.welvaRen.customItem.AJLoadingView;
import com.welvaRen.db.AJSQLLite;
import com.welvaRen.network.AJWLogin;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;

import java.util.Vector;

/**
 * The account and password screen of sign-in (started by AJAuthService.LaunchAuthView). A saved
 * account whose password is remembered signs in with its saved ticket while the password field
 * is left as shown.
 */
public class AJLogin extends Activity implements AJAccountsDialog.IAccountSelect {

	// 记住密码时密码框中显示的占位内容
	private static final String SAVED_PASSWORD_MASK = "********";

	private EditText m_accountEdit;
	private EditText m_passwordEdit;
	private ImageView m_rememberPassImage;
	private ImageView m_autoLoginImage;
	private LinearLayout m_loadingLayout;
	private View m_loadingView;
	/**
	 * Mirrors of the two check images; the listeners keep m_autoAuth true only while
	 * m_savePassword is true.
	 */
	private boolean m_savePassword;
	private boolean m_autoAuth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A configured portrait or landscape forces that orientation; any other value keeps the
		// current one and only uses it to pick the matching layout.
		String screenOrientTag = AJUserConfig.getInstance().getOrientation();
		if ("portrait".equals(screenOrientTag)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if ("landscape".equals(screenOrientTag)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			screenOrientTag = AJTools.screenOrient(this);
		}
		setContentView(AJTools.GetLayoutByName("landscape".equals(screenOrientTag) ? "aj_login_landscape"
				: "aj_login_portrait"));
		// Views must be found before ShowAccount fills them and before listeners are attached.
		findViews();
		ShowAccount(AppleJuice.GetInstance().m_account, AppleJuice.GetInstance().m_TGTGT,
				AppleJuice.GetInstance().m_savePassword, AppleJuice.GetInstance().m_autoAuth);
		setListeners();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set on every resume, so the shared reference points at this screen whenever it is in
		// front.
		AJGlobalInfo.currentActivity = this;
	}

	@Override
	public void onStop() {
		super.onStop();
		AppleJuice.GetInstance().CheckApplicationActive();
	}

	private void findViews() {
		m_accountEdit = (EditText) findViewById(AJTools.GetIDByName("aj_login_edit_account"));
		m_passwordEdit = (EditText) findViewById(AJTools.GetIDByName("aj_login_edit_password"));
		m_rememberPassImage = (ImageView) findViewById(AJTools.GetIDByName("aj_login_rememberPassImage"));
		m_autoLoginImage = (ImageView) findViewById(AJTools.GetIDByName("aj_login_autoLoginImage"));
		m_loadingLayout = (LinearLayout) findViewById(AJTools.GetIDByName("aj_login_loadinglayout"));
	}

	private void ShowAccount(String account, byte[] TGTGT, boolean savePassword, boolean autoAuth) {
		m_accountEdit.setText(account == null ? "" : account);
		// The mask is shown only when remember-password is on and a ticket exists to sign in with;
		// otherwise the field starts empty.
		m_passwordEdit.setText(savePassword && TGTGT != null ? SAVED_PASSWORD_MASK : "");
		m_savePassword = savePassword;
		m_autoAuth = autoAuth;
		ShowCheck(m_rememberPassImage, m_savePassword);
		ShowCheck(m_autoLoginImage, m_autoAuth);
	}

	private void ShowCheck(ImageView image, boolean checked) {
		image.setImageResource(AJTools.GetDrawableByName(checked ? "aj_login_checked" : "aj_login_check"));
	}

	private void setListeners() {
		m_rememberPassImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_savePassword = !m_savePassword;
				// 自动登录需要记住密码
				if (!m_savePassword) {
					m_autoAuth = false;
				}
				ShowCheck(m_rememberPassImage, m_savePassword);
				ShowCheck(m_autoLoginImage, m_autoAuth);
			}
		});
		m_autoLoginImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_autoAuth = !m_autoAuth;
				// Turning auto-login on also turns remember-password on, the other half of the
				// same rule.
				if (m_autoAuth) {
					m_savePassword = true;
				}
				ShowCheck(m_rememberPassImage, m_savePassword);
				ShowCheck(m_autoLoginImage, m_autoAuth);
			}
		});
		findViewById(AJTools.GetIDByName("aj_login_ib_expend")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Vector<AJAccountInfo> accounts = AJSQLLite.GetAccounts();
				// With no saved accounts, the button does nothing.
				if (accounts == null || accounts.size() == 0) {
					return;
				}
				new AJAccountsDialog(AJLogin.this, AJTools.reflectResouce(AJGlobalInfo.game_R_className, "style",
						"Transparent"), accounts, m_accountEdit.getText().toString(), AJLogin.this).show();
			}
		});
		findViewById(AJTools.GetIDByName("aj_login_loginImage")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A visible loading layout means a request is under way, so a second tap is
				// ignored.
				if (m_loadingLayout.getVisibility() != View.VISIBLE) {
					Login();
				}
			}
		});
	}

	private void Login() {
		String account = m_accountEdit.getText().toString().trim();
		String password = m_passwordEdit.getText().toString();
		if (account.length() == 0) {
			AJTools.makeText(this, "请输入帐号", Toast.LENGTH_SHORT).show();
			return;
		}
		if (password.length() == 0) {
			AJTools.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		}
		AppleJuice aj = AppleJuice.GetInstance();
		// The saved ticket is used only if the field still shows the mask, the account matches the
		// one the ticket belongs to, and the ticket exists. For example, after changing the
		// account name, the mask text itself is sent as a typed password.
		boolean savedTicket = SAVED_PASSWORD_MASK.equals(password) && account.equals(aj.m_account)
				&& aj.m_TGTGT != null;
		// The check flags reach AppleJuice only here, on a submit that passed both empty-field
		// checks.
		aj.m_savePassword = m_savePassword;
		aj.m_autoAuth = m_autoAuth;
		ShowLoading();
		if (savedTicket) {
			AJWLogin.GetInstance().AuthWithSavedInfo(aj.m_TGTGT);
		} else {
			AJWLogin.GetInstance().AuthWithEmailAccount(account, password);
		}
	}

	private void ShowLoading() {
		// Built on the first attempt and reused by later ones, so the layout never gets a second
		// loading view.
		if (m_loadingView == null) {
			m_loadingView = new AJLoadingView(this, "平台登录中...").getView();
			m_loadingLayout.addView(m_loadingView);
		}
		m_loadingLayout.setVisibility(View.VISIBLE);
	}

	/** Sign-in was refused: the fields can be edited again. */
	public void AuthFailed() {
		m_loadingLayout.setVisibility(View.GONE);
		// Clearing the mask makes the next attempt require a typed password instead of the same
		// saved ticket.
		if (SAVED_PASSWORD_MASK.equals(m_passwordEdit.getText().toString())) {
			m_passwordEdit.setText("");
		}
	}

	@Override
	public void AccountSelect(AJAccountInfo selectedAccount) {
		// AppleJuice is updated first, so Login's comparison against aj.m_account and aj.m_TGTGT
		// matches the chosen account.
		AppleJuice.GetInstance().m_account = selectedAccount.m_account;
		AppleJuice.GetInstance().m_TGTGT = selectedAccount.m_TGTGT;
		ShowAccount(selectedAccount.m_account, selectedAccount.m_TGTGT, selectedAccount.m_savePassword,
				selectedAccount.m_autoAuth);
	}

	@Override
	public void NoAccount() {
		// Leaves an empty form with both checks off.
		ShowAccount(null, null, false, false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While cancelling is not allowed, Back is consumed and nothing happens; otherwise
			// AJWLogin is told first and the default handling finishes the activity.
			if (!AJGlobalInfo.s_canCancel) {
				return true;
			}
			AJWLogin.GetInstance().HandleLoginCancelled();
		}
		return super.onKeyDown(keyCode, event);
	}
}
