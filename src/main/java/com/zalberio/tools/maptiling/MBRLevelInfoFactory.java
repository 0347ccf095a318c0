/*
 * Gives, for each level, the tile range covering a fixed rectangle, using tile information fetched
 * from the service once when the factory is built.
 */
package com.zalberio.tools.maptiling;

import com.zalberio.midev.security.oauth2.TokenFallbackExecutor;
import com.zalberio.midev.util.DoubleRect;

public final class MBRLevelInfoFactory implements ILevelInfoFactory
{    
    private final TileInfo m_tileInfo;
    private final DoubleRect m_mbr;
    
    public MBRLevelInfoFactory(String mapTilingURL,
                               String map,
                               DoubleRect mbr,
                               TokenFallbackExecutor tokenFallbackExecutor)
    {
        
        // The rectangle is stored as given and reused unchanged for every level asked for.
        m_mbr = mbr;        
        m_tileInfo = Utilities.getTileInfoFromService(mapTilingURL, map, tokenFallbackExecutor);
    }
    
    @Override
    public LevelInfo getLevelInfo(int level)
    {
        return Utilities.getLevelInfoForMBR(m_mbr, level, m_tileInfo);
    }
}
