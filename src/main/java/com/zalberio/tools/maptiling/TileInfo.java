/*
 * Describes a tiled map: its bounding envelope, the range of levels and the pixel size of each
 * tile. The coordinate system named by srsName is looked up once, at construction, through the
 * default coordinate system factory and attached to the envelope.
 */
package com.zalberio.tools.maptiling;

import com.zalberio.midev.coordsys.factory.CoordSysFactory;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.SpatialInfo;

public final class TileInfo {

  private final Envelope m_bounds;
  private final int m_minLevel;
  private final int m_maxLevel;
  private final int m_width;
  private final int m_height;

  /**
   * Arguments run bounds, SRS name, level range, then tile width and height; the values are stored
   * as given, with no range checks.
   */
  public TileInfo(final double minX, final double minY, final double maxX, final double maxY, final String srsName, final int minLevel,
      final int maxLevel, final int width, final int height) {
    m_bounds = new Envelope(minX, minY, maxX, maxY, new SpatialInfo(CoordSysFactory.getDefaultCoordSysFactory().getCoordSys(srsName)));
    m_width = width;
    m_height = height;
    m_minLevel = minLevel;
    m_maxLevel = maxLevel;
  }

  public Envelope getBounds() {
    return m_bounds;
  }

  public int getTileWidth() {
    return m_width;
  }

  public int getTileHeight() {
    return m_height;
  }

  public int getMinLevel() {
    return m_minLevel;
  }

  public int getMaxLevel() {
    return m_maxLevel;
  }

}
