package unnamed;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.github.penfeizhou.animation.decode.FrameSeqDecoder;
import com.github.penfeizhou.animation.io.Reader;

import java.io.IOException;
import java.nio.Buffer;

import org.aomedia.avif.android.AvifDecoder;

public class AvifFrameDecoder extends FrameSeqDecoder<ByteReaderWrapper, AvifWriter> {

    public AvifDecoder decoder = null;

    public AvifFrameDecoder(AnimationLoader reader, FrameSeqDecoder.j callback) {
        super(reader, callback);
    }

    @Override
    public void K() {
        if (decoder != null) {
            decoder.release();
            // Clearing the field makes later calls take their null branches instead of touching a
            // released decoder.
            decoder = null;
        }
    }

    /**
     * 获取基础数据的读取器
     */
    @Override
    public ByteReaderWrapper A(Reader reader) {
        return new ByteReaderWrapper(reader);
    }

    @Override
    public AvifWriter C() {
        return null;
    }

    @Override
    public Rect I(ByteReaderWrapper p) throws IOException {
        decoder = AvifDecoder.create(p.getBuffer());
        return new Rect(0, 0, decoder.getWidth(), decoder.getHeight());
    }

    @Override
    public AnimationFrame<ByteReaderWrapper, AvifWriter> u(int frameIndex) {
        AvifFrame frame = new AvifFrame(null);
        frame.frameIndex = frameIndex;
        // Scaled by 1000 and truncated to an int, so a stored duration of 0.0415 becomes 41.
        frame.frameDuration = (int) (decoder.getFrameDurations()[frameIndex] * 1000);
        return frame;
    }

    @Override
    public int B() {
        return 1;
    }

    @Override
    public int w() {
        return decoder == null ? 0 : decoder.getFrameCount();
    }

    @Override
    public Bitmap v(int i) {
        if (decoder == null) return null;
        // B returns 1, so the bitmap keeps the full width and height from s.
        Bitmap bitmap = Bitmap.createBitmap(s().width() / B(), s().height() / B(), Bitmap.Config.ARGB_8888);
        decoder.nthFrame(i, bitmap);
        return bitmap;
    }

    @Override
    public int x() {
        if (decoder == null) return 0;
        // A single-frame image reports a loop count of 1 whatever its repetition count is.
        if (decoder.getFrameCount() == 1) return 1;
        return decoder.getRepetitionCount();
    }

    @Override
    public void M(AnimationFrame<ByteReaderWrapper, AvifWriter> config) {
        if (decoder == null) return;
        Bitmap bitmap = H(decoder.getWidth(), decoder.getHeight());
        AvifFrame frameInfo = (AvifFrame) config;
        // When e differs from the requested index, the frame is fetched by index; when they match,
        // index 0 is still fetched by index and any other index uses nextFrame.
        if (e != frameInfo.frameIndex) {
            decoder.nthFrame(frameInfo.frameIndex, bitmap);
        } else if (e == 0) {
            decoder.nthFrame(0, bitmap);
        } else {
            decoder.nextFrame(bitmap);
        }
        ((Buffer) o).rewind();
        // Copy failures are printed and swallowed, so J still receives the bitmap.
        try {
            bitmap.copyPixelsToBuffer(o);
        } catch (Exception e) {
            e.printStackTrace();
        }
        J(bitmap);
    }
}
