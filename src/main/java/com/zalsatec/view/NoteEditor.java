/*
 * Hosts a note's HTML page in a WebView and makes it a rich-text editor by injecting a script
 * after each page load. Java calls become JavaScript strings that are posted to the UI thread and
 * dropped until the page has finished loading. The editable and placeholder settings are kept in
 * fields and reapplied on load. The page calls back through the NoteBridge object: on load and on
 * every edit it reports the cleaned HTML, which is cached in mHtml for save(), and formatting
 * states reach the listeners on the UI thread.
 */
package com.zalsatec.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import com.zalsatec.AppContext;
import com.zalsatec.model.FileEntity;
import com.zalsatec.util.tools.Params;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Rich-text editor for notes: the note's HTML page in a WebView with its body made editable.
 * Formatting calls run editing commands in the page; the page reports every change of the
 * document (onTextChange) and the active formatting states (onStateChange, e.g. "JUSTIFYLEFT")
 * through a JS bridge. Images are &lt;img id="IMAGE_n"&gt; elements; the next free n is kept in
 * the body's data-suffix attribute of the saved note.
 */
public class NoteEditor extends WebView {
    public interface OnTextChangeListener {
        void onTextChange(String text);
    }

    public interface OnStateChangeListener {
        void onStateChange(String state);
    }

    /**
     * Guarded by window.NE, so a second injection into the same page does nothing. The injected
     * style shows the placeholder only while the body is empty and caps image width. NE.html()
     * serializes a clone with that style, contenteditable and placeholder removed, so saved notes
     * carry no editor state. Only active states are reported, one bridge call each.
     */
    private static final String SCRIPT = "(function(){if(window.NE)return;var b=document.body;"
            + "var s=document.createElement('style');s.id='ne_style';"
            + "s.innerHTML='body:empty:before{content:attr(placeholder);color:#999}img{max-width:100%}';"
            + "document.head.appendChild(s);"
            + "NE={html:function(){var d=document.documentElement.cloneNode(true),x=d.querySelector('#ne_style'),y=d.querySelector('body');"
            + "if(x)x.parentNode.removeChild(x);y.removeAttribute('contenteditable');y.removeAttribute('placeholder');return d.outerHTML;},"
            + "changed:function(){NoteBridge.onTextChange(NE.html());NE.state();},"
            + "exec:function(c,v){document.execCommand(c,false,v);NE.changed();},"
            + "state:function(){['justifyLeft','justifyCenter','justifyRight','bold','insertOrderedList','insertUnorderedList'].forEach("
            + "function(c){if(document.queryCommandState(c))NoteBridge.onStateChange(c.toUpperCase());});},"
            + "img:function(id,url,meta,alt){var i=document.createElement('img');i.id=id;i.src=url;i.alt=alt;"
            + "i.setAttribute('data-meta',meta);NE.exec('insertHTML',i.outerHTML);},"
            + "update:function(id,url,meta){var i=document.getElementById(id);if(i){i.src=url;i.setAttribute('data-meta',meta);NE.changed();}},"
            + "del:function(id){var i=document.getElementById(id);if(i){i.parentNode.removeChild(i);NE.changed();}}};"
            + "b.addEventListener('input',NE.changed);document.addEventListener('selectionchange',NE.state);"
            + "NoteBridge.onLoad(NE.html(),parseInt(b.getAttribute('data-suffix'))||0);})()";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Written on the bridge thread and read by save() on the caller's thread, hence volatile; null
     * means the current page has not reported yet.
     */
    private volatile String mHtml;
    /**
     * Filled from the body's data-suffix on load, or 0 when that attribute is absent or not a
     * number.
     */
    private volatile int mNextImageSuffix;
    /**
     * Set on the UI thread by onPageFinished and cleared by setUrl; exec() checks it when its
     * posted runnable runs, not when the call is posted.
     */
    private boolean mLoaded;
    private boolean mEditable = true;
    private String mPlaceholder = "";
    private PopupWindow mPopupWindow;
    private OnTextChangeListener mOnTextChangeListener;
    private OnStateChangeListener mOnStateChangeListener;

    public NoteEditor(Context context) {
        this(context, null);
    }

    public NoteEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setAllowFileAccess(true);
        addJavascriptInterface(new Bridge(), "NoteBridge");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                mLoaded = true;
                exec(SCRIPT);
                // Reapplies settings made while no page was loaded, because exec() dropped those
                // calls at the time.
                enableEditable(mEditable);
                setPlaceholder(mPlaceholder);
            }
        });
    }

    /** Calls from the page, on the WebView's bridge thread; listeners run on the UI thread. */
    private class Bridge {
        @JavascriptInterface
        public void onLoad(String html, int suffix) {
            // Runs on the bridge thread, so it only stores fields; no listener is told about the
            // initial load.
            mHtml = html;
            mNextImageSuffix = suffix;
        }

        @JavascriptInterface
        public void onTextChange(final String html) {
            // mHtml is updated at once so a save() right after an edit sees it, while the listener
            // call is posted to the UI thread.
            mHtml = html;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mOnTextChangeListener != null) {
                        mOnTextChangeListener.onTextChange(html);
                    }
                }
            });
        }

        @JavascriptInterface
        public void onStateChange(final String state) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mOnStateChangeListener != null) {
                        mOnStateChangeListener.onStateChange(state);
                    }
                }
            });
        }
    }

    /** Runs js in the page once it has loaded; state set before that is applied on load. */
    private void exec(final String js) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mLoaded) {
                    return;
                }
                // evaluateJavascript exists from API 19; older versions run the script through a
                // javascript: URL.
                if (Build.VERSION.SDK_INT >= 19) {
                    evaluateJavascript(js, null);
                } else {
                    loadUrl("javascript:" + js);
                }
            }
        });
    }

    private void call(String function, String... args) {
        StringBuilder js = new StringBuilder("NE.").append(function).append('(');
        for (int i = 0; i < args.length; i++) {
            // Each argument becomes a single-quoted JS string: backslashes are escaped first, then
            // quotes, newlines become \n and carriage returns are dropped, e.g. call("exec",
            // "fontSize", "3") builds NE.exec('fontSize','3').
            js.append(i > 0 ? "," : "").append('\'').append(args[i].replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "\\n").replace("\r", "")).append('\'');
        }
        exec(js.append(')').toString());
    }

    public void setUrl(String url) {
        // Clearing the cached HTML makes save() do nothing until the new page reports, and
        // clearing mLoaded drops script calls until it has finished loading.
        mHtml = null;
        mLoaded = false;
        loadUrl(url);
    }

    public void enableEditable(boolean editable) {
        mEditable = editable;
        exec("document.body.contentEditable=" + editable);
    }

    public void setPlaceholder(String placeholder) {
        mPlaceholder = placeholder;
        exec("document.body.setAttribute('placeholder','" + placeholder.replace("\\", "\\\\").replace("'", "\\'") + "')");
    }

    public void setPopupWindow(PopupWindow popupWindow) {
        mPopupWindow = popupWindow;
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        mOnTextChangeListener = listener;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        mOnStateChangeListener = listener;
    }

    public int getNextImageSuffix() {
        return mNextImageSuffix;
    }

    public void setNextImageSuffix(int suffix) {
        mNextImageSuffix = suffix;
    }

    public void setBold() {
        call("exec", "bold");
    }

    public void setTextColor(int color) {
        // Masks off the alpha byte, e.g. 0xFF2F8CE6 becomes "#2F8CE6".
        call("exec", "foreColor", String.format("#%06X", color & 0xFFFFFF));
    }

    public void setFontSize(int size) {
        call("exec", "fontSize", String.valueOf(size));
    }

    public void setInsertOrderedList() {
        call("exec", "insertOrderedList");
    }

    public void setInsertUnorderedList() {
        call("exec", "insertUnorderedList");
    }

    public void setAlignLeft() {
        call("exec", "justifyLeft");
    }

    public void setAlignCenter() {
        call("exec", "justifyCenter");
    }

    public void setAlignRight() {
        call("exec", "justifyRight");
    }

    public void insertImage(String id, String url, String meta, String alt) {
        // The image goes in at the caret through insertHTML, which also leads to a text-change
        // report.
        call("img", id, url, meta, alt);
    }

    public void insertNewColumn() {
        call("exec", "insertParagraph");
    }

    public void updateImage(String id, String url, String meta) {
        // Both update and delete do nothing in the page when no element has that id.
        call("update", id, url, meta);
    }

    public void deleteImage(String id) {
        call("del", id);
    }

    /**
     * Writes the last HTML the page reported, with the next image suffix, to the note's local
     * copy (download position + "/" + pathType + path). Nothing is written before the page has
     * loaded.
     */
    public void save(FileEntity file, int nextImageSuffix) {
        String html = mHtml;
        if (html == null) {
            return;
        }
        // Removes any existing data-suffix from the body tag, then writes the given value first
        // after "<body", e.g. <body class="n" data-suffix="4"> with 7 becomes <body
        // data-suffix="7" class="n">.
        html = html.replaceFirst("(<body[^>]*?) data-suffix=\"[^\"]*\"", "$1")
                .replaceFirst("<body", "<body data-suffix=\"" + nextImageSuffix + "\"");
        // The note's path is appended straight after its pathType, with no separator between them.
        File dest = new File(Params.getInstance().getDownloadPosition(AppContext.userId) + "/" + file.pathType + file.path);
        dest.getParentFile().mkdirs();
        OutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            // The cached HTML is the outerHTML of the root element, which has no doctype, so one
            // is prefixed.
            out.write(("<!DOCTYPE html>\n" + html).getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch on the editor, including a move or an up, dismisses the popup before the
        // WebView handles it.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        return super.onTouchEvent(event);
    }
}
