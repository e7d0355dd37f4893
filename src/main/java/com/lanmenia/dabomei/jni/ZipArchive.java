/*
 * Wraps a native routine that extracts a password-protected zip archive into a folder.
 */
package com.lanmenia.dabomei.jni;

public class ZipArchive {
	
	static { 
        // Runs at class load, binding the native method before any call.
        System.loadLibrary("Jni_Zip");
    }
	
	/*
	 * zipPath：压缩文件的路径
	 * destPath：解压文件夹
	 * password：压缩文件的密码
	 * return：true为成功，false为失败
	 */
	public static native boolean unZipWtihPassword(String zipPath, String destPath, String password); 
}
