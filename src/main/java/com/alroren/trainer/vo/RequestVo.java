package com.alroren.trainer.vo;

import android.content.Context;

import com.alroren.trainer.parser.BaseParser;

import java.io.File;
import java.util.HashMap;

/**
 * 网络请求的描述，由 NetUtil 发送
 */
public class RequestVo {

	/**
	 * Relative path with no base URL, for example "common/userLogin".
	 */
	public String requestUrl;	// 接口路径，接在 baseUrl 之后
	public Context context;
	/**
	 * Raw, because callers create it both as HashMap<String, String> and as
	 * HashMap<String, Object>; only String values go in, and NetUtil reads it as
	 * HashMap<String, String>.
	 */
	@SuppressWarnings("rawtypes")
	public HashMap requestDataMap;	// 请求参数
	public BaseParser<?> jsonParser;	// 解析返回的 JSON
	/**
	 * Sent as the "fileItem" part alongside requestDataMap.
	 */
	public File file;	// 上传的文件，作为 "fileItem" 发送

}
