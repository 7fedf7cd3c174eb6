package com.dravorio.sdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * EXECUTOR runs independent work in parallel; SINGLE_EXECUTOR runs server requests one after
 * another, in the order they were given.
 */
public class ThreadPoolManager {
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    public static final ExecutorService SINGLE_EXECUTOR = Executors.newSingleThreadExecutor();
}
