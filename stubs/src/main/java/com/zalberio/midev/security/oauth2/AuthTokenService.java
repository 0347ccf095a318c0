// Stand-in for the maker's security library (com.zalberio.midev.security.oauth2): gets a bearer token from a
// token service with HTTP Basic credentials, and logs it out there.
package com.zalberio.midev.security.oauth2;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public final class AuthTokenService
{
    private static final Pattern ACCESS_TOKEN = Pattern.compile("\"access_token\"\\s*:\\s*\"([^\"]*)\"");

    private final String m_accessUrl;
    private final String m_username;
    private final String m_password;
    private final String m_logoutUrl;

    public AuthTokenService(String accessUrl, String username, String password, String logoutUrl)
    {
        m_accessUrl = accessUrl;
        m_username = username;
        m_password = password;
        m_logoutUrl = logoutUrl;
    }

    /**
     * @return a new token, or null when the token service gives none
     */
    public String getToken()
    {
        String credentials = Base64.getEncoder().encodeToString((m_username + ":" + m_password).getBytes(StandardCharsets.UTF_8));
        String body = send(m_accessUrl, "Basic " + credentials);
        Matcher matcher = ACCESS_TOKEN.matcher(body == null ? "" : body);
        return matcher.find() ? matcher.group(1) : null;
    }

    public void logout(String token)
    {
        send(m_logoutUrl, "Bearer " + token);
    }

    /**
     * @return the body of a 200 answer, else null
     */
    private static String send(String url, String authorization)
    {
        HttpGet request = new HttpGet(url);
        request.setHeader("Authorization", authorization);
        try (CloseableHttpClient client = HttpClients.createDefault();
             CloseableHttpResponse response = client.execute(request)) {
            String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            return response.getStatusLine().getStatusCode() == 200 ? body : null;
        }
        catch (IOException e) {
            return null;
        }
    }
}
