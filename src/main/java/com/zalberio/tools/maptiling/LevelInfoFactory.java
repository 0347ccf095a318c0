/*
 * Gives the tile range covering a whole map at each level, fetching the map's tile information
 * from the service once in the constructor and reusing it for every level.
 */
package com.zalberio.tools.maptiling;

import com.zalberio.midev.security.oauth2.TokenFallbackExecutor;

public final class LevelInfoFactory implements ILevelInfoFactory
{
    private final TileInfo m_tileInfo;
    
    public LevelInfoFactory(String mapTilingURL,
                            String map,
                            TokenFallbackExecutor tokenFallbackExecutor)
    {        
        m_tileInfo = Utilities.getTileInfoFromService(mapTilingURL, map, tokenFallbackExecutor);       
    }
    
    @Override
    public LevelInfo getLevelInfo(int level)
    {
        return Utilities.getLevelInfoForMBR(m_tileInfo.getBounds().asDoubleRect(), level, m_tileInfo);
    }
}
