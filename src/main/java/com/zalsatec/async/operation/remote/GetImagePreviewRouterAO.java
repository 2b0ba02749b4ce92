/*
 * Requests image preview routing data for a file at a given width and height as a user-priority
 * async operation. exec stores the JSON reply from BoxNetServer.getImagePreviewRouter in mResult.
 * post forwards the reply's response code and the reply to the listener, or 0 and null when
 * nothing was returned.
 */
package com.zalsatec.async.operation.remote;

import com.zalsatec.async.engine.BoxNetServer;
import com.zalsatec.async.engine.IAsyncOperation;
import com.zalsatec.async.engine.IBoxNetServer;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.async.operation.AbstractAsyncOperation;
import com.zalsatec.model.FileEntity;

import org.json.JSONObject;

public class GetImagePreviewRouterAO extends AbstractAsyncOperation{
	public interface GetImagePreviewRouterListener{	
		public void getImagePreviewRouterListenerResult(int resultCode,JSONObject json);
	}
	
	GetImagePreviewRouterListener mListener;
	private IBoxNetServer mBoxNetServer = new BoxNetServer();
	private FileEntity mFielEntity;
	private JSONObject mResult;
	private int mWidth;
	private int mHeight;
	
	public GetImagePreviewRouterAO(FileEntity fileEntity,int width,int height,GetImagePreviewRouterListener l){
		mFielEntity = fileEntity;
		mWidth = width;
		mHeight = height;
		mListener = l;
		
	}
	
	@Override
	public IAsyncOperation.OperationPriority getPriority() {
		return IAsyncOperation.OperationPriority.USER;
	}

	@Override
	protected void exec() throws Exception {
		// Width and height are forwarded exactly as given to the constructor; this class does not
		// check their range.
		mResult = mBoxNetServer.getImagePreviewRouter(mFielEntity,mWidth,mHeight);
		
	}

	@Override
	protected void post() throws Exception {
		if(mListener != null){
			if(mResult != null){
				mListener.getImagePreviewRouterListenerResult(mResult.optInt(RequestParser.RESPONSE_CODE), mResult);
			}else{
				// Code 0 with null JSON means exec got no reply object.
				mListener.getImagePreviewRouterListenerResult(0, null);
			}
		}
		
	}

}
