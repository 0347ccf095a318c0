/*
 * Turns each Query into an HTTP GET for one tile image and sends it through the shared
 * TokenFallbackExecutor. The resulting status, message, elapsed time and body are wrapped in a
 * Response.
 */
package com.zalberio.tools.maptiling;

import com.zalberio.midev.security.oauth2.TokenFallbackExecutor;
import com.pb.midev.threading.IRequestExecutor;
import com.pb.midev.threading.http.HttpRequest;
import com.pb.midev.threading.http.HttpResponse;

import java.net.URL;

import org.apache.http.client.methods.HttpGet;

public final class MapTilingExecutor implements IRequestExecutor<Query, Response>
{    
    private final TokenFallbackExecutor m_tokenFallbackExecutor;
    private final URL m_url;
    private final String m_imageType;
    
    public MapTilingExecutor(URL url,
                             String imageType,                             
                             TokenFallbackExecutor tokenFallbackExecutor)
    {
        m_tokenFallbackExecutor = tokenFallbackExecutor;        
        m_url = url;
        m_imageType = imageType;
    }
    
    @Override
    public Response execute(Query request)
    {        
        String tileUrl = generateTilingUrl(request);            
        HttpRequest httpRequest = new HttpRequest(new HttpGet(tileUrl));
        
        // The timing covers only the executor call, so any token handling done inside it is
        // included in the duration.
        long start = System.currentTimeMillis();        
        HttpResponse httpResponse = m_tokenFallbackExecutor.execute(httpRequest);
        long duration = System.currentTimeMillis() - start;
        
        return new Response(request, httpResponse.getStatusCode(), httpResponse.getMessage(), duration, httpResponse.getResponseData());  
    }
    
    public void close()
    {
        m_tokenFallbackExecutor.close();
    }
    
    /**
     * Joins base URL and map name with exactly one slash whatever either side holds, then appends
     * the level, x:y and the image suffix. For example, a base ending in tiles, map /World, level
     * 3, x 4, y 5 and png give tiles/World/3/4:5/tile.png.
     */
    private String generateTilingUrl(Query query)
    {
        String url;
        String namedMap = query.getMap();
        String baseURL = m_url.toExternalForm();
        if (namedMap.startsWith("/")) {
            
            if (baseURL.endsWith("/")) {
                
                url = baseURL + namedMap.substring(1);
            }
            else {
                
                url = baseURL + namedMap;
            }
        }
        else {
            
            if (baseURL.endsWith("/")) {
                
                url = baseURL + namedMap;
            }
            else {
                
                url = baseURL + "/" + namedMap;
            }
        }
        
        return url + "/" + query.getLevel() + "/" + query.getTilex() + ":" + query.getTiley() + "/tile." + m_imageType;                                  
    }
}
