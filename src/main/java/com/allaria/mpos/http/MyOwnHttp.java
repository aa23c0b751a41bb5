/*
 * Downloads images into local files on a new thread and skips any URL whose target file already
 * exists. downLoad filters the list through whichisDown, which maps each URL to a path with
 * ParamsBody.getpath. It then starts a MyThread that fetches the remaining URLs in order and
 * reports once through CallBack. The callback runs on that download thread, not on the caller's
 * thread.
 */
package com.allaria.mpos.http;

import com.allaria.mpos.base.ParamsBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

public class MyOwnHttp {
	
	private static MyOwnHttp ownHttp;
	private static Object object = new Object();
	public static MyOwnHttp getInstance(){
		if (ownHttp == null) {
			synchronized (object) {
				ownHttp = new MyOwnHttp();
			}
		}
		return ownHttp;
	}
	
	/**
	 *  图片下载功能，在子线程下载图片
	 * @param urls
	 * @param callBack
	 */
	public void downLoad(ArrayList<String> urls,CallBack callBack){
		ArrayList<String> list = whichisDown(urls);
		MyThread myThread = new MyThread(list,callBack);
		myThread.start();
	};
	/**
	 * back receives "" and true once the whole list is handled, or "" and false on the first reply
	 * other than 200 or the first I/O error, which stops the remaining URLs.
	 */
	public interface CallBack{
		 public void back(Object obj,boolean isstate);
	 }
	
	/**
	 * Keeps the input order. An empty result still starts a thread, and that thread reports true
	 * at once.
	 */
	public ArrayList<String> whichisDown(ArrayList<String> urls){
		ArrayList<String> hanotPicture = new ArrayList<String>();
		
		Iterator<String> iterator = urls.iterator();
		while(iterator.hasNext()){
			String urist = iterator.next();
			String path= ParamsBody.getpath(urist);
			File file = new File(path);
			if (!file.exists()) {
				hanotPicture.add(urist);
			}
		}
		
		return hanotPicture;
		
	}
	
	class MyThread extends Thread{
		ArrayList<String> urls;
		CallBack callBack;
		public MyThread(ArrayList urls,CallBack callBack){
			this.urls = urls;
			this.callBack = callBack;
		}
		public void run(){
			Iterator<String> iterator = urls.iterator();
			while (iterator.hasNext()) {
				String urist = iterator.next();
				URL url;
				try {
					url = new URL(urist);
					
					String path= ParamsBody.getpath(urist);
					File file = new File(path);
					// The existence check is repeated here because the file may have appeared
					// since whichisDown ran.
					if (!file.exists()) {
						File file2 = file.getParentFile();
						if (!file2.exists()) {
							file2.mkdir();
						}
						// The empty file exists before the download starts. If the download then
						// fails, the file is deleted, so a later call fetches that URL again.
						file.createNewFile();
					}
					HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
					try {
						// Only status 200 is saved. Any other status deletes the placeholder file,
						// reports false and stops the remaining URLs.
						if (httpURLConnection.getResponseCode()==200) {
							InputStream inputStream = httpURLConnection.getInputStream();
							try {
								FileOutputStream fileOutputStream = new FileOutputStream(file);
								try {
									int ch;
									byte[] bitmapbit = new byte[1024];
									// Copies in chunks of up to 1024 bytes until read returns -1.
									while ((ch=inputStream.read(bitmapbit))!=-1) {
										fileOutputStream.write(bitmapbit, 0, ch);
									}
									fileOutputStream.flush();
								} finally {
									fileOutputStream.close();
								}
							} finally {
								inputStream.close();
							}
						}else{
							file.delete();
							callBack.back("",false);
							return ;
						}
					} finally {
						httpURLConnection.disconnect();
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					continue;
				} catch (IOException e) {
					e.printStackTrace();
					// The path is rebuilt from the URL because the file variable belongs to the
					// try block.
					new File(ParamsBody.getpath(urist)).delete();
					callBack.back("",false);
					return ;
				}
				
				
			}
			// Reached only when every URL was saved or skipped as malformed.
			callBack.back("",true);
		}
	}
	
}
