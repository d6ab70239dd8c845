/*
 * Holds one parsed message from page JavaScript: bridgeName picks the native action in JsDispatch,
 * and data carries that action's arguments.
 */
package com.briteza.flutter_common_webview.webview;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * @describe:js交互实体bean
 */
public class JsBridgeBean implements Serializable {

    private String bridgeName;
    private String callbackKey;
    /**
     * Filled by JsonUtil's JSONObject deserializer from the message's data object; a non-object
     * value there makes the whole parse return null.
     */
    private JSONObject data;

    public String getBridgeName() {
        return bridgeName;
    }

    public void setBridgeName(String bridgeName) {
        this.bridgeName = bridgeName;
    }

    public String getCallbackKey() {
        return callbackKey;
    }

    public void setCallbackKey(String callbackKey) {
        this.callbackKey = callbackKey;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "JsBridgeBean{" +
                "bridgeName='" + bridgeName + '\'' +
                ", callbackKey='" + callbackKey + '\'' +
                ", data='" + data + '\'' +
                '}';
    }
}
