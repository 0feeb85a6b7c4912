/*
 * Turns a response map into one error code. A nonzero errorNo is returned as is, and a missing
 * data buffer gives 0x980000. Otherwise the buffer is unpacked and the iRet field of the object's
 * public stResult field decides the code. The initial 0x970000 remains when unpacking returns
 * nonzero or the reflective read throws.
 */
package com.welvaRen.tools;

import com.welvaRen.network.protocol.IPackUnPack;

import java.lang.reflect.Field;
import java.util.HashMap;

public class AJNetworkUtils {

	/**
	 * 解析MCONN返回值
	 * @param retMap 核心系统返回的错误序列
	 * @param unpackedData 解析后的数据结构obj
	 * @return 错误代码
	 */
	public static int ProccessRetMap(HashMap<String, Object> retMap, IPackUnPack unpackedData)
	{
		int errId = 0x970000;
		Integer errNO = (Integer)retMap.get("errorNo");
		String fieldName = "stResult";
		Field f = null;
		if(errNO != null && errNO.intValue() != 0)
		{
			errId = errNO.intValue();
		}
		else
		{
			byte[] buf = (byte[])retMap.get("data");
			if(buf == null)
			{
				errId = 0x980000;
			}	
			else
			{
				int iRet = unpackedData.UnPack(buf);
				if(iRet == 0)
				{
					try {
						f = unpackedData.getClass().getField(fieldName);
						Object result = f.get(unpackedData);
						Field realF = result.getClass().getField("iRet");
						int fieldVal = realF.getInt(result);
						if(fieldVal!=0)
						{
							errId = fieldVal;
							// Negative iRet is clamped to 0 before tagging: iRet -5 yields
							// 0x9a0000 and iRet 3 yields 0x9a0003.
							if(errId < 0)
							{
								errId = 0;
							}								
							errId |= 0x9a0000;
						}
						else
						{
							errId = 0;
						}
					} catch (Exception e) {
						AJLog.e("AJNetworkUtils", "Can not get fileds value");
					}
				}
			}		
		}
		return errId;
	}
}
