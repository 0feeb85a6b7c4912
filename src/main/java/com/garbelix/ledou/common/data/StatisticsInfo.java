package com.garbelix.ledou.common.data;

/**
 * Plain holder for one error report entry.
 */
public class StatisticsInfo {
	
	public String mId;
	
	public String mDesc;		//A string describe the error
	
	public String mFileUrl;		//log file url
	
	public long  mErrorCode;	//A long-type value denotes the Error code
	
	public String mTime;
	
}
