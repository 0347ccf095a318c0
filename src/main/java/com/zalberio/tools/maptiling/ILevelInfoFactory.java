/*
 * Supplies the LevelInfo for a given tiling level number.
 */
package com.zalberio.tools.maptiling;

public interface ILevelInfoFactory
{
   LevelInfo getLevelInfo(int level);
}
