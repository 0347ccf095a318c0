/*
 * Handles each server response: failures are logged with their status, message and query, and
 * successful tile data is written to disk when an output directory was given. Files land at
 * dir/level/tiley/tilex plus the image extension, and created row directories are remembered so
 * each is made once.
 */
package com.zalberio.tools.maptiling;

import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.logging.LoggerFactory;
import com.pb.midev.threading.processor.AbstractResponseProcessor;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * Consumer that logs failed requests.<br/>
 * Also if an output directory is set, the tile images returned by the server will be saved in that directory.
 */
public final class Consumer extends AbstractResponseProcessor<Response>
{
   private static final Logger LOG = LoggerFactory.getLogger(Consumer.class);
   private final Map<String, Path> m_dirMap;
   private final String m_baseDir;
   private final Path m_dir;
   private final String m_imageExtension;

   public Consumer(File dir, String image)
   {
      if (dir != null)
      {
         dir.mkdirs();
         m_dir = dir.toPath();
         m_baseDir = m_dir.toFile().getAbsolutePath();
         m_dirMap = new HashMap<>();
      }
      else
      {
         m_dir = null;
         m_baseDir = null;
         m_dirMap = null;
      }

      m_imageExtension = "." + image;
   }

   @Override
   public void process(Response response)
   {
      // Any status other than 200 counts as failure and its data is not written; with no output
      // directory, successful responses are not stored at all.
      if (response.getStatus() != 200)
      {
         Query query = response.getRequest();
         LOG.error("Query returned status " + response.getStatus() + ". Response message: " + response.getResponseMessage() + ". "
            + query);
      }
      else if (m_dir != null)
      {
         Query query = response.getRequest();
         // For level 3, tiley 7, tilex 12 and image "png", the file is dir/3/7/12.png; the map
         // lookup means mkdirs runs only for the first tile of each level and row.
         String dirKey = m_baseDir + query.getLevel() + File.separator + query.getTiley();
         Path tileDir = m_dirMap.get(dirKey);
         if (tileDir == null)
         {
            tileDir = m_dir.resolve(query.getLevel() + File.separator + query.getTiley());
            tileDir.toFile().mkdirs();
            m_dirMap.put(dirKey, tileDir);
         }
         try
         {
            Path imageFile = tileDir.resolve(query.getTilex() + m_imageExtension);
            Files.write(imageFile, response.getData());
         }
         catch (IOException e)
         {
            // process declares no checked exceptions, so write failures are rethrown unchecked.
            throw new UncheckedIOException(e);
         }
      }
   }
}
