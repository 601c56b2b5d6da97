package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * The small files the stub server serves under /files/: made from the name, so the same name
 * always gives the same bytes. Audio is a short WAV tone, images a solid PNG whose colour comes
 * from the name, video a minimal MP4 container (no tracks: it downloads, it does not play), and
 * .html a small page.
 */
final class MediaFiles {

    private MediaFiles() {
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        if (isAudio(n)) {
            return "audio/wav";
        }
        if (isImage(n)) {
            return "image/png";
        }
        if (n.endsWith(".mp4")) {
            return "video/mp4";
        }
        if (n.endsWith(".html") || n.endsWith(".htm")) {
            return "text/html; charset=UTF-8";
        }
        if (n.endsWith(".json")) {
            return "application/json; charset=UTF-8";
        }
        return "application/octet-stream";
    }

    static byte[] make(String name) throws IOException {
        String n = name.toLowerCase();
        if (isAudio(n)) {
            // Narrations of the lecture hall turn pages every few seconds, so they last longer.
            return wav(440 + Math.abs(name.hashCode() % 400), n.startsWith("lecture") ? 9000 : 1500);
        }
        if (isImage(n)) {
            return png(name);
        }
        if (n.endsWith(".mp4")) {
            return mp4();
        }
        if (n.endsWith(".html") || n.endsWith(".htm")) {
            return html(name);
        }
        return ("stub file " + name + "\n").getBytes("UTF-8");
    }

    private static boolean isAudio(String n) {
        return n.endsWith(".wav") || n.endsWith(".mp3") || n.endsWith(".aac") || n.endsWith(".m4a") || n.endsWith(".amr");
    }

    private static boolean isImage(String n) {
        return n.endsWith(".png") || n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".webp") || n.endsWith(".gif");
    }

    /** 8 kHz, 16-bit mono PCM sine tone. */
    static byte[] wav(int frequency, int millis) {
        int rate = 8000;
        int samples = rate * millis / 1000;
        int dataLen = samples * 2;
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + dataLen);
        ascii(out, "RIFF");
        le32(out, 36 + dataLen);
        ascii(out, "WAVE");
        ascii(out, "fmt ");
        le32(out, 16);
        le16(out, 1);          // PCM
        le16(out, 1);          // mono
        le32(out, rate);
        le32(out, rate * 2);   // byte rate
        le16(out, 2);          // block align
        le16(out, 16);         // bits per sample
        ascii(out, "data");
        le32(out, dataLen);
        for (int i = 0; i < samples; i++) {
            double fade = Math.min(1.0, Math.min(i, samples - i) / 400.0);
            le16(out, (int) (Math.sin(2 * Math.PI * frequency * i / rate) * 8000 * fade));
        }
        return out.toByteArray();
    }

    /** A 96x96 PNG: a colour from the name, with a darker band at the bottom. */
    private static byte[] png(String name) throws IOException {
        int size = 96;
        int h = name.hashCode();
        int[] light = {90 + (h & 0x7f), 90 + ((h >> 8) & 0x7f), 90 + ((h >> 16) & 0x7f)};
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0); // filter: none
            for (int x = 0; x < size; x++) {
                for (int c = 0; c < 3; c++) {
                    raw.write(y < 72 ? light[c] : light[c] * 2 / 3);
                }
            }
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(zipped);
        z.write(raw.toByteArray());
        z.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        be32(ihdr, size);
        be32(ihdr, size);
        ihdr.write(8);  // bit depth
        ihdr.write(2);  // colour type: RGB
        ihdr.write(0);  // compression
        ihdr.write(0);  // filter
        ihdr.write(0);  // interlace
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        be32(out, data.length);
        byte[] t = type.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(t, 0, t.length);
        out.write(data, 0, data.length);
        be32(out, (int) crc.getValue());
    }

    /** An ftyp box and a moov box holding only the movie header: a valid MP4 of 1 s without tracks. */
    private static byte[] mp4() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        be32(out, 24);
        ascii(out, "ftyp");
        ascii(out, "isom");
        be32(out, 0x200);
        ascii(out, "isom");
        ascii(out, "mp41");
        be32(out, 8 + 108);
        ascii(out, "moov");
        be32(out, 108);
        ascii(out, "mvhd");
        be32(out, 0);           // version and flags
        be32(out, 0);           // creation time
        be32(out, 0);           // modification time
        be32(out, 1000);        // time scale
        be32(out, 1000);        // duration
        be32(out, 0x00010000);  // rate 1.0
        out.write(0x01);        // volume 1.0
        out.write(0x00);
        for (int i = 0; i < 10; i++) {
            out.write(0);       // reserved
        }
        int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int m : matrix) {
            be32(out, m);
        }
        for (int i = 0; i < 6; i++) {
            be32(out, 0);       // pre-defined
        }
        be32(out, 1);           // next track id
        return out.toByteArray();
    }

    private static byte[] html(String name) throws UnsupportedEncodingException {
        String title = name.replaceAll("\\.html?$", "");
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h3>" + title + "</h3><p>本页由测试服务器提供。</p></body></html>").getBytes("UTF-8");
    }

    private static void ascii(ByteArrayOutputStream out, String s) {
        for (int i = 0; i < s.length(); i++) {
            out.write(s.charAt(i));
        }
    }

    private static void le16(ByteArrayOutputStream out, int v) {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
    }

    private static void le32(ByteArrayOutputStream out, int v) {
        le16(out, v & 0xffff);
        le16(out, (v >>> 16) & 0xffff);
    }

    private static void be32(ByteArrayOutputStream out, int v) {
        out.write((v >>> 24) & 0xff);
        out.write((v >>> 16) & 0xff);
        out.write((v >>> 8) & 0xff);
        out.write(v & 0xff);
    }
}
