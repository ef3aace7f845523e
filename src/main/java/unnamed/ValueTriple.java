/*
 * Three whole numbers; a series row is (second, current speed, average speed).
 */
package unnamed;

public final class ValueTriple {
    public final int first, second, third;

    public ValueTriple(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
