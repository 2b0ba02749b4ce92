/*
 * Shows the comment thread of the file passed in the intent and lets the user post, reply to,
 * copy, retry and delete comments. Comments load 50 per page through async operations. Older pages
 * are put at the top when the user scrolls up to the first row. A new comment is added to the list
 * in the sending state, then submitted; the server result marks it sent or failed. A popup menu
 * opened from a row acts on the row stored in mCurrentItem. Mentions come from a contact picker
 * opened on '@' or from replying, and they decide the recipients and whether the comment goes out
 * as a reply.
 */
package com.zalsatec.controller.activity;

import static com.zalsatec.model.comment.Comment.SENDING_TYPE_NORMAL;
import static com.zalsatec.model.comment.Comment.SENDING_TYPE_REPLY;
import static com.zalsatec.model.comment.Comment.STATE_SENDIND;
import static com.zalsatec.model.comment.Comment.STATE_SEND_FAILED;
import static com.zalsatec.model.comment.Comment.STATE_SEND_SUCCESSFULLY;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsatec.AppContext;
import com.zalsatec.async.engine.AsyncOperationEngine;
import com.zalsatec.async.operation.remote.comment.CreateCommentAO;
import com.zalsatec.async.operation.remote.comment.CreateCommentAO.OnCreateCommentResultListener;
import com.zalsatec.async.operation.remote.comment.DeleteCommentAO;
import com.zalsatec.async.operation.remote.comment.GetFileCommentsAO;
import com.zalsatec.async.operation.remote.comment.GetFileCommentsAO.OnGetFileCommentsResultListener;
import com.zalsatec.model.FileEntity;
import com.zalsatec.model.comment.Comment;
import com.zalsatec.model.comment.Contact;
import com.zalsatec.model.interfaces.DialogOkListener;
import com.zalsatec.util.DateTimeUtil;
import com.zalsatec.util.tools.Params;
import com.zalsatec.util.tools.StringUtils;
import com.zalsatec.view.CommentEditText;
import com.zalsatec.view.CommentEditText.OnCommentEditStateChangedListener;
import com.zalsatec.view.ShapeOval;
import com.zalsatec.view.dialog.DiskCustomDialog;
import com.zalsatec.view.menu.CommentPopupMenu;
import com.zalsatec.view.menu.CommentPopupMenu.OnItemClickListener;
import com.torlazo.zalsatec.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentActivity extends Activity {
	/**
	 * Read from the "file" intent extra in onCreate. Its neid drives page loads and the contact
	 * picker, and its creatorUid is the default recipient.
	 */
	private FileEntity mFile;
	private ImageView mClose;
	private TextView mTitle;

	/**
	 * Extra key under which the contact picker returns the chosen Contact to onActivityResult.
	 */
	public static final String REQUEST_CONCERNED_CONTACT = "concerned_contact";
	public static final int REQUEST_CODE_SELECT_CONTACT = 0;

	private TextView mInputLimitText;

	private CommentPopupMenu mMenu;
	/**
	 * Adapter position of the row whose popup menu was opened last. Every menu callback reads the
	 * comment through this index, so it must be set before the menu is shown.
	 */
	private int mCurrentItem;
	private CommentAdapter mCommentsAdapter;
	private List<Comment> mCommentsList;

	private ListView mCommentsListView;
	private CommentEditText mCommentEdit;

	/**
	 * Holds the page number the server last reported, not the number requested, so the next
	 * scroll-up asks for that value plus one.
	 */
	private int mCurrentPage = 1; // default is page 1
	/**
	 * Server-side comment count from the last page response. Paging stops once the list holds this
	 * many rows.
	 */
	private int mTotalCommentSize = 0;
	/**
	 * Set when a scroll-triggered page request starts and cleared by any response, so one idle
	 * scroll at the top cannot fire duplicate requests.
	 */
	private boolean mIsLoadingPage = false;

	/**
	 * Becomes SENDING_TYPE_REPLY only through the menu's reply item. The Enter handler may turn it
	 * back to normal, and the create callback resets it.
	 */
	private int mCommentType = SENDING_TYPE_NORMAL;
	/**
	 * -1 means no comment is being replied to. Both reply fields are cleared again in the create
	 * callback.
	 */
	private int mReplyCommentId = -1;
	private int mReplyCommentUserId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_comment_activity);
		mFile = (FileEntity) getIntent().getSerializableExtra("file");

		initViews();
	}

	@Override
	public void onBackPressed() {
		// A visible popup menu is closed first, so Back only leaves the screen when no menu is
		// showing.
		if (mMenu.getVisibility() == View.VISIBLE) {
			mMenu.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result of the picker started from onAtInputted. The chosen contact is put into the
		// editor as a plain mention, not a reply.
		if (requestCode == REQUEST_CODE_SELECT_CONTACT && resultCode == RESULT_OK) {
			if (data != null) {
				Contact contact = (Contact) data.getSerializableExtra(REQUEST_CONCERNED_CONTACT);
				mentionContact(contact, false);
			}
		}
	}

	private void initViews() {
		mClose = (ImageView) findViewById(R.id.close_preview);
		mClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CommentActivity.this.finish();
			}
		});
		mTitle = (TextView) findViewById(R.id.document_name);
		mTitle.setText(R.string.comment);
		// All five menu callbacks hide the menu after acting. Delete hides it only when the
		// dialog's OK button is pressed.
		mMenu = (CommentPopupMenu) findViewById(R.id.menu);
		mMenu.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onCopyClicked() {
				Comment comment = (Comment) mCommentsAdapter.getItem(mCurrentItem);
				StringUtils.copy(comment.mContent, CommentActivity.this);
				mMenu.setVisibility(View.GONE);
			}

			@Override
			public void onReplyClicked() {
				// Stores the reply target before the mention is inserted. The Enter handler
				// compares the final mentions against mReplyCommentUserId to decide whether this
				// stays a reply.
				mCommentType = SENDING_TYPE_REPLY;
				Comment comment = (Comment) mCommentsAdapter.getItem(mCurrentItem);
				mReplyCommentId = comment.mId;
				mReplyCommentUserId = Integer.parseInt(comment.mUserId);
				replyContact(comment);
				mMenu.setVisibility(View.GONE);
			}

			@Override
			public void onRetryClicked() {
				// Reuses the same Comment object already in the list. The create callback then
				// updates its state in place, and notifyDataSetChanged redraws it.
				Comment comment = (Comment) mCommentsAdapter.getItem(mCurrentItem);
				comment.mState = STATE_SENDIND;
				createComment(comment);
				mMenu.setVisibility(View.GONE);
			}

			@Override
			public void onDeleteClicked() {
				// Deletion runs only after the user confirms. Cancel closes the dialog and leaves
				// the menu open.
				showMessageDialog(R.string.info, getResources().getString(R.string.comment_delete_info),
						new DialogOkListener() {
							@Override
							public void onDialogOkResult() {
								Comment comment = (Comment) mCommentsAdapter.getItem(mCurrentItem);
								deleteComment(comment);
								mMenu.setVisibility(View.GONE);
							}
						});
			}

			@Override
			public void onCancel() {
				mMenu.setVisibility(View.GONE);
			}
		});

		mInputLimitText = (TextView) findViewById(R.id.input_limit);
		mCommentEdit = (CommentEditText) findViewById(R.id.et_comment1);
		mCommentEdit.setHint(R.string.comment_hint);
		setCommentEditListeners();

		mCommentsListView = (ListView) findViewById(R.id.list_comments);
		mCommentsList = new ArrayList<Comment>();
		mCommentsAdapter = new CommentAdapter(CommentActivity.this, mCommentsList);
		mCommentsListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					// Loads the next page only when scrolling has stopped at the top row and the
					// server holds more comments than the list. Example: after page 1 with
					// comments_total 120, the count is 50, so page 2 loads; after page 3 the count
					// is 120 and loading stops.
					if (view.getFirstVisiblePosition() == 0 && mTotalCommentSize > view.getCount() && !mIsLoadingPage) {
						mIsLoadingPage = true;
						getFileComments(mFile.neid, 50, mCurrentPage + 1);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		mCommentsListView.setAdapter(mCommentsAdapter);
		// The first load runs without setting mIsLoadingPage; its response clears the flag anyway.
		getFileComments(mFile.neid, 50, mCurrentPage);
	}

	/**
	 * The OK button runs the listener. Cancel only closes the dialog.
	 */
	void showMessageDialog(int title, String msg, final DialogOkListener listener) {
		final DiskCustomDialog.Builder dialog = new DiskCustomDialog.Builder(this);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				listener.onDialogOkResult();
			}
		});
		dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
			}
		});
		dialog.create().show();
	}

	private void getFileComments(int neid, int pageSize, int pageNo) {
		GetFileCommentsAO getFileCommentsAO = new GetFileCommentsAO(neid, pageSize, pageNo,
				new OnGetFileCommentsResultListener() {

					@Override
					public void onGetFileCommentsResult(int responseCode, JSONObject jsonResult) {
						// Cleared before the response code is checked, so a failed page can be
						// requested again on the next idle scroll at the top.
						mIsLoadingPage = false;
						if (responseCode == 200) {
							JSONArray commentsArray = jsonResult.optJSONArray("comments");
							mCurrentPage = jsonResult.optInt("page_num");
							mTotalCommentSize = jsonResult.optInt("comments_total");

							int size = commentsArray.length();
							for (int i = 0; i < size; ++i) {
								JSONObject commentObj = commentsArray.optJSONObject(i);
								JSONObject user = commentObj.optJSONObject("currentUser");
								JSONObject content = commentObj.optJSONObject("content");

								Comment comment = new Comment();
								comment.mId = commentObj.optInt("id");
								comment.mContent = content.optString("words");
								comment.mDateTime = commentObj.optLong("ctime");
								comment.mFrom = user.optString("user_name");
								comment.mUserId = user.optString("currentUid");
								comment.mImageColor = Color.parseColor(user.optString("color"));
								comment.mState = STATE_SEND_SUCCESSFULLY;

								// Each parsed comment is put at index 0. A page therefore ends up
								// above the rows already shown, in the reverse of its array order.
								mCommentsList.add(0, comment);
							}
							mCommentsAdapter.notifyDataSetChanged();
							if (size > 0) {
								// After a later page, index size is the row that was at the top
								// before the insert, so the view stays where the user was. On page
								// 1 the list started empty, so size - 1 is the last row.
								if (mCurrentPage != 1) {
									mCommentsListView.setSelection(size);
								} else {
									mCommentsListView.setSelection(size - 1);
								}
							}
						}
					}
				});
		AsyncOperationEngine.submitOperation(getFileCommentsAO);
	}

	private void createComment(Comment comment) {
		CreateCommentAO createCommentAO = new CreateCommentAO(mFile, comment,
				new OnCreateCommentResultListener() {

					@Override
					public void onCreateCommentResult(Comment comment, int responseCode, JSONObject jsonResult) {
						// A 200 response stores the server id, which a later delete needs. Any
						// other code marks the comment failed, which shows the retry icon.
						if (comment != null) {
							if (responseCode == 200) {
								comment.mState = STATE_SEND_SUCCESSFULLY;
								comment.mId = jsonResult.optInt("id");
							} else {
								comment.mState = STATE_SEND_FAILED;
							}

							// Always reset the sending type to normal
							mCommentType = SENDING_TYPE_NORMAL;
							mReplyCommentId = -1;
							mReplyCommentUserId = -1;

							// Redraws the row so its progress bar or failure icon matches the new
							// state.
							mCommentsAdapter.notifyDataSetChanged();
						}
					}
				});
		AsyncOperationEngine.submitOperation(createCommentAO);
	}

	private void deleteComment(Comment comment) {
		// Comments still sending or failed exist only on this device, so they are removed locally
		// with no server call.
		if (comment.mState != STATE_SEND_SUCCESSFULLY) {
			mCommentsAdapter.removeItem(comment);
			mCommentsAdapter.notifyDataSetChanged();
		} else {
			DeleteCommentAO deleteCommentAO = new DeleteCommentAO(mFile, comment,
					new DeleteCommentAO.OnDeleteCommentResultListener() {

						@Override
						public void onDeleteCommentResult(Comment comment, int responseCode, JSONObject jsonResult) {
							if (responseCode == 200) {
								String retValue = jsonResult.optString("result");
								// A sent comment is removed only when the body's "result" is
								// "success". Any other value or code keeps the row and shows a
								// failure toast.
								if ("success".equals(retValue)) {
									mCommentsAdapter.removeItem(comment);
									mCommentsAdapter.notifyDataSetChanged();
									Toast.makeText(CommentActivity.this, R.string.comment_delete_success,
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(CommentActivity.this, R.string.comment_delete_failed,
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(CommentActivity.this, R.string.comment_delete_failed,
										Toast.LENGTH_SHORT).show();
							}
						}
					});
			AsyncOperationEngine.submitOperation(deleteCommentAO);
		}
	}

	/**
	 * isRelpy tells the editor whether the contact is inserted as a reply mention or a plain '@'
	 * mention. Focus moves to the editor so the user can keep typing.
	 */
	private void mentionContact(Contact contact, boolean isRelpy) {
		mCommentEdit.addContact(contact, isRelpy);
		mCommentEdit.requestFocus();
	}

	/**
	 * Builds a Contact from the comment's author. mUserId is parsed as an int here, so it must
	 * hold digits.
	 */
	private void replyContact(Comment comment) {
		Contact contact = new Contact();
		contact.mUserId = Integer.parseInt(comment.mUserId);
		contact.mName = comment.mFrom;
		mentionContact(contact, true);
	}

	private void setCommentEditListeners() {
		mCommentEdit.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down half of Enter sends. Returning true consumes the event so the
				// editor does not handle that Enter itself.
				if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
					EditText edit = (EditText) v;
					String commentString = edit.getText().toString();

					// Empty or whitespace-only text is refused with a toast. The key is still
					// consumed and the text is kept.
					if (StringUtils.isEmpty(commentString) || commentString.trim().length() <= 0) {
						Toast.makeText(CommentActivity.this, R.string.comment_can_not_empty, Toast.LENGTH_SHORT).show();
						return true;
					}

					// The text is read before the field is cleared, so the comment keeps the typed
					// content.
					edit.setText("");

					Comment comment = new Comment();
					comment.mContent = commentString;
					comment.mDateTime = System.currentTimeMillis();
					comment.mCommentType = SENDING_TYPE_NORMAL;
					comment.mFrom = Params.getInstance().getUserName();
					comment.mUserId = AppContext.userId;
					comment.mImageColor = Color.parseColor(Params.getInstance().getUserColor());
					comment.mState = STATE_SENDIND;
					comment.mCommTos = new ArrayList<Integer>();
					// Copied even when the type later ends as normal. It is -1 when no reply is
					// pending.
					comment.mReplyCommentId = mReplyCommentId;

					List<Contact> mentionedContacts = mCommentEdit.getmMentionedContacts();
					final int mentionedSize = mentionedContacts.size();
					// Every mentioned user becomes a recipient. The reply type survives only with
					// exactly one mention whose id equals the replied user's id; two mentions, or
					// one other user, make the comment normal.
					if (mentionedSize > 0) {
						for (Contact contact : mentionedContacts) {
							comment.mCommTos.add(contact.mUserId);
						}

						if (mentionedSize == 1) {
							if (mentionedContacts.get(0).mUserId != mReplyCommentUserId) {
								mCommentType = SENDING_TYPE_NORMAL;
							}
						} else {
							mCommentType = SENDING_TYPE_NORMAL;
						}

						mCommentEdit.reset();
					} else {
						// Nobody mentioned, so the recipient is the file creator
						comment.mCommTos.add(mFile.creatorUid);
						mCommentType = SENDING_TYPE_NORMAL;
					}
					comment.mCommentType = mCommentType;

					// The new comment goes at the end, which is the bottom of the list, and the
					// list scrolls to it. It is shown as sending before the create request is
					// submitted.
					mCommentsAdapter.addItem(comment);
					mCommentsAdapter.notifyDataSetChanged();
					mCommentsListView.setSelection(mCommentsList.size() - 1);
					mInputLimitText.setVisibility(View.GONE);
					createComment(comment);

					return true;
				}
				return false;
			}
		});
		mCommentEdit.setOnCommentEditStateChangedListener(new OnCommentEditStateChangedListener() {

			@Override
			public void onAtInputted() {
				// Typing '@' opens the contact picker for this file; the result comes back in
				// onActivityResult.
				Intent intent = new Intent(CommentActivity.this, ContactsListActivity.class);
				intent.putExtra("FileNeid", mFile.neid);
				CommentActivity.this.startActivityForResult(intent, REQUEST_CODE_SELECT_CONTACT);
			}

			@Override
			public void onTextLengthWarning(boolean overWarningLength, int currentLen, int maxLen) {
				// Shows the count as current/max, for example "480/500", only while the editor
				// reports the warning threshold passed.
				if (overWarningLength) {
					mInputLimitText.setVisibility(View.VISIBLE);
					mInputLimitText.setText(currentLen + "/" + maxLen);
				} else {
					mInputLimitText.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Colors each mention in the text and returns the styled copy, or null when the text is null.
	 */
	private SpannableString rebuildCommentContent(String comment) {

		SpannableString commentSpan = null;
		if (comment != null && comment.length() >= 0) {
			int start = -1;
			int end = 0;

			// A mention runs from '@' to the following four-per-em space
			List<ConcernedPerson> concernedPersons = new ArrayList<ConcernedPerson>();
			for (int i = 0; i < comment.length(); ++i) {
				if (comment.charAt(i) == '@') {
					start = i;
				}

				// A mention runs from the latest '@' up to, but not including, the space. The
				// start >= end check records a space only if an '@' has been seen since the
				// previous mention ended. In "@Ann", space, "hi" the span is 0 to 4, and a later
				// space with no new '@' is ignored. A space before any '@' is ignored as well.
				if (comment.charAt(i) == (char) 8197 && start >= end) {
					end = i;
					ConcernedPerson concernedPerson = new ConcernedPerson();
					concernedPerson.mStartPos = start;
					concernedPerson.mEndPos = end;
					concernedPersons.add(concernedPerson);
				}
			}

			// Each span covers the '@' through the last character before the space, because
			// setSpan's end index is exclusive.
			commentSpan = new SpannableString(comment);
			for (ConcernedPerson person : concernedPersons) {
				int color = getResources().getColor(R.color.comment_concerned_person);
				commentSpan.setSpan(new ForegroundColorSpan(color), person.mStartPos, person.mEndPos,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
		}
		return commentSpan;
	}

	/**
	 * Reads and writes the activity's mCommentsList by reference. Additions, removals and page
	 * inserts made by the activity show after notifyDataSetChanged.
	 */
	public class CommentAdapter extends BaseAdapter {
		private Context mContext;
		private List<Comment> mCommentsList;

		public CommentAdapter(Context context, List<Comment> commentsList) {
			mContext = context;
			mCommentsList = commentsList;
		}

		public void addItem(Comment comment) {
			mCommentsList.add(comment);
		}

		public void removeItem(Comment comment) {
			mCommentsList.remove(comment);
		}

		@Override
		public int getCount() {
			return mCommentsList.size();
		}

		@Override
		public Object getItem(int position) {
			return mCommentsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they change when a page is put at the top.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Comment comment = mCommentsList.get(position);
			ViewHolder holder;
			// A new row view is inflated only when none is recycled; a recycled one returns its
			// cached holder from the tag.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.list_item_comment, null);
				holder = new ViewHolder();

				holder.mDateTime = (TextView) convertView.findViewById(R.id.tv_time);
				holder.mCommentText = (TextView) convertView.findViewById(R.id.tv_comment);
				holder.mMyCommentText = (TextView) convertView.findViewById(R.id.tv_comment_me);

				holder.mName = (TextView) convertView.findViewById(R.id.tv_name);
				holder.mImage = (TextView) convertView.findViewById(R.id.image_user);

				holder.mMyName = (TextView) convertView.findViewById(R.id.tv_me);
				holder.mMyImage = (TextView) convertView.findViewById(R.id.image_me);
				holder.mSendingProgress = (ProgressBar) convertView.findViewById(R.id.sending_progress);
				holder.mSendFailedImage = (ImageView) convertView.findViewById(R.id.send_failed);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ShapeOval shapeOval = new ShapeOval();
			shapeOval.setColor(comment.mImageColor);

			// Own comments use the "me" views and show sending or failed state. Other people's
			// comments use the other set, with the progress and failure icons always hidden.
			if (comment.mUserId.equals(AppContext.userId)) {
				holder.mName.setVisibility(View.GONE);
				holder.mImage.setVisibility(View.GONE);
				holder.mCommentText.setVisibility(View.GONE);

				holder.mMyName.setVisibility(View.VISIBLE);
				holder.mMyImage.setVisibility(View.VISIBLE);
				holder.mMyImage.setText("" + Params.getInstance().getUserName().charAt(0));
				holder.mMyCommentText.setVisibility(View.VISIBLE);
				if (comment.mState == STATE_SENDIND) {
					holder.mSendingProgress.setVisibility(View.VISIBLE);
					holder.mSendFailedImage.setVisibility(View.GONE);
				} else if (comment.mState == STATE_SEND_FAILED) {
					holder.mSendingProgress.setVisibility(View.GONE);
					holder.mSendFailedImage.setVisibility(View.VISIBLE);
				} else {
					holder.mSendingProgress.setVisibility(View.GONE);
					holder.mSendFailedImage.setVisibility(View.GONE);
				}

				// setBackground exists from API 16, so older versions use setBackgroundDrawable.
				if (Build.VERSION.SDK_INT < 16) {
					holder.mMyImage.setBackgroundDrawable(shapeOval);
				} else {
					holder.mMyImage.setBackground(shapeOval);
				}
			} else {
				holder.mName.setVisibility(View.VISIBLE);
				holder.mImage.setVisibility(View.VISIBLE);
				holder.mCommentText.setVisibility(View.VISIBLE);

				holder.mMyName.setVisibility(View.GONE);
				holder.mMyImage.setVisibility(View.GONE);
				holder.mMyCommentText.setVisibility(View.GONE);

				holder.mName.setText(comment.mFrom);
				holder.mImage.setText("" + comment.mFrom.charAt(0));
				holder.mSendingProgress.setVisibility(View.GONE);
				holder.mSendFailedImage.setVisibility(View.GONE);

				if (Build.VERSION.SDK_INT < 16) {
					holder.mImage.setBackgroundDrawable(shapeOval);
				} else {
					holder.mImage.setBackground(shapeOval);
				}
			}

			String dateTime = DateTimeUtil.getDataTime(comment.mDateTime);
			holder.mDateTime.setText(dateTime);

			// The same span is given to both text views; only the visible one matters for this
			// row.
			SpannableString commentSpan = rebuildCommentContent(comment.mContent);
			holder.mCommentText.setText(commentSpan);
			holder.mMyCommentText.setText(commentSpan);

			// Listeners are set on every bind, not only at inflate, because a recycled row must
			// capture its current position and comment.
			holder.mCommentText.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					Log.e("CommentActivity", "On comment text long clicked");
					mCurrentItem = position;
					mMenu.setVisibility(View.VISIBLE);
					mMenu.enableReply(true);
					mMenu.enableRetry(false);
					// For others' comments, delete is offered only to business-role users.
					// Replying is always offered.
					if (Params.getInstance().isRoleBusiness()) {
						mMenu.enableDelete(true);
					} else {
						mMenu.enableDelete(false);
					}
					return true;
				}
			});
			// A plain tap inserts a reply mention but leaves mCommentType and the reply ids
			// unchanged.
			holder.mCommentText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.e("CommentActivity", "On comment text clicked");
					replyContact(comment);
				}
			});

			// Own comments offer delete, and not reply or retry, on long-press.
			holder.mMyCommentText.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					Log.e("CommentActivity", "On comment text long clicked");
					mCurrentItem = position;
					mMenu.setVisibility(View.VISIBLE);
					mMenu.enableReply(false);
					mMenu.enableRetry(false);
					mMenu.enableDelete(true);
					return true;
				}
			});

			holder.mMyCommentText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.e("CommentActivity", "On comment text clicked");
				}
			});

			// The failure icon is visible only on own failed comments. Its menu offers retry and
			// delete.
			holder.mSendFailedImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mCurrentItem = position;
					mMenu.setVisibility(View.VISIBLE);
					mMenu.enableReply(false);
					mMenu.enableRetry(true);
					mMenu.enableDelete(true);
				}
			});
			return convertView;
		}
	}

	/**
	 * Index range of one mention found by rebuildCommentContent, start inclusive at '@' and end
	 * exclusive at the space.
	 */
	public class ConcernedPerson {
		public String mName;
		public int mStartPos;
		public int mEndPos;
	}

	/**
	 * Caches a row's child views in the row's tag so rebinding skips findViewById.
	 */
	public class ViewHolder {
		public TextView mDateTime;
		public TextView mCommentText;
		public TextView mName;
		public TextView mImage;
		public TextView mMyName;
		public TextView mMyImage;
		public TextView mMyCommentText;
		public ProgressBar mSendingProgress;
		public ImageView mSendFailedImage;
	}
}
