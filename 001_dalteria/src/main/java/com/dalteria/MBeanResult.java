/*
 * Carries a payload with an error flag and message, all replaceable through setters, plus
 * accessors that reinterpret the payload.
 */
package com.dalteria;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MBeanResult 
{
    private Log log = LogFactory.getLog(MBeanResult.class);
	
    private Object _data = null;
    private boolean _error = false;
    private String  _errorMessage = "";
	
	public MBeanResult(Object data, boolean error, String errorMessage)
	{
		_error = error;
		_errorMessage = errorMessage;
		_data = data;
	}

	public Object get_data() 
	{
		return _data;
	}

	/**
	 * Needs _data to be a String[][] whose rows each have at least two entries; joins each row as
	 * first#second with "~" between rows, so {{"a","1"},{"b","2"}} gives "a#1~b#2" and an empty
	 * array gives "".
	 */
	public String get_data2()
	{
		String[][] attributeList = (String[][])_data;
		String str = "";
		for (String tup[] : attributeList)
		{
			if (str.length() > 0)
			{
				str += "~" + tup[0] +"#" + tup[1];
			}
			else
			{
				str += tup[0] +"#" + tup[1];
			}
		}		
		return str;
	}

	/**
	 * Parses the payload's toString text, so non-numeric text throws NumberFormatException and a
	 * null payload throws NullPointerException.
	 */
	public int get_intData() 
	{
		return Integer.valueOf(_data.toString());
	}

	public long get_longData() 
	{
		return Long.valueOf(_data.toString());
	}

	public void set_data(Object data) 
	{
		this._data = data;
	}

	public boolean is_error() 
	{
		return _error;
	}

	public void set_error(boolean error) 
	{
		this._error = error;
	}

	public String get_errorMessage() 
	{
		return _errorMessage;
	}

	public void set_errorMessage(String errorMessage) 
	{
		this._errorMessage = errorMessage;
	}	
}
