/*
 * List row that inflates a select item layout with a label and a right icon, where the icon's
 * visibility shows the selected state.
 */
package com.welvaRen.customItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;

public class AJSelectItem extends RelativeLayout{
	private View view;
	private Context m_context;
	private ImageView rightImage;
	private String text;
	private int rightIcon;
	private TextView textView;
	public AJSelectItem(Context context,String _text,int _rightIcon){
		super(context);
		m_context = context;
		text = _text;
		rightIcon = _rightIcon;
		// Called after text and rightIcon are stored, because it reads both when filling the
		// inflated views.
		findViewById();
		RelativeLayout.LayoutParams lp = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		addView(view, lp);
	}
	
	private void findViewById() {
		LayoutInflater layoutInflater = LayoutInflater.from(m_context);
		view = layoutInflater.inflate(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "layout", "aj_select_listitem"), null);
		textView = (TextView)view.findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id", "aj_select_listitem_textView"));
		rightImage = (ImageView)view.findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id", "aj_select_listitem_rightImageIcon"));
		// A null label leaves the layout's own text.
		if (null!=text) {
			textView.setText(text);
		}
		rightImage.setImageResource(rightIcon);
	}
	
	public void setSelectedStatus(boolean status){
		// Unselected uses INVISIBLE rather than GONE, so the icon keeps its space and the label
		// does not shift.
		if (status) {
			rightImage.setVisibility(View.VISIBLE);
		} else {
			rightImage.setVisibility(View.INVISIBLE);
		}
	}
}
