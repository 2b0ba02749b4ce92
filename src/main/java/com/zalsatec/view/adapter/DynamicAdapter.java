/*
 * Turns a list of DynamicInfo activity records into rows, each with an icon, a localized sentence
 * and the record's ctime. getView asks getDynamicTitle for the sentence, which picks a format
 * string by action name and fills it from the record's user_name and operand fields.
 * getDynamicTitle in turn calls getPrivilegeString to turn privilege codes into labels. Rows whose
 * action is a key of DynamicAction.accreditShareMap get a greyed title colour. setDatas, addDatas
 * and cleanData change the list without notifying the list view themselves.
 */
package com.zalsatec.view.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsatec.AppContext;
import com.zalsatec.model.dynamic.DynamicAction;
import com.zalsatec.model.dynamic.DynamicInfo;
import com.zalsatec.util.Storage;
import com.torlazo.zalsatec.R;

import java.util.ArrayList;
import java.util.List;

public class DynamicAdapter extends BaseAdapter {

    /**
     * Privilege codes as they arrive in operand.oldAuth and operand.newAuth. getPrivilegeString
     * compares against these six and labels any other code as self-defined.
     */
    public static final String PRIVILEGE_PREVIEW = "3001";
    public static final String PRIVILEGE_UPLOAD = "3002";
    public static final String PRIVILEGE_DOWNLOAD = "3003";
    public static final String PRIVILEGE_UP_DOWNLOAD = "3004";
    public static final String PRIVILEGE_EDIT = "3005";
    public static final String PRIVILEGE_FORBIDDEN = "3006";

    /**
     * Holds a row's three child views so recycled rows skip findViewById.
     */
    class ViewHolder {
        public ImageView messageIcon;
        public TextView messageName;
        public TextView messageInfo;
    }

    private Activity mParent;

    /**
     * Created once and edited in place; getCount and getItem read it directly.
     */
    private List<DynamicInfo> mDynamicInfos = new ArrayList<DynamicInfo>();

    /**
     * The activity supplies the inflation context, strings, drawables and colours used in every
     * bind.
     */
    public DynamicAdapter(Activity context) {
        mParent = context;
    }

    public void setDatas(List<DynamicInfo> dynamicInfos) {
        // Clear then addAll replaces the contents. A null list throws NullPointerException from
        // addAll after the old data is already gone.
        mDynamicInfos.clear();
        mDynamicInfos.addAll(dynamicInfos);
    }

    public void addDatas(List<DynamicInfo> dynamicInfos) {
        // Appends after the existing rows; like setDatas, it does not refresh the view.
        mDynamicInfos.addAll(dynamicInfos);
    }

    public void cleanData() {
        mDynamicInfos.clear();
    }

    @Override
    public int getCount() {
        return mDynamicInfos.size();
    }

    @Override
    public DynamicInfo getItem(int position) {
        return mDynamicInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever the data is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DynamicInfo dynamicInfo = getItem(position);
        ViewHolder holder = null;
        // Inflation and lookups happen only for a new row; otherwise the holder comes from the
        // tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mParent, R.layout.layout_messagefragment_item, null);
            holder.messageIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.messageName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.messageInfo = (TextView) convertView.findViewById(R.id.tv_info);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The title can be an empty string when the action is unknown or its file data is missing.
        holder.messageName.setText(getDynamicTitle(dynamicInfo));
        // icon() gives a drawable resource id, which is resolved through the activity's resources
        // on each bind.
        holder.messageIcon.setImageDrawable(mParent.getResources().getDrawable(dynamicInfo.icon()));
        holder.messageInfo.setText(dynamicInfo.ctime);

        // Both colour branches are needed because a recycled row keeps the colour of the row it
        // showed before.
        if (DynamicAction.accreditShareMap.containsKey(dynamicInfo.action)) {
            holder.messageName.setTextColor(mParent.getResources().getColor(R.color.text_disenable));
        } else {
            holder.messageName.setTextColor(mParent.getResources().getColor(R.color.list_txt_color_1));
        }

        return convertView;
    }

    private String getDynamicTitle(DynamicInfo dynamic) {
        // Starts empty, so any action not matched below yields an empty title.
        String resp = "";

        // File-related actions whose file is null produce an empty title and never reach the
        // format calls, which would read operand.
        if (DynamicAction.filesMap.containsKey(dynamic.action) && dynamic.file == null) {
            // 处理服务器返回的空文件数据
            return "";
        }

        // Each branch loads a format string and fills it in argument order. For create_folder, the
        // actor's user_name comes first, then the folder's operand.name.
        if (dynamic.action.equals("create_folder")) {
            resp = String.format(mParent.getString(R.string.dynamic_action_create_folder), dynamic.user_name, dynamic.operand.name);
        } else if (dynamic.action.equals("upload_file")) {
            resp = String.format(mParent.getString(R.string.dynamic_action_upload_file), dynamic.user_name, dynamic.operand.name);
        } else if (dynamic.action.equals("upload_folder")) {
            resp = String.format(mParent.getString(R.string.dynamic_action_upload_folder), dynamic.user_name, dynamic.operand.name);
        } else if (dynamic.action.equals("update_file")) {
            resp = String.format(mParent.getString(R.string.dynamic_action_update_file), dynamic.user_name, dynamic.operand.name);
        } else if (dynamic.action.equals("add_auth")) {
            // Auth changes name the target and translate codes first. For example, a newAuth of
            // "3003" becomes the privilege_3003 label before formatting.
            String newAuthString = getPrivilegeString(dynamic.operand.newAuth);

            resp = String.format(mParent.getString(R.string.dynamic_action_add_auth), dynamic.operand.name, newAuthString);
        } else if (dynamic.action.equals("update_auth")) {
            String oldAuthString = getPrivilegeString(dynamic.operand.oldAuth);

            String newAuthString = getPrivilegeString(dynamic.operand.newAuth);

            // The old label precedes the new one, matching the argument order the format string
            // expects.
            resp = String.format(mParent.getString(R.string.dynamic_action_update_auth), dynamic.operand.name, oldAuthString,
                    newAuthString);
        } else if (dynamic.action.equals("delete_auth")) {
            resp = String.format(mParent.getString(R.string.dynamic_action_delete_auth), dynamic.operand.name);
        } else if (dynamic.action.equals("add_auth_for_cloud_space")) {
            String newAuthString = getPrivilegeString(dynamic.operand.newAuth);

            resp = String.format(mParent.getString(R.string.dynamic_action_add_auth_for_cloud_space), dynamic.operand.name,
                    newAuthString);
        } else if (dynamic.action.equals("update_auth_for_cloud_space")) {
            String oldAuthString = getPrivilegeString(dynamic.operand.oldAuth);

            String newAuthString = getPrivilegeString(dynamic.operand.newAuth);

            resp = String.format(mParent.getString(R.string.dynamic_action_update_auth_for_cloud_space), dynamic.operand.name,
                    oldAuthString, newAuthString);
        } else if (dynamic.action.equals("delete_auth_for_cloud_space")) {
            resp = String.format(mParent.getString(R.string.dynamic_action_delete_auth_for_cloud_space), dynamic.operand.name);
        } else if (dynamic.action.equals("add_auth_for_share_folder")) {
            // 添加共享目录授权
            String newAuthString = getPrivilegeString(dynamic.operand.newAuth);

            // Unlike the plain auth actions, the share-folder variants also pass the acting
            // user_name before the folder name.
            resp = String.format(mParent.getString(R.string.dynamic_action_add_auth_for_share_folder), dynamic.user_name,
                    dynamic.operand.name, newAuthString);
        } else if (dynamic.action.equals("update_auth_for_share_folder")) {
            // 修改共享目录授权
            String oldAuthString = getPrivilegeString(dynamic.operand.oldAuth);

            String newAuthString = getPrivilegeString(dynamic.operand.newAuth);

            resp = String.format(mParent.getString(R.string.dynamic_action_update_auth_for_share_folder), dynamic.user_name,
                    dynamic.operand.name, oldAuthString, newAuthString);
        } else if (dynamic.action.equals("delete_auth_for_share_folder")) {
            // 删除共享目录授权
            resp = String.format(mParent.getString(R.string.dynamic_action_delete_auth_for_share_folder), dynamic.user_name,
                    dynamic.operand.name);
        } else if (dynamic.action.equals("hand_over_share_folder")) {
            // 共享目录转让
            if (AppContext.userId.equals(dynamic.operand.oldUId)) {
                // 当前用户是原所有者
                resp = String.format(mParent.getString(R.string.dynamic_action_hand_over_share_folder_fromme), dynamic.operand.name,
                        dynamic.user_name);
            } else {
                // Reached when the current user is not operand.oldUId. The arguments are user_name
                // then folder name, the reverse of the other branch's order.
                resp = String.format(mParent.getString(R.string.dynamic_action_hand_over_share_folder_tome), dynamic.user_name,
                        dynamic.operand.name);
            }
        } else if (dynamic.action.equals("update_user_name")) {
            // Account-change actions take their single argument from the matching operand field.
            resp = String.format(mParent.getString(R.string.dynamic_action_update_user_name), dynamic.operand.updateUserName);
        } else if (dynamic.action.equals("update_user_space")) {
            // Space sizes go through Storage.toUnit, so the format receives a unit string rather
            // than a raw number.
            resp = String.format(mParent.getString(R.string.dynamic_action_update_user_space),
                    Storage.toUnit(dynamic.operand.updateUserSpace));
        } else if (dynamic.action.equals("update_user_mail")) {
            resp = String.format(mParent.getString(R.string.dynamic_action_update_user_mail), dynamic.operand.updateUserMail);
        } else if (dynamic.action.equals("update_user_phone")) {
            resp = String.format(mParent.getString(R.string.dynamic_action_update_user_phone), dynamic.operand.updateUserPhone);
        } else if (dynamic.action.equals("update_user_datacenter")) {
            resp = String.format(mParent.getString(R.string.dynamic_action_update_user_datacenter),
                    dynamic.operand.updateUserDataCenter);
        } else if (dynamic.action.equals("open_user_space")) {
            // Opening user space reports both the size and the data centre, in that order.
            resp = String.format(mParent.getString(R.string.dynamic_action_open_user_space),
                    Storage.toUnit(dynamic.operand.updateUserSpace), dynamic.operand.updateUserDataCenter);
        } else if (dynamic.action.equals("close_user_space")) {
            // With no arguments, String.format runs the resource text through the formatter with
            // nothing to substitute.
            resp = String.format(mParent.getString(R.string.dynamic_action_close_user_space));
        } else if (dynamic.action.equals("open_user_cloud_space")) {
            resp = String.format(mParent.getString(R.string.dynamic_action_open_user_cloud_space),
                    Storage.toUnit(dynamic.operand.updateUserCloudSpace));
        } else if (dynamic.action.equals("update_user_cloud_space")) {
            resp = String.format(mParent.getString(R.string.dynamic_action_update_user_cloud_space),
                    Storage.toUnit(dynamic.operand.updateUserCloudSpace));
        } else if (dynamic.action.equals("close_user_cloud_space")) {
            resp = String.format(mParent.getString(R.string.dynamic_action_close_user_cloud_space));
        }else if (dynamic.action.equals("open_enterprise_cloud_space")) {
            resp = String.format(mParent.getString(R.string.dynamic_action_open_enterprise_cloud_space));
        } else if (dynamic.action.equals("update_enterprise_cloud_space")) {
            resp = String.format(mParent.getString(R.string.dynamic_action_update_enterprise_cloud_space));
        } else if (dynamic.action.equals("close_enterprise_cloud_space")) {
            resp = String.format(mParent.getString(R.string.dynamic_action_close_enterprise_cloud_space));
        } else if (dynamic.action.equals("open_speed_limit")) {
            // Speed-limit thresholds also pass through Storage.toUnit; open_speed_limit gives
            // upload first, then download.
            resp = String.format(mParent.getString(R.string.dynamic_action_open_speed_limit),
                    Storage.toUnit(dynamic.operand.uploadThreshold), Storage.toUnit(dynamic.operand.downloadThreshold));
        } else if (dynamic.action.equals("update_upload_speed")) {
            resp = String.format(mParent.getString(R.string.dynamic_action_update_upload_speed),
                    Storage.toUnit(dynamic.operand.uploadThreshold));
        } else if (dynamic.action.equals("update_download_speed")) {
            resp = String.format(mParent.getString(R.string.dynamic_action_update_download_speed),
                    Storage.toUnit(dynamic.operand.downloadThreshold));
        } else if (dynamic.action.equals("close_speed_limit")) {
            resp = String.format(mParent.getString(R.string.dynamic_action_close_speed_limit));
        }

        return resp;
    }

    private String getPrivilegeString(String priviledgeID) {
        // Defaults to the self-defined label, so any code other than the six constants, for
        // example "9999", returns it. A null code throws NullPointerException at the first equals.
        String priviledgeString = mParent.getResources().getString(R.string.privilege_self_defined);
        if (priviledgeID.equals(PRIVILEGE_PREVIEW)) {
            priviledgeString = mParent.getResources().getString(R.string.privilege_3001);
        } else if (priviledgeID.equals(PRIVILEGE_UPLOAD)) {
            priviledgeString = mParent.getResources().getString(R.string.privilege_3002);
        } else if (priviledgeID.equals(PRIVILEGE_DOWNLOAD)) {
            priviledgeString = mParent.getResources().getString(R.string.privilege_3003);
        } else if (priviledgeID.equals(PRIVILEGE_UP_DOWNLOAD)) {
            priviledgeString = mParent.getResources().getString(R.string.privilege_3004);
        } else if (priviledgeID.equals(PRIVILEGE_EDIT)) {
            priviledgeString = mParent.getResources().getString(R.string.privilege_3005);
        } else if (priviledgeID.equals(PRIVILEGE_FORBIDDEN)) {
            priviledgeString = mParent.getResources().getString(R.string.privilege_3006);
        }

        return priviledgeString;
    }

}
