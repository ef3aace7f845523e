/*
 * Hands out the calling thread's ThreadLocalRandom instead of a shared generator.
 */
package unnamed;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public abstract class RandomProvider extends RandomBase {

  public Random newRandom() {
    return ThreadLocalRandom.current();
  }

  public RandomProvider() {
    super(0);
  }
}
