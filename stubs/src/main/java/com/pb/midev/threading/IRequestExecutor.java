// Stand-in for the maker's threading library (com.pb.midev.threading): turns a request into its response.
package com.pb.midev.threading;

public interface IRequestExecutor<Q, R>
{
    R execute(Q request);

    void close();
}
