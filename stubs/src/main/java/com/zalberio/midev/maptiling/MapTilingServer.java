// Stand-in for the map tiling web service and its token service, on localhost, for trying and testing the tool.
// Usage: MapTilingServer <port> <settings file> [username password]
// It serves <base>/<map>/description.json and <base>/<map>/<level>/<x>:<y>/tile.<format> under /maptiling,
// keeps the tiles it made in memory unless a request says "cache-control: no-cache", and, when started with a
// username and password, asks for a bearer token from /security/rest/token/access/<n>.
package com.zalberio.midev.maptiling;

import com.pb.lisdk.maptiling.ITileCoordinate;
import com.pb.lisdk.maptiling.ITileGrid;
import com.pb.lisdk.maptiling.TileGridBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalberio.midev.coordsys.factory.CoordSysFactory;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.Point;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class MapTilingServer
{
    private static final String BASE = "/maptiling/";
    private static final String TOKEN_BASE = "/security/rest/token/";
    private static final Pattern TILE = Pattern.compile("(.+)/(\\d+)/(\\d+):(\\d+)/tile\\.(\\w+)");

    private final Map<String, String[]> m_maps = new ConcurrentHashMap<>();
    private final Map<String, byte[]> m_tiles = new ConcurrentHashMap<>();
    private final Set<String> m_tokens = ConcurrentHashMap.newKeySet();
    private final String m_credentials;
    private final PrintStream m_log;

    private MapTilingServer(File settings, String username, String password, PrintStream log) throws IOException
    {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(settings)) {
            properties.load(in);
        }
        for (String map : properties.stringPropertyNames()) {
            m_maps.put(map, properties.getProperty(map).split("\\s*,\\s*"));
        }
        m_credentials = username == null ? null
            : Base64.getEncoder().encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
        m_log = log;
    }

    public static void main(String[] args) throws IOException
    {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]), args.length > 3 ? args[2] : null,
            args.length > 3 ? args[3] : null, System.out);
        System.out.println("Serving on http://localhost:" + server.getAddress().getPort() + "/maptiling");
    }

    /**
     * @param username null when no sign-in is asked for
     */
    public static HttpServer start(int port, File settings, String username, String password, PrintStream log) throws IOException
    {
        MapTilingServer service = new MapTilingServer(settings, username, password, log);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                service.handle(exchange);
            }
            finally {
                exchange.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String bearer = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
        if (path.startsWith(TOKEN_BASE + "access/")) {
            if (m_credentials != null && ("Basic " + m_credentials).equals(authorization)) {
                String token = UUID.randomUUID().toString();
                m_tokens.add(token);
                answer(exchange, path, 200, ("{\"access_token\":\"" + token + "\",\"token_type\":\"bearer\"}").getBytes(StandardCharsets.UTF_8),
                    "application/json", "");
            }
            else {
                answer(exchange, path, 401);
            }
        }
        else if (path.equals(TOKEN_BASE + "logout")) {
            answer(exchange, path, bearer != null && m_tokens.remove(bearer) ? 200 : 401);
        }
        else if (!path.startsWith(BASE)) {
            answer(exchange, path, 404);
        }
        else if (m_credentials != null && (bearer == null || !m_tokens.contains(bearer))) {
            answer(exchange, path, 401);
        }
        else if (path.endsWith("/description.json")) {
            String[] map = m_maps.get(path.substring(BASE.length(), path.length() - "/description.json".length()));
            if (map == null) {
                answer(exchange, path, 404);
            }
            else {
                answer(exchange, path, 200, ("{\"coordSys\":\"" + map[0] + "\",\"minX\":" + map[1] + ",\"minY\":" + map[2]
                    + ",\"maxX\":" + map[3] + ",\"maxY\":" + map[4] + ",\"minimumLevel\":" + map[5] + ",\"maximumLevel\":" + map[6]
                    + ",\"tileWidth\":" + map[7] + ",\"tileHeight\":" + map[8] + "}").getBytes(StandardCharsets.UTF_8), "application/json", "");
            }
        }
        else {
            tile(exchange, path);
        }
    }

    private void tile(HttpExchange exchange, String path) throws IOException
    {
        Matcher matcher = TILE.matcher(path.substring(BASE.length()));
        String[] map = matcher.matches() ? m_maps.get(matcher.group(1)) : null;
        if (map == null || !inGrid(map, Integer.parseInt(matcher.group(2)), Integer.parseInt(matcher.group(3)),
            Integer.parseInt(matcher.group(4)))) {
            answer(exchange, path, 404);
            return;
        }
        String format = matcher.group(5);
        boolean noCache = "no-cache".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("cache-control"));
        byte[] tile = noCache ? null : m_tiles.get(path);
        String how = "cached";
        if (tile == null) {
            tile = makeTile(format, Integer.parseInt(map[7]), Integer.parseInt(map[8]));
            if (tile == null) {
                answer(exchange, path, 400);
                return;
            }
            m_tiles.put(path, tile);
            how = "made";
        }
        answer(exchange, path, 200, tile, "mvt".equals(format) ? "application/vnd.mapbox-vector-tile" : "image/" + format, " " + how);
    }

    /**
     * A tile is in the grid when the grid puts the tile's centre back in that tile.
     */
    private static boolean inGrid(String[] map, int level, int x, int y)
    {
        double minX = Double.parseDouble(map[1]);
        double maxX = Double.parseDouble(map[3]);
        double maxY = Double.parseDouble(map[4]);
        SpatialInfo spatialInfo = new SpatialInfo(CoordSysFactory.getDefaultCoordSysFactory().getCoordSys(map[0]));
        ITileGrid grid = TileGridBuilder.customGrid(new Envelope(minX, Double.parseDouble(map[2]), maxX, maxY, spatialInfo))
            .withTileWidth(Integer.parseInt(map[7])).withTileHeight(Integer.parseInt(map[8]))
            .withLevels(Integer.parseInt(map[5]), Integer.parseInt(map[6])).build();
        double side = (maxX - minX) / Math.pow(2, level);
        double rowHeight = side * Integer.parseInt(map[8]) / Integer.parseInt(map[7]);
        try {
            ITileCoordinate tile = grid.tileForPoint(new Point(spatialInfo, new DirectPosition(minX + (x + 0.5) * side,
                maxY - (y + 0.5) * rowHeight)), level);
            return tile.getColumn() == x && tile.getRow() == y;
        }
        catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * @return a blank tile in the format, an empty one for mvt, or null for a format ImageIO can't write
     */
    private static byte[] makeTile(String format, int width, int height) throws IOException
    {
        if ("mvt".equals(format)) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        return ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), format, out) ? out.toByteArray() : null;
    }

    private void answer(HttpExchange exchange, String path, int status) throws IOException
    {
        answer(exchange, path, status, new byte[0], "text/plain", "");
    }

    /**
     * Sends the answer and prints one line for it: method, path, status and the note.
     */
    private void answer(HttpExchange exchange, String path, int status, byte[] body, String type, String note) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        m_log.println(exchange.getRequestMethod() + " " + path + " " + status + note);
    }
}
