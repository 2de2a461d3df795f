/*
 * Wraps a JSON response string: its "result" object becomes an HttpResult, and its "data" array is
 * kept only when that result's code equals Constants.CODE_SUCCESS.
 */
package com.zalratix.jmg.merchant.bean.http;

import android.util.Log;

import com.zalratix.jmg.merchant.common.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpListResponse {

	private HttpResult result;
	private JSONArray data;
	
	/**
	 * Throws JSONException if the text is not a JSON object or lacks a "result" object; on a
	 * failure code or an absent "data" key, data stays null.
	 */
	public HttpListResponse(String response) throws JSONException{
		Log.d(HttpListResponse.class.getSimpleName(), response);
		JSONObject jsonObject=new JSONObject(response);
		result =new HttpResult(jsonObject.getJSONObject("result"));
		if(result!=null&&result.getCode()==Constants.CODE_SUCCESS){
			if(jsonObject.has("data")){
				// On a success code, a "data" value that is not an array makes getJSONArray throw.
				data=jsonObject.getJSONArray("data");
			}
		}
	}
    
	public HttpResult getResult() {
		return result;
	}

	public void setResult(HttpResult result) {
		this.result = result;
	}

	public JSONArray getData() {
		return data;
	}

	public void setData(JSONArray data) {
		this.data = data;
	}
	
}
