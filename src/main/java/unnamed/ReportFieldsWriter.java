/*
 * Kind 0 writes a ReportMeasurement's fields into a ReportWriter as named values and nested
 * objects, with JsonOptions deciding whether the speed series is included and thinned. It returns
 * UnitValue.INSTANCE.
 */
package unnamed;

public final class ReportFieldsWriter implements FileEventListener {

  /**
   * What extra and payload hold depends on kind, and the constructor takes payload before extra.
   */
  public final Object extra;
  public final Object payload;
  public final byte kind;

  @Override
  public final Object apply(Object target) {
    UnitValue unit = UnitValue.INSTANCE;
    switch (this.kind) {
      default:
        return unit;
      case 0:
        ReportMeasurement record = (ReportMeasurement) this.payload;
        JsonOptions options = (JsonOptions) this.extra;
        // For kind 0 the target must be a ReportWriter. writeValue takes the value first and the
        // name second, and writeString the reverse.
        ReportWriter writer = (ReportWriter) target;
        java.util.ArrayDeque stack = writer.stack;
        StringBuilder builder = writer.out;

        writer.writeValue(record.id, "id");
        writer.writeString("timestamp", record.timestamp);
        writer.writeString("testType", record.testType.key);
        writer.writeString("storage", record.storage.key);
        writer.writeString("storageGroup", AppUtils.storageGroupOf(record));
        writer.writeString("accessMethod", record.accessMethod.key);
        writer.writeString("customName", record.customName);
        writer.writeString("comment", record.comment);
        Long fileSizeMb = record.fileSizeMb;
        writer.writeValue(fileSizeMb, "fileSizeMb");
        writer.writeValue(record.numberOfFiles, "numberOfFiles");
        Long runTimeS = record.runTimeS;
        writer.writeValue(runTimeS, "runTimeS");
        Long processedMb = record.processedMb;
        writer.writeValue(processedMb, "processedMb");

        // Null when either size is unknown; for example, fileSizeMb 512 and processedMb 600 give
        // true. The result is appended bare after writeName, so it appears as true, false or null
        // without quotes.
        Boolean goalReached = 
          fileSizeMb != null && processedMb != null
          ? processedMb >= fileSizeMb 
          : null;
        String goalText = goalReached == null ? "null" : goalReached.toString();
        writer.writeName("completedPlannedSize");
        builder.append(goalText);
        writer.writeValue(record.avgSpeedMBps, "avgSpeedMBps");
        writer.writeValue(record.cardTotalMb, "cardTotalMb");
        writer.writeValue(record.cardFreeMbBeforeTest, "cardFreeMbBeforeTest");
        writer.writeString("deviceName", record.deviceName);

      // --- classification ---
      writer.writeBlock("classification", '{', '}', new TaggedFunction(record, (byte)2));

      // --- appVerdicts ---
      writer.writeName("appVerdicts");
      // Nested object written by hand: a scope entry is pushed after the opening brace and popped
      // before the closing one. These pairs must stay balanced so the writer's scope stack matches
      // the output nesting.
      builder.append('{');
      Boolean hasElement = Boolean.FALSE;
      stack.addLast(hasElement);
      writer.writeString("sdClass", record.sdClass);
      writer.writeString("memoryType", record.memoryType);
      stack.removeLast();
      builder.append('}');

      // --- dataVerification ---
      writer.writeName("dataVerification");
      builder.append('{');
      stack.addLast(hasElement);
      writer.writeString("state", record.verificationState.key);
      writer.writeString("rawText", record.rawText);
      stack.removeLast();
      builder.append('}');

      // --- error ---
      writer.writeString("error", record.error);

      // --- series ---
      Series series = record.series;
      // The series is written only when present and the record id is not in omittedSeriesIds. Otherwise
      // the field is written as null, so the key is always present.
      if (series != null && !options.omittedSeriesIds.contains(record.id)) {
        boolean compact = options.compact;
        writer.writeBlock(
            "series",
            '{',
            '}',
            new SeriesWriter(
                series,
                runTimeS,
                compact));
      } else {
        writer.writeName("series");
        builder.append("null");
      }

      return unit;
    }
  }

  public ReportFieldsWriter(Object payload, Object extra, byte kind) {
    super();
    this.kind = kind;
    this.payload = payload;
    this.extra = extra;
  }
}
