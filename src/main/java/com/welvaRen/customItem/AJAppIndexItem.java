/*
 * Builds a row of page-indicator dots, one dot per page, with the current page drawn as selected.
 * The dots go into an inflated layout returned by getView, not into this View itself, so callers
 * place getView() in their own layout. The AttributeSet constructor skips inflation, so getView
 * returns null for views built that way.
 */
package com.welvaRen.customItem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;

public class AJAppIndexItem extends View {

	private View view;
	private Context context;
	private int m_maxAppPage;
	private int m_currentPage;
	private LinearLayout m_linearLayout;

	public AJAppIndexItem(Context _context , int _m_maxAppPage , int _m_currentPage) {
		super(_context);
		context = _context;
		m_maxAppPage = _m_maxAppPage;
		m_currentPage = _m_currentPage;
		setView();
	}

	public AJAppIndexItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void setView(){
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		view = layoutInflater.inflate(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_app_index_item"), null);
		m_linearLayout = (LinearLayout)view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_appIndex_Layout"));
		showImageIndex(m_maxAppPage,m_currentPage);
	}

	private void showImageIndex(int max , int current){
		if(max<1){
			if(current >= max){
				return;
			}
		}

		// For example, max 3 and current 1 give unselected, selected, unselected. A current value
		// outside 0 to max-1 leaves every dot unselected.
		for(int i = 0; i < max; i++){
			ImageView indexImage = new ImageView(context);
			if(i == current){
				indexImage.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_point_selected"));

			}else{
				indexImage.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_point_unselected"));
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// The margins are raw pixels: 5 on the left and 5 on the right of each dot.
			lp.setMargins(5, 0, 5, 0);
			m_linearLayout.addView(indexImage, lp);
		}
	}

	public View getView(){
		return view;
	}

}
