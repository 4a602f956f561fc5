/*
 * Creates ThreadPoolExecutors whose threads come from a factory built on a name prefix, and stops
 * executors in two phases. create chooses the work queue from queueSize and throws when the pool
 * is full; shutdown asks for an orderly stop, waits up to 30 seconds, then cancels what is left.
 */
package com.zalsabex.thread;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThreadPool
{
	private static final Logger logger = LoggerFactory.getLogger(ThreadPool.class);

	public static ThreadPoolExecutor create(String prefix, int corePoolSize, int maximumPoolSize, long keepAliveTime, int queueSize)
	{
		BlockingQueue<Runnable> queue = null;
		// A size of zero or less gives a queue with no capacity, so each extra task starts a new
		// thread up to the maximum and is rejected after that.
		if(queueSize <= 0)
		{
			queue = new SynchronousQueue<Runnable>();
		}
		else
		{
			queue = new ArrayBlockingQueue<Runnable>(queueSize);
		}

		ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.MILLISECONDS, queue, new ThreadPoolExecutor.AbortPolicy());
		threadPoolExecutor.setThreadFactory(new DefaultThreadFactory(prefix));
		return threadPoolExecutor;
	}

	public static void shutdown(ExecutorService executorService)
	{
		if(executorService != null)
		{
			try
			{
				logger.info("ExecutorService.shutdown...");
				executorService.shutdown();
				if(!executorService.awaitTermination(30000L, TimeUnit.MILLISECONDS))
				{
					executorService.shutdownNow();
				}
			}

			catch (InterruptedException e)
			{
				try
				{
					executorService.shutdownNow();
				}
				catch (Exception exception)
				{
				}
				// Restores the interrupt flag so the caller still sees the interruption.
				Thread.currentThread().interrupt();
			}
			logger.info("ExecutorService.shutdown");
		}
	}
}
