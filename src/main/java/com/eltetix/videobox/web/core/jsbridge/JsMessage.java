/*
 * Holds one page-to-native call: its name, raw params string, callback name, and the params parsed
 * to JSON by the bridge.
 */
package com.eltetix.videobox.web.core.jsbridge;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public final class JsMessage implements Parcelable {
    public static final Creator<JsMessage> CREATOR = new Creator<JsMessage>() {
        @Override
        public final JsMessage createFromParcel(Parcel in) {
            return new JsMessage(in);
        }

        @Override
        public final JsMessage[] newArray(int size) {
            return new JsMessage[size];
        }
    };

    public String name;
    public String callback;
    public String params;
    /**
     * Filled in by JsBridgeBase.sendMessage; null when params is empty, "null", "undefined" or not
     * valid JSON.
     */
    public JSONObject jsonParams;

    public JsMessage(String name, String params, String callback) {
        this.name = name;
        this.params = params;
        this.callback = callback;
    }

    /**
     * Reads in the same order writeToParcel writes: name, callback, params; jsonParams is not
     * carried, so it is null after unparceling.
     */
    protected JsMessage(Parcel in) {
        name = in.readString();
        callback = in.readString();
        params = in.readString();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(callback);
        dest.writeString(params);
    }

    @Override
    public final String toString() {
        return "JsMessage{" +
                "name='" + name + '\'' +
                ", params='" + params + '\'' +
                ", callback='" + callback + '\'' +
                '}';
    }
}
