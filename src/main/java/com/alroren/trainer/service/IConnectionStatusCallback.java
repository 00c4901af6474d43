package com.alroren.trainer.service;

/**
 * 连接状态回调接口
 * 
 * 
 * 
 */
public interface IConnectionStatusCallback {
	/**
	 * 连接状态改变回调
	 * 
	 * @param connectedState
	 *            连接状态
	 * @param reason
	 *            改变原因
	 */
	public void connectionStatusChanged(int connectedState, String reason);
}
