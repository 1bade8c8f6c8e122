package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stands in for the photo and video servers of the app:
 * - the event gallery (CONFIG_upload_photo_server_root = &lt;server&gt;/gallery/): iphone_processor.php
 *   takes the multipart upload (its fields and the "file" image, e-mail and file required), keeps
 *   it and answers with the new id; photo.php?id=N gives the image (thumb=1: at most 150 px);
 *   photos gives the uploads with their fields;
 * - the YouTube channel feed (AUTH_youtube_feed_url): the "youtube" videos of the data file in the
 *   feed's shape, {"data":{"items":[{title, player.default, thumbnail.sqDefault}]}};
 * - Instagram (AUTH_instagram_api_url): oauth/access_token signs in to the stand-in account (a
 *   plain stand-in: it always gives the account's token); v1/users/self/media/recent pages
 *   through the account's media (count, max_id) in the shape of Instagram's API;
 * - media/&lt;rrggbb&gt;.png?w=&amp;h=: a picture of that colour, for thumbnails and photos.
 */
final class MediaService implements StandInServer.Service {

    /** The uploads by id: their form fields, and the image under "file". */
    private final Map<Integer, Map<String, byte[]>> mUploads = new LinkedHashMap<>();
    private int mNextId;

    @Override
    public void install(final StandInServer server, JSONObject data) throws Exception {
        mNextId = data.getJSONObject("gallery").getInt("first_id");
        final JSONArray videos = data.getJSONArray("youtube");
        final JSONObject instagram = data.getJSONObject("instagram");
        server.setting("CONFIG_upload_photo_server_root", "/gallery/");
        server.setting("AUTH_youtube_feed_url", "/youtube/feed");
        server.setting("AUTH_instagram_api_url", "/instagram/");

        server.route("/gallery/", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
                if (request.path.equals("iphone_processor.php") && request.method.equals("POST")) {
                    Map<String, byte[]> form = multipart(request);
                    if (form.get("file") == null || form.get("email_address") == null
                            || form.get("email_address").length == 0) {
                        return StandInServer.Reply.text(400, "file and email_address are required");
                    }
                    mUploads.put(mNextId, form);
                    return StandInServer.Reply.text(200, String.valueOf(mNextId++));
                }
                if (request.path.equals("photo.php")) {
                    Map<String, byte[]> upload = mUploads.get(Integer.valueOf(request.query.get("id")));
                    if (upload == null) {
                        return StandInServer.Reply.text(404, "no photo " + request.query.get("id"));
                    }
                    byte[] image = upload.get("file");
                    return new StandInServer.Reply(200, "image/jpeg",
                            "1".equals(request.query.get("thumb")) ? thumbnail(image) : image);
                }
                JSONArray photos = new JSONArray();
                for (Map.Entry<Integer, Map<String, byte[]>> upload : mUploads.entrySet()) {
                    JSONObject photo = new JSONObject();
                    for (Map.Entry<String, byte[]> field : upload.getValue().entrySet()) {
                        if (!field.getKey().equals("file")) {
                            photo.put(field.getKey(), new String(field.getValue(), "UTF-8"));
                        }
                    }
                    photos.put(photo.put("id", upload.getKey()));
                }
                return StandInServer.Reply.json(photos);
            }
        });

        server.route("/youtube/", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
                // The handler ignores the request's path and query and always answers with the
                // whole feed. Each item carries only title, player.default and
                // thumbnail.sqDefault, unlike YouTube's JSON-C feed, whose items also carry fields
                // such as id and duration.
                JSONArray items = new JSONArray();
                for (int i = 0; i < videos.length(); i++) {
                    JSONObject video = videos.getJSONObject(i);
                    items.put(new JSONObject().put("title", video.getString("title"))
                            .put("player", new JSONObject().put("default",
                                    server.url("/youtube/watch?v=" + video.getString("id"))))
                            .put("thumbnail", new JSONObject().put("sqDefault",
                                    server.url("/media/" + video.getString("color") + ".png?w=120&h=90"))));
                }
                return StandInServer.Reply.json(new JSONObject().put("data", new JSONObject().put("items", items)));
            }
        });

        server.route("/instagram/", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
                String token = instagram.getString("token");
                if (request.path.equals("oauth/access_token")) {
                    return StandInServer.Reply.json(new JSONObject().put("access_token", token)
                            .put("user", new JSONObject().put("username", instagram.getString("username"))));
                }
                if (!token.equals(request.query.get("access_token"))) {
                    // For a token that does not match, meta holds only error_type, unlike
                    // Instagram, whose error meta also gives code and error_message.
                    return new StandInServer.Reply(400, "application/json", new JSONObject().put("meta",
                            new JSONObject().put("error_type", "OAuthAccessTokenException")).toString().getBytes("UTF-8"));
                }
                JSONArray media = instagram.getJSONArray("media");
                // the page starts after the item max_id names
                int from = 0;
                String maxId = request.query.get("max_id");
                while (maxId != null && from < media.length() && !media.getJSONObject(from++).getString("id").equals(maxId)) {
                    continue;
                }
                int count = request.query.containsKey("count")
                        ? Integer.parseInt(request.query.get("count")) : instagram.getInt("page_size");
                JSONArray page = new JSONArray();
                int end = Math.min(media.length(), from + count);
                for (int i = from; i < end; i++) {
                    JSONObject item = media.getJSONObject(i);
                    String picture = "/media/" + item.getString("color") + ".png";
                    page.put(new JSONObject().put("id", item.getString("id"))
                            .put("caption", new JSONObject().put("text", item.getString("caption")))
                            .put("images", new JSONObject()
                                    .put("thumbnail", new JSONObject().put("url", server.url(picture + "?w=150&h=150")))
                                    .put("standard_resolution", new JSONObject().put("url", server.url(picture + "?w=640&h=640")))));
                }
                // Only next_max_id is given, and only while items remain after the page, unlike
                // Instagram, whose pagination also gives next_url for the following page.
                JSONObject pagination = new JSONObject();
                if (end < media.length()) {
                    pagination.put("next_max_id", media.getJSONObject(end - 1).getString("id"));
                }
                return StandInServer.Reply.json(new JSONObject().put("pagination", pagination).put("data", page));
            }
        });

        server.route("/media/", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
                BufferedImage image = new BufferedImage(size(request, "w"), size(request, "h"), BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setColor(new Color(Integer.parseInt(request.path.replace(".png", ""), 16)));
                g.fillRect(0, 0, image.getWidth(), image.getHeight());
                g.dispose();
                return new StandInServer.Reply(200, "image/png", encode(image, "png"));
            }
        });
    }

    private static int size(StandInServer.Request request, String key) {
        return request.query.containsKey(key) ? Integer.parseInt(request.query.get(key)) : 100;
    }

    private static byte[] encode(BufferedImage image, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    /** The image scaled to at most 150 px on its longer side. */
    private static byte[] thumbnail(byte[] jpeg) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(jpeg));
        float scale = Math.min(1f, 150f / Math.max(image.getWidth(), image.getHeight()));
        BufferedImage thumb = new BufferedImage(Math.max(1, Math.round(image.getWidth() * scale)),
                Math.max(1, Math.round(image.getHeight() * scale)), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = thumb.createGraphics();
        g.drawImage(image, 0, 0, thumb.getWidth(), thumb.getHeight(), null);
        g.dispose();
        return encode(thumb, "jpg");
    }

    /** The parts of a multipart/form-data body by name: their bytes. */
    private static Map<String, byte[]> multipart(StandInServer.Request request) throws IOException {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String type = request.header("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return parts;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        // ISO-8859-1 maps each byte to one char, so the parts split and turn back into bytes whole
        String body = new String(request.raw, "ISO-8859-1");
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
            parts.put(name, content.getBytes("ISO-8859-1"));
        }
        return parts;
    }
}
