/*
 * Static helpers: download a URL into bytes, read up to four bytes as an int, read an installed
 * package's major.minor version, build hash-named paths, trim temp files, pull a game id from a
 * URL, copy assets to files, convert dp to pixels and compare dotted versions. One group handles
 * hex text: stringTobytes turns each character into its nibble value through chTobyte,
 * compressHalfBytes packs nibbles two per byte, and bytesToString maps nibbles back to characters
 * through byteToch.
 */
package com.garbelix.ledou.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.garbelix.ledou.common.http.HttpUtils;
import com.garbelix.ledou.engine.AppEngine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.List;

public class CommonUtils {

	private static final String TAG = "CommonUtils";
	
	/**
	 * Reads the whole body into memory in 1 KB chunks and returns null if connecting or reading
	 * throws, since the exception is only logged; the finally block disconnects and closes both
	 * streams on every path.
	 */
	public static byte[] getBitmapFromUrl(String imgUrl) {
		byte[] bitmap = null;
		HttpURLConnection conn = null;
		InputStream inputStream = null;
		ByteArrayOutputStream baos = null;
		try {
			conn = HttpUtils.getHttpURLConnection(imgUrl);
			conn.setConnectTimeout(25000);
			conn.setReadTimeout(10000);
			conn.connect();
			inputStream = conn.getInputStream();
			baos = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int len = 0;
			while ((len = inputStream.read(b, 0, 1024)) != -1) {
				baos.write(b, 0, len);
				baos.flush();
			}
			bitmap = baos.toByteArray();
			Logger.d(TAG, "icon bytes.length=" + bitmap.length);
		} catch (Exception e1) {
			e1.printStackTrace();
			try {
				Logger.e(TAG, "download shortcut icon faild and responsecode=" + conn.getResponseCode());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (baos != null) {
				try {
					baos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
		return bitmap;
	}
	
	/**
	 * Bytes are masked with 0xff so a negative byte does not sign-extend over higher bits. With
	 * asc true buf[0] is the lowest byte, otherwise the highest: {0x01, 0x02} gives 0x0201 = 513
	 * or 0x0102 = 258. An empty array gives 0.
	 */
	public static final int getInt(byte[] buf, boolean asc) {
		if (buf == null) {
			throw new IllegalArgumentException("byte array is null!");
		}
		if (buf.length > 4) {
			throw new IllegalArgumentException("byte array size > 4 !");
		}
		int r = 0;
		if (asc) {
			for (int i = buf.length - 1; i >= 0; i--) {
				r <<= 8;
				r |= (buf[i] & 0x00ff);
			}
		} else {
			for (int i = 0; i < buf.length; i++) {
				r <<= 8;
				r |= (buf[i] & 0x00ff);
			}
		}
		return r;
	}
	
	/**
	 * Scans installed packages for sPackage and keeps the first two dotted parts of versionName as
	 * a float, e.g. "3.12.1" becomes 3.12, while "3.2" and "3.20" both give 3.2. Returns -1 if the
	 * package is absent or its name has fewer than two numeric parts.
	 */
	public static float getPackageVersion(Context context, String sPackage)
	{
		float version = -1;
		PackageInfo packageInfo;
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);  
		for(int i=0;i<packages.size();i++)  
		{  
			packageInfo = (PackageInfo) packages.get(i);
			if (sPackage.equals(packageInfo.packageName)) {
				try {
					String verString = packageInfo.versionName;
					Logger.d(TAG, "[getPackageVersion]  versionString is "+verString);
					String[] verArr = verString.split("\\.");
					version = Float.valueOf(verArr[0]+"."+verArr[1]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
		Logger.d(TAG, "[getPackageVersion] version is "+version);
		return version; 
	}
	
	/**
	 * The String hash of sName is appended straight to savePath, so savePath must end with a
	 * separator; a negative hash adds a minus sign. Null or empty sName gives an empty path.
	 */
	public static String getHashSavePath(String savePath,String sName)
	{
		String hashSavePath = "";
		if (null != sName && !"".equals(sName)) {
			hashSavePath = savePath+String.valueOf(sName.hashCode());
		}
		return hashSavePath;
	}
	
	public static String getHashSavePathSuffix(String savePath,String sName)
	{
		String hashSavePath = "";
		if (null != sName && !"".equals(sName)) {
			// The suffix keeps the dot, e.g. "icon.png" keeps ".png"; a name without a dot makes
			// lastIndexOf return -1 and substring throw.
			String suffix = sName.substring(sName.lastIndexOf('.'));
			hashSavePath = savePath+String.valueOf(sName.hashCode())+suffix;
		}
			
		return hashSavePath;
	}
	
	/**
	 * fileSize is in KB: a 2048-byte file with fileSize 2 is deleted and 0 returned, as it is for
	 * a missing file.
	 */
	public static long deleteErrTmpFile(String tmpFile, long fileSize)
	{
		long result = 0;
		File fFp = new File(tmpFile);
		if(fFp != null && fFp.exists())
		{
			// 大小(KB)达到fileSize时删除临时文件,否则返回其当前长度
			if(fFp.length()/1024 >= fileSize)
			{
				fFp.delete();
			}
			else 
				result = fFp.length();
		}
		
		return result;
	}
	
	
	/**
	 * 从url中提取出gameid
	 */
	public static String findGameId(String url){
		Logger.d("Tiny", "[findGameId] url="+url);
		String gameid = null;
		// iGameID= is tried first; with neither key the result is null. "x?iGameID=42&a=1" yields
		// "42".
		if(url.contains("iGameID=")){
			gameid = doFindGmaeId(url, "iGameID=");
		}
		else if(url.contains("gameId=")){
			gameid = doFindGmaeId(url, "gameId=");
		}
		return gameid;
	}
	
	private static String doFindGmaeId(String url, String key){
		String gameID = null;
		String str = url.substring(url.indexOf(key)+key.length());//提取出gameID=后面的字符串
		int endIndex = str.indexOf("&");//获取游戏id所在字符串的结束位置
		if(endIndex==-1){//找不到&, 获取其后的所有字符串
			endIndex = str.length();
		}
		gameID = str.substring(0, endIndex);
		return gameID;
	}

	/**
	 * 获取随机数
	 */
	public static byte getRandomNum(int random)
	{
		byte[] randomNum = new byte[] {
				0, 1, 2, 3,
				4, 5, 6, 7, 
				8, 9, 10, 11,
				12, 13, 14, 15,
		};
		// With random 16 the index is 0..15 and the table returns that same value, which
		// compressHalfBytes uses as a random low nibble.
		int index = (int)(Math.random()*random);
		return randomNum[index];
	}
	
	/**
	 * 根据下标删除字符串中的字符
	 */
	public static String deleteStringCharAt(String inString, int[] index)
	{
		StringBuilder SB = new StringBuilder();
		if (null == SB || null == inString)
			return "";
		SB.append(inString);
		
		// Indices are original positions in ascending order; each deletion shifts later characters
		// left, hence index[i]-i. "abcde" with {1,3}: deleting 1 gives "acde", then 3-1=2 gives
		// "ace".
		for (int i = 0; i < index.length; i++) {
			SB.deleteCharAt(index[i]-i);
		}
		return SB.toString();
	}
	
	public static long getTimeStampMillis()
	{
		Calendar calendar = Calendar.getInstance();
		return calendar.getTimeInMillis();
	}
	
	/**
	 * XOR in place; running it again with the same encoder restores the input.
	 */
	public static void encodeBytesNum(byte[] bImei, byte encoder)
	{
		int length = bImei.length;
		for (int i = 0; i < length; i++) {
			bImei[i] ^= encoder;
		}
	}
	
	/**
	 * Inputs must be 0..15 and outBytes at least half as long; an odd last input byte is dropped.
	 */
	public static void compressHalfBytesSimple(byte[] inBytes, byte[] outBytes)
	{
		int half = inBytes.length/2;
		byte hByte;
		byte lByte;
		
		for (int i = 0; i < half; i++) {
			 hByte = inBytes[i*2];
			 lByte = inBytes[i*2 + 1];
			 outBytes[i] = hByte;
			 outBytes[i] <<= 4;
			 outBytes[i] |= lByte;
		}
	}
	
	/*
	 * 将bytes byte数据向前合并压缩
	 * return 实际压缩后字节长度
	 */
	public static int compressHalfBytes(byte[] bBytes, int bytesLen)
	{
		// Packing in place works because write index i never passes read index 2i. {1,2,3} with
		// length 3: byte 0 becomes 0x12, the odd 3 becomes 0x3 with a random low nibble, and 2 is
		// returned.
		int half = bytesLen/2;
		int tail = bytesLen%2;
		byte hByte;
		byte lByte;
		
		for (int i = 0; i < half; i++) {
			 hByte = bBytes[i*2];
			 lByte = bBytes[i*2 + 1];
			 bBytes[i] = hByte;
			 bBytes[i] <<= 4;
			 bBytes[i] |= lByte;
		}
		
		if(tail == 1){
			bBytes[half] = bBytes[half*2];
			bBytes[half] <<= 4;
			bBytes[half] |= getRandomNum(16);
			half++;
		}
		
		return half;
	}
	
	/**
	 * The result always has length bytes, zero past the text; null or empty text leaves all zeros,
	 * and text longer than length throws.
	 */
	public static byte[] transStrToBytes(String strValue, int length)
	{
		byte[] bBytes = new byte[length];
		
		if (null != bBytes) {
			stringTobytes(strValue, bBytes);
		}
		
		return bBytes;
	}
	
	/**
	 * 0..9 become '0'-'9' and 10..15 'a'-'f', so {1, 10} gives "1a"; other values become char 0.
	 */
	public static String bytesToString(byte[] src)
	{
		StringBuilder SB = new StringBuilder();
		if (null == src || src.length <= 0) {
			return "";
		}else {
			for (int i = 0; i < src.length; i++) {
				SB.append(byteToch(src[i]));
			}
		}
		return SB.toString();
	}

	public static boolean stringTobytes(String src, byte[] dst) {

		if (null == src || "".equals(src) || null == dst) {
			return false;
		}

		byte[] string_byte = src.getBytes();

		for (int i = 0; i < string_byte.length; i++) {
			dst[i] = chTobyte(string_byte[i]);
		}

		return true;
	}

	/**
	 * '0'-'9' map to 0-9 and 'A'-'F' to 10-15, e.g. 'B' gives 11; bytes in no checked range come
	 * back unchanged.
	 */
	public static byte chTobyte(byte ch) {
		byte hex = ch;

		if (ch >= 'A' && ch <= 'F') {
			hex = (byte) (ch - 'A' + 10);
		} else if (ch >= 'a' && ch <= 'z') {
			hex = (byte) (ch - 'a' + 10);
		} else if (ch >= '0' && ch <= '9') {
			hex = (byte) (ch - '0');
		}

		return hex;
	}

	public static char byteToch(byte bByte) {
		char ch = 0;

		if (bByte >= 0xa && bByte <= 0xf) {
			ch = (char) (bByte + (byte) 'a' - 10);
		} else if (bByte <= 0x9 && bByte >= 0) {
			ch = (char) (bByte + (byte) '0');
		}

		return ch;
	}
	
	/**
	 * Adding 0.5 before truncation rounds positive results: 3 dp at density 1.5 is 4.5 + 0.5,
	 * giving 5.
	 */
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
	
	/**
	 * The target is strPath + strFile with no separator added. Returns true when copied or when
	 * the target exists and breplace is false, false if opening or copying throws.
	 */
	public static boolean AssetsOutput(String strFile, String strPath,boolean breplace) {
		String OutPath = strPath + strFile;
		File swfFile = new File(OutPath);
		boolean bResult = false;

		Context context = AppEngine.getInstance().getContext();
		if (!swfFile.exists() || breplace) {
			try {
				InputStream stream = context.getAssets().open(strFile);
				OutputStream fstream = new FileOutputStream(OutPath);
				byte[] bt = new byte[1048576];
				for (;;) {
					int c = stream.read(bt);
					if (c <= 0)
						break;
					fstream.write(bt, 0, c);
				}
				stream.close();
				fstream.close();
				return true;
			} catch (Exception e) {
				Log.d("Assetsoutput", "stream error");
			}
		} else
			bResult = true;
		return bResult;
	}
	
	/**
	 * 将assets中的单个文件复制到指定的完整路径
	 * @param strFile     assets中的文件名
	 * @param strPathFile 目标文件的完整路径
	 * @param breplace    目标已存在时是否覆盖
	 */
	public static boolean AssetsOutput2(String strFile, String strPathFile,boolean breplace) {
		String OutPath = strPathFile;
		File swfFile = new File(OutPath);
		boolean bResult = false;

		Context context = AppEngine.getInstance().getContext();
		Log.d("AssetsOutput2", "file:"+strPathFile);
		if (!swfFile.exists() || breplace) {
			try {
				InputStream stream = context.getAssets().open(strFile);
				OutputStream fstream = new FileOutputStream(OutPath);
				byte[] bt = new byte[1048576];
				for (;;) {
					int c = stream.read(bt);
					if (c <= 0)
						break;
					fstream.write(bt, 0, c);
				}
				stream.close();
				fstream.close();
				Log.d("AssetsOutput2", "file ok,file:"+strPathFile);
				return true;
			} catch (Exception e) {
				Log.d("Assetsoutput", "stream error,file:"+strPathFile);
			}
		} else
			bResult = true;
		return bResult;
	}

	/**
	 * Compares dotted versions part by part as integers, so "2.10" is above "2.9"; a missing part
	 * counts as 0. Returns -1, 0 or 1. A part that is not a number throws NumberFormatException.
	 */
	public static int compareVersion(String a, String b) {
		String[] pa = a.trim().split("\\.");
		String[] pb = b.trim().split("\\.");
		int n = Math.max(pa.length, pb.length);
		for (int i = 0; i < n; i++) {
			int x = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
			int y = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}
}
