/*
 * Holds two shared executors: a general pool fixed at two threads and a cached pool capped at ten
 * threads.
 */
package executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools {

    //通用线程池
    public static final ExecutorService fixedPool = Executors.newFixedThreadPool(2);

    //缓存线程池
    public static final ExecutorService cachedPool = new ThreadPoolExecutor(0, 10,
            60L, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>());
}
