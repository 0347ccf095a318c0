// Stand-in for the maker's threading library (com.pb.midev.threading.processor): reports how many responses
// came in, how long it took and how many a second, every 1000 responses and at the end of the run.
package com.pb.midev.threading.processor;

import java.io.PrintStream;

public final class ThroughputProcessor<R> extends AbstractResponseProcessor<R>
{
    private final PrintStream m_out;
    private final long m_start = System.currentTimeMillis();
    private long m_count;

    public ThroughputProcessor(PrintStream out)
    {
        m_out = out;
    }

    @Override
    public void process(R response)
    {
        if (++m_count % 1000 == 0) {
            report();
        }
    }

    @Override
    public void close()
    {
        report();
    }

    private void report()
    {
        long elapsed = Math.max(1, System.currentTimeMillis() - m_start);
        m_out.println("Responses: " + m_count + ", elapsed: " + elapsed + " ms, "
                      + String.format("%.1f", m_count * 1000.0 / elapsed) + " responses/s");
    }
}
