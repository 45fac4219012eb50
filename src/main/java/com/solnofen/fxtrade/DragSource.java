package com.solnofen.fxtrade;

import android.view.View;

/**
 * Definition of a {@link DragSource}. This interface is implemented by a View that
 * initiates a drag or one of its parents.
 *
 */
public interface DragSource {

    /**
     * This callback is used to notify the source that a drop has completed.
     *
     * @param target The target where the view was dropped
     * @param dragObject Info about the view being dragged
     * @param success <code>true</code> if the drag and drop operation was successful,
     *        <code>false</code> otherwise
     * @param deferred whether the drop is deferred
     */
    void onDropCompleted(View target, DropTarget.DragOptions dragObject, boolean success, boolean deferred);

    /**
     * Defines whether a View supports fling to delete.
     *
     * @see #onFlingToDeleteCompleted()
     */
    boolean supportsFlingToDelete();

    /**
     * Notifies the source that a fling to delete operation has completed.
     *
     * @see #supportsFlingToDelete()
     */
    void onFlingToDeleteCompleted();
}
