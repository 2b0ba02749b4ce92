/*
 * Shows a chooser of four storage spaces for a move or copy, then hands the chosen space to
 * MoveOrCopyPositionActivity and passes its picked destination back to the caller. onCreate reads
 * the move/copy flags and the source file from the launching intent. Each space click calls
 * toMoveCopyList with a fixed path type string. The caller's flags are forwarded unchanged, and
 * onActivityResult maps the picker's result code back onto the item or non-item variant those
 * flags select before closing this screen.
 */
package com.zalsatec.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsatec.AppContext;
import com.zalsatec.controller.BaseFragmentActivity;
import com.zalsatec.model.FileEntity;
import com.zalsatec.util.SentLog;
import com.zalsatec.util.tools.Params;
import com.torlazo.zalsatec.R;

/**
 * 优先选择四种空间的入口，再进入移动/复制位置选择
 */
public class ChoseFileTypeActivity extends BaseFragmentActivity {

    private View chose_disk = null;
    private View chose_personalfile = null;
    private View chose_personalshare = null;
    private View chose_receivedshare = null;
    private ImageView back = null;
    private TextView title = null;
    /**
     * is_move picks the title and the request code; the two item flags only decide which result
     * code is returned to the caller.
     */
    private boolean is_move = false;
    private boolean is_item_move = false;
    private boolean is_item_copy = false;
    /**
     * The file being moved or copied, passed on to the position picker as a serializable extra.
     */
    private FileEntity sourceFile;
    private TextView tv_chose_disk, tv_chose_personalfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chose_file_type);

        chose_disk = findViewById(R.id.chose_disk);
        chose_disk.setVisibility(View.VISIBLE);
        tv_chose_disk=(TextView)findViewById(R.id.tv_chose_disk);
        tv_chose_disk.setText(Params.getInstance().getCompanySpaceName());
        
        chose_personalfile = findViewById(R.id.chose_personalfile);
        tv_chose_personalfile =  (TextView)findViewById(R.id.tv_chose_personalfile);
        tv_chose_personalfile.setText(Params.getInstance().getSelfSpaceName());
       
        chose_personalshare = findViewById(R.id.chose_personalshare);
        chose_receivedshare = findViewById(R.id.chose_receivedshare);
        chose_receivedshare.setVisibility(View.VISIBLE);
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);

        chose_disk.setOnClickListener(this);
        chose_personalfile.setOnClickListener(this);
        chose_personalshare.setOnClickListener(this);
        chose_receivedshare.setOnClickListener(this);
        back.setOnClickListener(this);

        // getBoolean yields false for any flag the caller did not put in the extras.
        Bundle bundle = getIntent().getExtras();
        is_move = bundle.getBoolean("isMove");
        is_item_move = bundle.getBoolean("isItemMove");
        is_item_copy = bundle.getBoolean("isItemCopy");
        sourceFile = (FileEntity) getIntent()
                .getSerializableExtra("com.zalsatec.intent.extra.MOVE_COPY_SOURCE_FILE");
        if (is_move) {
            title.setText(R.string.chose_move_position);
        } else {
            title.setText(R.string.chose_copy_position);
        }
        // When the source is a yun file, the space chooser is skipped and the picker opens
        // directly in the source's own path type; this screen still waits for that picker's result
        // and then finishes.
        if (sourceFile.isYunFile()) {
            toMoveCopyList(is_move, sourceFile, sourceFile.pathType);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.chose_disk:
            // Each space maps to a fixed path type string ("ent", "self", "share_out", "share_in")
            // that the picker receives as PATH_TYPE; the SentLog call records the chosen space
            // after the picker has been started.
            toMoveCopyList(is_move, sourceFile, "ent");
            SentLog.set(getString(R.string.category_move_copy),
                    getString(R.string.action_move_copy_disk),
                    getString(R.string.content_file_or_directory));
            break;

        case R.id.chose_personalfile:
            toMoveCopyList(is_move, sourceFile, "self");
            SentLog.set(getString(R.string.category_move_copy),
                    getString(R.string.action_move_copy_self),
                    getString(R.string.content_file_or_directory));
            break;

        case R.id.chose_personalshare:
            toMoveCopyList(is_move, sourceFile, "share_out");
            SentLog.set(getString(R.string.category_move_copy),
                    getString(R.string.action_move_copy_share_out),
                    getString(R.string.content_file_or_directory));
            break;

        case R.id.chose_receivedshare:
            toMoveCopyList(is_move, sourceFile, "share_in");
            SentLog.set(getString(R.string.category_move_copy),
                    getString(R.string.action_move_copy_share_in),
                    getString(R.string.content_file_or_directory));
            break;
        case R.id.back:
            finish();
            break;

        default:
            break;
        }
    }

    /**
     * The path parameter is a path type, not a folder path. Move and copy are launched with
     * different request codes, but onActivityResult branches only on the result code, so the
     * request code has no effect here.
     */
    public void toMoveCopyList(boolean is_move, FileEntity sourceFile, String path) {
        Intent intent = new Intent(this, MoveOrCopyPositionActivity.class);

        intent.putExtra("isMove", is_move);
        intent.putExtra("isItemMove", is_item_move);
        intent.putExtra("isItemCopy", is_item_copy);
        intent.putExtra("com.zalsatec.intent.extra.PATH_TYPE", path);
        intent.putExtra("com.zalsatec.intent.extra.MOVE_COPY_SOURCE_FILE", sourceFile);
        if (is_move) {
            startActivityForResult(intent, AppContext.REQUEST_MOVE);
        } else {
            startActivityForResult(intent, 8);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without data nothing is returned to the caller, yet the screen still finishes below, so
        // backing out of the picker also closes this chooser.
        if (data != null) {
            FileEntity destination = ((FileEntity) data
                    .getSerializableExtra("com.zalsatec.intent.extra.MOVE_COPY_DESTINATION"));
            Intent intent = new Intent();
            intent.putExtra("com.zalsatec.intent.extra.MOVE_COPY_DESTINATION", destination);
            // Either move code from the picker is normalised by this screen's own flag: for
            // example, a RESULT_ITEM_MOVE from the picker while isItemMove was false becomes
            // RESULT_MOVE for the caller.
            if (AppContext.RESULT_MOVE == resultCode || AppContext.RESULT_ITEM_MOVE == resultCode) {
                if (!is_item_move) {
                    setResult(AppContext.RESULT_MOVE, intent);
                } else {
                    setResult(AppContext.RESULT_ITEM_MOVE, intent);
                }
            } else if (AppContext.RESULT_COPY == resultCode || AppContext.RESULT_ITEM_COPY == resultCode) {
                if (!is_item_copy) {
                    setResult(AppContext.RESULT_COPY, intent);
                } else {
                    setResult(AppContext.RESULT_ITEM_COPY, intent);
                }
            }
        }
        // Runs on every result, so this chooser never stays open after the picker returns.
        finish();
    }

}
