/*
 * Checks the user-info queries of AJUserInfoService and the balance, withdraw and confirm calls of
 * AJWithdrawService against the server's data for the signed-in user. Each callback appends one
 * string to a list and every call waits for its answer, so the list records answers in call order.
 * The withdraw test sets the balance on the server's user record itself and reads it back at the
 * end.
 */
package com.welvaRen.api;

import static com.welvaRen.ui.AJScreenTestSupport.servers;
import static com.welvaRen.ui.AJScreenTestSupport.signIn;
import static com.welvaRen.ui.AJScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import com.welvaRen.AppleJuice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AJUserInfoServiceTest {

	@After
	public void signOut() {
		AJUserInfoService.setDelegate(null);
		AJWithdrawService.SetDelegate(null);
		AppleJuice.GetInstance().Logout();
	}

	/** The game's user-info queries, answered from the server's data for the signed-in user. */
	@Test
	public void userInfoQueries() throws Exception {
		signIn("alice@example.com", "alice-pass");
		final List<String> answers = new ArrayList<String>();
		AJUserInfoService.setDelegate(new IUserInfoServiceCallBack() {
			public void UserInfoServiceSuccess(HashMap<String, Object> info) {
				// The type entry is dropped and the rest copied into a TreeMap, so the printed map
				// has sorted keys and holds only the answer's own value.
				info.remove("type");
				answers.add(new java.util.TreeMap<String, Object>(info).toString());
			}

			public void UserInfoServiceFailure(HashMap<String, Object> info) {
				answers.add("failed " + info);
			}
		});
		// Alice is a vip and no gm
		AJUserInfoService.QueryUserIdentities("vip,gm");
		waitFor(() -> answers.size() == 1);
		AJUserInfoService.GetGameFriendsNum(10001, 1040);
		waitFor(() -> answers.size() == 2);
		AJUserInfoService.GetContinuousLoginDays();
		waitFor(() -> answers.size() == 3);
		AJUserInfoService.QueryHasPlayGame(1042, 10002);
		waitFor(() -> answers.size() == 4);
		AJUserInfoService.QueryHasPlayGame(1042, 10001);
		waitFor(() -> answers.size() == 5);
		// no string to ask with: refused at once
		AJUserInfoService.QueryUserIdentities(null);
		assertEquals("[{identities=vip}, {gameFriendsNum=2}, {contLoginNum=3}, {hasPlayGame=true}, {hasPlayGame=false}, failed null]",
				answers.toString());
	}

	/** Balance, withdrawal of all of it and its confirmation; an empty balance is refused. */
	@Test
	public void withdrawTheBalance() throws Exception {
		signIn("bob@example.com", "bob-pass");
		// the stand-in holds no money of its own: only the test gives Bob a balance
		servers().data.users.get(10002L).balance = 50;
		final List<String> answers = new ArrayList<String>();
		// A one-element array lets the anonymous delegate hand the bill's map out, since a
		// captured local must stay effectively final.
		final HashMap<String, Object>[] bill = new HashMap[1];
		AJWithdrawService.SetDelegate(new IWithdrawServiceCallBack() {
			public void QueryBalanceSuccess(HashMap<String, Object> info) {
				answers.add("balance " + info.get("balance"));
			}

			public void QueryBalanceFailed(HashMap<String, Object> errorInfo) {
				answers.add("query failed " + errorInfo.get("errno"));
			}

			public void WithdrawBalanceSuccess(HashMap<String, Object> info) {
				bill[0] = info;
				answers.add("bill " + info.get("money"));
			}

			public void WithdrawBalanceFailed(HashMap<String, Object> errorInfo) {
				answers.add("withdraw failed");
			}

			public void ConfirmWithdrawSuccess(HashMap<String, Object> info) {
				answers.add("confirmed");
			}

			public void ConfirmWithdrawFailed(HashMap<String, Object> errroInfo) {
				answers.add("confirm failed");
			}
		});
		AJWithdrawService.QueryBalance(1);
		waitFor(() -> answers.size() == 1);
		// a bill the server never issued is not paid
		AJWithdrawService.ConfirmWithdraw("10002-999", 30L, 1);
		waitFor(() -> answers.size() == 2);
		AJWithdrawService.WithdrawBalance(1);
		waitFor(() -> answers.size() == 3);
		// The bill number and amount go back exactly as the withdraw answer gave them.
		AJWithdrawService.ConfirmWithdraw((String) bill[0].get("billNo"), (Long) bill[0].get("money"), 1);
		waitFor(() -> answers.size() == 4);
		// a bill confirmed once is not paid again
		AJWithdrawService.ConfirmWithdraw((String) bill[0].get("billNo"), (Long) bill[0].get("money"), 1);
		waitFor(() -> answers.size() == 5);
		// With the balance now 0, withdrawing again answers through QueryBalanceFailed with errno
		// 2 rather than WithdrawBalanceFailed.
		AJWithdrawService.WithdrawBalance(1);
		waitFor(() -> answers.size() == 6);
		assertEquals("[balance 50, confirm failed, bill 50, confirmed, confirm failed, query failed 2]", answers.toString());
		// The confirmed bill took all 50 from the server's user record.
		assertEquals(0, servers().data.users.get(10002L).balance);
	}
}
