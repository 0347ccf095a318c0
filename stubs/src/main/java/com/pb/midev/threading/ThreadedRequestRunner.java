// Stand-in for the maker's threading library (com.pb.midev.threading): runs the requests of a provider on
// several threads and hands each response to one processor, one response at a time.
package com.pb.midev.threading;

import com.pb.midev.threading.processor.AbstractResponseProcessor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class ThreadedRequestRunner
{
    private ThreadedRequestRunner()
    {
    }

    /**
     * Returns when the provider is used up and every response is processed, after closing the
     * provider, the executor and the processor; an exception in a worker ends the run and is
     * rethrown here.
     */
    public static <Q, R> void run(IRequestProvider<Q> provider,
                                  IRequestExecutor<Q, R> executor,
                                  AbstractResponseProcessor<R> processor,
                                  int maxThreads)
    {
        ExecutorService workers = Executors.newFixedThreadPool(maxThreads);
        try {
            List<Future<?>> futures = new ArrayList<>(maxThreads);
            for (int i = 0; i < maxThreads; ++i) {
                futures.add(workers.submit(() -> {
                    Q request;
                    while (!Thread.currentThread().isInterrupted() && (request = nextRequest(provider)) != null) {
                        R response = executor.execute(request);
                        synchronized (processor) {
                            processor.process(response);
                        }
                    }
                }));
            }
            for (Future<?> future : futures) {
                future.get();
            }
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
        catch (ExecutionException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
        }
        finally {
            workers.shutdownNow();
            provider.close();
            executor.close();
            processor.close();
        }
    }

    private static <Q> Q nextRequest(IRequestProvider<Q> provider)
    {
        synchronized (provider) {
            return provider.next();
        }
    }
}
