// Stand-in for xUtils 2's HttpRequest: only the method names the app passes to HttpUtils.send.
// Written from the app's calls, not the library's code.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    /**
     * The HTTP method of a request. Its name is the request method sent.
     */
    public enum HttpMethod {
        POST
    }
}
