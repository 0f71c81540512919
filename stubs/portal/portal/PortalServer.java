/*
 * Stand-in for the news portal server that the app calls at https://portal.example/app/*.php (its
 * images and uploaded files also over HTTP), and for its device API at
 * https://api.example/app/userdetail.php; neither can be had here. It listens on
 * 127.0.0.1, port 80 for HTTP and 443 for HTTPS (the host names reach it through the hosts file
 * stubs/hosts; the HTTPS side uses the key store that the build makes, given as
 * javax.net.ssl.trustStore). Every answer is computed from the request and the seed data in
 * stubs/portal-data (categories, posts and their images); users, device registrations and
 * uploaded posts are kept in memory.
 */
package portal;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the portal by building one instance in start(), which binds an HTTP and an HTTPS server
 * whose "/app/" contexts both call handle. handle answers 503 while down is set; otherwise it
 * serves "/app/images/" from the data folder and "/app/uploads/" from the in-memory files map. Any
 * other path has its body parsed by Form.read, URL-encoded or multipart, and goes by its last path
 * segment to one endpoint method, whose map Gson turns into the JSON answer; an unknown name gives
 * 404 and a RuntimeException gives 500. The list endpoints draw from newestFirst, which puts
 * uploads (latest first) ahead of seed posts sorted by date descending, and page that order ten at
 * a time from the "limit" field. login creates users keyed by e-mail, and upload accepts only a
 * user id that login created, storing the file under "upload-" plus the new post id so later lists
 * link to it.
 */
public final class PortalServer {
    private static final String PORTAL = "http://portal.example/app/";
    private static final int PAGE = 10;
    private static PortalServer instance;

    /** Users by e-mail, created on their first login. */
    public final Map<String, User> users = new ConcurrentHashMap<>();
    /** Registered devices by push token. */
    public final Map<String, Device> devices = new ConcurrentHashMap<>();
    /** Uploaded posts, oldest first. */
    public final List<Post> uploads = Collections.synchronizedList(new ArrayList<>());
    /** While set, every request is answered 503, as a portal that is down answers. */
    public volatile boolean down;

    private final Path dataDir;
    private final Seed seed;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();

    public static final class Category {
        String id;
        String name;
    }

    public static final class Post {
        public String id;
        public String category;
        public String date;
        public String title;
        public String content;
        public String image;
        public String video;
        public String videoType;
    }

    private static final class Seed {
        List<Category> categories;
        List<Post> posts;
        String uploadImage;
    }

    public static final class User {
        public final String id;
        public final String name;
        public final String email;
        public final String phone;

        User(String id, String name, String email, String phone) {
            this.id = id;
            this.name = name;
            this.email = email;
            this.phone = phone;
        }
    }

    public static final class Device {
        public final String lat;
        public final String lng;
        public final String address;

        Device(String lat, String lng, String address) {
            this.lat = lat;
            this.lng = lng;
            this.address = address;
        }
    }

    private PortalServer(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        try (InputStreamReader reader = new InputStreamReader(
                Files.newInputStream(dataDir.resolve("seed.json")), StandardCharsets.UTF_8)) {
            seed = gson.fromJson(reader, Seed.class);
        }
    }

    /** Starts the stand-in once for this JVM, with the data folder from -Dportal.data. */
    public static synchronized PortalServer start() throws Exception {
        if (instance == null) {
            PortalServer server = new PortalServer(Paths.get(System.getProperty("portal.data", "stubs/portal-data")));
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            http.createContext("/app/", server::handle);
            http.start();
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/app/", server::handle);
            https.start();
            instance = server;
        }
        return instance;
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (down) {
                send(exchange, 503, new byte[0], "text/plain");
                return;
            }
            String path = exchange.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (path.startsWith("/app/images/")) {
                Path file = dataDir.resolve("images").resolve(name);
                byte[] image = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
                send(exchange, image == null ? 404 : 200, image == null ? new byte[0] : image, "image/png");
                return;
            }
            if (path.startsWith("/app/uploads/")) {
                byte[] data = files.get(name);
                send(exchange, data == null ? 404 : 200, data == null ? new byte[0] : data, "application/octet-stream");
                return;
            }
            Form form = Form.read(exchange);
            Map<String, Object> answer;
            switch (name) {
                case "category_list.php": answer = categoryList(); break;
                case "news_list.php": answer = newsList(form); break;
                case "newslistbycategory.php": answer = newsByCategory(form); break;
                case "news_list_by_categories.php": answer = homeList(); break;
                case "news_description_list.php": answer = description(form); break;
                case "video_list.php": answer = videoList(form); break;
                case "login.php": answer = login(form); break;
                case "upload_post.php": answer = upload(form); break;
                case "userdetail.php": answer = registerDevice(form); break;
                default:
                    send(exchange, 404, new byte[0], "text/plain");
                    return;
            }
            send(exchange, 200, gson.toJson(answer).getBytes(StandardCharsets.UTF_8), "application/json");
        } catch (RuntimeException e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, Object> success(String key, Object value) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "success");
        answer.put(key, value);
        return answer;
    }

    private static Map<String, Object> failure(String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "Failure");
        answer.put("message", message);
        return answer;
    }

    /** Uploads, the latest first, then the seed posts, newest first. */
    private List<Post> newestFirst() {
        List<Post> all = new ArrayList<>(uploads);
        Collections.reverse(all);
        List<Post> seeded = new ArrayList<>(seed.posts);
        seeded.sort(Comparator.comparing((Post post) -> post.date).reversed());
        all.addAll(seeded);
        return all;
    }

    private static <T> List<T> page(List<T> list, String limit) {
        int from = Math.min(Math.max(parseInt(limit), 0), list.size());
        return list.subList(from, Math.min(from + PAGE, list.size()));
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value == null ? "0" : value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Category category(String id) {
        return seed.categories.stream().filter(c -> c.id.equals(id)).findFirst().orElse(null);
    }

    private static String imageUrl(Post post) {
        return post.image.startsWith("http") ? post.image : PORTAL + "images/" + post.image;
    }

    private static Map<String, Object> listItem(Post post) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("post_id", post.id);
        item.put("post_date", post.date);
        item.put("post_title", post.title);
        item.put("image", imageUrl(post));
        return item;
    }

    private Map<String, Object> categoryList() {
        List<Map<String, String>> list = new ArrayList<>();
        for (Category category : seed.categories) {
            Map<String, String> item = new LinkedHashMap<>();
            item.put("categoryId", category.id);
            item.put("categoryName", category.name);
            list.add(item);
        }
        return success("categoryList", list);
    }

    private Map<String, Object> newsList(Form form) {
        List<Map<String, Object>> news = page(newestFirst(), form.field("limit")).stream()
                .map(PortalServer::listItem).collect(Collectors.toList());
        return success("DataList", Collections.singletonList(Collections.singletonMap("newsList", news)));
    }

    private Map<String, Object> newsByCategory(Form form) {
        String id = form.field("category_id");
        if (category(id) == null) {
            return failure("No news category with id " + id);
        }
        List<Map<String, Object>> news = new ArrayList<>();
        for (Post post : page(postsOf(id), form.field("limit"))) {
            Map<String, Object> item = listItem(post);
            item.put("video_url", post.video);
            news.add(item);
        }
        return success("NewsListByCategory", news);
    }

    private List<Post> postsOf(String categoryId) {
        return newestFirst().stream().filter(p -> categoryId.equals(p.category)).collect(Collectors.toList());
    }

    private Map<String, Object> homeList() {
        List<Map<String, Object>> sections = new ArrayList<>();
        for (Category category : seed.categories) {
            List<Map<String, String>> items = new ArrayList<>();
            for (Post post : postsOf(category.id)) {
                Map<String, String> item = new LinkedHashMap<>();
                item.put("postId", post.id);
                item.put("postTitle", post.title);
                item.put("image", imageUrl(post));
                items.add(item);
            }
            Map<String, Object> section = new LinkedHashMap<>();
            section.put("type", category.name);
            section.put("subhomelist", items);
            sections.add(section);
        }
        return success("homelist", sections);
    }

    private Map<String, Object> description(Form form) {
        String id = form.field("post_id");
        Post post = newestFirst().stream().filter(p -> p.id.equals(id)).findFirst().orElse(null);
        if (post == null) {
            return failure("No news post with id " + id);
        }
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("postId", post.id);
        item.put("postTitle", post.title);
        item.put("postContent", post.content);
        item.put("postDate", post.date);
        item.put("image", Collections.singletonList(imageUrl(post)));
        return success("descriptionList", Collections.singletonList(item));
    }

    private Map<String, Object> videoList(Form form) {
        String categoryId = form.field("category_id");
        String postId = form.field("post_id");
        List<Post> videos = newestFirst().stream()
                .filter(p -> "youtube".equals(p.videoType) || "video".equals(p.videoType))
                .filter(p -> categoryId == null || categoryId.isEmpty() || categoryId.equals(p.category))
                .collect(Collectors.toList());
        if (postId != null && !postId.equals("0")) {
            videos.stream().filter(p -> p.id.equals(postId)).findFirst().ifPresent(p -> {
                videos.remove(p);
                videos.add(0, p);
            });
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Post post : page(videos, form.field("limit"))) {
            Map<String, Object> item = listItem(post);
            item.put("video_url", post.video);
            item.put("type", post.videoType);
            list.add(item);
        }
        return success("NewsListByCategory", list);
    }

    private Map<String, Object> login(Form form) {
        String email = form.field("email");
        if (email == null || email.isEmpty() || email.equals("null")) {
            Map<String, Object> answer = failure("An e-mail address is needed to log in");
            answer.put("response", "Login failed");
            answer.put("type", "3");
            return answer;
        }
        User user = users.computeIfAbsent(email, key ->
                new User(String.valueOf(users.size() + 1), form.field("name"), key, form.field("phone")));
        Map<String, String> data = new LinkedHashMap<>();
        data.put("id", user.id);
        data.put("name", user.name);
        data.put("email", user.email);
        data.put("phone", user.phone == null ? "" : user.phone);
        return success("data", data);
    }

    private Map<String, Object> upload(Form form) {
        String userId = form.field("user_id");
        if (users.values().stream().noneMatch(u -> u.id.equals(userId))) {
            return failure("Unknown user: log in to upload news");
        }
        String title = form.field("title");
        if (title == null || title.trim().isEmpty()) {
            return failure("The news needs a title");
        }
        String type = form.field("type") == null ? "image" : form.field("type");
        byte[] data = form.files.get("fileimagevideo");
        String fileName = form.fileNames.get("fileimagevideo");
        if (data == null && form.field("fileimagevideo") != null) {
            data = Base64.getMimeDecoder().decode(form.field("fileimagevideo"));
            fileName = "image.jpg";
        }
        if (data == null || data.length == 0) {
            return failure("No file was sent");
        }
        Post post = new Post();
        synchronized (uploads) {
            post.id = String.valueOf(1001 + uploads.size());
            int dot = fileName.lastIndexOf('.');
            String stored = "upload-" + post.id + (dot < 0 ? "" : fileName.substring(dot));
            files.put(stored, data);
            post.category = "";
            post.date = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date());
            post.title = title.trim();
            post.content = form.field("content") == null ? "" : form.field("content").trim();
            if (type.equals("image")) {
                post.image = PORTAL + "uploads/" + stored;
            } else {
                post.image = seed.uploadImage;
                post.video = PORTAL + "uploads/" + stored;
                post.videoType = type;
            }
            uploads.add(post);
        }
        Map<String, Object> answer = success("post_id", post.id);
        answer.put("message", "Your news \"" + post.title + "\" has been uploaded");
        return answer;
    }

    private Map<String, Object> registerDevice(Form form) {
        String token = form.field("token");
        if (token == null || token.isEmpty()) {
            return failure("No device token was sent");
        }
        devices.put(token, new Device(form.field("lat"), form.field("lng"), form.field("address")));
        return success("message", "Device registered");
    }

    /** A request's form fields, from a URL-encoded or a multipart/form-data body. */
    static final class Form {
        final Map<String, String> fields = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();

        String field(String name) {
            return fields.get(name);
        }

        static Form read(HttpExchange exchange) throws IOException {
            Form form = new Form();
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                form.readMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            } else {
                for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                    if (pair.isEmpty()) {
                        continue;
                    }
                    int eq = pair.indexOf('=');
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                    form.fields.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            return form;
        }

        private void readMultipart(byte[] body, String boundary) {
            // ISO-8859-1 maps each byte to one char, so string offsets are byte offsets
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String delimiter = "--" + boundary;
            int start = text.indexOf(delimiter);
            while (start >= 0) {
                int headersStart = start + delimiter.length() + 2;
                int next = text.indexOf("\r\n" + delimiter, headersStart);
                if (next < 0 || text.startsWith("--", start + delimiter.length())) {
                    break;
                }
                int headersEnd = text.indexOf("\r\n\r\n", headersStart);
                String headers = text.substring(headersStart, headersEnd);
                byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next);
                String name = attribute(headers, "name");
                String fileName = attribute(headers, "filename");
                if (fileName != null) {
                    files.put(name, content);
                    fileNames.put(name, fileName);
                } else {
                    fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
                start = next + 2;
            }
        }

        private static String attribute(String headers, String key) {
            int at = headers.indexOf("; " + key + "=\"");
            if (at < 0) {
                return null;
            }
            int from = at + key.length() + 4;
            return headers.substring(from, headers.indexOf('"', from));
        }
    }
}
