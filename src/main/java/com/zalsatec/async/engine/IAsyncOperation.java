/*
 * Declares the contract for a prioritized asynchronous operation: entry points to run and reset
 * it, status, progress and error reporting, and a priority from the nested enum, whose levels rise
 * from BACKGROUND (0x00) through USER (0x10) to EMERGENCY (0x80).
 */
package com.zalsatec.async.engine;

public interface IAsyncOperation {

    public abstract void operate();

    enum OperationPriority {
        BACKGROUND(0x00),
        USER(0x10),
        EMERGENCY(0x80);

        private int priority;

        OperationPriority(int priority) {
            this.priority = priority;
        }

        public int getPriority() {
            return priority;
        }
    }

    boolean needAccessNet();

    String status();

    void reset();

    void run();

    OperationPriority getPriority();

    int isSame(IAsyncOperation mAsyncOperation);

    String lastErr();

    void OnErrHandling();

    int getProgress();
}
