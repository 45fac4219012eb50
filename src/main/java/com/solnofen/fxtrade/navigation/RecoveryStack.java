package com.solnofen.fxtrade.navigation;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.solnofen.fxtrade.ImageViewActivity;
import com.solnofen.fxtrade.lib.BackPressedFragmentInterface;
import com.solnofen.fxtrade.util.ThreadUtil;
import com.solnofen.logging.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Maintains a record of Fragments that were created as navigation occurs. Each Fragment class
 * is associated with a back stack tag.  Note that no instances of the typed Fragment are
 * maintained by the RecoveryStack; only the Fragment classes and their arguments are preserved,
 * so that new instances of those Fragments can be created in the same order later.
 */
public class RecoveryStack {
  private static final String TAG = "RecoveryStack";

  /** A private class to maintain all the info needed to recreate a Fragment */
  private class FragmentRecreateArgs {
    /**
     * Only the class is kept, so getFragmentInstance needs a public no-argument constructor.
     */
    private final Class<? extends BackPressedFragmentInterface> mChildClass;
    private final String mBackStackTag;
    private final int mContainerResId;
    private Bundle mRecreateArgs;

    public FragmentRecreateArgs(BackPressedFragmentInterface child, int containerResId, Bundle recreateArgs) {
      mChildClass = child.getClass();
      mBackStackTag = child.getBackStackTag();
      mContainerResId = containerResId;
      mRecreateArgs = recreateArgs;
    }

    public String getTag() {
      return mBackStackTag;
    }

    public int getContainerResId() {
      return mContainerResId;
    }

    public void setRecreateArgs(Bundle newArgs) {
      mRecreateArgs = newArgs;
    }

    /**
     * Returns null if instantiation fails. Arguments are applied only to a Fragment instance and
     * only when some were stored.
     */
    public BackPressedFragmentInterface getFragmentInstance() {
      BackPressedFragmentInterface newInstance;
      try {
        newInstance = mChildClass.newInstance();
      } catch (Exception e) {
        newInstance = null;
        Log.e(TAG, "Unable to create Fragment instance for class " + mChildClass.getCanonicalName(), e);
      }
      if (newInstance instanceof Fragment && mRecreateArgs != null) {
        ((Fragment) newInstance).setArguments(mRecreateArgs);
      }
      return newInstance;
    }
  }

  public static final String BASE_FRAGMENT_TAG = "BaseFragmentTag";

  /** The RecoveryStack can only be modified from the main thread, accessor is private */
  private List<FragmentRecreateArgs> mStack;

  public RecoveryStack(){
    mStack = new ArrayList<FragmentRecreateArgs>();
  }
  /**
   * Entries keep push order; recoverChildStack replays them oldest first.
   */
  public void pushToRecoveryStack(@NonNull BackPressedFragmentInterface child, Bundle initialArgs, int containerResId) {
    ThreadUtil.assertMainThread("Must perform Fragment management in the main thread");
    mStack.add(new FragmentRecreateArgs(child, containerResId, initialArgs));
  }

  /**
   * On an empty stack this does nothing.
   */
  public void popFromRecoveryStack() {
    ThreadUtil.assertMainThread("Must perform Fragment management in the main thread");
    if (mStack.size() != 0) {
      mStack.remove(mStack.size() - 1);
    }
  }

  public void resetRecoveryStack() {
    ThreadUtil.assertMainThread("Must perform Fragment management in the main thread");
    mStack.clear();
  }

  /**
   * Appends one entry; existing entries are kept.
   */
  public void resetRecoveryStack(BackPressedFragmentInterface child, Bundle initialArgs, int containerResId) {
    mStack.add(new FragmentRecreateArgs(child, containerResId, initialArgs));
  }

  public void recoverChildStack(ImageViewActivity navigationManager, Fragment baseFragment) {
    ThreadUtil.assertMainThread("Must perform Fragment management in the main thread");
    // Existing back-stack entries in the child manager mean nothing was lost, so nothing is
    // replayed.
    if (baseFragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
      return;
    }
    // The stack is cleared and rebuilt as the children are pushed again; on failure the
    // original entries are restored.
    List<FragmentRecreateArgs> toRecover = new ArrayList<FragmentRecreateArgs>(mStack);
    mStack.clear();
    try {
      for (FragmentRecreateArgs entry : toRecover) {
        // May be null if the class could not be instantiated; it is passed on as is.
        BackPressedFragmentInterface childInstance = entry.getFragmentInstance();
        navigationManager.pushFragment(baseFragment, childInstance, entry.getContainerResId());
      }
    } catch (IllegalArgumentException e) {
      Log.w(TAG, "Caught exception restoring child stack.  User may be switching pages in the PageView too quickly", e);
      // Entries re-pushed before the failure are dropped and the full saved list is put back.
      mStack = toRecover;
    }
  }

  /**
   * Only the first entry with a matching tag is updated; an unknown tag changes nothing. childTag
   * must not be null.
   */
  public void updateChildArgs(String childTag, Bundle recreateArgs) {
    ThreadUtil.assertMainThread("Must perform Fragment management in the main thread");
    for (FragmentRecreateArgs entry : mStack) {
      if (childTag.equals(entry.getTag())) {
        entry.setRecreateArgs(recreateArgs);
        break;
      }
    }
  }

  /**
   * Does nothing unless base implements BackPressedFragmentInterface and child is a Fragment.
   * Existing child arguments are kept, and the base tag is added to them.
   */
  public static void applyBaseTag(Fragment base, BackPressedFragmentInterface child) {
    if (base instanceof BackPressedFragmentInterface && child instanceof Fragment) {
      Fragment childFragment = (Fragment) child;
      Bundle args = childFragment.getArguments();
      if (args == null) {
        args = new Bundle();
      }
      args.putString(BASE_FRAGMENT_TAG, ((BackPressedFragmentInterface) base).getBackStackTag());
      childFragment.setArguments(args);
    }
  }

  @Override
  public String toString() {
    // Tags in stack order, each followed by a comma, e.g. "A,B,". An empty stack gives "".
    String result = "";
    for (FragmentRecreateArgs entry : mStack) {
      result = result + entry.getTag() + ",";
    }
    return result;
  }
}
