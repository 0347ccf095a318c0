// Stand-in for the maker's threading library (com.pb.midev.threading.http): sends requests through one Apache
// HttpClient, safe to share between threads.
package com.pb.midev.threading.http;

import java.io.IOException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.impl.NoConnectionReuseStrategy;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public final class HttpExecutor
{
    private final CloseableHttpClient m_client;

    /**
     * @param followRedirects whether the client follows redirects
     * @param reuseConnections whether the client keeps connections open for later requests
     * @param headers added to every request
     */
    public HttpExecutor(boolean followRedirects, boolean reuseConnections, List<Header> headers)
    {
        HttpClientBuilder builder = HttpClients.custom().setDefaultHeaders(headers).setMaxConnPerRoute(64).setMaxConnTotal(64);
        if (!followRedirects) {
            builder.disableRedirectHandling();
        }
        if (!reuseConnections) {
            builder.setConnectionReuseStrategy(NoConnectionReuseStrategy.INSTANCE);
        }
        m_client = builder.build();
    }

    /**
     * A request that cannot be sent comes back with status 0 and the exception's message.
     */
    public HttpResponse execute(HttpRequest request)
    {
        try (CloseableHttpResponse response = m_client.execute(request.getRequest())) {
            byte[] data = response.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(response.getEntity());
            return new HttpResponse(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase(), data);
        }
        catch (IOException e) {
            return new HttpResponse(0, e.getMessage(), new byte[0]);
        }
    }

    public void close()
    {
        try {
            m_client.close();
        }
        catch (IOException e) {
            // nothing left to do with a client that fails to close
        }
    }
}
