/*
 * Input fragment that wires up a caller-supplied TextWatcher, a suggestion presenter and
 * pressed-state tinting for its two buttons. onViewCreated attaches the watcher and installs a
 * one-shot layout listener that reports the laid-out view to the LayoutListener. It also hides the
 * input and both buttons. The LayoutListener must be set before the first layout pass, or it is
 * never told.
 */
package com.solnofen.fxtrade;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import unnamed.BaseInputFragment;
import unnamed.InputPresenter;
import unnamed.SuggestionInputPresenter;
import unnamed.ThemeColors;

public class TextInputFragment extends BaseInputFragment {
    /**
     * Attached to the input view in onViewCreated; the no-argument constructor leaves it null.
     */
    public TextWatcher textWatcher;
    public LayoutListener layoutListener;

    public interface LayoutListener {
        void onLayoutReady(View view);
    }

    public TextInputFragment(TextWatcher textWatcher) {
        this.textWatcher = textWatcher;
    }

    @Override
    public InputPresenter createPresenter(int padding, int pageSize) {
        // Values and labels are copied into new maps, so the presenter does not share the
        // fragment's maps.
        return new SuggestionInputPresenter(getActivity(), padding, pageSize, new HashMap<>(getValues()),
                new HashMap<>(getLabels()));
    }

    @Override
    public void capitalizeInput() {
        super.capitalizeInput();

        // Lowercases the whole text, then uppercases only its first character, e.g. "hELLO wORLD"
        // becomes "Hello world".
        String txt = getInputView().getText().toString().toLowerCase();
        String upperCase = txt.substring(0, 1).toUpperCase() + txt.substring(1);
        getInputView().setText(upperCase);
    }

    @Override
    public TextView getInputView() {
        return super.getInputView();
    }

    @Override
    public ArrayList<String> getSuggestions() {
        String[] suggestionArray =
                getContext().getResources().getStringArray(2130903041);

        // Wrapping the array in an ArrayList gives callers a resizable list, since Arrays.asList
        // alone is fixed-size.
        return new ArrayList<String>(Arrays.asList(suggestionArray));
    }

    @Override
    public int getLayoutId() {
        return 2131558505;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listener removes itself after the first global layout, so onLayoutReady runs at most
        // once per created view.
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (layoutListener != null) {
                            layoutListener.onLayoutReady(view);
                        }

                        //delete the listener so it only happens once
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });

        setupTouchFeedback(
                getPrimaryButton(),
                 getContext().getResources().getDrawable(2131231096)
        );

        setupTouchFeedback(
                getSecondaryButton(),
                getContext().getResources().getDrawable(2131231098)
        );

        // The watcher is added once the views are bound; the input and both buttons then start
        // hidden.
        getInputView().addTextChangedListener(textWatcher);

        getInputView().setVisibility(View.GONE);
        getSecondaryButton().setVisibility(View.GONE);
        getPrimaryButton().setVisibility(View.GONE);
    }

    public void setLayoutListener(LayoutListener listener) {
        layoutListener = listener;
    }

    public void setupTouchFeedback(View view, final Drawable drawable) {
        // The drawable is tinted with its resting colour attribute before it becomes the
        // background.
        ThemeColors.tintDrawable(drawable, getContext(), 2130969138);

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A press switches the tint; up, cancel and outside restore the resting tint.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    ThemeColors.tintDrawable(
                        drawable,
                        getContext(),
                        2130969139);
                } else if(
                   event.getAction() == MotionEvent.ACTION_UP ||
                   event.getAction() == MotionEvent.ACTION_CANCEL ||
                   event.getAction() == MotionEvent.ACTION_OUTSIDE
                ) {
                    ThemeColors.tintDrawable(
                        drawable,
                        getContext(),
                        2130969138
                     );
                }

                // Returning false leaves the event to the view's own handling, so clicks still
                // work.
                return false;
            }
        });

        view.setBackground(drawable);
    }

    public TextInputFragment() {}
}
