/*
 * Publishes a preset text, optionally with a screenshot, to a microblog service without letting
 * the user edit it. On create it reads the static message, the content and the shared screenshot
 * bitmap. It downscales the bitmap, saves it as a JPEG file and shows a narrower copy. Pressing
 * submit runs sendAction, which checks the network and the SD card and then sends text only when
 * there is no bitmap. Otherwise it splits the saved file into chunks and uploads them one per
 * request, and each response triggers the next upload until the server flags completion and the
 * post is sent. mCanClick blocks repeat submits while a send is running and is set back on
 * failures and on completion.
 */
package com.welvaRen.blog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.SingleLineTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvaRen.AppleJuice;
import com.welvaRen.api.AJMicroblogService;
import com.welvaRen.customItem.AJMarqueeText;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIgamePlusSendTwitterRes;
import com.welvaRen.network.protocol.TIgamePlusUploadPicRes;
import com.welvaRen.network.requests.AJBlogRequest;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJImageTools;
import com.welvaRen.tools.AJNetworkUtils;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJActivity;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

public class AJBlogNoEditShare extends AJActivity {

	private ImageView m_screenShotNarrowImage;
	/**
	 * Read once in findViewById; when null, the marquee view keeps the text from its layout.
	 */
	public static String m_blogMessage;
	/**
	 * Post body; findViewById cuts it to maxleftWordCount characters and writes the shortened
	 * value back into this static field.
	 */
	public static String m_blogContent;
	private TextView m_blogSubmitTextView;
	private ImageView m_blog_logo;
	private Button m_submitBt;
	/**
	 * Upload session id taken from each chunk response; it is null for the first chunk and echoed
	 * back with later ones.
	 */
	private String szTsfuuid;
	/**
	 * Zero-based index of the chunk being uploaded; the server receives it as dwFtSeq + 1.
	 */
	private int dwFtSeq = 0;
	/**
	 * Byte size of the saved JPEG file, measured in sendAction before the upload starts.
	 */
	private int ScreenShotImageSize;
	/**
	 * Number of chunks: size divided by BLOGIMAGEUPLOADSIZE, rounded up.
	 */
	private int requestCount;
	/**
	 * False while a send is running; the submit touch listener ignores the button then.
	 */
	private boolean mCanClick;
	private TextView m_contentText;
	private int maxleftWordCount = 140;
	/**
	 * JPEG quality for the saved file; it drops by 10 on each oversize retry and is not reset
	 * between sends.
	 */
	private int imageQuality = 100;
	/**
	 * Longest side in pixels kept for the shared screenshot.
	 */
	private int maximageSize = 1200;
	/**
	 * 204800 bytes, the largest file size the upload accepts.
	 */
	private final int MAXIMAGESIZE = 200 * 1024;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
				"layout", "aj_blog_noeditshare"));

		findViewById();

		setBlogTitle();

		setListener();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		releaseBitmap();
	}

	private void findViewById() {
		m_screenShotNarrowImage = (ImageView) findViewById(AJTools
				.reflectResouce(AJGlobalInfo.game_R_className, "id",
						"aj_blogShare_screenShotNarrowImage"));
		// The layout view must really be an AJMarqueeText, or this cast fails.
		m_blogSubmitTextView = (AJMarqueeText) findViewById(AJTools
				.reflectResouce(AJGlobalInfo.game_R_className, "id",
						"aj_blogEditShare_blogTextView"));
		if (m_blogMessage != null) {
			m_blogSubmitTextView.setText(m_blogMessage);
		}
		setTextMarquee(m_blogSubmitTextView, 1);
		m_contentText = (TextView) findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id",
				"aj_blogShare_blogContent_tv"));

		// The shared field is replaced by the reduced bitmap, so the preview screen and the saved
		// file both use the 1200-pixel version; the screen-width copy feeds only the thumbnail.
		if (AJBlogImagePreview.m_screenShotBitmap != null) {
			AJBlogImagePreview.m_screenShotBitmap = dealImageSize(
					AJBlogImagePreview.m_screenShotBitmap, maximageSize);
			Bitmap tempBitmap = dealImageSize(
					AJBlogImagePreview.m_screenShotBitmap,
					(int) AJTools.GetScreenWidth(this));
			m_screenShotNarrowImage.setImageBitmap(tempBitmap);
			// sendAction measures and uploads this file, not the bitmap, so the file must be
			// written before submit.
			AJImageTools.saveBitmapInSDCard(
					AJBlogImagePreview.m_screenShotBitmap,
					AppleJuice.GetInstance().m_gameID,
					3,
					imageQuality);
		} else {
			m_screenShotNarrowImage.setVisibility(View.GONE);
		}
		if (m_blogContent != null) {
			// For example, 200 characters of content are cut to the first 140.
			if (m_blogContent.length() > maxleftWordCount) {
				m_blogContent = m_blogContent.substring(0, maxleftWordCount);
			}
			m_contentText.setText(m_blogContent);
		}
		mCanClick = true;
	}

	private void setBlogTitle() {
		m_blog_logo = new ImageView(this);
		m_blog_logo.setBackgroundResource(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "drawable", "aj_blog_logo"));
		m_submitBt = new Button(this);
		m_submitBt.setBackgroundResource(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "drawable",
				"aj_button_submit"));

		m_submitBt.setText(" 发布 ");
		m_submitBt.setTextColor(Color.BLACK);

		SetTitleView(m_blog_logo, (byte) 1, 2);
		SetTitleView(m_submitBt, (byte) 2, 2);

	}

	/**
	 * Forces a single line and scrolls overflowing text MarqueeCount times.
	 */
	private void setTextMarquee(TextView view, int MarqueeCount) {
		view.setTransformationMethod(SingleLineTransformationMethod
				.getInstance());

		view.setEllipsize(TextUtils.TruncateAt.MARQUEE);

		view.setMarqueeRepeatLimit(MarqueeCount);

	}

	private void setListener() {
		// Always true here, because setBlogTitle creates the button before setListener runs; the
		// thumbnail click is registered inside this block too.
		if (m_submitBt != null) {
			// Down shows the pressed style, and up or move restores it; only up sends. Clearing
			// mCanClick first makes later touches return true and do nothing until a send path
			// sets it back.
			m_submitBt.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					if (mCanClick) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							m_submitBt
									.setBackgroundResource(AJTools
											.reflectResouce(
													AJGlobalInfo.game_R_className,
													"drawable",
													"aj_button_submit_pressed"));
							m_submitBt.setTextColor(Color.WHITE);
						} else if (event.getAction() == MotionEvent.ACTION_UP
								|| event.getAction() == MotionEvent.ACTION_MOVE) {
							m_submitBt.setBackgroundResource(AJTools
									.reflectResouce(
											AJGlobalInfo.game_R_className,
											"drawable", "aj_button_submit"));
							m_submitBt.setTextColor(Color.BLACK);
							if (event.getAction() == MotionEvent.ACTION_UP) {
								mCanClick = false;
								sendAction();
							}
						}
						return false;
					} else {
						return true;
					}
				}
			});
			m_screenShotNarrowImage
					.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							showOriginalImageAction();
						}
					});

		}
	}

	/**
	 * The preview reads the shared static bitmap, so it shows the downscaled image.
	 */
	private void showOriginalImageAction() {
		Intent intent = new Intent();
		intent.setClass(this, AJBlogImagePreview.class);
		intent.putExtra("singlePage", true);
		startActivity(intent);
	}

	private void sendAction() {
		if (!AJTools.IsNetworkAvailable()) {
			AJTools.makeText(this, "您的网络状况不稳定，请重试",
					Toast.LENGTH_SHORT).show();
			mCanClick = true;
			return;
		}

		if (!AJTools.hasSDCard()) {
			AJTools.makeText(this, "请检查SD卡", Toast.LENGTH_SHORT).show();
			mCanClick = true;
			return;
		}
		// Text-only path; mCanClick is set back right away rather than in the response callback.
		if (AJBlogImagePreview.m_screenShotBitmap == null) {
			sendOnlyTextBlog();
			mCanClick = true;
			return;
		}
		ScreenShotImageSize = getScreenShotImageSize();
		if (ScreenShotImageSize == -1) {
			AJTools.makeText(this, "发送图片有误，请稍候再试",
					Toast.LENGTH_SHORT).show();
			mCanClick = true;
			return;
		} else {
			// Ceiling division: with a chunk size of 4 bytes, a 10-byte file gives 10/4+1 = 3
			// requests and an 8-byte file gives 2.
			if (ScreenShotImageSize % AJGlobalInfo.BLOGIMAGEUPLOADSIZE != 0) {
				requestCount = ScreenShotImageSize
						/ AJGlobalInfo.BLOGIMAGEUPLOADSIZE + 1;
			} else {
				requestCount = ScreenShotImageSize
						/ AJGlobalInfo.BLOGIMAGEUPLOADSIZE;
			}
			if (requestCount > 129 || ScreenShotImageSize > MAXIMAGESIZE) {
				// Too large: re-save with lower JPEG quality and retry
				if (imageQuality > 20) {
					imageQuality -= 10;
					AJImageTools.saveBitmapInSDCard(
							AJBlogImagePreview.m_screenShotBitmap,
							AppleJuice.GetInstance().m_gameID,
							3,
							imageQuality);
					sendAction();
				} else {
					AJTools.makeText(this,
							"对不起，您要发送的图片太大，暂时不能发送",
							Toast.LENGTH_SHORT).show();
					mCanClick = true;
					return;
				}
			} else {
				// Chunk index and session id are reset so that the first chunk starts a new
				// upload.
				BeginSendBlog(1);
				dwFtSeq = 0;
				szTsfuuid = null;
				uploadPic(ScreenShotImageSize, requestCount);
			}
		}

	}

	/**
	 * Uses available() on a fresh stream as the file size; returns -1 when the file is missing,
	 * unreadable or empty.
	 */
	private int getScreenShotImageSize() {
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(AJImageTools.BLOGICONPATH + "/"
					+ AppleJuice.GetInstance().m_gameID + ".jpeg");
			if (inputStream.available() > 0) {
				return inputStream.available();
			}
		} catch (FileNotFoundException e) {
			mCanClick = true;
			e.printStackTrace();
		} catch (IOException e1) {
			mCanClick = true;
			e1.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return -1;
	}

	/**
	 * Opens at chunk offset uploadTime × BLOGIMAGEUPLOADSIZE and reads up to uploadSize bytes; the
	 * buffer is returned even when reading throws, so it may hold zeros.
	 */
	private byte[] getImageBuffer(FileInputStream inputStream, int uploadTime,
			int uploadSize) {
		byte[] ImageBuffer = new byte[uploadSize];
		try {
			inputStream
					.skip(AJGlobalInfo.BLOGIMAGEUPLOADSIZE * uploadTime);
			inputStream.read(ImageBuffer, 0, uploadSize);
		} catch (Exception e) {
			mCanClick = true;
			e.printStackTrace();
		}
		return ImageBuffer;
	}

	// Uploads chunk number dwFtSeq of the saved screenshot file
	private void uploadPic(int totalSize, int requestCount) {
		int uploadSize = 0;
		byte[] uploadBuffer = null;

		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(AJImageTools.BLOGICONPATH + "/"
					+ AppleJuice.GetInstance().m_gameID + ".jpeg");
			// Every chunk except the last is full size; the last one is the remainder, or full
			// size when the size divides evenly. For example, a 10-byte file with 4-byte chunks
			// sends 4, 4 and 2 bytes.
			if (dwFtSeq != requestCount - 1) {
				uploadSize = AJGlobalInfo.BLOGIMAGEUPLOADSIZE;
				uploadBuffer = getImageBuffer(inputStream, dwFtSeq, uploadSize);
			} else {
				if (ScreenShotImageSize % AJGlobalInfo.BLOGIMAGEUPLOADSIZE != 0) {
					uploadSize = ScreenShotImageSize
							% AJGlobalInfo.BLOGIMAGEUPLOADSIZE;
				} else {
					uploadSize = AJGlobalInfo.BLOGIMAGEUPLOADSIZE;
				}
				uploadBuffer = getImageBuffer(inputStream, dwFtSeq,
						uploadSize);
			}

		} catch (FileNotFoundException e) {
			mCanClick = true;
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The buffer is null only when the file could not be opened.
		if (uploadBuffer == null) {
			Toast.makeText(this, "上传图片失败，请稍后再试!", Toast.LENGTH_SHORT).show();
			mCanClick = true;
			return;
		}
		// The response goes to HandlePicAction, which either uploads the next chunk or sends the
		// post, so the chunks are strictly sequential.
		AJBlogRequest.TIgamePlusUploadPicRes(totalSize, requestCount,
				szTsfuuid, dwFtSeq + 1, uploadSize, uploadBuffer, 0,
				new IRequestCallBack() {

					public void RequestFinished(HashMap<String, Object> retMap) {
						HandlePicAction(retMap);
					}

				});

	}

	private void HandlePicAction(HashMap<String, Object> retMap) {
		TIgamePlusUploadPicRes uploadPicRes = new TIgamePlusUploadPicRes();
		// A non-zero result is a request failure; the delegate is told the send failed and submit
		// is re-enabled.
		int ret = AJNetworkUtils.ProccessRetMap(retMap, uploadPicRes);
		if (ret != 0) {
			RequestFailed(ret);
			callBackSendSate(false);
			mCanClick = true;
			return;
		}

		// Kept so that the next chunk or the final post refers to the same upload session.
		szTsfuuid = uploadPicRes.szTsfuuid;
		// Flag 1 means the server has the whole image, so the post goes out with the session id;
		// otherwise the next chunk is uploaded.
		if (uploadPicRes.iUploadflag == 1) {
			AJBlogRequest.TIgamePlusSendTwitterReq(4,
					1389, m_contentText.getText().toString()
							.trim(), szTsfuuid, new IRequestCallBack() {

						public void RequestFinished(
								HashMap<String, Object> retMap) {
							HandleSendAction(retMap);
						}
					});
		} else {
			dwFtSeq += 1;
			uploadPic(ScreenShotImageSize, requestCount);
		}
	}

	private void HandleSendAction(HashMap<String, Object> retMap) {
		TIgamePlusSendTwitterRes blogSendRes = new TIgamePlusSendTwitterRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, blogSendRes);

		// The delegate hears success whenever the request itself succeeds, even if stResult.iRet
		// reports a rejected post below.
		if (ret != 0) {
			callBackSendSate(false);
			RequestFailed(ret);
			mCanClick = true;
			return;
		}

		callBackSendSate(true);
		ResponseArrived();
		// On success the screen drops itself from the pushed-activity list, frees the bitmap and
		// closes.
		if (blogSendRes.stResult.iRet == 0) {
			Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();
			AJGlobalInfo.m_pushedActivities.remove(this);
			AppleJuice.GetInstance().ActivityWillDisappear();
			releaseBitmap();
			finish();
		} else {
			Toast.makeText(this, "发送失败，请重试", Toast.LENGTH_SHORT).show();
		}
		mCanClick = true;
	}

	private void sendOnlyTextBlog() {
		BeginSendBlog(1);
		AJBlogRequest.TIgamePlusSendTwitterReq(1,
				1389, m_contentText.getText().toString()
						.trim(), null, new IRequestCallBack() {

					public void RequestFinished(HashMap<String, Object> retMap) {
						HandleSendAction(retMap);
					}
				});

	}

	/**
	 * Reports mBlogSendPos on success and -1 on failure, then zeroes mBlogSendPos; with no
	 * delegate registered, nothing is reported or reset.
	 */
	private void callBackSendSate(boolean bSuccess) {
		if (AJMicroblogService.getSendStateDeleGate() != null) {
			HashMap<String, Object> info = new HashMap<String, Object>();
			if (bSuccess) {
				info.put("SendState", AJMicroblogService.mBlogSendPos);
				AJMicroblogService.getSendStateDeleGate().blogSendState(info);
			} else {
				info.put("SendState", -1);
				AJMicroblogService.getSendStateDeleGate().blogSendState(info);
			}
			AJMicroblogService.mBlogSendPos = 0;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Scales the longer side down to maxsize and keeps the aspect ratio with integer math. For
	 * example, 1600×900 with a maxsize of 1200 becomes 1200 × (1200·900/1600) = 1200×675. Bitmaps
	 * already within the limit are returned as the same object.
	 */
	private Bitmap dealImageSize(Bitmap bmp, int maxsize) {
		if (bmp == null) {
			return null;
		}
		int h = bmp.getHeight();
		int w = bmp.getWidth();
		if (h > w && h > maxsize) {
			bmp = zoomBitmap(bmp, maxsize * w / h, maxsize);

		} else if (w > h && w > maxsize) {
			bmp = zoomBitmap(bmp, maxsize, maxsize * h / w);
		} else if (h == w && h > maxsize) {
			bmp = zoomBitmap(bmp, maxsize, maxsize * h / w);
		}
		return bmp;
	}

	/**
	 * Scale factors are computed for each axis, so the output is exactly w×h; createBitmap filters
	 * while scaling.
	 */
	public Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidht = ((float) w / width);
		float scaleHeight = ((float) h / height);
		matrix.postScale(scaleWidht, scaleHeight);
		Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
		return newbmp;
	}

	private void releaseBitmap() {
		// The view is cleared first so that it no longer holds the bitmap.
		m_screenShotNarrowImage.setImageBitmap(null);

		// Only the shared reference is dropped; it is not recycled. The method runs on success and
		// again in onDestroy, and the second call finds the field null.
		if (AJBlogImagePreview.m_screenShotBitmap != null
				&& !AJBlogImagePreview.m_screenShotBitmap.isRecycled()) {
			AJBlogImagePreview.m_screenShotBitmap = null;
			System.gc();
		}
	}

}
