/*
 * Enum-like class of seven return codes, 0 and -1 to -6. Each code is kept both as an int constant
 * and as an instance stored in __values, and convert finds an instance by code or by name.
 */
package FGC;

public final class RspRtnCode {
    public static final int _RPC_ERR_URLJUMP = -6;
    public static final int _RRC_ERR_APPRETURN = -5;
    public static final int _RRC_ERR_AUTH = -2;
    public static final int _RRC_ERR_EXCEPTION = -4;
    public static final int _RRC_ERR_FLASHDATA = -3;
    public static final int _RRC_ERR_PARAM = -1;
    public static final int _RRC_SUCCESS = 0;
    /**
     * Slots are indexed by the negated code, so -3 sits in slot 3. Because index and code differ,
     * convert must scan by value rather than index the array directly.
     */
    private static RspRtnCode[] __values = new RspRtnCode[7];
    public static final RspRtnCode RPC_ERR_URLJUMP = new RspRtnCode(6, -6, "RPC_ERR_URLJUMP");
    public static final RspRtnCode RRC_ERR_APPRETURN = new RspRtnCode(5, -5, "RRC_ERR_APPRETURN");
    public static final RspRtnCode RRC_ERR_AUTH = new RspRtnCode(2, -2, "RRC_ERR_AUTH");
    public static final RspRtnCode RRC_ERR_EXCEPTION = new RspRtnCode(4, -4, "RRC_ERR_EXCEPTION");
    public static final RspRtnCode RRC_ERR_FLASHDATA = new RspRtnCode(3, -3, "RRC_ERR_FLASHDATA");
    public static final RspRtnCode RRC_ERR_PARAM = new RspRtnCode(1, -1, "RRC_ERR_PARAM");
    public static final RspRtnCode RRC_SUCCESS = new RspRtnCode(0, 0, "RRC_SUCCESS");
    private String __T = new String();
    private int __value;

    public String toString() {
        return this.__T;
    }

    /**
     * For example, convert(-5) scans slots 0 to 5 and returns RRC_ERR_APPRETURN, while a positive
     * code such as 1 matches nothing and returns null.
     */
    public static RspRtnCode convert(int value) {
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

    /**
     * Names are compared exactly, including the RPC_ prefix of the -6 entry.
     */
    public static RspRtnCode convert(String value) {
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

    private RspRtnCode(int index, int value, String str) {
        this.__T = str;
        this.__value = value;
        __values[index] = this;
    }

    public int value() {
        return this.__value;
    }
}
