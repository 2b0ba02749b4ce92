/*
 * Parses one activity record, or an array of them, from JSON into public fields and picks the icon
 * shown for the record. Missing scalar fields fall back to 0 or an empty string. OperandInfo
 * parses operand and FileEntity parses meta_data, but only when each is present as an object;
 * otherwise those fields stay null. Parsing runs the creation time through formatCTime, and icon()
 * checks the action against DynamicAction's personal-settings table before it falls back to the
 * attached file.
 */
package com.zalsatec.model.dynamic;

import android.text.TextUtils;

import com.zalsatec.model.FileEntity;
import com.zalsatec.model.OperandInfo;
import com.zalsatec.util.tools.StringUtils;
import com.torlazo.zalsatec.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicInfo implements Serializable {

    /**
     * sTimePattern accepts an offset written as +hhmm and sTimePattern1 one written as +hh:mm. In
     * both, group 1 is the date and group 2 the time, and the offset is dropped with no
     * conversion. Only a plus sign is accepted, and the year may have two to four digits.
     */
    public static final Pattern sTimePattern =
        Pattern.compile("(\\d{2,4}\\-\\d{2}\\-\\d{2})T(\\d{2}:\\d{2}:\\d{2})\\+\\d{4}");
    public static final Pattern sTimePattern1 =
        Pattern.compile("(\\d{2,4}\\-\\d{2}\\-\\d{2})T(\\d{2}:\\d{2}:\\d{2})\\+\\d{2}:\\d{2}");

    public int id;
    public int user_id;
    public String user_name;
    public String ctime;
    public String action;
    public OperandInfo operand;
    public FileEntity file;

    /**
     * Tries the two patterns in turn and joins date and time with a space. Null or empty input
     * gives an empty string, and a value matching neither pattern, such as one with a minus
     * offset, is returned unchanged.
     */
    public static String formatCTime(String origin) {
        String formated;
        if (!TextUtils.isEmpty(origin)) {
            Matcher matcher = sTimePattern.matcher(origin);
            if (matcher.matches()) {
                formated = matcher.group(1) + " " + matcher.group(2);
            } else {
                matcher = sTimePattern1.matcher(origin);
                if (matcher.matches()) {
                    formated = matcher.group(1) + " " + matcher.group(2);
                } else {
                    formated = origin;
                }
            }
        } else {
            formated = "";
        }
        return formated;
    }

    public static DynamicInfo fromJson(JSONObject json) {
        DynamicInfo item = new DynamicInfo();
        item.id = json.optInt("id");
        item.user_id = json.optInt("user_id");
        item.user_name = json.optString("user_name");
        item.action = json.optString("action");
        item.ctime = formatCTime(json.optString("ctime"));
        JSONObject operand = json.optJSONObject("operand");
        if (operand != null) {
            item.operand = OperandInfo.fromJson(operand);
        }
        JSONObject fileJson = json.optJSONObject("meta_data");
        if (fileJson != null) {
            item.file = FileEntity.fromJson(fileJson);
        }
        return item;
    }

    public static List<DynamicInfo> fromJson(JSONArray arrObj) {
        List<DynamicInfo> items = new ArrayList<DynamicInfo>();
        int len = arrObj.length();
        for (int i = 0; i < len; i++) {
            DynamicInfo one = DynamicInfo.fromJson(arrObj.optJSONObject(i));
            items.add(one);
        }
        return items;
    }

    /**
     * Order matters: a personal-settings action gets the administrator icon even when a file is
     * attached. Otherwise a file with a non-empty path supplies its own icon, and the unknown-file
     * icon is the last resort.
     */
    public int icon() {
        if (DynamicAction.userinfoMap.containsKey(action)) {
            return R.drawable.img_administrator;
        } else if (file != null && !StringUtils.isEmpty(file.path)) {
            return file.icon();
        } else {
            return R.drawable.icon_file_unknow;
        }
    }
}
