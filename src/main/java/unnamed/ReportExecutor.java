/*
 * The single background thread for report work.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class ReportExecutor {
    public static final Executor executor = Executors.newSingleThreadExecutor();
}
