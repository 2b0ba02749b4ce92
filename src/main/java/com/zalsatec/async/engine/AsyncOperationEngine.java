/*
 * Runs IAsyncOperation objects on background worker threads, using two lazily created engines: one
 * for operations that need the network and one for the rest. submitOperation picks the engine.
 * submit rejects an operation if an equal one is already queued or running, and offers it to a
 * bounded queue. Each Worker first asks getPrioritizedWorkItem for the highest-priority item, and
 * blocks on take() if there is none. After an operation runs, operate() is posted to the main
 * thread on success; otherwise OnErrHandling() runs on the worker. mLock guards the queue scans,
 * and mAvailable counts idle workers.
 */
package com.zalsatec.async.engine;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class AsyncOperationEngine {
    private static String TAG = "ZalsaTec:AsyncOperationEngine";

    /**
     * Both are created on first use by the synchronized getters, and shutdownEngines sets them
     * back to null.
     */
    private static AsyncOperationEngine sNetOperationEngine;
    private static AsyncOperationEngine sLocalOperationEngine;

    /**
     * Counts every engine ever built and forms part of the thread names. It is only incremented
     * from constructors called within the synchronized getters.
     */
    private static int sEngineCount = 0;
    protected static final int CORE_THREAD_COUNT = 5;
    private PriorityLock mLock = new PriorityLock();
    /**
     * Idle-worker count. It starts at CORE_THREAD_COUNT, matching the five workers that
     * getNetEngine and getLocalEngine create.
     */
    private AtomicInteger mAvailable = new AtomicInteger(CORE_THREAD_COUNT);
    protected ArrayList<Worker> mWorkers = new ArrayList<AsyncOperationEngine.Worker>();

    protected AsyncOperationEngine(int coreThreadCount, String mEngineName) {
        sEngineCount++;
        initThread(coreThreadCount, mEngineName);
    }

    protected AsyncOperationEngine(String mEngineName) {
        sEngineCount++;
        initThread(CORE_THREAD_COUNT, mEngineName);
    }

    /**
     * Capacity 100. submit uses offer(), which fails immediately when the queue is full instead of
     * blocking.
     */
    private ArrayBlockingQueue<IAsyncOperation> mAsyncOperationQueue = new ArrayBlockingQueue<IAsyncOperation>(
            100);

    /**
     * The choice is made per operation by needAccessNet(), so network work never waits behind a
     * full local queue, and local work never waits behind a full network queue.
     */
    public static void submitOperation(IAsyncOperation operation) {
        if (operation.needAccessNet()) {
            getNetEngine().submit(operation);
        } else {
            getLocalEngine().submit(operation);
        }
    }

    protected static synchronized AsyncOperationEngine getNetEngine() {
        if (sNetOperationEngine == null) {
            sNetOperationEngine = new AsyncOperationEngine(
                    "Async_Net_Operation_Engine");
        }

        return sNetOperationEngine;
    }

    protected static synchronized AsyncOperationEngine getLocalEngine() {
        if (sLocalOperationEngine == null) {
            sLocalOperationEngine = new AsyncOperationEngine(
                    "Async_Local_Operation_Engine");
        }

        return sLocalOperationEngine;
    }

    /**
     * After shutdown the next submitOperation builds fresh engines with new worker threads and a
     * higher sEngineCount in their names.
     */
    public static synchronized void shutdownEngines() {
        if (sNetOperationEngine != null) {
            sNetOperationEngine.stop();
            sNetOperationEngine = null;
        }

        if (sLocalOperationEngine != null) {
            sLocalOperationEngine.stop();
            sLocalOperationEngine = null;
        }
    }

    private void initThread(int coreThreadCount, String mEngineName) {
        for (int i = 0; i < coreThreadCount; i++) {
            final Worker wd = new Worker();
            // For example, if the net engine is built first, its workers are named
            // Async_Net_Operation_Engine-1-0 to -1-4; a local engine built next gets
            // Async_Local_Operation_Engine-2-0 to -2-4.
            wd.setName(mEngineName + "-" + sEngineCount + "-" + i);
            mWorkers.add(wd);
            wd.start();
        }
    }

    private class Worker extends Thread {
        private volatile IAsyncOperation mAsyncOperation = null;

        @Override
        public void run() {
            // Exits when stop() interrupts the worker. It exits either through the
            // InterruptedException from take() or through the interrupted check on the next pass.
            while (true && !Thread.currentThread().isInterrupted()) {
                try {
                    mAsyncOperation = null;

                    // Returns null when the queue is empty or when the chosen item was taken
                    // elsewhere. The worker then blocks on take() until new work arrives.
                    mAsyncOperation = getPrioritizedWorkItem();

                    if (mAsyncOperation == null) {
                        mAsyncOperation = mAsyncOperationQueue.take();
                    }

                    // Decremented before work and incremented after it, so getPrioritizedWorkItem
                    // can compare the queue length with the number of idle workers.
                    mAvailable.decrementAndGet();
                    work(mAsyncOperation);
                    mAsyncOperation = null;

                    mAvailable.incrementAndGet();
                } catch (InterruptedException e) {
                    // normal stop route.
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Picks the next item while holding mLock's normal hold. If the queue is empty it returns
     * null. If there are at least as many idle workers as queued items, it takes the head in FIFO
     * order. Otherwise it scans for the highest priority.
     */
    private IAsyncOperation getPrioritizedWorkItem() {
        IAsyncOperation retOperation = null;

        try {
            mLock.normalHold();

            if (mAsyncOperationQueue.isEmpty()) {
                Log.d(TAG, "empty work item queue.");
                return retOperation;
            }

            // For example, with 3 queued items and 5 idle workers, every item will be served soon,
            // so the head is taken without scanning.
            if (mAsyncOperationQueue.size() <= mAvailable.get()) {
                Log.d(TAG, "enough resource for "
                        + mAsyncOperationQueue.size() + " work items, available:"
                        + mAvailable.get());
                return mAsyncOperationQueue.remove();
            }

            IAsyncOperation candidate = null;

            IAsyncOperation[] operationsInQueue = mAsyncOperationQueue
                    .toArray(new IAsyncOperation[0]);

            for (int i = 0; i < operationsInQueue.length; i++) {
                IAsyncOperation operation = operationsInQueue[i];

                if (candidate == null) {
                    Log.d(TAG, "candidate initially picked: " + operation);
                    candidate = operation;
                    continue;
                }

                IAsyncOperation.OperationPriority candidatePriority = candidate.getPriority();
                IAsyncOperation.OperationPriority operationPriority = operation.getPriority();

                // The comparison is strict and uses enum declaration order, so on a tie the
                // earlier queued item is kept. For queued priorities with ordinals 0, 2, 2, the
                // item at index 1 is chosen.
                if (operationPriority.compareTo(candidatePriority) > 0) {
                    Log.d(TAG, "candidate changed, old: " + candidate + ", new: "
                            + operation);
                    candidate = operation;
                    continue;
                }
            }

            Log.d(TAG, "candidate :" + candidate + " , picked in ["
                    + Arrays.toString(operationsInQueue) + "]");

            // Can fail because workers call take() outside mLock, so another worker may already
            // have removed the candidate. Null is then returned and the caller falls back to
            // take().
            boolean removed = mAsyncOperationQueue.remove(candidate);

            if (removed) {
                retOperation = candidate;
            } else {
                Log.d(TAG, "exception in removal: " + candidate);
            }

        } finally {
            mLock.release();
        }

        return retOperation;
    }

    /**
     * Returns true when targetRequest matches, by isSame() == 0, either an operation still in the
     * queue or one a worker is currently running.
     */
    protected boolean tryToIntegrate(IAsyncOperation targetRequest) {
        try {
            mLock.priorityHold();

            IAsyncOperation[] operationsInQueue = mAsyncOperationQueue
                    .toArray(new IAsyncOperation[0]);

            // isSame returns 0 when both operations are the same
            for (int i = 0; i < operationsInQueue.length; i++) {
                if (targetRequest.isSame(operationsInQueue[i]) == 0) {
                    Log.d(TAG,
                            "found same operation in queue:"
                                    + operationsInQueue[i] + ", against target:"
                                    + targetRequest);
                    return true;
                }
            }

            // mAsyncOperation is volatile and is cleared before each fetch, so only an operation
            // that is actually running or just fetched is compared.
            for (Worker worker : mWorkers) {
                if (worker.mAsyncOperation != null
                        && targetRequest.isSame(worker.mAsyncOperation) == 0) {
                    Log.d(TAG, "found same operation running:"
                            + worker.mAsyncOperation + ", against target:"
                            + targetRequest);
                    return true;
                }
            }
        } finally {
            mLock.release();
        }

        return false;
    }

    /**
     * Returns false when a duplicate is rejected or the queue is full; the operation is then never run.
     */
    protected boolean submit(IAsyncOperation operation) {
        try {
            mLock.priorityHold();

            if (tryToIntegrate(operation)) {
                Log.d(TAG, "isSame denying:" + operation);
                return false;
            }

            // Only logs and returns false when full. The caller in submitOperation ignores that
            // result, so the operation is lost.
            if (!mAsyncOperationQueue.offer(operation)) {
                Log.d(TAG, "queue full, not queued:" + operation);
                return false;
            }

            // Only logs the backlog for diagnosis when more than 10 items are waiting; nothing is
            // throttled.
            if (mAsyncOperationQueue.size() > 10) {
                IAsyncOperation[] tmp = null;
                tmp = mAsyncOperationQueue.toArray(new IAsyncOperation[0]);
                Log.d(TAG,
                        "too many work items:"
                                + Arrays.asList(tmp).toString());
            }
        } finally {
            mLock.release();
        }

        return true;
    }

    /**
     * The worker thread is temporarily renamed with the operation's class name, and the finally
     * block restores the old name even if run() throws. An exception from run() is caught here, so
     * the operation's status() decides what happens next.
     */
    protected void work(final IAsyncOperation operation) throws Exception {
        String saveName = Thread.currentThread().getName();
        try {
            Thread.currentThread().setName(
                    saveName + "-" + operation.getClass().getSimpleName());
            operation.run();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Thread.currentThread().setName(saveName);
        }

        // On success operate() runs on the main looper, so it may touch UI. On any other status
        // OnErrHandling() runs synchronously on this worker thread.
        if (operation.status() == "EXECUTED") {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "operation: " + operation);
                    operation.operate();
                }
            });

        } else {
            // handle error here
            operation.OnErrHandling();

            if (operation.status() == "NETWORK_FAILED") {
            }
        }
    }

    /**
     * Interrupts every worker. A worker blocked in take() exits at once; a worker in the middle of
     * an operation exits only after that operation returns.
     */
    protected void stop() {
        for (Worker worker : mWorkers) {
            worker.interrupt();
        }

        mLock.destory();
    }
}
