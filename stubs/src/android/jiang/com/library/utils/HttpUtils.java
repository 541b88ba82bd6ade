// Stand-in for the networking library android.jiang.com.library (not served by any registry):
// turns the HTML content of a message into its plain text.
package android.jiang.com.library.utils;

import android.text.Html;
import android.text.TextUtils;

public class HttpUtils {
    public static String getAllContent(String html) {
        if (TextUtils.isEmpty(html)) {
            return "";
        }
        return Html.fromHtml(html).toString().trim();
    }
}
