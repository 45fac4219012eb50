/*
 * Wraps a decoded frame-sequence decoder in the animated drawable that matches its type: APNG,
 * WebP, GIF or AVIF. Autoplay is turned off, and precise mode comes from the decode options. The
 * drawable is returned inside a DrawableResult that reports the drawable's memory size and stops
 * it on recycle. Any other decoder type gives null. The four branches differ only in the decoder
 * and drawable classes.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.github.penfeizhou.animation.decode.FrameSeqDecoder;

public class DrawableTranscoder implements ResultTranscoder<FrameSeqDecoder,Drawable> {
    @Override
    public DecodeResult<Drawable> transcode(DecodeResult<FrameSeqDecoder> decodeResult, DecodeOptions options) {
        FrameSeqDecoder drawable=decodeResult.get();
        // Read once and applied to whichever drawable is built below.
        boolean isPrecise = options.get(AnimationOption.PRECISE);
        // Checks run in order and each matching branch returns at once, so only the first matching
        // type is wrapped.
        if (drawable instanceof ApngFrameDecoder) {
            final ApngAnimationDrawable animatedDrawableDrawable = new ApngAnimationDrawable((ApngFrameDecoder) drawable);
            animatedDrawableDrawable.setAutoPlay(false);
            animatedDrawableDrawable.setPrecise(isPrecise);
            return new DrawableResult<Drawable>(animatedDrawableDrawable) {
                @Override
                public int getSize() {
                    // The size reported is the drawable's own memory size as it computes it, not
                    // the size of the source data.
                    return animatedDrawableDrawable.getMemorySize();
                }

                @Override
                public Class<Drawable> getResourceClass() {
                    return Drawable.class;
                }

                @Override
                public void initialize() {
                    // Does nothing beyond the superclass initialization.
                    super.initialize();
                }

                @Override
                public void recycle() {
                    // Recycling only stops the drawable's animation; it does not call the
                    // superclass recycle.
                    animatedDrawableDrawable.stop();
                }
            };
        }
        if(drawable instanceof WebpFrameDecoder) {
            // Same wrapping as the APNG branch, using the WebP drawable.
            final WebpAnimationDrawable animatedDrawableDrawable = new WebpAnimationDrawable((WebpFrameDecoder) drawable);
            animatedDrawableDrawable.setAutoPlay(false);
            animatedDrawableDrawable.setPrecise(isPrecise);
            return new DrawableResult<Drawable>(animatedDrawableDrawable) {
                @Override
                public int getSize() {
                    return animatedDrawableDrawable.getMemorySize();
                }

                @Override
                public Class<Drawable> getResourceClass() {
                    return Drawable.class;
                }

                @Override
                public void initialize() {
                    super.initialize();
                }

                @Override
                public void recycle() {
                    animatedDrawableDrawable.stop();
                }
            };
        }   if(drawable instanceof GifFrameDecoder) {
            // Same wrapping again, using the GIF drawable.
            final GifAnimationDrawable animatedDrawableDrawable = new GifAnimationDrawable((GifFrameDecoder) drawable);
            animatedDrawableDrawable.setAutoPlay(false);
            animatedDrawableDrawable.setPrecise(isPrecise);
            return new DrawableResult<Drawable>(animatedDrawableDrawable) {
                @Override
                public int getSize() {
                    return animatedDrawableDrawable.getMemorySize();
                }

                @Override
                public Class<Drawable> getResourceClass() {
                    return Drawable.class;
                }

                @Override
                public void initialize() {
                    super.initialize();
                }

                @Override
                public void recycle() {
                    animatedDrawableDrawable.stop();
                }
            };
        }
        if(drawable instanceof AvifFrameDecoder) {
            // Same wrapping again, using the AVIF drawable.
            final AvifAnimationDrawable animatedDrawableDrawable = new AvifAnimationDrawable((AvifFrameDecoder) drawable);
            animatedDrawableDrawable.setAutoPlay(false);
            animatedDrawableDrawable.setPrecise(isPrecise);
            return new DrawableResult<Drawable>(animatedDrawableDrawable) {
                @Override
                public int getSize() {
                    return animatedDrawableDrawable.getMemorySize();
                }

                @Override
                public Class<Drawable> getResourceClass() {
                    return Drawable.class;
                }

                @Override
                public void initialize() {
                    super.initialize();
                }

                @Override
                public void recycle() {
                    animatedDrawableDrawable.stop();
                }
            };
        }
        // Reached for any other decoder type, and also when the result holds null, because
        // instanceof is false for null.
        return null;
    }
}
