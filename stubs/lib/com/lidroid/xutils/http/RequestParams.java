// Stand-in for xUtils 2's RequestParams: the files of a multipart/form-data body sent by HttpUtils.
// Written from the app's calls, not the library's code.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RequestParams {

    private final List<Map.Entry<String, File>> fileParams = new ArrayList<Map.Entry<String, File>>();

    /**
     * Adds a file part under the given form field name.
     */
    public void addBodyParameter(String name, File file) {
        fileParams.add(new AbstractMap.SimpleImmutableEntry<String, File>(name, file));
    }

    /**
     * The file parts in the order they were added.
     */
    public List<Map.Entry<String, File>> getFileParams() {
        return fileParams;
    }
}
