/*
 * Fetches fresh metadata for a Favorite entry and passes the returned item to a caller-supplied
 * listener. The network is checked first. Offline, the user gets a long error toast and no request
 * is made. A non-200 status or a null list produces no callback at all, so callers cannot tell a
 * failure from a pending request.
 */
package com.zalsatec.controller.helper;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.zalsatec.async.engine.AsyncOperationEngine;
import com.zalsatec.async.operation.remote.RetrieveMetadataAO;
import com.zalsatec.model.Favorite;
import com.zalsatec.model.FileEntity;
import com.zalsatec.util.tools.Tools;
import com.torlazo.zalsatec.R;

import java.util.List;

public class NewDataHelper {
    public Context mContext;

    public NewDataHelper(Activity context) {
        this.mContext = context;
    }

    public void getNewDate(Favorite f, final NewDateListener listener) {
        if (Tools.getNetStatus(mContext) == Tools.NET_STATUS_NONE) {
            Toast.makeText(mContext, R.string.error_net, Toast.LENGTH_LONG).show();
        } else {
            RetrieveMetadataAO retrieveMetadataAO = new RetrieveMetadataAO(f, new RetrieveMetadataAO.OnRetrieveMetadataResult() {
                @Override
                public void onRetrieveMetadataResult(int statusCode, List<FileEntity> files) {
                    if (statusCode == 200) {
                        if (files != null) {
                            // The first element of the response is the requested item itself.
                            FileEntity file = files.get(0);
                            listener.getNewDateSucceed(file);
                        }
                    }
                }
            });
            AsyncOperationEngine.submitOperation(retrieveMetadataAO);
        }
    }

    public interface NewDateListener {
        void getNewDateSucceed(FileEntity files);
    }
}
