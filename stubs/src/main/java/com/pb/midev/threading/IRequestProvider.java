// Stand-in for the maker's threading library (com.pb.midev.threading): the source of the requests of a run.
package com.pb.midev.threading;

public interface IRequestProvider<Q>
{
    /**
     * @return the next request, or null when all are used up
     */
    Q next();

    void close();
}
