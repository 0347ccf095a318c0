// Stand-in for the maker's geometry library (com.zalberio.midev.geometry.impl): a point in a coordinate system.
package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.SpatialInfo;

public final class Point
{
    private final SpatialInfo m_spatialInfo;
    private final DirectPosition m_position;

    public Point(SpatialInfo spatialInfo, DirectPosition position)
    {
        m_spatialInfo = spatialInfo;
        m_position = position;
    }

    public DirectPosition getPosition()
    {
        return m_position;
    }
}
