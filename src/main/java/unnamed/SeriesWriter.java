/*
 * Writes a measurement's series object: first and last second, a note for the reader and the
 * windows; compact keeps every second row of each window.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Serialises a Series into a ReportWriter as a callback. It writes firstS and lastS, then a note
 * built from the range, the optional run time and the compact flag, then a windows array whose
 * content comes from a TaggedFunction tagged 4 over the windows, thinned when compact. It returns
 * UnitValue.INSTANCE as its no-result value.
 */
public final class SeriesWriter implements FileEventListener {
    public final Series series;
    public final Long runTimeS;
    public final boolean compact;

    public SeriesWriter(Series series, Long runTimeS, boolean compact) {
        this.series = series;
        this.runTimeS = runTimeS;
        this.compact = compact;
    }

    @Override
    public Object apply(Object target) {
        ReportWriter w = (ReportWriter) target;
        w.writeValue(series.first, "firstS");
        w.writeValue(series.last, "lastS");
        // When runTimeS is null the run clause is dropped. For example, first 120, last 160,
        // runTimeS 300 and compact give "...seconds 120 to 160 of a 300 s run. Rows thinned to
        // every 2nd second."
        w.writeString("note", "The app keeps only the last part of the graph, so for long runs the beginning is missing:"
                + " this series covers seconds " + series.first + " to " + series.last
                + (runTimeS != null ? " of a " + runTimeS + " s run." : ".")
                + (compact ? " Rows thinned to every 2nd second." : ""));
        ArrayList windows = new ArrayList();
        for (Object o : series.windows) {
            SeriesWindow window = (SeriesWindow) o;
            if (compact) {
                ArrayList rows = new ArrayList();
                // Keeps indices 0, 2 and 4, and so on: 5 rows keep 3 and 0 rows keep none. A new
                // SeriesWindow is built, so the series' own windows stay as they are.
                for (int i = 0; i < window.rows.size(); i += 2) {
                    rows.add(window.rows.get(i));
                }
                window = new SeriesWindow(window.name, rows);
            }
            windows.add(window);
        }
        w.writeBlock("windows", '[', ']', new TaggedFunction(windows, (byte) 4));
        return UnitValue.INSTANCE;
    }
}
