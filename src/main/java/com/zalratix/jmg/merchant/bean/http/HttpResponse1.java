/*
 * Parses a JSON response into an HttpResult and, when the code is Constants.CODE_SUCCESS and a
 * "data" key is present, keeps the whole top-level object rather than the "data" member, so
 * readers of getData() must look up "data" themselves.
 */
package com.zalratix.jmg.merchant.bean.http;

import android.util.Log;

import com.zalratix.jmg.merchant.common.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponse1 {
	private HttpResult result;
	private JSONObject data;
	private String data1;

	public HttpResponse1(String response) throws JSONException
	{
		Log.d("response", response);
		JSONObject jsonObject = new JSONObject(response);
		this.result = new HttpResult(jsonObject.getJSONObject("result"));
		if ((this.result != null) && (this.result.getCode() == Constants.CODE_SUCCESS) && 
				(jsonObject.has("data"))) {

				// The root object, including "result", is stored; the type of "data" is never
				// checked here.
				this.data = jsonObject;


		} 
	}
	/**
	 * Also copies "data" as text into data1 whatever the result code: an object or array becomes
	 * its JSON text, and an absent key yields null.
	 */
	public HttpResponse1(String response,int n) throws JSONException
	{
		Log.d("response", response);
		JSONObject jsonObject = new JSONObject(response);

		this.result = new HttpResult(jsonObject.getJSONObject("result"));
		this.data1 = jsonObject.optString("data", null);

		if ((this.result != null) && (this.result.getCode() == Constants.CODE_SUCCESS) && 
				(jsonObject.has("data"))) {

			this.data = jsonObject;


		} 
	}


	public String getData1() {
		return data1;
	}

	public void setData1(String data1) {
		this.data1 = data1;
	}

	public HttpResult getResult()
	{
		return this.result;
	}

	public void setResult(HttpResult result) {
		this.result = result;
	}

	public JSONObject getData() {
		return this.data;
	}

	public void setData(JSONObject data) {
		this.data = data;
	}
}
