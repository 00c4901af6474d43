/*
 * A checked exception that carries a message and, optionally, a cause, with no fields of its own.
 */
package com.alroren.trainer.exception;

/**
 * 聊天登录等过程中的异常
 */
public class CustomException extends Exception {

	private static final long serialVersionUID = 1L;

	public CustomException(String message) {
		super(message);
	}

	public CustomException(String message, Throwable cause) {
		super(message, cause);
	}
}
