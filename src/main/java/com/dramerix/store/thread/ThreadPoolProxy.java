/*
 * Wraps a ThreadPoolExecutor that is built lazily on first use and rebuilt whenever the current
 * one has been shut down or has terminated. execute, submit and remove each call
 * initThreadPoolExecutor before touching the executor, so callers need no setup step. The core and
 * maximum sizes given to the constructor are kept and reused for every rebuild.
 */
package com.dramerix.store.thread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolProxy {
    private ThreadPoolExecutor mExecutor;
    private int corePoolSize = Runtime.getRuntime().availableProcessors()+1;
    private int maxPoolSize = Integer.MAX_VALUE;
    /**
     * Processor count plus one, e.g. 9 on an 8-core device; the instance fields' own initial
     * values are always replaced by the constructor's arguments.
     */
    public static int defaultCoreSize = Runtime.getRuntime().availableProcessors()+1;
    public ThreadPoolProxy(int corePoolSize, int maxPoolSize) {
        this.corePoolSize = corePoolSize;
        this.maxPoolSize = maxPoolSize;
    }
    /*
          创建线程池
    * **/
    private void initThreadPoolExecutor() {
        if (mExecutor == null || mExecutor.isShutdown() || mExecutor.isTerminated()) {
            // The lock is the class object, so all instances share it; the second check inside
            // stops two threads that both saw no usable executor from each building one.
            synchronized (ThreadPoolProxy.class) {
                if (mExecutor == null || mExecutor.isShutdown() || mExecutor.isTerminated()) {
                    //核心线程数;最大线程数;存活时间，针对救急线程(corePoolSize 以外的线程)
                    long keepAliveTime = 60;
                    TimeUnit unit = TimeUnit.SECONDS;//存活时间的单位;
                    BlockingQueue<Runnable> workQueue = new LinkedBlockingDeque<>();//任务队列
                    ThreadFactory threadFactory = Executors.defaultThreadFactory();//创建线程的工厂
                    RejectedExecutionHandler handler = new ThreadPoolExecutor.DiscardPolicy();//当任务队列已经达到核心线程数和最大线程之和时候执行此拒绝策略;
                    //创建线程池;
                    mExecutor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
                }
            }
        }
    }
    //  执行任务
    public void execute(Runnable runnable) {
        initThreadPoolExecutor();
        mExecutor.execute(runnable);
    }
    // 提交任务
    public Future<?> submit(Runnable runnable) {
        initThreadPoolExecutor();
        return mExecutor.submit(runnable);
    }
    // 移除任务
    public void remove(Runnable runnable) {
        // Calling init first means remove never meets a null executor, even when nothing has been
        // submitted yet.
        initThreadPoolExecutor();
        mExecutor.remove(runnable);
    }
}
