/*
 * A compound input view with three parts: an EditText, a clear button and a drop-down arrow. It
 * also keeps two serialized files in app-private storage: up to five recent usernames, and a
 * username-to-password map. setIsUsername picks the mode. Username mode loads the list, prefills
 * its newest entry and shows the arrow only when entries exist. Password mode loads the map and
 * fills in the entry for the given user. Username edits and popup picks go to the registered
 * username listener. A password instance registered as that listener looks up the stored value,
 * shows it and forwards it to its password listener. The save methods write the current text back
 * to the files.
 */
package com.zalsatec.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zalsatec.model.interfaces.OnPasswordChangeListener;
import com.zalsatec.model.interfaces.OnUsernameChangeListener;
import com.torlazo.zalsatec.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 登录账户输入框，带有弹框列表
 */
public class AccountEditText extends LinearLayout implements View.OnClickListener,
        AdapterView.OnItemClickListener, PopupWindow.OnDismissListener, OnUsernameChangeListener {

    /**
     * Told through removePrompt when the clear button empties the field; may stay null, so it is
     * checked before use.
     */
    private OnInputListener mListener = null;

    public interface OnInputListener {
        void beforeInput(String title);

        void removePrompt();
    }

    private EditText account_input;

    private String input;

    /**
     * Used both to open the account and password files and to build the popup's adapter and
     * ListView.
     */
    private Context mContext;

    private Button clean;

    private boolean mIsUsername = false;

    private ImageView mDropDown;

    /**
     * Newest first and capped at five entries by saveCurrentAccount; also the data behind the
     * popup rows, so a clicked row position indexes straight into it.
     */
    private ArrayList<String> mAccountList = new ArrayList<String>();

    /**
     * Maps a username to its saved password, or to an empty string when the user chose not to
     * remember it.
     */
    private HashMap<String, String> mPasswordMap = new HashMap<String, String>();

    /**
     * The popup is built once, on the first arrow click that finds a non-empty list.
     */
    private boolean mInitPopup;

    private PopupWindow mPopup;

    /**
     * Tracks whether the popup is open; onDismiss clears it so the next arrow click opens instead
     * of closing.
     */
    private boolean mShowing;

    private OnUsernameChangeListener mUsernameChangeListener;

    private OnPasswordChangeListener mPasswordChangeListener;

    public AccountEditText(Context context) {
        this(context, null);
    }

    public AccountEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View layout = layoutInflater.inflate(R.layout.account_inputbox, this, true);
        account_input = (EditText) layout.findViewById(R.id.account_input);

        clean = (Button) findViewById(R.id.clean);
        mDropDown = (ImageView) findViewById(R.id.dropdown);

        // The clear button is shown only while the field holds text. Every change, including
        // programmatic setText calls such as the prefill in getAccountList, is passed to the
        // username listener.
        account_input.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clean.setVisibility(View.VISIBLE);
                } else {
                    clean.setVisibility(View.GONE);
                }
                if (mUsernameChangeListener != null) {
                    mUsernameChangeListener.onUsernameChange(s.toString());
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }
        });
        // On focus gain the clear button appears only if the trimmed text is non-empty, so a field
        // of spaces keeps it hidden. Losing focus always hides it.
        account_input.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    if (getText().length() > 0) {
                        clean.setVisibility(View.VISIBLE);
                    }
                } else {
                    clean.setVisibility(View.GONE);
                }
            }
        });

        clean.setOnClickListener(this);
        mDropDown.setOnClickListener(this);
    }

    /**
     * username is used only in password mode, as the key into the stored map; username mode
     * ignores it.
     */
    public void setIsUsername(boolean isUsername, String username) {
        this.mIsUsername = isUsername;
        if (mIsUsername) {
            // getAccountList also sets the field to the newest saved name, which fires the text
            // watcher and so the username listener.
            mAccountList = getAccountList();
            if (mAccountList.size() > 0) {
                mDropDown.setVisibility(View.VISIBLE);
            } else {
                mDropDown.setVisibility(View.GONE);
            }
        } else {
            mPasswordMap = getPasswordMap();
            // An unknown username yields null, which the EditText shows as an empty field.
            String password = mPasswordMap.get(username);
            account_input.setText(password);
            mDropDown.setVisibility(View.GONE);
        }
    }

    /**
     * The width is read from the input at call time, so it relies on the view having been laid
     * out, which holds by the time the arrow is clicked. A focusable window with outside touch and
     * a background lets taps outside close it, which routes to onDismiss.
     */
    private PopupWindow initAccountPopup(ArrayList<String> list) {
        ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(mContext,
                R.layout.account_dropdown_item, list);
        ListView mListView = new ListView(mContext);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        int width = account_input.getWidth();
        PopupWindow window = new PopupWindow(mListView, width, height, true);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.view_bg));
        window.setOnDismissListener(this);
        return window;
    }

    public void setOnKeyListener(OnKeyListener l) {
        account_input.setOnKeyListener(l);
    }

    public void SetInputListener(OnInputListener listener) {
        mListener = listener;
    }

    public void setHint(int resid) {
        account_input.setHint(resid);
    }

    public void setHint(String hint) {
        account_input.setHint(hint);
    }

    /**
     * Returns the trimmed text, while both save methods store the text exactly as typed.
     */
    public String getText() {
        return account_input.getText().toString().trim();
    }

    public void setText(String input) {
        account_input.setText(input);
    }

    public void setPattern(int pattern) {
        account_input.setInputType(pattern);
    }

    public void setLeftCompoundDrawable(int resid) {
        Drawable drawable = getResources()
                .getDrawable(resid);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        account_input.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * A missing file or any read or cast failure is printed and yields an empty list, as on first
     * run. Closing the ObjectInputStream also closes the file stream; the else branch covers only
     * a failure while wrapping it.
     */
    public ArrayList<String> getAccountList() {
        ObjectInputStream ois = null;
        InputStream inputStream = null;
        ArrayList<String> list = new ArrayList<String>();
        try {
            inputStream = mContext.openFileInput("account.obj");
            ois = new ObjectInputStream(inputStream);
            list = (ArrayList<String>) ois.readObject();
            if (list.size() > 0) {
                account_input.setText(list.get(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            } else if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * Reads the map the same way; any failure leaves an empty map, so every lookup returns null.
     */
    public HashMap<String, String> getPasswordMap() {
        ObjectInputStream ois = null;
        InputStream inputStream = null;
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            inputStream = mContext.openFileInput("password.obj");
            ois = new ObjectInputStream(inputStream);
            map = (HashMap<String, String>) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            } else if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return map;
    }

    /**
     * Moves the current text to the front. With [a,b,c,d,e], saving c removes it and reinserts it,
     * giving [c,a,b,d,e]. Saving f gives six entries, and the last one, e, is dropped. The whole
     * list then replaces the file's contents.
     */
    public void saveCurrentAccount() {
        String input = account_input.getText().toString();
        // Removing before adding keeps each name in the list once.
        mAccountList.remove(input);
        mAccountList.add(0, input);
        if (mAccountList.size() > 5) {
            mAccountList.remove(mAccountList.size() - 1);
        }
        ObjectOutputStream oos = null;
        try {
            FileOutputStream outputStream = mContext.openFileOutput(
                    "account.obj", Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(outputStream);
            oos.writeObject(mAccountList);
        } catch (Exception e) {
            // write failures are ignored
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * When isRemember is false an empty string is stored, so a later lookup for that user fills an
     * empty field instead of an older password.
     */
    public void saveCurrentPassword(String username, boolean isRemember) {
        String password = "";
        if (isRemember) {
            password = account_input.getText().toString();
        }
        mPasswordMap.put(username, password);
        ObjectOutputStream oos = null;
        try {
            FileOutputStream outputStream = mContext.openFileOutput(
                    "password.obj", Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(outputStream);
            oos.writeObject(mPasswordMap);
        } catch (Exception e) {
            // write failures are ignored
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on the password instance when the username field changes. A password listener must be
     * registered first, since it is called without a null check; unknown names pass null to it.
     */
    @Override
    public void onUsernameChange(String username) {
        String password = mPasswordMap.get(username);
        account_input.setText(password);
        mPasswordChangeListener.onPasswordChange(password);
    }

    /**
     * Runs for every dismissal, whether by an outside tap, a row pick or a second arrow click, and
     * resets the arrow icon.
     */
    @Override
    public void onDismiss() {
        mShowing = false;
        mDropDown.setImageResource(R.drawable.drop_down);
    }

    /**
     * The adapter was built from mAccountList, so position maps to the same entry. A username
     * listener must be set, as it is called without a check.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        account_input.setText(mAccountList.get(position));
        mPopup.dismiss();
        mUsernameChangeListener.onUsernameChange(mAccountList.get(position));
    }

    /**
     * The arrow click builds the popup lazily and toggles it. If the list is empty and the popup
     * was never built, the click does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dropdown) {
            if (mAccountList != null && mAccountList.size() > 0) {
                if (!mInitPopup) {
                    mInitPopup = true;
                    mPopup = initAccountPopup(mAccountList);
                }
            }
            if (mPopup != null) {
                if (!mShowing) {
                    // Anchored under the input and shifted up five pixels so its top edge overlaps
                    // the field.
                    mPopup.showAsDropDown(account_input, 0, -5);
                    mShowing = true;
                    mDropDown.setImageResource(R.drawable.drop_up);
                } else {
                    mPopup.dismiss();
                }
            }
        } else if (v.getId() == R.id.clean) {
            // Clearing fires the text watcher, which hides the clear button and reports an empty
            // username.
            AccountEditText.this.setText("");
            if (mListener != null) {
                mListener.removePrompt();
            }
        }
    }

    public void setOnUsernameChangeListener(OnUsernameChangeListener mListener) {
        this.mUsernameChangeListener = mListener;
    }

    public void setOnPasswordChangeListener(OnPasswordChangeListener mListener) {
        this.mPasswordChangeListener = mListener;
    }
}
