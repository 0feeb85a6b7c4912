/*
 * A RelativeLayout that wraps one ImageView, shows a placeholder chosen by style, then replaces it
 * with a cached or downloaded image. Loading checks AJImageCache by URL and otherwise asks
 * AJURLService for the image, passing this view as the callback. m_url remembers the last URL
 * requested, so repeated calls are skipped, and m_requestID holds the pending request so
 * StopLoading can cancel it. A download result goes to the image, or to its background when
 * requested, and in "more app" mode it is resized by screen density.
 */
package com.welvaRen.ui.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welvaRen.AppleJuice;
import com.welvaRen.network.AJURLService;
import com.welvaRen.network.AJURLService.UpdateStrategy;
import com.welvaRen.network.IImageRequestCallBack;
import com.welvaRen.tools.AJTools;

public class AJImageView extends RelativeLayout implements
		IImageRequestCallBack {
	private ImageView m_imageView = null;
	private int m_insetSize = 2;
	private String m_url = null;
	/**
	 * URL last shown through SetURL. The load methods keep the current image, rather than showing
	 * the placeholder, while that same URL downloads.
	 */
	private String m_cacheUrl = null;
	/**
	 * -1 means no request is pending.
	 */
	private int m_requestID = -1;
	/**
	 * Styles 0 and 4 use the person head icon as the placeholder, and styles 1 and 2 use the game
	 * icon.
	 */
	private int m_style = 0;
	private boolean m_resultFromBackGround;
	private boolean mIsMoreApp;
	private int mMoreAppWidth;

	private Bitmap m_defaultBitmap = null;

	public AJImageView(Context context) {
		super(context);
		Init();
	}

	/**
	 * Uses a nonzero defaultResId as the background. With isFill the image fills the view;
	 * otherwise it wraps its content and is centered.
	 */
	public AJImageView(Context context, int defaultResId, boolean isFill) {
		super(context);

		m_imageView = new ImageView(getContext());
		if (defaultResId != 0) {
			m_defaultBitmap = BitmapFactory.decodeResource(AppleJuice
					.GetInstance().GetContext().getResources(), defaultResId);
			setBackgroundDrawable(new BitmapDrawable(m_defaultBitmap));
		}
		RelativeLayout.LayoutParams lp;
		if (isFill) {
			lp = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
		} else {
			lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		}
		addView(m_imageView, lp);
	}

	public AJImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes are read with no namespace; when they are missing, the inset stays 2 and the
		// style stays 0.
		m_insetSize = attrs.getAttributeIntValue(null, "insetSize",
				m_insetSize);
		m_style = attrs.getAttributeIntValue(null, "style", m_style);
		Init();
	}

	private void Init() {
		if (m_style == 0 && this.getBackground() == null) {
			m_defaultBitmap = AJImageCache.GetInstance().LoadImage(
					"aj_mainpage_person_headicon");
		}

		m_imageView = new ImageView(getContext());
		RelativeLayout.LayoutParams lp = new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		if (m_style == 0) {
			m_defaultBitmap = AJImageCache.GetInstance().LoadImage(
					"aj_mainpage_person_headicon");
			BitmapDrawable defaultBg = new BitmapDrawable(m_defaultBitmap);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			lp.setMargins(0, 0, 0, 0);
			m_imageView.setLayoutParams(lp);
			addView(m_imageView);
		} else if (m_style == 1) {
			m_defaultBitmap = AJImageCache.GetInstance().LoadImage(
					"aj_gameicon");
			m_imageView.setImageBitmap(m_defaultBitmap);
			addView(m_imageView, lp);
		} else if (m_style == 2) {
			m_defaultBitmap = AJImageCache.GetInstance().LoadImage(
					"aj_gameicon");
			m_imageView.setImageBitmap(m_defaultBitmap);
			addView(m_imageView, lp);
		} else if (m_style == 4) {
			m_defaultBitmap = AJImageCache.GetInstance().LoadImage(
					"aj_mainpage_person_headicon");
			BitmapDrawable defaultBg = new BitmapDrawable(m_defaultBitmap);
			setBackgroundDrawable(defaultBg);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			// In style 4 the head icon becomes the view's background, and the image sits inside it
			// with a 9 pixel bottom margin.
			lp.setMargins(2, 2, 2, 9);
			m_imageView.setLayoutParams(lp);
			addView(m_imageView);
		}

	}

	public void ShowDefault() {

		// Styles 0 and 4 clear the image, leaving any background visible; the other styles show
		// their default bitmap.
		if (m_style == 0 || m_style == 4) {
			m_imageView.setImageBitmap(null);
		} else {
			m_imageView.setImageBitmap(m_defaultBitmap);
		}

	}

	public void ShowBitmap(Bitmap bp) {
		m_imageView.setImageBitmap(bp);
	}

	public void SetFriendURL(String url, long Uin) {
		SetURL(url, Uin, 0);
	}

	public void SetGameURL(String url, long Uin) {
		SetURL(url, Uin, 1);
	}

	/**
	 * Shows an image without any network request: first the memory cache by URL, then
	 * AJURLService's cache by ID and type, otherwise the placeholder.
	 */
	public void SetURL(String url, long id, int imageType) {
		m_cacheUrl = url;
		Bitmap cache = AJImageCache.GetInstance().FetchImage(url);
		if (cache == null) {
			cache = AJURLService.GetInstance().GetCacheBitmap(id, imageType);
		}

		if (cache == null) {
			ShowDefault();
		} else {
			m_imageView.setImageBitmap(cache);
		}
	}

	public void LoadWithURL(String url, boolean needStore) {
		LoadWithURL(url, UpdateStrategy.FORCE_UPDATE, 0L, 0);
	}

	public void LoadWithURL(String url) {
		LoadWithURL(url, UpdateStrategy.FORCE_UPDATE, 0L, 0);
	}

	public void LoadGameWithURL(String url, UpdateStrategy updateStategy,
			long id) {
		LoadWithURL(url, updateStategy, id, 1);
	}

	public void LoadFriendWithURL(String url, UpdateStrategy updateStategy,
			long id) {
		LoadWithURL(url, updateStategy, id, 0);
	}

	public void LoadPersonWithURL(String url, UpdateStrategy updateStategy,
			long id) {
		LoadWithPersonURL(url, updateStategy, id, 4);
	}

	public void LoadNormalPicWithURL(String url, int type) {
		LoadWithURL(url, UpdateStrategy.FORCE_UPDATE, 0L, type);
	}

	/**
	 * Differs from LoadWithURL by passing true to RequestImage and by never resizing a cached hit
	 * for "more app" mode.
	 */
	public void LoadWithPersonURL(String url, UpdateStrategy updateStategy,
			long id, int imageType) {
		if (url == null)
			return;
		// The URL is compared without regard to case, so binding the same URL again leaves the
		// running request alone.
		if (m_url != null && m_url.equalsIgnoreCase(url))
			return;
		m_url = url;
		StopLoading();
		Bitmap Cache = AJImageCache.GetInstance().FetchImage(m_url);
		if (Cache == null) {
			// Example: after SetURL("a"), LoadWithURL("A") skips ShowDefault and keeps the image
			// from SetURL until the download finishes.
			if (m_cacheUrl == null
					|| (m_cacheUrl != m_url && !m_cacheUrl
							.equalsIgnoreCase(m_url))) {
				ShowDefault();
			}
			m_requestID = AJURLService.GetInstance().RequestImage(m_url, id,
					imageType, true, updateStategy, this);

		} else {
			m_imageView.setImageBitmap(Cache);
		}
	}

	public void LoadWithURL(String url, UpdateStrategy updateStategy, long id,
			int imageType) {
		if (url == null)
			return;
		if (m_url != null && m_url.equalsIgnoreCase(url))
			return;
		m_url = url;
		StopLoading();
		Bitmap Cache = AJImageCache.GetInstance().FetchImage(m_url);
		if (Cache == null) {
			if (m_cacheUrl == null
					|| (m_cacheUrl != m_url && !m_cacheUrl
							.equalsIgnoreCase(m_url))) {
				ShowDefault();
			}
			m_requestID = AJURLService.GetInstance().RequestImage(m_url, id,
					imageType, updateStategy, this);

		} else {
			// A cached hit in "more app" mode is resized to mMoreAppWidth by the density height
			// and set as the background.
			if (mIsMoreApp) {
				m_imageView
						.setBackgroundDrawable(AJTools
								.resizeImage(Cache, mMoreAppWidth,
										getMoreAppHeight(),
										0));
			} else {
				m_imageView.setImageBitmap(Cache);
			}
		}
	}

	public ImageView getImage() {
		return m_imageView;
	}

	public void setIsMoreApp(boolean isMoreApp, int moreAppWidth) {
		this.mIsMoreApp = isMoreApp;
		this.mMoreAppWidth = moreAppWidth;
	}

	@Override
	public void DownloadImageSuccess(Bitmap image) {
		// Cleared so that a later StopLoading does not cancel a request that has finished.
		m_requestID = -1;
		if (m_resultFromBackGround) {
			BitmapDrawable defaultBg = new BitmapDrawable(image);
			m_imageView.setBackgroundDrawable(defaultBg);
		} else {
			if (mIsMoreApp) {
				// The download path narrows the width by 8, so a width of 200 becomes 192.
				m_imageView.setBackgroundDrawable(AJTools.resizeImage(image,
						mMoreAppWidth - 8, getMoreAppHeight(),
						0));
			} else {
				m_imageView.setImageBitmap(image);
			}
		}
	}

	public void setResultFromBackGround(boolean resultFromBackGround) {
		this.m_resultFromBackGround = resultFromBackGround;
	}

	@Override
	public void DownloadImageFailed() {
		m_requestID = -1;
	}

	public void StopLoading() {
		// Cancels only while a request is pending.
		if (m_requestID != -1) {
			AJURLService.GetInstance().CancelRequest(m_requestID);
		}
	}

	// Height of the "more app" image for the screen density
	private int getMoreAppHeight() {
		WindowManager wm = (WindowManager) this.getContext().getSystemService(
				Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);

		int densityDpi = dm.densityDpi;
		int height = 50;

		// Maps the screen density to a height: 120 dpi gives 50, 160 gives 90, 240 gives 190, 320
		// gives 360, and any other density gives 190.
		switch (densityDpi) {
		case 120:
			height = 50;

			break;
		case 240:
			height = 190;

			break;
		case 160:
			height = 90;

			break;
		case 320:
			height = 360;

			break;

		default:
			height = 190;
			break;
		}
		return height;
	}
}
