// Stand-in for the maker's threading library (com.pb.midev.threading.http): one Apache HTTP request to send.
package com.pb.midev.threading.http;

import org.apache.http.client.methods.HttpUriRequest;

public final class HttpRequest
{
    private final HttpUriRequest m_request;

    public HttpRequest(HttpUriRequest request)
    {
        m_request = request;
    }

    public HttpUriRequest getRequest()
    {
        return m_request;
    }
}
