/*
 * One worker's pass: its files and whether it writes (kind 1) or reads (kind 0).
 */
package unnamed;

public final class PassJob {
    public final ThreadProgress progress;
    public final PassRunner runner;
    public final boolean write;

    public PassJob(ThreadProgress progress, PassRunner runner, byte kind) {
        this.progress = progress;
        this.runner = runner;
        this.write = kind == 1;
    }
}
