/*
 * Stand-in for the merchant backend, NOT the real server: the in-memory state of BackendServer,
 * seeded from stubs/server/seed.json, and its pictures.
 */
package com.zalratix.jmg.merchant.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

final class Store {

    private final JsonObject db;
    final Map<String, byte[]> images = new HashMap<>();

    Store(String seed) throws IOException {
        db = JsonParser.parseString(Files.readString(Paths.get(seed), UTF_8)).getAsJsonObject();
        db.remove("_comment");
        prepare(db);
        for (JsonElement p : all("products")) {
            fillTags(p.getAsJsonObject());
        }
    }

    JsonArray all(String collection) {
        return db.getAsJsonArray(collection);
    }

    JsonObject find(String collection, long id) {
        return first(collection, o -> num(o, "id") == id);
    }

    /** A key ending in "Ago" holds minutes before now; "png:#rrggbb" strings become picture ids. */
    private void prepare(JsonElement el) {
        if (el.isJsonArray()) {
            for (JsonElement c : el.getAsJsonArray()) {
                prepare(c);
            }
        } else if (el.isJsonObject()) {
            JsonObject o = el.getAsJsonObject();
            for (String k : new ArrayList<>(o.keySet())) {
                JsonElement v = o.get(k);
                if (k.endsWith("TextAgo")) {
                    o.remove(k);
                    o.addProperty(k.substring(0, k.length() - 7),
                            new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(now() - v.getAsLong() * 60000L)));
                } else if (k.endsWith("Ago")) {
                    o.remove(k);
                    o.addProperty(k.substring(0, k.length() - 3), now() - v.getAsLong() * 60000L);
                } else if (v.isJsonPrimitive() && v.getAsString().startsWith("png:")) {
                    o.addProperty(k, picture(v.getAsString().substring(4)));
                } else {
                    prepare(v);
                }
            }
        }
    }

    private String picture(String color) {
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                img.setRGB(x, y, Integer.parseInt(color.substring(1), 16));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return save(out.toByteArray(), ".png");
    }

    /** Stores a picture under the id HouseEditActivity computes: MD5 hex plus the type digit. */
    String save(byte[] bytes, String ext) {
        String digit;
        switch (ext) {
            case ".jpg": digit = "1"; break;
            case ".png": digit = "2"; break;
            case ".peng": digit = "4"; break;
            case ".gif": digit = "5"; break;
            case ".bmp": digit = "6"; break;
            default: digit = "3"; break;
        }
        try {
            StringBuilder id = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                id.append(String.format("%02x", b & 0xff));
            }
            images.put(id + digit, bytes);
            return id + digit;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Fills a product's tagList from its tagIdList. */
    void fillTags(JsonObject product) {
        if (!product.has("tagIdList") || !product.get("tagIdList").isJsonArray()) {
            return;
        }
        JsonArray tags = new JsonArray();
        for (JsonElement id : product.getAsJsonArray("tagIdList")) {
            JsonObject t = find("tags", id.getAsLong());
            if (t != null) {
                tags.add(t.deepCopy());
            }
        }
        product.add("tagList", tags);
    }

    List<JsonObject> list(String collection, Predicate<JsonObject> filter) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : all(collection)) {
            if (filter.test(e.getAsJsonObject())) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    JsonObject first(String collection, Predicate<JsonObject> filter) {
        List<JsonObject> l = list(collection, filter);
        return l.isEmpty() ? null : l.get(0);
    }

    long newId(String collection) {
        long max = 0;
        for (JsonElement e : all(collection)) {
            max = Math.max(max, num(e.getAsJsonObject(), "id"));
        }
        return max + 1;
    }

    static long num(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static boolean bool(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static long now() {
        return System.currentTimeMillis();
    }
}
