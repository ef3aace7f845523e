/*
 * List node tied to a job that completes by unlinking itself from the job's state without locks.
 * completeJobNode reads the job state in a loop and acts on what it finds. If this node is the
 * whole state, it swaps in the empty active state; if the state holds a list, it marks this node
 * removed there. Every change is a compare-and-swap, retried while the observed value is
 * unchanged. The node reports itself active with no list of its own.
 */
package unnamed;

import sun.misc.Unsafe;

public abstract class JobSupportNode extends ListNode implements Releasable, IncompleteState {

  public JobCore job;
  
  public JobSupportNode() {}
  
  public abstract void onCancellation(Throwable t);

  @Override
  public final boolean isActive() {
    return true;
  }

  @Override
  public final void completeJobNode() {
    JobCore owner = this.getJob();
    while (true) {
      Object arg = owner.getState();
      if (!(arg instanceof JobSupportNode)) {
        // the node sits in a list of the job: unlink it from there
        if (arg instanceof IncompleteState && ((IncompleteState) arg).getList() != null) {
          while (true) {
            Object obj = this.getNext();
            // Next is already a removal marker or points back to this node, so there is nothing
            // left to unlink.
            if (obj instanceof RemovedRef) {
              return;
            }
            if (obj == this) {
              return;
            }
            ListNode o = (ListNode) obj;
            Unsafe unsafe = UnsafeAccess.UNSAFE;
            long offset = ListNode.REMOVED_REF_OFFSET;
            // One RemovedRef per successor is created lazily and cached on it, so repeated
            // attempts reuse the same marker.
            RemovedRef ref = (RemovedRef) unsafe.getObjectVolatile(o, offset);
            if (ref == null) {
              ref = new RemovedRef(o);
              unsafe.putObjectVolatile(o, offset, ref);
            }
            Unsafe casUnsafe;
            long offset2;
            do {
              casUnsafe = UnsafeAccess.UNSAFE;
              offset2 = ListNode.NEXT_OFFSET;
              // Swapping next to the marker is what marks this node removed, after which
              // finishRemoval is called on the successor. If another thread changes next, the
              // retry ends and the outer loop reads it again.
              if (casUnsafe.compareAndSwapObject(this, offset2, obj, ref)) {
                o.finishRemoval();
                return;
              }
            } while (casUnsafe.getObjectVolatile(this, offset2) == obj);
          }
        }
        return;
      }
      // Another node holds the job state, so there is nothing to do here.
      if (arg != this) {
        break;
      }
      // this node is the job's only state: replace it with the empty active state
      EmptyState nextNode = JobStates.EMPTY_ACTIVE;
      Unsafe unsafe;
      long address;
      do {
        unsafe = UnsafeAccess.UNSAFE;
        address = JobCore.STATE_OFFSET;
        if (unsafe.compareAndSwapObject(owner, address, arg, nextNode)) {
          return;
        }
      } while (unsafe.getObjectVolatile(owner, address) == arg);
    }
  }

  @Override
  public final HandlerList getList() {
    return null;
  }

  /**
   * job must be assigned before completeJobNode or toString runs; a null job is passed to
   * AppUtils.throwUninitialized.
   */
  public final JobCore getJob() {
    JobCore current = this.job;
    if (current == null) {
      String str2 = "job";
      AppUtils.throwUninitialized(str2);
      throw null;
    }
    return current;
  }

  @Override
  public final String toString() {
    Class<?> cls = this.getClass();
    String simpleName = cls.getSimpleName();
    StringBuilder sb = new StringBuilder(simpleName);
    char ch = '@';
    StringBuilder append = sb.append(ch);
    String hexAddress = CommonHelpers.hexAddress(this);
    StringBuilder append2 = append.append(hexAddress);
    String str4 = "[job@";
    StringBuilder append3 = append2.append(str4);
    JobCore currentJob = this.getJob();
    String hexAddress2 = CommonHelpers.hexAddress(currentJob);
    StringBuilder append4 = append3.append(hexAddress2);
    char ch2 = ']';
    StringBuilder append5 = append4.append(ch2);
    return append5.toString();
  }

  public boolean handlesException() {
    return true;
  }
}
