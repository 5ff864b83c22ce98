// Small working replacement of xUtils3's ResponseParser: builds a result object from the response body text.
package org.xutils.http.app;

import java.lang.reflect.Type;

public interface ResponseParser {
    Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable;
}
