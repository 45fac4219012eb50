package unnamed;

import com.solnofen.fxtrade.rates.VerticalRatesFragment;

/** The component that injects VerticalRatesFragment's fields. */
public interface VerticalRatesFragmentInjector {
    void injectVerticalRatesFragment(VerticalRatesFragment fragment);
}
