/*
 * Routes image operations to engines that are created on first use, one for each image kind and
 * each network or local source, and each engine runs two worker threads over a bounded queue.
 * submit rejects an operation that matches one already queued or running, and it removes queued
 * operations aimed at the same target. A worker picks its next item under a PriorityLock and
 * favours higher priority only when the queue holds more items than there are free workers. Each
 * operation runs on a worker; on success its result step is posted to the main thread, otherwise
 * its error hook runs on the worker.
 */
package com.zalsatec.util.image;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zalsatec.async.engine.IAsyncOperation;
import com.zalsatec.async.engine.PriorityLock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class AsyncImageEngine {

    private static String TAG = "ZalsaTec:AsyncImageOperation";

    /**
     * Types 0 to 3 each have a network engine and a local engine, chosen by needAccessNet. Type 4
     * always goes to the note engine, and any other value, such as 7 or -1, goes to the
     * self-defined engine.
     */
    public static void submitOperation(IAsyncImageOperation iAsyncImageOperation) {
        if (iAsyncImageOperation.getImageType() == 0) {
            if (iAsyncImageOperation.needAccessNet())
                getNetThumbImageEngine().submit(iAsyncImageOperation);
            else
                getLocalThumbImageEngine().submit(iAsyncImageOperation);
        } else if (iAsyncImageOperation.getImageType() == 1) {
            if (iAsyncImageOperation.needAccessNet())
                getNetMediumImageEngine().submit(iAsyncImageOperation);
            else
                getLocalMediumImageEngine().submit(iAsyncImageOperation);
        } else if (iAsyncImageOperation.getImageType() == 2) {
            if (iAsyncImageOperation.needAccessNet())
                getNetLargeImageEngine().submit(iAsyncImageOperation);
            else
                getLocalLargeImageEngine().submit(iAsyncImageOperation);
        } else if (iAsyncImageOperation.getImageType() == 3) {
            if (iAsyncImageOperation.needAccessNet())
                getNetGifImageEngine().submit(iAsyncImageOperation);
            else
                getLocalGifImageEngine().submit(iAsyncImageOperation);
        } else if (iAsyncImageOperation.getImageType() == 4) {
            getNoteImageEngine().submit(iAsyncImageOperation);
        } else {
            getSlefDefinedImageEngine().submit(iAsyncImageOperation);
        }
    }
    //miniature image type
    private static AsyncImageEngine sNetImageEngineThumb;
    private static AsyncImageEngine sLocalImageEngineThumb;
    //medium image type
    private static AsyncImageEngine sNetImageEngineMedium;
    private static AsyncImageEngine sLocalImageEngineMedium;
    //large image type
    private static AsyncImageEngine sNetImageEngineLarge;
    private static AsyncImageEngine sLocalImageEngineLarge;
    //gif image type
    private static AsyncImageEngine sNetImageEngineGif;
    private static AsyncImageEngine sLocalImageEngineGif;
    //note image type
    private static AsyncImageEngine sNetImageEngineNote;
    //self define type
    private static AsyncImageEngine sLocalImageEngineSelfDefined;

    /**
     * Each getter is synchronized, so two threads asking at once cannot both create an engine and
     * start an extra pair of workers.
     */
    protected static synchronized AsyncImageEngine getNetThumbImageEngine() {
        if (sNetImageEngineThumb == null) {
            sNetImageEngineThumb = new AsyncImageEngine("Async_Net_Thumb_Image_Engine");
        }
        return sNetImageEngineThumb;
    }

    protected static synchronized AsyncImageEngine getLocalThumbImageEngine() {
        if (sLocalImageEngineThumb == null) {
            sLocalImageEngineThumb = new AsyncImageEngine("Async_Local_Thumb_Image_Engine");
        }
        return sLocalImageEngineThumb;
    }

    protected static synchronized AsyncImageEngine getNetMediumImageEngine() {
        if (sNetImageEngineMedium == null) {
            sNetImageEngineMedium = new AsyncImageEngine("Async_Net_Medium_Image_Engine");
        }
        return sNetImageEngineMedium;
    }

    protected static synchronized AsyncImageEngine getLocalMediumImageEngine() {
        if (sLocalImageEngineMedium == null) {
            sLocalImageEngineMedium = new AsyncImageEngine("Async_Local_Medium_Image_Engine");
        }
        return sLocalImageEngineMedium;
    }

    protected static synchronized AsyncImageEngine getNetLargeImageEngine() {
        if (sNetImageEngineLarge == null) {
            sNetImageEngineLarge = new AsyncImageEngine("Async_Net_Large_Image_Engine");
        }
        return sNetImageEngineLarge;
    }

    protected static synchronized AsyncImageEngine getLocalLargeImageEngine() {
        if (sLocalImageEngineLarge == null) {
            sLocalImageEngineLarge = new AsyncImageEngine("Async_Local_Large_Image_Engine");
        }
        return sLocalImageEngineLarge;
    }

    protected static synchronized AsyncImageEngine getNetGifImageEngine() {
        if (sNetImageEngineGif == null) {
            sNetImageEngineGif = new AsyncImageEngine("Async_Gif_Image_Engine");
        }
        return sNetImageEngineGif;
    }

    protected static synchronized AsyncImageEngine getLocalGifImageEngine() {
        if (sLocalImageEngineGif == null) {
            sLocalImageEngineGif = new AsyncImageEngine("Async_Local_Gif_Image_Engine");
        }
        return sLocalImageEngineGif;
    }

    protected static synchronized AsyncImageEngine getNoteImageEngine() {
        if (sNetImageEngineNote == null) {
            sNetImageEngineNote = new AsyncImageEngine("Async_Note_Image_Engine");
        }
        return sNetImageEngineNote;
    }

    protected static synchronized AsyncImageEngine getSlefDefinedImageEngine() {
        if (sLocalImageEngineSelfDefined == null) {
            sLocalImageEngineSelfDefined = new AsyncImageEngine("Async_Self_Defined_Image_Engine");
        }
        return sLocalImageEngineSelfDefined;
    }

    /**
     * Interrupts the workers of the two thumbnail engines and clears their fields, so the next
     * type 0 submit builds a new engine with new threads.
     */
    public static synchronized void shutdownEngines() {
        if (sNetImageEngineThumb != null) {
            sNetImageEngineThumb.stop();
            sNetImageEngineThumb = null;
        }
        if (sLocalImageEngineThumb != null) {
            sLocalImageEngineThumb.stop();
            sLocalImageEngineThumb = null;
        }
    }


    protected static final int CORE_THREAD_COUNT = 2;

    /**
     * Shared by all engines and bumped in each constructor; it becomes the middle part of worker
     * thread names.
     */
    private static int sEngineCount = 0;
    private PriorityLock mLock = new PriorityLock();

    /**
     * Counts workers that are not running an operation. getPrioritizedWorkItem compares it with
     * the queue size to choose between arrival order and priority order.
     */
    private AtomicInteger mAvailable = new AtomicInteger(CORE_THREAD_COUNT);

    protected ArrayList<Worker> mWorkers = new ArrayList<Worker>();
    /**
     * Holds at most 100 items; offer in submit does not block when the queue is full.
     */
    private ArrayBlockingQueue<IAsyncImageOperation> mAsyncOperationQueue = new ArrayBlockingQueue<IAsyncImageOperation>(100);

    private class Worker extends Thread {

        /**
         * Volatile, so tryToIntegrate on a submitting thread sees the operation this worker is
         * running right now. It is null while the worker is idle.
         */
        private volatile IAsyncImageOperation mAsyncOperation;

        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    // Cleared before picking, so a finished operation is not reported as still
                    // running while this worker waits in take().
                    mAsyncOperation = null;

                    // Tries a priority-aware pick first. Only a null result, from an empty queue
                    // or a lost item, leads to the blocking take, which serves the queue head.
                    mAsyncOperation = getPrioritizedWorkItem();
                    if (mAsyncOperation == null) {
                        mAsyncOperation = mAsyncOperationQueue.take();
                    }
                    mAvailable.decrementAndGet();
                    AsyncImageEngine.this.work(mAsyncOperation);
                    mAsyncOperation = null;
                    mAvailable.incrementAndGet();
                } catch (InterruptedException ie) {
                    // An interrupt from stop ends the loop; any other exception is printed and the
                    // worker moves on to the next item.
                    break;// end by interrupt.
                } catch (Exception te) {
                    te.printStackTrace();
                }

            }
        }
    }

    /**
     * Starts CORE_THREAD_COUNT workers. For example, if this is the first engine created under the
     * thumb name, its threads are named Async_Net_Thumb_Image_Engine-1-0 and -1-1.
     */
    protected AsyncImageEngine(String threadNamePrefix) {
        ++sEngineCount;
        initThread(CORE_THREAD_COUNT, threadNamePrefix);
    }

    protected AsyncImageEngine(int threadCount, String threadNamePrefix) {
        ++sEngineCount;
        initThread(threadCount, threadNamePrefix);
    }

    private void initThread(int threadCount, String threadNamePrefix) {
        for (int i = 0; i < threadCount; i++) {
            Worker worker = new Worker();
            worker.setName(threadNamePrefix + "-" + sEngineCount + "-" + i);
            mWorkers.add(worker);
            worker.start();
        }
    }

    /**
     * Interrupts every worker, which ends its loop either in take() or at the next loop check, and
     * then destroys the lock.
     */
    protected void stop() {
        Iterator<Worker> it = mWorkers.iterator();
        while (it.hasNext()) {
            Worker tw = it.next();
            tw.interrupt();
        }
        mLock.destory();
    }

    /**
     * Returns false when the operation duplicates a queued or running one. Otherwise prepare()
     * runs and the operation is offered to the queue. Both steps happen under the lock's priority
     * hold, while workers picking items take the same lock with a normal hold.
     */
    protected boolean submit(IAsyncImageOperation iAsyncImageOperation) {
        boolean result = false;
        try {
            mLock.priorityHold();
            if (tryToIntegrate(iAsyncImageOperation)) {
                Log.d(TAG, "isSame denying:" + iAsyncImageOperation);
                return result;
            }

            iAsyncImageOperation.prepare();
            mAsyncOperationQueue.offer(iAsyncImageOperation);

            if (mAsyncOperationQueue.size() > 10) {
                IAsyncImageOperation[] tmp = mAsyncOperationQueue.toArray(new IAsyncImageOperation[0]);
                Log.d(TAG, "too many work items:" + Arrays.asList(tmp));
            }
        } finally {
            mLock.release();
        }
        return true;
    }

    /**
     * Returns true when target.isSame gives 0 against any queued operation or any running one, and
     * the caller then drops the target. Otherwise it first removes queued operations with the same
     * target and returns false. If anything throws, isSame is still true, so the target is
     * rejected.
     */
    protected boolean tryToIntegrate(IAsyncImageOperation target) {
        boolean isSame = true;
        try {
            mLock.priorityHold();
            // Scans a snapshot array, so workers taking items meanwhile do not disturb the loop.
            IAsyncImageOperation[] operationsInQueue = mAsyncOperationQueue.toArray(new IAsyncImageOperation[0]);
            for (int i = 0; i < operationsInQueue.length; i++) {
                if (target.isSame(operationsInQueue[i]) == 0) {
                    Log.d(TAG, "found same operation in queue:" + operationsInQueue[i] + ", against target:" + target);
                    return isSame;
                }
            }

            Iterator<Worker> it = mWorkers.iterator();
            while (it.hasNext()) {
                Worker tw = it.next();
                if (tw.mAsyncOperation != null) {
                    if (target.isSame(tw.mAsyncOperation) == 0) {
                        Log.d(TAG, "found same operation running:" + tw.mAsyncOperation + ", against target:" + target);
                        return isSame;
                    }
                }
            }

            removeDeprecatedOperation(target);
            isSame = false;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mLock.release();
        }
        return isSame;
    }

    /**
     * Removes each queued item for which hasSameTarget is true, so the newer request replaces it;
     * operations already running are left alone.
     */
    private void removeDeprecatedOperation(IAsyncImageOperation operation) {
        IAsyncImageOperation[] operationsInQueue = mAsyncOperationQueue.toArray(new IAsyncImageOperation[0]);
        for (int i = 0; i < operationsInQueue.length; i++) {
            if (operation.hasSameTarget(operationsInQueue[i])) {
                mAsyncOperationQueue.remove(operationsInQueue[i]);
                Log.e(TAG, "found operation with same target imageview in queue:" + operationsInQueue[i] + ", against target:" + operation);
            }
        }
    }

    /**
     * Returns null on an empty queue. When there are at least as many free workers as items, for
     * example 2 free and 2 queued, it takes the head at once. Otherwise the item whose priority
     * compares greatest wins, and a candidate is replaced only by a strictly greater priority, so
     * the earliest of equal items wins. For example, with queue [A p1, B p2, C p2] where p2 > p1
     * and one worker free, B is taken.
     */
    private IAsyncImageOperation getPrioritizedWorkItem() {
        IAsyncImageOperation operation = null;
        try {
            mLock.normalHold();
            if (mAsyncOperationQueue.isEmpty()) {
                Log.d(TAG, "empty work item queue.");
                return operation;
            }

            if (mAsyncOperationQueue.size() <= mAvailable.get()) {
                Log.d(TAG, "enough resource for " + mAsyncOperationQueue.size() + " work items, available:" + mAvailable.get());
                return mAsyncOperationQueue.remove();
            }

            IAsyncImageOperation[] items = mAsyncOperationQueue.toArray(new IAsyncImageOperation[0]);
            IAsyncImageOperation candidate = null;
            for (int i = 0; i < items.length; i++) {
                IAsyncImageOperation item = items[i];
                if (candidate == null) {
                    // pick the first item as the initial candidate.
                    candidate = item;
                    Log.d(TAG, "candidate initially picked: " + item);
                    continue;
                }

                // find operation with higher priority.
                IAsyncOperation.OperationPriority cPriority = candidate.getPriority();
                IAsyncOperation.OperationPriority oPriority = item.getPriority();
                if (oPriority.compareTo(cPriority) > 0) {
                    Log.d(TAG, "candidate changed, old: " + candidate + ", new: " + item);
                    candidate = item;
                }
            }
            Log.d(TAG, "candidate :" + candidate + " , picked in [" + Arrays.toString(items) + "]");
            // remove fails if another worker took the candidate after the snapshot; operation then
            // stays null and the caller falls back to take().
            if (mAsyncOperationQueue.remove(candidate)) {
                operation = candidate;
            } else {
                Log.d(TAG, "exception in removal: " + candidate);
            }
        } finally {
            mLock.release();
        }
        return operation;
    }

    /**
     * Exceptions from run are printed rather than rethrown, so the status check below always runs.
     * The thread name carries the operation's class name only during run and is restored even if
     * run throws.
     */
    protected void work(final IAsyncImageOperation operation) throws Exception {
        try {
            String threadName = Thread.currentThread().getName();
            Thread.currentThread().setName(threadName + "-" + operation.getClass().getSimpleName());
            try {
                operation.run();
            } finally {
                Thread.currentThread().setName(threadName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only EXECUTED leads to operate(), which is posted through a Handler on the main looper
        // so the subclass's post() runs on the UI thread. Any other status calls OnErrHandling on
        // this worker thread.
        if (operation.status() == AsyncImageOperation.EXECUTED) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "operation: " + operation);
                    operation.operate();
                }
            });
        } else {
            operation.OnErrHandling();
            if (operation.status() == AsyncImageOperation.NETWORK_FAILED) {
            }
        }
    }
}
