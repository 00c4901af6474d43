/*
 * Common contract: each subclass turns a JSON string into a result object and throws JSONException
 * on bad input.
 */
package com.alroren.trainer.parser;

import org.json.JSONException;

public abstract class BaseParser<T> {
	public abstract T parseJSON(String json) throws JSONException;
}
