/*
 * Loads one page of the user's online collection as a user-priority async operation and syncs the
 * local Favorite records with the server's list. exec fetches the requested page. On code 200 it
 * parses the content and total_size, then fetches the full list if the page is incomplete.
 * deltaOnlineCollectionData reconciles that list with the database. post reports only the
 * requested page and the total to the listener.
 */
package com.zalsatec.async.operation.remote;

import com.zalsatec.AppContext;
import com.zalsatec.async.engine.BoxNetServer;
import com.zalsatec.async.engine.IAsyncOperation;
import com.zalsatec.async.engine.IBoxNetServer;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.async.operation.AbstractAsyncOperation;
import com.zalsatec.model.Favorite;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GetOnlineCollectionListAO extends AbstractAsyncOperation{
	public  interface GetOnlineCollectionListListener {
		public void getOnlineCollectionListResult(int reponseCode, List<Favorite> favoriteList,int totalSize);
	}
	
	private IBoxNetServer mBoxNetServer = new BoxNetServer();
	private int mType;
	private int mPageNum;
	private int mPageSize;
	private JSONObject mResult;
	/**
	 * Holds the second, full-list reply. It is used only inside exec and never reaches the
	 * listener.
	 */
	private JSONObject mTotalResult;
	private int mResultCode;
	GetOnlineCollectionListListener mListener;
	private List<Favorite> mList;
	private int mTotalSize;
	
	public GetOnlineCollectionListAO(int type,int pageNum,int pageSize ,GetOnlineCollectionListListener l){
		mType = type ;
		mListener = l;
		mPageNum = pageNum;
		mPageSize = pageSize;
	}
	
	
	@Override
	public IAsyncOperation.OperationPriority getPriority() {
		return IAsyncOperation.OperationPriority.USER;
	}


	@Override
	protected void exec() throws Exception {
		mResult = mBoxNetServer.getOnlineCollectionList(mType,mPageNum,mPageSize);
		if(mResult != null){
			mResultCode = mResult.optInt(RequestParser.RESPONSE_CODE);
			if(mResultCode == 200 ){
				mList = Favorite.fromJson(mResult.optJSONArray("content"));
				mTotalSize = mResult.optInt("total_size");
				// If the server reports more items than the page holds, the whole list is fetched
				// as type 1, page 0, with the total as page size. For example, total_size 45 with
				// 20 items on the page gives getOnlineCollectionList(1, 0, 45). The sync runs only
				// if that second reply has code 200.
				if(mTotalSize > mList.size()){
					mTotalResult = mBoxNetServer.getOnlineCollectionList(1, 0, mTotalSize);
					if(mTotalResult != null && mTotalResult.optInt(RequestParser.RESPONSE_CODE) == 200){
						List<Favorite> total = Favorite.fromJson(mTotalResult.optJSONArray("content"));
						deltaOnlineCollectionData(total);
					}
				}else if(mType == 1){
					// When a type-1 page already holds all items, it is used directly for the sync with
					// no second request.
					deltaOnlineCollectionData(mList);
				}
			}
		}
		
	}


	@Override
	protected void post() throws Exception {
		if(mListener != null){
			if(mResult != null){
				if(mResultCode == 200 ){
					// The listener receives the page list mList, not the full list fetched for
					// syncing.
					mListener.getOnlineCollectionListResult(mResult.optInt(RequestParser.RESPONSE_CODE), mList,mTotalSize);
				}else{
					mListener.getOnlineCollectionListResult(mResult.optInt(RequestParser.RESPONSE_CODE), null,0);	
				}
				
			}else{
				mListener.getOnlineCollectionListResult(0, null,0);
			}
		}
		
	}
	

     /**
      * Two-way reconciliation between the server list and the stored favorites returned by
      * Favorite.getOnlineAll for AppContext.userId with argument 1. Stored items whose online_id
      * is absent from the server list lose their collection flag. They are kept if recentBrowse is
      * 1 and deleted otherwise. Server items are then saved, keeping local state, recentBrowse and
      * latestTime when a stored copy already exists.
      */
     public void deltaOnlineCollectionData(List<Favorite> onlineList){
		
	    	List<Favorite> oldFavorites = new ArrayList();
			boolean  isExists ;
			List<Favorite> dbList = Favorite.getOnlineAll(AppContext.userId,1);

			// Each stored entry is compared with every server entry, so the cost grows with the
			// product of the two list sizes.
			for(Favorite dbf : dbList){
				isExists = false;
				for(Favorite onf : onlineList){
					if(dbf.online_id == onf.online_id)
						isExists =  true;
				}				
				if(!isExists){
					oldFavorites.add(dbf);
				}
			}
			
			for(Favorite oldf : oldFavorites){
				oldf.collection = 0;
				// Recently browsed items keep their row with collection set to 0, so they can
				// still appear as recent.
				if(oldf.recentBrowse == 1){
					oldf.saveOrUpdate();					
				}else{
					oldf.delete();
				}
			}
			
			for(Favorite onf : onlineList){
				// The stored values are copied before saveOrUpdate so the server copy does not
				// overwrite local state and browse history.
				if(onf.exists()){
				Favorite select = Favorite.select(onf.neid,AppContext.userId);
				    onf.setState(select.getState());
				    onf.recentBrowse  = select.recentBrowse;
				    onf.latestTime = select.latestTime;
				}
				onf.saveOrUpdate();
			}
		}

	
}
