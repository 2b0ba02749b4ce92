package com.zalsatec.model.trans.internal;

import com.zalsatec.model.trans.TaskInfo;

/**
 * Callback from TransmissionService to its clients (see InternalRawListener).
 */
oneway interface IRawListener {
    void onStateChanged(in TaskInfo task);
    void onProgressChanged(in TaskInfo task);
}
