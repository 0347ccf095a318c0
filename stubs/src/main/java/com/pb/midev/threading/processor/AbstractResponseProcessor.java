// Stand-in for the maker's threading library (com.pb.midev.threading.processor): receives the responses of a run.
package com.pb.midev.threading.processor;

public abstract class AbstractResponseProcessor<R>
{
    public abstract void process(R response);

    public void close()
    {
    }
}
