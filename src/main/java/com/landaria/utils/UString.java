package com.landaria.utils;

/**
 * String checks and the log tag shared by every class.
 */
public final class UString {
    private UString() {
    }

    public static String makeTag(Class<?> cls) {
        return cls.getSimpleName();
    }

    /**
     * A string exists when it is neither null nor empty.
     */
    public static boolean stringExists(String str) {
        return str != null && !str.isEmpty();
    }

    /**
     * With no arguments this returns true, while atLeastOneStringExists returns false.
     */
    public static boolean stringsExist(String... strings) {
        for (String str : strings) {
            if (!stringExists(str)) return false;
        }
        return true;
    }

    public static boolean atLeastOneStringExists(String... strings) {
        for (String str : strings) {
            if (stringExists(str)) return true;
        }
        return false;
    }
}
