// Stand-in for the maker's framework library (info.bramevik.framework.lib), which is not served: only nl, as a plain pass-through.
package info.bramevik.framework.lib;

public class NBlib {

    private NBlib() {
    }

    /** Returns the text unchanged: it decodes nothing. */
    public static String nl(String text) {
        return text;
    }
}
