/*
 * Part of the stand-in for the app's backend server, written for this project (see StubServer).
 * Media helpers: reading a video's length and size from its MP4 boxes, making a small real
 * H.264/MP4 video (I_PCM macroblocks, so no codec is needed), and picture work with javax.imageio:
 * filling a masked area from its surroundings, denoising, and drawing the generated pictures the
 * server hands out (covers, faces, frames, avatars, watermarks).
 */
package stubserver;

import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.List;
import java.util.stream.IntStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public final class Media {

    private Media() {
    }

    /** What the server knows about a video: length in ms and frame size (0 when unknown). */
    public static final class VideoInfo {
        public long durationMs;
        public int width;
        public int height;
    }

    // ------------------------------------------------------------------ video probe (MP4 boxes)

    /** Reads mvhd, and tkhd of the video track, from an MP4 (moov first or last); null when it is not MP4. */
    public static VideoInfo probeMp4(File file) {
        try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
            for (long pos = 0, size; pos + 8 <= f.length(); pos += size) {
                f.seek(pos);
                size = f.readInt() & 0xFFFFFFFFL;
                byte[] type = new byte[4];
                f.readFully(type);
                int header = size == 1 ? 16 : 8;
                size = size == 1 ? f.readLong() : size == 0 ? f.length() - pos : size;
                String t = new String(type, StandardCharsets.ISO_8859_1);
                if (size < header || (pos == 0 && !t.matches("ftyp|moov|mdat|free|wide|skip"))) {
                    return null;
                }
                if (t.equals("moov") && size < 64L << 20) {
                    byte[] moov = new byte[(int) size];
                    f.seek(pos);
                    f.readFully(moov);
                    return moovInfo(moov, header);
                }
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
        return null;
    }

    private static VideoInfo moovInfo(byte[] b, int header) {
        VideoInfo info = new VideoInfo();
        for (int p : boxes(b, header, b.length, "mvhd")) {
            boolean v1 = b[p + 8] == 1;
            int q = p + (v1 ? 28 : 20);
            long scale = be32(b, q) & 0xFFFFFFFFL;
            long duration = v1 ? be64(b, q + 4) : be32(b, q + 4) & 0xFFFFFFFFL;
            info.durationMs = scale > 0 ? duration * 1000 / scale : 0;
        }
        for (int trak : boxes(b, header, b.length, "trak")) {
            int end = trak + be32(b, trak);
            for (int mdia : boxes(b, trak + 8, end, "mdia")) {
                for (int hdlr : boxes(b, mdia + 8, mdia + be32(b, mdia), "hdlr")) {
                    boolean video = new String(b, hdlr + 16, 4, StandardCharsets.ISO_8859_1).equals("vide");
                    for (int tkhd : video && info.width == 0 ? boxes(b, trak + 8, end, "tkhd") : List.<Integer>of()) {
                        int off = tkhd + (b[tkhd + 8] == 1 ? 96 : 84);
                        info.width = be32(b, off) >>> 16;
                        info.height = be32(b, off + 4) >>> 16;
                    }
                }
            }
        }
        return info.durationMs > 0 ? info : null;
    }

    /** Offsets of the boxes of a type among the boxes in b[from, to). */
    private static List<Integer> boxes(byte[] b, int from, int to, String type) {
        List<Integer> out = new ArrayList<>();
        for (int p = from, size; p + 8 <= to && (size = be32(b, p)) >= 8 && p + size <= to; p += size) {
            if (new String(b, p + 4, 4, StandardCharsets.ISO_8859_1).equals(type)) {
                out.add(p);
            }
        }
        return out;
    }

    private static int be32(byte[] b, int p) {
        return ((b[p] & 0xFF) << 24) | ((b[p + 1] & 0xFF) << 16) | ((b[p + 2] & 0xFF) << 8) | (b[p + 3] & 0xFF);
    }

    private static long be64(byte[] b, int p) {
        return ((long) be32(b, p) << 32) | (be32(b, p + 4) & 0xFFFFFFFFL);
    }

    // ------------------------------------------------------------------ video making (H.264 I_PCM in MP4)

    /** Bit writer for H.264 headers (Exp-Golomb codes). */
    private static final class Bits {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        int cur;
        int n;

        Bits u(int bits, long v) {
            for (int i = bits - 1; i >= 0; i--) {
                cur = (cur << 1) | (int) ((v >> i) & 1);
                if (++n == 8) {
                    out.write(cur);
                    cur = 0;
                    n = 0;
                }
            }
            return this;
        }

        /** Unsigned Exp-Golomb code; ue(0) is also se(0). */
        Bits ue(int v) {
            int len = 64 - Long.numberOfLeadingZeros(v + 1L);
            return u(len - 1, 0).u(len, v + 1L);
        }

        Bits alignZero() {
            return n == 0 ? this : u(8 - n, 0);
        }

        byte[] trailing() {
            u(1, 1).alignZero();
            return out.toByteArray();
        }
    }

    /** NAL unit: header byte, then the payload with start-code emulation prevention. */
    private static byte[] nal(int header, byte[] rbsp) {
        ByteArrayOutputStream o = new ByteArrayOutputStream(rbsp.length + 16);
        o.write(header);
        int zeros = 0;
        for (byte x : rbsp) {
            int v = x & 0xFF;
            if (zeros >= 2 && v <= 3) {
                o.write(3);
                zeros = 0;
            }
            o.write(v);
            zeros = v == 0 ? zeros + 1 : 0;
        }
        return o.toByteArray();
    }

    /** RGB of pixel (x,y) of frame t. */
    public interface Painter {
        int rgb(int x, int y, int frame);
    }

    /** Frames drawn from a text: a barcode of its bits on top, its colours below, a bar moving across. */
    public static Painter linkPainter(String text, int w, int h, int frames) {
        byte[] bytes = text.isEmpty() ? new byte[]{0} : text.getBytes(StandardCharsets.UTF_8);
        int bg = Color.HSBtoRGB((text.hashCode() & 0xFFFF) / 65536f, 0.45f, 0.85f) & 0xFFFFFF;
        int fg = Color.HSBtoRGB((text.hashCode() >>> 16) / 65536f, 0.8f, 0.5f) & 0xFFFFFF;
        return (x, y, t) -> {
            if (y < h / 4) {
                int bit = (x / 2) % (bytes.length * 8);
                return ((bytes[bit / 8] >> (7 - bit % 8)) & 1) == 1 ? 0x202020 : 0xF0F0F0;
            }
            return Math.abs(x - t * w / Math.max(1, frames)) < 6 ? fg : bg;
        };
    }

    /** A playable MP4 (H.264 baseline, every frame an IDR of I_PCM macroblocks). w and h multiples of 16. */
    public static byte[] makeMp4(int w, int h, int fps, int frames, Painter painter) {
        int mbw = w / 16;
        int mbh = h / 16;
        // SPS: baseline (constraint 0/1), level 3.0, ids 0, max frame_num 16, POC type 2, one
        // reference frame, size in macroblocks, frames only, 8x8 inference, no cropping, no VUI.
        byte[] spsNal = nal(0x67, new Bits().u(8, 66).u(8, 0xC0).u(8, 30).ue(0).ue(0).ue(2).ue(1).u(1, 0)
                .ue(mbw - 1).ue(mbh - 1).u(1, 1).u(1, 1).u(1, 0).u(1, 0).trailing());
        // PPS: ids 0, CAVLC, one slice group, one reference, no weighting, QP 26, no deblocking control.
        byte[] ppsNal = nal(0x68, new Bits().ue(0).ue(0).u(1, 0).u(1, 0).ue(0).ue(0).ue(0).u(1, 0).u(2, 0)
                .ue(0).ue(0).ue(0).u(1, 0).u(1, 0).u(1, 0).trailing());
        byte[][] samples = new byte[frames][];
        for (int t = 0; t < frames; t++) {
            // IDR slice header: first MB 0, type I, PPS 0, frame_num 0, idr_pic_id (differs between
            // neighbours), no_output_of_prior_pics 0, long_term_reference 0, qp delta 0.
            Bits s = new Bits().ue(0).ue(7).ue(0).u(4, 0).ue(t & 0xFFFF).u(1, 0).u(1, 0).ue(0);
            byte[] block = new byte[384];
            for (int my = 0; my < mbh; my++) {
                for (int mx = 0; mx < mbw; mx++) {
                    s.ue(25).alignZero();   // mb_type I_PCM, then byte-aligned raw samples
                    int k = 0;
                    for (int y = 0; y < 16; y++) {
                        for (int x = 0; x < 16; x++) {
                            int rgb = painter.rgb(mx * 16 + x, my * 16 + y, t);
                            int r = (rgb >> 16) & 0xFF;
                            int g = (rgb >> 8) & 0xFF;
                            int b = rgb & 0xFF;
                            block[k++] = (byte) pcm(16 + (66 * r + 129 * g + 25 * b + 128) / 256);
                            if ((x & 1) == 0 && (y & 1) == 0) {
                                int c = (y / 2) * 8 + x / 2;
                                block[256 + c] = (byte) pcm(128 + (-38 * r - 74 * g + 112 * b + 128) / 256);
                                block[320 + c] = (byte) pcm(128 + (112 * r - 94 * g - 18 * b + 128) / 256);
                            }
                        }
                    }
                    s.out.write(block, 0, 384);
                }
            }
            byte[] slice = nal(0x65, s.trailing());
            samples[t] = new Out().i32(slice.length).bytes(slice).toByteArray();   // MP4 samples are length-prefixed
        }
        int delta = 1000 / fps;
        long durationMs = (long) frames * delta;
        byte[] ftyp = box("ftyp", new Out().str("isom").i32(512).str("isom").str("iso2").str("avc1").str("mp41").toByteArray());
        byte[] moov = moov(w, h, delta, durationMs, samples, spsNal, ppsNal, 0);
        int mdatStart = ftyp.length + moov.length + 8;
        moov = moov(w, h, delta, durationMs, samples, spsNal, ppsNal, mdatStart);
        Out file = new Out().bytes(ftyp).bytes(moov).i32(8 + java.util.Arrays.stream(samples).mapToInt(x -> x.length).sum()).str("mdat");
        for (byte[] x : samples) {
            file.bytes(x);
        }
        return file.toByteArray();
    }

    private static int pcm(int v) {
        return Math.max(1, Math.min(254, v));
    }

    private static byte[] moov(int w, int h, int delta, long durMs, byte[][] samples, byte[] sps, byte[] pps, int mdatData) {
        int n = samples.length;
        byte[] matrix = new Out().i32(0x10000).i32(0).i32(0).i32(0).i32(0x10000).i32(0).i32(0).i32(0).i32(0x40000000).toByteArray();
        byte[] mvhd = full("mvhd", 0, new Out().i32(0).i32(0).i32(1000).i32((int) durMs).i32(0x10000).i16(0x100).i16(0)
                .i32(0).i32(0).bytes(matrix).bytes(new byte[24]).i32(2).toByteArray());
        byte[] tkhd = full("tkhd", 3, new Out().i32(0).i32(0).i32(1).i32(0).i32((int) durMs).bytes(new byte[8]).i16(0).i16(0)
                .i16(0).i16(0).bytes(matrix).i32(w << 16).i32(h << 16).toByteArray());
        byte[] mdhd = full("mdhd", 0, new Out().i32(0).i32(0).i32(1000).i32((int) durMs).i16(0x55C4).i16(0).toByteArray());
        byte[] hdlr = full("hdlr", 0, new Out().i32(0).str("vide").bytes(new byte[12]).str("VideoHandler").i8(0).toByteArray());
        byte[] vmhd = full("vmhd", 1, new Out().i16(0).i16(0).i16(0).i16(0).toByteArray());
        byte[] dinf = box("dinf", full("dref", 0, new Out().i32(1).bytes(full("url ", 1, new byte[0])).toByteArray()));
        byte[] avcC = box("avcC", new Out().i8(1).i8(66).i8(0xC0).i8(30).i8(0xFF).i8(0xE1).i16(sps.length).bytes(sps)
                .i8(1).i16(pps.length).bytes(pps).toByteArray());
        byte[] avc1 = box("avc1", new Out().bytes(new byte[6]).i16(1).bytes(new byte[16]).i16(w).i16(h).i32(0x480000)
                .i32(0x480000).i32(0).i16(1).bytes(new byte[32]).i16(0x18).i16(0xFFFF).bytes(avcC).toByteArray());
        byte[] stsd = full("stsd", 0, new Out().i32(1).bytes(avc1).toByteArray());
        byte[] stts = full("stts", 0, new Out().i32(1).i32(n).i32(delta).toByteArray());
        byte[] stsc = full("stsc", 0, new Out().i32(1).i32(1).i32(n).i32(1).toByteArray());
        Out sz = new Out().i32(0).i32(n);
        for (byte[] s : samples) {
            sz.i32(s.length);
        }
        byte[] stsz = full("stsz", 0, sz.toByteArray());
        byte[] stco = full("stco", 0, new Out().i32(1).i32(mdatData).toByteArray());
        byte[] stbl = box("stbl", stsd, stts, stsc, stsz, stco);
        byte[] minf = box("minf", vmhd, dinf, stbl);
        byte[] mdia = box("mdia", mdhd, hdlr, minf);
        return box("moov", mvhd, box("trak", tkhd, mdia));
    }

    private static byte[] box(String type, byte[]... parts) {
        int len = 8;
        for (byte[] p : parts) {
            len += p.length;
        }
        Out o = new Out().i32(len).str(type);
        for (byte[] p : parts) {
            o.bytes(p);
        }
        return o.toByteArray();
    }

    private static byte[] full(String type, int flags, byte[] body) {
        return box(type, new Out().i32(flags).toByteArray(), body);
    }

    private static final class Out extends ByteArrayOutputStream {
        Out i8(int v) {
            write(v);
            return this;
        }

        Out i16(int v) {
            write(v >> 8);
            write(v);
            return this;
        }

        Out i32(int v) {
            return i16(v >>> 16).i16(v & 0xFFFF);
        }

        Out str(String s) {
            return bytes(s.getBytes(StandardCharsets.ISO_8859_1));
        }

        Out bytes(byte[] b) {
            write(b, 0, b.length);
            return this;
        }
    }

    // ------------------------------------------------------------------ pictures

    static BufferedImage readImage(byte[] bytes) {
        try {
            return bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            return null;
        }
    }

    static byte[] png(BufferedImage img) {
        return write(img, "png");
    }

    /** PNG or JPEG bytes; JPEG has no alpha, so the picture is drawn on an opaque one first. */
    static byte[] write(BufferedImage img, String format) {
        BufferedImage out = img;
        if (format.matches("jpe?g")) {
            out = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
            out.createGraphics().drawImage(img, 0, 0, null);
        }
        try {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            ImageIO.write(out, format, o);
            return o.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Marks the masked pixels of the picture. The mask is scaled to the picture; a mask pixel
     * counts when it is mostly opaque and not black, so both "strokes on transparent" and
     * "white/colour strokes on black" masks work.
     */
    static boolean[] maskOf(BufferedImage mask, int w, int h) {
        boolean[] m = new boolean[w * h];
        int mw = mask.getWidth();
        int mh = mask.getHeight();
        for (int y = 0; y < h; y++) {
            int sy = (int) ((long) y * mh / h);
            for (int x = 0; x < w; x++) {
                int p = mask.getRGB((int) ((long) x * mw / w), sy);
                int a = p >>> 24;
                int bright = Math.max((p >> 16) & 0xFF, Math.max((p >> 8) & 0xFF, p & 0xFF));
                m[y * w + x] = a >= 128 && bright > 24;
            }
        }
        return m;
    }

    /**
     * Fills the masked pixels from their surroundings: an onion-peel pass (breadth first from the
     * edge of the hole, each pixel the mean of its already known neighbours), then a few
     * smoothing passes over the filled area only.
     */
    static BufferedImage fill(BufferedImage src, boolean[] mask) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] px = src.getRGB(0, 0, w, h, null, 0, w);
        boolean[] known = new boolean[w * h];
        boolean[] queued = new boolean[w * h];
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        for (int i = 0; i < px.length; i++) {
            known[i] = !mask[i];
        }
        for (int i = 0; i < px.length; i++) {
            if (mask[i] && neighbours(i, w, h).anyMatch(j -> known[j])) {
                queued[i] = true;
                queue.add(i);
            }
        }
        while (!queue.isEmpty()) {
            int i = queue.poll();
            px[i] = mean(px, known, i, w, h);
            known[i] = true;
            neighbours(i, w, h).filter(j -> !known[j] && !queued[j]).forEach(j -> {
                queued[j] = true;
                queue.add(j);
            });
        }
        for (int pass = 0; pass < 3; pass++) {
            int[] next = px.clone();
            for (int i = 0; i < px.length; i++) {
                next[i] = mask[i] ? mean(px, null, i, w, h) : px[i];
            }
            px = next;
        }
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        out.setRGB(0, 0, w, h, px, 0, w);
        return out;
    }

    /** Indexes of the (up to 8) pixels around pixel i. */
    private static IntStream neighbours(int i, int w, int h) {
        int x = i % w;
        int y = i / w;
        return IntStream.of(-1, 0, 1).flatMap(dy -> IntStream.of(-1, 0, 1).filter(dx -> (dx != 0 || dy != 0)
                && x + dx >= 0 && x + dx < w && y + dy >= 0 && y + dy < h).map(dx -> i + dy * w + dx));
    }

    /** Mean ARGB of the neighbours of pixel i (only the known ones when known != null). */
    private static int mean(int[] px, boolean[] known, int i, int w, int h) {
        int[] sum = new int[5];
        neighbours(i, w, h).filter(j -> known == null || known[j]).forEach(j -> {
            for (int c = 0; c < 4; c++) {
                sum[c] += (px[j] >>> (8 * c)) & 0xFF;
            }
            sum[4]++;
        });
        int v = 0;
        for (int c = 0; c < 4 && sum[4] > 0; c++) {
            v |= (sum[c] / sum[4]) << (8 * c);
        }
        return sum[4] > 0 ? v : px[i];
    }

    /** 3x3 median per channel. */
    static BufferedImage denoise(BufferedImage src) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] px = src.getRGB(0, 0, w, h, null, 0, w);
        int[] out = new int[px.length];
        int[][] ch = new int[4][9];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int n = 0;
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        int p = px[Math.min(h - 1, Math.max(0, y + dy)) * w + Math.min(w - 1, Math.max(0, x + dx))];
                        for (int c = 0; c < 4; c++) {
                            ch[c][n] = (p >>> (24 - 8 * c)) & 0xFF;
                        }
                        n++;
                    }
                }
                int v = 0;
                for (int c = 0; c < 4; c++) {
                    java.util.Arrays.sort(ch[c]);
                    v |= ch[c][4] << (24 - 8 * c);
                }
                out[y * w + x] = v;
            }
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        img.setRGB(0, 0, w, h, out, 0, w);
        return img;
    }

    /**
     * Generated pictures in the seed's colours: "face" (a face), "frame" (a video frame stand-in,
     * a bar at position pos 0..1), "avatar" (a symmetric 5x5 identicon), "watermark" (a logo
     * shape on transparent ground).
     */
    static BufferedImage draw(String kind, long seed, double pos, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Color light = Color.getHSBColor((seed & 0xFFFF) / 65536f, 0.5f, 0.9f);
        Color dark = Color.getHSBColor(((seed >>> 16) & 0xFFFF) / 65536f, 0.7f, 0.45f);
        g.setStroke(new BasicStroke(Math.max(3, w / 16f)));
        if (kind.equals("face") || kind.equals("frame")) {
            g.setPaint(new GradientPaint(0, 0, light, w, h, dark));
            g.fillRect(0, 0, w, h);
        }
        if (kind.equals("face")) {
            g.setColor(new Color(0xF1C27D));
            g.fillOval(w / 5, h / 8, w * 3 / 5, h * 3 / 4);
            g.setColor(dark);
            g.fillOval(w * 2 / 5 - w / 16, h * 2 / 5, w / 8, h / 10);
            g.fillOval(w * 3 / 5 - w / 16, h * 2 / 5, w / 8, h / 10);
            g.drawArc(w * 2 / 5, h * 9 / 16, w / 5, h / 8, 200, 140);
        } else if (kind.equals("frame")) {
            g.setColor(Color.WHITE);
            g.fillRect((int) (pos * (w - 8)), 0, 8, h);
        } else if (kind.equals("avatar")) {
            g.setColor(dark);
            for (int i = 0, cell = Math.min(w, h) / 5; i < 15; i++) {
                if (((seed >>> i) & 1) == 1) {
                    g.fillRect(i / 5 * cell, i % 5 * cell, cell, cell);
                    g.fillRect((4 - i / 5) * cell, i % 5 * cell, cell, cell);
                }
            }
        } else {
            g.setColor(new Color(dark.getRed(), dark.getGreen(), dark.getBlue(), 200));
            Shape[] shapes = {new java.awt.geom.Ellipse2D.Float(w / 8f, h / 8f, w * 3 / 4f, h * 3 / 4f),
                    new Rectangle(w / 8, h / 8, w * 3 / 4, h * 3 / 4), new Polygon(new int[]{w / 2, w * 7 / 8, w / 8},
                    new int[]{h / 8, h * 7 / 8, h * 7 / 8}, 3), new java.awt.geom.RoundRectangle2D.Float(w / 6f, h / 3f,
                    w * 2 / 3f, h / 3f, w / 8f, h / 8f)};
            g.draw(shapes[(int) Math.floorMod(seed, 4L)]);
        }
        g.dispose();
        return img;
    }

    /** A small zip standing in for an update package: one entry naming its version. */
    static byte[] apk(int versionCode, String versionName) {
        try {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(o)) {
                z.putNextEntry(new ZipEntry("version.txt"));
                z.write(("versionCode=" + versionCode + "\nversionName=" + versionName + "\n").getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
            }
            return o.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static int count(boolean[] mask) {
        int n = 0;
        for (boolean m : mask) {
            n += m ? 1 : 0;
        }
        return n;
    }

    /** Width and height of a picture file without decoding it; null when it is no picture. */
    static int[] imageSize(File f) {
        try (ImageInputStream in = ImageIO.createImageInputStream(f)) {
            Iterator<ImageReader> it = in == null ? null : ImageIO.getImageReaders(in);
            if (it == null || !it.hasNext()) {
                return null;
            }
            ImageReader reader = it.next();
            reader.setInput(in);
            try {
                return new int[]{reader.getWidth(0), reader.getHeight(0)};
            } finally {
                reader.dispose();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
