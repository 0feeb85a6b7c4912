/*
 * Activity where the user picks a feedback type loaded from the server, writes up to 500
 * characters, may attach an image from the album, and submits. Type labels and type codes come
 * back in one response and are kept in two parallel arrays; the dialog position the user picks
 * indexes the code sent on submit. An attached image lives in the static
 * AJFeedBackImagePreview.m_screenShotBitmap and is also written as a JPEG file, and the upload
 * reads from that file. The upload goes in chunks, and each server response triggers the next
 * chunk until the server flags completion; the feedback request then carries the returned
 * szTsfuuid. mCanClick blocks repeat submits while a send is running.
 */
package com.welvaRen.feedback;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvaRen.AppleJuice;
import com.welvaRen.customItem.AJFeedBackDialog;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIgamePlusGetFeedbackTypeRes;
import com.welvaRen.network.protocol.TIgamePlusSendFeedbackRes;
import com.welvaRen.network.protocol.TIgamePlusUploadPicRes;
import com.welvaRen.network.requests.AJBlogRequest;
import com.welvaRen.network.requests.AJFeedBackRequest;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJImageTools;
import com.welvaRen.tools.AJNetworkUtils;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * 用户反馈界面
 */
public class AJFeedBack extends AJActivity {

	/**
	 * Also the "nothing chosen" marker: the submit check compares the label text against this
	 * string.
	 */
	private final String DEFAULTTEXT = "请点击选择一个问题类型";

	/**
	 * Stays null until the type list arrives, so the click handler can only open it after loading
	 * succeeds.
	 */
	private AJFeedBackDialog diloag;

	/**
	 * 问题类型信息
	 */
	private String[] m_problemTypeStrSet;

	/**
	 * 问题类型对应的值
	 */
	private Long[] m_problemTypeLongSet;

	/**
	 * "请选择一个问题类型"控件
	 */
	private TextView m_defaultTextView;

	/**
	 * 输入框
	 */
	private EditText m_editText;

	/**
	 * 字数统计控件
	 */
	private TextView m_leftCountTextView;

	/**
	 * 最大字数
	 */
	private int maxleftWordCount = 500;

	/**
	 * 剩余字数
	 */
	private int leftWordCount;

	/**
	 * 自定义的提交按钮
	 */
	private Button m_submitBt;

	/**
	 * 自定义图片缩略图
	 */
	private ImageView mAlbumImageView;

	/**
	 * 选择的时候,点击确定时的Button
	 */
	private Button okBt;

	/**
	 * 选中的问题类型位置
	 */
	private int selector;

	/**
	 * 图片上传选择相册的标示
	 */
	private final int ALBUM_CODE = 11;

	/**
	 * 图片名称
	 */
	private final String MPICNAME = "feedback";

	/**
	 * 记录的截屏图片大小
	 */
	private int ScreenShotImageSize;

	/**
	 * 请求次数
	 */
	private int requestCount;

	/**
	 * 上传图片的序号
	 */
	private int dwFtSeq = 0;

	/**
	 * 上传的上传标识串
	 */
	private String szTsfuuid;

	/**
	 * 上传图片时，图片压缩的质量因子
	 */
	private int imageQuality = 100;

	/**
	 * 上传图片时限制的图片的大小
	 */
	private final int MAXIMAGESIZE = 204800;

	/**
	 * 设置是否可以点击
	 */
	private boolean mCanClick;

	/**
	 * 分隔虚线的图片
	 */
	private ImageView mGap;

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		// Layout and all resources are looked up by name at runtime through the game's R class.
		// findViewById must run before setListener, because the listeners attach to the views it
		// fills in.
		setContentView(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_feedback"));
		SetTitle("意见反馈");
		findViewById();
		setListener();
	}

	@Override
	public void DoRequests() {
		// The single response goes to HandleGameType; until it arrives the type picker has no
		// dialog to show.
		BeginRequest(1);
		AJFeedBackRequest.RequestFeedBackType(AppleJuice.GetInstance().m_gameID, new IRequestCallBack() {
			@Override
			public void RequestFinished(HashMap<String, Object> retMap) {
				HandleGameType(retMap);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// With no image held in the shared static bitmap, the thumbnail goes back to the
		// placeholder drawable.
		if (AJFeedBackImagePreview.m_screenShotBitmap == null)
			mAlbumImageView.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_feedback_image"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// releaseBitmap recycles the shared static bitmap, so leaving this screen also drops the
		// image the preview screen would show.
		releaseBitmap();
	}

	/**
	 * 获得了问题类型后的结果处理
	 */
	private void HandleGameType(HashMap<String, Object> retMap) {
		TIgamePlusGetFeedbackTypeRes tIgamePlusGetFeedbackTypeRes = new TIgamePlusGetFeedbackTypeRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, tIgamePlusGetFeedbackTypeRes);
		// A result of 0 from ProccessRetMap means the response parsed as success.
		if (ret == 0) {
			ResponseArrived();
			// Both arrays are sized from dwNum, so index i gives the label shown in the dialog in
			// one array and the type code sent to the server in the other.
			m_problemTypeStrSet = new String[(int) tIgamePlusGetFeedbackTypeRes.dwNum];
			m_problemTypeLongSet = new Long[m_problemTypeStrSet.length];
			for (int i = 0; i < tIgamePlusGetFeedbackTypeRes.dwNum; i++) {
				m_problemTypeStrSet[i] = tIgamePlusGetFeedbackTypeRes.astInfo[i].szDesc;
				m_problemTypeLongSet[i] = tIgamePlusGetFeedbackTypeRes.astInfo[i].dwType;
			}
			diloag = new AJFeedBackDialog(AJFeedBack.this, m_problemTypeStrSet, "选择问题类型");
		} else {
			RequestFailed(ret);
		}
	}

	private void findViewById() {
		m_defaultTextView = (TextView) findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_feedback_defaulttext"));
		m_leftCountTextView = (TextView) findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_feedback_leftCount"));
		m_editText = (EditText) findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_feedback_et"));
		mAlbumImageView = (ImageView) findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_feedback_albunImage"));
		mGap = (ImageView) findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_feedback_gap"));

		m_defaultTextView.setText(DEFAULTTEXT);
		// The cursor starts at the beginning of the input box.
		m_editText.setSelection(0);

		m_submitBt = new Button(this);
		m_submitBt.setText("  提交  ");
		m_submitBt.setTextColor(Color.BLACK);
		m_submitBt.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_button_submit"));
		// The submit button is built in code and placed in the title bar instead of coming from
		// the layout.
		SetTitleView(m_submitBt, (byte) 2, 2);

		// The counter starts at the full 500-character allowance.
		m_leftCountTextView.setText(new StringBuilder(String.valueOf(maxleftWordCount)).toString());
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_small_dash"));
		BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
		// The small dash bitmap is tiled in both directions so it draws as a dashed separator of
		// any size.
		bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		bitmapDrawable.setDither(true);
		mGap.setBackgroundDrawable(bitmapDrawable);

		mCanClick = true;
	}

	private void setListener() {
		m_defaultTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opens only after the types have loaded and only if it is not already
				// showing. The OK listener is attached again on each open.
				if (m_problemTypeStrSet != null && diloag != null && !diloag.isShowing()) {
					diloag.showDialog();
					okBt = diloag.getSelectedButton();
					okBt.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							selectAction(diloag);
						}
					});
				}
			}
		});

		// A touch listener is used so the pressed look can be swapped on down and up. While
		// mCanClick is false it returns true and swallows the touch, so taps during a send do
		// nothing.
		m_submitBt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mCanClick) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						m_submitBt.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_button_submit_pressed"));
						m_submitBt.setTextColor(Color.WHITE);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						m_submitBt.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_button_submit"));
						m_submitBt.setTextColor(Color.BLACK);
						// If the label still reads the default text, no type was picked.
						if (m_defaultTextView.getText().toString().trim().equals(DEFAULTTEXT)) {
							AJTools.makeText(AJFeedBack.this, "请选择一个问题类型", Toast.LENGTH_SHORT).show();
							return false;
						}
						// This check uses the trimmed length, so leading and trailing spaces do
						// not count here, although the counter below does count them.
						if (m_editText.getText().toString().trim().length() > maxleftWordCount) {
							AJTools.makeText(AJFeedBack.this, "你的输入已经超过最大字数限制，请检查", Toast.LENGTH_SHORT).show();
							return false;
						}
						// mCanClick is cleared before sending, and the result or failure paths set
						// it back.
						mCanClick = false;
						sendAction();
					}
					return false;
				}
				return true;
			}
		});

		m_editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Only the count is computed here; afterTextChanged shows it. For example, 510
				// characters gives 500 - 510 = -10.
				leftWordCount = maxleftWordCount - m_editText.getText().toString().length();
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// A negative count means the text is over the limit, and it is shown in red.
				if (leftWordCount < 0) {
					m_leftCountTextView.setTextColor(0XFFF13333);
				} else {
					m_leftCountTextView.setTextColor(0XFFC2C7B9);
				}
				m_leftCountTextView.setText(new StringBuilder(String.valueOf(leftWordCount)).toString());
			}
		});

		mAlbumImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The card is needed because a chosen image is saved to storage before it can be
				// uploaded.
				if (!AJTools.hasSDCard()) {
					AJTools.makeText(AJFeedBack.this, "请检查SD卡", Toast.LENGTH_SHORT).show();
					return;
				}
				// With no image attached a tap opens the album; with one attached it opens the
				// preview screen in single-page mode.
				if (AJFeedBackImagePreview.m_screenShotBitmap == null)
					openAlbum();
				else {
					Intent intent = new Intent();
					intent.setClass(AJFeedBack.this, AJFeedBackImagePreview.class);
					intent.putExtra("singlePage", true);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 按下对话框的确定后的操作
	 * 
	 * @param diloag
	 */
	private void selectAction(AJFeedBackDialog diloag) {
		diloag.dismiss();
		// Replacing the label text is what lets the submit check pass. selector is later used as
		// the index into m_problemTypeLongSet.
		m_defaultTextView.setText(diloag.getSelectedContent());
		selector = diloag.getSelectedPosition();
	}

	/**
	 * 发送点击后的处理
	 */
	private void sendAction() {
		if (AJFeedBackImagePreview.m_screenShotBitmap != null) {
			if (!AJTools.hasSDCard()) {
				AJTools.makeText(this, "请检查SD卡", Toast.LENGTH_SHORT).show();
				mCanClick = true;
				return;
			}

			// The size comes from the saved JPEG file, not from the bitmap in memory.
			ScreenShotImageSize = getScreenShotImageSize();
			if (ScreenShotImageSize == -1) {
				AJTools.makeText(this, "发送图片有误，请稍候再试", Toast.LENGTH_SHORT).show();
				mCanClick = true;
				return;
			}

			// requestCount is the size divided by the chunk size, rounded up. For a chunk of 10240
			// bytes and a 25000-byte file, 25000 % 10240 = 4520 is not zero, so 2 + 1 = 3 chunks.
			if (ScreenShotImageSize % AJGlobalInfo.BLOGIMAGEUPLOADSIZE != 0) {
				requestCount = ScreenShotImageSize / AJGlobalInfo.BLOGIMAGEUPLOADSIZE + 1;
			} else {
				requestCount = ScreenShotImageSize / AJGlobalInfo.BLOGIMAGEUPLOADSIZE;
			}

			// The upload starts only if the file is at most 204800 bytes and needs no more than
			// 129 chunks. Otherwise the bitmap is re-encoded 10 points lower and checked again:
			// 100, 90, … down to 20, after which it gives up. imageQuality is a field, so a later
			// send starts from the lowered value.
			if (requestCount <= 129 && ScreenShotImageSize <= MAXIMAGESIZE) {
				this.BeginSendBlog(1);
				// Resetting the sequence makes the chunk chain start at the file's first chunk.
				dwFtSeq = 0;
				uploadPic(ScreenShotImageSize, requestCount);
			} else if (imageQuality > 20) {
				imageQuality -= 10;
				saveBitmapInSDCard(AJFeedBackImagePreview.m_screenShotBitmap, imageQuality);
				sendAction();
			} else {
				AJTools.makeText(this, "对不起，您要发送的图片太大，暂时不能发送", Toast.LENGTH_SHORT).show();
				mCanClick = true;
			}
		} else {
			this.BeginRequest(1);
			// Without an image, the feedback goes at once with an empty upload id.
			AJFeedBackRequest.RequestFeedBack(m_problemTypeLongSet[selector], 0, m_editText.getText().toString(), "", new IRequestCallBack() {
				public void RequestFinished(HashMap<String, Object> retMap) {
					HandleFeedBackRequest(retMap);
				}
			});
		}
	}

	private void uploadPic(int totalSize, int requestCount) {
		FileInputStream fis = null;
		int tempBufferSize = 0;
		byte[] tempBuffer = null;
		try {
			// The file is opened again for each chunk and skipped forward to that chunk's offset.
			fis = new FileInputStream(AJImageTools.BLOGICONPATH + "/" + MPICNAME + ".jpeg");
			if (dwFtSeq != requestCount - 1) {
				tempBufferSize = AJGlobalInfo.BLOGIMAGEUPLOADSIZE;
				tempBuffer = getImageBuffer(fis, dwFtSeq, tempBufferSize);
			} else {
				// The last chunk carries the remainder, 4520 bytes in the example above, or a full
				// chunk when the size divides evenly.
				if (ScreenShotImageSize % AJGlobalInfo.BLOGIMAGEUPLOADSIZE != 0) {
					tempBufferSize = ScreenShotImageSize % AJGlobalInfo.BLOGIMAGEUPLOADSIZE;
				} else {
					tempBufferSize = AJGlobalInfo.BLOGIMAGEUPLOADSIZE;
				}
				tempBuffer = getImageBuffer(fis, dwFtSeq, tempBufferSize);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			mCanClick = true;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// The buffer is null only when the file could not be opened.
		if (tempBuffer == null) {
			Toast.makeText(this, "上传图片失败，请稍后再试!", Toast.LENGTH_SHORT).show();
			mCanClick = true;
			return;
		} else {
			// Chunk numbers go to the server 1-based, as dwFtSeq + 1, together with the id from
			// the previous chunk's response.
			AJBlogRequest.TIgamePlusUploadPicRes(totalSize, requestCount, szTsfuuid, dwFtSeq + 1, tempBufferSize, tempBuffer, 1, new IRequestCallBack() {
				@Override
				public void RequestFinished(HashMap<String, Object> retMap) {
					HandlePicAction(retMap);
				}
			});
		}
	}

	/**
	 * 上传图片后的操作
	 * 
	 * @param retMap
	 */
	private void HandlePicAction(HashMap<String, Object> retMap) {
		TIgamePlusUploadPicRes tIgamePlusUploadPicRes = new TIgamePlusUploadPicRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, tIgamePlusUploadPicRes);
		if (ret != 0) {
			RequestFailed(ret);
			mCanClick = true;
		} else {
			// The id from each response is kept so the next chunk, or the final feedback, can
			// refer to the same upload.
			szTsfuuid = tIgamePlusUploadPicRes.szTsfuuid;
			// A flag of 1 means the server has the whole image, so the feedback is sent. Any other
			// value moves on to the next chunk, so only one chunk request is in flight at a time.
			if (tIgamePlusUploadPicRes.iUploadflag == 1) {
				AJFeedBackRequest.RequestFeedBack(m_problemTypeLongSet[selector], 0, m_editText.getText().toString(), szTsfuuid, new IRequestCallBack() {
					public void RequestFinished(HashMap<String, Object> retMap) {
						HandleFeedBackRequest(retMap);
					}
				});
			} else {
				dwFtSeq++;
				uploadPic(ScreenShotImageSize, requestCount);
			}
		}
	}

	/**
	 * 获取指定文件按指定长度的字节数组
	 * 
	 * @param file
	 * @param startNum
	 * @param num
	 * @return byte[]
	 */
	private byte[] getImageBuffer(FileInputStream file, int startNum, int num) {
		byte[] b = new byte[num];
		try {
			// The offset is the chunk index times the full chunk size. This holds for the last,
			// shorter chunk too, since every earlier chunk is full size.
			file.skip(AJGlobalInfo.BLOGIMAGEUPLOADSIZE * startNum);
			file.read(b, 0, num);
		} catch (Exception ex) {
			mCanClick = true;
			ex.printStackTrace();
		}
		return b;
	}

	public void HandleFeedBackRequest(HashMap<String, Object> retMap) {
		TIgamePlusSendFeedbackRes tIgamePlusSendFeedbackRes = new TIgamePlusSendFeedbackRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, tIgamePlusSendFeedbackRes);
		// The pending request is closed whether or not the response parsed.
		ResponseArrived();
		if (ret != 0) {
			RequestFailed(ret);
			mCanClick = true;
		} else {
			// stResult.iRet reports whether the server accepted the feedback. On success the image
			// is released and the screen closes; otherwise the user may retry.
			if (tIgamePlusSendFeedbackRes.stResult.iRet == 0) {
				AJTools.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
				AppleJuice.GetInstance().ActivityWillDisappear();
				releaseBitmap();
				finish();
			} else {
				AJTools.makeText(this, "提交失败，请稍候再试", Toast.LENGTH_SHORT).show();
			}
			mCanClick = true;
		}
	}

	/**
	 * 打开相册获取图片
	 */
	private void openAlbum() {
		// 创建一个类型为图片的Intent
		Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
		// Lets any app that can open image content supply the picture; the result comes back to
		// onActivityResult under ALBUM_CODE.
		getImage.addCategory(Intent.CATEGORY_OPENABLE);
		getImage.setType("image/*");
		startActivityForResult(getImage, ALBUM_CODE);
	}

	@Override
	protected void onActivityResult(int requsetCode, int resultCode, Intent data) {
		// resultCode is not checked. A cancelled pick delivers null data, whose exception is
		// caught by the empty catch in getAlbumImage, and the thumbnail stays as it was.
		switch (requsetCode) {
		case ALBUM_CODE:
			if (AJTools.hasSDCard()) {
				getAlbumImage(data);
			} else {
				AJTools.makeText(this, "请检查SD卡是否安装正常", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requsetCode, resultCode, data);
	}

	/**
	 * 获取从相册选择的图片
	 * 
	 * @param data
	 */
	private void getAlbumImage(Intent data) {
		try {
			Uri uri = data.getData();
			// The downsampled bitmap becomes the shared image, is saved at full quality as the
			// upload file, and is shown as the thumbnail.
			AJFeedBackImagePreview.m_screenShotBitmap = readBitmap(uri);
			this.saveBitmapInSDCard(AJFeedBackImagePreview.m_screenShotBitmap, 100);
			mAlbumImageView.setBackgroundDrawable(new BitmapDrawable(AJFeedBackImagePreview.m_screenShotBitmap));
		} catch (Exception ex) {
		}
	}

	/**
	 * 按采样率缩小读取Uri指向的图片
	 * 
	 * @param uri
	 *            ：图片Uri
	 * @return Bitmap:缩放后的图片
	 */
	public Bitmap readBitmap(Uri uri) {
		Bitmap bm = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The decoder keeps every Nth pixel. With 2 on screens wider than 320 pixels, a 2000 by
		// 1500 image decodes to about 1000 by 750.
		if (AJTools.GetScreenWidth(this) > 320) {
			options.inSampleSize = 2;
		} else {
			options.inSampleSize = 5;
		}
		// 获取资源图片
		AssetFileDescriptor fd = null;
		try {
			fd = this.getContentResolver().openAssetFileDescriptor(uri, "r");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				bm = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, options);
				fd.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bm;
	}

	/**
	 * 把位图保存到本地
	 * 
	 * @param bitmap
	 * @param quality 压缩因子
	 */
	public void saveBitmapInSDCard(Bitmap bitmap, int quality) {
		// Nothing is written without a card. The whole JPEG is compressed in memory and then
		// written in one go, replacing the previous file.
		if (AJTools.hasSDCard()) {
			FileOutputStream fos = null;
			ByteArrayOutputStream baos = null;
			try {
				File path = new File(AJImageTools.BLOGICONPATH);
				File uimName = new File(AJImageTools.BLOGICONPATH, MPICNAME + ".jpeg");
				if (!path.exists()) {
					path.mkdirs();
				}
				if (!uimName.exists()) {
					uimName.createNewFile();
				}
				fos = new FileOutputStream(uimName);
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
				fos.write(baos.toByteArray());
			} catch (Exception e1) {
				mCanClick = true;
				e1.printStackTrace();
			} finally {
				try {
					if (fos != null)
						fos.close();
					if (baos != null)
						baos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 获取截图大小
	 * 
	 * @return 文件字节数，失败时为-1
	 */
	private int getScreenShotImageSize() {
		FileInputStream fis = null;
		int length = 0;
		try {
			fis = new FileInputStream(AJImageTools.BLOGICONPATH + "/" + MPICNAME + ".jpeg");
			// For a local file, available() gives the bytes left to read, which here is the whole
			// file. An empty or unreadable file yields -1, and sendAction treats that as a
			// failure.
			if (fis.available() > 0)
				length = fis.available();
			else
				length = -1;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			length = -1;
		} catch (IOException e) {
			e.printStackTrace();
			length = -1;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return length;

	}

	/**
	 * 释放Bitmap
	 */
	private void releaseBitmap() {
		mAlbumImageView.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_feedback_image"));
		// Recycling frees the pixels, and the null tells this screen and the preview screen that
		// no image is attached.
		if (AJFeedBackImagePreview.m_screenShotBitmap != null && !AJFeedBackImagePreview.m_screenShotBitmap.isRecycled()) {
			AJFeedBackImagePreview.m_screenShotBitmap.recycle();
			AJFeedBackImagePreview.m_screenShotBitmap = null;
		}
	}
}
