/*
 * Defines the HTTP API base URL and an error-report endpoint appended to it.
 */
package com.alroren.trainer.constant;

interface ServerPublic  extends HostDomain{

	// 服务端根域名
    String baseUrl = "http://mobile.api-host.example:8081/trainer/1.2/";


	//平台错误提示信息收集Url
	String Url_getErrInfo= ServerPublic.baseUrl + "postErrInfo";



}
