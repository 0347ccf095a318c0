/*
 * Immutable address of one tile: map name, level, and tile x and y. Producer fills x and y from
 * column and row, and MapTilingExecutor places them in the request path as x:y.
 */
package com.zalberio.tools.maptiling;

public final class Query
{
    private final String m_map;
    private final int m_level;
    private final int m_tilex;
    private final int m_tiley;
    
    public Query(String map,
                 int level,
                 int tilex,
                 int tiley)
    {   
        m_map = map;
        m_level = level;
        m_tilex = tilex;
        m_tiley = tiley;
    }

    public String getMap()
    {
        return m_map;
    }
    
    public int getLevel()
    {
        return m_level;
    }
    
    public int getTilex()
    {
        return m_tilex;
    }
    
    public int getTiley()
    {
        return m_tiley;
    }
    
    @Override
    public String toString()
    {
        return "Query{" +
            "m_map='" + m_map + '\'' +
            ", m_level=" + m_level +
            ", m_tilex=" + m_tilex +
            ", m_tiley=" + m_tiley +
            '}';
    }
}
