/*
 * A mutable holder for one payment outcome; type and result are plain ints with no range check, so
 * values outside the listed codes pass through unchanged.
 */
package com.dalritro.ierp.bean;

/**
 * 支付结果的广播：type 1 微信、2 支付宝；result 1 成功、0 失败；msg 失败说明。
 */
public class PayResult {
    private int type;
    private int result;
    private String msg;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
