package com.galnovio.wonderfie.backend;

import com.galnovio.wonderfie.image.ConfigStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Small working replacement for the books part of the app's backend (which can't be had), on a
 * BackendServer: members, follows, published books with their page images and zip, likes, views
 * and explore categories, and the background scenes offered to the app with their pictures, all
 * kept in memory. Book actions: book/user_list, book/public_list,
 * book/explore_list, book/follow_list, book/like_list (paged by page and size), book/explore_cgs,
 * book/counters,
 * book/like, book/detail, book/update, book/upload, book/delete; scene/list.
 */
public final class BookBackend {

    static final class BookRecord {
        String albumNbr;
        String userId;
        String title;
        boolean isPublic;
        long createTime;
        int pageCount;
        int views;
        int comments;
        String shareCode;
        final Set<String> likes = new HashSet<String>();
    }

    private final BackendServer server;
    private final Map<String, String> users = new HashMap<String, String>();
    private final Map<String, Set<String>> follows = new HashMap<String, Set<String>>();
    private final Map<String, BookRecord> books = new LinkedHashMap<String, BookRecord>();
    private final Map<String, List<String>> categories = new LinkedHashMap<String, List<String>>();
    private final Map<String, String> categoryNames = new HashMap<String, String>();
    private final Map<Integer, String> scenes = new LinkedHashMap<Integer, String>();
    private int nextNumber = 1000;
    private int nextScene = 100;
    private long clock = 1500000000000L;

    public BookBackend(BackendServer server) {
        this.server = server;
        register();
    }

    /**
     * Starts a server with the book actions and points the app's Api/BaseUrl setting at it.
     */
    public static BookBackend start() throws IOException {
        System.setProperty("java.awt.headless", "true");
        BookBackend backend = new BookBackend(BackendServer.start());
        ConfigStore.getInstance().setValue("Api", "BaseUrl", backend.server.getBaseUrl());
        return backend;
    }

    public BackendServer getServer() {
        return server;
    }

    public void stop() {
        server.stop();
    }

    // ---- state set up by the host (the start class, tests) ----

    public synchronized void addUser(String userId, String name) {
        users.put(userId, name);
    }

    public synchronized void follow(String userId, String targetId) {
        Set<String> set = follows.get(userId);
        if (set == null) {
            set = new HashSet<String>();
            follows.put(userId, set);
        }
        set.add(targetId);
    }

    public synchronized void unfollow(String userId, String targetId) {
        Set<String> set = follows.get(userId);
        if (set != null) {
            set.remove(targetId);
        }
    }

    /** How many books the user published. */
    public synchronized int countBooks(String userId) {
        int count = 0;
        for (BookRecord book : books.values()) {
            if (book.userId.equals(userId)) {
                count++;
            }
        }
        return count;
    }

    /** Publishes a book of pageCount drawn pages; @return its album number */
    public synchronized String addBook(String userId, String title, int pageCount, boolean isPublic) throws IOException {
        List<byte[]> pages = new ArrayList<byte[]>();
        for (int i = 0; i < pageCount; i++) {
            pages.add(drawPage(title, i + 1));
        }
        return publish(userId, title, isPublic, pages);
    }

    public synchronized void addCategory(String expNbr, String name, List<String> albumNbrs) {
        categories.put(expNbr, new ArrayList<String>(albumNbrs));
        categoryNames.put(expNbr, name);
    }

    /** Offers a scene: a drawn background and its thumbnail; @return its number */
    public synchronized int addScene(String name) throws IOException {
        int seq = nextScene++;
        server.putFile("scenes/" + seq + ".png", drawScene(name, 480, 640));
        server.putFile("scenes/" + seq + "_thumb.png", drawScene(name, 96, 96));
        scenes.put(seq, name);
        return seq;
    }

    public synchronized boolean hasBook(String albumNbr) {
        return books.containsKey(albumNbr);
    }

    public synchronized String getTitle(String albumNbr) {
        BookRecord book = books.get(albumNbr);
        return book == null ? null : book.title;
    }

    public synchronized boolean isPublic(String albumNbr) {
        return books.get(albumNbr).isPublic;
    }

    public synchronized Set<String> getLikes(String albumNbr) {
        return new HashSet<String>(books.get(albumNbr).likes);
    }

    /** A few members and books to look at from the start command. */
    public synchronized void seedSamples() throws IOException {
        addUser("u1", "Mia");
        addUser("u2", "Anna");
        addUser("u3", "Ben");
        follow("u1", "u2");
        String first = addBook("u2", "Summer trip", 4, true);
        addBook("u3", "City walks", 3, true);
        String third = addBook("u2", "Family", 5, true);
        addBook("u3", "Garden", 3, true);
        addCategory("E1", "Anna's picks", java.util.Arrays.asList(first, third));
        addScene("Meadow");
    }

    // ---- the work ----

    private String publish(String userId, String title, boolean isPublic, List<byte[]> pages) throws IOException {
        BookRecord book = new BookRecord();
        book.albumNbr = "A" + (nextNumber++);
        book.userId = userId;
        book.title = title;
        book.isPublic = isPublic;
        book.createTime = (clock += 60000);
        book.pageCount = pages.size();
        book.shareCode = Integer.toHexString(book.albumNbr.hashCode());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (int i = 0; i < pages.size(); i++) {
            String name = String.format("p%03d.png", i);
            server.putFile(book.albumNbr + "/" + name, pages.get(i));
            zip.putNextEntry(new ZipEntry(name));
            zip.write(pages.get(i));
            zip.closeEntry();
        }
        zip.close();
        server.putFile(book.albumNbr + ".zip", bytes.toByteArray());
        books.put(book.albumNbr, book);
        return book.albumNbr;
    }

    static byte[] drawPage(String title, int number) throws IOException {
        BufferedImage image = new BufferedImage(320, 480, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        int hue = Math.abs((title + number).hashCode());
        g.setColor(new Color(Color.HSBtoRGB((hue % 360) / 360f, 0.35f, 0.95f)));
        g.fillRect(0, 0, 320, 480);
        g.setColor(Color.DARK_GRAY);
        g.drawRect(8, 8, 303, 463);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
        g.drawString(title, 24, 80);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 120));
        g.drawString(String.valueOf(number), 110, 300);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A scene's picture: filled with the colour its name gives. */
    static byte[] drawScene(String name, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((Math.abs(name.hashCode()) % 360) / 360f, 0.6f, 0.9f)));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private JSONObject toJson(BookRecord book) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("albumNbr", book.albumNbr);
        json.put("title", book.title);
        json.put("userId", book.userId);
        json.put("author", users.containsKey(book.userId) ? users.get(book.userId) : book.userId);
        json.put("front", fileUrl(book.albumNbr + "/p000.png"));
        json.put("pages", book.pageCount);
        json.put("createTime", book.createTime);
        json.put("public", book.isPublic);
        putCounter(json, book);
        return json;
    }

    private static void putCounter(JSONObject json, BookRecord book) throws JSONException {
        json.put("albumNbr", book.albumNbr);
        json.put("likes", book.likes.size());
        json.put("views", book.views);
        json.put("comments", book.comments);
    }

    private String fileUrl(String name) {
        return server.getBaseUrl().replace("/api/", "/files/") + name;
    }

    private JSONArray page(List<BookRecord> list, Map<String, String> params) throws JSONException {
        List<BookRecord> sorted = new ArrayList<BookRecord>(list);
        Collections.reverse(sorted);
        int size = Math.max(1, intParam(params, "size", 12));
        int page = Math.max(1, intParam(params, "page", 1));
        JSONArray array = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(sorted.size(), page * size); i++) {
            array.put(toJson(sorted.get(i)));
        }
        return array;
    }

    private static int intParam(Map<String, String> params, String name, int fallback) {
        try {
            return Integer.parseInt(params.get(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String need(Map<String, String> params, String name) throws BackendServer.Failure {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            throw new BackendServer.Failure("missing " + name);
        }
        return value;
    }

    private BookRecord book(Map<String, String> params) throws BackendServer.Failure {
        BookRecord book = books.get(need(params, "albumNbr"));
        if (book == null) {
            throw new BackendServer.Failure("no such book");
        }
        return book;
    }

    private BookRecord ownBook(Map<String, String> params) throws BackendServer.Failure {
        BookRecord book = book(params);
        if (!book.userId.equals(params.get("userId"))) {
            throw new BackendServer.Failure("not the owner");
        }
        return book;
    }

    private List<BookRecord> publicBooks() {
        List<BookRecord> list = new ArrayList<BookRecord>();
        for (BookRecord book : books.values()) {
            if (book.isPublic) {
                list.add(book);
            }
        }
        return list;
    }

    private void register() {
        server.register("book/user_list", new BackendServer.Action() {
            @Override
            public JSONArray handle(Map<String, String> params) throws Exception {
                synchronized (BookBackend.this) {
                    String userId = need(params, "userId");
                    List<BookRecord> list = new ArrayList<BookRecord>();
                    for (BookRecord book : publicBooks()) {
                        if (book.userId.equals(userId)) {
                            list.add(book);
                        }
                    }
                    return page(list, params);
                }
            }
        });
        server.register("book/public_list", new BackendServer.Action() {
            @Override
            public JSONArray handle(Map<String, String> params) throws Exception {
                synchronized (BookBackend.this) {
                    return page(publicBooks(), params);
                }
            }
        });
        server.register("book/explore_list", new BackendServer.Action() {
            @Override
            public JSONArray handle(Map<String, String> params) throws Exception {
                synchronized (BookBackend.this) {
                    List<String> nbrs = categories.get(need(params, "expNbr"));
                    if (nbrs == null) {
                        throw new BackendServer.Failure("no such category");
                    }
                    List<BookRecord> list = new ArrayList<BookRecord>();
                    for (BookRecord book : publicBooks()) {
                        if (nbrs.contains(book.albumNbr)) {
                            list.add(book);
                        }
                    }
                    return page(list, params);
                }
            }
        });
        server.register("book/explore_cgs", new BackendServer.Action() {
            @Override
            public JSONArray handle(Map<String, String> params) throws Exception {
                synchronized (BookBackend.this) {
                    JSONArray array = new JSONArray();
                    for (String expNbr : categories.keySet()) {
                        array.put(new JSONObject().put("expNbr", expNbr).put("name", categoryNames.get(expNbr)));
                    }
                    return array;
                }
            }
        });
        server.register("book/follow_list", new BackendServer.Action() {
            @Override
            public JSONArray handle(Map<String, String> params) throws Exception {
                synchronized (BookBackend.this) {
                    Set<String> followed = follows.get(need(params, "userId"));
                    List<BookRecord> list = new ArrayList<BookRecord>();
                    for (BookRecord book : publicBooks()) {
                        if (followed != null && followed.contains(book.userId)) {
                            list.add(book);
                        }
                    }
                    return page(list, params);
                }
            }
        });
        server.register("book/like_list", new BackendServer.Action() {
            @Override
            public JSONArray handle(Map<String, String> params) throws Exception {
                synchronized (BookBackend.this) {
                    String userId = need(params, "userId");
                    List<BookRecord> list = new ArrayList<BookRecord>();
                    for (BookRecord book : books.values()) {
                        if (book.likes.contains(userId)) {
                            list.add(book);
                        }
                    }
                    return page(list, params);
                }
            }
        });
        server.register("book/counters", new BackendServer.Action() {
            @Override
            public JSONArray handle(Map<String, String> params) throws Exception {
                synchronized (BookBackend.this) {
                    JSONArray array = new JSONArray();
                    for (String nbr : need(params, "ids").split(",")) {
                        BookRecord book = books.get(nbr);
                        if (book != null) {
                            JSONObject json = new JSONObject();
                            putCounter(json, book);
                            array.put(json);
                        }
                    }
                    return array;
                }
            }
        });
        server.register("book/like", new BackendServer.Action() {
            @Override
            public JSONArray handle(Map<String, String> params) throws Exception {
                synchronized (BookBackend.this) {
                    String userId = need(params, "userId");
                    if (!users.containsKey(userId)) {
                        throw new BackendServer.Failure("no such member");
                    }
                    BookRecord book = book(params);
                    if ("1".equals(params.get("like"))) {
                        book.likes.add(userId);
                    } else {
                        book.likes.remove(userId);
                    }
                    JSONObject json = new JSONObject();
                    putCounter(json, book);
                    return new JSONArray().put(json);
                }
            }
        });
        server.register("book/detail", new BackendServer.Action() {
            @Override
            public JSONArray handle(Map<String, String> params) throws Exception {
                synchronized (BookBackend.this) {
                    BookRecord book = book(params);
                    book.views++;
                    JSONObject json = toJson(book);
                    JSONArray pages = new JSONArray();
                    for (int i = 0; i < book.pageCount; i++) {
                        pages.put(fileUrl(book.albumNbr + String.format("/p%03d.png", i)));
                    }
                    json.put("pageUrls", pages);
                    json.put("zip", fileUrl(book.albumNbr + ".zip"));
                    json.put("shareLink", fileUrl(book.albumNbr + "/p000.png"));
                    json.put("shareCode", book.shareCode);
                    return new JSONArray().put(json);
                }
            }
        });
        server.register("book/update", new BackendServer.Action() {
            @Override
            public JSONArray handle(Map<String, String> params) throws Exception {
                synchronized (BookBackend.this) {
                    BookRecord book = ownBook(params);
                    if (params.containsKey("title")) {
                        book.title = params.get("title");
                    }
                    if (params.containsKey("public")) {
                        book.isPublic = "1".equals(params.get("public"));
                    }
                    return new JSONArray().put(toJson(book));
                }
            }
        });
        server.register("book/delete", new BackendServer.Action() {
            @Override
            public JSONArray handle(Map<String, String> params) throws Exception {
                synchronized (BookBackend.this) {
                    BookRecord book = ownBook(params);
                    books.remove(book.albumNbr);
                    for (int i = 0; i < book.pageCount; i++) {
                        server.removeFile(book.albumNbr + String.format("/p%03d.png", i));
                    }
                    server.removeFile(book.albumNbr + ".zip");
                    return new JSONArray();
                }
            }
        });
        server.register("scene/list", new BackendServer.Action() {
            @Override
            public JSONArray handle(Map<String, String> params) throws Exception {
                synchronized (BookBackend.this) {
                    JSONArray array = new JSONArray();
                    for (Map.Entry<Integer, String> scene : scenes.entrySet()) {
                        array.put(new JSONObject().put("seq", scene.getKey()).put("name", scene.getValue())
                                .put("bg", fileUrl("scenes/" + scene.getKey() + ".png"))
                                .put("thumb", fileUrl("scenes/" + scene.getKey() + "_thumb.png")));
                    }
                    return array;
                }
            }
        });
        server.register("book/upload", new BackendServer.Action() {
            @Override
            public JSONArray handle(Map<String, String> params) throws Exception {
                synchronized (BookBackend.this) {
                    String userId = need(params, "userId");
                    if (!users.containsKey(userId)) {
                        throw new BackendServer.Failure("no such member");
                    }
                    List<byte[]> pages = new ArrayList<byte[]>();
                    ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(need(params, "zip"))));
                    try {
                        while (zip.getNextEntry() != null) {
                            pages.add(BackendServer.readAll(zip));
                        }
                    } finally {
                        zip.close();
                    }
                    if (pages.isEmpty()) {
                        throw new BackendServer.Failure("no pages");
                    }
                    String nbr = publish(userId, need(params, "title"), "1".equals(params.get("public")), pages);
                    JSONObject json = new JSONObject();
                    json.put("albumNbr", nbr);
                    json.put("shareLink", fileUrl(nbr + "/p000.png"));
                    json.put("shareCode", books.get(nbr).shareCode);
                    return new JSONArray().put(json);
                }
            }
        });
    }
}
