/*
 * Downloads one game's APK in the background and resumes from the byte count that
 * AJGameFileManager has stored for gameId. The constructor calls init to load that count into
 * startPos. doInBackground then asks for the rest with an HTTP Range header, writes it at the same
 * offset of the local file and broadcasts a percentage after each chunk. pause sets a flag that
 * the loop sees; the loop then waits on this task's monitor until restart or continued calls
 * notify. The final downFinish broadcast carries netWorkInfoCode: 1 after the record and file were
 * deleted, 2 when the partial download was kept.
 */
package com.welvaRen.downManager;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AJGameDownTask extends AsyncTask<String,Integer,String> {
	private Context context;
	/**
	 * Loop condition of doInBackground; it is cleared on completion, cancel, failure, or when
	 * continued finds the file missing.
	 */
	private boolean stop = true;
	public boolean paused = false;
	int startPos = 0;
	int endPos = 0;
	private Intent intent;
	private String downurl;
	private String m_gameApkName = null;
	private String gameName;
	private String packageName;
	private String version;
	private int netWorkInfoCode;
	/**
	 * Stays -1 until a Content-Length or a stored file size is known.
	 */
	private int fileLenth = -1;
	private int hasDownLenth;
	private String fileName;
	private  int gameState;
	public  long gameId;
	private InputStream inputStream= null;
	private AJBufferedRandomAccessFile outputStream = null;
	private AJGameFileManager downLoadFileManager;
	DefaultHttpClient httpclient;

	public AJGameDownTask(Context _context, long _gameId,
    		AJGameFileManager _downLoadFileManager, String _downurl, String _apkName,
    		String _gameName, String _packageName, String _version) {
		this.context = _context;
		this.gameId = _gameId;
		this.downLoadFileManager = _downLoadFileManager;
		this.downurl = _downurl;
		this.m_gameApkName = _apkName;
		this.gameName = _gameName;
		this.packageName = _packageName;
		this.version = _version;
		this.context = _context;
		paused = false;
		init();
	}
	/**
	 * 恢复下载
	 */
	private void init(){
		// The stored size is read only when getDataBaseCount is not -1; otherwise the download
		// starts at byte 0.
		if(downLoadFileManager != null && downLoadFileManager.getDataBaseCount() != -1){
			this.hasDownLenth = downLoadFileManager.getDownSize(gameId);
		}
		// A new record is saved only when gameId has no stored name and the APK is not already on
		// the SD card.
		if (downLoadFileManager.getGameName(gameId) == null
				&& !AJGameDownManager.fileIsExistInSDCard(m_gameApkName)) {
			downLoadFileManager.saveDownLoadData(gameId, m_gameApkName, gameName, -1, 0, 1, downurl, packageName, version);
		}
		startPos = hasDownLenth;
	}

	@Override
	protected String doInBackground(String... params) {
		// params[0] must parse as an integer; it goes out with every progress update and comes
		// back as the result.
		int sum = Integer.parseInt(params[0]);
		try {
			URI uri = new URI(downurl);
			httpclient = new DefaultHttpClient();
			HttpGet request = new HttpGet(uri);
			fileName = AJGameFileManager.getDownFileName(gameId);
			File file = new File(AJGameDownManager.localPath, fileName);
			//恢复下载 判断是下载错乱  
			if(downLoadFileManager != null){
				// A size of -1 means the partial file is gone, so the stored offset is dropped and
				// the download restarts at byte 0.
				int tempApkLenth = downLoadFileManager.getApkSizeInSD(AJGameDownManager.localPath + "/"+ fileName);
				if(tempApkLenth == -1){
					hasDownLenth = 0;
					startPos = 0;
				}
			}
			downLoadFileManager.updateGameState(gameId, 1);
			AJGameFileManager.setAppDownState(gameId, true);
			// E.g. startPos 1048576 gives "bytes=1048576-", and the file is seeked to that same
			// offset so the new bytes follow the saved part.
			request.setHeader("Range", "bytes=" + startPos + "-");
			outputStream = new AJBufferedRandomAccessFile(file,"rw");
			outputStream.seek(startPos);
			HttpResponse response = httpclient.execute(request);
			
			int responseCode = response.getStatusLine().getStatusCode();
			Header[] length = response.getHeaders("Content-Length");
			if (length.length > 0) {
				fileLenth = Integer.parseInt(length[0].getValue());
			}
			
			// A missing or zero length is turned into MalformedURLException, which deletes the
			// record. The first known length is stored, and later runs use that stored value.
			if(fileLenth <= 0){
				throw new MalformedURLException();
			}else{
				if (downLoadFileManager.getFileSize(gameId) == -1) {
					downLoadFileManager.updateFileSize(gameId, fileLenth);
				}else{
					fileLenth = downLoadFileManager.getFileSize(gameId);
				}
			}
			
			if ( responseCode == 200 || responseCode == 206) {
				// A 200 answer to a ranged request carries the whole file, so writing restarts at
				// offset 0.
				if (responseCode == 200 && startPos > 0) {
					hasDownLenth = 0;
					startPos = 0;
					outputStream.seek(0);
				}
				inputStream = response.getEntity().getContent();
				byte[] buffer = new byte[5 * 1024];
				int byteRead = 0;
				while (stop) {
					if (-1 == (byteRead = inputStream.read(buffer))) {
						// The stream ended before fileLenth, so the partial size is saved as
						// paused instead of deleted.
						if(hasDownLenth < fileLenth) {
							netWorkInfoCode = 2;
						}
						break;
					} else {
						outputStream.write(buffer,0, byteRead);
						hasDownLenth += byteRead;
						// Percentage of the whole file, e.g. 512000 of 2048000 bytes gives 25.
						publishProgress((int) (hasDownLenth * 100.0f / fileLenth),sum);
					}
					// Pausing is checked only while bytes remain; reaching fileLenth exactly ends
					// the loop.
					if(hasDownLenth != fileLenth){
						Thread.sleep(10);
						pauseAction(outputStream,sum);
					}else{
						stop =false;
					}
				}
				if(hasDownLenth == fileLenth){
					downLoadFileManager.updateGameStateAll(gameId,
							m_gameApkName, gameName, 
							fileLenth, fileLenth,2,downurl,packageName,version);
				}else if(netWorkInfoCode == 2){
					setDownInfoToPauseStatus();
				}
				inputStream.close();
				outputStream.close();
				request.abort();
			} else {
				stop =false;
				request.abort();
				netWorkInfoCode = 1;
				deleteDownLoadInfo();
				httpclient.getConnectionManager().shutdown();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			netWorkInfoCode = 1;
			deleteDownLoadInfo();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			netWorkInfoCode = 1;
			deleteDownLoadInfo();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			netWorkInfoCode = 1;
			deleteDownLoadInfo();
		}catch (SocketException e) {
			// A dropped connection keeps the partial file and its record, unlike the other
			// failures, which delete both.
			e.printStackTrace();
			netWorkInfoCode = 2;
		}catch (Exception e) {
			e.printStackTrace();
			netWorkInfoCode = 1;
			deleteDownLoadInfo();
		}finally{
			// Runs on every path, so streams and connections are released even after a failure.
			stop = false;
			try {
				if(inputStream != null){
					inputStream.close();
					inputStream = null;
				}
				if(outputStream != null){
					outputStream.close();
					outputStream = null;
				}
				if(httpclient != null){
					httpclient.getConnectionManager().shutdown();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}	
		return String.valueOf(sum);
	}
	
	private void pauseAction(AJBufferedRandomAccessFile _outputStream,int sum){
		if (paused) {
			// Written bytes are flushed and hasDownLenth is saved before blocking, so the stored
			// offset matches the file while the task waits.
			synchronized (this) {
				try{
					if(_outputStream != null){
						_outputStream.flush();
					}
					publishProgress((int) (hasDownLenth * 100.0f / fileLenth),sum);
					setDownInfoToPauseStatus();
					wait();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	
	/**
	 * Called from another thread; notify wakes the wait in pauseAction so the loop goes on
	 * reading.
	 */
	public synchronized void restart() {
		paused = false;
		stop = true;
		notify();
	}

	public boolean isPaused() {
		return paused;
	}
	
	private void setDownInfoToPauseStatus(){
		AJGameFileManager.setAppDownState(gameId, false);
		downLoadFileManager.updateDownSize(gameId, hasDownLenth,0);
	}
	
	public void pause() {
		paused = true;
	}
	
	/**
	 * 取消下载 把已下载的文件删除 删除数据库信息
	 */
	private void deleteDownLoadInfo(){
		downLoadFileManager.deleteLoadData(gameId);
		AJGameFileManager.setAppDownState(gameId, false);
		AJGameDownManager.deleteAppFormSD(context, AJGameDownManager.localPath +"/"+ fileName);
		AJGameDownManager.deleteTaskFormDownList(AJGameDownManager.m_ajGameDownTaskList,gameId);
	}
	
	/**
	 * 继续下载
	 */
	public synchronized void continued(){
		if(downLoadFileManager != null){
			int tempLenth = downLoadFileManager.getApkSizeInSD(AJGameDownManager.localPath + "/"+ fileName);
			// The partial file is gone, so the task is cancelled and the waiting loop is woken
			// with stop false so it exits. downFinish with code 2 is sent at once.
			if(tempLenth == -1){
				hasDownLenth = 0;
				startPos = 0;
				netWorkInfoCode = 2;
				cancel(false);
				stop = false;
				notify();
				onPostExecute();
			}else{
				gameState = 0;
				AJGameFileManager.setAppDownState(gameId, true);
				downLoadFileManager.updateGameState(gameId, 1);
				restart();
			}
		}
	}

	public boolean getPause() {
		return paused;
	}
	
	@Override
	protected void onCancelled() {
		stop = false;
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(String result) {	
		// Runs after doInBackground returns; listeners tell the outcome apart by netWorkInfoCode.
		intent = new Intent("downFinish");
		intent.putExtra("gameId", gameId);
		intent.putExtra("netWorkInfo", netWorkInfoCode);
		context.sendBroadcast(intent);
		super.onPostExecute(result);
	}
	
	private void onPostExecute() {	
		intent = new Intent("downFinish");
		intent.putExtra("gameId", gameId);
		intent.putExtra("netWorkInfo", netWorkInfoCode);
		context.sendBroadcast(intent);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		intent = new Intent("progressUpdate");
		intent.putExtra("gameId", gameId);
		// Only the percentage is sent; the sum in values[1] is not put in the intent.
		intent.putExtra("gameDate", values[0]);
		intent.putExtra("gameState", gameState);
		context.sendBroadcast(intent);
		super.onProgressUpdate(values);
	}

	public void setExitPauseAction(){
		pause();
		// Saves hasDownLenth at once instead of waiting for the loop to reach pauseAction.
		downLoadFileManager.updateDownSize(gameId, hasDownLenth,0);
	}
}
