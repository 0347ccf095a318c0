// Stand-in for the maker's geometry library (com.zalberio.midev.geometry): a rectangle in a coordinate system.
package com.zalberio.midev.geometry;

import com.zalberio.midev.util.DoubleRect;

public final class Envelope
{
    private final DoubleRect m_rect;
    private final SpatialInfo m_spatialInfo;

    public Envelope(double minX, double minY, double maxX, double maxY, SpatialInfo spatialInfo)
    {
        m_rect = new DoubleRect(minX, minY, maxX, maxY);
        m_spatialInfo = spatialInfo;
    }

    public DoubleRect asDoubleRect()
    {
        return m_rect;
    }

    public SpatialInfo getSpatialInfo()
    {
        return m_spatialInfo;
    }
}
