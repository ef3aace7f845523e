/*
 * Report JSON writing step: writes one series window, its name and its rows as [second, current,
 * average] arrays.
 */
package unnamed;

public final class TaggedAction implements FileEventListener {
    public final Object payload;

    public TaggedAction(Object payload) {
        this.payload = payload;
    }

    @Override
    public Object apply(Object target) {
        ReportWriter w = (ReportWriter) target;
        SeriesWindow window = (SeriesWindow) payload;
        w.writeString("name", window.name);
        w.writeBlock("rows", '[', ']', x -> {
            for (Object row : window.rows) {
                w.writeBlock(null, '[', ']', new TaggedFunction(row, (byte) 3));
            }
            return UnitValue.INSTANCE;
        });
        return UnitValue.INSTANCE;
    }
}
