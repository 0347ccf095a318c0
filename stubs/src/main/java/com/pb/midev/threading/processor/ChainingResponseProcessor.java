// Stand-in for the maker's threading library (com.pb.midev.threading.processor): hands each response and the
// close on to each of its processors in order.
package com.pb.midev.threading.processor;

public final class ChainingResponseProcessor<R> extends AbstractResponseProcessor<R>
{
    private final AbstractResponseProcessor<R>[] m_processors;

    @SafeVarargs
    public ChainingResponseProcessor(AbstractResponseProcessor<R>... processors)
    {
        m_processors = processors;
    }

    @Override
    public void process(R response)
    {
        for (AbstractResponseProcessor<R> processor : m_processors) {
            processor.process(response);
        }
    }

    @Override
    public void close()
    {
        for (AbstractResponseProcessor<R> processor : m_processors) {
            processor.close();
        }
    }
}
