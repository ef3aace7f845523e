/*
 * Records a member under a preference key inside one edit, keeping a running count of recorded
 * members and the most recent one. A repeat of the current member only moves it from whichever set
 * holds it into the set at indexKey. A new member may first evict one stored entry, then is added,
 * counted and made current. Stored sets are always copied before changes, so the editor receives
 * new set objects.
 */
package unnamed;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class SetMembershipUpdater implements FileEventListener {

  public final String key;
  public final String member;
  public final PrefKey indexKey;
  public final MembershipStore owner;
  
  @Override
  public final Object apply(Object argIn) {
    PrefsEditor editor = (PrefsEditor) argIn;
    Long defaultValue = 0L;
    PrefKey countKey = MembershipStore.COUNT_KEY;
    PrefKey ownerKeyInstance = MembershipStore.CURRENT_KEY;
    String leastAccessedId = "";
    String currentOwner = (String) CommonHelpers.getOrDefault(editor, ownerKeyInstance, "");
    String username = this.member;
    boolean exists = currentOwner.equals(username);
    PrefKey userKey = this.indexKey;
    // Nothing changes when the member is in no set or already sits in the set named by key.
    if (exists) {
      PrefKey ownerKey = MembershipStore.findKeyFor(editor, username);
      if (ownerKey == null || ownerKey.name.equals(this.key)) {
        return null;
      }
      PrefKey oldKeySet = MembershipStore.findKeyFor(editor, username);
      if (oldKeySet != null) {
        HashSet<String> keySet = new HashSet<>(
            (Collection<String>) CommonHelpers.getOrDefault(editor, oldKeySet, new HashSet<>()));
        keySet.remove(username);
        // A set left empty is removed from the editor rather than stored empty.
        if (keySet.isEmpty()) {
          editor.ensureMutable();
          editor.values.remove(oldKeySet);
        } else {
          editor.set(oldKeySet, keySet);
        }
      }
      HashSet<String> prevSet = new HashSet<>(
          (Collection<String>) CommonHelpers.getOrDefault(editor, userKey, new HashSet<>()));
      prevSet.add(username);
      editor.set(userKey, prevSet);
      return null;
    }
    // Eviction fires only when the stored count is exactly 29. Example: with sets {"b","d"} and
    // {"a"}, "a" is removed, its now-empty set is written back under its key, and the count drops
    // to 28 before the new member takes it back to 29.
    long currentCount = (Long) CommonHelpers.getOrDefault(editor, countKey, defaultValue);
    // at the limit, drop the smallest stored member before adding a new one
    if (currentCount + 1L == 30L) {
      long storedCount = (Long) CommonHelpers.getOrDefault(editor, countKey, defaultValue);
      Set<String> updatedSet = new HashSet<>();
      String counter = null;
      for (Object item : editor.asMap().entrySet()) {
        Map.Entry entry = (Map.Entry) item;
        if (entry.getValue() instanceof Set) {
          Set<String> set2 = (Set<String>) entry.getValue();
          for (String candidate : set2) {
            if (counter != null && counter.compareTo(candidate) <= 0) {
              continue;
            }
            leastAccessedId = ((PrefKey) entry.getKey()).name;
            counter = candidate;
            updatedSet = set2;
          }
        }
      }
      HashSet<String> classifieds = new HashSet<>(updatedSet);
      classifieds.remove(counter);
      editor.set(new PrefKey(leastAccessedId), classifieds);
      currentCount = storedCount - 1L;
      editor.set(countKey, currentCount);
    }
    HashSet<String> existingSet = new HashSet<>(
        (Collection<String>) CommonHelpers.getOrDefault(editor, userKey, new HashSet<>()));
    existingSet.add(username);
    editor.set(userKey, existingSet);
    editor.set(countKey, currentCount + 1L);
    editor.set(ownerKeyInstance, username);
    return null;
  }

  public SetMembershipUpdater(MembershipStore owner, String username, String key, PrefKey indexKey) {
    super();
    this.owner = owner;
    this.member = username;
    this.key = key;
    this.indexKey = indexKey;
  }
}
