/*
 * Shows scan instructions in a TextSwitcher, either at once or after DELAY_MS. The main-thread
 * handler holds at most one pending text, because each show call clears it first.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextSwitcher;
import android.widget.TextView;

import java.util.function.Consumer;

/**
 * Shows the scan instructions in a text switcher, styling each text view it creates.
 */
public class InstructionsSwitcher {
    public static final long DELAY_MS = 1000;

    public final TextSwitcher switcher;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean enabled = true;

    public InstructionsSwitcher(TextSwitcher switcher, Consumer<TextView> styler) {
        this.switcher = switcher;
        // setFactory adds child views at once, so the factory is set only on an empty switcher,
        // which keeps a second wrapper from adding more.
        if (switcher.getChildCount() == 0) {
            switcher.setFactory(() -> {
                TextView textView = new TextView(switcher.getContext());
                styler.accept(textView);
                return textView;
            });
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void showImmediately(String text) {
        handler.removeCallbacksAndMessages(null);
        switcher.setText(text);
    }

    public void showDelayed(String text) {
        handler.removeCallbacksAndMessages(null);
        // For example, showDelayed("A") followed within a second by showImmediately("B") removes
        // A's post, so only B appears.
        handler.postDelayed(() -> switcher.setText(text), DELAY_MS);
    }
}
