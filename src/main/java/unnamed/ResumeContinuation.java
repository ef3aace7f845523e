/*
 * Continuation frame for a suspending collect: on resume it stores the incoming result and
 * re-enters SuspendOps.collectSuspending with itself as the frame.
 */
package unnamed;

public final class ResumeContinuation extends BaseContinuationFrame {

  public Object result;
  public int resultState;
  public ScopeHandle scope;

  public ChannelHandle channel;
  public boolean started;
  public FlowSource upstream;

  @Override
  public final Object doResume(Object data) {
    this.result = data;
    // flag the frame as resumed
    this.resultState |= Integer.MIN_VALUE;
    return SuspendOps.collectSuspending(null, null, false, this);
  }

  public ResumeContinuation(ContinuationHandle completion) {
    super(completion);
  }
}
