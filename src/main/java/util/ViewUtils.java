/*
 * Static helpers with no shared state except appContext, which init sets at start-up so that
 * dpToPx uses the app's display metrics. The rest wrap platform calls with null and failure
 * checks: clipboard, browser, activity starts, dialogs, text, animation and package lookups.
 */
package util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import com.androidineh.instafollowerplus.R;
import com.bramevik.inshop.core.ApplicationLoader;

import java.util.Locale;
import java.util.UUID;

/**
 * View, text and app helpers shared by the screens.
 */
public class ViewUtils {

    /**
     * An application context, not an activity, so holding it in a static field keeps no screen
     * alive.
     */
    private static Context appContext;

    private ViewUtils() {
    }

    /** Keeps the application context, whose display metrics dpToPx uses. */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Returns the two values as text, unchanged ("6" and "8" give "68"). It decodes nothing.
     */
    public static String getStringValue(int first, int second) {
        return String.valueOf(first) + second;
    }

    public static int dpToPx(float dp) {
        // Before init, the system resources are used instead.
        Resources resources = appContext != null ? appContext.getResources() : Resources.getSystem();
        // applyDimension multiplies by the density and round gives the nearest pixel: 16 dp at
        // density 2.625 is 42 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static void startAnimation(Context context, View view, int animRes) {
        startAnimation(context, view, animRes, null);
    }

    public static void startAnimation(Context context, View view, int animRes, Animation.AnimationListener listener) {
        // A null view is skipped without loading the animation.
        if (view == null)
            return;
        Animation animation = AnimationUtils.loadAnimation(context, animRes);
        // A null listener leaves the animation without one.
        if (listener != null)
            animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }

    /** True for null, "" and text of only white space. */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** Sets the size in sp and, once it is loaded, the app font (keeping the view's bold/italic). */
    public static void applyTextSize(TextView textView, float sizeSp) {
        // The size is always set; the font only when getAppFont returns one.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        Typeface font = ApplicationLoader.getAppFont();
        if (font != null) {
            Typeface current = textView.getTypeface();
            // The current typeface's style is kept, so a bold label stays bold in the app font;
            // with no typeface the style is NORMAL.
            textView.setTypeface(font, current != null ? current.getStyle() : Typeface.NORMAL);
        }
    }

    /** Puts the layout in the dialog, without a title, on the dialog_bg background, as wide as the screen. */
    public static void setUpDialog(AppCompatDialog dialog, int layoutRes) {
        // Window features must be requested before content is set, so this call comes first.
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutRes);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
        // MATCH_PARENT width fills the screen width; WRAP_CONTENT height follows the layout.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra details; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package throws NameNotFoundException, which is the only case that returns
            // false.
            return false;
        }
    }

    /** A fresh random developer payload for a consumable purchase. */
    public static String createConsumablePayload() {
        // A random UUID, so every call gives a different value.
        return UUID.randomUUID().toString();
    }

    /** A fresh random developer payload for a non-consumable purchase or inventory query. */
    public static String createNonConsumablePayload() {
        return UUID.randomUUID().toString();
    }

    /** Closes this activity and every activity below it in the task. */
    public static void exitApp(Activity activity) {
        activity.finishAffinity();
    }

    /** Digits grouped by thousands, e.g. 1,250,000. */
    public static String formatNumber(int number) {
        // Locale.US fixes comma separators and Western digits whatever the device language, e.g.
        // -5000 gives -5,000.
        return String.format(Locale.US, "%,d", number);
    }

    public static String formatLongNumber(long number) {
        // Same as formatNumber but for values beyond the int range, e.g. 3000000000 gives
        // 3,000,000,000.
        return String.format(Locale.US, "%,d", number);
    }

    /** The text on the clipboard, or "" when it holds none. */
    public static String getClipboardText(Activity activity) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // No clipboard service or no clip gives "" rather than null, so callers can use the result
        // directly.
        if (clipboard == null || !clipboard.hasPrimaryClip())
            return "";
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0)
            return "";
        // Only the first item is read; coerceToText also turns a URI or intent item into text.
        CharSequence text = clip.getItemAt(0).coerceToText(activity);
        return text == null ? "" : text.toString();
    }

    public static void copyToClipboard(Context context, String label, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Without the clipboard service the copy does nothing.
        if (clipboard != null)
            clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
    }

    /** Starts the activity with the extras (may be null) and finishes the current one if asked. */
    public static void startActivity(Activity activity, Class<?> target, Bundle extras, boolean finish) {
        Intent intent = new Intent(activity, target);
        if (extras != null)
            intent.putExtras(extras);
        activity.startActivity(intent);
        // finish comes after startActivity, so the intent is sent while the current activity is
        // still running.
        if (finish)
            activity.finish();
    }

    /** Opens the address in the browser; "http://" is added when no scheme is given. */
    public static void openUrl(Activity activity, String url) {
        // Null, empty or blank addresses open nothing.
        if (isEmpty(url))
            return;
        String address = url.trim();
        // Any "://" counts as a scheme wherever it appears, so such an address is left as it is; a
        // bare host gets the http prefix.
        if (!address.contains("://"))
            address = "http://" + address;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
        } catch (ActivityNotFoundException e) {
            // When no app can open the address, it is only logged and nothing is shown to the
            // user.
            ErrorLogger.logError(e);
        }
    }

    /** Shows the HTML text (null shows nothing). */
    public static void setFormattedText(TextView textView, String html) {
        // null becomes "" so setText always gets text; legacy mode separates block elements with
        // blank lines.
        textView.setText(HtmlCompat.fromHtml(html == null ? "" : html, HtmlCompat.FROM_HTML_MODE_LEGACY));
    }
}
