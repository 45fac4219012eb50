/*
 * An image view that shows one of three drawables for the default, success and error states,
 * switching between them with view property animations. setDrawables must run first: it stores the
 * drawables and shows the default one, and setColors tints the default and error drawables.
 * setType maps HIDDEN to an immediate fade to transparent and sends the other states through
 * transitionTo, which compares drawables by reference.
 */
package com.microblink.blinkcard.fragment.overlay.reticle;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import unnamed.FadeOutListener;
import unnamed.ScaleOutListener;

public class ReticleView extends AppCompatImageView {

    public enum Type {
        HIDDEN,
        DEFAULT,
        SUCCESS,
        ERROR
    }

    public Drawable defaultDrawable;
    public Drawable successDrawable;
    public Drawable errorDrawable;

    public ReticleView(Context context) {
        this(context, null, 0);
    }

    public ReticleView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public ReticleView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    public final void transitionTo(Drawable drawable) {

        // Cancelling first keeps a running scale or fade from overlapping the one started below.
        animate().cancel();

        // Reference comparison. When the target is already shown, alpha is set back to 1, which
        // also undoes a previous HIDDEN.
        if (drawable != getDrawable()) {
            if (drawable == successDrawable) {
                // Only the success drawable gets a 200 ms scale to zero; the target drawable goes
                // to the listener and is not set here.
                animate().scaleX(0.f).scaleY(0.f).setDuration(200).setListener(new ScaleOutListener(this, drawable)).start();
            } else {
                // Every other target uses a zero-duration fade, and its listener receives the
                // target drawable.
                animate().alpha(0.f).setDuration(0).setListener(new FadeOutListener(this, drawable)).start();
            }
        } else {
            animate().alpha(1.f).setDuration(0).start();
        }

    }

    public void setColors(int defaultColor, int errorColor) {
        // MULTIPLY tints the default and error drawables; the success drawable is left untinted.
        defaultDrawable.setColorFilter(defaultColor, PorterDuff.Mode.MULTIPLY);
        errorDrawable.setColorFilter(errorColor, PorterDuff.Mode.MULTIPLY);
    }

    public void setDrawables(Drawable defaultDrawable, Drawable successDrawable, Drawable errorDrawable) {
        this.defaultDrawable = defaultDrawable;
        this.successDrawable = successDrawable;
        this.errorDrawable = errorDrawable;

        setImageDrawable(this.defaultDrawable);
    }

    public void setType(Type type) {

        switch (type) {
            case HIDDEN:
                animate().cancel();
                animate().alpha(0.f).setDuration(0).start();
                break;
            case DEFAULT:
                transitionTo(defaultDrawable);
                break;
            case SUCCESS:
                transitionTo(successDrawable);
                break;
            case ERROR:
                transitionTo(errorDrawable);
                break;
        }

    }

}
