/*
 * Inflates the banner layout into a view of the given size, kept GONE. On Request it asks the ad
 * server for the orders of its location, using the current user and the game. Each order with at
 * least one resource gets an ImageView, and AJImageTools is handed that view together with the
 * banner, the root layout, the flipper, the order's link and its first resource's URL. With more
 * than one order the flipper rotates every five seconds. The close icon, shown only when asked
 * for, stops the rotation and detaches the banner from its parent.
 */
package com.welvaRen.customItem;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.welvaRen.AppleJuice;
import com.welvaRen.network.protocol.TCSADOrderInfo;
import com.welvaRen.network.protocol.TCSADPkg;
import com.welvaRen.network.protocol.TCSADRes;
import com.welvaRen.network.requests.AJBannerRequest;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.tools.AJImageTools;
import com.welvaRen.tools.AJTools;

import java.util.HashMap;

/**
 * Banner of one ad location (layout aj_adbanner): asks the ad server for the location's orders
 * (cmd 30001) and flips through their pictures; hidden until a picture has loaded.
 */
public class AJBannerView extends LinearLayout {

	private Activity m_activity;
	private long m_gameId;
	private long m_locId;
	private View m_rootLayout;
	private ViewFlipper m_flipper;

	public AJBannerView(Context context, Activity activity, int width, int height, long gameId, long locId,
			int animationMode, boolean showCancel) {
		super(context);
		m_activity = activity;
		m_gameId = gameId;
		m_locId = locId;
		// Inflated with no parent and added below with the requested width and height, which
		// replace the layout's own root size.
		View view = LayoutInflater.from(context).inflate(AJTools.GetLayoutByName("aj_adbanner"), null);
		m_rootLayout = view.findViewById(AJTools.GetIDByName("aj_banner_rootLayout"));
		m_flipper = (ViewFlipper) view.findViewById(AJTools.GetIDByName("aj_banner_fliper"));
		// Any non-zero mode fades pages in and out; 0 switches pages without animation.
		if (animationMode != 0) {
			m_flipper.setInAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
			m_flipper.setOutAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
		}
		View deleteIcon = view.findViewById(AJTools.GetIDByName("aj_banner_deleteIcon"));
		deleteIcon.setVisibility(showCancel ? View.VISIBLE : View.GONE);
		deleteIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeBanner();
			}
		});
		addView(view, new LayoutParams(width, height));
		// Starts GONE so that an empty banner takes no room in the host layout.
		setVisibility(View.GONE);
	}

	public long getLocId() {
		return m_locId;
	}

	public void Request() {
		// The answer comes back through HandleOrders.
		AJBannerRequest.RequestADOrderInfo(AppleJuice.GetInstance().m_Uin, m_gameId, 0, m_locId,
				new IRequestCallBack() {
					@Override
					public void RequestFinished(HashMap<String, Object> retMap) {
						HandleOrders(retMap);
					}
				});
	}

	private void HandleOrders(HashMap<String, Object> retMap) {
		Object data = retMap.get("data");
		// An answer without a TCSADPkg in data is ignored, and the banner stays as it was.
		if (!(data instanceof TCSADPkg)) {
			return;
		}
		TCSADRes res = new TCSADRes();
		// Gives up on an unpack error, a missing or non-zero server result, or no order list;
		// nothing is added then.
		if (res.UnPack(((TCSADPkg) data).stBody.szData) != 0 || res.stResult == null || res.stResult.iRet != 0
				|| res.astOrderInfo == null) {
			return;
		}
		for (int i = 0; i < res.astOrderInfo.length; i++) {
			TCSADOrderInfo order = res.astOrderInfo[i];
			// Orders without resources are skipped, and only the first resource of each order is
			// used.
			if (order.astADResourceList == null || order.astADResourceList.length == 0) {
				continue;
			}
			AJBannerOrder bannerOrder = new AJBannerOrder();
			// The order id travels with the image download in AJBannerOrder.
			bannerOrder.orderId = order.dwOrderID;
			ImageView imageView = new ImageView(getContext());
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			AJImageTools.getInstance().downLoad(m_activity, this, m_rootLayout, m_flipper, order.szLinkto,
					order.astADResourceList[0].szResourceURL, imageView, bannerOrder);
		}
		// Counts the orders received, not the pictures made: 2 orders, one of them without
		// resources, still start flipping.
		if (res.astOrderInfo.length > 1) {
			// Five seconds per picture, in ms.
			m_flipper.setFlipInterval(5000);
			m_flipper.startFlipping();
		}
	}

	public void closeBanner() {
		m_flipper.stopFlipping();
		setVisibility(View.GONE);
		// A banner that was never added to a ViewGroup is only hidden.
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
	}
}
