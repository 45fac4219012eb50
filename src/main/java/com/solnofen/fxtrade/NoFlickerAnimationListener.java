package com.solnofen.fxtrade;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * When an animation ends, starts a one-millisecond zero-offset translation on the view so that it
 * is drawn at its resting position.
 */
public abstract class NoFlickerAnimationListener implements  Animation.AnimationListener {
	
	/**
	 * The listener is abstract, so subclasses supply onAnimationStart and onAnimationRepeat.
	 */
	View mView;
	
	public NoFlickerAnimationListener(View v){
		super();
		mView = v;
	}
	
	/**
	 * A subclass that overrides this must call super, or the resting-position animation is never
	 * started.
	 */
	@Override
	public void onAnimationEnd(Animation a){
		Animation noOffsetAnimation = new TranslateAnimation(0,0,0,0);
		noOffsetAnimation.setDuration(1);
		mView.startAnimation(noOffsetAnimation);
	}

}
