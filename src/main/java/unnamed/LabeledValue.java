/*
 * Holds a title and a subtitle with a mutable index. The two-argument constructor sets the index
 * to -1, which setIndex can replace later.
 */
package unnamed;

public class LabeledValue {
    public int index;
    public String title;
    public String subtitle;

    public LabeledValue(String title, String subtitle) {
        this(-1, title, subtitle);
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public LabeledValue(int index, String title, String subtitle) {
        this.index = index;
        this.title = title;
        this.subtitle = subtitle;
    }
}
