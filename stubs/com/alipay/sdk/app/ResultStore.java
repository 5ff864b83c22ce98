// Stand-in for Alipay SDK's result holder: the outcome H5AuthActivity leaves for the waiting caller, in the form
// "resultStatus={code};memo={message};result={result}".
package com.alipay.sdk.app;

public class ResultStore {
    public static volatile String result;

    public static String build(int code, String memo, String result) {
        return "resultStatus={" + code + "};memo={" + memo + "};result={" + result + "}";
    }

    public static String cancelled() {
        return build(ResultStatus.CANCELED.getCode(), ResultStatus.CANCELED.getMessage(), "");
    }

    public static String buildError() {
        return build(ResultStatus.FAILED.getCode(), ResultStatus.FAILED.getMessage(), "");
    }
}
