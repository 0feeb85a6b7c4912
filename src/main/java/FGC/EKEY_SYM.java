/*
 * Defines a fixed set of 22 named operation codes as an enum-like class: each _OP_ID_ int constant
 * has a matching EKEY_SYM instance, and every instance registers itself in the static __values
 * table when it is constructed. convert(int) and convert(String) search that table by code or by
 * name, and toString returns the name. The table must exist before any instance is built, which
 * holds here because static fields initialize in source order.
 */
package FGC;

public final class EKEY_SYM {
    public static final int _OP_ID_ABOUT = 4;
    public static final int _OP_ID_BACK_TO_BROWSER = 1;
    public static final int _OP_ID_CANCEL_DOWNLOAD_DETAIL = 16;
    public static final int _OP_ID_CANCEL_DOWNLOAD_LIST = 18;
    public static final int _OP_ID_CLEAR_CACHE = 11;
    public static final int _OP_ID_CLEAR_CACHE_NO = 12;
    public static final int _OP_ID_CLEAR_CACHE_YES = 13;
    public static final int _OP_ID_DELETE_DOWNLOAD_TASK = 20;
    public static final int _OP_ID_DOWNLOAD_COUNT_SET = 9;
    public static final int _OP_ID_DOWNLOAD_LIST = 2;
    public static final int _OP_ID_EIXT = 7;
    public static final int _OP_ID_FEEDBACK = 5;
    public static final int _OP_ID_IAP_SELECT = 8;
    public static final int _OP_ID_MENU = 0;
    public static final int _OP_ID_PLAY_DOWNLOADED = 21;
    public static final int _OP_ID_RELOAD = 6;
    public static final int _OP_ID_RESUME_DOWNLOAD_DETAIL = 17;
    public static final int _OP_ID_RESUME_DOWNLOAD_LIST = 19;
    public static final int _OP_ID_SCREEN_TIMEOUT_SET = 10;
    public static final int _OP_ID_SYSCONFIG_DEFAULT = 15;
    public static final int _OP_ID_SYSCONFIG_EDIT_CURRENT = 14;
    public static final int _OP_ID_SYSCONFIG_VIEW = 3;
    /**
     * Sized 22 to hold one slot per instance. The constructor's index argument picks the slot, and
     * here each index equals its code, covering 0 through 21 with no gap, so no lookup meets a
     * null slot.
     */
    private static EKEY_SYM[] __values = new EKEY_SYM[22];
    /**
     * Every instance must be declared after __values; moving one above it would make the
     * constructor store into a null array during class initialization.
     */
    public static final EKEY_SYM OP_ID_ABOUT = new EKEY_SYM(4, _OP_ID_ABOUT, "OP_ID_ABOUT");
    public static final EKEY_SYM OP_ID_BACK_TO_BROWSER = new EKEY_SYM(1, _OP_ID_BACK_TO_BROWSER, "OP_ID_BACK_TO_BROWSER");
    public static final EKEY_SYM OP_ID_CANCEL_DOWNLOAD_DETAIL = new EKEY_SYM(16, _OP_ID_CANCEL_DOWNLOAD_DETAIL, "OP_ID_CANCEL_DOWNLOAD_DETAIL");
    public static final EKEY_SYM OP_ID_CANCEL_DOWNLOAD_LIST = new EKEY_SYM(18, _OP_ID_CANCEL_DOWNLOAD_LIST, "OP_ID_CANCEL_DOWNLOAD_LIST");
    public static final EKEY_SYM OP_ID_CLEAR_CACHE = new EKEY_SYM(11, _OP_ID_CLEAR_CACHE, "OP_ID_CLEAR_CACHE");
    public static final EKEY_SYM OP_ID_CLEAR_CACHE_NO = new EKEY_SYM(12, _OP_ID_CLEAR_CACHE_NO, "OP_ID_CLEAR_CACHE_NO");
    public static final EKEY_SYM OP_ID_CLEAR_CACHE_YES = new EKEY_SYM(13, _OP_ID_CLEAR_CACHE_YES, "OP_ID_CLEAR_CACHE_YES");
    public static final EKEY_SYM OP_ID_DELETE_DOWNLOAD_TASK = new EKEY_SYM(20, _OP_ID_DELETE_DOWNLOAD_TASK, "OP_ID_DELETE_DOWNLOAD_TASK");
    public static final EKEY_SYM OP_ID_DOWNLOAD_COUNT_SET = new EKEY_SYM(9, 9, "OP_ID_DOWNLOAD_COUNT_SET");
    public static final EKEY_SYM OP_ID_DOWNLOAD_LIST = new EKEY_SYM(2, 2, "OP_ID_DOWNLOAD_LIST");
    public static final EKEY_SYM OP_ID_EIXT = new EKEY_SYM(7, _OP_ID_EIXT, "OP_ID_EIXT");
    public static final EKEY_SYM OP_ID_FEEDBACK = new EKEY_SYM(5, _OP_ID_FEEDBACK, "OP_ID_FEEDBACK");
    public static final EKEY_SYM OP_ID_IAP_SELECT = new EKEY_SYM(8, _OP_ID_IAP_SELECT, "OP_ID_IAP_SELECT");
    public static final EKEY_SYM OP_ID_MENU = new EKEY_SYM(0, 0, "OP_ID_MENU");
    public static final EKEY_SYM OP_ID_PLAY_DOWNLOADED = new EKEY_SYM(21, _OP_ID_PLAY_DOWNLOADED, "OP_ID_PLAY_DOWNLOADED");
    public static final EKEY_SYM OP_ID_RELOAD = new EKEY_SYM(6, _OP_ID_RELOAD, "OP_ID_RELOAD");
    public static final EKEY_SYM OP_ID_RESUME_DOWNLOAD_DETAIL = new EKEY_SYM(17, _OP_ID_RESUME_DOWNLOAD_DETAIL, "OP_ID_RESUME_DOWNLOAD_DETAIL");
    public static final EKEY_SYM OP_ID_RESUME_DOWNLOAD_LIST = new EKEY_SYM(19, _OP_ID_RESUME_DOWNLOAD_LIST, "OP_ID_RESUME_DOWNLOAD_LIST");
    public static final EKEY_SYM OP_ID_SCREEN_TIMEOUT_SET = new EKEY_SYM(10, 10, "OP_ID_SCREEN_TIMEOUT_SET");
    public static final EKEY_SYM OP_ID_SYSCONFIG_DEFAULT = new EKEY_SYM(15, _OP_ID_SYSCONFIG_DEFAULT, "OP_ID_SYSCONFIG_DEFAULT");
    public static final EKEY_SYM OP_ID_SYSCONFIG_EDIT_CURRENT = new EKEY_SYM(14, _OP_ID_SYSCONFIG_EDIT_CURRENT, "OP_ID_SYSCONFIG_EDIT_CURRENT");
    public static final EKEY_SYM OP_ID_SYSCONFIG_VIEW = new EKEY_SYM(3, 3, "OP_ID_SYSCONFIG_VIEW");
    /**
     * The field initializer sets __T before the constructor body runs, so the name assigned in the
     * constructor is the value that stays.
     */
    private String __T = new String();
    private int __value;

    public String toString() {
        return this.__T;
    }

    /**
     * Linear scan from slot 0 that returns the first instance whose code matches. For example,
     * convert(13) walks slots 0 to 13 and returns OP_ID_CLEAR_CACHE_YES, while an unknown code
     * such as 22 runs off the end and yields null.
     */
    public static EKEY_SYM convert(int value) {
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
     * Matches by exact, case-sensitive name: convert("OP_ID_MENU") returns the instance in slot 0,
     * and a null or unknown name returns null because equals never matches it.
     */
    public static EKEY_SYM convert(String value) {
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

    /**
     * Index and code are separate arguments. The index must be below 22 and not used by another
     * instance, or the later instance overwrites the earlier slot.
     */
    private EKEY_SYM(int index, int value, String str) {
        this.__T = str;
        this.__value = value;
        __values[index] = this;
    }

    public int value() {
        return this.__value;
    }
}
