/*
 * Enum-like class with three content-type codes, 0 to 2. Each code has an int constant and an
 * instance that its constructor registers in __values; convert looks up an instance by code or by
 * name, and toString returns the name.
 */
package FGC;

public final class RspContentType {
    public static final int _RCT_BIN = 0;
    public static final int _RCT_WAP10 = 1;
    public static final int _RCT_WAP20 = 2;
    /**
     * Created before the instances because static fields initialize in source order; each index
     * equals its code, so all three slots are filled.
     */
    private static RspContentType[] __values = new RspContentType[3];
    public static final RspContentType RCT_BIN = new RspContentType(0, 0, "RCT_BIN");
    public static final RspContentType RCT_WAP10 = new RspContentType(1, 1, "RCT_WAP10");
    public static final RspContentType RCT_WAP20 = new RspContentType(2, 2, "RCT_WAP20");
    private String __T = new String();
    private int __value;

    public String toString() {
        return this.__T;
    }

    /**
     * For example, convert(1) returns RCT_WAP10, while convert(3) matches nothing and returns
     * null.
     */
    public static RspContentType convert(int value) {
        int i = 0;
        while (i < __values.length) {
            if (__values[i].value() != value) {
                i++;
            } else {
                return __values[i];
            }
        }
        return null;
    }

    public static RspContentType convert(String value) {
        int i = 0;
        while (i < __values.length) {
            if (!__values[i].toString().equals(value)) {
                i++;
            } else {
                return __values[i];
            }
        }
        return null;
    }

    private RspContentType(int index, int value, String str) {
        this.__T = str;
        this.__value = value;
        __values[index] = this;
    }

    public int value() {
        return this.__value;
    }
}
