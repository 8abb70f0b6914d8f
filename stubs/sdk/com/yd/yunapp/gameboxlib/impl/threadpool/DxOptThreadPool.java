// Stand-in for the vendor cloud-phone SDK's DxOptThreadPool: the SDK's worker threads (tasks may do network I/O).
package com.yd.yunapp.gameboxlib.impl.threadpool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DxOptThreadPool {
    private static final DxOptThreadPool INSTANCE = new DxOptThreadPool();
    private final ThreadPoolExecutor mExecutor =
            new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    private DxOptThreadPool() {
        mExecutor.allowCoreThreadTimeOut(true);
    }

    public static DxOptThreadPool getInstance() {
        return INSTANCE;
    }

    public void addUiTask(Runnable task) {
        mExecutor.execute(task);
    }

    public void enlargePoolSize() {
        mExecutor.setMaximumPoolSize(4);
        mExecutor.setCorePoolSize(4);
    }
}
