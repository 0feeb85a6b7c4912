/*
 * Inflates a list row with a label and a right icon and hands it out through getView. The object
 * itself is a plain View, so callers place the returned view rather than this one.
 */
package com.welvaRen.customItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;

public class AJSimpleListItem extends View {

	private View view;
	private Context context;
	private int rightImageIcon;
	private String showText;

	private TextView aj_listItem_textView;
	private ImageView aj_rightImage;

	public AJSimpleListItem(Context _context, String _showText,
			int _rightImageIcon) {
		super(_context);
		context = _context;
		showText = _showText;
		rightImageIcon = _rightImageIcon;
		findViewById();
		setResource();
	}

	private void findViewById() {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		view = layoutInflater.inflate(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "layout", "aj_simplelistitem"),
				null);
		aj_listItem_textView = (TextView) view.findViewById(AJTools
				.reflectResouce(AJGlobalInfo.game_R_className, "id",
						"aj_simpleListItem_textView"));
		aj_rightImage = (ImageView) view.findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id",
				"aj_simpleListItem_rightImageIcon"));
	}

	private void setResource() {
		// Null views and a null label are skipped. The icon is set as a background, so it
		// stretches to the image view's bounds.
		if (null != aj_listItem_textView && null != showText) {
			aj_listItem_textView.setText(showText);
		}
		if (null != aj_rightImage) {
			aj_rightImage.setBackgroundResource(rightImageIcon);
		}
	}
	
	public View getView(){
		// Returns the inflated row, which has no parent, for the caller to add.
		return view;
	}
}
