/*
 * Uploads one local image as a multipart/form-data POST and returns the response body as text. The
 * async overloads build the target URL and run UploadOnePic on the shared cached thread pool. The
 * worker stores the returned text in the AsyncHandler's result field and posts CALLBACK, so
 * OnResult runs on the handler's thread. An empty string comes back when the file is missing, the
 * status isn't 200, or any exception occurs.
 */
package com.obmevex.zzframework.upload;

import android.net.Uri;
import android.os.Handler;

import com.obmevex.base.PathManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

	private static HttpUtil instance;

	/**
	 * Created lazily on the first call.
	 */
	public static HttpUtil getInstance() {
		if (instance == null) {
			instance = new HttpUtil();
		}
		return instance;
	}

	/**
	 * 单张图片上传
	 *
	 * @param selPath  上传前图片本地路径，为上传过程做储备
	 * @param storePath  存储路径
	 * @param sessionID
	 * @param storeWay
	 * @param callback
	 */
	public void UploadOnePicAsync(final String selPath, final String storePath, final String fileName, final String sessionID, final String storeWay, final Handler callback) {
		// Each query value is passed through Uri.encode so characters such as spaces or & cannot
		// break the query string.
		String url = PathManager.getInstance().getFileUploadAddress()
				+ "?filePath=" + Uri.encode(storePath)
				+ "&uploadSessionID=" + Uri.encode(sessionID)
				+ "&storeWay=" + Uri.encode(storeWay)
				+ "&fileName=" + Uri.encode(fileName);
		// userid and filename are empty here, so UploadOnePic uses this complete URL as it stands.
		UploadOnePicAsync(selPath, url, "", "", "upload", "FDS", callback);
	}

	/**
	 * 自编写异步上传图片
	 *
	 * @param selfpath   自己路径
	 * @param remotePath 远端路径
	 * @param userid     用户id
	 * @param filename   文件名称
	 * @param msgid      操作
	 * @param auth       权限
	 * @param callback   回调接口
	 */
	public void UploadOnePicAsync(final String selfpath, final String remotePath, final String userid, final String filename, final String msgid, final String auth, final Handler callback) {
		ThreadPoolFactory.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// The callback must be an AsyncHandler, or the cast throws on the pool thread and
				// no callback is posted.
				AsyncHandler ah = (AsyncHandler) callback;
				ah.result = UploadOnePic(selfpath, remotePath, userid, filename, auth);
				callback.sendEmptyMessage(AsyncHandler.CALLBACK);
			}
		});
	}

	/**
	 * 同步上传图片
	 *
	 * @return
	 */
	public String UploadOnePic(String selfpath, String remotePath, String userid, String filename, String auth) {
		File f = new File(selfpath);
		if (!f.exists())
			return "";

		String json = "";
		try {
			System.out.println("上传路径" + remotePath + userid + filename);
			// The target is plain concatenation: remotePath, then userid, then filename.
			URL url = new URL(remotePath + userid + filename);
			System.out.println("上传路径" + url);
			HttpURLConnection urlconn = (HttpURLConnection) url.openConnection();
			urlconn.setDoOutput(true);
			urlconn.setRequestMethod("POST");

			String boundary = "---------------------------37531613912423";
			// The auth value is sent as a form field named auth, ahead of the file part.
			String content = "--" + boundary + "\r\n" +
					"Content-Disposition: form-data; name=\"auth\"" + "\r\n\r\n";

			content += auth + "\r\n";
			// The file part is always labelled image.jpg with type image/jpeg, whatever the local
			// file is.
			String pic = "\r\n--" + boundary + "\r\n" +
					"Content-Disposition: form-data; name=\"file\"; filename=\"image.jpg\"\r\n" +
					"Content-Type: image/jpeg\r\n" + "\r\n";
			String tail = "\r\n--" + boundary + "--\r\n";
			byte[] end_data = tail.getBytes();
			FileInputStream filein = new FileInputStream(f);
			// The whole file is read into one array sized from its length.
			byte[] file_arr = new byte[(int) f.length()];
			filein.read(file_arr);
			filein.close();
			urlconn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			urlconn.setRequestProperty("Content-Length", (content.getBytes().length + pic.getBytes().length + f.length() + end_data.length) + ""); //Content-Length为整个请求体的总长度

			System.out.println("文件长：" + f.length());

			OutputStream ot = urlconn.getOutputStream();
			ot.write(content.getBytes());
			ot.write(pic.getBytes());
			ot.write(file_arr);
			ot.write(end_data);
			ot.flush();
			ot.close();

			urlconn.connect();
			// Any other status leaves json as the empty string.
			if (HttpURLConnection.HTTP_OK == urlconn.getResponseCode()) {
				InputStream is = urlconn.getInputStream();
				byte[] data = readStream(is);
				json = new String(data);
				System.out.println("收到上传文件结果:" + json);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 读数据流
	 */
	public static byte[] readStream(InputStream inputStream) throws Exception {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buffer = null;
		// A null stream yields an empty array.
		if (null != inputStream) {
			buffer = new byte[1024];
			int len = 0;
			while ((len = inputStream.read(buffer)) != -1) {
				bout.write(buffer, 0, len);
			}
			bout.close();
			inputStream.close();
		}
		return bout.toByteArray();
	}
}
