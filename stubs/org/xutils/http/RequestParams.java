// Small working replacement of xUtils3's org.xutils.http.RequestParams: URL, body parameters (text and files), multipart flag.
package org.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    final String uri;
    boolean multipart;
    final List<Object[]> bodyParams = new ArrayList<>(); // {name, String or File}

    public RequestParams() { this(null); }

    public RequestParams(String uri) { this.uri = uri; }

    public void setMultipart(boolean multipart) { this.multipart = multipart; }

    public void addBodyParameter(String name, String value) { bodyParams.add(new Object[]{name, value}); }

    public void addBodyParameter(String name, File value) { bodyParams.add(new Object[]{name, value}); }
}
