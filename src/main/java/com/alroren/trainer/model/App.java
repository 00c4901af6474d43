/*
 * A plain holder for the server's version info. Every field is a string, including both version
 * codes, so any numeric comparison must parse them first.
 */
package com.alroren.trainer.model;

/**
 * 教练APP版本信息
 */
public class App {

	private String versionCode;	// 服务器的版本号
	private String minVersionCode;	// 最小能接受的版本号
	private String downLoadUrl;	// 下载地址
	private String log;	// 更新日志

	public String getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}
	public String getMinVersionCode() {
		return minVersionCode;
	}
	public void setMinVersionCode(String minVersionCode) {
		this.minVersionCode = minVersionCode;
	}
	public String getDownLoadUrl() {
		return downLoadUrl;
	}
	public void setDownLoadUrl(String downLoadUrl) {
		this.downLoadUrl = downLoadUrl;
	}
	public String getLog() {
		return log;
	}
	public void setLog(String log) {
		this.log = log;
	}
}
