/*
 * Holds a lookup table, built once when the class loads, that turns an ordinal into a switch case
 * number from 1 to 9. The index is the ordinal and the value is the case: ordinal 6 maps to 3 and
 * ordinal 2 maps to 4. Callers can then switch on ORDINAL_MAP[ordinal].
 */
package unnamed;

public abstract class OrdinalMaps {
    // Maps each of the nine ordinals to its switch case number
    public static final int[] ORDINAL_MAP;

    static {
        // The length comes from EnumValues.of(9); any index not set below would stay 0.
        int[] ordinalMap = new int[EnumValues.of(9).length];
        try {
            ordinalMap[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[1] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            ordinalMap[6] = 3;
        } catch (NoSuchFieldError e3) {
        }
        try {
            ordinalMap[2] = 4;
        } catch (NoSuchFieldError e4) {
        }
        try {
            ordinalMap[3] = 5;
        } catch (NoSuchFieldError e5) {
        }
        try {
            ordinalMap[4] = 6;
        } catch (NoSuchFieldError e6) {
        }
        try {
            ordinalMap[5] = 7;
        } catch (NoSuchFieldError e7) {
        }
        try {
            ordinalMap[7] = 8;
        } catch (NoSuchFieldError e8) {
        }
        try {
            ordinalMap[8] = 9;
        } catch (NoSuchFieldError e9) {
        }
        ORDINAL_MAP = ordinalMap;
    }
}
