// Stand-in for the maker's coordinate system library (com.zalberio.midev.coordsys): knows EPSG codes only.
package com.zalberio.midev.coordsys.factory;

import java.util.Locale;

public final class CoordSysFactory
{
    private static final CoordSysFactory DEFAULT = new CoordSysFactory();

    /**
     * A coordinate system known by its EPSG code.
     */
    public static final class CoordSys
    {
        private final int m_epsgCode;

        private CoordSys(int epsgCode)
        {
            m_epsgCode = epsgCode;
        }
    }

    public static CoordSysFactory getDefaultCoordSysFactory()
    {
        return DEFAULT;
    }

    /**
     * @param name "epsg:<code>", in any case
     * @throws IllegalArgumentException for any other name, null included
     */
    public CoordSys getCoordSys(String name)
    {
        if (name == null || !name.toLowerCase(Locale.ROOT).startsWith("epsg:")) {
            throw new IllegalArgumentException("Unknown coordinate system: " + name);
        }
        try {
            return new CoordSys(Integer.parseInt(name.substring(5).trim()));
        }
        catch (NumberFormatException e) {
            throw new IllegalArgumentException("Unknown coordinate system: " + name, e);
        }
    }
}
