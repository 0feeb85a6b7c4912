package com.welvaRen.api;

import java.util.HashMap;

/**
 * The info map holds a count key with the total number of contacts.
 */
public interface IInviteContactPeopleCallBack {
		
	/*  
	 * 
	 * 查询联系人回调
	 * 
	 * */
	//参数:info 字典保存
	//count:个数(1)	总个数
	void InviteContactPeopleServiceSuccess(HashMap<String, Integer> info); //查询成功
	
}
