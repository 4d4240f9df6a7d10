/*
 * Singleton holding the file-upload server addresses and the local paths for a root folder, a user
 * icon folder and a database file. managerInit sets default upload addresses, registers the
 * instance with ZZSessionManager and then builds the local folders. A later
 * SessionManagerState_GETSEVERS notice replaces both upload addresses with values from its
 * message. The local root goes on external storage when it is mounted; otherwise it goes under an
 * app data path, but only if the data partition has more than 5 MB free.
 */
package com.obmevex.base;

import android.os.Environment;
import android.os.StatFs;

import com.obmevex.zzframework.session.ZZSessionManager;
import com.obmevex.zzframework.session.ZZSessionManagerInterface;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PathManager implements ZZSessionManagerInterface{
	static PathManager manager = null;
	
	String fileUploadAddress = null;
	String fileUploadLookAdress = null;
	String serverUserIconDir = "/userIcon/";
	String localSystemRootDir = null;					// 文件根目录
	String localUserIconDir = null;						// 用户头像本地路径
	String userDBPath = null;							// 数据库本地路径
	
	public String getFileUploadAddress() {
		return fileUploadAddress;
	}
	
	public String getFileUploadLookAddress() {
		return fileUploadLookAdress;
	}
	
	public String getServerUserIconDir() {
		return serverUserIconDir;
	}
	
	public static PathManager getInstance()
	{
		if (manager == null) {
			manager = new PathManager();
			manager.managerInit();
		}
		return manager;
	}
	
	public String getUserDBPath() {
		return userDBPath;
	}
	
	public void managerInit()
	{
		fileUploadAddress = "http://203.0.113.10:80/ZZFileServer/FileUploadPage.jsp";
		fileUploadLookAdress = "http://203.0.113.10:80/ZZFileServer/LookFileUploadPage.jsp";
		localUserIconDir = "/userIcon/";
		// After registering, the singleton receives session notices. Any upload address read
		// before a GETSEVERS notice arrives is one of the defaults above.
		ZZSessionManager.getInstance().registerObserver(this);
		localDirInit();
	}
	
	void localDirInit()
	{
		String excStateString = Environment.getExternalStorageState();
		if(excStateString.equals(Environment.MEDIA_MOUNTED)){
			
			File sdcardDir = Environment.getExternalStorageDirectory();
			localSystemRootDir = sdcardDir.getPath() + "/FDS";
		}else
		{
			File paths =  Environment.getDataDirectory();
			StatFs stats = new StatFs(paths.getPath());
			long blockSizes = stats.getBlockSize();
			long availableBlockss = stats.getAvailableBlocks();
			// Free space is counted in whole megabytes: block size times available blocks,
			// integer-divided by 1,048,576. For example, 4096-byte blocks × 2,560 blocks =
			// 10,485,760 bytes = 10 MB; 5 MB or less leaves localSystemRootDir null.
			String telsize = String.valueOf(blockSizes * availableBlockss / (1024 * 1024));
			int freeMB = Integer.valueOf(telsize);
			if(freeMB > 5)
			{
				localSystemRootDir = "/data/data/com.zhuozhong.fds/FDS";
			}
		}
		
		if (localSystemRootDir != null)
		{
			File rootFolder = new File(localSystemRootDir);
			if (!rootFolder.exists()) {
				rootFolder.mkdirs();
			}
		}
		
		
		// With no root chosen, concatenation gives "null/fds.sqlite" and "null/userIcon", and the
		// icon folder is then created relative to the working directory.
		userDBPath = localSystemRootDir + "/fds.sqlite";
		localUserIconDir = localSystemRootDir + "/userIcon";
		File userIconFolder = new File(localUserIconDir);
		if (!userIconFolder.exists()) {
			userIconFolder.mkdirs();
		}
	}
	
	@Override
	public void sessionStateNotice(SessionManagerState sessionState,
			JSONObject message) {
		switch (sessionState) {
		case SessionManagerState_GETSEVERS:
			try {
				// If either key is missing, getString throws JSONException. In that case the first
				// address may already be replaced while the second keeps its old value.
				fileUploadAddress = message.getString("FSuploadServer");
				fileUploadLookAdress = message.getString("FSLookFileUploadServer");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		
	}

	@Override
	public void recvMessage(JSONObject message) {
		
	}

}
