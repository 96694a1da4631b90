package com.example.myapplication;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * One shared pair of executors: diskIo runs blocking calls off the main thread, and mainThread
 * posts results back onto the main looper.
 */
public final class AppExecutors {

    private static final AppExecutors INSTANCE = new AppExecutors();

    private final Executor diskIo = Executors.newCachedThreadPool();
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    private AppExecutors() {
    }

    public static AppExecutors get() {
        return INSTANCE;
    }

    public Executor diskIo() {
        return diskIo;
    }

    public Handler mainThread() {
        return mainThread;
    }
}
