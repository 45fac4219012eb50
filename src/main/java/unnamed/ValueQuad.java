/*
 * Holds a title and three strings in public mutable fields. Only first and second have getters,
 * and the constructor takes the title before the other three.
 */
package unnamed;

public class ValueQuad {

    public String first;
    public String second;
    public String third;
    public String title;

    public ValueQuad(String title, String first, String second, String third) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.title = title;
    }

    public String getFirst() {
        return this.first;
    }

    public String getSecond() {
        return this.second;
    }
}
