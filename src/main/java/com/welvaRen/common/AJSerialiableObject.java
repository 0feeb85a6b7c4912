/*
 * Base class for objects saved to and loaded from a per-game Resources folder on external storage.
 * Subclasses choose the file name by overriding GetSavedName, and AJObjectSerialize does the
 * conversion.
 */
package com.welvaRen.common;

import com.welvaRen.AppleJuice;
import com.welvaRen.tools.AJObjectSerialize;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class AJSerialiableObject {
	
	protected String GetSavedName(){
		return "";
	}
	
	public boolean Save(){
		boolean ret = false;
		try {
			String rootStorePath = "/sdcard/appleJuice/" + AppleJuice.GetInstance().m_gameID + "/Resources/";
			File file = new File(rootStorePath);			
			if(!file.exists())
				file.mkdirs(); //创建文件目录
			
			rootStorePath += GetSavedName();
			file = new File(rootStorePath);
			// Opening the stream replaces any earlier content of the file.
			FileOutputStream fos = new FileOutputStream(file);
			
			ret = AJObjectSerialize.Serialize(this, fos);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public static Object Load(String savedName){
		Object ret = null;
		try {
			String rootStorePath = "/sdcard/appleJuice/" + AppleJuice.GetInstance().m_gameID + "/Resources/";
			String filePath = rootStorePath + savedName;
			
			File rootFile = new File(rootStorePath);
			File saveFile = new File(filePath);
			if(!rootFile.exists())
				rootFile.mkdirs();
			// A missing file is created empty, so a first Load reads an empty file; any exception
			// is caught and null is returned.
			if(!saveFile.exists())
				saveFile.createNewFile();
				
			FileInputStream fis = new FileInputStream(saveFile);			
			ret = AJObjectSerialize.Deserialize(fis);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
