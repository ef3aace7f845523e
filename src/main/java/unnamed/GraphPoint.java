/*
 * One point of a speed graph: seconds since the start and a whole speed in MB/s.
 */
package unnamed;

public final class GraphPoint {
    public final float seconds;
    public final int speed;

    public GraphPoint(double seconds, double speed) {
        this.seconds = (float) seconds;
        this.speed = (int) Math.round(speed);
    }
}
