/*
 * Background work that produces a result for the main thread.
 */
package unnamed;

public interface ReportJob {
    Object createReport();
}
