package com.pelledor.lunci.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Media rules of the backend stand-in: the playback commands (dialogue), children's stories
 * (child), FM programmes (FM) and songs (music), each from a small table, and the audio files
 * they point at, served under "media/" as short WAV tones made on request. A request for music or
 * the radio that names nothing gets the whole song table, or the first album.
 */
class MediaReplies implements BotBackend.Replier {
    /**
     * The backend's address, which the audio addresses start with; set as the backend starts.
     */
    static String sHost = "";

    // name, singer, file, seconds
    private static final String[][] SONGS = {
            {"晴天", "周杰伦", "qingtian", "24"},
            {"稻香", "周杰伦", "daoxiang", "22"},
            {"七里香", "周杰伦", "qilixiang", "20"},
            {"十年", "陈奕迅", "shinian", "21"},
            {"好久不见", "陈奕迅", "haojiubujian", "18"},
            {"红豆", "王菲", "hongdou", "19"},
    };
    // keyword, album, then per track: title, file, seconds, play count
    private static final String[][] FM = {
            {"相声", "郭德纲相声集", "论五官", "lunwuguan", "26", "1520000", "我要幸福", "woyaoxingfu", "23", "980000", "买面茶", "maimiancha", "25", "760000"},
            {"评书", "三国演义评书", "桃园三结义", "taoyuan", "27", "430000", "三英战吕布", "sanying", "24", "390000"},
    };
    // keyword, album, then per story: title, file, seconds
    private static final String[][] CHILD = {
            {"故事", "睡前故事", "小红帽", "xiaohongmao", "16", "三只小猪", "sanzhixiaozhu", "17", "龟兔赛跑", "guitusaipao", "15"},
            {"儿歌", "经典儿歌", "两只老虎", "liangzhilaohu", "12", "小星星", "xiaoxingxing", "13"},
    };
    private static final long FM_CREATED = 1514736000000L;
    private static final Pattern ANY_SONG = Pattern.compile("(?:来一首|放一首|唱一首|播放歌曲)(.+)");

    @Override
    public JSONObject reply(String message, JSONObject request) throws Exception {
        message = message.replaceAll("[。！!？?吧]+$", "");
        String operation = operation(message);
        if (operation != null) {
            JSONObject reply = BotBackend.answer("dialogue", "MUSIC", message);
            reply.getJSONObject("data").put("operation", operation);
            return reply;
        }
        for (String[] album : CHILD) {
            if (message.contains(album[0])) {
                JSONArray songs = new JSONArray();
                for (int i = 2; i < album.length; i += 3) {
                    if (message.contains(album[i])) {
                        songs = new JSONArray().put(song(album[i], "", album[i + 1]));
                        break;
                    }
                    songs.put(song(album[i], "", album[i + 1]));
                }
                JSONObject reply = BotBackend.answer("child", "STORY", "即将为您播放" + album[1]);
                reply.put("slots", new JSONObject().put("album", album[1]));
                reply.getJSONObject("data").put("song_list", songs);
                return reply;
            }
        }
        String[] radio = message.matches(".*(电台|广播).*") ? FM[0] : null;
        for (String[] album : FM) {
            if (message.contains(album[0])) {
                radio = album;
            }
        }
        if (radio != null) {
            JSONArray tracks = new JSONArray();
            for (int i = 2; i < radio.length; i += 4) {
                tracks.put(new JSONObject().put("album_title", radio[1]).put("track_title", radio[i])
                        .put("play_url_64", address(radio[i + 1])).put("cover_url_large", "")
                        .put("duration", Integer.parseInt(radio[i + 2]))
                        .put("play_count", Integer.parseInt(radio[i + 3]))
                        .put("created_at", FM_CREATED + i * 86400000L));
            }
            JSONObject reply = BotBackend.answer("FM", "FM", "即将为您播放" + radio[1]);
            reply.getJSONObject("data").put("tracks", tracks);
            return reply;
        }
        if (!message.matches(".*(播放|放|听|来一首|唱|歌|音乐).*")) {
            return null;
        }
        String artist = "";
        String name = "";
        for (String[] song : SONGS) {
            if (message.contains(song[1])) {
                artist = song[1];
            }
            if (message.contains(song[0])) {
                name = song[0];
            }
        }
        Matcher anySong = ANY_SONG.matcher(message);
        if (name.isEmpty() && anySong.find()) {
            name = artist.isEmpty() ? anySong.group(1) : anySong.group(1).replace(artist + "的", "");
        } else if (name.isEmpty() && artist.isEmpty() && !message.matches("(听|放|播放|来|唱)?[首点些]?(歌|歌曲|音乐)")) {
            return null;
        }
        JSONArray songs = new JSONArray();
        for (String[] song : SONGS) {
            if ((name.isEmpty() || song[0].equals(name)) && (artist.isEmpty() || song[1].equals(artist))) {
                songs.put(song(song[0], song[1], song[2]));
            }
        }
        JSONObject first = songs.optJSONObject(0);
        JSONObject reply = BotBackend.answer("music", "MUSIC", first == null ? "很抱歉,暂时找不到这首歌曲"
                : "即将为您播放" + first.getString("artist") + "的" + first.getString("songName"));
        reply.put("slots", new JSONObject().put("song", name)
                .put("artist", artist.isEmpty() ? new JSONArray() : new JSONArray().put(artist)));
        reply.getJSONObject("data").put("song_list", songs);
        return reply;
    }

    private static String operation(String message) {
        String[][] operations = {
                {"pause", "暂停|暂停播放|暂停一下"},
                {"continue", "继续|继续播放"},
                {"next", "(播放)?下一(首|个|集)|换一首"},
                {"pre", "(播放)?上一(首|个|集)"},
                {"stop", "停止|停止播放|别放了|关闭音乐"},
                {"repeat", "重新播放|重播|再放一遍"},
        };
        for (String[] operation : operations) {
            if (message.matches(operation[1])) {
                return operation[0];
            }
        }
        return null;
    }

    private static JSONObject song(String name, String artist, String file) throws Exception {
        return new JSONObject().put("musicUrl", address(file)).put("songName", name)
                .put("artist", artist).put("albumIcon", "");
    }

    private static String address(String file) {
        return sHost + "media/" + file + ".wav";
    }

    /**
     * The length in seconds of the named file in the tables, or 0 when there is none.
     */
    private static int seconds(String file) {
        for (String[][] table : new String[][][]{SONGS, FM, CHILD}) {
            for (String[] row : table) {
                for (int i = 1; i < row.length; i++) {
                    if (row[i].equals(file)) {
                        return Integer.parseInt(row[i + 1]);
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Serves "media/<file>.wav": a tone as long as the tables say, 8 kHz 8-bit mono PCM.
     */
    static final HttpHandler FILES = new HttpHandler() {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath();
            int seconds = seconds(path.substring(path.lastIndexOf('/') + 1).replace(".wav", ""));
            if (seconds == 0) {
                BotBackend.answer(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                return;
            }
            int rate = 8000;
            int size = rate * seconds;
            ByteBuffer wav = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
            wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + size)
                    .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                    .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate)
                    .putShort((short) 1).putShort((short) 8)
                    .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(size);
            double pitch = 220 + Math.abs(path.hashCode() % 440);
            for (int i = 0; i < size; i++) {
                wav.put((byte) (128 + 60 * Math.sin(2 * Math.PI * pitch * i / rate)));
            }
            BotBackend.answer(exchange, 200, "audio/wav", wav.array());
        }
    };
}
