/*
 * Internal memory types that a speed can point to, with their display labels.
 */
package unnamed;

public enum MemoryType {
    EMMC("eMMC"), UFS_2_0("UFS 2.0"), UFS_2_1("UFS 2.1"), UFS_3_0("UFS 3.0");

    public static final EnumEntryList ENTRIES = new EnumEntryList(values());

    public final String label;

    MemoryType(String label) {
        this.label = label;
    }
}
