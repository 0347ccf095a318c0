/*
 * Generates tile queries one at a time for a list of levels. It keeps a cursor of level, column
 * and row and precomputes the next query, so next can hand that query out and then advance. Each
 * level's range is asked from the factory only when the cursor reaches that level, and the whole
 * list can be replayed for several cycles. next returns null once all cycles are done.
 */
package com.zalberio.tools.maptiling;

import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.logging.LoggerFactory;
import com.pb.midev.threading.IRequestProvider;

import java.util.Iterator;
import java.util.List;

public final class Producer implements IRequestProvider<Query>
{

    private static final Logger LOG = LoggerFactory.getLogger(Producer.class);
    
    private final String m_map;
    private final ILevelInfoFactory m_levelInfoFactory ;
    private Iterator<Integer> m_levelIterator;
    private LevelInfo m_levelInfo;    
    private int m_level;   
    private int m_col;
    private int m_row;
    /**
     * Null here marks that every cycle is finished.
     */
    private Query m_nextQuery;
    /**
     * Cycles left, counting the current one; 1 means a single pass.
     */
    private int m_maxCycles;
    private List<Integer> m_levels;
   
    public Producer(String map,
                    List<Integer> levels,
                    ILevelInfoFactory levelInfoFactory)
    {
        m_map = map;
        m_maxCycles = 1;
        m_levelInfoFactory = levelInfoFactory;
        m_levels = levels;
        init(levels);
    }

    public Producer(String map,
                    List<Integer> levels,
                    ILevelInfoFactory levelInfoFactory,
                    int maxCycles)
    {
        m_map = map;
        m_maxCycles = maxCycles;
        m_levelInfoFactory = levelInfoFactory;
        m_levels = levels;
        init(levels);
    }
    
    /**
     * Positions the cursor at the first level's minimum column and row; levels must be non-empty,
     * or the iterator throws NoSuchElementException.
     */
    private void init(List<Integer> levels)
    {
        m_levelIterator = levels.iterator();
        m_level = m_levelIterator.next();
        m_levelInfo = m_levelInfoFactory.getLevelInfo(m_level);           
        m_col = m_levelInfo.getMinCol();
        m_row = m_levelInfo.getMinRow();
        m_nextQuery = new Query(m_map, m_level, m_col, m_row);  
    }
 
    @Override
    public Query next()
    {
        if (m_nextQuery == null) return null;
        
        Query nextQuery = m_nextQuery;
        LOG.debug("Next Query produced: " + nextQuery);
        
        // Columns advance fastest: for columns 0 to 1 and rows 0 to 1 the order is (0,0), (1,0),
        // (0,1), (1,1), and then the next level starts.
        ++m_col;
        if (m_col > m_levelInfo.getMaxCol()) {
            
            m_col = m_levelInfo.getMinCol();
            ++m_row;
            if (m_row > m_levelInfo.getMaxRow()) {
                
                if (m_levelIterator.hasNext()) {
                    
                    m_level = m_levelIterator.next();
                    m_levelInfo = m_levelInfoFactory.getLevelInfo(m_level);                
                    m_col = m_levelInfo.getMinCol();
                    m_row = m_levelInfo.getMinRow();
                    m_nextQuery = new Query(m_map, m_level, m_col, m_row);                    
                }
                else {
                    
                    // A restart goes through init, which refills the pending query and asks the
                    // factory for the first level again.
                    if (m_maxCycles > 1) {
                        
                        // restart from the first level for another cycle
                        init(m_levels);
                        m_maxCycles--;
                    }
                    else {
                        
                        m_nextQuery = null;
                    }
                }
            }
            else {
                
                m_nextQuery = new Query(m_map, m_level, m_col, m_row);
            }
        }
        else {
           
            m_nextQuery = new Query(m_map, m_level, m_col, m_row);
        }
        
        return nextQuery;
    }
   
    public void close()
    {                 
    }
}
