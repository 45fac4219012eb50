package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The state holders of the screens that trade (each hands its tickets the screen they work for),
 * kept by the application until their screen is destroyed.
 */
public class StateRegistry {
    private final List<StateHolder<?>> holders = new CopyOnWriteArrayList<>();

    public void register(StateHolder<?> holder) {
        if (!holders.contains(holder)) {
            holders.add(holder);
        }
    }

    public void unregister(StateHolder<?> holder) {
        holders.remove(holder);
    }
}
