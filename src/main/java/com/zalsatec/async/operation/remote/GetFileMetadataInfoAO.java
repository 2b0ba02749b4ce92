/*
 * Retrieves the metadata listing of a folder as a user-priority async operation. The constructor
 * fixes paging, sorting and dir-only arguments through init. exec passes them with the folder to
 * BoxNetServer.retrieveMetadata and stores the JSON in mJson. post reports the reply's response
 * code and JSON to the listener, or 0 and null.
 */
package com.zalsatec.async.operation.remote;

import com.zalsatec.async.engine.BoxNetServer;
import com.zalsatec.async.engine.IAsyncOperation;
import com.zalsatec.async.engine.IBoxNetServer;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.async.operation.AbstractAsyncOperation;
import com.zalsatec.model.FileEntity;

import org.json.JSONObject;

public class GetFileMetadataInfoAO extends AbstractAsyncOperation {
	
	public interface  GetFileMetadataInfoListener{
		public void getFileMetadataInfoResult(int resultCode, JSONObject json);
		
	}
	
	private FileEntity mFolder;
	private int mOffset;
	private int mLimit;
	private String mSort;
	private String mOrderby;
	private boolean mIsDirOnly; 
	private GetFileMetadataInfoListener mListener;
	private JSONObject mJson;
	private IBoxNetServer mBoxNetServer = new BoxNetServer();
	
	public GetFileMetadataInfoAO(FileEntity folder,GetFileMetadataInfoListener l){
		mFolder = folder;
		// The only constructor passes -1 for offset and limit, null sort and order-by, and false
		// for dir-only. These values reach retrieveMetadata unchanged.
		init(-1, -1, null, null, false, l);
	}
	
	
	private void init(int offset, int limit, String sort, String orderby, boolean isDirOnly, GetFileMetadataInfoListener l) {
		mOffset = offset;
		mLimit  = limit;
		mSort = sort;
		mOrderby = orderby;
		mIsDirOnly = isDirOnly;
		mListener = l;
		
	}


	@Override
	protected void exec() throws Exception {
		
		// With a null folder no request is sent. mJson then stays null and post reports code 0
		// with null JSON.
		if(mFolder!= null){
			mJson = mBoxNetServer.retrieveMetadata(mFolder,mOffset,mLimit,mSort,mOrderby,mIsDirOnly);
		}
	}


	@Override
	protected void post() throws Exception {
		
		if (mListener != null) {
			if (mJson != null) {
				mListener.getFileMetadataInfoResult(
						mJson.optInt(RequestParser.RESPONSE_CODE),mJson);
			} else {
				mListener.getFileMetadataInfoResult(0, null);

			}
		}
	}


	@Override
	public IAsyncOperation.OperationPriority getPriority() {
		return IAsyncOperation.OperationPriority.USER;
	}

	
	
	
	
}
