package com.zalberio.tools.maptiling;

import com.pb.midev.threading.IRequestProvider;

import java.util.Iterator;

/**
 * Producer of {@link Query}s read from lines of comma-separated values.
 * <p>
 * Every query returned by the next() call represents one request for a single tile image.
 */
public final class FileProducer implements IRequestProvider<Query>
{
   private final Iterator<String> m_requestsIterator;
   private Query m_nextQuery;

   /**
    * Reads one query ahead so that next() can return the already-parsed query and have the
    * following one ready.
    */
   public FileProducer(Iterator<String> requestsIterator)
   {
      m_requestsIterator = requestsIterator;
      m_nextQuery = requestsIterator.hasNext() ? createNextQuery() : null;
   }

   @Override
   public Query next()
   {
      // After the input is used up this returns null, and each later call also returns null.
      Query nextQuery = m_nextQuery;
      if (m_requestsIterator.hasNext())
      {
         m_nextQuery = createNextQuery();
      }
      else
      {
         m_nextQuery = null;
      }
      return nextQuery;
   }

   public void close()
   {
      // nothing to do
   }

   private Query createNextQuery()
   {
      String query = m_requestsIterator.next();
      // Each line needs at least four comma-separated fields: a trimmed string followed by three
      // integers. A shorter line or a non-integer field throws while the producer is being built
      // or while next() is running.
      String[] parameters = query.split(",");
      return new Query(parameters[0].trim(), Integer.parseInt(parameters[1].trim()), Integer.parseInt(parameters[2].trim()),
         Integer.parseInt(parameters[3].trim()));
   }
}
