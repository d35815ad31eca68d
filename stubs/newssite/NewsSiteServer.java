package newssite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the news site's WordPress REST API (the site can't be had here). It serves the
 * posts of a JSON data file, an object whose keys are the language paths ("" for English, "hausa",
 * "igbo", ...) and whose values are arrays of posts in the WordPress v2 shape:
 * <pre>
 * GET [/lang]/wp-json/wp/v2/posts?_embed[&offset=N]&per_page=N[&categories=ID]   newest first
 * GET [/lang]/wp-json/wp/v2/posts/{id}?_embed                                      404 if none
 * GET /wp-content/...                                                              a featured image
 * </pre>
 * A category id is read as WordPress reads it, by its absolute value. The file is read on each
 * request, so a change to it shows at once. The app reaches it through
 * the system property von.site (see VolleyClient). Run: java newssite.NewsSiteServer data.json [port]
 */
public class NewsSiteServer {

    /**
     * The id group allows a minus sign, so posts/-5 reaches the lookup and gets
     * rest_post_invalid_id. WordPress's route takes digits only and answers such a path with
     * rest_no_route.
     */
    private static final Pattern POSTS = Pattern.compile("^(?:/([a-z]+))?/wp-json/wp/v2/posts(?:/(-?\\d+))?/?$");

    private final HttpServer server;
    private final File data;

    public NewsSiteServer(File data, int port) throws Exception {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** The posts by language path, newest first, read from the data file on each request. */
    private Map<String, List<JSONObject>> load() throws Exception {
        JSONObject languages = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
        Map<String, List<JSONObject>> postsByLanguage = new HashMap<>();
        for (java.util.Iterator<String> keys = languages.keys(); keys.hasNext(); ) {
            String language = keys.next();
            JSONArray array = languages.getJSONArray(language);
            List<JSONObject> posts = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                posts.add(array.getJSONObject(i));
            }
            // newest first, as WordPress orders posts by default
            Collections.sort(posts, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return b.optString("date").compareTo(a.optString("date"));
                }
            });
            postsByLanguage.put(language, posts);
        }
        return postsByLanguage;
    }

    /** Whether a post names this path as its featured image. */
    private static boolean isImage(Map<String, List<JSONObject>> postsByLanguage, String path) {
        for (List<JSONObject> posts : postsByLanguage.values()) {
            for (JSONObject post : posts) {
                String image = imageOf(post);
                if (image != null && URI.create(image).getPath().equals(path)) {
                    return true;
                }
            }
        }
        return false;
    }

    public NewsSiteServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The address to give the app as von.site. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static String imageOf(JSONObject post) {
        JSONObject embedded = post.optJSONObject("_embedded");
        JSONArray media = embedded == null ? null : embedded.optJSONArray("wp:featuredmedia");
        JSONObject first = media == null ? null : media.optJSONObject(0);
        return first == null ? null : first.optString("source_url", null);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, List<JSONObject>> postsByLanguage = load();
            URI uri = exchange.getRequestURI();
            Matcher matcher = POSTS.matcher(uri.getPath());
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "application/json", error("rest_no_route", "Method not allowed"));
            } else if (matcher.matches()) {
                List<JSONObject> posts = postsByLanguage.get(matcher.group(1) == null ? "" : matcher.group(1));
                if (posts == null) {
                    send(exchange, 404, "application/json", error("rest_no_route", "No route was found"));
                } else if (matcher.group(2) != null) {
                    JSONObject post = find(posts, Integer.parseInt(matcher.group(2)));
                    if (post == null) {
                        send(exchange, 404, "application/json", error("rest_post_invalid_id", "Invalid post ID."));
                    } else {
                        // The _embed parameter is ignored here and in the list: a post is sent as
                        // stored in the data file, so it has _embedded only if the file gives it.
                        // WordPress builds that part only when _embed is asked for.
                        send(exchange, 200, "application/json", post.toString().getBytes(StandardCharsets.UTF_8));
                    }
                } else {
                    // Unlike WordPress, the list comes without the X-WP-Total and X-WP-TotalPages
                    // headers, so a client cannot learn the number of posts or pages from them.
                    send(exchange, 200, "application/json", list(posts, query(uri.getRawQuery())).toString().getBytes(StandardCharsets.UTF_8));
                }
            } else if (isImage(postsByLanguage, uri.getPath())) {
                // Any path that a post names as its featured image gets a generated 64x48 PNG of
                // one colour, derived from the path's hash. WordPress would serve the stored file
                // instead.
                send(exchange, 200, "image/png", png(0x336699 ^ uri.getPath().hashCode() & 0xFFFFFF));
            } else {
                send(exchange, 404, "application/json", error("rest_no_route", "No route was found"));
            }
        } catch (NumberFormatException e) {
            send(exchange, 400, "application/json", error("rest_invalid_param", e.getMessage()));
        } catch (Exception e) {
            send(exchange, 500, "application/json", error("internal_server_error", String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    private static JSONObject find(List<JSONObject> posts, int id) {
        for (JSONObject post : posts) {
            if (post.optInt("id") == id) {
                return post;
            }
        }
        return null;
    }

    private static JSONArray list(List<JSONObject> posts, Map<String, String> query) {
        int offset = query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : 0;
        // per_page has no upper bound here, while WordPress answers a per_page above 100 with a
        // 400 rest_invalid_param error.
        int perPage = query.containsKey("per_page") ? Integer.parseInt(query.get("per_page")) : 10;
        Integer category = query.containsKey("categories") ? Math.abs(Integer.parseInt(query.get("categories"))) : null;
        JSONArray result = new JSONArray();
        int skipped = 0;
        for (JSONObject post : posts) {
            if (result.length() >= perPage) {
                break;
            }
            if (category != null && !inCategory(post, category)) {
                continue;
            }
            if (skipped++ < offset) {
                continue;
            }
            result.put(post);
        }
        return result;
    }

    private static boolean inCategory(JSONObject post, int category) {
        JSONArray categories = post.optJSONArray("categories");
        for (int i = 0; categories != null && i < categories.length(); i++) {
            if (categories.optInt(i) == category) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
        }
        return query;
    }

    /**
     * WordPress error bodies also hold a data object with the status. These hold only the code and
     * message.
     */
    private static byte[] error(String code, String message) {
        return ("{\"code\":\"" + code + "\",\"message\":\"" + message + "\"}").getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A 64x48 image of one colour. */
    private static byte[] png(int rgb) throws IOException {
        int width = 64, height = 48;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                raw.write(rgb >> 16 & 0xFF);
                raw.write(rgb >> 8 & 0xFF);
                raw.write(rgb & 0xFF);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buffer = new byte[raw.size() + 64];
        byte[] compressed = java.util.Arrays.copyOf(buffer, deflater.deflate(buffer));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) width, 0, 0, 0, (byte) height, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", compressed);
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[]{(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length});
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        long value = crc.getValue();
        out.write(new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value});
    }

    public static void main(String[] args) throws Exception {
        NewsSiteServer server = new NewsSiteServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080).start();
        System.out.println("News site stand-in at " + server.address());
    }
}
