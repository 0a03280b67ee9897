/*
 * Base for items that are reported to the server. It turns the user fields, the resource type, the
 * source and the resource content built by a subclass into one JSON request body.
 */
package com.xl.share.model;

import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 分享内容
 */
public abstract class ShareInfoBase implements ShareInfo {

    public String resourceType;

    /**
     * Sent as extra_data.from in the report, and appended as pagefrom to APK share URLs by the
     * handlers.
     */
    public String source;

    public String userId;
    private String userNickname;
    private String userAvatar;
    private String loginType;

    /**
     * platFormType is stored as platform_type, source is nested under extra_data as "from", and
     * resource_content comes from the subclass.
     */
    public final JSONObject toJsonWithPlatform(String platFormType) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("platform_type", platFormType);
        map.put("user_id", userId);
        map.put("user_nickname", userNickname);
        map.put("user_avatar", userAvatar);
        map.put("login_type", loginType);
        map.put("resource_type", resourceType);
        map.put("resource_content", buildResourceContent());
        map.put("extra_data", new JSONObject(Collections.singletonMap("from", source)));
        return new JSONObject(map);
    }

    /**
     * Subclasses return the JSON that describes the shared item; ShareUriInfo returns null.
     */
    protected abstract JSONObject buildResourceContent();

    @Override
    public String toString() {
        return
                ", mUserId='" + userId + '\'' +
                        ", mUserNickName='" + userNickname + '\'' +
                        ", mUserAvatar='" + userAvatar + '\'' +
                        ", mResourceType='" + resourceType + '\'';
    }
}
