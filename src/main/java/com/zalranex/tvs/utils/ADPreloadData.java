/*
 * Preloads media for a caller's list of ADData entries and notifies a Handler when the first item
 * is ready. The constructor stores the list and handler, then runs init. init starts a background
 * thread that downloads image bytes for each non-video entry. It then starts video downloads on
 * the calling thread for entries whose ADResponse materiel type is video. Results go back into the
 * shared ADData objects: image bytes, Base64-inlined html, or a local video path in newHtml. Both
 * paths share isFirstPreparedFinish, so once one sets it the others stop sending
 * MSG_ON_IMAGE_DOWNLOAD_COMPLATE.
 */
package com.zalranex.tvs.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zalranex.tvs.constants.Constants;
import com.zalranex.tvs.utils.file.Downloader;
import com.zalranex.tvs.utils.file.FileHandler;
import com.zalranex.tvs.utils.http.TvBlackADWebHandler;
import com.zalranex.tvs.utils.other.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ADPreloadData {
	
	private ArrayList<ADData> _ADDataList;
	private Handler _handler;
	private boolean isFirstPreparedFinish = false;
	/**
	 * The `what` value of the single readiness message sent to the handler.
	 */
	public static final int MSG_ON_IMAGE_DOWNLOAD_COMPLATE = 0x00010002;
	private Context mContext =null;
	/**
	 * Work starts inside the constructor, so the handler must be able to receive messages before
	 * this object is built.
	 */
	public ADPreloadData(Context context,ArrayList<ADData> imgList,Handler handler){
		_ADDataList = imgList;
		_handler = handler;
		mContext = context;
		init();
		
	}
	
	/**
	 * Reads the whole response body into bytes and stores them on the entry at idx. It sets only a
	 * 5000 ms connect timeout. An IOException is printed and leaves the entry without bytes.
	 */
	private void DownLoadImage(final int idx) {
		if(_ADDataList != null){
			ADData data = _ADDataList.get(idx);
			if (data != null) {
					String imgUrl = data.getImgUrl();
					if (imgUrl != null) {
						URL url = null;
						try {
							url = new URL(imgUrl);
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
						if (url != null) {
							HttpURLConnection conn = null;
							try {
								conn = (HttpURLConnection) url.openConnection();
								conn.setConnectTimeout(5000);
								conn.setDoInput(true);
								conn.setUseCaches(false);
								conn.connect();
								InputStream inputStream = conn.getInputStream();
								byte[] imgBytes = PreloadUtil.input2byte(inputStream);

								// 转 base64 位图数组，再替换为html标签
								if (data.getType() == ADData.Type.ADHtml) {
									String imgStr = TvBlackADWebHandler.BASE64Encoder(imgBytes);
									if (imgStr != null && !"".equals(imgStr)) {
										String newImgTag = PreloadUtil.ReplaceHtml(data.getImgTag(), data.getImgUrl(), imgStr);
										String newHtml = null;
										if (data.getNewHtml() != null) {
											newHtml = data.getNewHtml().replace(data.getImgTag(), newImgTag);
										}

										data.setNewHtml(newHtml);
									}

								}
								
								// Re-checks the list because destory may have cleared it while the
								// download ran.
								if (_ADDataList != null && _ADDataList.size() > idx) {
									_ADDataList.get(idx).setImgBytes(imgBytes);
								}

								inputStream.close();

							} catch (IOException e) {
								e.printStackTrace();
							} finally {
								if (conn != null) {
									conn.disconnect();
								}
							}
						}
					}
				
			}
		}

	}
  
	/**
	 * Caches videos under a per-month folder named with the yyyy-MM pattern. The file name is the
	 * md5 of the URL, so a repeated URL in the same month reuses the file.
	 */
	private void downloaderVideo(final int idx){
		if(_ADDataList != null){
			ADData data = _ADDataList.get(idx);
			if (data != null) {
					String fileUrl = data.getImgUrl();
					if (fileUrl != null) {
						String dir = null;
						Date date = new Date();
				        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
				        String dateStr = format.format(date);
						String parentPath =FileHandler.getFinalRootDir(mContext)+Constants.dir.VIDEO_CACHE+dateStr;
						dir = parentPath +File.separator+StringUtils.md5(fileUrl);  
						
						try{
							File vFile = new File(dir+".mp4"); 
							// Cache hit: the .mp4 path is stored directly and readiness is
							// signalled without any network work.
							if(vFile.exists()){
								data.setNewHtml(dir+".mp4");
								if(!isFirstPreparedFinish){
									Message msg = new Message(); 
									msg.what = MSG_ON_IMAGE_DOWNLOAD_COMPLATE; 
									_handler.sendMessage(msg);
									isFirstPreparedFinish = true;
								}
								
							}else{
								Downloader fileDownload = new Downloader(mContext,new Downloader.DownloadListener(){
									@Override
									public void onDownloadComplate(boolean status, int datasize, String filePath,String fileType) {
										if(status){
											String fpath = filePath;
											// For a playlist, the file is parsed into URLs. With 5
											// entries it takes index 2; with 2 entries it takes
											// index 1 (the last). With none, fpath stays null.
											if(fileType == ".m3u8"){
												fpath = null;
												ArrayList<String>list = PreloadUtil.GetUrlByFlie(filePath);
												if(list != null && list.size()>0){
													if(list.size()>=3){
														fpath = list.get(2);
													}else{
														fpath = list.get(list.size()-1);
													}
												}
											
											}
											if(_ADDataList != null && _ADDataList.size() > idx){
												ADData data = null;
												data = _ADDataList.get(idx);
												if(data!=null){
													data.setNewHtml(fpath);
												}
												if(!isFirstPreparedFinish){
													Message msg = new Message(); 
													msg.what = MSG_ON_IMAGE_DOWNLOAD_COMPLATE; 
													_handler.sendMessage(msg);
													isFirstPreparedFinish = true;
												}
											}
										
										}
									}
									
								});
								
								// 当月缓存目录不存在时清空旧的视频缓存
								File filedir = new File(parentPath);
								// A missing current-month folder means a new month, so the whole
								// video cache root is deleted before this download writes into it.
								if(!filedir.exists() || !filedir.isDirectory()){ 
									fileDownload.deleteDirectory(FileHandler.getFinalRootDir(mContext)+Constants.dir.VIDEO_CACHE); 
								}
								// Passes the path without an extension; the cache check above
								// looks for this same path plus .mp4.
								fileDownload.startDownload(fileUrl, dir);
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					
				}
			}				
		}
		
	}

	private void init() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (_ADDataList != null) {
					int size = _ADDataList.size();
					// Re-checks the list for null and size on each pass, so a destory during
					// downloads ends the loop.
					for (int idx = 0; idx < size && _ADDataList != null && _ADDataList.size() > idx; idx++) {
						ADData data = _ADDataList.get(idx);
									
						if (data != null) {
							if (data.getType() != ADData.Type.ADVideo) {
								DownLoadImage(idx);
								// The flag is set after the first non-video entry returns even if
								// its download failed, because DownLoadImage catches its
								// IOException.
								if(!isFirstPreparedFinish){
									Message msg = new Message(); 
									msg.what = MSG_ON_IMAGE_DOWNLOAD_COMPLATE; 
									_handler.sendMessage(msg);
									isFirstPreparedFinish = true;
								}
							}
						}
					}
				}

			}
		});
		thread.start();
		
		if(_ADDataList != null){
			int size = _ADDataList.size();
			for (int idx = 0; idx < size && _ADDataList != null && _ADDataList.size() > idx; idx++) {
				ADData data = _ADDataList.get(idx);
                
				if (data != null) {
					// Video work is chosen by the ADResponse materiel type, not the ADData type.
					// Entries without an ADResponse are skipped.
					if (data.getAdResponse()!=null && data.getAdResponse().getMaterielType() == Constants.materielType.MATERIEL_TYPE_VIDEO) {
						downloaderVideo(idx);	
					}
				}
			}
		}
	
	}
	/**
	 * Clears the same list object the caller passed in, so the caller's list is emptied too.
	 */
	public void destory(){
		isFirstPreparedFinish = false;
		if(_ADDataList != null){
			_ADDataList.clear();
			_ADDataList = null;
		}
	}
	
	/**
	 * Logs and returns null when idx is beyond the size or the list was destroyed.
	 */
	public ADData get(int idx){
		ADData data = null;
		if(_ADDataList != null && _ADDataList.size()>idx){
			data = _ADDataList.get(idx);
		}else{
			TvBlackDebug.e("ADData", "imgSize < :"+idx);
		}
		
		return data;
	}
	
	public boolean getIsFirstPreparedFinish(){
		return isFirstPreparedFinish;
	}
	
	public int size(){
		return (_ADDataList==null)?0:_ADDataList.size();
	}
}
