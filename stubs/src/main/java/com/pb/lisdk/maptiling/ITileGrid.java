// Stand-in for the maker's map tiling library (com.pb.lisdk.maptiling): a grid of tiles over a map's bounds.
package com.pb.lisdk.maptiling;

import com.zalberio.midev.geometry.impl.Point;

public interface ITileGrid
{
    ITileCoordinate tileForPoint(Point point, int level);
}
