/*
 * Defines the tool's command-line options and turns their string values into typed data. A static
 * initializer builds each Option through the static OptionBuilder and registers all of them in
 * OPTIONS, which parseArguments hands with the raw arguments to a GnuParser. Values read from the
 * resulting CommandLine can then go to parseMBR, which yields a DoubleRect from four
 * comma-separated numbers, or to parseLevelsFromParameters, which expands level lists and ranges
 * into integers.
 */
package com.zalberio.tools.maptiling;

import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.logging.LoggerFactory;
import com.zalberio.midev.util.DoubleRect;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.Parser;

/**
 * Holds constants for and parses command-line arguments.
 */
public final class CommandLineParser
{

   private CommandLineParser()
   {
   }
   private static Logger LOG = LoggerFactory.getLogger(CommandLineParser.class);

   public static final Option URL_OPTION;
   public static final Option THREADS_OPTION;
   public static final Option MAP_OPTION;
   public static final Option IMAGE_OPTION;
   public static final Option FORMAT_OPTION;
   public static final Option MBR_OPTION;
   public static final Option LEVEL_OPTION;
   public static final Option OUTPUT_FILE_OPTION;
   public static final Option OUTPUT_DIR_OPTION;
   public static final Option REQUEST_FILE_OPTION;
   public static final Option CACHE_OPTION;
   public static final Option AUTHORIZE_OPTION;
   public static final Option USERNAME_OPTION;
   public static final Option PASSWORD_OPTION;
   public static final Option HELP_OPTION;
   public static final Options OPTIONS;

   /**
    * OptionBuilder keeps its settings in static state until create() consumes them, so each group
    * of withArgName, hasArg and withDescription must sit directly before the create call it
    * belongs to; interleaving groups would attach one option's argument name or description to
    * another.
    */
   static
   {
      OptionBuilder.withArgName("url");
      OptionBuilder.hasArg();
      OptionBuilder.withDescription("Specifies the URL to the Map Tile Server.");
      URL_OPTION = OptionBuilder.create("url");

      OptionBuilder.withArgName("threads");
      OptionBuilder.hasArg();
      OptionBuilder.withDescription("Number of threads to use.");
      THREADS_OPTION = OptionBuilder.create("threads");

      OptionBuilder.withArgName("map");
      OptionBuilder.hasArg();
      OptionBuilder.withDescription("Named tile resource used to create tile(s)( e.g. NamedTiles/WorldTile).");
      MAP_OPTION = OptionBuilder.create("map");

      OptionBuilder.withArgName("image");
      OptionBuilder.hasArg();
      OptionBuilder.withDescription("Image type of tiles (e.g. 'png').");
      IMAGE_OPTION = OptionBuilder.create("image");

      OptionBuilder.withArgName("format");
      OptionBuilder.hasArg();
      OptionBuilder.withDescription("Format of tiles (e.g. 'png' or 'mvt').");
      FORMAT_OPTION = OptionBuilder.create("format");

      OptionBuilder.withArgName("mbr");
      OptionBuilder.hasArg();
      OptionBuilder.withDescription("Minimum Bounding Rectangle(MBR) to be used to generate tiles.");
      MBR_OPTION = OptionBuilder.create("mbr");

      OptionBuilder.withArgName("level");
      OptionBuilder.hasArg();
      OptionBuilder.withDescription("Level(s) to generate tiles for(e.g. comma separated 1,2,6 or range 1-10).");
      LEVEL_OPTION = OptionBuilder.create("level");

      OptionBuilder.withArgName("fileOutput");
      OptionBuilder.hasArg();
      OptionBuilder.withDescription("Path to the file the generated requests will be saved to.");
      OUTPUT_FILE_OPTION = OptionBuilder.create("fileOutput");

      OptionBuilder.withArgName("dirOutput");
      OptionBuilder.hasArg();
      OptionBuilder.withDescription("Path to the directory the generated tiles will be saved to.");
      OUTPUT_DIR_OPTION = OptionBuilder.create("dirOutput");

      OptionBuilder.withArgName("fileInput");
      OptionBuilder.hasArg();
      OptionBuilder.withDescription("Path to the file to read requests from.");
      REQUEST_FILE_OPTION = OptionBuilder.create("fileInput");

      OptionBuilder.withArgName("cache");
      OptionBuilder.hasArg();
      OptionBuilder.withDescription("Specifies if the cache should be used. The default value is true(use the cache to get the tiles).");
      CACHE_OPTION = OptionBuilder.create("cache");

      OptionBuilder.withArgName("authorize");
      OptionBuilder.hasArg();
      OptionBuilder.withDescription("Specifies if the Authorization header should be set. The default value is false.");
      AUTHORIZE_OPTION = OptionBuilder.create("authorize");

      OptionBuilder.withArgName("username");
      OptionBuilder.hasArg();
      OptionBuilder.withDescription("Username");
      USERNAME_OPTION = OptionBuilder.create("username");

      OptionBuilder.withArgName("password");
      OptionBuilder.hasArg();
      OptionBuilder.withDescription("Password");
      PASSWORD_OPTION = OptionBuilder.create("password");

      // Created with no preceding builder calls, so -help takes no argument and has no
      // description.
      HELP_OPTION = OptionBuilder.create("help");

      // Only options registered here are known to the parser; one left out is reported as
      // unrecognized when parsing.
      OPTIONS = new Options();

      OPTIONS.addOption(URL_OPTION);
      OPTIONS.addOption(THREADS_OPTION);
      OPTIONS.addOption(MAP_OPTION);
      OPTIONS.addOption(LEVEL_OPTION);
      OPTIONS.addOption(IMAGE_OPTION);
      OPTIONS.addOption(FORMAT_OPTION);
      OPTIONS.addOption(MBR_OPTION);
      OPTIONS.addOption(OUTPUT_FILE_OPTION);
      OPTIONS.addOption(OUTPUT_DIR_OPTION);
      OPTIONS.addOption(REQUEST_FILE_OPTION);
      OPTIONS.addOption(CACHE_OPTION);
      OPTIONS.addOption(AUTHORIZE_OPTION);
      OPTIONS.addOption(USERNAME_OPTION);
      OPTIONS.addOption(PASSWORD_OPTION);
      OPTIONS.addOption(HELP_OPTION);
   }

   /**
    * A ParseException from commons-cli, such as for an unknown option or a missing argument value,
    * propagates to the caller.
    */
   public static CommandLine parseArguments(String[] args) throws ParseException
   {
      return parseArguments(OPTIONS, args);
   }

   /**
    * A new GnuParser is made on each call, so no parser state is shared between calls.
    */
   public static CommandLine parseArguments(Options options, String[] args) throws ParseException
   {
      //Create the command line parser
      Parser parser = new GnuParser();
      return parser.parse(options, args);
   }

   /**
    * @param strMBR string containing minX,minY,maxX,maxY values separated by comma
    */
   public static DoubleRect parseMBR(String strMBR)
   {
      // Splits on commas and trims each part, so "-10, 20.5, 30, 40" passes -10, 20.5, 30 and 40
      // in that order to the DoubleRect constructor. Fewer than four parts throws
      // ArrayIndexOutOfBoundsException, parts after the fourth are ignored and a non-numeric part
      // throws NumberFormatException.
      String[] strings = strMBR.split(",");
      return new DoubleRect(Double.parseDouble(strings[0].trim()), Double.parseDouble(strings[1].trim()),
         Double.parseDouble(strings[2].trim()), Double.parseDouble(strings[3].trim()));
   }

   public static List<Integer> parseLevelsFromParameters(String param)
   {
      // With a comma, each item may be a single level or a range, so "1,3-5,8" yields [1, 3, 4, 5,
      // 8]; without one, the whole string is one level or one range, so "2-4" yields [2, 3, 4].
      if (param.contains(","))
         return parseCommaSeparatedLevels(param);
      else
         return parseSingleRangeLevels(param);
   }

   private static List<Integer> parseCommaSeparatedLevels(String param)
   {
      // String.split drops trailing empty strings, so "1,2," yields [1, 2], but an empty middle
      // item as in "1,,2" reaches parseInt and throws NumberFormatException. Results are neither
      // sorted nor deduplicated: "3,1-3" yields [3, 1, 2, 3].
      String[] items = param.split(",");
      List<Integer> result = new ArrayList<>(items.length);
      for (String s : items)
      {
         result.addAll(parseSingleRangeLevels(s));
      }
      return result;
   }

   private static List<Integer> parseSingleRangeLevels(String param)
   {
      List<Integer> result = new ArrayList<>();
      // The first hyphen separates start from end, so a leading minus sign is read as the
      // separator and "-3" fails with NumberFormatException on the empty start.
      int index = param.indexOf('-');
      if (index != -1)
      {
         int from = Integer.parseInt(param.substring(0, index).trim());
         int to = Integer.parseInt(param.substring(index + 1).trim());
         // Both ends are inclusive, so "4-4" yields [4], while a reversed range such as "5-3"
         // throws instead of giving an empty list.
         if (from > to)
         {
            throw new IllegalArgumentException("Start of the range greater than end : " + from + ">" + to);
         }
         for (int i = from; i <= to; i++)
         {
            result.add(i);
         }
      }
      else
      {
         // A plain number becomes a one-element list; non-numeric text throws
         // NumberFormatException.
         result.add(Integer.parseInt(param.trim()));
      }
      return result;
   }
}
