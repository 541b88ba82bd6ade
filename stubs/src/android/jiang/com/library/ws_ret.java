// Stand-in for the networking library android.jiang.com.library (not served by any registry):
// the server's return code and message that a failed or empty request hands to its callback.
package android.jiang.com.library;

public class ws_ret {
    private final int code;
    private final String msg;

    public ws_ret(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
