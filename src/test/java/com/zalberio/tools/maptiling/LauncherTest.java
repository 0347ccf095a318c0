/*
 * Drives Launcher.main end to end and checks the CSV files, tile directories, exceptions and
 * server log that each mode leaves behind. Two local tiling servers are started once for the whole
 * class: one is open and one demands sign-in. Both servers print one line per request into a
 * shared buffer, which is cleared before each test so log assertions see only that test's traffic.
 * The servers and their in-memory tile caches outlive each test, so a caching check has to warm
 * the cache itself.
 */
package com.zalberio.tools.maptiling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zalberio.midev.maptiling.MapTilingServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs each mode of the tool through Launcher.main against the stand-in tiling server.
 */
public class LauncherTest
{
    private static final String MAP = "NamedTiles/WorldTile";
    private static final ByteArrayOutputStream SERVER_LOG = new ByteArrayOutputStream();
    private static HttpServer s_server;
    private static HttpServer s_signInServer;

    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    @BeforeClass
    public static void startServers() throws IOException
    {
        PrintStream log = new PrintStream(SERVER_LOG, true);
        // Port 0 lets the system pick a free port, and a null username means this server asks for
        // no token.
        s_server = MapTilingServer.start(0, new File("stubs/maps.properties"), null, null, log);
        // Same maps, but every /maptiling request on this server needs a bearer token obtained
        // with these credentials.
        s_signInServer = MapTilingServer.start(0, new File("stubs/maps.properties"), "alice", "secret", log);
    }

    @AfterClass
    public static void stopServers()
    {
        s_server.stop(0);
        s_signInServer.stop(0);
    }

    @Before
    public void clearServerLog()
    {
        SERVER_LOG.reset();
    }

    @Test
    public void helpPrintsTheThreeUsageBlocks() throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            Launcher.main(new String[] {"-help"});
        }
        finally {
            // Restored in finally so that a failed run cannot leave System.out pointing at the
            // buffer for later tests.
            System.setOut(stdout);
        }
        String help = out.toString();
        assertTrue(help.contains("Generate MapTiling Requests File:"));
        assertTrue(help.contains("Generate Tiles From File:"));
        assertTrue(help.contains("Generate Tiles Directly(not from file):"));
    }

    @Test
    public void writesTheTilesOfTheFullBoundsAndOfAnMBR() throws Exception
    {
        File csv = new File(m_folder.getRoot(), "tiles.csv");
        // Without -mbr the whole bounds are listed: one tile at level 0, then the 2 x 2 block at
        // level 1, with TileY varying fastest.
        Launcher.main(new String[] {"-url", url(s_server), "-map", MAP, "-level", "0-1", "-fileOutput", csv.getPath()});
        assertEquals(Arrays.asList("Map, Level, TileX, TileY", MAP + ", 0, 0, 0", MAP + ", 1, 0, 0", MAP + ", 1, 0, 1",
            MAP + ", 1, 1, 0", MAP + ", 1, 1, 1"), Files.readAllLines(csv.toPath()));

        // The same path is written again, so the second run must replace the file rather than
        // append to it. The MBR must select only columns and rows 1 and 2 at level 2.
        Launcher.main(new String[] {"-url", url(s_server), "-map", MAP, "-level", "2", "-mbr", "-1,-1,1,1", "-fileOutput", csv.getPath()});
        assertEquals(Arrays.asList("Map, Level, TileX, TileY", MAP + ", 2, 1, 1", MAP + ", 2, 1, 2", MAP + ", 2, 2, 1",
            MAP + ", 2, 2, 2"), Files.readAllLines(csv.toPath()));

        // Tiles of 512 x 256 pixels: a row is half as high as a column is wide.
        Launcher.main(new String[] {"-url", url(s_server), "-map", "NamedTiles/WideTile", "-level", "0", "-fileOutput", csv.getPath()});
        assertEquals(Arrays.asList("Map, Level, TileX, TileY", "NamedTiles/WideTile, 0, 0, 0", "NamedTiles/WideTile, 0, 0, 1"),
            Files.readAllLines(csv.toPath()));
    }

    @Test
    public void savesTheTilesListedInAFile() throws Exception
    {
        File csv = m_folder.newFile("requests.csv");
        // Tile 5, 0 lies outside level 1's two columns, so the server answers 404 and the run must
        // skip it without failing. Files are laid out as level/TileY/TileX.png, so the row 1, 1, 0
        // becomes 1/0/1.png.
        Files.write(csv.toPath(), Arrays.asList("Map, Level, TileX, TileY", MAP + ", 1, 1, 0", MAP + ", 1, 5, 0"));
        File dir = new File(m_folder.getRoot(), "tiles");
        Launcher.main(new String[] {"-url", url(s_server), "-fileInput", csv.getPath(), "-dirOutput", dir.getPath()});
        assertEquals(Arrays.asList("1/0/1.png"), files(dir));
        // The saved bytes must decode as an image, here 256 pixels wide.
        assertEquals(256, ImageIO.read(new File(dir, "1/0/1.png")).getWidth());
    }

    @Test
    public void savesTheTilesOfAnMBRDirectly() throws Exception
    {
        File dir = new File(m_folder.getRoot(), "tiles");
        // With two worker threads, the same MBR as in the CSV test must give the same four tiles,
        // this time as files.
        Launcher.main(new String[] {"-url", url(s_server), "-map", MAP, "-level", "2", "-mbr", "-1,-1,1,1", "-format", "png",
            "-threads", "2", "-dirOutput", dir.getPath()});
        assertEquals(Arrays.asList("2/1/1.png", "2/1/2.png", "2/2/1.png", "2/2/2.png"), files(dir));
    }

    @Test
    public void signsInWhenTheServerAsksForIt() throws Exception
    {
        File dir = new File(m_folder.getRoot(), "tiles");
        // The first description request is refused with 401. After that the tool must get a token
        // and fetch all four level-1 tiles.
        Launcher.main(signInArgs(dir, "secret"));
        assertEquals(Arrays.asList("1/0/0.png", "1/0/1.png", "1/1/0.png", "1/1/1.png"), files(dir));
        assertTrue(serverLog().contains("description.json 401"));

        File wrongDir = new File(m_folder.getRoot(), "wrong");
        // With a bad password the token service answers 401. That must end the run with exactly
        // this message, before the output directory is made.
        RuntimeException e = assertThrows(RuntimeException.class, () -> Launcher.main(signInArgs(wrongDir, "wrong")));
        assertEquals("Server returned status code: 401", e.getMessage());
        assertFalse(wrongDir.exists());
    }

    @Test
    public void authorizeSendsTheTokenWithTheFirstRequest() throws Exception
    {
        String[] args = signInArgs(new File(m_folder.getRoot(), "tiles"), "secret");
        // -authorize true gets the token before the first request, so no request should be
        // refused.
        Launcher.main(Stream.concat(Arrays.stream(args), Stream.of("-authorize", "true")).toArray(String[]::new));
        assertTrue(serverLog().contains("tile.png 200"));
        assertFalse(serverLog().contains(" 401"));
    }

    @Test
    public void cacheFalseMakesEachTileAfresh() throws Exception
    {
        // With no output option the tiles are only requested. The first run fills the server's
        // cache, which lasts for the whole class.
        String[] args = {"-url", url(s_server), "-map", MAP, "-level", "1", "-format", "gif"};
        Launcher.main(args);
        SERVER_LOG.reset();
        Launcher.main(args);
        assertTrue(serverLog().contains("tile.gif 200 cached"));
        assertFalse(serverLog().contains("made"));

        SERVER_LOG.reset();
        Launcher.main(Stream.concat(Arrays.stream(args), Stream.of("-cache", "false")).toArray(String[]::new));
        // The server makes a tile afresh only when the request carries cache-control: no-cache. So
        // four made lines, one per level-1 tile, show that the header was sent each time. A split
        // with limit -1 keeps trailing empties, so length - 1 counts the occurrences.
        assertEquals(4, serverLog().split("tile.gif 200 made", -1).length - 1);
        assertFalse(serverLog().contains("cached"));
    }

    @Test
    public void mandatoryParametersAreChecked()
    {
        String csv = new File(m_folder.getRoot(), "tiles.csv").getPath();
        assertMissing("-url", "-map", MAP, "-fileOutput", csv);
        assertMissing("-map", "-url", url(s_server), "-fileOutput", csv);
        // -fileOutput is present but empty, and an empty value must count as missing.
        assertMissing("-fileOutput", "-url", url(s_server), "-map", MAP, "-fileOutput", "");
    }

    /**
     * Expects the launcher to throw with the missing option's name appended to the fixed message.
     */
    private static void assertMissing(String option, String... args)
    {
        RuntimeException e = assertThrows(RuntimeException.class, () -> Launcher.main(args));
        assertEquals("Mandatory parameter(s) are missing " + option, e.getMessage());
    }

    private static String[] signInArgs(File dir, String password)
    {
        return new String[] {"-url", url(s_signInServer), "-map", MAP, "-level", "1", "-format", "png", "-dirOutput", dir.getPath(),
            "-username", "alice", "-password", password};
    }

    private static String url(HttpServer server)
    {
        // The port is read back because the servers were bound to port 0.
        return "http://localhost:" + server.getAddress().getPort() + "/maptiling";
    }

    private static String serverLog()
    {
        // Decodes everything logged since the last reset.
        return new String(SERVER_LOG.toByteArray(), StandardCharsets.UTF_8);
    }

    private static List<String> files(File dir) throws IOException
    {
        // Files.walk throws when dir does not exist, which is why the failing sign-in case uses
        // exists() instead. Paths are made relative, use '/' on every platform and are sorted so
        // the lists compare exactly.
        try (Stream<Path> paths = Files.walk(dir.toPath())) {
            return paths.filter(Files::isRegularFile).map(path -> dir.toPath().relativize(path).toString().replace(File.separatorChar, '/'))
                .sorted().collect(Collectors.toList());
        }
    }
}
