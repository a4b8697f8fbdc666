/*
 * Part of the stand-in for the app's backend server, written for this project (see StubServer).
 * Media helpers: reading a video's length and size from its MP4 boxes, decoding a video's frames
 * and encoding frames into a new H.264/MP4 video with jcodec (pure Java), and picture work with
 * javax.imageio: filling a masked area from its surroundings, denoising, and drawing the generated
 * pictures the server hands out (faces, avatars, watermarks).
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
import org.jcodec.api.JCodecException;
import org.jcodec.api.awt.AWTFrameGrab;
import org.jcodec.api.transcode.PixelStore;
import org.jcodec.api.transcode.SinkImpl;
import org.jcodec.api.transcode.VideoFrameWithPacket;
import org.jcodec.common.Codec;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.Format;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.AWTUtil;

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

    // ------------------------------------------------------------------ video frames (H.264 in MP4, through jcodec)

    /** The decoded frames of a video and its frame rate. */
    public static final class Frames {
        public final List<BufferedImage> images = new ArrayList<>();
        public int fps;
    }

    /** Decodes every frame of an MP4's video track. */
    public static Frames frames(File mp4) throws IOException {
        try (SeekableByteChannel in = NIOUtils.readableChannel(mp4)) {
            AWTFrameGrab grab = AWTFrameGrab.createAWTFrameGrab(in);
            DemuxerTrackMeta meta = grab.getVideoTrack().getMeta();
            Frames f = new Frames();
            f.fps = (int) Math.max(1, Math.round(meta.getTotalFrames() / meta.getTotalDuration()));
            for (BufferedImage img; (img = grab.getFrame()) != null; ) {
                f.images.add(img);
            }
            return f;
        } catch (JCodecException e) {
            throw new IOException(e);
        }
    }

    /** The frame of an MP4 shown at a time, in seconds. */
    public static BufferedImage frameAt(File mp4, double seconds) throws IOException {
        try (SeekableByteChannel in = NIOUtils.readableChannel(mp4)) {
            return AWTFrameGrab.getFrame(in, seconds);
        } catch (JCodecException e) {
            throw new IOException(e);
        }
    }

    /**
     * An MP4 of the frames, fps a second, even frame sizes: H.264 by jcodec's encoder and muxer
     * (as in its AWTSequenceEncoder), of video-range BT.601 YUV, which decoders expect. The
     * sequence encoder's own conversion weighs blue too little and writes full range, so colours
     * would shift on every pass through it.
     */
    public static byte[] mp4(List<BufferedImage> frames, int fps) throws IOException {
        File tmp = File.createTempFile("frames", ".mp4");
        try {
            try (SeekableByteChannel out = NIOUtils.writableChannel(tmp)) {
                SinkImpl sink = SinkImpl.createWithStream(out, Format.MOV, Codec.H264, null);
                sink.init();
                for (int i = 0; i < frames.size(); i++) {
                    Picture yuv = AWTUtil.fromBufferedImage(frames.get(i), ColorSpace.YUV420);
                    // the encoder takes pictures marked full range only; it codes the samples as they are
                    Picture marked = new Picture(yuv.getWidth(), yuv.getHeight(), yuv.getData(), null,
                            ColorSpace.YUV420J, 0, yuv.getCrop());
                    sink.outputVideoFrame(new VideoFrameWithPacket(Packet.createPacket(null, i, fps, 1, i, Packet.FrameType.KEY, null),
                            new PixelStore.LoanerPicture(marked, 0)));
                }
                sink.finish();
            }
            return java.nio.file.Files.readAllBytes(tmp.toPath());
        } finally {
            tmp.delete();
        }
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

    /** A playable MP4 (H.264, see mp4) of frames drawn by the painter. w and h even. */
    public static byte[] makeMp4(int w, int h, int fps, int frames, Painter painter) {
        List<BufferedImage> images = new ArrayList<>();
        for (int t = 0; t < frames; t++) {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    img.setRGB(x, y, painter.rgb(x, y, t));
                }
            }
            images.add(img);
        }
        try {
            return mp4(images, fps);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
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
     * Generated pictures in the seed's colours: "face" (a face), "avatar" (a symmetric 5x5
     * identicon), "watermark" (a logo shape on transparent ground).
     */
    static BufferedImage draw(String kind, long seed, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Color light = Color.getHSBColor((seed & 0xFFFF) / 65536f, 0.5f, 0.9f);
        Color dark = Color.getHSBColor(((seed >>> 16) & 0xFFFF) / 65536f, 0.7f, 0.45f);
        g.setStroke(new BasicStroke(Math.max(3, w / 16f)));
        if (kind.equals("face")) {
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
