/*
 * Provides the comment input box, which tracks mentioned contacts written in the text as '@' +
 * name + CON_SUFFIX. A TextWatcher reacts to each edit: a typed '@' notifies the listener,
 * deleting a mention's terminator removes the whole mention and its contact, and any other edit
 * reports the length against the warning and maximum limits and trims text past the maximum.
 * onSelectionChanged uses getContactNameByPos, which also stores the mention bounds in
 * mStartPosition/mEndPosition, to keep the caret and selection off the inside of a mention.
 * refreshEdit re-sets the whole text with colour spans, and that re-enters the watcher.
 */
package com.zalsatec.view;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Toast;

import com.zalsatec.model.comment.Contact;
import com.zalsatec.util.tools.StringUtils;
import com.torlazo.zalsatec.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 在评论页面里使用的EditText，具有检测“@”输入、解析联系人名字等功能 CommentEditText
 */
public class CommentEditText extends EditText {

	// 在评论页面里最多@的人数
	public static final int MAX_MENTIONED_USERS = 10;

	// 评论最大字数
	public static final int MAX_NUMBER_OF_CHARACTORS = 70;
	// 弹出提示的最小字数
	public static final int WARNNING_NUMBER_OF_CHARACTORS = 60;

	// 联系人名字的起始符和结束符
	public static char CON_PREFIX = '@';
	public static char CON_SUFFIX = '\u2005';
	private Context mContext;

	/**
	 * Kept in the order addContact is called; it can hold duplicates, and removal drops the first
	 * contact whose name matches.
	 */
	private List<Contact> mMentionedContacts; // 已@的联系人
	private OnCommentEditStateChangedListener mListener;

	/**
	 * 输入状态改变回调接口 OnCommentEditStateChangedListener
	 */
	public interface OnCommentEditStateChangedListener {
		void onAtInputted();

		/**
		 * isLimit is true once the length is over WARNNING_NUMBER_OF_CHARACTORS; usedCharCount
		 * does not count mention text.
		 */
		void onTextLengthWarning(boolean isLimit, int usedCharCount, int maxcount);
	}

	public CommentEditText(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public CommentEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	// 记录最新选定的联系人的起始位置（@）
	private int mStartPosition;
	// 记录最新选定的联系人的结束位置
	private int mEndPosition;

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		super.onSelectionChanged(selStart, selEnd);
		// With no mentions there is nothing to snap the caret to.
		if (mMentionedContacts == null || mMentionedContacts.size() == 0) {
			return;
		}
		// 处理选定一个联系人名字的特殊情况
		if (selStart == selEnd) {
			String name = getContactNameByPos(selStart);
			if (name != null) {
				int avg = (mStartPosition + mEndPosition) / 2;
				if (selStart > avg) {
					// This setSelection re-enters onSelectionChanged, but the new position lies
					// outside the mention, so the lookup returns null and the recursion stops.
					setSelection(mEndPosition + 1);
				} else {
					setSelection(mStartPosition);
				}
			}
		} else {
			// For a range, each end that falls inside a mention is widened to cover the whole
			// mention; start is read before the second lookup overwrites the shared bounds.
			int start = selStart;
			int end = selEnd;
			String name1 = getContactNameByPos(selStart);
			if (name1 != null) {
				start = mStartPosition;
			}
			String name2 = getContactNameByPos(selEnd);
			if (name2 != null) {
				end = mEndPosition + 1;
			}

			setSelection(start, end);
		}
	}

	/**
	 * The setText("") passes through the watcher, but afterTextChanged ignores empty text.
	 */
	public void reset() {
		setText("");
		mMentionedContacts.clear();
	}

	public List<Contact> getmMentionedContacts() {
		return mMentionedContacts;
	}

	public void setOnCommentEditStateChangedListener(OnCommentEditStateChangedListener listener) {
		mListener = listener;
	}

	/**
	 * Add new contact to the edittext
	 * 
	 * @param contact
	 */
	public void addContact(Contact contact, boolean isRelpy) {

		if (contact != null) {
			int position = getSelectionStart();
			Editable editable = getText();
			// len is the name plus the terminator; the reply branch also inserts '@', hence len++.
			// The other branch relies on an '@' already before the caret for the mention to be
			// recognised.
			int len = contact.mName.length() + 1;

			if (position >= 0) {
				if (isRelpy) {
					editable.insert(position, CON_PREFIX + contact.mName + CON_SUFFIX);
					len++;
				} else {
					editable.insert(position, contact.mName + CON_SUFFIX);
				}
				refreshEdit(editable.toString());
				setSelection(position + len);
			}
			mMentionedContacts.add(contact);
		}
	}

	private void init() {
		mMentionedContacts = new ArrayList<Contact>();
		initTextChangeListener();
	}

	/**
	 * 设置EditText的输入及内容改变监听器
	 */
	private void initTextChangeListener() {
		// These fields carry state from beforeTextChanged and onTextChanged to afterTextChanged of
		// the same edit.
		this.addTextChangedListener(new TextWatcher() {
			private boolean mToInsertContact = false;
			private boolean mContactDeleted = false;
			private int mDeletedContactStartPos = 0;
			private int mDeletedContactEndPos = 0;
			private int mChangeEndPos = 0;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Matches a single removed character; if that character is a mention terminator,
				// the nearest '@' before it marks the start of the mention.
				if (after < count) {
					if (count == 1) {
						if (s.length() > start && s.charAt(start) == '\u2005') {
							int pos = (s + "").substring(0, start).lastIndexOf('@');
							if (pos >= 0) {
								mContactDeleted = true;
								mDeletedContactStartPos = pos;
								mDeletedContactEndPos = start;
							}
						}
					}
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Remembered so an over-long edit is trimmed at the end of what was just inserted.
				mChangeEndPos = start + count;
				if (before < count) {
					// Only a single inserted '@' counts; an '@' pasted together with other text
					// does not notify the listener.
					if (count == 1) {// 有字符输入.
						if (s.length() > start && s.charAt(start) == '@') {
							mToInsertContact = true;
							if (mListener != null) {
								mListener.onAtInputted();
							}
						}
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					if (mToInsertContact) {
						mToInsertContact = false;
						// This only shows a toast; the '@' itself is still accepted.
						if (mMentionedContacts.size() >= MAX_MENTIONED_USERS) {
							Toast.makeText(mContext, R.string.comment_max_users, Toast.LENGTH_SHORT).show();
						}
					} else if (mContactDeleted) {
						String newcomment = s + "";
						// The flag is cleared before refreshEdit re-enters this watcher, so that
						// pass takes the length branch instead.
						mContactDeleted = false;
						// The terminator is already gone, so mDeletedContactEndPos now indexes the
						// character after the name. For "hi @Tomx": pre is "hi ", sub is "x", name
						// is "Tom", and the result is "hi x".
						String pre = newcomment.substring(0, mDeletedContactStartPos);
						String sub = newcomment.substring(mDeletedContactEndPos, newcomment.length());
						String name = newcomment.substring(mDeletedContactStartPos + 1, mDeletedContactEndPos);

						newcomment = pre + sub;
						refreshEdit(newcomment);

						if (mDeletedContactStartPos <= getText().toString().length()) {
							setSelection(mDeletedContactStartPos);
						}

						for (Contact mentionedContact : mMentionedContacts) {
							if (name.equals(mentionedContact.mName)) {
								mMentionedContacts.remove(mentionedContact);
								// The break is required because removing inside a for-each and
								// then continuing would throw ConcurrentModificationException.
								break;
							}
						}
					} else {
						String newcomment = s + "";
						int dataLen = getCommentLength(newcomment);

						if (dataLen > WARNNING_NUMBER_OF_CHARACTORS) {

							if (mListener != null) {

								mListener.onTextLengthWarning(true, dataLen, MAX_NUMBER_OF_CHARACTORS);
							}
						} else {

							if (mListener != null)

							{
								mListener.onTextLengthWarning(false, dataLen, MAX_NUMBER_OF_CHARACTORS);
							}

						}

						if (dataLen > MAX_NUMBER_OF_CHARACTORS) {
							// s.delete re-enters the watcher, and onTextChanged then sets
							// mChangeEndPos to end-1, so each pass removes one more character
							// backwards until the length is within the limit.
							int end = (mChangeEndPos > 0 && mChangeEndPos <= newcomment.length()) ? mChangeEndPos
									: newcomment.length();
							s.delete(end - 1, end);
						}
					}
				}
			}
		});
	}

	/**
	 * 解析评论内容，将其中的@XXX或者联系人昵称高亮显示
	 * 
	 * @param comment
	 *            评论内容
	 */
	private void refreshEdit(String comment) {
		if (comment == null || comment.length() < 0) {
			return;
		}
		// The colour runs from the latest '@' up to, but not including, the terminator.
		// SPAN_EXCLUSIVE_INCLUSIVE extends it over text typed at its end, and setText re-fires the
		// TextWatcher.
		int beginAt = 0;
		int endAt = 0;
		int cpColor = getResources().getColor(R.color.comment_concerned_person);
		SpannableString ss = new SpannableString(comment);
		for (int i = 0; i < comment.length(); i++) {
			if (comment.charAt(i) == CON_PREFIX) {
				beginAt = i;
			}
			if (comment.charAt(i) == CON_SUFFIX && beginAt >= endAt) {
				endAt = i;
				ss.setSpan(new ForegroundColorSpan(cpColor), beginAt, endAt, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
		}

		setText(ss);
	}

	/**
	 * 获取当前光标位置用户名的起始和结束的位置
	 * 
	 * @param pos
	 * @return 光标所在位置的用户名
	 */
	private String getContactNameByPos(int pos) {
		// pos is inside a mention when the last '@' before it comes after the last terminator
		// before it, and the next terminator at or after pos comes before any next '@'. On a match
		// the method stores the '@' and terminator indexes and returns the name between them.
		if (pos <= getText().toString().length()) {
			String str0 = getText().toString().substring(0, pos);
			String str1 = getText().toString().substring(pos);
			int idx0 = str0.lastIndexOf(CON_PREFIX + "");
			int idx1 = str0.lastIndexOf(CON_SUFFIX + "");
			int idx2 = str1.indexOf(CON_PREFIX + "");
			int idx3 = str1.indexOf(CON_SUFFIX + "");
			if (idx0 >= 0 && idx3 >= 0) {
				if (idx2 >= 0) {
					idx2 += str0.length();
				}
				if (idx3 >= 0) {
					idx3 += str0.length();
				}
				if (idx1 <= idx0 && (idx2 < 0 || idx2 >= idx3)) {
					mStartPosition = idx0;
					mEndPosition = idx3;
					return getText().toString().substring(idx0 + 1, idx3);
				}
			}
		}
		return null;
	}

	/**
	 * 计算评论内容的长度，过滤联系人名字
	 * 
	 * @param comment
	 *            评论内容
	 * @return 过滤联系人名字后评论内容的长度
	 */
	private int getCommentLength(String comment) {
		int count = 0;
		if (comment != null && !StringUtils.isEmpty(comment)) {
			int beginAt = -1;
			int endAt = -1;
			count = comment.length();
			for (int i = 0; i < comment.length(); i++) {
				if (comment.charAt(i) == '@') {
					beginAt = i;
				}
				if (comment.charAt(i) == '\u2005' && beginAt > endAt) {
					endAt = i;
					count = count - (endAt - beginAt + 1);
				}
			}
		}
		return count;
	}
}
