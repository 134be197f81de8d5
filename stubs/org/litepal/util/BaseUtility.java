// Stand-in for LitePal's BaseUtility (not served by any registry): table and column names in lower case, LitePal's default.
package org.litepal.util;

import java.util.Locale;

public class BaseUtility {
    public static String changeCase(String name) {
        // Ignores the litepal.xml cases setting, unlike LitePal.
        return name == null ? null : name.toLowerCase(Locale.US);
    }
}
