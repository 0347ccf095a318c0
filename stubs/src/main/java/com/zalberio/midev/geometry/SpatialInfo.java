// Stand-in for the maker's geometry library (com.zalberio.midev.geometry): the coordinate system of a geometry.
package com.zalberio.midev.geometry;

import com.zalberio.midev.coordsys.factory.CoordSysFactory.CoordSys;

public final class SpatialInfo
{
    private final CoordSys m_coordSys;

    public SpatialInfo(CoordSys coordSys)
    {
        m_coordSys = coordSys;
    }
}
