/*
 * Checks that levels parse from comma lists and inclusive dash ranges, in any mix, that a
 * descending range such as 5-3 throws IllegalArgumentException, and that an MBR string is read as
 * minX, minY, maxX, maxY.
 */
package com.zalberio.tools.maptiling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.zalberio.midev.util.DoubleRect;

import java.util.Arrays;

import org.junit.Test;

public class CommandLineParserTest
{
   @Test
   public void parsesLevelListsAndRanges()
   {
      assertEquals(Arrays.asList(1, 2, 6), CommandLineParser.parseLevelsFromParameters("1,2,6"));
      assertEquals(Arrays.asList(1, 2, 3), CommandLineParser.parseLevelsFromParameters("1-3"));
      assertEquals(Arrays.asList(1, 3, 4, 5), CommandLineParser.parseLevelsFromParameters("1,3-5"));
      assertThrows(IllegalArgumentException.class, () -> CommandLineParser.parseLevelsFromParameters("5-3"));
   }

   @Test
   public void parsesMBR()
   {
      // Uneven spacing after the commas must be tolerated.
      DoubleRect mbr = CommandLineParser.parseMBR("-10, 20, 30,40");
      assertEquals(-10, mbr.getMinX(), 0);
      assertEquals(20, mbr.getMinY(), 0);
      assertEquals(30, mbr.getMaxX(), 0);
      assertEquals(40, mbr.getMaxY(), 0);
   }
}
