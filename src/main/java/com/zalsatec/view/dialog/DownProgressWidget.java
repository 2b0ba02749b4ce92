/*
 * Shows a download's progress in a dialog that touching outside does not close, with a cancel
 * action and, after an error, a retry action. Callers attach a TaskInfo with setTask and call
 * setProgressChange on each update, which turns the task's position and length into a percentage.
 * exception reveals the retry button, divider and message, and reset hides them and returns to 0%.
 * A back-press cancel is routed through the cancel button, so the cancel listener, reset and
 * dismiss run for both.
 */
package com.zalsatec.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalsatec.model.trans.TaskInfo;
import com.torlazo.zalsatec.R;

public class DownProgressWidget extends Dialog {

    private ProgressBar progress;
    private View.OnClickListener cancelListener;
    private View.OnClickListener retryListener;
    private TextView procent;
    private TextView exception;
    private TextView retry;
    private TextView cancel;
    private View lineVertical;

    private TaskInfo task;

    public DownProgressWidget(Context context) {
        super(context);
    }

    public DownProgressWidget(Context context, int theme) {
        super(context, theme);

        View view = View.inflate(context, R.layout.layout_download_progress, null);
        progress = (ProgressBar)view.findViewById(R.id.progress_download);

        // The bar's maximum is fixed at 100 so setProgressChange can pass percentages to it
        // directly.
        progress.setMax(100);
        procent = (TextView) view.findViewById(R.id.progre_procent);
        exception = (TextView) view.findViewById(R.id.tv_net_exception);
        retry = (TextView) view.findViewById(R.id.tv_redownload);
        cancel = (TextView) view.findViewById(R.id.tv_cancel_download);
        lineVertical = (View)view.findViewById(R.id.line_vertical);

        // Retry runs the caller's listener first and then resets, so the error row is hidden and
        // progress restarts from 0% while the dialog stays open.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryListener != null) {
                    retryListener.onClick(v);
                }
                DownProgressWidget.this.reset();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if (cancelListener != null) {
                cancelListener.onClick(v);
            }
            DownProgressWidget.this.reset();
            DownProgressWidget.this.dismiss();
            }
        });
        addContentView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setCanceledOnTouchOutside(false);
        // Forwarding a back-press cancel to the cancel button makes the caller's cancel listener
        // fire for it too.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancel.performClick();
            }
        });
    }

    public void setCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;
    }

    public void setRetryListener(View.OnClickListener listener) {
        this.retryListener = listener;
    }

    public void setTask(TaskInfo task){
        this.task = task;
    }

    public void setProgressChange() {

        if (task == null) {
            this.dismiss();
        } else if (task.position != task.length) {
            // The multiplication is done in long arithmetic, so position*100 cannot overflow an
            // int; position 50 of 200 gives 25, shown as 26%. Because 0 <= position < length keeps
            // pro at 99 or below, the +1 lifts an unfinished download off 0% without passing 100.
            // A zero length with a nonzero position shows 1%.
            int pro = task.length != 0 ? (int) (task.position * 100L / task.length) : 0;
            this.progress.setProgress(pro + 1);
            this.procent.setText(pro + 1 + "%");

        } else {
            // Position equal to length, including both being zero, counts as complete.
            this.progress.setProgress(100);
            this.procent.setText("100%");
        }
    }

    public void reset() {
        this.progress.setProgress(0);
        this.procent.setText("0%");
        this.retry.setVisibility(View.GONE);
        this.lineVertical.setVisibility(View.GONE);
        this.exception.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the retry button and divider that reset hides, plus the given message; the progress
     * value is left as it was.
     */
    public void exception(String content){
        this.retry.setVisibility(View.VISIBLE);
        this.lineVertical.setVisibility(View.VISIBLE);
        this.exception.setVisibility(View.VISIBLE);
        this.exception.setText(content);
    }
}
