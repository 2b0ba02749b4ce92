/*
 * Extends a fair ReentrantLock so that threads entering through priorityHold go first.
 * mPrioritizedCount counts the priority threads waiting, and a normalHold caller that gets the
 * lock while that count is nonzero unlocks and queues again behind them. Once destory clears
 * mInUse, both hold methods return without locking.
 */
package com.zalsatec.async.engine;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public class PriorityLock extends ReentrantLock {

    private static final long serialVersionUID = 10001L;

    private AtomicInteger mPrioritizedCount = new AtomicInteger();
    
    private boolean mInUse = true;
    
    public PriorityLock() {
        super(true);
    }
    
    public void normalHold() {
    	if(mInUse) {
            lock();
            // yield to waiting priority holders and try again
            if(mPrioritizedCount.get()>0) {
                unlock();
                normalHold();
            }
    	}
    }
    
    public void release() {
        // After destory the holds skip locking, so there may be nothing to unlock.
        if (isHeldByCurrentThread()) {
            unlock();
        }
    }
    
    public void priorityHold() {
    	if(mInUse) {
            mPrioritizedCount.incrementAndGet();
            lock();
            mPrioritizedCount.decrementAndGet();
        }
    }
    
    public void destory() {
    	
    	mInUse = false;
    	// getHoldCount counts only the calling thread's holds, so this loop frees just the
    	// destroying thread's locks.
    	while(getHoldCount()>0 ) {
    		unlock();
    	}
    }
    
}
