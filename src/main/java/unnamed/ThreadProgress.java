/*
 * The files of one worker thread: sdcardtesterpro-file-<thread>-<piece>.txt in the test folder.
 */
package unnamed;

import java.io.File;

public final class ThreadProgress {
    public final TestThread thread;
    public final int index;

    public ThreadProgress(TestThread thread, int index) {
        this.thread = thread;
        this.index = index;
    }

    public File file(int piece) {
        SdCardTestTask t = thread.tester;
        return new File(t.usesCustomPath ? t.customPath : t.filesDirPath, SdCardTestTask.testFileName(index, piece));
    }
}
