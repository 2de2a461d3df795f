/*
 * Parses only the "result" object of a JSON response into an HttpResult and ignores any "data";
 * the constructor throws JSONException when the text is not JSON or "result" is missing or not an
 * object.
 */
package com.zalratix.jmg.merchant.bean.http;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpSimpleResponse
{
  private HttpResult result;

  public HttpSimpleResponse(String response)
    throws JSONException
  {
    Log.d("response", response);
    JSONObject jsonObject = new JSONObject(response);
    this.result = new HttpResult(jsonObject.getJSONObject("result"));
  }

  public HttpResult getResult() {
    return this.result;
  }

  public void setResult(HttpResult result) {
    this.result = result;
  }
}
