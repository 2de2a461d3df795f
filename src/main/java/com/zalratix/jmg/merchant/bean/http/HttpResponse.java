/*
 * Parses a response as the list variant does, but reads "data" as a JSON object, kept only when
 * the "result" code equals Constants.CODE_SUCCESS.
 */
package com.zalratix.jmg.merchant.bean.http;

import android.util.Log;

import com.zalratix.jmg.merchant.common.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponse {
	private HttpResult result;
	private JSONObject data;
	
	/**
	 * A "data" value that is not an object makes getJSONObject throw JSONException; a failing code
	 * or an absent key leaves data null.
	 */
	public HttpResponse(String response) throws JSONException{
		Log.d("response",response);
		JSONObject jsonObject=new JSONObject(response);
		result =new HttpResult(jsonObject.getJSONObject("result"));
		if(result!=null&&result.getCode()==Constants.CODE_SUCCESS){
			if(jsonObject.has("data")){
				data=jsonObject.getJSONObject("data");
			}
		}
	}
	public HttpResult getResult() {
		return result;
	}
	public void setResult(HttpResult result) {
		this.result = result;
	}
	public JSONObject getData() {
		return data;
	}
	public void setData(JSONObject data) {
		this.data = data;
	}
	
}
