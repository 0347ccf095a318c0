/*
 * Command-line entry point that picks one of three jobs from the options given: print usage, write
 * a CSV list of tile addresses for a map, or request tiles from a map tiling service. Tiles can be
 * requested either from such a list or from levels plus an optional bounding rectangle. Each job
 * reads its settings from the parsed CommandLine, echoes them with the password masked, checks the
 * mandatory ones, then builds a TokenFallbackExecutor that carries token authentication and
 * optional no-cache headers. Tile requests flow from a producer through MapTilingExecutor into a
 * consumer and throughput reporter via ThreadedRequestRunner, while the file job walks the tile
 * grid itself. The executor is opened in try-with-resources, so it is closed when each job ends.
 */
package com.zalberio.tools.maptiling;

import com.zalberio.midev.security.oauth2.AuthTokenService;
import com.zalberio.midev.security.oauth2.TokenFallbackExecutor;
import com.zalberio.midev.util.DoubleRect;
import com.pb.midev.threading.IRequestProvider;
import com.pb.midev.threading.ThreadedRequestRunner;
import com.pb.midev.threading.http.HttpExecutor;
import com.pb.midev.threading.processor.ChainingResponseProcessor;
import com.pb.midev.threading.processor.ThroughputProcessor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public final class Launcher
{
    /**
     * Options are tested in a fixed order, so help wins over everything and a request file wins
     * over a format or image option. For example, -fileInput together with a format runs the file
     * job with that format, and with no recognised option the usage text is printed.
     */
    public static void main(String[] args) throws IOException, ParseException
    {
        CommandLine commandLine = CommandLineParser.parseArguments(args);
        
        if (commandLine.hasOption(CommandLineParser.HELP_OPTION.getOpt())) {
            displayOptions();
        }
        else if (commandLine.hasOption(CommandLineParser.REQUEST_FILE_OPTION.getOpt())) {
                invalidateFromFile(commandLine);
        }
        else if (commandLine.hasOption(CommandLineParser.FORMAT_OPTION.getOpt()) || commandLine.hasOption(CommandLineParser.IMAGE_OPTION.getOpt())) {
                invalidateDirectly(commandLine);
        } 
        else if (commandLine.hasOption(CommandLineParser.OUTPUT_FILE_OPTION.getOpt())) {
            generateFile(commandLine);        
        } 
        else {
            displayOptions();   
        }
    }
    
    /**
     * Prints three usage sections, one per job, each built from its own Options set so that shared
     * options such as the URL appear under every job they apply to. Width 132 and the auto-usage
     * flag make HelpFormatter also print a wrapped syntax line.
     */
    private static void displayOptions()
    {
        HelpFormatter helpFormatter = new HelpFormatter();
        Options options = new Options();
        
        options.addOption(CommandLineParser.URL_OPTION);
        options.addOption(CommandLineParser.OUTPUT_FILE_OPTION);
        options.addOption(CommandLineParser.MAP_OPTION);
        options.addOption(CommandLineParser.LEVEL_OPTION);
        options.addOption(CommandLineParser.MBR_OPTION);
        
        helpFormatter.printHelp(132, "java -jar midev-core-maptiling-tilebuilder-<version>.jar", "\nGenerate MapTiling Requests File:", options, null, true);
        
        
        
        options = new Options();
        
        options.addOption(CommandLineParser.URL_OPTION);
        options.addOption(CommandLineParser.REQUEST_FILE_OPTION);
        options.addOption(CommandLineParser.FORMAT_OPTION);
        options.addOption(CommandLineParser.THREADS_OPTION);
        options.addOption(CommandLineParser.OUTPUT_DIR_OPTION);
        options.addOption(CommandLineParser.CACHE_OPTION);
        options.addOption(CommandLineParser.USERNAME_OPTION);
        options.addOption(CommandLineParser.PASSWORD_OPTION);
        
        System.out.println();
        helpFormatter.printHelp(132, "java -jar midev-core-maptiling-tilebuilder-<version>.jar", "\nGenerate Tiles From File:", options, null, true);
        
        
        
        options = new Options();
        
        options.addOption(CommandLineParser.THREADS_OPTION);
        options.addOption(CommandLineParser.URL_OPTION);
        options.addOption(CommandLineParser.MAP_OPTION);
        options.addOption(CommandLineParser.LEVEL_OPTION);
        options.addOption(CommandLineParser.FORMAT_OPTION);
        options.addOption(CommandLineParser.MBR_OPTION);
        options.addOption(CommandLineParser.OUTPUT_DIR_OPTION);
        options.addOption(CommandLineParser.CACHE_OPTION);
        options.addOption(CommandLineParser.USERNAME_OPTION);
        options.addOption(CommandLineParser.PASSWORD_OPTION);
        
        System.out.println();
        helpFormatter.printHelp(132, "java -jar midev-core-maptiling-tilebuilder-<version>.jar", "\nGenerate Tiles Directly(not from file):", options, null, true);
    }
    
    /**
     * Requests every tile listed in a CSV file laid out as generateFile writes it. The format
     * option takes precedence over the image option and both default to png; threads default to 1
     * and caching to on.
     */
    private static void invalidateFromFile(CommandLine commandLine) throws IOException
    {        
        String strUrl = commandLine.getOptionValue(CommandLineParser.URL_OPTION.getOpt());
        String strRequestsFile = commandLine.getOptionValue(CommandLineParser.REQUEST_FILE_OPTION.getOpt());
        String strImage;
        if (commandLine.hasOption(CommandLineParser.FORMAT_OPTION.getOpt())) {
            strImage = commandLine.getOptionValue(CommandLineParser.FORMAT_OPTION.getOpt(), "png");
        }
        else {
            strImage = commandLine.getOptionValue(CommandLineParser.IMAGE_OPTION.getOpt(), "png");   
        }
        String strThreads = commandLine.getOptionValue(CommandLineParser.THREADS_OPTION.getOpt(), "1");
        String strOut = commandLine.getOptionValue(CommandLineParser.OUTPUT_DIR_OPTION.getOpt(), null);
        // Boolean.parseBoolean treats any text other than true, ignoring case, as false, so a
        // cache value such as no turns caching off and adds the no-cache header.
        boolean useCache = Boolean.parseBoolean(commandLine.getOptionValue(CommandLineParser.CACHE_OPTION.getOpt(), "true"));
        // Authorization stays off unless the option reads true, ignoring case.
        boolean authorize = Boolean.parseBoolean(commandLine.getOptionValue(CommandLineParser.AUTHORIZE_OPTION.getOpt(), "false"));
        String strUsername = commandLine.getOptionValue(CommandLineParser.USERNAME_OPTION.getOpt(), "");
        String strPassword = commandLine.getOptionValue(CommandLineParser.PASSWORD_OPTION.getOpt(), "");
                       
        System.out.println("Executing queries with the following settings:");
        System.out.println("  MapTiling URL         : " + strUrl);
        System.out.println("  Request File          : " + strRequestsFile);
        System.out.println("  # Threads             : " + strThreads);
        System.out.println("  Format                : " + strImage);
        System.out.println("  Directory Output Path : " + (strOut == null ? "<NOT SPECIFIED>" : strOut));
        System.out.println("  Use Cache             : " + useCache);
        System.out.println("  Username              : " + strUsername);
        System.out.println("  Password              : " + (StringUtils.isEmpty(strPassword) ? "" : "********"));
               
        // Settings are echoed before validation, so the printout shows what was received even when
        // a mandatory value is missing.
        if (StringUtils.isEmpty(strUrl)) {
            throw new RuntimeException("Mandatory parameter(s) are missing -url");
        }
        if (StringUtils.isEmpty(strRequestsFile)) {
            throw new RuntimeException("Mandatory parameter(s) are missing -fileInput");
        }
                
                
        // The whole file is read into memory with the platform default charset; it must hold at
        // least the header line, because the first element is removed next and an empty list would
        // throw IndexOutOfBoundsException.
        List<String> requests = FileUtils.readLines(new File(strRequestsFile), Charset.defaultCharset());
        // first line is the header row
        requests.remove(0);
        FileProducer producer = new FileProducer(requests.iterator()); 
        
        // The executor is shared by all tile requests and is closed when the block exits,
        // including when run throws.
        try (TokenFallbackExecutor tokenFallbackExecutor = getExecutor(strUrl,
            strUsername,
            strPassword,
            useCache,
            authorize)) {
                
            run(strUrl,
                strImage,        
                strOut,
                tokenFallbackExecutor,
                strThreads,
                producer);       
        }
    }
        
    /**
     * Requests every tile of the given levels for one map, building queries on the fly instead of
     * reading them from a file. With an MBR only tiles covering that rectangle are produced;
     * otherwise the map's full bounds are used.
     */
    private static void invalidateDirectly(CommandLine commandLine) throws MalformedURLException
    {
        String strThreads = commandLine.getOptionValue(CommandLineParser.THREADS_OPTION.getOpt(), "1");
        String strUrl = commandLine.getOptionValue(CommandLineParser.URL_OPTION.getOpt());
        String strMap = commandLine.getOptionValue(CommandLineParser.MAP_OPTION.getOpt());
        String strLevel = commandLine.getOptionValue(CommandLineParser.LEVEL_OPTION.getOpt());
        String strImage;
        if (commandLine.hasOption(CommandLineParser.FORMAT_OPTION.getOpt())) {
            strImage = commandLine.getOptionValue(CommandLineParser.FORMAT_OPTION.getOpt(), "png");
        }
        else {
            strImage = commandLine.getOptionValue(CommandLineParser.IMAGE_OPTION.getOpt(), "png");   
        }
        String strMBR = commandLine.getOptionValue(CommandLineParser.MBR_OPTION.getOpt(), null);
        String strOut = commandLine.getOptionValue(CommandLineParser.OUTPUT_DIR_OPTION.getOpt(), null);        
        boolean useCache = Boolean.parseBoolean(commandLine.getOptionValue(CommandLineParser.CACHE_OPTION.getOpt(), "true"));
        boolean authorize = Boolean.parseBoolean(commandLine.getOptionValue(CommandLineParser.AUTHORIZE_OPTION.getOpt(), "false"));
        String strUsername = commandLine.getOptionValue(CommandLineParser.USERNAME_OPTION.getOpt(), "");
        String strPassword = commandLine.getOptionValue(CommandLineParser.PASSWORD_OPTION.getOpt(), "");
                
      
        System.out.println("Invalidating Cache:");
        System.out.println("  MapTiling URL         : " + strUrl);
        System.out.println("  Map                   : " + strMap);
        System.out.println("  Level(s)              : " + strLevel);        
        System.out.println("  Threads               : " + strThreads);
        System.out.println("  Format                : " + strImage);      
        System.out.println("  MBR                   : " + (strMBR == null ? "<NOT SPECIFIED>" : strMBR));
        System.out.println("  Directory Output Path : " + (strOut == null ? "<NOT SPECIFIED>" : strOut));
        System.out.println("  Use Cache             : " + useCache);
        System.out.println("  Username              : " + strUsername);
        System.out.println("  Password              : " + (StringUtils.isEmpty(strPassword) ? "" : "********"));  
        
        if (StringUtils.isEmpty(strUrl)) {
            throw new RuntimeException("Mandatory parameter(s) are missing -url");
        }
        
        if (StringUtils.isEmpty(strMap)) {           
            throw new RuntimeException("Mandatory parameter(s) are missing -map");
        }             
                
        List<Integer> levels = CommandLineParser.parseLevelsFromParameters(strLevel);
              
        // The level factories are built inside the block because their constructors already call
        // the tile service with this executor to fetch the map's tile information.
        try (TokenFallbackExecutor tokenFallbackExecutor = getExecutor(strUrl,
            strUsername,
            strPassword,
            useCache,
            authorize)) {
       
            // Producer's constructor asks the factory for the first level's extent straight away,
            // so the parsed levels must not be empty and a service error surfaces here rather than
            // in run.
            Producer producer;
            if (strMBR != null) {
                
                DoubleRect mbr = CommandLineParser.parseMBR(strMBR);
                producer = new Producer(strMap, levels, new MBRLevelInfoFactory(strUrl, strMap, mbr, tokenFallbackExecutor));         
            }
            else {
                
                producer = new Producer(strMap, levels, new LevelInfoFactory(strUrl, strMap, tokenFallbackExecutor)); 
            }
          
            run(strUrl,
                strImage,        
                strOut,
                tokenFallbackExecutor,
                strThreads,
                producer);                 
        }
    }
    
    /**
     * Keeps only the protocol and authority (host, optional port and any user info) of the tiling
     * URL and appends the fixed security path, so the token service is reached on the same server
     * whatever path the tiling URL has.
     */
    private static String getTokenServiceUrl(URL mapTilingURL)
    {
        return mapTilingURL.getProtocol() + "://" + mapTilingURL.getAuthority() + "/security/rest/token";
    }
    
    /**
     * Token access and logout URLs both hang off the token service base built here, and a
     * cache-control no-cache header is added only when caching is turned off.
     */
    private static TokenFallbackExecutor getExecutor(String strUrl,
                                                     String strUsername,
                                                     String strPassword,
                                                     boolean useCache,
                                                     boolean authorize) throws MalformedURLException
    {
        String tokenServiceUrl = getTokenServiceUrl(new URL(strUrl));
        String authTokenUrl = tokenServiceUrl + "/access/0";
        String tokenLogoutUrl = tokenServiceUrl + "/logout";
        AuthTokenService authTokenService = new AuthTokenService(authTokenUrl, strUsername, strPassword, tokenLogoutUrl);            
        List<Header> headers = new ArrayList<Header>(2);
        if (!useCache) {
            headers.add(new BasicHeader("cache-control", "no-cache"));  
        }
        
        HttpExecutor httpExecutor = new HttpExecutor(false, true, headers);
        
        return new TokenFallbackExecutor(authTokenService, httpExecutor, authorize);     
    }
    
    /**
     * Writes the tile addresses of the chosen levels to a CSV file instead of requesting tiles,
     * for later use by the file job. It still connects to the service, since the level factories
     * need the map's tile information to turn bounds into column and row ranges.
     */
    private static void generateFile(CommandLine commandLine) throws FileNotFoundException, MalformedURLException
    {
        String strUrl = commandLine.getOptionValue(CommandLineParser.URL_OPTION.getOpt());
        String strFileOut = commandLine.getOptionValue(CommandLineParser.OUTPUT_FILE_OPTION.getOpt());
        String strMap = commandLine.getOptionValue(CommandLineParser.MAP_OPTION.getOpt());
        String strLevel = commandLine.getOptionValue(CommandLineParser.LEVEL_OPTION.getOpt());
        String strMBR = commandLine.getOptionValue(CommandLineParser.MBR_OPTION.getOpt());
        String strUsername = commandLine.getOptionValue(CommandLineParser.USERNAME_OPTION.getOpt(), "");
        String strPassword = commandLine.getOptionValue(CommandLineParser.PASSWORD_OPTION.getOpt(), "");
        boolean authorize = Boolean.parseBoolean(commandLine.getOptionValue(CommandLineParser.AUTHORIZE_OPTION.getOpt(), "false"));
                
        System.out.println("Generating File:");                
        System.out.println("  MapTiling URL     : " + strUrl);
        System.out.println("  File Output Path  : " + strFileOut);
        System.out.println("  Map               : " + strMap);
        System.out.println("  Level(s)          : " + strLevel);
        System.out.println("  MBR               : " + (strMBR == null ? "<NOT SPECIFIED>" : strMBR));
        System.out.println("  Username          : " + strUsername);
        System.out.println("  Password          : " + (StringUtils.isEmpty(strPassword) ? "" : "********"));  
        
        if (StringUtils.isEmpty(strUrl)) {
            throw new RuntimeException("Mandatory parameter(s) are missing -url");
        }
        
        if (StringUtils.isEmpty(strMap)) {           
            throw new RuntimeException("Mandatory parameter(s) are missing -map");
        }
        
        if (StringUtils.isEmpty(strFileOut)) {           
            throw new RuntimeException("Mandatory parameter(s) are missing -fileOutput");
        }        
        
        List<Integer> levels = CommandLineParser.parseLevelsFromParameters(strLevel);     

        // Caching is passed as false here, so every request from this executor, including the tile
        // information fetch, carries the no-cache header.
        try (TokenFallbackExecutor tokenFallbackExecutor = getExecutor(strUrl, strUsername, strPassword, false, authorize)) {
            
                ILevelInfoFactory levelInfoFactory;
                if (strMBR != null) {
                    DoubleRect mbr = CommandLineParser.parseMBR(strMBR);
                    levelInfoFactory = new MBRLevelInfoFactory(strUrl, strMap, mbr, tokenFallbackExecutor);
                }
                else {
                    levelInfoFactory = new LevelInfoFactory(strUrl, strMap, tokenFallbackExecutor);            
                }
                // FileOutputStream creates or truncates the output file, and this stream is closed
                // before the executor's block ends.
                try (PrintStream printStream = new PrintStream(new FileOutputStream(strFileOut))) {
                    
                    // This header row is the line invalidateFromFile discards before reading
                    // requests.
                    printStream.println("Map, Level, TileX, TileY");
                    for (Integer level : levels) {

                        LevelInfo levelInfo = levelInfoFactory.getLevelInfo(level);
                        // Columns form the outer loop and both bounds are inclusive, so for
                        // columns 0 to 1 and rows 0 to 2 the file lists (0,0), (0,1), (0,2), (1,0)
                        // and so on.
                        for (int col = levelInfo.getMinCol(); col <= levelInfo.getMaxCol(); ++col)
                            for (int row = levelInfo.getMinRow(); row <= levelInfo.getMaxRow(); ++row) {
                                printStream.println(strMap + ", " 
                                                    + levelInfo.getLevel() + ", " 
                                                    + col + ", " 
                                                    + row);
                            }
                    }           
                           
                }        
        }                      
    }
    
    /**
     * Turns the thread count text into an int, so a non-numeric value throws
     * NumberFormatException. It then wires the producer, the HTTP tile executor and a chain of
     * response processors into ThreadedRequestRunner with that maximum number of threads.
     */
    private static void run(String strUrl,
                            String strImage,        
                            String strOut,
                            TokenFallbackExecutor tokenFallbackExecutor,
                            String strThreads,
                            IRequestProvider<Query> producer) throws MalformedURLException                   
    {
        int maxThreads = Integer.parseInt(strThreads);
               
        MapTilingExecutor executor = new MapTilingExecutor(new URL(strUrl), strImage, tokenFallbackExecutor);
            
        // A missing output directory is handed to the consumer as null rather than as a File.
        Consumer consumer = new Consumer(strOut == null ? null : new File(strOut), strImage);
        // The throughput processor reports to System.out and is chained after the consumer.
        ThroughputProcessor<Response> throughputProcessor = new ThroughputProcessor<>(System.out);
        ChainingResponseProcessor<Response> responseProcessor = new ChainingResponseProcessor<>(consumer, throughputProcessor);      
      
        ThreadedRequestRunner.run(producer, executor, responseProcessor, maxThreads);
    }
}
