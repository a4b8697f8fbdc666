/*
 * Decodes the first video track of a file with MediaCodec in a polling loop, converts the decoded
 * YUV images to RGBA bitmaps with RenderScript, and passes each one to a FrameCallback with its
 * time in milliseconds. The constructor opens the track and configures and starts the decoder, so
 * extractFrames can be called straight away. That loop keeps feeding samples and rewinds the
 * extractor to the start whenever input runs out. It drops frames closer than 1000 ms to the last
 * kept one, and runs until an end condition or a cleared running flag stops it. release then frees
 * the codec and the extractor.
 */
package editing.videoframe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

import app.util.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 解码视频轨道并把帧转换成 Bitmap 回调出去
 */
public class VideoExtractor {

    public int rotation;
    public Context context;
    public MediaCodec decoder = null;
    public MediaExtractor extractor;
    public MediaFormat format = null;
    /**
     * Despite the name this holds milliseconds: the constructor divides the track's KEY_DURATION,
     * which is given in microseconds, by 1000.
     */
    public long durationUs = 0;
    public int trackIndex;
    /**
     * extractFrames sets this to true on entry and checks it before each pass; clearing it, as
     * VideoExtractorManager.onExtractFinished does, ends the loop after the current pass.
     */
    public boolean running = true;
    public FrameCallback callback;
    /**
     * Interval between output timestamps in microseconds, set once from the first two non-zero
     * presentation times; see the trace in extractFrames.
     */
    public long timeOffset = 0;

    /**
     * Only the first converted frame skips the downscale to the w x h target, so it reaches the
     * callback at the track's full size.
     */
    public boolean firstFrame = true;
    private final static String TAG = "VideoExtractor";
    /**
     * Time in ms of the last kept frame; it is a field so that it carries across loop passes, and
     * it is reset to 0 when extractFrames ends.
     */
    public long lastFrameTime;

    /**
     * Picks the first track whose MIME type starts with video/ and builds a decoder for that MIME
     * type. The decoder is configured without an output surface and with flexible YUV 420 output,
     * so decoded frames are read back as Images. A file without a video track throws
     * IllegalArgumentException out of the constructor, because only IOException is caught.
     */
    public VideoExtractor(Context context, String videoPath, int rotation) {
        this.context = context;
        this.rotation = rotation;
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(videoPath);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat trackFormat = extractor.getTrackFormat(i);
                String mime = trackFormat.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video/")) {
                    format = trackFormat;
                    extractor.selectTrack(i);
                    trackIndex = i;
                    durationUs = format.getLong(MediaFormat.KEY_DURATION) / 1000;
                    Logger.info(TAG, "VideoExtractor, duration:" + durationUs + ", track:" + trackIndex);
                    break;
                }
            }
            // format is only set for a video/ track; without one no decoder can be created.
            if (format == null) {
                throw new IllegalArgumentException("No video track in " + videoPath);
            }
            decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        } catch (IOException e) {
            Logger.errorWithCause(TAG, "VideoExtractor create error:", e);
        }
        timeOffset = 0;
        if (format != null) {
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            decoder.configure(format, null, null, 0);
        }
        decoder.start();
    }

    /**
     * Starts at begin, in ms, and hands kept frames to callback until timestamps go backwards, the
     * frame time reaches durationUs, two frames at time 0 have been seen, or running is cleared. A
     * timeoutUs of 0 makes both dequeue calls return at once, so the loop spins instead of
     * waiting.
     */
    public void extractFrames(long begin) {

        long beginTime = begin;
        int width = -1;
        int height = -1;
        Logger.info(TAG, "encoder, begin:" + beginTime);
        Logger.info(TAG, "encoder, begin:" + beginTime + ", width:" + width + ", height:" + height);

        if (beginTime > durationUs) {
            beginTime = durationUs;
        }

        long timeoutUs = 0;
        running = true;

        long span = 0;

        long end = durationUs;
        long frameTime = 0;
        extractor.seekTo(beginTime, trackIndex);
        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicYuvToRGB yuv_to_rgb = ScriptIntrinsicYuvToRGB.create(rs, Element.U8_4(rs));
        int rWidth = format.getInteger(MediaFormat.KEY_WIDTH);
        int rHeight = format.getInteger(MediaFormat.KEY_HEIGHT);

        // Target size for frames after the first: 720 x 1280 fitted to the source aspect. For
        // 1920x1080 the aspect is 1.777, so h = (int)(720 / 1.777) = 405, giving 720x405. For
        // 1080x1920 the aspect is 0.5625, so w = (int)(1280 * 0.5625) = 720, giving 720x1280. A
        // square source keeps 720x1280.
        int w = 0, h = 0;
        float waspectRate = 1.0f * rWidth / rHeight;
        w = 720;
        h = 1280;
        if (rWidth > rHeight) {
            h = (int) (w / waspectRate);
        } else if (rWidth < rHeight) {
            w = (int) (h * waspectRate);
        }

        Logger.debug(TAG, "encoder w: " + w + " h: " + h + " width: " + rWidth + " height: " + rHeight);
        int bitmapIndex = 0;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Created on the first converted frame and reused after that, so every later frame must
        // produce an NV21 array of the same length for copyFrom to accept it.
        Allocation in = null, out = null;
        Type.Builder yuvType = null;

        while (running) {

            // 本轮是否读到了输入末尾（读到末尾后会回到开头继续读）
            boolean sawInputEOS = false;
            int inputBufferId = decoder.dequeueInputBuffer(timeoutUs);
            if (inputBufferId >= 0) {
                ByteBuffer inputBuffer = decoder.getInputBuffer(inputBufferId);
                long sampleTime = extractor.getSampleTime();
                int sampleSize = extractor.readSampleData(inputBuffer, 0);
                // advance() returning false means this was the last sample. The extractor is then
                // rewound to 0, so decoding wraps around to the start of the video and no
                // end-of-stream flag is ever queued.
                if (extractor.advance()) {
                    decoder.queueInputBuffer(inputBufferId, 0, sampleSize, sampleTime, 0);
                } else {
                    if (sampleSize > 0) {
                        decoder.queueInputBuffer(inputBufferId, 0, sampleSize, sampleTime, 0);
                        extractor.seekTo(0, trackIndex);
                    } else {
                        // The read found no data, so after the rewind the first sample is read
                        // into the same buffer and queued, provided another sample follows it.
                        extractor.seekTo(0, trackIndex);
                        sampleTime = extractor.getSampleTime();
                        sampleSize = extractor.readSampleData(inputBuffer, 0);
                        if (extractor.advance()) {
                            decoder.queueInputBuffer(inputBufferId, 0, sampleSize, sampleTime, 0);
                        }
                    }
                    sawInputEOS = true;
                }
            }

            // status is a buffer index when a frame is ready; negative codes such as try-again or
            // format-changed skip the rest of this pass.
            int status = decoder.dequeueOutputBuffer(info, timeoutUs);
            if (status >= 0) {
                frameTime = info.presentationTimeUs / 1000;
                // Trace for output times 0, 33333 and 66666 us: pts 0 leaves span at 0, 33333 sets
                // span, and 66666 gives timeOffset = 33333; after that this block is skipped.
                if (timeOffset == 0) {
                    // 记录第一帧的时间，用于计算帧间隔
                    if (span == 0) {
                        span = info.presentationTimeUs;
                    } else {
                        if (info.presentationTimeUs > span) {
                            timeOffset = info.presentationTimeUs - span;
                        }
                    }
                }

                // An earlier time than the last kept frame means output wrapped back after the
                // rewind, so this frame is still handled but then ends the loop. A gap under 1000
                // ms drops the frame without converting it. With the last kept frame at 2000, a
                // frame at 2500 is dropped and 3000 is kept. With the last at 5000, a frame at
                // 4500 is dropped by the gap check before the end flag is acted on, so the loop
                // goes on.
                boolean sawOutputEOS = false;
                // 时间到了，停止
                if (lastFrameTime > frameTime) {
                    Logger.debug(TAG, "encoder time is over.");
                    sawOutputEOS = true;
                }

                // 两帧之间间隔过小，则丢弃
                if (lastFrameTime > 0 && Math.abs(lastFrameTime - frameTime) < 1000) {
                    Logger.debug(TAG, "encoder time less FPS_TIME, abandon:" + frameTime);
                    decoder.releaseOutputBuffer(status, true);
                    continue;
                }

                // Only frames that pass the gap check move lastFrameTime. While it is 0, as after
                // a kept frame at 0 ms, the gap check is off and the next frame is kept as well.
                lastFrameTime = frameTime;

                // Frames before beginTime are skipped, except in the pass that wrapped the input,
                // where the current frame is converted anyway.
                if (frameTime >= beginTime || sawInputEOS) {
                    Image image = decoder.getOutputImage(status);
                    Rect rt = image.getCropRect();
                    int mYuvImageFormat = image.getFormat();
                    int imageWidth = rt.width();
                    int imageHeight = rt.height();
                    Image.Plane[] planes = image.getPlanes();
                    /* YUV数据区 */
                    byte[] nv21Pixels = new byte[imageWidth * imageHeight * ImageFormat.getBitsPerPixel(mYuvImageFormat) / 8];
                    /* 临时缓存区 */
                    byte[] rowBytes = new byte[planes[0].getRowStride()];
                    // The planes are packed into one NV21 layout: all of Y first, then V and U
                    // interleaved from offset width*height. Plane 1 (U) starts one byte after
                    // plane 2 (V), and both write every second byte, so the result reads V,U,V,U.
                    // For a 1920x1080 crop at 12 bits per pixel the array is 1920*1080*12/8 =
                    // 3110400 bytes, of which Y takes the first 2073600.
                    int channelOffset = 0;
                    int outputStride = 1;
                    for (int i = 0; i < planes.length; i++) {
                        switch (i) {
                            case 0:
                                channelOffset = 0;
                                outputStride = 1;
                                break;
                            case 1:
                                channelOffset = imageWidth * imageHeight + 1;
                                outputStride = 2;
                                break;
                            case 2:
                                channelOffset = imageWidth * imageHeight;
                                outputStride = 2;
                                break;
                        }
                        ByteBuffer buffer = planes[i].getBuffer();
                        int rowStride = planes[i].getRowStride();
                        int pixelStride = planes[i].getPixelStride();
                        // The chroma planes are subsampled by 2 in both directions, so their
                        // width, height and crop offsets are halved; a 1920x1080 crop gives
                        // 960x540 chroma.
                        int shift = (i == 0) ? 0 : 1;
                        int w1 = imageWidth >> shift;
                        int h1 = imageHeight >> shift;
                        //截取区域数据在YUV数据中开始的位置
                        int startPosition = (rt.top >> shift) * rowStride + (rt.left >> shift) * pixelStride;
                        buffer.position(startPosition);
                        for (int row = 0; row < h1; row++) {
                            int length;
                            if (pixelStride == 1 && outputStride == 1) {//像素采样数为1,直接完整拷贝
                                length = w1;
                                buffer.get(nv21Pixels, channelOffset, length);
                                channelOffset += length;
                            } else {//按像素间隔取值,再按输出间隔插入
                                // Reads from the row's first sample through its last one, which is
                                // (960 - 1) * 2 + 1 = 1919 bytes for pixelStride 2 and w1 960,
                                // then takes every pixelStride-th byte. The position skip below
                                // moves past the rest of the row stride.
                                length = (w1 - 1) * pixelStride + 1;
                                buffer.get(rowBytes, 0, length);
                                for (int col = 0; col < w1; col++) {
                                    nv21Pixels[channelOffset] = rowBytes[col * pixelStride];
                                    channelOffset += outputStride;
                                }
                            }
                            //如果不是最后一行,要跳到下一行开始位置
                            if (row < h1 - 1) {
                                buffer.position(buffer.position() + rowStride - length);
                            }
                        }
                    }

                    if (in == null) {
                        yuvType = new Type.Builder(rs, Element.U8(rs)).setX(nv21Pixels.length);
                        in = Allocation.createTyped(rs, yuvType.create(), Allocation.USAGE_SCRIPT);

                        // The output allocation and the bitmap below use the track format's width
                        // and height, not the crop size that filled the input.
                        Type.Builder rgbaType = new Type.Builder(rs, Element.RGBA_8888(rs)).setX(rWidth).setY(rHeight);
                        out = Allocation.createTyped(rs, rgbaType.create(), Allocation.USAGE_SCRIPT);
                    }

                    in.copyFrom(nv21Pixels);

                    yuv_to_rgb.setInput(in);
                    yuv_to_rgb.forEach(out);
                    Bitmap bmpout = Bitmap.createBitmap(rWidth, rHeight, Bitmap.Config.ARGB_8888);
                    out.copyTo(bmpout);
                    if (firstFrame) {
                        firstFrame = false;
                    } else {
                        bmpout = Bitmap.createScaledBitmap(bmpout, w, h, true);
                    }

                    // Rotates about the centre by the metadata rotation in degrees; createBitmap
                    // with the matrix returns a bitmap of the rotated bounds, so a rotation of 90
                    // or 270 swaps width and height.
                    if (rotation != 0) {
                        int dw = bmpout.getWidth(), dh = bmpout.getHeight();
                        Matrix matrix = new Matrix();
                        matrix.setRotate(rotation, dw / 2f, dh / 2f);
                        Bitmap temp = Bitmap.createBitmap(bmpout, 0, 0, dw, dh, matrix, true);
                        bmpout = temp;
                    }

                    if (callback != null) {
                        callback.onFrameExtracted((int) frameTime, bmpout);
                    }
                }

                // Released whether or not the frame was converted, so the decoder can reuse the
                // buffer.
                decoder.releaseOutputBuffer(status, true);
                if (sawOutputEOS) {
                    if (callback != null) {
                        callback.onExtractFinished();
                    }
                    break;
                }

                Logger.debug(TAG, "time:" + frameTime + ", endTime:" + end);
                // bitmapIndex counts output frames at time 0 that got past the gap check. Because
                // the test comes before the increment, the loop ends on the first output after the
                // second such frame. frameTime >= end stops once the frame time reaches the
                // duration in ms.
                if (frameTime >= end || bitmapIndex > 1) {
                    if (callback != null) {
                        callback.onExtractFinished();
                    }
                    break;
                }

                if (frameTime == 0) {
                    bitmapIndex++;
                }
            }
        }
        // Reset so that the next extractFrames call starts with the gap check off.
        lastFrameTime = 0;
    }

    /**
     * Stops and releases the decoder, then the extractor; any exception is caught and printed.
     */
    public void release() {
        Logger.info(TAG, "release.");
        try {
            decoder.stop();
            decoder.release();
            extractor.release();
            context = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both methods are called on the thread running extractFrames; onExtractFinished is called
     * just before the loop breaks on an end condition.
     */
    public interface FrameCallback {
        void onFrameExtracted(int time, Bitmap bitmap);

        void onExtractFinished();
    }
}
