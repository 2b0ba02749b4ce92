package com.zalsatec.async.operation.remote;

import com.zalsatec.async.engine.BoxNetServer;
import com.zalsatec.async.engine.IAsyncOperation;
import com.zalsatec.async.engine.IBoxNetServer;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.async.operation.AbstractAsyncOperation;

import org.json.JSONObject;

/**
 * Fetches older versions of a file, identified by both path and neid, and passes the JSON reply to
 * the listener.
 */
public class GetOldVersionsAO extends AbstractAsyncOperation{
	
	 public interface OnGetOldVersionsListener{
	        public void onGetOldVersionsResult(int responseCode,JSONObject json);
	 }
	
	private String mPath;
	private int    mNeid;
    private  JSONObject  jsonResult;  
    private IBoxNetServer mBoxNetServer = new BoxNetServer();
    OnGetOldVersionsListener mListener;
    
     public GetOldVersionsAO(String path, int neid,OnGetOldVersionsListener l) {
    	 mListener = l;
    	 mPath = path;
    	 mNeid = neid;
    }	

	@Override
	public IAsyncOperation.OperationPriority getPriority() {
		return IAsyncOperation.OperationPriority.USER;
	}

	@Override
	protected void exec() throws Exception {
		jsonResult = mBoxNetServer.getOldVersions(this.mPath,this.mNeid);
	}

	@Override
	protected void post() throws Exception {
		 // A null listener discards the reply. A null reply is reported as code 0 with null JSON.
		 // Code 0 also appears, with JSON attached, when the reply carries no response code.
		 if (mListener != null) {
	            if (jsonResult != null) {
	                mListener.onGetOldVersionsResult(
	                        jsonResult.optInt(RequestParser.RESPONSE_CODE),
	                        jsonResult);
	            } else {
	                mListener.onGetOldVersionsResult(0, null);
	            }
	        }	
	}
}
