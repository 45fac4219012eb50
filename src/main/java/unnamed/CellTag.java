package unnamed;

/**
 * The span a workspace cell's container takes in the cell grid (the tag WorkspaceFragment sets on
 * each container it adds).
 */
public class CellTag {
    public int spanX = 1;
    public int spanY = 1;
}
