/*
 * Singleton that builds the app's directory tree on first use. It creates a root folder under
 * external storage, or under an app data path when the external storage directory does not exist.
 * It also creates smallImages and licenses subfolders, each with mkdirs only if it is absent.
 * Other code reads the resulting paths through the public fields and getters. systemInit creates a
 * database file named relative to the working directory and restricts it to its owner.
 */
package com.obmevex.base;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.obmevex.zzframework.SystemRunning;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileManager {
	static FileManager fileManager = null;
	
	public String rootPath;
	
	public String smallImagePath;
	
	private String fileName ="thermometer.sqlite";
	
	// licenses 文件夹
	private String licensesPath;
	
	
	public static FileManager sharedFileManager(){
		if (fileManager == null) {
			fileManager = new FileManager();
			fileManager.init();
		}
		
		return fileManager;
	}
	
	void init(){
		File sdcardDir = Environment.getExternalStorageDirectory();
		// The choice depends only on whether the external storage directory exists.
		if (sdcardDir.exists()) 
			rootPath = sdcardDir.getPath() + "/thermometer";
		else 
			rootPath = "data/data/com.zhuozhong.thermometer/thermometer";
		smallImagePath = rootPath +"/smallImages";
		// licensesPath must be set here, before the File for it is built below.
		setLicensesPath(rootPath + "/licenses");
		
		File root = new File(rootPath);
		if (!root.exists()) {
			root.mkdirs();
		}
		
		File small = new File(smallImagePath);
		File licenses = new File(licensesPath);
		
		if (!small.exists()){
			small.mkdirs();
		}
		if (!licenses.exists()){
			licenses.mkdirs();
		}
		Log.v("teme", "文件系统初始化");
	}
	
	
	public boolean ifFirstTimeRun(){
		try {
			FileOutputStream outStream = SystemRunning.sharedSystemRunning().getMainActivity().openFileOutput("createFor.txt", Context.MODE_WORLD_READABLE);
			outStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * fileName is resolved against the process working directory; chmod 700 gives the owner rwx
	 * and nobody else any right.
	 */
	public void systemInit(){
		File file = new File(fileName);
		try {
			file.createNewFile();
			Log.v("temp", "创建文件系统");
			Runtime.getRuntime().exec(new String[] { "chmod", "700", file.getPath() });  
		} catch (IOException e) {
			
			e.printStackTrace();
		} 
	     
	}
	
	public String getLicensesPath() {
		return licensesPath;
	}

	public void setLicensesPath(String licensesPath) {
		this.licensesPath = licensesPath;
	}
}
