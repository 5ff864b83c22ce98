/*
 * Lets xUtils hand back any response body as text: the annotation names the nested Parser, which
 * stores the body string in a new ResponseEntity.
 */
package com.zalranex.yhtdoctor.bean;

import org.xutils.http.annotation.HttpResponse;
import org.xutils.http.app.ResponseParser;

import java.lang.reflect.Type;

/**
 * xUtils result type that keeps the raw response body; callers parse getResult() themselves.
 */
@HttpResponse(parser = ResponseEntity.Parser.class)
public class ResponseEntity {
    /**
     * There is no setter, so only Parser fills this.
     */
    private String result;

    public String getResult() {
        return result;
    }

    public static class Parser implements ResponseParser {
        @Override
        public Object parse(Type resultType, Class<?> resultClass, String result) {
            ResponseEntity entity = new ResponseEntity();
            entity.result = result;
            return entity;
        }
    }
}
