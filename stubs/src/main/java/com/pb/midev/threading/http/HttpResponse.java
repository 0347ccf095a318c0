// Stand-in for the maker's threading library (com.pb.midev.threading.http): the status, reason phrase and
// body of one answer.
package com.pb.midev.threading.http;

public final class HttpResponse
{
    private final int m_statusCode;
    private final String m_message;
    private final byte[] m_responseData;

    public HttpResponse(int statusCode, String message, byte[] responseData)
    {
        m_statusCode = statusCode;
        m_message = message;
        m_responseData = responseData;
    }

    public int getStatusCode()
    {
        return m_statusCode;
    }

    public String getMessage()
    {
        return m_message;
    }

    public byte[] getResponseData()
    {
        return m_responseData;
    }
}
