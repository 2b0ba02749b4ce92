/*
 * Shows the full title, body and time of one notice passed in by the list screen under the
 * "notice_info" extra, with a back button that closes the screen. The extra must be present,
 * because initView reads its fields directly. The text is shown as received, without the
 * conversion applied to the list rows.
 */
package com.zalsatec.controller.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalsatec.model.NoticeInfo;
import com.torlazo.zalsatec.R;

/**
 * 公告详情
 */
public class NoticeDetailActivity extends FragmentActivity {
    private ImageButton back;

    private NoticeInfo noticeInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_notice_detail);

        // Read before initView, which depends on it.
        noticeInfo = (NoticeInfo) getIntent().getSerializableExtra("notice_info");

        initView();
    }

    private void initView() {

        TextView title = (TextView) findViewById(R.id.tv_notice_title);
        TextView body = (TextView) findViewById(R.id.tv_notice_body);
        TextView mtime = (TextView) findViewById(R.id.tv_mtime);

        title.setText(noticeInfo.getTitle());
        body.setText(noticeInfo.getBody());
        mtime.setText(noticeInfo.getMtime());

        back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
