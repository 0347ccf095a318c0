// Stand-in for the maker's security library (com.zalberio.midev.security.oauth2): sends requests with a bearer
// token when it holds one, and gets a token and sends once more when the answer is 401.
package com.zalberio.midev.security.oauth2;

import com.pb.midev.threading.http.HttpExecutor;
import com.pb.midev.threading.http.HttpRequest;
import com.pb.midev.threading.http.HttpResponse;

public final class TokenFallbackExecutor implements AutoCloseable
{
    private final AuthTokenService m_authTokenService;
    private final HttpExecutor m_httpExecutor;
    private final boolean m_authorize;
    private String m_token;

    /**
     * @param authorize whether a token is got before the first request, rather than after a 401
     */
    public TokenFallbackExecutor(AuthTokenService authTokenService, HttpExecutor httpExecutor, boolean authorize)
    {
        m_authTokenService = authTokenService;
        m_httpExecutor = httpExecutor;
        m_authorize = authorize;
    }

    public HttpResponse execute(HttpRequest request)
    {
        String token = m_authorize ? getToken(null) : currentToken();
        HttpResponse response = send(request, token);
        if (response.getStatusCode() == 401) {
            String newToken = getToken(token);
            // With no token to be had, the 401 answer stands.
            if (newToken != null) {
                response = send(request, newToken);
            }
        }
        return response;
    }

    @Override
    public void close()
    {
        String token = takeToken();
        if (token != null) {
            m_authTokenService.logout(token);
        }
        m_httpExecutor.close();
    }

    private synchronized String currentToken()
    {
        return m_token;
    }

    /**
     * Drops the token, so that closing once more logs out nothing.
     */
    private synchronized String takeToken()
    {
        String token = m_token;
        m_token = null;
        return token;
    }

    /**
     * Gets a new token unless another thread has already replaced the stale one.
     */
    private synchronized String getToken(String staleToken)
    {
        if (m_token == null || m_token.equals(staleToken)) {
            m_token = m_authTokenService.getToken();
        }
        return m_token;
    }

    private HttpResponse send(HttpRequest request, String token)
    {
        if (token == null) {
            request.getRequest().removeHeaders("Authorization");
        }
        else {
            request.getRequest().setHeader("Authorization", "Bearer " + token);
        }
        return m_httpExecutor.execute(request);
    }
}
