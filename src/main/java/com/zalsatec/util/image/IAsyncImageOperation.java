/*
 * Adds a queue hook, a same-target check and the routing type the engine reads.
 */
package com.zalsatec.util.image;

import com.zalsatec.async.engine.IAsyncOperation;

public interface IAsyncImageOperation extends IAsyncOperation {
    void prepare();
    boolean hasSameTarget(IAsyncImageOperation operation);
    int getImageType();
}
