package com.hihonor.basemodule.threadpool;

/**
 * 线程池配置类
 */
public final class ThreadPoolConfig {
}
