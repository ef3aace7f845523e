/*
 * Supplies MessageInfo for generated message classes, and only variant 0, held by INSTANCE, does
 * any work. isSupported accepts subclasses of GeneratedMessageBase, and messageInfoFor gets the
 * class's default instance and asks it for its info through invokeMethod.
 */
package unnamed;

public final class MessageInfoFactory implements MessageInfoSource {

  public static final MessageInfoFactory INSTANCE;
  public final byte variant;

  public MessageInfoFactory(byte variant) {
    this.variant = variant;
  }

  @Override
  public final boolean isSupported(Class cl) {
    switch (variant) {
      case 0:
        return GeneratedMessageBase.class.isAssignableFrom(cl);
      default:
        return false;
    }
  }

  @Override
  public final MessageInfo messageInfoFor(Class cl) {
    switch (variant) {
      case 0:
        {
          MessageInfo str = null;
          Class cls = cl;
          // Any failure in the default-instance lookup or the call is rethrown as a
          // RuntimeException naming the class.
          if (GeneratedMessageBase.class.isAssignableFrom(cls)) {
            try {
              Class<? extends GeneratedMessageBase> r = cls.asSubclass(GeneratedMessageBase.class);
              GeneratedMessageBase mis = GeneratedMessageBase.defaultInstanceFor(r);
              byte type = 3;
              int i = type & 3;
              Object objVal = mis.invokeMethod(type);
              str = (MessageInfo) objVal;
            } catch (Exception e) {
              Exception th = e;
              String msg =
                  "Unable to get message info for ".concat(cls.getName());
              throw new RuntimeException(msg, th);
            }
          } else {
            // Unsupported classes go to Failures.fail, and if that returns, the result is null.
            String format =
                "Unsupported message type: ".concat(cls.getName());
            Failures.fail(format);
            str = null;
          }
          return str;
        }
      default:
        // Any other variant rejects this call outright, while isSupported returns false for it.
        throw new IllegalStateException("This should never be called.");
    }
  }

  static {
    MessageInfoFactory messageInfoFactory = new MessageInfoFactory((byte) 0);
    INSTANCE = messageInfoFactory;
  }
}
