/*
 * Runs tasks on an underlying dispatcher while capping how many run at once at parallelism.
 * dispatch queues each block and starts a worker only while the running count is below the cap.
 * takeTask hands queued blocks to workers and lowers the count when the queue runs dry. Delayed
 * resumes go to the dispatcher when it implements DelayScheduler, and otherwise to
 * DefaultDelayScheduler.INSTANCE.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import sun.misc.Unsafe;

public final class LimitedDispatcher extends TaskDispatcher implements DelayScheduler {

  public final int parallelism;
  public final TaskDispatcher dispatcher;
  public final Object lock;
  public final DelayScheduler delegate;
  /**
   * Running worker count, read through Unsafe at runningWorkersOffset and changed through
   * runningWorkersUpdater, both bound to this field in the static block.
   */
  private volatile int runningWorkers$volatile;
  public final TaskQueue queue;
  public static final AtomicIntegerFieldUpdater runningWorkersUpdater;
  public static final long runningWorkersOffset;
  
  @Override
  public final void scheduleResumeAfterDelay(long tim, ResumeHandle cner) {
    DelayScheduler daa = this.delegate;
    daa.scheduleResumeAfterDelay(tim, cner);
  }

  @Override
  public final void dispatch(DispatchContext context, Runnable block) {
    TaskQueue q = this.queue;
    q.addLast(block);
    Unsafe unsafe = UnsafeAccess.UNSAFE;
    long offset = runningWorkersOffset;
    int i = unsafe.getIntVolatile(this, offset);
    int parallelism = this.parallelism;
    // Example: with parallelism 2 and two workers running, the block only waits in the queue. The
    // count is checked again under the lock so two callers cannot both take the last slot.
    if (i < parallelism) {
      Object lock = this.lock;
      synchronized (lock) {
        int i2 = unsafe.getIntVolatile(this, offset);
        int parallelism2 = this.parallelism;
        if (i2 >= parallelism2) {
          return;
        }
        runningWorkersUpdater.incrementAndGet(this);
      }
      // The slot is already counted here; if takeTask finds the queue empty, it has already given
      // the slot back.
      Runnable task = this.takeTask();
      if (task == null) {
        return;
      }
      TaggedRunnable worker = new TaggedRunnable(this, task, (byte)6);
      dispatcher.dispatch(this, worker);
    }
  }

  public final Runnable takeTask() {
    while (true) {
      TaskQueue q = this.queue;
      Runnable task = (Runnable) q.removeFirstOrNull();
      if (task != null) {
        return task;
      }
      // The decrement and empty check share the lock with dispatch's check-and-increment. A block
      // queued while a worker is leaving is therefore either seen here or finds a free slot in
      // dispatch.
      Object lock = this.lock;
      synchronized (lock) {
        runningWorkersUpdater.decrementAndGet(this);
        TaskQueue q2 = this.queue;
        int i2 = q2.size();
        if (i2 == 0) {
          return null;
        }
        // more work arrived meanwhile: keep this worker running
        runningWorkersUpdater.incrementAndGet(this);
      }
    }
  }

  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder();
    TaskDispatcher base = this.dispatcher;
    StringBuilder append = sb.append(base).append(".limitedParallelism(");
    int i = this.parallelism;
    return append.append(i).append(')').toString();
  }

  static {
    runningWorkersUpdater = AtomicIntegerFieldUpdater.newUpdater(LimitedDispatcher.class, "runningWorkers$volatile");
    try {
      runningWorkersOffset = UnsafeAccess.UNSAFE.objectFieldOffset(
          LimitedDispatcher.class.getDeclaredField("runningWorkers$volatile"));
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  // rethrows a checked exception without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  public LimitedDispatcher(TaskDispatcher dispatcher, int parallelism) {
    super();
    this.dispatcher = dispatcher;
    this.parallelism = parallelism;
    DelayScheduler cgo;
    if (dispatcher instanceof DelayScheduler) {
      cgo = (DelayScheduler) dispatcher;
    } else {
      cgo = null;
    }
    this.delegate = cgo == null ? DefaultDelayScheduler.INSTANCE : cgo;
    this.queue = new TaskQueue();
    this.lock = new Object();
  }
}
