/*
 * Checks key lookup in a flat JSON description string: int, double and string values are read by
 * key, and a string comes back without its quotes. An absent key gives null. Spaces and line
 * breaks after colons and commas, as in pretty-printed output, must not change the result.
 */
package com.zalberio.tools.maptiling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class UtilitiesTest
{
   @Test
   public void looksUpValuesInTheDescription()
   {
      String response = "{\"tileWidth\":256,\"coordSys\":\"epsg:3857\",\"maxY\":20037508.34}";
      assertEquals(256, Utilities.getIntValueFromResponse(response, "tileWidth"));
      assertEquals(20037508.34, Utilities.getDoubleValueFromResponse(response, "maxY"), 0);
      assertEquals("epsg:3857", Utilities.getStringValueFromResponse(response, "coordSys"));
      assertNull(Utilities.getValueStringFromResponse(response, "minX"));

      String formatted = "{\n  \"tileWidth\": 256,\n  \"coordSys\": \"epsg:3857\",\n  \"maxY\": 20037508.34\n}";
      assertEquals(256, Utilities.getIntValueFromResponse(formatted, "tileWidth"));
      assertEquals("epsg:3857", Utilities.getStringValueFromResponse(formatted, "coordSys"));
   }
}
