package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solnofen.fxtrade.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * An input field with its suggestions under it, a page at a time (TextInputFragment): the
 * subclass gives the layout, the suggestions and the presenter that lays them out; the primary
 * and secondary buttons page back and on, and a typed input is capitalised when the field loses
 * focus.
 */
public abstract class BaseInputFragment extends Fragment {
    private static final int PAGE_SIZE = 4;
    private final Map<String, String> values = new HashMap<>();
    private final Map<String, String> labels = new HashMap<>();
    private TextView inputView;
    private View primaryButton;
    private View secondaryButton;

    public abstract int getLayoutId();

    public abstract InputPresenter createPresenter(int padding, int pageSize);

    public abstract ArrayList<String> getSuggestions();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inputView = view.findViewById(R.id.input_text);
        primaryButton = view.findViewById(R.id.input_primary_button);
        secondaryButton = view.findViewById(R.id.input_secondary_button);
        for (String suggestion : getSuggestions()) {
            values.put(suggestion, suggestion);
            labels.put(suggestion, suggestion);
        }
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        InputPresenter presenter = createPresenter(padding, PAGE_SIZE);
        presenter.show(view.findViewById(R.id.input_suggestions), inputView);
        primaryButton.setOnClickListener(v -> presenter.previousPage());
        secondaryButton.setOnClickListener(v -> presenter.nextPage());
        inputView.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus && inputView.length() > 0) {
                capitalizeInput();
            }
        });
    }

    /** The input in capitals (a subclass may write it otherwise). */
    public void capitalizeInput() {
        inputView.setText(inputView.getText().toString().toUpperCase());
    }

    public TextView getInputView() {
        return inputView;
    }

    public View getPrimaryButton() {
        return primaryButton;
    }

    public View getSecondaryButton() {
        return secondaryButton;
    }

    public Map<String, String> getValues() {
        return values;
    }

    public Map<String, String> getLabels() {
        return labels;
    }
}
