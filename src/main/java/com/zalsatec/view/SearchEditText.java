/*
 * Compound search box: an inflated layout supplies a text field plus a delete and a search button,
 * and the constructor wires three listeners onto them. Typing toggles which button is visible, the
 * delete button empties the field and reports clean, and the Enter key reports search with the
 * trimmed text. Both callbacks go to the one OnSearchListener set through SetOnSearchListener;
 * until one is set, clearing and Enter still act on the field but nothing is reported.
 */
package com.zalsatec.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.torlazo.zalsatec.R;

public class SearchEditText extends LinearLayout {
    /**
     * Null until SetOnSearchListener is called; each callback checks for null first.
     */
    private OnSearchListener mListener = null;
    private EditText edt_input;
    private Button btn_delete;
    private Button btn_search;

    public SearchEditText(Context context) {
        this(context, null);
    }

    @SuppressLint("ResourceAsColor")
    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, inflate returns this view, so lookups on search_edit and on this
        // search the same tree.
        final View search_edit = inflater.inflate(R.layout.search_edittext, this, true);

        edt_input = (EditText) search_edit.findViewById(R.id.edt_input);
        btn_delete = (Button) findViewById(R.id.btn_delete);
        btn_search = (Button) findViewById(R.id.btn_search);

        edt_input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text shows delete and hides search; empty text, including after the
                // delete button clears it, does the reverse.
                if (s.length() > 0) {
                    btn_delete.setVisibility(View.VISIBLE);
                    btn_search.setVisibility(View.GONE);
                } else {
                    btn_delete.setVisibility(View.GONE);
                    btn_search.setVisibility(View.VISIBLE);
                }

            }
        });

        btn_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged first, so the buttons swap back before
                // clean is reported.
                edt_input.setText("");
                if (mListener != null) {
                    mListener.clean();
                }
            }
        });

        edt_input.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter triggers search and is consumed; key-up and
                // other keys return false so the field handles them normally.
                if ((KeyEvent.KEYCODE_ENTER == keyCode) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (mListener != null) {
                        mListener.search(getText());
                    }

                    return true;
                }
                return false;
            }
        });
    }

    public void SetOnSearchListener(OnSearchListener listener) {
        mListener = listener;
    }

    public void setHint(String hint) {
        edt_input.setHint(hint);
    }

    public String getText() {
        // Surrounding whitespace is dropped, so "  cat " yields "cat" and whitespace-only input
        // yields an empty string.
        return edt_input.getText().toString().trim();
    }

    public void setText(String text) {
        edt_input.setText(text);
    }

    public void setPattern(int type) {
        edt_input.setInputType(type);
    }

    public interface OnSearchListener {
        void search(String input);

        void clean();
    }
}
