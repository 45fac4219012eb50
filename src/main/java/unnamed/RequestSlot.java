/*
 * Holds four public fields; Lombok generates setters for all four, but getters only for handler
 * and value.
 */
package unnamed;

import lombok.Getter;
import lombok.Setter;

@Setter
public final class RequestSlot {

    @Getter
    public HandlerType handler;
    public String label;
    public int count;
    @Getter
    public String value;
}
