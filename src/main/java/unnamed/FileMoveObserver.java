/*
 * Watches a path for files moved into it and passes each event's path to every registered
 * FileEventListener through apply. The listeners sit in a copy-on-write list. They can
 * therefore be added or removed while events are delivered on the observer's own thread, without
 * breaking the loop in onEvent.
 */
package unnamed;

import android.os.FileObserver;

import java.util.LinkedHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FileMoveObserver extends FileObserver {
    public static final Object LOCK;
    /**
     * Static registry of observers keyed by string, shared by all instances; LOCK is the shared
     * object kept alongside it. Neither is touched in this class.
     */
    public static final LinkedHashMap<String, FileMoveObserver> instances;
    public final CopyOnWriteArrayList<FileEventListener> listeners;

    static {
        LOCK = new Object();
        instances = new LinkedHashMap<>();
    }

    @Override // android.os.FileObserver
    public final void onEvent(int event, String path) {
        for (FileEventListener listener : this.listeners) {
            listener.apply(path);
        }
    }

    public FileMoveObserver(String path) {
        // MOVED_TO watches only files moved into the path
        super(path, FileObserver.MOVED_TO);
        this.listeners = new CopyOnWriteArrayList<>();
    }
}
