package com.zalsatec.controller.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsatec.async.engine.AsyncOperationEngine;
import com.zalsatec.async.operation.remote.comment.CleanCommentListAO;
import com.zalsatec.async.operation.remote.message_dynamic.CleanDynamicListAO;
import com.zalsatec.controller.BaseFragmentActivity;
import com.zalsatec.controller.fragment.CommentFragment;
import com.zalsatec.controller.fragment.DynamicFragment;
import com.zalsatec.controller.fragment.MessageFragment;
import com.zalsatec.controller.fragment.NoticeFragment;
import com.zalsatec.model.interfaces.DialogOkListener;
import com.zalsatec.model.task.AnnouncementTask;
import com.zalsatec.util.DialogUtil;
import com.torlazo.zalsatec.R;

import org.apache.http.HttpStatus;

import java.util.ArrayList;

/**
 * Hosts three message tabs (dynamic, comment, notice) in a ViewPager. A tab's page index, its
 * MESSAGE_TYPE_* value and its position in pages are the same number.
 */
public class MessageActivity extends BaseFragmentActivity implements AnnouncementTask.AnnouncementChangedListener {
	private TextView mDynamicTextView;
	private TextView mCommentTextView;
	private TextView mNoticeTextView;
	private RelativeLayout mDynamic;	
	private RelativeLayout mComment;
	private RelativeLayout mNotice;
	private ImageView mBack;
	private ImageView mClean;
	
	private ImageView mPointDynamic;
	private ImageView mPointComment;
	private ImageView mPointNotice;
	
	/**
	 * These values double as ViewPager positions and indices into pages, so they must stay 0..2 in
	 * the order initPages adds the fragments.
	 */
	public final int MESSAGE_TYPE_DYNAMIC = 0;
	public final int MESSAGE_TYPE_COMMENT = 1;
	public final int MESSAGE_TYPE_NOTICE = 2;
	public int mCurrentMessageType = MESSAGE_TYPE_DYNAMIC;
	
	private ViewPager mViewPager;
	private ArrayList<MessageFragment> pages;	
	private MessageAdapter messageAdapter;

	private AnnouncementTask mAnnouncementTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_message);
		// Must run before initView, because setting the adapter makes it read pages.size().
		initPages();
		initView();
		mAnnouncementTask = new AnnouncementTask(this);
		mAnnouncementTask.addAnnouncementChangedListener(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Announcement polling runs only while the activity is visible. It starts here and is shut
		// down in onStop.
		mAnnouncementTask.execute();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mAnnouncementTask.shutdown();
	}

	protected void onDestroy() {
		super.onDestroy();
		// The listener is dropped only on destroy, so a stop/start cycle keeps delivering updates
		// to this activity.
		mAnnouncementTask.clearAnnouncementChangedListener();
	}

	private void initView(){
		
		messageAdapter = new MessageAdapter(getSupportFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.content_viewpager);
		// A limit of 3 covers every page, so no tab's view is torn down when the user swipes away.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(messageAdapter);
		
		
		mDynamic = (RelativeLayout) findViewById(R.id.rl_dynamic);
		mComment = (RelativeLayout) findViewById(R.id.rl_tomycomment);
		mNotice = (RelativeLayout) findViewById(R.id.rl_notice);
		
		mDynamicTextView = (TextView) findViewById(R.id.tv_dynamic);
		mCommentTextView = (TextView) findViewById(R.id.tv_tomycomment);
		mNoticeTextView = (TextView) findViewById(R.id.tv_notice);
		
		mPointDynamic = (ImageView)findViewById(R.id.point_dynamic);
		mPointComment = (ImageView)findViewById(R.id.point_tomycomment);
		mPointNotice = (ImageView)findViewById(R.id.point_notice);
		
		mClean = (ImageView)findViewById(R.id.iv_delete);
		mBack = (ImageView)findViewById(R.id.back);
		
		// Tab taps go to onClick below, which only moves the pager; the tab state itself changes
		// in onPageSelected.
		mDynamic.setOnClickListener(this);
		mComment.setOnClickListener(this);
		mNotice.setOnClickListener(this);
		
		mBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
									   int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				// Both swipes and tab taps reach here, so this is the single place where the
				// current type and tab look are updated.
				changeTabState(position);
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		mClean.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {				
				// Only the dynamic and comment lists can be cleaned. On the notice tab a tap does
				// nothing, and changeTabState hides the button there.
				if(mCurrentMessageType == MESSAGE_TYPE_DYNAMIC){
					//clean dynamic
					String msg = getResources().getString(R.string.info_clean_all_dynamic);
					DialogUtil.showDialog(MessageActivity.this, R.string.info, msg, new DialogOkListener() {
						@Override
						public void onDialogOkResult() {
							CleanDynamicListAO cleanDynamicListAO = new CleanDynamicListAO(new CleanDynamicListAO.OnCleanDynamicListListener(){
								@Override
								public void onCleanDynamicListResult(int statusCode) {
									// Local data is cleared only after the server answers 200. Any
									// other status keeps the list and shows a toast.
									if (statusCode == HttpStatus.SC_OK) {
										MessageFragment dynamicFragment = messageAdapter.getItem(MESSAGE_TYPE_DYNAMIC);
										dynamicFragment.cleanData();
										dissmissCleanButton();
									} else {
										Toast.makeText(MessageActivity.this, R.string.info_clean_fail, Toast.LENGTH_SHORT).show();
									}		
								}					
							});			
							AsyncOperationEngine.submitOperation(cleanDynamicListAO);
						}
					});
					
				}else if(mCurrentMessageType == MESSAGE_TYPE_COMMENT){
					//clean Comment
					String msg = getResources().getString(R.string.info_clean_all_comment);
					DialogUtil.showDialog(MessageActivity.this, R.string.info, msg, new DialogOkListener() {
						@Override
						public void onDialogOkResult() {
							CleanCommentListAO cleanCommentListAO = new CleanCommentListAO(new CleanCommentListAO.OnCleanCommentListListener(){
								@Override
								public void onCleanCommentListResult(
										int statusCode) {
									if (statusCode == HttpStatus.SC_OK) {
										MessageFragment commentFragment =  messageAdapter.getItem(MESSAGE_TYPE_COMMENT);
										commentFragment.cleanData();
										dissmissCleanButton();
									} else {
										Toast.makeText(MessageActivity.this, R.string.info_clean_fail, Toast.LENGTH_SHORT).show();
									}				
								}
							});			
							AsyncOperationEngine.submitOperation(cleanCommentListAO);					
						}
					});
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// An unknown view id falls back to the dynamic page.
		int type = MESSAGE_TYPE_DYNAMIC;
		switch(v.getId()){
			case R.id.rl_dynamic:
				type = MESSAGE_TYPE_DYNAMIC;				
				break;
			case R.id.rl_tomycomment:
				type = MESSAGE_TYPE_COMMENT;
				break;
			case R.id.rl_notice:
				type = MESSAGE_TYPE_NOTICE;
				break;
			default:
				break;
		}				
		// When this is already the current page, ViewPager fires no onPageSelected, so the tab is
		// not reloaded.
		mViewPager.setCurrentItem(type);
	}
	
	/**
	 * The clean button is hidden only for the notice tab; this method never shows it again.
	 */
	private void changeTabState(int type){
		mCurrentMessageType = type;
		if(type == MESSAGE_TYPE_DYNAMIC){
			dynamicIsSelected();
			commentNoSelected();
			noticeNoSelected();
		}else if(type == MESSAGE_TYPE_COMMENT){
			dynamicNoSelected();
			commentIsSelected();
			noticeNoSelected();
		}else if(type == MESSAGE_TYPE_NOTICE){
			dynamicNoSelected();
			commentNoSelected();
			noticeIsSelected();
			dissmissCleanButton();
		}		
		
		// Every selection calls initdate on the chosen fragment, including a return to a tab seen
		// earlier.
		MessageFragment messageFragment = messageAdapter.getItem(mCurrentMessageType);
		messageFragment.initdate();
	}
	
	private void dynamicIsSelected(){
		mDynamic.setBackgroundResource(R.drawable.btn_downlist_selected);
		mDynamicTextView.setTextColor(getResources().getColor(R.color.transport_button_nor));
	}
	
	private void dynamicNoSelected(){
		mDynamic.setBackgroundResource(R.drawable.btn_downlist_normal);
		mDynamicTextView.setTextColor(getResources().getColor(R.color.transport_button_select));
	}
	
	private void commentIsSelected(){
		mComment.setBackgroundResource(R.drawable.btn_common_collection_selected);
		mCommentTextView.setTextColor(getResources().getColor(R.color.transport_button_nor));
	}
	
	private void commentNoSelected(){
		mComment.setBackgroundResource(R.drawable.btn_common_collection_normal);
		mCommentTextView.setTextColor(getResources().getColor(R.color.transport_button_select));
	}
	
	private void noticeIsSelected(){
		mNotice.setBackgroundResource(R.drawable.btn_uplist_selected);
		mNoticeTextView.setTextColor(getResources().getColor(R.color.transport_button_nor));
	}
	
	private void noticeNoSelected(){
		mNotice.setBackgroundResource(R.drawable.btn_uplist_normal);
		mNoticeTextView.setTextColor(getResources().getColor(R.color.transport_button_select));
	}
	
	class MessageAdapter extends FragmentPagerAdapter{

		public MessageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {	
			return pages.size();
		}

		@Override
		public MessageFragment getItem(int position) {
			// Returns the instances built once in initPages, so the activity and the pager use the
			// same fragment objects.
			return pages.get(position);
		}		
	}
	
	private void initPages() {
		// The add order defines page positions: dynamic 0, comment 1, notice 2.
		pages = new ArrayList<MessageFragment>();
		MessageFragment dynamciFragment = new DynamicFragment();
		pages.add(dynamciFragment);
										  
		MessageFragment commentFragment = new CommentFragment();
		pages.add(commentFragment);
										
		MessageFragment noticeFragment = new NoticeFragment();
		pages.add(noticeFragment);		
	}
	
	@Override
	public void onAnnouncementInfoChange(Bundle data) {
		// A missing key reads as 0, which hides that tab's dot.
		int commentCount = data.getInt("comment");
		int noticeCount = data.getInt("notice");
		int dynamicCount = data.getInt("dynamic");

		changePointState(commentCount,noticeCount,dynamicCount);
	}
	
	/*
	Shows a point on each tab that has new items,
	the point of the current tab is always hidden.
	*/
	public void changePointState(int comment,int notice,int dynamic){		
		if(mCurrentMessageType == MESSAGE_TYPE_COMMENT){
			showPointState(notice,MESSAGE_TYPE_NOTICE);
			showPointState(dynamic,MESSAGE_TYPE_DYNAMIC);
			showPointState(0,MESSAGE_TYPE_COMMENT);
		}else if(mCurrentMessageType == MESSAGE_TYPE_DYNAMIC){			
			showPointState(comment,MESSAGE_TYPE_COMMENT);
			showPointState(notice,MESSAGE_TYPE_NOTICE);
			showPointState(0,MESSAGE_TYPE_DYNAMIC);
		}else if(mCurrentMessageType == MESSAGE_TYPE_NOTICE){
			showPointState(comment,MESSAGE_TYPE_COMMENT);
			showPointState(dynamic,MESSAGE_TYPE_DYNAMIC);
			showPointState(0,MESSAGE_TYPE_NOTICE);
		}
	}
	
	/**
	 * Any count of 0 or less hides the dot. A type outside the three constants changes nothing.
	 */
	private void showPointState(int count ,int type){
		if(type == MESSAGE_TYPE_COMMENT){
			if(count > 0){
				showNewCommentState();
			}else{
				dissmissNewCommentState();			
			}
		}else if(type == MESSAGE_TYPE_DYNAMIC){
			if(count > 0){
				showNewDynamicState();
			}else{
				dissmissNewDynamicState();
			}
		}else if(type == MESSAGE_TYPE_NOTICE){
			if(count > 0){
				showNewNoticeState();
			}else{
				dissmissNoticeState();
			}
		}
	}
	
	public void showNewDynamicState(){
		mPointDynamic.setVisibility(View.VISIBLE);
	}
	
	public  void dissmissNewDynamicState(){
		mPointDynamic.setVisibility(View.GONE);
	}
	
	public void showNewCommentState(){
		mPointComment.setVisibility(View.VISIBLE);
	}
	
	public void dissmissNewCommentState(){
		mPointComment.setVisibility(View.GONE);
	}
	
	public void showNewNoticeState(){
		mPointNotice.setVisibility(View.VISIBLE);
	}
	
	public void dissmissNoticeState(){
		mPointNotice.setVisibility(View.GONE);
	}
	
	public void showCleanButton(){
		mClean.setVisibility(View.VISIBLE);
	}
	
	public void dissmissCleanButton(){
		mClean.setVisibility(View.GONE);
	}
}
