// Small working replacement of xUtils3's @HttpResponse: names the ResponseParser that turns a response body into the result class.
package org.xutils.http.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface HttpResponse {
    Class<? extends org.xutils.http.app.ResponseParser> parser();
}
