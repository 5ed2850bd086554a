/*
 * Holds the outcome of one API call: a result code, a success flag, an optional sub-code, the raw
 * body bytes or parsed JSON, a tag and a cancelled flag. parse() hands the whole object to
 * whatever ResponseCache has been attached. setParser must therefore be called before parse() can
 * return anything but null.
 */
package com.elmetia.cache;

import org.json.JSONObject;

public class ApiResponse
{
	private int code;
	private boolean success;
	private int subCode;
	private JSONObject json;
	private byte[] data;
	private ResponseCache parser;
	private String tag;
	private boolean cancelled;
	/**
	 * Leaves data, json, parser and tag null, and sets subCode to zero explicitly.
	 */
	public ApiResponse(int responseCode, boolean success)
	{
		this.code = responseCode;
		this.success = success;
		this.subCode = 0;
	}
	
	public ApiResponse(int responseCode, boolean success, int subCode)
	{
		this.code = responseCode;
		this.success = success;
		this.subCode = subCode;
	}
	
	/**
	 * code and subCode keep Java's default of 0 with this constructor.
	 */
	public ApiResponse(boolean success)
	{
		this.success = success;
	}
	
	/**
	 * Returns null when no parser is set; otherwise it returns the parser's result for this
	 * response.
	 */
	public Object parse()
	{
		if (parser != null)
		{
			return parser.parse(this);
		}
		return null;
	}
	
	public void setSubCode(int subCode)
	{
		this.subCode = subCode;
	}
	
	public void setParser(ResponseCache parser)
	{
		this.parser = parser;
	}
	
	public void setTag(String tag)
	{
		this.tag = tag;
	}
	
	public void setJson(JSONObject json)
	{
		this.json = json;
	}
	
	public void setCancelled(boolean cancelled)
	{
		this.cancelled = cancelled;
	}
	
	public void setData(byte[] data)
	{
		this.data = data;
	}
	public int getCode()
	{
		return this.code;
	}
	
	public void setSuccess(boolean success)
	{
		this.success = success;
	}
	
	public boolean isSuccess()
	{
		return this.success;
	}
	
	public int getSubCode()
	{
		return this.subCode;
	}
	
	public JSONObject getJson()
	{
		return this.json;
	}

	public byte[] getData()
	{
		return this.data;
	}
	
	public String getTag()
	{
		return this.tag;
	}
}
