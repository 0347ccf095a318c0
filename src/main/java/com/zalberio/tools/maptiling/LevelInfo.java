/*
 * Immutable inclusive column and row range of tiles for one level, produced by the level factories
 * and walked by Producer and generateFile.
 */
package com.zalberio.tools.maptiling;

public final class LevelInfo
{
    private final int m_minCol;
    private final int m_maxRow;
    private final int m_level;
    private final int m_maxCol;
    private final int m_minRow;
    
    
    /**
     * Bounds are accepted in either order and stored sorted, so minCol 7 with maxCol 2 becomes the
     * range 2 to 7. Equal values take the else branch and give a range one tile wide.
     */
    public LevelInfo(int level,
                     int minCol,
                     int maxCol,
                     int minRow,
                     int maxRow)
    {  
        
        m_level = level;
        if (minCol < maxCol) {
            
            m_minCol = minCol;
            m_maxCol = maxCol;
        }
        else {
            
            m_minCol = maxCol;
            m_maxCol = minCol;      
        }     
        if (minRow < maxRow) {
            
            m_minRow = minRow;
            m_maxRow = maxRow;
        }
        else {
            
            m_minRow = maxRow;
            m_maxRow = minRow;           
        }      
    }
    
    public int getMinCol()
    {
        return m_minCol;
    }
    
    public int getMaxRow()
    {
        return m_maxRow;
    }
    
    public int getLevel()
    {
        return m_level;
    }
    
    public int getMaxCol()
    {
        return m_maxCol;
    }
    
    public int getMinRow()
    {
        return m_minRow;
    }

    @Override
    public String toString()
    {
        return "LevelInfo{"
               + "m_level="
               + m_level
               + ", m_minCol="
               + m_minCol
               + ", m_minRow="
               + m_minRow
               + ", m_maxCol="
               + m_maxCol
               + ", m_maxRow="
               + m_maxRow
               + '}';
    }
}
