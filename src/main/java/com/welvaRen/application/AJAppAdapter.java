/*
 * Shows one page of application entries in a list view. The constructor keeps only the part of the
 * given list that falls on page pageCount. getView fills a recycled row with the app's name and an
 * icon. The icon starts as a shared default bitmap. With update set, it is then downloaded;
 * otherwise it comes from the image cache, then the SD card, and last from a download. A flag on
 * each row holder keeps a row from starting more than one download for the same app.
 */
package com.welvaRen.application;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJImageTools;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJImageCache;

import java.util.ArrayList;

public class AJAppAdapter extends BaseAdapter {

	class AJAppItem{
		ImageView mAppIcon;
		TextView mAppName;
		ImageView mAppUpdateIcon;
		boolean downLoad;//表示是否已去下载此图标
		AJApplicationData downLoadApp;
	};
	
	private int countPerPage;
	private int pageCount ;
	private ArrayList<AJApplicationData> list;
	private Context context;
	private AJImageTools imageTools;
	private boolean update = false;
	private Bitmap defaultBitmap;
	
	public AJAppAdapter(Context _context, int _pageCount, int _countPerPage, ArrayList<AJApplicationData> _list, boolean _update)
	{
		context = _context;
		pageCount = _pageCount;
		countPerPage = _countPerPage;
		imageTools = new AJImageTools();
		list = new ArrayList<AJApplicationData>();
		update = _update;
		
		if (_list != null)
		{
			//直接拿出当前页的所有数据
			for (int i=0; i<_list.size(); i++)
			{
				// Keeps indices from pageCount*countPerPage up to the next page's start; for
				// example page 2 with 5 per page keeps indices 10 to 14, and a page past the end
				// leaves the list empty.
				if (i >= pageCount*countPerPage && i < pageCount*countPerPage+countPerPage)
				{
					list.add(_list.get(i));
				}
			}
		}
	// Loaded once for the adapter and shown on every row until a real icon replaces it.
	defaultBitmap = AJImageCache.GetInstance().LoadImage("aj_gameicon");
	}
  
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AJApplicationData app = list.get(position);
		View v = null;
		AJAppItem appItem = null;
		if (convertView == null)
		{
			v = LayoutInflater.from(context).inflate(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout",
					"aj_app_item"), null);
			appItem = new AJAppItem();
			appItem.mAppIcon = (ImageView)v.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id",
					"aj_appIcon"));
			appItem.mAppUpdateIcon = (ImageView)v.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id",
					"aj_appIcon_updataIcon"));
			appItem.mAppName = (TextView)v.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id",
					"aj_appText"));			
			v.setTag(appItem);
			v.measure(1, 1);
		}
		else
		{
			v = convertView;
			appItem = (AJAppItem)v.getTag();
		}
		appItem.mAppName.setText(app.m_appName);
		// Resets the icon first so a reused row does not keep the previous app's picture while the
		// real one is found or downloaded.
		appItem.mAppIcon.setImageBitmap(defaultBitmap);
		// The downLoad flag lives on the recycled row holder and is cleared whenever the row
		// is reused for a different app.
		if (appItem.downLoadApp != app)
		{
			appItem.downLoad = false;
			appItem.downLoadApp = app;
		}
		// With update set, the icon is downloaded once per row and app without checking the cache
		// or the SD card.
		if (update && appItem.downLoad == false)
		{
			appItem.downLoad = true;
			imageTools.download(appItem.mAppIcon, app.m_iconUrl, (int)app.gameId);
		}else{
			Bitmap bmp = AJImageCache.GetInstance().FetchImage(app.m_iconUrl);
			if (bmp != null)
			{
				//使用缓存中的图片
				appItem.mAppIcon.setImageBitmap(bmp);
			}
			else
			{
				// Falls back to a copy on the SD card found by game id, and caches it under the
				// icon URL so the next bind finds it in the cache.
				bmp = AJImageTools.loadDataInSDCard(app.gameId, 1);
				if (bmp != null)
				{
					//使用SD卡上的图片，并放入缓存
					AJImageCache.GetInstance().StoreImage(app.m_iconUrl, bmp);
					appItem.mAppIcon.setImageBitmap(bmp);
				}
				else
				{
					//没有在SD卡上面找到此图标  从服务器上去下载
					if (appItem.downLoad == false)
					{
						appItem.downLoad = true;
						imageTools.download(appItem.mAppIcon, app.m_iconUrl, (int)app.gameId);
					}
				}
			}
		}
		return v;
	}

}
