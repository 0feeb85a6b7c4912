package com.welvaRen.api;

import java.util.HashMap;

/**
 * Withdraw-flow results. The errorInfo maps carry an errno key, where 1 means the request failed
 * and 2 means the balance is zero.
 */
public interface IWithdrawServiceCallBack {
	
	//查询余额回调 key balance,moneyType
	void QueryBalanceSuccess(HashMap<String, Object> info); //查询成功
	void QueryBalanceFailed(HashMap<String, Object> errorInfo); //查询失败
	//提现回调 key billNo money moneyType
	void WithdrawBalanceSuccess(HashMap<String, Object> info);
	void WithdrawBalanceFailed(HashMap<String, Object> errorInfo); //提现失败
	
	//提现确认回调
	void ConfirmWithdrawSuccess(HashMap<String, Object> info);
	void ConfirmWithdrawFailed(HashMap<String, Object> errroInfo);
}
