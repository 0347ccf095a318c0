/*
 * Immutable holder of a map name, a level and x, y tile coordinates, with a shared DONE marker
 * instance.
 */
package com.zalberio.tools.maptiling;

public final class RequestInfo
{
    /**
     * DONE is built by the private constructor, which outside callers cannot use. It holds a null
     * map and -1 for level, x and y.
     */
    public static final RequestInfo DONE = new RequestInfo();
    
    private final String m_map;
    private final int m_level;
    private final int m_x;
    private final int m_y;
    
    private RequestInfo()
    {
        m_map = null;
        m_level = -1;
        m_x = -1;
        m_y = -1;
    }
    
    public RequestInfo(String map,
                       int level,
                       int x,
                       int y)
    {      
        m_map = map;
        m_level = level;
        m_x = x;
        m_y = y;
    }
    
    public String getMap()
    {
        return m_map;
    }
    
    public int getLevel()
    {
        return m_level;
    }
    
    public int getX()
    {
        return m_x;
    }
    
    public int getY()
    {
        return m_y;
    }

    @Override
    public String toString()
    {
        return "RequestInfo{" +
            "m_map='" + m_map + '\'' +
            ", m_level=" + m_level +
            ", m_x=" + m_x +
            ", m_y=" + m_y +
            '}';
    }
}
