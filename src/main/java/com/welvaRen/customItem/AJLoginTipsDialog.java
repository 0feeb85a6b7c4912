/*
 * Builds a login tips popup sized to four fifths of the screen width and half its height, filled
 * with one of four layouts. Callers construct it, pass title, text, link, image address and type
 * through the setters, then call showDilog. showDilog reads those stored values to pick and build
 * the layout before showing it. The constructors inflate a shared layout, create the loose child
 * views in init, then look up the inflated views; the chosen layout method later places the loose
 * views into the inflated containers.
 */
package com.welvaRen.customItem;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJImageView;

public class AJLoginTipsDialog extends Dialog {

	private String mTipsTitle;
	private String mTipsUrl;
	private String mContentText;
	private String mImageUrl;
	/**
	 * Selects the layout in setTypeView: 0 text only, 1 image only, 2 image above text, 3 image
	 * beside text; any other value adds nothing.
	 */
	private long mTipsType;
	/**
	 * Used by the up-down and left-right layouts, while mTipsImageView1 is used by the image-only
	 * layout.
	 */
	public AJImageView mTipsImageView;
	public AJImageView mTipsImageView1;
	private TextView mTextView;
	public Button mOkbutton;
	public ImageButton mCancelImageButton;
	public ImageButton mCancelImageButton1;
	private LinearLayout mLinearLayout;
	private LinearLayout mBottomLinearLayout;
	private ImageView mGapImage;
	private TextView mTitleTextView;
	private RelativeLayout mRootLayout;
	private RelativeLayout mTitleLayout;
	private ScrollView mScrollView;
	private Context mContext;
	/**
	 * Pixel size given to the root layout in the constructor; the image sizes in the reset methods
	 * are derived from mTipsWidth.
	 */
	private long mTipsWidth;
	private long mTipsHeight;
	private RelativeLayout mImageRelativeLayout;
	/**
	 * Only the two-argument constructor sets this, and it does so before init, so only then is
	 * mCancelImageButton1 created.
	 */
	private boolean mShowImageTips = false;

	public AJLoginTipsDialog(Context context) {
		// Uses the plain tips style. setContentView must come before findViewById so the lookups
		// find the inflated views, and the root is resized only after that. Example: a 1080 by
		// 1920 screen gives an 864 by 960 pixel root, with each multiply done before the divide.
		super(context, AJTools.reflectResouce(AJGlobalInfo.game_R_className,
				"style", "aj_tips_dialog"));
		mContext = context;
		setContentView(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
				"layout", "aj_login_tips"));

		mScrollView = new ScrollView(mContext);
		mScrollView.setVerticalScrollBarEnabled(false);
		mScrollView.setHorizontalScrollBarEnabled(false);
		mTipsWidth = AJTools.s_screenWidth * 4L / 5L;
		mTipsHeight = AJTools.s_screenHeight * 1L / 2L;
		init();
		findViewById();
		mRootLayout.getLayoutParams().height = (int) mTipsHeight;
		mRootLayout.getLayoutParams().width = (int) mTipsWidth;
		mRootLayout.invalidate();
	}

	public AJLoginTipsDialog(Context context, int type) {
		// Uses the large picture style and sets mShowImageTips before init, so the corner close
		// button gets made.
		super(context, AJTools.reflectResouce(AJGlobalInfo.game_R_className,
				"style", "aj_tips_bigPic_dialog"));
		mShowImageTips = true;
		mContext = context;
		setContentView(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
				"layout", "aj_login_tips"));

		mTipsWidth = AJTools.s_screenWidth * 4L / 5L;
		mTipsHeight = AJTools.s_screenHeight * 1L / 2L;
		init();
		findViewById();
		mRootLayout.getLayoutParams().height = (int) mTipsHeight;
		mRootLayout.getLayoutParams().width = (int) mTipsWidth;
		mRootLayout.invalidate();
	}

	/**
	 * Creates the views that the layout methods insert later. mTipsImageView1 differs from
	 * mTipsImageView by its third constructor flag and by setResultFromBackGround, whose effects
	 * live in AJImageView.
	 */
	private void init() {
		mTextView = new TextView(mContext);
		mTextView.setTextColor(Color.BLACK);
		mTextView.setTextSize(18);
		mTipsImageView = new AJImageView(mContext, 0, false);
		mTipsImageView1 = new AJImageView(mContext, 0, true);
		mTipsImageView1.setResultFromBackGround(true);
		if (mShowImageTips) {
			mCancelImageButton1 = new ImageButton(mContext);
			mCancelImageButton1.setBackgroundResource(AJTools
					.reflectResouce(AJGlobalInfo.game_R_className, "drawable",
							"aj_tips_delete"));
		}
	}

	private void findViewById() {
		// Each id is resolved by name through AJTools.reflectResouce against the game's R class,
		// so the layout must hold views with these names and these types or the casts throw.
		mLinearLayout = (LinearLayout) findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id", "aj_tipsDialog_content_layout"));
		mCancelImageButton = (ImageButton) findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id", "aj_tipsDialog_cancleBt"));
		mGapImage = (ImageView) findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id", "aj_tipsDialog_gap"));
		mTitleLayout = (RelativeLayout) findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id", "aj_tipsDialog_titleLayout"));
		mBottomLinearLayout = (LinearLayout) findViewById(AJTools
				.reflectResouce(AJGlobalInfo.game_R_className, "id",
						"aj_tipsDialog_bottomLayout"));
		mTitleTextView = (TextView) findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id", "aj_tipsDialog_title"));
		mImageRelativeLayout = (RelativeLayout) findViewById(AJTools
				.reflectResouce(AJGlobalInfo.game_R_className, "id",
						"aj_tipsDialog_allImage_layout"));
		mRootLayout = (RelativeLayout) findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id", "aj_tipsDialog_rootLayout"));

		mOkbutton = (Button) findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id", "aj_tipsDialog_okBt"));

		// Decodes the dash drawable and tiles it in both directions as the gap view's background,
		// so the pattern repeats across the gap's full size instead of stretching.
		Bitmap b = BitmapFactory.decodeResource(mContext.getResources(),
				AJTools.reflectResouce(AJGlobalInfo.game_R_className,
						"drawable", "aj_small_dash"));
		BitmapDrawable dd = new BitmapDrawable(b);
		dd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		dd.setDither(true);
		mGapImage.setBackgroundDrawable(dd);
	}

	public void setTitle(String title) {
		// A null title is ignored and the previous one stays.
		if (null != title) {
			mTipsTitle = title;
			mTitleTextView.setText(mTipsTitle);
		}
	}

	public void setContent(String content) {
		// Stores the text for the layout methods, which convert it with ToSBC when they build;
		// null is ignored.
		if (null != content) {
			mContentText = content;
			mTextView.setText(mContentText);
		}
	}

	public void setClickUrl(String url) {
		// The URL is stored even when null. A null or empty URL selects the plain confirm label,
		// and any other value selects the follow-link label.
		mTipsUrl = url;
		if (null != url && !url.equals("")) {
			mOkbutton.setText("去看看");
		} else {
			mOkbutton.setText("确定");
		}
	}

	public void setImageUrl(String url) {
		// A null address is ignored and the previous one is kept.
		if (null != url) {
			mImageUrl = url;
		}
	}

	public void setType(long type) {
		mTipsType = type;
	}

	public void showDilog() {
		// The setters must run before this, because setTypeView reads the stored type, text and
		// image address at this point.
		setTypeView(mTipsType);
		show();
	}

	private void setTypeView(long type) {
		// The long type is narrowed to int, so only its low 32 bits choose the case; unmatched
		// values leave the content area as inflated.
		switch ((int) type) {
		case 0:
			showTextType();
			break;
		case 1:
			showImageType();
			break;
		case 2:
			showUpDownType();
			break;
		case 3:
			showLeftRightType();
			break;

		}
	}

	// Converts half-width ASCII characters to their full-width forms
	public String ToSBC(String input) {
		// toCharArray works on a copy, so input is unchanged. Characters 33 through 126 shift by
		// 65248 into the full-width block, so 'A' (65) becomes 65313, the full-width A. The space
		// becomes U+3000, and all other characters pass through unchanged.
		char c[] = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == ' ') {
				c[i] = '\u3000';
			} else if (c[i] < '\177' && c[i] > ' ') {
				c[i] = (char) (c[i] + 65248);
			}
		}
		String returnString = new String(c);
		return returnString;
	}

	private void showTextType() {
		// Wraps the text in the scroll view and centres it in the content layout, with a 12 pixel
		// left margin and 5 pixels above and below.
		LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rp.gravity = Gravity.CENTER;
		mScrollView.setVerticalScrollBarEnabled(false);
		rp.setMargins(12, 5, 0, 5);
		mTextView.setText(ToSBC(mContentText));
		mScrollView.addView(mTextView);
		mLinearLayout.addView(mScrollView, rp);
	}

	public void showImageType() {
		// Hides the text, bottom, gap and title areas so only the image layout shows. The picture
		// fills that layout, and the close button, added second, sits over its top right corner 5
		// pixels in.
		mLinearLayout.setVisibility(View.GONE);
		mBottomLinearLayout.setVisibility(View.GONE);
		mGapImage.setVisibility(View.GONE);
		mTitleLayout.setVisibility(View.GONE);
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mTipsImageView1.setLayoutParams(rp);
		mImageRelativeLayout.setVisibility(View.VISIBLE);
		mTipsImageView1.LoadNormalPicWithURL(mImageUrl,
				LayoutParams.WRAP_CONTENT);
		mImageRelativeLayout.addView(mTipsImageView1);
		RelativeLayout.LayoutParams rp1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rp1.setMargins(0, 5, 5, 0);
		mImageRelativeLayout.addView(mCancelImageButton1, rp1);
	}

	private void showUpDownType() {
		// Stacks the image and the text vertically, each with weight 1.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1);
		mLinearLayout.setOrientation(LinearLayout.VERTICAL);
		mTipsImageView.LoadNormalPicWithURL(mImageUrl, LayoutParams.FILL_PARENT);
		LinearLayout imageLayout = new LinearLayout(mContext);
		imageLayout.addView(mTipsImageView);
		// Runs after the image joins imageLayout, which supplies layout params if the image had
		// none, so getLayoutParams inside the reset is filled.
		this.resetUpDownImageHeight();
		mLinearLayout.addView(imageLayout, lp);

		LinearLayout.LayoutParams rp1 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1);
		rp1.setMargins(5, 5, 5, 5);
		mTextView.setText(ToSBC(mContentText));
		mScrollView.addView(mTextView);
		mLinearLayout.addView(mScrollView, rp1);
	}

	private void showLeftRightType() {
		// Places the image and the text side by side with weights 4 and 3. The scroll view gets
		// its params set directly because it is added without any.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 4);
		mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		mTipsImageView.LoadNormalPicWithURL(mImageUrl, LayoutParams.FILL_PARENT);
		LinearLayout imageLayout = new LinearLayout(mContext);
		imageLayout.addView(mTipsImageView);
		this.resetLeftRightImageHeight();
		mLinearLayout.addView(imageLayout, lp);

		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 3);
		lp1.setMargins(0, 5, 5, 5);
		lp1.gravity = Gravity.CENTER_VERTICAL;
		mScrollView.setLayoutParams(lp1);
		mTextView.setText(ToSBC(mContentText));
		mScrollView.addView(mTextView);
		mLinearLayout.addView(mScrollView);

	}

	private void resetUpDownImageHeight() {
		// Keeps a 430 by 290 aspect at the full tips width: a width of 864 gives 864*290/430 = 582
		// after integer division.
		mTipsImageView.getLayoutParams().height = (int) (mTipsWidth * 290 / 430);
		mTipsImageView.getLayoutParams().width = (int) mTipsWidth;
	}

	private void resetLeftRightImageHeight() {
		// Gives the image three sevenths of the tips width at a 160 by 190 aspect. A width of 864
		// gives 2592/7 = 370 wide and 190*2592/7/160 = 439 high, with each division truncating.
		mTipsImageView.getLayoutParams().height = (int) (190 * (mTipsWidth * 3) / 7 / 160);
		mTipsImageView.getLayoutParams().width = (int) (mTipsWidth * 3 / 7);
	}
}
