/*
 * Holds a project's id, name, app id and read-only flag in final fields, converted to and from a
 * flat JSON object with keys id, name, appId and readOnly.
 */
package com.sydalio.android;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class SydalioProject {
    public final String projectId;
    public final String projectName;
    public final String appId;
    public final boolean readOnly;

    @Nullable
    public static SydalioProject fromJson(@Nullable String json) {
        // A null input or malformed JSON yields null rather than throwing.
        if (json == null) {
            return null;
        }

        try {
            JSONObject JSONObject = new JSONObject(json);

            // Missing keys do not fail: optString gives "" and optBoolean gives false.
            String projectId = JSONObject.optString("id");
            String projectName = JSONObject.optString("name");
            String appId = JSONObject.optString("appId");
            boolean readOnly = JSONObject.optBoolean("readOnly");
            return new SydalioProject(projectId, projectName, appId, readOnly);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            // org.json's put drops a key whose value is null, so a null projectId is absent and
            // reads back as "" through fromJson.
            jsonObject.put("id", this.projectId);
            jsonObject.put("name", this.projectName);
            jsonObject.put("appId", this.appId);
            jsonObject.put("readOnly", this.readOnly);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception yields null instead of a JSON string.
            return null;
        }
    }


    public SydalioProject(String projectId, String projectName, String appId, boolean readOnly) {
        this.projectId = projectId;
        this.projectName = projectName;
        this.appId = appId;
        this.readOnly = readOnly;
    }
}
