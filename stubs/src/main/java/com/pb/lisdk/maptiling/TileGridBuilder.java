// Stand-in for the maker's map tiling library (com.pb.lisdk.maptiling). At level L the bounds' width splits
// into 2^L columns; a row is as high as the tile height in pixels, at the column's map units per pixel, and a
// tile whose height is not given is square. Columns count from minX and rows from maxY downward, both from 0.
package com.pb.lisdk.maptiling;

import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.impl.Point;
import com.zalberio.midev.util.DoubleRect;

public final class TileGridBuilder
{
    private final DoubleRect m_bounds;
    private int m_minLevel;
    private int m_maxLevel = Integer.MAX_VALUE;
    private int m_tileWidth = 1;
    private int m_tileHeight;

    private TileGridBuilder(Envelope bounds)
    {
        m_bounds = bounds.asDoubleRect();
    }

    public static TileGridBuilder customGrid(Envelope bounds)
    {
        return new TileGridBuilder(bounds);
    }

    public TileGridBuilder withTileWidth(int tileWidth)
    {
        m_tileWidth = tileWidth;
        return this;
    }

    public TileGridBuilder withTileHeight(int tileHeight)
    {
        m_tileHeight = tileHeight;
        return this;
    }

    public TileGridBuilder withLevels(int minLevel, int maxLevel)
    {
        m_minLevel = minLevel;
        m_maxLevel = maxLevel;
        return this;
    }

    public ITileGrid build()
    {
        final DoubleRect bounds = m_bounds;
        final int minLevel = m_minLevel;
        final int maxLevel = m_maxLevel;
        final double heightToWidth = m_tileHeight == 0 ? 1 : (double) m_tileHeight / m_tileWidth;
        return (point, level) -> {
            if (level < minLevel || level > maxLevel) {
                throw new IllegalArgumentException("Level " + level + " is outside " + minLevel + "-" + maxLevel);
            }
            double side = (bounds.getMaxX() - bounds.getMinX()) / Math.pow(2, level);
            int columns = (int) Math.pow(2, level);
            double rowHeight = side * heightToWidth;
            int rows = (int) Math.ceil((bounds.getMaxY() - bounds.getMinY()) / rowHeight);
            DirectPosition position = point.getPosition();
            // A point on or past an edge falls in the nearest tile of the grid.
            int column = clamp((int) Math.floor((position.getX() - bounds.getMinX()) / side), columns);
            int row = clamp((int) Math.floor((bounds.getMaxY() - position.getY()) / rowHeight), rows);
            return new ITileCoordinate()
            {
                @Override
                public int getColumn()
                {
                    return column;
                }

                @Override
                public int getRow()
                {
                    return row;
                }
            };
        };
    }

    private static int clamp(int index, int count)
    {
        return Math.max(0, Math.min(count - 1, index));
    }
}
