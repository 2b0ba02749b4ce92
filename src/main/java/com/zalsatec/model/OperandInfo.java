/*
 * Carries the details of one operation read from a JSON object: a message path and its name, old
 * and new authority values, a user's updated profile and space figures, transfer thresholds and a
 * former user id. fromJson is the only builder here, and it fills every field with org.json's opt
 * getters, so missing keys never throw.
 */
package com.zalsatec.model;

import com.zalsatec.util.tools.StringUtils;

import org.json.JSONObject;

public class OperandInfo {

    public int nsid;
    public String msgPath;
    public String name;
    public String oldAuth;
    public String newAuth;
    public String updateUserName;
    public double updateUserSpace;
    public String updateUserMail;
    public String updateUserPhone;
    public String updateUserDataCenter;
    public double updateUserCloudSpace;
    public double updateEnterpriseCloudSpace;
    public double uploadThreshold;
    public double downloadThreshold;
    public String oldUId;


    public OperandInfo() {
    }

    /**
     * A missing key gives 0 for nsid and empty text for the strings, while the double fields read
     * as NaN, not 0.
     */
    public static OperandInfo fromJson(JSONObject jsonObject) {
        OperandInfo operandInfo = new OperandInfo();
        operandInfo.nsid = jsonObject.optInt("nsid");
        operandInfo.msgPath = jsonObject.optString("msgPath");
        // The name has no key of its own; it is derived from msgPath by
        // StringUtils.extractFilename.
        operandInfo.name = StringUtils.extractFilename(operandInfo.msgPath);
        operandInfo.oldAuth = jsonObject.optString("oldAuth");
        operandInfo.newAuth = jsonObject.optString("newAuth");
        operandInfo.updateUserName = jsonObject.optString("updateUserName");
        operandInfo.updateUserSpace = jsonObject.optDouble("updateUserSpace");
        operandInfo.updateUserMail = jsonObject.optString("updateUserMail");
        operandInfo.updateUserPhone = jsonObject.optString("updateUserPhone");
        operandInfo.updateUserDataCenter = jsonObject.optString("updateUserDataCenter");
        operandInfo.updateUserCloudSpace = jsonObject.optDouble("updateUserCloudSpace");
        operandInfo.updateEnterpriseCloudSpace = jsonObject.optDouble("updateEnterpriseCloudSpace");
        operandInfo.uploadThreshold = jsonObject.optDouble("uploadThreshold");
        operandInfo.downloadThreshold = jsonObject.optDouble("downloadThreshold");
        operandInfo.oldUId = jsonObject.optString("oldUId");
        return operandInfo;
    }
}
