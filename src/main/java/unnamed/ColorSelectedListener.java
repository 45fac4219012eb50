package unnamed;

/**
 * Told of a colour picked in the colour picker: the palette index, the style entry (colour well)
 * it is for, and whether the colour is for a drawing object's well.
 */
public interface ColorSelectedListener {
    void onColorSelected(int row, int column, boolean isDrawingVisible);
}
