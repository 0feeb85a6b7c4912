/*
 * Turns balance queries, withdraw requests and withdraw confirmations into network requests, and
 * reports each outcome to one static delegate as a HashMap. The public methods only build
 * requests; every result arrives in a private handler that parses retMap and calls the delegate
 * when one is set. WithdrawBalance is a chain: a balance query, then a pre-withdraw for the full
 * balance. ConfirmWithdraw saves the bill in AJWithdrawSqlite, and its handler reads that record's
 * money type and deletes it only on success. Failures carry errno 1 for a bad response and errno 2
 * for a zero balance.
 */
package com.welvaRen.api;

import com.welvaRen.common.AJWithdrawLog;
import com.welvaRen.db.AJWithdrawSqlite;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIgamePlusGetBalanceRes;
import com.welvaRen.network.protocol.TIgamePlusPreWithdrawRes;
import com.welvaRen.network.protocol.TIgamePlusWithdrawComfirmRes;
import com.welvaRen.network.requests.AJWithdrawRequest;
import com.welvaRen.tools.AJNetworkUtils;

import java.util.HashMap;

public class AJWithdrawService {

	// 定义一个代理
	private static IWithdrawServiceCallBack m_delegate = null;

	/**
	 * Replaces the one delegate shared by every handler; with null, each handler's null check
	 * drops its result silently.
	 */
	public static void SetDelegate(IWithdrawServiceCallBack delegate) {
		m_delegate = delegate;
	}

	//查询余额
	public static void QueryBalance( final long moneyType) {

		// Both ids are sent as zero, so moneyType is the only caller input to the query.
		final long balanceUid = 0;
		final long yyuid = 0;

		AJWithdrawRequest.RequestQueryBalance(balanceUid, yyuid, moneyType,
				new IRequestCallBack() {

					@Override
					public void RequestFinished(HashMap<String, Object> retMap) {
						HandleQueryBalance(retMap);
					}

				});
	}

	//提现
	public static void WithdrawBalance(final long moneyType) {
		final long balanceUid = 0;
		final long yyuid = 0;

		// Same balance request as QueryBalance, but the callback continues into a pre-withdraw
		// whenever the balance is nonzero.
		AJWithdrawRequest.RequestQueryBalance(balanceUid, yyuid, moneyType,
				new IRequestCallBack() {

					@Override
					public void RequestFinished(HashMap<String, Object> retMap) {
						HandleQueryBalanceForWithdraw(retMap);
					}

				});
	}

	public static void ConfirmWithdraw(final String billNo,
			final long money,final long moneyType) {
		final int balanceUid = 1;

		// The callback passes this amount to HandleConfirmWithdraw, which writes it to the confirm
		// log on success.
		final long lMoney = money;

		AJWithdrawRequest.RequestConfirmWithdrawBy(balanceUid, money, billNo,moneyType,
				new IRequestCallBack() {

					@Override
					public void RequestFinished(HashMap<String, Object> retMap) {
						HandleConfirmWithdraw(retMap, lMoney);
					}

				});
		// HandleConfirmWithdraw looks up this bill's money type by bill number and deletes the
		// record only when the confirm succeeds, so a failed confirm leaves the bill saved.
		AJWithdrawSqlite.GetInstance().SaveBill(billNo, money,moneyType);
	}

	//#pragma mark 返回的结构化
	@SuppressWarnings({ "static-access" })
	private static void HandleQueryBalance(HashMap<String, Object> retMap) {

		TIgamePlusGetBalanceRes stGetBalanceRes = new TIgamePlusGetBalanceRes();
		// Any nonzero result from ProccessRetMap is reported as errno 1; the actual code is not
		// passed on.
		int ret = AJNetworkUtils.ProccessRetMap(retMap, stGetBalanceRes);
		if (ret != 0) {
			// 信息查询失败
			if (m_delegate != null) {
				HashMap<String, Object> errorInfo = new HashMap<String, Object>();
				errorInfo.put("errno", 1);

				m_delegate.QueryBalanceFailed(errorInfo);
			}

		} else {
			// 通知代理 查询成功
			if (m_delegate != null) {

				HashMap<String, Object> info = new HashMap<String, Object>();
				// Success keys are balance and moneyType, taken from the parsed response.
				info.put("balance", stGetBalanceRes.dwBalance);
				info.put("moneyType", stGetBalanceRes.dwMoneyType);
				

				m_delegate.QueryBalanceSuccess(info);
			}

		}

	}

	private static void HandleQueryBalanceForWithdraw(
			HashMap<String, Object> retMap) {

		TIgamePlusGetBalanceRes stGetBalanceRes = new TIgamePlusGetBalanceRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, stGetBalanceRes);
		if (ret != 0) {
			// 信息查询失败
			if (m_delegate != null) {

				HashMap<String, Object> errorInfo = new HashMap<String, Object>();
				errorInfo.put("errno", 1);

				m_delegate.QueryBalanceFailed(errorInfo);
			}
		} else if (stGetBalanceRes.dwBalance == 0) {
			// 余额为0
			if (m_delegate != null) {

				// A zero balance goes to QueryBalanceFailed with errno 2, not to the withdraw
				// callbacks, and no withdraw is requested.
				HashMap<String, Object> errorInfo = new HashMap<String, Object>();
				errorInfo.put("errno", 2);

				m_delegate.QueryBalanceFailed(errorInfo);
			}
		} else {
			// 发起提现
			final long balance = stGetBalanceRes.dwBalance;

			// The whole balance is requested; balance is captured so the result handler can log
			// the amount that was asked for.
			AJWithdrawRequest.RequestPreWithdraw(stGetBalanceRes.dwBalance,
					"AppleJuice Get Balance",stGetBalanceRes.dwMoneyType, new IRequestCallBack() {

						@Override
						public void RequestFinished(
								HashMap<String, Object> retMap) {
							HandleWithdrawBalance(retMap, balance);

						}
					});

		}

	}

	private static void HandleWithdrawBalance(HashMap<String, Object> retMap,
			long balance) {

		TIgamePlusPreWithdrawRes stPreWithdrawRes = new TIgamePlusPreWithdrawRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, stPreWithdrawRes);

		// The log is written before ret is checked, so both failed and successful withdraws are
		// recorded with the requested balance.
		AJWithdrawLog.ReportWithdrawLog(stPreWithdrawRes.dwMoneyType,balance, ret,
				stPreWithdrawRes.szBillNo, stPreWithdrawRes.dwAmt);

		if (ret != 0) {

			// 通知代理 提现失败
			if (m_delegate != null) {
				HashMap<String, Object> errorInfo = new HashMap<String, Object>();
				errorInfo.put("errno", 1);
				m_delegate.WithdrawBalanceFailed(errorInfo);
			}
		} else {

			// 通知代理 提现成功
			if (m_delegate != null) {
				HashMap<String, Object> info = new HashMap<String, Object>();
				// These three keys match the arguments ConfirmWithdraw takes.
				info.put("billNo", stPreWithdrawRes.szBillNo);
				info.put("money", stPreWithdrawRes.dwAmt);
				info.put("moneyType",stPreWithdrawRes.dwMoneyType);

				m_delegate.WithdrawBalanceSuccess(info);
			}
		}
	}

	private static void HandleConfirmWithdraw(HashMap<String, Object> retMap,
			long money) {

		TIgamePlusWithdrawComfirmRes stWithdrawComfirmRes = new TIgamePlusWithdrawComfirmRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, stWithdrawComfirmRes);

		if (ret != 0) {
			// On failure the confirm log gets placeholder values: money type -1, amount 0 and an
			// empty bill number.
			AJWithdrawLog.ReportConfirmLog(-1, 0, ret, "");
			// 通知代理 领取失败

			if (m_delegate != null) {
				HashMap<String, Object> errorInfo = new HashMap<String, Object>();
				errorInfo.put("errno", 1);
				
				m_delegate.ConfirmWithdrawFailed(errorInfo);
			}

		} else {

			// The money type comes from the saved bill, found by the response's bill number, and
			// must be read before DeleteBill removes that record.
			AJWithdrawLog.ReportConfirmLog(AJWithdrawSqlite.GetInstance().GetMoneyType(stWithdrawComfirmRes.szBillNo), money, ret,
					stWithdrawComfirmRes.szBillNo);
			// 已完成提现,删除保存的billNo
			AJWithdrawSqlite.GetInstance().DeleteBill(
					stWithdrawComfirmRes.szBillNo);
			

			// 通知代理 领取成功
			if (m_delegate != null) {
				

				// Success carries no data, so the delegate receives null rather than an empty map.
				m_delegate.ConfirmWithdrawSuccess(null);
			}

		}

	}

}
