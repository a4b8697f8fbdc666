/*
 * The phone's video decoder, for the start command and the tests (written for this project; not
 * app code). Robolectric's codec stand-in moves bytes but hands out no decoded pictures; this adds
 * them: each decoded frame is a plain mid-grey YUV 4:2:0 picture of the configured size.
 * Registered for every test in src/test/resources/robolectric.properties.
 */
package host;

import android.graphics.ImageFormat;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;
import java.util.Arrays;

@Implements(MediaCodec.class)
public class DeviceCodec extends ShadowMediaCodec {

    /**
     * MediaCodec returns the image held at the given buffer index. Here both arguments are
     * ignored, and every call gives a new grey frame sized from the input format.
     */
    @Implementation
    protected Image getImage(boolean input, int index) {
        MediaFormat format = getInputFormat();
        return new Frame(format.getInteger(MediaFormat.KEY_WIDTH), format.getInteger(MediaFormat.KEY_HEIGHT));
    }

    /** A grey picture in three planes: Y at full size, U and V at half size. */
    static final class Frame extends Image {
        private final int width;
        private final int height;
        private final Plane[] planes;

        Frame(int width, int height) {
            this.width = width;
            this.height = height;
            mIsImageValid = true;
            planes = new Plane[]{plane(width, height), plane(width / 2, height / 2), plane(width / 2, height / 2)};
        }

        private static Plane plane(int w, int h) {
            byte[] grey = new byte[w * h];
            Arrays.fill(grey, (byte) 128);
            ByteBuffer buffer = ByteBuffer.wrap(grey);
            return new Plane() {
                @Override
                public int getRowStride() {
                    return w;
                }

                @Override
                public int getPixelStride() {
                    return 1;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return buffer;
                }
            };
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            return 0;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return planes;
        }

        @Override
        public void close() {
            mIsImageValid = false;
        }
    }
}
