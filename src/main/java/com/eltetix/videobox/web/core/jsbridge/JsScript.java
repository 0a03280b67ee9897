/*
 * Turns a page function name and an optional data map into a javascript: call string, with the map
 * sent as one quoted JSON argument.
 */
package com.eltetix.videobox.web.core.jsbridge;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class JsScript {
    private String funcName;
    private String script;
    public Map<String, Object> data;

    public JsScript(String funcName) {
        this.funcName = funcName;
    }

    private static String buildCall(String funcName, Map<String, Object> data) {
        if (data == null || data.isEmpty()) {
            return buildScript(funcName);
        }
        // Map values go through JSONObject, so nested maps become nested objects, as in
        // errorResult.
        String dataStr = new JSONObject(data).toString();
        return buildScript(funcName, dataStr);
    }

    /**
     * 拼接 javascript:funcName('var1','var2') 形式的调用串，参数经过转义
     */
    private static String buildScript(String funcName, String... vars) {
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:");
        sb.append(funcName);
        sb.append('(');
        if (vars.length > 0) {
            for (int i = 0; i < vars.length; i++) {
                sb.append("'");
                if (vars[i] != null) {
                    sb.append(JsUtils.escapeJsString(vars[i]));
                }
                sb.append("'");
                sb.append(',');
            }
            // Drops the comma after the last argument, so f with vars a and b becomes
            // javascript:f('a','b'); with no vars the result is javascript:f().
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append(')');
        return sb.toString();
    }

    /**
     * Builds the call once and caches it; getScript returns this cached string while it is
     * non-empty, even if data changes later.
     */
    public final void prepareScript() {
        if (!JsUtils.isNullOrEmpty(funcName)) {
            this.script = buildCall(funcName, data);
        } else {
            this.script = "";
        }
    }

    public final String getScript() {
        if (JsUtils.isNullOrEmpty(funcName)) {
            return "";
        }
        if (!JsUtils.isNullOrEmpty(this.script)) {
            return this.script;
        }
        // Without a prepared script, the call is rebuilt on every request.
        return buildCall(funcName, data);
    }

    /**
     * The page receives one argument shaped {"internalError":{"errorCode":1,"errorMsg":desc}},
     * with key order set by the maps.
     */
    public static JsScript errorResult(String funcName, String desc) {
        JsScript js = new JsScript(funcName);
        Map<String, Object> err = new HashMap<>();
        err.put("errorCode", 1);
        err.put("errorMsg", desc);
        Map<String, Object> empty = new HashMap<>();
        empty.put("internalError", err);
        js.data = empty;
        return js;
    }
}
