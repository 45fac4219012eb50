/*
 * Lets a fragment receive the name used for its shared-element transition.
 */
package com.solnofen.fxtrade;

public interface SharedElementTransitionFragment {
    public void setSharedElementTransitionName(String transitionName);
}
