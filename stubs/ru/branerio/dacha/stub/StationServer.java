// Stands in for the station's server that ApiClient talks to, which can't be had here: a small HTTP
// server on the JDK's com.sun.net.httpserver, run in-process on a free loopback port by the tests and
// the start command. It answers from the data set in station-data.json (next to this file) and the
// clock: news paged by the page asked, each station's songs from its playlist, the contacts or none
// (setHasContacts), placeholder images and a few seconds of tone at every stream address; it keeps
// the push tokens, messages and stream addresses it gets. It also stands in for the audio-ad (VAST) server the ad SDK asks: /vast/... answers
// one audio ad with a banner, or none (setVastHasAd), and keeps the tracking hits it gets under /track/.
package ru.branerio.dacha.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StationServer {

    private static final int NEWS_PER_PAGE = 10;
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static final double SYNODIC_DAYS = 29.530588853;
    /** A new moon: 2000-01-06 18:14 UTC. */
    private static final long NEW_MOON_MS = 947182440000L;

    private final HttpServer server;
    private final ExecutorService executor;
    private final JSONObject data;
    private final List<String> pushTokens = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> streams = Collections.synchronizedList(new ArrayList<String>());
    private final List<Map<String, String>> messages =
            Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final List<String> trackingHits = Collections.synchronizedList(new ArrayList<String>());
    private volatile boolean vastHasAd = true;
    private volatile boolean trackingDropped = false;
    private volatile boolean bannerDropped = false;
    private volatile boolean hasContacts = true;

    private StationServer() throws IOException {
        data = loadData();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                StationServer.this.handle(exchange);
            }
        });
    }

    public static StationServer start() throws IOException {
        StationServer stationServer = new StationServer();
        stationServer.server.start();
        return stationServer;
    }

    /** The API's base address, the value for Settings.setServerUrl. */
    public String url() {
        return base() + "api/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public List<String> pushTokens() {
        return pushTokens;
    }

    /** The stream addresses asked for, in order, with their queries. */
    public List<String> streams() {
        return streams;
    }

    public List<Map<String, String>> messages() {
        return messages;
    }

    /** The ad server's VAST address, with the query the ad SDK insists on. */
    public String vastUrl() {
        return base() + "vast/3364?puid1=336&&puid2=1&puid3=1&puid4=2&puid5=1&eid1=mhold&device_id=&android_id=";
    }

    /** The tracking events received, by name, in arrival order. */
    public List<String> trackingHits() {
        return trackingHits;
    }

    /** false: the VAST answer carries no ad. */
    public void setVastHasAd(boolean hasAd) {
        vastHasAd = hasAd;
    }

    /** false: the contacts answer is an empty list. */
    public void setHasContacts(boolean has) {
        hasContacts = has;
    }

    /** true: tracking requests are cut off unanswered (a network failure for the caller) and not kept. */
    public void setTrackingDropped(boolean dropped) {
        trackingDropped = dropped;
    }

    /** true: banner requests are cut off unanswered (a network failure for the caller). */
    public void setBannerDropped(boolean dropped) {
        bannerDropped = dropped;
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private static JSONObject loadData() throws IOException {
        InputStream in = StationServer.class.getResourceAsStream("station-data.json");
        if (in == null) {
            throw new IOException("station-data.json is not on the class path");
        }
        try {
            return new JSONObject(new String(readAll(in), "UTF-8"));
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            in.close();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/images/")) {
                send(exchange, 200, "image/png", png(path.hashCode() & 0xFFFFFF));
            } else if (path.startsWith("/streams/")) {
                streams.add(exchange.getRequestURI().toString());
                send(exchange, 200, "audio/wav", wav(path.hashCode()));
            } else if (path.startsWith("/pages/")) {
                send(exchange, 200, "text/html; charset=utf-8",
                        ("<html><body><p>" + path + "</p></body></html>").getBytes("UTF-8"));
            } else if (path.startsWith("/vast/")) {
                send(exchange, 200, "application/xml; charset=utf-8", vast().getBytes("UTF-8"));
            } else if (path.equals("/ads/media.wav")) {
                send(exchange, 200, "audio/wav", wav(path.hashCode()));
            } else if (path.equals("/ads/banner.png")) {
                if (bannerDropped) {
                    return;
                }
                send(exchange, 200, "image/png", png(0x3366CC));
            } else if (path.startsWith("/track/")) {
                if (trackingDropped) {
                    return;
                }
                trackingHits.add(path.substring("/track/".length()));
                send(exchange, 200, "text/plain", new byte[0]);
            } else if (path.startsWith("/api/")) {
                api(exchange, path.substring("/api/".length()).split("/"));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        } finally {
            exchange.close();
        }
    }

    private void api(HttpExchange exchange, String[] parts) throws Exception {
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        Object answer = null;
        String what = parts[0];
        if (what.equals("stations") && parts.length == 1) {
            answer = stations();
        } else if (what.equals("stations") && parts.length == 3 && parts[2].equals("info")) {
            answer = stationInfo(Integer.parseInt(parts[1]));
        } else if (what.equals("news")) {
            answer = news(query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1);
        } else if (what.equals("programs")) {
            answer = programs();
        } else if (what.equals("djs") && parts.length == 1) {
            answer = djs();
        } else if (what.equals("djs") && parts.length == 2) {
            answer = dj(Integer.parseInt(parts[1]));
        } else if (what.equals("contacts")) {
            answer = hasContacts ? data.getJSONArray("CONTACTS") : new JSONArray();
        } else if (what.equals("horoscope")) {
            answer = horoscope();
        } else if (what.equals("regions")) {
            answer = regions();
        } else if (what.equals("weather")) {
            answer = weather();
        } else if (what.equals("moon")) {
            answer = moon();
        } else if (what.equals("push") && exchange.getRequestMethod().equals("POST")) {
            String token = parseForm(body(exchange)).get("TOKEN");
            if (token == null || token.isEmpty()) {
                send(exchange, 400, "text/plain", "TOKEN is empty".getBytes("UTF-8"));
            } else {
                pushTokens.add(token);
                send(exchange, 200, "text/plain", new byte[0]);
            }
            return;
        } else if (what.equals("messages") && exchange.getRequestMethod().equals("POST")) {
            Map<String, String> message = parseForm(body(exchange));
            String text = message.get("MESSAGE");
            if (text == null || text.trim().isEmpty()) {
                send(exchange, 400, "text/plain", "MESSAGE is empty".getBytes("UTF-8"));
            } else {
                messages.add(message);
                send(exchange, 200, "text/plain", new byte[0]);
            }
            return;
        }
        if (answer == null) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else {
            send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes("UTF-8"));
        }
    }

    /**
     * One three-second audio ad (the WAV of /ads/media.wav) with a clickable banner, skippable after
     * 1 s, closable after 2 s; every tracking event the SDK may fire points back at /track/NAME.
     */
    private String vast() throws IOException {
        if (!vastHasAd) {
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><VAST version=\"2.0\"/>";
        }
        String track = base() + "track/";
        StringBuilder events = new StringBuilder();
        for (String event : new String[]{"creativeView", "start", "firstQuartile", "midpoint", "thirdQuartile",
                "complete", "mute", "unmute", "pause", "resume", "close", "player_err"}) {
            events.append("<Tracking event=\"").append(event).append("\">").append(track).append(event).append("</Tracking>");
        }
        String linkText = java.net.URLEncoder.encode("<b>Dacha garden shop</b>", "UTF-8");
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><VAST version=\"2.0\"><Ad id=\"1\"><InLine>"
                + "<AdSystem>stand-in</AdSystem><AdTitle>Garden shop</AdTitle>"
                + "<Error>" + track + "error</Error><Impression>" + track + "impression</Impression>"
                + "<Creatives><Creative><Linear><Duration>00:00:03</Duration>"
                + "<TrackingEvents>" + events + "</TrackingEvents>"
                + "<VideoClicks><ClickThrough>" + base() + "pages/ad</ClickThrough></VideoClicks>"
                + "<MediaFiles><MediaFile id=\"1\" type=\"audio/wav\" delivery=\"progressive\">"
                + base() + "ads/media.wav</MediaFile></MediaFiles>"
                + "<Icons><Icon><StaticResource creativeType=\"image/png\">" + base() + "ads/banner.png</StaticResource></Icon></Icons>"
                + "</Linear></Creative></Creatives><Extensions>"
                + "<Extension type=\"isClickable\">1</Extension><Extension type=\"BannerIsActive\">1</Extension>"
                + "<Extension type=\"startTime\">00:00</Extension><Extension type=\"skipTime\">00:01</Extension>"
                + "<Extension type=\"skipTime2\">00:02</Extension><Extension type=\"linkTxt\">" + linkText + "</Extension>"
                + "<Extension type=\"skipAd\">" + track + "skipAd</Extension>"
                + "<Extension type=\"addClick\">" + track + "addClick</Extension>"
                + "</Extensions></InLine></Ad></VAST>";
    }

    private JSONObject station(int id) throws JSONException {
        JSONArray stations = data.getJSONArray("STATIONS");
        for (int i = 0; i < stations.length(); i++) {
            if (stations.getJSONObject(i).getInt("ID") == id) {
                return stations.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONArray stations() throws JSONException {
        JSONArray stations = data.getJSONArray("STATIONS");
        JSONArray result = new JSONArray();
        for (int i = 0; i < stations.length(); i++) {
            JSONObject s = stations.getJSONObject(i);
            int id = s.getInt("ID");
            JSONObject o = new JSONObject();
            for (String key : new String[]{"ID", "NAME", "DESCRIPTION", "SHARE_APP_MSG", "SHARE_SONG_MSG", "SHARE_DJ_MSG"}) {
                o.put(key, s.get(key));
            }
            o.put("ICON_LINK", base() + "images/icons/" + id + ".png");
            o.put("LINK", url() + "stations/" + id + "/info");
            o.put("BG", base() + "images/bg/" + id + "/");
            result.put(o);
        }
        return result;
    }

    /** The songs come from the clock: song n of the playlist plays from n * SONG_SECONDS since the epoch, round and round. */
    private JSONObject stationInfo(int id) throws JSONException {
        JSONObject s = station(id);
        if (s == null) {
            return null;
        }
        JSONObject info = new JSONObject();
        info.put("ID", id);
        info.put("INTROURL", base() + "streams/" + id + "/intro");
        JSONArray streams = new JSONArray();
        JSONArray qualities = s.getJSONArray("QUALITIES");
        for (int i = 0; i < qualities.length(); i++) {
            JSONObject stream = new JSONObject();
            stream.put("QUALITY", qualities.getInt(i));
            stream.put("URL", base() + "streams/" + id + "/" + qualities.getInt(i));
            streams.put(stream);
        }
        info.put("STREAMS", streams);

        JSONArray playlist = s.getJSONArray("PLAYLIST");
        long seconds = s.getLong("SONG_SECONDS");
        long slot = System.currentTimeMillis() / 1000 / seconds;
        long start = slot * seconds * 1000;
        JSONObject current = song(playlist, slot);
        current.put("STARTTIME", time(start, "HH:mm:ss"));
        current.put("DURATION", String.valueOf(seconds));
        info.put("CURRENTSONG", current);
        JSONObject next = song(playlist, slot + 1);
        next.put("STARTTIME", time(start + seconds * 1000, "HH:mm:ss"));
        info.put("NEXTSONG", next);
        info.put("PREVSONG", song(playlist, slot - 1));
        return info;
    }

    private static JSONObject song(JSONArray playlist, long slot) throws JSONException {
        JSONArray entry = playlist.getJSONArray((int) (((slot % playlist.length()) + playlist.length()) % playlist.length()));
        JSONObject song = new JSONObject();
        song.put("BANDNAME", entry.getString(0));
        song.put("SONGNAME", entry.getString(1));
        return song;
    }

    /** Page 1 is the newest ten; a page past the end, or below 1, is empty. */
    private JSONArray news(int page) throws JSONException {
        JSONArray all = data.getJSONArray("NEWS");
        JSONArray result = new JSONArray();
        for (int i = (page - 1) * NEWS_PER_PAGE; page > 0 && i < all.length() && i < page * NEWS_PER_PAGE; i++) {
            JSONObject o = new JSONObject(all.getJSONObject(i).toString());
            o.put("PHOTO", base() + "images/news/" + o.getInt("ID") + ".jpg");
            o.put("LINK", base() + "pages/news/" + o.getInt("ID"));
            result.put(o);
        }
        return result;
    }

    private JSONArray programs() throws JSONException {
        JSONArray all = data.getJSONArray("PROGRAMS");
        JSONArray result = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = new JSONObject(all.getJSONObject(i).toString());
            o.put("PHOTO", base() + "images/programs/" + o.getInt("ID") + ".jpg");
            o.put("PHOTOPREVIEW", base() + "images/programs/" + o.getInt("ID") + "_preview.jpg");
            result.put(o);
        }
        return result;
    }

    /** The list carries short descriptions only; a long one is left empty and comes with the DJ's own record. */
    private JSONArray djs() throws JSONException {
        JSONArray all = data.getJSONArray("DJS");
        JSONArray result = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = dj(all.getJSONObject(i).getInt("ID"));
            if (o.getString("DESCRIPTION").length() > 120) {
                o.put("DESCRIPTION", "");
            }
            result.put(o);
        }
        return result;
    }

    private JSONObject dj(int id) throws JSONException {
        JSONArray all = data.getJSONArray("DJS");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("ID") == id) {
                JSONObject o = new JSONObject(all.getJSONObject(i).toString());
                o.put("MAINPHOTO", base() + "images/djs/" + id + ".jpg");
                o.put("LINK", base() + "pages/djs/" + id);
                return o;
            }
        }
        return null;
    }

    /** Each sign gets one of the forecasts, turning with the day of the year. */
    private JSONArray horoscope() throws JSONException {
        JSONArray signs = data.getJSONArray("HOROSCOPE");
        JSONArray forecasts = data.getJSONArray("FORECASTS");
        int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        JSONArray result = new JSONArray();
        for (int i = 0; i < signs.length(); i++) {
            JSONObject o = new JSONObject(signs.getJSONObject(i).toString());
            o.put("TEXT", forecasts.getString((day + i) % forecasts.length()));
            o.put("LINK", base() + "pages/horoscope/" + o.getInt("ID"));
            result.put(o);
        }
        return result;
    }

    private JSONArray regions() throws JSONException {
        JSONArray stations = data.getJSONArray("STATIONS");
        JSONArray result = new JSONArray();
        for (int i = 0; i < stations.length(); i++) {
            JSONArray regions = stations.getJSONObject(i).optJSONArray("REGIONS");
            for (int j = 0; regions != null && j < regions.length(); j++) {
                JSONObject o = new JSONObject(regions.getJSONObject(j).toString());
                o.put("URL", base() + "streams/" + stations.getJSONObject(i).getInt("ID") + "/region/" + o.getInt("ID"));
                result.put(o);
            }
        }
        return result;
    }

    private JSONObject weather() throws JSONException {
        int temp = data.getJSONObject("WEATHER").getJSONArray("TEMP_BY_MONTH")
                .getInt(Calendar.getInstance().get(Calendar.MONTH));
        JSONObject o = new JSONObject();
        o.put("TEMP", temp);
        o.put("ICON", base() + "images/weather/" + (temp > 0 ? "sun" : "snow") + ".png");
        return o;
    }

    /** The lunar day counted from a known new moon; it starts that many whole days after the last new moon. */
    private JSONObject moon() throws JSONException {
        long now = System.currentTimeMillis();
        double age = ((now - NEW_MOON_MS) / (double) DAY_MS) % SYNODIC_DAYS;
        long lastNewMoon = now - (long) (age * DAY_MS);
        int day = (int) age + 1;
        JSONObject o = new JSONObject();
        o.put("DAY", day);
        o.put("START", time(lastNewMoon + (day - 1) * DAY_MS, "HH:mm"));
        o.put("ICON", base() + "images/moon/" + day + ".png");
        return o;
    }

    private static String time(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(readAll(exchange.getRequestBody()), "UTF-8");
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> result = new HashMap<String, String>();
        if (form == null || form.isEmpty()) {
            return result;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return result;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    /** An 8x8 PNG of one colour. */
    private static byte[] png(int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
        for (int y = 0; y < 8; y++) {
            deflater.write(0);
            for (int x = 0; x < 8; x++) {
                deflater.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
            }
        }
        deflater.close();
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(8);
        h.writeInt(8);
        h.write(new byte[]{8, 2, 0, 0, 0});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(body.length);
        byte[] typeBytes = type.getBytes("US-ASCII");
        d.write(typeBytes);
        d.write(body);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(body);
        d.writeInt((int) crc.getValue());
    }

    /** Three seconds of a tone, 8 kHz 8-bit mono WAV; the pitch differs by stream. */
    private static byte[] wav(int seed) {
        int rate = 8000;
        int samples = rate * 3;
        double hz = 220 + Math.abs(seed % 440);
        byte[] out = new byte[44 + samples];
        writeAscii(out, 0, "RIFF");
        writeLe(out, 4, 36 + samples, 4);
        writeAscii(out, 8, "WAVEfmt ");
        writeLe(out, 16, 16, 4);
        writeLe(out, 20, 1, 2);
        writeLe(out, 22, 1, 2);
        writeLe(out, 24, rate, 4);
        writeLe(out, 28, rate, 4);
        writeLe(out, 32, 1, 2);
        writeLe(out, 34, 8, 2);
        writeAscii(out, 36, "data");
        writeLe(out, 40, samples, 4);
        for (int i = 0; i < samples; i++) {
            out[44 + i] = (byte) (128 + 40 * Math.sin(2 * Math.PI * hz * i / rate));
        }
        return out;
    }

    private static void writeAscii(byte[] out, int at, String text) {
        for (int i = 0; i < text.length(); i++) {
            out[at + i] = (byte) text.charAt(i);
        }
    }

    private static void writeLe(byte[] out, int at, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out[at + i] = (byte) (value >> (8 * i));
        }
    }
}
