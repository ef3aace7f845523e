/*
 * The typical questions that the AI report's prompt lists.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

/**
 * Holds five fixed Question entries. Each pairs a user question with the report fields its answer
 * rests on and a limit to state alongside it. Arrays.asList backs the list, so its size stays at
 * five. The field names match keys that SeriesWriter and the enums write into the report, such as
 * firstS-style series data and lower-case state keys.
 */
public final class TypicalQuestions {
    public static final List<Question> ALL = Arrays.asList(
            new Question("Is my card fake or damaged?", "dataVerification.state, cardTotalMb, completedPlannedSize.",
                    "Only the written area is checked."),
            new Question("Is my card as fast as its label says?", "classification, avgSpeedMBps, the steady part of series.",
                    "Only sequential speed is measured."),
            new Question("Is the card fast enough to record video?", "the lowest steady write speed in series.",
                    "Video apps may need more than the average."),
            new Question("Why did the speed drop during the test?", "series over time, runTimeS, processedMb.",
                    "Heat and cache effects cannot be told apart."),
            new Question("Is my phone storage faster than my SD card?", "storageGroups, avgSpeedMBps of each group.",
                    "Only compare tests of the same type."));
}
