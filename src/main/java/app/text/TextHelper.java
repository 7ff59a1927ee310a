/*
 * Static helpers that join strings and objects, seed StringBuilders, append an XML parser's
 * position to a builder, describe a RecyclerView, write verbose log lines and apply a linear
 * scale-and-offset to a float. The methods keep no state and do not call each other, so each can
 * be used alone. Under Java string concatenation, a null object or string passed to the concat
 * helpers appears as the text "null" instead of failing.
 */
package app.text;

import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import org.xmlpull.v1.XmlPullParser;

/**
 * Shared string, logging and arithmetic helpers.
 */
public class TextHelper {

    /**
     * Subtracts v0, scales by v1, then adds v2; for example v=5, v0=2, v1=3, v2=1 gives (5-2)*3+1
     * = 10.
     */
    public static float mapValue(float v, float v0, float v1, float v2) {
        return (v - v0) * v1 + v2;
    }

    public static String describeView(RecyclerView view, StringBuilder sb) {
        // RecyclerView's own label (" view, adapter:…, layout:…, context:…") is not public, so it is
        // built from the public getters.
        sb.append(" ").append(view).append(", adapter:").append(view.getAdapter())
                .append(", layout:").append(view.getLayoutManager()).append(", context:").append(view.getContext());
        // Returns the whole builder, so any text the caller already put in sb comes before the
        // view description.
        return sb.toString();
    }

    public static String concatObject(String text, Object value) {
        return text + value;
    }

    public static String concatObjectSuffix(String text, Object value, String suffix) {
        return (text + value) + suffix;
    }

    public static String concatStrings(String text, String suffix) {
        return text + suffix;
    }

    public static String appendParserPosition(XmlPullParser parser, StringBuilder sb, String text) {
        sb.append(parser.getPositionDescription());
        sb.append(text);
        // The position description comes first and text after it, both after whatever sb already
        // held.
        return sb.toString();
    }

    public static StringBuilder startBuilder(String text) {
        return new StringBuilder().append(text);
    }

    public static StringBuilder concatToBuilder(String text, String suffix) {
        return new StringBuilder().append(text).append(suffix);
    }

    public static void logVerbose(String message, Object value, String tag) {
        // A null value is logged as the text "null" rather than causing a failure.
        String newV = message + value;
        Log.v(tag, newV);
    }
}
