/*
 * Checks the order in which Producer and FileProducer hand out tile queries, and that each returns
 * null once used up. With two levels, all of level 1 comes first, x varying fastest within each
 * row, then level 2. A cycle count repeats the whole level list. FileProducer yields its lines in
 * the order given, reading the second to fourth fields as level, x and y.
 */
package com.zalberio.tools.maptiling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pb.midev.threading.IRequestProvider;

import java.util.Arrays;

import org.junit.Test;

public class ProducerTest
{
   /**
    * Level 1 covers columns 0-1 and rows 0-1; level 2 only tile 3, 2.
    */
   private static final ILevelInfoFactory LEVELS = level -> level == 1 ? new LevelInfo(1, 0, 1, 0, 1) : new LevelInfo(2, 3, 3, 2, 2);

   @Test
   public void producesColumnsInnerLevelByLevelThenNull()
   {
      Producer producer = new Producer("map", Arrays.asList(1, 2), LEVELS);
      assertQueries(producer, "1:0:0", "1:1:0", "1:0:1", "1:1:1", "2:3:2");
   }

   @Test
   public void repeatsTheLevelsForEachCycle()
   {
      Producer producer = new Producer("map", Arrays.asList(2), LEVELS, 2);
      assertQueries(producer, "2:3:2", "2:3:2");
   }

   @Test
   public void readsTheLinesInOrderThenNull()
   {
      FileProducer producer = new FileProducer(Arrays.asList("map, 1, 0, 1", "map, 2, 3, 2").iterator());
      assertQueries(producer, "1:0:1", "2:3:2");
   }

   private static void assertQueries(IRequestProvider<Query> producer, String... expected)
   {
      for (String tile : expected) {
         Query query = producer.next();
         assertEquals("map", query.getMap());
         assertEquals(tile, query.getLevel() + ":" + query.getTilex() + ":" + query.getTiley());
      }
      // next() is called twice, so a used-up producer must stay exhausted rather than start again.
      assertNull(producer.next());
      assertNull(producer.next());
   }
}
