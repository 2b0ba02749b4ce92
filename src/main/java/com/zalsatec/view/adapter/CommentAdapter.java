/*
 * Adapter listing comments, each as the commented file's icon, a title formatted from a string
 * resource with the commenter's name and the file name, and a formatted date. Data is copied into
 * the adapter's own list by setDatas, which replaces, or addDatas, which appends; neither
 * refreshes the view, so callers must notify it.
 */
package com.zalsatec.view.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsatec.model.comment.Comment;
import com.zalsatec.util.DateTimeUtil;
import com.torlazo.zalsatec.R;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter {
    /**
     * Created at construction, so getCount is 0 before any data is set.
     */
    private List<Comment> mCommentInfos = new ArrayList<Comment>();
    private Activity mParent;

    public CommentAdapter(Activity parent) {
        mParent = parent;
    }

    public void setDatas(List<Comment> commentInfos) {
        mCommentInfos.clear();
        mCommentInfos.addAll(commentInfos);
    }

    public void addDatas(List<Comment> commentInfos) {
        mCommentInfos.addAll(commentInfos);
    }

    public void cleanData() {
        mCommentInfos.clear();
    }

    @Override
    public int getCount() {
        return mCommentInfos.size();
    }

    @Override
    public Comment getItem(int position) {
        return mCommentInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Comment info = getItem(position);

        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated without a parent; the holder is stored in the tag so recycled rows skip the
            // lookups.
            convertView = View.inflate(mParent, R.layout.layout_messagefragment_item, null);

            viewHolder.messageIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            viewHolder.messageName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.messageInfo = (TextView) convertView.findViewById(R.id.tv_info);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The icon resource id comes from the comment's file, so each Comment must carry a file.
        viewHolder.messageIcon.setImageDrawable(mParent.getResources().getDrawable(info.mFile.icon()));
        viewHolder.messageName.setText(getCommentTitle(info));
        viewHolder.messageInfo.setText(DateTimeUtil.formatData(info.mDateTime));

        return convertView;
    }

    /**
     * The format string receives the user name first and the file name second.
     */
    private String getCommentTitle(Comment comment) {
        String format = mParent.getString(R.string.text_comment_type_title);
        String title = String.format(format, comment.mUserName, comment.mFile.name);

        return title;
    }

    class ViewHolder {
        public ImageView messageIcon;
        public TextView messageName;
        public TextView messageInfo;
    }
}
