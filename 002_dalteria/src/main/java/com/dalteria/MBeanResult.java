/*
 * Wraps one attribute read: getMBeanAttributeValue fills it with the value and no error on
 * success, or with null data, the error flag and the exception message on failure, so callers
 * check is_error before using the data.
 */
package com.dalteria;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MBeanResult {

	private Log log = LogFactory.getLog(MBeanResult.class);
	
	private Object _data = null;
	private boolean _error = false;
	private String _errorMessage = "";
	
	public Object get_data() {
		return _data;
	}

	/**
	 * Parses the value's string form, e.g. Integer 0 gives "0" and then 0; null data or text
	 * outside the int range throws.
	 */
	public int get_intData() {
		return Integer.valueOf(_data.toString());
	}
	
	public long get_longData() {
		return Long.valueOf(_data.toString());
	}	
	
	public void set_data(Object _data) {
		this._data = _data;
	}


	public boolean is_error() {
		return _error;
	}

	public void set_error(boolean _error) {
		this._error = _error;
	}


	public String get_errorMessage() {
		return _errorMessage;
	}

	public void set_errorMessage(String message) {
		this._errorMessage = message;
	}
	
	
	public MBeanResult (Object data, boolean error, String errorMessage)
	{
		this._error = error;
		this._errorMessage = errorMessage;
		this._data = data;
	}
}
