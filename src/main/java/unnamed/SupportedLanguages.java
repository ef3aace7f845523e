/*
 * The language tags the app's texts exist in.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public final class SupportedLanguages {
    public static final List<String> TAGS = Collections.singletonList("en");
}
