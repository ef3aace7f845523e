/*
 * One stored result as the report picker lists it.
 */
package unnamed;

public final class ReportPickItem {
    public final int id;
    public final String name, speed, unit, details, summary;

    public ReportPickItem(int id, String name, String speed, String unit, String details, String summary) {
        this.id = id;
        this.name = name;
        this.speed = speed;
        this.unit = unit;
        this.details = details;
        this.summary = summary;
    }
}
