/*
 * Reads a map's tile description from a tiling service and maps rectangles onto tile ranges.
 * getTileInfoFromService fetches description.json, pulls each field out of the body by plain text
 * search rather than a JSON parser, and builds a TileInfo. getLevelInfoForMBR then uses that
 * TileInfo to turn a rectangle's corners into tile columns and rows at one level through a custom
 * tile grid.
 */
package com.zalberio.tools.maptiling;

import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.logging.LoggerFactory;
import com.zalberio.midev.security.oauth2.TokenFallbackExecutor;
import com.zalberio.midev.util.DoubleRect;
import com.pb.lisdk.maptiling.ITileCoordinate;
import com.pb.lisdk.maptiling.ITileGrid;
import com.pb.lisdk.maptiling.TileGridBuilder;
import com.pb.midev.threading.http.HttpRequest;
import com.pb.midev.threading.http.HttpResponse;

import java.awt.Point;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.HttpGet;

public final class Utilities {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(Utilities.class);
	
	private Utilities() {}
	
	/**
	 * Each part is appended only if the URL does not already end with it, so base URL "base" and
	 * map "world" give "base/world/description.json".
	 */
	public static TileInfo getTileInfoFromService(String serviceUrl, final String map, final TokenFallbackExecutor tokenFallbackExecutor) {
		serviceUrl = StringUtils. appendIfMissing(serviceUrl, "/");
		serviceUrl = StringUtils.appendIfMissing(serviceUrl, map);
		serviceUrl = StringUtils.appendIfMissing(serviceUrl, "/description.json");
		LOGGER.debug("Request URL: " + serviceUrl);

		final HttpRequest httpRequest = new HttpRequest(new HttpGet(serviceUrl));
		// The request goes through the token fallback executor; any status other than 200 is
		// turned into a RuntimeException carrying that code.
		HttpResponse httpResponse = tokenFallbackExecutor.execute(httpRequest);
		
		if(httpResponse.getStatusCode() == 200) {
			final String strResponse = new String(httpResponse.getResponseData(), StandardCharsets.UTF_8);

			// A missing key yields null, which Integer.parseInt and Double.parseDouble reject with
			// an exception, so each numeric field must be in the body.
			int tileWidth = getIntValueFromResponse(strResponse, "tileWidth");
			int tileHeight = getIntValueFromResponse(strResponse, "tileHeight");
			int minLevel = getIntValueFromResponse(strResponse, "minimumLevel");
			int maxLevel = getIntValueFromResponse(strResponse, "maximumLevel");
			double minX = getDoubleValueFromResponse(strResponse, "minX");
			double minY = getDoubleValueFromResponse(strResponse, "minY");
			double maxX = getDoubleValueFromResponse(strResponse, "maxX");
			double maxY = getDoubleValueFromResponse(strResponse, "maxY");
			String srsName = getStringValueFromResponse(strResponse, "coordSys");

			return new TileInfo(minX, minY, maxX, maxY, srsName, minLevel, maxLevel, tileWidth, tileHeight);
		}else {
			throw new RuntimeException("Server returned status code: " + httpResponse.getStatusCode());
		}
	}
	
	/**
	 * Each corner is converted separately at the given level; LevelInfo receives the level, then
	 * the min and max column, then the min and max row.
	 */
	public static LevelInfo getLevelInfoForMBR(final DoubleRect mbr, final int level, final TileInfo tile) {
		final Envelope bounds = tile.getBounds();
		final int tileWidth = tile.getTileWidth();
		final int tileHeight = tile.getTileHeight();
		final Point min = convertLayerToTileCoord(bounds, level, tileWidth, tileHeight, mbr.getMinX(), mbr.getMinY());
		final Point max = convertLayerToTileCoord(bounds, level, tileWidth, tileHeight, mbr.getMaxX(), mbr.getMaxY());

		return new LevelInfo(level, (int) min.getX(), (int) max.getX(), (int) min.getY(), (int) max.getY());
	}

	static int getIntValueFromResponse(final String response, final String variable) {
		return Integer.parseInt(getValueStringFromResponse(response, variable));
	}

	static double getDoubleValueFromResponse(final String response, final String variable) {
		return Double.parseDouble(getValueStringFromResponse(response, variable));
	}
	
	/**
	 * When the value starts with a quote, one character is cut from each end, so "coordSys":"abc"
	 * yields abc; an absent key passes null through unchanged.
	 */
	static String getStringValueFromResponse(final String response, final String variable) {
		String value = getValueStringFromResponse(response, variable);
		
		if(value != null && (value.startsWith("'") || value.startsWith("\""))) {
			value = value.substring(1, value.length()-1);
		}
		
		return value;
	}

	/**
	 * Returns the trimmed text after the first occurrence of the key, up to the nearest comma or
	 * closing brace, or null if the key is absent. A key that is also a substring of an earlier
	 * key or value matches there instead. For the text "tileWidth":256,... it returns 256.
	 */
	static String getValueStringFromResponse(final String response, final String variable) {
		String value = null;

		if ((response != null) && (response.indexOf(variable) != -1)) {
			int index = response.indexOf(variable);
			// skip the key, its closing quote and the colon
			value = response.substring(index + variable.length() + 2);

			int commaIndex = value.indexOf(',');
			int braceIndex = value.indexOf('}');
			int end = -1;
			// Both found: the nearer one ends the value. Only one found: max picks it over -1. For
			// "maxY":90.5} the rest is 90.5}, comma -1, brace 4, giving 90.5.
			if ((commaIndex != -1) && (braceIndex != -1)) {
				end = Math.min(commaIndex, braceIndex);
			} else {
				end = Math.max(commaIndex, braceIndex);
			}

			// With neither delimiter present end stays -1, and the substring below throws
			// StringIndexOutOfBoundsException.
			end = (end == -1) ? value.indexOf('}') : end;

			value = value.substring(0, end).trim();
		}
		return value;
	}

	private static Point convertLayerToTileCoord(final Envelope mapBounds, final int level, final int tileWidth, final int tileHeight,
			final double worldX, final double worldY) {

		return Utilities.convertMapToTileCoord(tileWidth, tileHeight, level, worldX, worldY, mapBounds);
	}

	/**
	 * A new grid spanning the map bounds is built for every point, with the given tile size and
	 * levels starting at the requested one; the world point takes the map's spatial info, and the
	 * returned AWT Point carries the column in x and the row in y.
	 */
	private static Point convertMapToTileCoord(final int tileWidth, final int tileHeight, final int level, final double worldX,
			final double worldY, final Envelope mapBounds) {

		ITileGrid grid = TileGridBuilder.customGrid(mapBounds).withTileWidth(tileWidth).withTileHeight(tileHeight)
				.withLevels(level, Integer.MAX_VALUE).build();

		ITileCoordinate coordinate = grid.tileForPoint(
				new com.zalberio.midev.geometry.impl.Point(mapBounds.getSpatialInfo(), new DirectPosition(worldX, worldY)), level);

		return new Point(coordinate.getColumn(), coordinate.getRow());
	}

}
