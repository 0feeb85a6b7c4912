/*
 * Lets the user write a short post of up to 140 characters and send it, with or without a
 * screenshot that other screens leave in the static AJBlogImagePreview.m_screenShotBitmap. A
 * screenshot is shrunk, shown as a rounded thumbnail and saved as a JPEG on the SD card. On
 * submit, a text-only post goes out in one request; otherwise the JPEG is uploaded one
 * BLOGIMAGEUPLOADSIZE chunk at a time, each chunk sent only after the previous reply, and the post
 * is sent once the server reports the upload complete. mCanClick blocks a second submit until a
 * request fails or finishes, and the static atAccount carries a friend picked in AJBolgFriends
 * back into the text in onResume.
 */
package com.welvaRen.blog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * 【Summary】
 *      输入blog内容界面，将截图和文字一起发送到服务器上
 *      图片按 BLOGIMAGEUPLOADSIZE 分块上传，全部上传完成后再发送博文
 */
public class AJBlogEditShare extends AJActivity
{
	/**
	 * Submit gate: cleared when the submit button is released, and set again on every early
	 * return, failure and finished send.
	 */
	private boolean mCanClick;  
	private Button m_submitBt;
	private ImageView m_blog_logo;
	private EditText m_editText;
	private ImageView m_screenShotNarrowImage;	 //bitmap缩略图
	public static String m_blogMessage;
	public static String m_blogContent;
	public static View gameUIView;
	private TextView m_blogLeftWordTextView;
	private TextView m_blogSubmitTextView;
	private ImageView m_blogShare_at;
	/**
	 * Character limit used for truncating the prefilled text, for the remaining-count display and
	 * for the pre-send check.
	 */
	private int maxleftWordCount = 140; 
	private LinearLayout mImageLayout;
	/**
	 * Recomputed on every text change as limit minus length, so it goes negative when the text is
	 * too long.
	 */
	private int leftWordCount;
	/**
	 * Upload id returned by the server after each chunk and passed back with the next chunk; null
	 * before the first chunk.
	 */
	private String szTsfuuid;
	/**
	 * Number of chunks the saved JPEG is split into.
	 */
	private int requestCount;
	/**
	 * Zero-based index of the chunk being uploaded; the request carries dwFtSeq+1.
	 */
	private int dwFtSeq = 0;
	/**
	 * Static, so AJBolgFriends can append a picked account through setAccount while this screen is
	 * paused.
	 */
	private static String atAccount = "";
	/**
	 * Cursor position saved when the @ button is tapped, where onResume inserts the account.
	 */
	private int indexPosition = 0;
	/**
	 * Byte size of the saved JPEG, read once per send attempt.
	 */
	private int ScreenShotImageSize;
	/**
	 * File-size cap of 204800 bytes; larger files are re-encoded at lower quality before upload.
	 */
	private final int MAXIMAGESIZE = 1024*200;
    /**
     * Quality passed to saveBitmapInSDCard; each retry lowers it by 10 and it is never reset
     * during the activity's life.
     */
    private int imageQuality = 100;
    /**
     * Cap in pixels for the longer side of the screenshot, applied by dealImageSize.
     */
    private int maximageSize = 1200;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout",	"aj_blog_editshare"));
		// Must run before setListener, which attaches listeners only when the thumbnail view
		// exists.
		findViewById();
		setBlogTitle();
		// Needs m_submitBt from setBlogTitle; with it still null, no listener would be attached.
		setListener();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// A non-blank atAccount means a friend was picked while this screen was hidden.
		if(atAccount.trim().length() > 0){
			String tempContent = m_editText.getText().toString();
			// The account is kept after insertion with its trailing space, so a later onResume
			// finds it already in the text and skips it.
			if(tempContent.indexOf(atAccount) == -1){ // 防止 过多插入
				atAccount += " ";
				if(tempContent.length() == 0){
					tempContent += atAccount;
				}else if(tempContent.length() > 0 && indexPosition < tempContent.length()){
					tempContent = tempContent.substring(0, indexPosition)+atAccount+tempContent.substring(indexPosition,tempContent.length());
				}else{
					tempContent += atAccount;
				}
				m_editText.setText(tempContent);
				m_editText.setSelection(indexPosition+atAccount.length());
				// Only warns; the text is not cut, and sendAction rejects it later.
				if(tempContent.length() > maxleftWordCount){
					AJTools.makeText(this, "您输入的内容已经超过140字，请修改", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Drops the shared screenshot reference so other screens no longer see it.
		relaseBitmap();
	}
	
	// find screen View
	private void findViewById(){
		m_screenShotNarrowImage = (ImageView) findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_blogShare_screenShotNarrowImage"));
		m_blogShare_at = (ImageView) findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_blogShare_at"));
		m_editText = (EditText) findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_blogShare_blogContent_et"));
		m_blogSubmitTextView = (AJMarqueeText) findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_blogEditShare_blogTextView"));
		m_blogLeftWordTextView = (TextView) findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_blogShare_leftWordCount_textView"));
		mImageLayout = (LinearLayout) findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_blogShare_imageLayout"));
		// m_blogMessage and m_blogContent are static, so callers set them before starting this
		// activity.
		if(m_blogMessage != null){
			m_blogSubmitTextView.setText(m_blogMessage);
		}
		/** 设置跑马灯滚动文字 */
		setTextMarquee(m_blogSubmitTextView,1);
		if(AJBlogImagePreview.m_screenShotBitmap != null){
			// zoomBitmap recycles its input, so the static is replaced by the returned scaled
			// copy.
			AJBlogImagePreview.m_screenShotBitmap=dealImageSize(AJBlogImagePreview.m_screenShotBitmap);
			Bitmap temp = AJTools.GetRoundedCornerBitmap(AJBlogImagePreview.m_screenShotBitmap, 120.0f);
			m_screenShotNarrowImage.setImageBitmap(temp);
			// Saved here at the current quality so that sendAction can size and read the file.
			AJImageTools.saveBitmapInSDCard(AJBlogImagePreview.m_screenShotBitmap,AppleJuice.GetInstance().m_gameID,3,imageQuality); //先将图像保存到SD卡
		}else{
			// With no screenshot the image area is hidden, and sendAction takes the text-only
			// path.
			m_screenShotNarrowImage.setVisibility(View.GONE);
			mImageLayout.setVisibility(View.GONE);
		}
		if(m_blogContent != null){
			// Prefilled text over 140 characters is cut to its first 140.
			if(m_blogContent.length() > maxleftWordCount){
				m_blogContent = m_blogContent.substring(0, maxleftWordCount); 
			}
			m_editText.setText(m_blogContent);
			m_editText.setSelection(m_blogContent.length());
			leftWordCount = maxleftWordCount - m_blogContent.length();
			m_blogLeftWordTextView.setText(leftWordCount+"");
		}
		// Clears an account left over from an earlier instance, since the field is static.
		atAccount = "";
		mCanClick = true;
	}
	/**
	 * 设置字幕滚动
	 * @param view 字幕
	 * @param MarqueeCount 表示循环次数
	 */
	private void setTextMarquee(TextView view,int MarqueeCount){
		//设置单行
		view.setTransformationMethod(SingleLineTransformationMethod.getInstance());
		view.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		view.setMarqueeRepeatLimit(MarqueeCount);
	}
	
	/**
	 *  SET App Title
	 *  需要设置 logo 跟 其他button
	 *  
	 */
	private void setBlogTitle(){
		// The logo and submit button are built in code and handed to SetTitleView from the base
		// activity.
		m_blog_logo = new ImageView(this); 
		m_blog_logo.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_blog_logo"));
		m_submitBt = new Button(this);
		m_submitBt.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_button_submit"));
		m_submitBt.setText(" 发布  ");
		m_submitBt.setTextColor(Color.BLACK);
		SetTitleView(m_blog_logo, (byte) 1, 2);
		SetTitleView(m_submitBt, (byte) 2, 2);
	}
	
	/**
	 * SET Listener
	 */
	private void setListener(){
		if(m_screenShotNarrowImage != null && m_submitBt != null){
			m_submitBt.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					// While mCanClick is false the listener returns true, consuming every touch so
					// a send in progress can't be repeated.
					if(mCanClick){
						if(event.getAction() == MotionEvent.ACTION_DOWN){
							m_submitBt.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_button_submit_pressed"));
							m_submitBt.setTextColor(Color.WHITE);
						}else if(event.getAction() == MotionEvent.ACTION_UP){
							m_submitBt.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_button_submit"));
							m_submitBt.setTextColor(Color.BLACK);
							// Disabled before sendAction so a second tap during the upload is
							// ignored; every exit path of the send flow sets it true again.
							mCanClick = false;
							sendAction();
						}
						// Returning false lets the button's normal touch handling continue.
						return false;
					}else{
						return true;
					}
				}
			});
			
			m_screenShotNarrowImage.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					showOriginalImageAction();
				}
			});
			
			m_blogShare_at.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Clears any earlier pick and records the cursor; the chosen account comes
					// back through setAccount and is inserted in onResume.
					atAccount = "";
					indexPosition = m_editText.getSelectionEnd();
					LaunchBlogFriends();
				}
			
			});
			
			m_editText.addTextChangedListener(new TextWatcher(){
				@Override
				public void afterTextChanged(Editable s) {
					// Uses the count onTextChanged just computed: 150 characters give -10, shown
					// in red.
					if(leftWordCount < 0){
						m_blogLeftWordTextView.setTextColor(0xFFF13333);
					}else{
						m_blogLeftWordTextView.setTextColor(0xFFC2C7B9);
					}
					/** 设置剩余字数 **/
					m_blogLeftWordTextView.setText(leftWordCount+"");
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					leftWordCount =  maxleftWordCount - m_editText.getText().toString().length();
				}
			});
		}
	}
	
	/**
	 * 启动好友列表选择，添加好友到博文中
	 */
	private void LaunchBlogFriends()
	{
		Intent intent = new Intent();
		intent.setClass(this, AJBolgFriends.class);
		intent.putExtra("singlePage", true);
		startActivity(intent);
	}
	
	
	/**
	 *  放大原图
	 */
	private void showOriginalImageAction()
	{
		Intent intent = new Intent();
		intent.setClass(this, AJBlogImagePreview.class);
		intent.putExtra("singlePage", true);
		startActivity(intent);
	}
	
	/**
	 * 获取图片文件大小
	 */ 
	private int getScreenShotImageSize(){
		FileInputStream fileInputStream = null;
		try {
			// Same file path uploadPic reads the chunks from.
			fileInputStream = new FileInputStream(AJImageTools.BLOGICONPATH + "/" + AppleJuice.GetInstance().m_gameID + ".jpeg");
			// available() serves as the file size; an empty or unreadable file yields -1.
			if(fileInputStream.available() > 0){
				return fileInputStream.available();
			}
		} catch (FileNotFoundException e) {
			mCanClick = true;
			e.printStackTrace();
		} catch (IOException e) {
			mCanClick = true;
			e.printStackTrace();
		}finally{
			if(fileInputStream != null){
				try {
					fileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return -1;
	}
	
	/**
	 *  根据分块序号读取相应的图片数据
	 */
	private byte[] getImageBuffer(FileInputStream fis, int count,int size){
		byte[] imageByteBuffer = new byte[size];
		try {
			// Each chunk is read from a newly opened stream, so it skips to chunk index times
			// chunk size: with chunk size S, index 2 starts at 2S.
			fis.skip(AJGlobalInfo.BLOGIMAGEUPLOADSIZE*count);
			fis.read(imageByteBuffer, 0, size);
		} catch (Exception e) {
			mCanClick = true;
			e.printStackTrace();
		}
		return imageByteBuffer;
	}
	
	/**
	 * 检查输入后发送纯文本，或压缩并分块上传图片
	 */
	private void sendAction(){
		// The text is trimmed before this check, so surrounding spaces don't count here, unlike in
		// the on-screen counter.
		if(m_editText.getText().toString().trim().length()  > maxleftWordCount){
			AJTools.makeText(this, "您输入的内容已经超过140字，请重试", Toast.LENGTH_SHORT).show();
			mCanClick = true;
			return;
		}
		
		if(!AJTools.IsNetworkAvailable()){
			AJTools.makeText(this, "您的网络状况不稳定，请重试", Toast.LENGTH_SHORT).show();
			mCanClick = true;
			return;
		}
		
		if(AJBlogImagePreview.m_screenShotBitmap == null){
			sendOnlyTextBlog();
		}else{
			if(!AJTools.hasSDCard()){
				AJTools.makeText(this, "请检查SD卡", Toast.LENGTH_SHORT).show();
				mCanClick = true;
				return;
			}
			ScreenShotImageSize = getScreenShotImageSize();
			if(ScreenShotImageSize == -1){
				AJTools.makeText(this, "发送图片有误，请稍候再试", Toast.LENGTH_SHORT).show();
				mCanClick = true;
				return;
			}
			// 计算需要分成多少个 BLOGIMAGEUPLOADSIZE 大小的块
			if(ScreenShotImageSize % AJGlobalInfo.BLOGIMAGEUPLOADSIZE != 0){
				requestCount = ScreenShotImageSize /AJGlobalInfo.BLOGIMAGEUPLOADSIZE + 1;
			}else{
				requestCount = ScreenShotImageSize /AJGlobalInfo.BLOGIMAGEUPLOADSIZE;
			}
			// Too many chunks or a file over 200 KB: re-encode 10 points lower and rerun the whole
			// check. From 100 this allows quality 90 down to 20, then gives up.
			if(requestCount > 129 || ScreenShotImageSize > MAXIMAGESIZE){
				if(imageQuality > 20){
					imageQuality  = imageQuality - 10;
					AJImageTools.saveBitmapInSDCard(AJBlogImagePreview.m_screenShotBitmap, AppleJuice.GetInstance().m_gameID,3,imageQuality);
					sendAction();
				}else{
					AJTools.makeText(this, "对不起，您要发送的图片太大，暂时不能发送", Toast.LENGTH_SHORT).show();
					mCanClick = true;
					return;
				}
			}else{
				BeginSendBlog(1);
				// Resets the chunk index and upload id so each send starts a new upload.
				dwFtSeq = 0;
				szTsfuuid = null;
				uploadPic(ScreenShotImageSize,requestCount);
			}
		}
	}
	
	/**
	 * 只时纯文本时，做出的反应
	 */
	private void sendOnlyTextBlog(){
		BeginSendBlog(1);
		// The text-only request passes 1 and no upload id, while the picture path passes 4 and the
		// id the server returned.
		AJBlogRequest.TIgamePlusSendTwitterReq(1,1389,m_editText.getText().toString().trim(),null, new IRequestCallBack()
		{
			@Override
			public void RequestFinished(HashMap<String, Object> retMap)
			{
				HandleSendAction(retMap);
			}
		});
	}

	/**
	 * 传递过来需要发送的图片大小 以及发送次数
	 */
	private void uploadPic(int imageSize, int requestCount)
	{
		byte[] imageByteBuffers = null;
		int perRequestSize = 0;
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(AJImageTools.BLOGICONPATH + "/" + AppleJuice.GetInstance().m_gameID + ".jpeg");
			// Every chunk but the last is full size; with 250 bytes and chunk size 100, chunks 0
			// and 1 read 100 bytes and chunk 2 reads 50 from offset 200.
			if(dwFtSeq != requestCount - 1){
				perRequestSize = AJGlobalInfo.BLOGIMAGEUPLOADSIZE;
				imageByteBuffers = getImageBuffer(fileInputStream, dwFtSeq,perRequestSize);
			}else{
				// When the size is an exact multiple of the chunk size, the last chunk is also
				// full.
				if(ScreenShotImageSize % AJGlobalInfo.BLOGIMAGEUPLOADSIZE != 0){
					perRequestSize = ScreenShotImageSize% AJGlobalInfo.BLOGIMAGEUPLOADSIZE;
				}else{
					perRequestSize = AJGlobalInfo.BLOGIMAGEUPLOADSIZE;
				}
				imageByteBuffers = getImageBuffer(fileInputStream, dwFtSeq,perRequestSize);
			}
		} catch (FileNotFoundException e) {
			mCanClick = true;
			e.printStackTrace();
		}finally{
			if(fileInputStream != null){
				try {
					fileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Null here only when the file could not be opened.
		if(imageByteBuffers == null) {
			Toast.makeText(this, "上传图片失败，请稍后再试!", Toast.LENGTH_SHORT).show();
			mCanClick = true;
		}else{
			// Sends total size, chunk count, current upload id, 1-based sequence number, chunk
			// length and the bytes; the reply continues in HandlePicAction.
			AJBlogRequest.TIgamePlusUploadPicRes(imageSize,requestCount,szTsfuuid,dwFtSeq+1,perRequestSize,imageByteBuffers,0, new IRequestCallBack()
			{
				@Override
				public void RequestFinished(HashMap<String, Object> retMap)
				{
					HandlePicAction(retMap);
				}
			});
		}
	}
	
	/**
	 * 处理图片分块上传的结果，全部上传完成后发送博文，否则继续上传下一块
	 */
	private void HandlePicAction(HashMap<String, Object> retMap)
	{
		TIgamePlusUploadPicRes tIgamePlusUploadPicRes = new TIgamePlusUploadPicRes();
		// A non-zero code ends the upload: the error is shown, the delegate gets a failure and
		// submit is enabled again.
		int retCode = AJNetworkUtils.ProccessRetMap(retMap,tIgamePlusUploadPicRes);
		if(retCode != 0){
			RequestFailed(retCode);
			callBackSendSate(false);
			mCanClick = true;
			return;
		}else{
			// Kept for the next chunk and for the final post request.
			szTsfuuid = tIgamePlusUploadPicRes.szTsfuuid;
			// A flag of 1 means the server has the whole image, so the post is sent referring to
			// the upload id; otherwise the next chunk goes out.
			if(tIgamePlusUploadPicRes.iUploadflag == 1){
				AJBlogRequest.TIgamePlusSendTwitterReq(4,1389,m_editText.getText().toString().trim(),szTsfuuid, new IRequestCallBack()
				{
					@Override
					public void RequestFinished(HashMap<String, Object> retMap)
					{
						HandleSendAction(retMap);
					}
				});
			}else{
				dwFtSeq++;
				uploadPic(ScreenShotImageSize,requestCount);
			}
		}
	}
	
	/**
	 * 处理发送博文的返回结果
	 */
	private void HandleSendAction(HashMap<String, Object> retMap)
	{
		TIgamePlusSendTwitterRes tIgamePlusSendTwitterRes = new TIgamePlusSendTwitterRes();
		int retCode = AJNetworkUtils.ProccessRetMap(retMap,tIgamePlusSendTwitterRes);
		
		if(retCode != 0){
			RequestFailed(retCode);
			callBackSendSate(false);
			mCanClick = true;
			return;
		}else{
			// The delegate is told of success whenever the request itself got through, even if the
			// result code below is non-zero.
			callBackSendSate(true);
			ResponseArrived();
			// Only a result code of 0 closes the screen and releases the screenshot; otherwise the
			// user stays to retry.
			if(tIgamePlusSendTwitterRes.stResult.iRet == 0){
				Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();
				AppleJuice.GetInstance().ActivityWillDisappear();
				relaseBitmap();
				finish();
			}else{
				Toast.makeText(this, "发送失败，请重试", Toast.LENGTH_SHORT).show();
			}
			mCanClick = true;
		}
	}
	/**
	 * Appends, so picks made before the next onResume are joined into one string.
	 */
	public static void setAccount(String account){
		atAccount += account;
	}
	/**
	 * 回调SendStateDeleGate接口，告诉界面，发送状态，后者根据状态做出反应
	 */
	private void callBackSendSate(boolean isSuccessFul){
		// Runs only when a delegate is registered; success reports mBlogSendPos, failure reports
		// -1, and mBlogSendPos goes back to 0 in both cases.
		if(AJMicroblogService.getSendStateDeleGate() != null){
			HashMap<String,Object> info = new HashMap<String, Object>();
			if(isSuccessFul){
				info.put("SendState", AJMicroblogService.mBlogSendPos);
				AJMicroblogService.getSendStateDeleGate().blogSendState(info);
			}else{
				info.put("SendState", -1);
				AJMicroblogService.getSendStateDeleGate().blogSendState(info);
			}
			AJMicroblogService.mBlogSendPos = 0;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}
	

	/**
	 *  图片大小处理方法 
	 */
	private Bitmap dealImageSize(Bitmap bit) {
		if (bit == null) {
			return null;
		}
		int wid = 0, hei = 0;
		// wid holds the height and hei the width, so both branches below keep the aspect ratio
		// with the longer side capped.
		wid = bit.getHeight();
		hei = bit.getWidth();

		// Taller image: width 1000 and height 2000 become 1200*1000/2000 = 600 by 1200.
		if (wid > hei && wid > maximageSize) {
			bit = zoomBitmap(bit, maximageSize * hei / wid, maximageSize);
		} else if (hei > wid && hei > maximageSize) {
			bit = zoomBitmap(bit, maximageSize, maximageSize * wid / hei);
		}else if(wid == hei && wid > maximageSize ){
			bit = zoomBitmap(bit, maximageSize, maximageSize * wid / hei);
		}

		return bit;

	}
	
	public Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Separate x and y factors map the bitmap onto exactly w by h, e.g. 2400 to 1200 is a
		// factor of 0.5.
		float scaleWidht = ((float) w / width);
		float scaleHeight = ((float) h / height);
		matrix.postScale(scaleWidht, scaleHeight);
		Bitmap newbmp = Bitmap
				.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		// The source is recycled once the copy exists, so callers must use only the returned
		// bitmap.
		if (!bitmap.isRecycled()) {
			bitmap.recycle();
		}
		return newbmp;
	}

	
	private void relaseBitmap(){
		// Detaches the rounded thumbnail before the shared screenshot is dropped.
		m_screenShotNarrowImage.setImageBitmap(null);
		if (AJBlogImagePreview.m_screenShotBitmap != null
				&& !AJBlogImagePreview.m_screenShotBitmap.isRecycled()) {
			// The bitmap is only unreferenced, not recycled; System.gc then asks the runtime to
			// collect it.
			AJBlogImagePreview.m_screenShotBitmap = null;
			System.gc();
		}
	}
	
}
