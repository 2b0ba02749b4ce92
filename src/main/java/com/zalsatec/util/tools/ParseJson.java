/*
 * Static helpers that read values out of org.json objects. Two of them turn a batch delete, move
 * or copy result into a list of successful paths or a list of failed-item records. The list
 * helpers catch any exception and return whatever they collected before the failure.
 */
package com.zalsatec.util.tools;

import android.annotation.SuppressLint;

import com.zalsatec.model.MoveOrCopyFalseFileInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json解析
 *
 */
@SuppressLint("SimpleDateFormat")
public class ParseJson {

    // 用于解析比如{"param":"value"}格式数据，返回value的值
    public static String getValue(JSONObject jsonObj, String param) {

        // Returns "" when the key is absent.
        String strValue = jsonObj.optString(param, "");
        return strValue;
    }

    // 用于解析比如{"param":"value","param":"value"}格式数据，返回key相同的value的值
    public static String getVersionValue(JSONArray jsonArr, String param) {
        String strValue = "";
        JSONObject jsobj;
        try {
            // Each pass overwrites strValue, so the last element wins: [{"v":"1"},{"v":"2"}] with
            // param "v" gives "2". An element that lacks the key throws a JSONException, which is
            // caught, and the value from the earlier elements is kept.
            for (int i = 0; i < jsonArr.length(); i++) {
                jsobj = (JSONObject) jsonArr.get(i);
                strValue = jsobj.getString(param);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return strValue;
    }

    // /解析删除，移动，复制的返回的批处理成功的文件，并返回文件路径（path）的列表
    public static List<String> getMoveOrCopySuccessFiles(JSONObject jsoobject) {
        List<String> list_file_path = new ArrayList<String>();
        try {
            // optJSONArray yields null when "success" is absent or is not an array. The
            // NullPointerException that follows is caught, and the list comes back empty.
            JSONArray jsoArr = jsoobject.optJSONArray("success");
            if (jsoArr.length() > 0) {
                for (int i = 0; i < jsoArr.length(); i++) {
                    JSONObject jsonobj = jsoArr.getJSONObject(i);
                    String file_path = jsonobj.optString("path");
                    list_file_path.add(file_path);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list_file_path;
    }

    // /解析删除，移动，复制的返回的批处理失败的文件，并返回一个包含from_path,
    // to_path,type，state的对象的list
    public static List<MoveOrCopyFalseFileInfo> getMoveOrCopyFailedFiles(
            JSONObject jsoobject) {
        List<MoveOrCopyFalseFileInfo> list_file = new ArrayList<MoveOrCopyFalseFileInfo>();
        try {
            // get throws when "failed" is absent, and every field is cast directly. A missing key,
            // or a state that is not an Integer, therefore ends the loop, and entries added before
            // that stay in the returned list.
            JSONArray jsoArr = (JSONArray) jsoobject.get("failed");
            if (jsoArr.length() > 0) {
                for (int i = 0; i < jsoArr.length(); i++) {
                    JSONObject jsonobjects = (JSONObject) jsoArr.get(i);
                    String from_path = (String) jsonobjects.get("from_path");
                    String to_path = (String) jsonobjects.get("to_path");
                    String type = (String) jsonobjects.get("type");
                    int state = (Integer) jsonobjects.get("state");
                    String code = (String) jsonobjects.get("code");
                    String message = (String) jsonobjects.get("message");
                    String request_id = (String) jsonobjects
                            .get("request_id");
                    MoveOrCopyFalseFileInfo info = new MoveOrCopyFalseFileInfo(
                            from_path, to_path, type, state, code, message,
                            request_id);
                    list_file.add(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list_file;
    }
}
