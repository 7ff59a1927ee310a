/*
 * Handles clicks for controls of a floating browser window, choosing one of four behaviours by the
 * action code given at construction: closing the window, toggling a bookmark for the current page,
 * resetting the tab colour, or switching between full screen and the stored window size. Every
 * branch casts the target to FloatingWindow and reads or changes that window's state through its
 * static accessors. Bookmarks live in the window's bookmark preferences as title, separator and
 * URL strings, keyed by a running count kept in the bookmarks_count preference.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.webkit.WebView;

import com.lemon.lime.FloatingWindow;
import com.lemon.lime.R;

import java.util.Map;

import androidx.core.content.ContextCompat;

import app.util.ThemeUtils;
import kotlin.jvm.internal.Intrinsics;

public final class FloatingWindowClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                // The container view is detached from the window manager before the service stops
                // itself with its stored start id, so the overlay is gone first.
                FloatingWindow.getWindowManager((FloatingWindow) this.target).removeView(FloatingWindow.getContainerLayout((FloatingWindow) this.target));
                FloatingWindow floatingWindow = (FloatingWindow) this.target;
                floatingWindow.stopSelf(FloatingWindow.getStartId(floatingWindow));
                return;
            case 1:
                // Nothing happens when there is no current page view or it has no URL yet.
                if (((FloatingWindow) this.target).getCurrentWebView() != null && ((FloatingWindow) this.target).getCurrentWebView().getUrl() != null) {
                    // The view is fetched again before each use; Intrinsics.throwNpe throws a
                    // NullPointerException if it turns out null.
                    WebView currentWebView = ((FloatingWindow) this.target).getCurrentWebView();
                    if (currentWebView == null) {
                        Intrinsics.throwNpe();
                    }
                    String currentUrl = currentWebView.getUrl();
                    boolean saved = false;
                    for (Object bookmark : FloatingWindow.getBookmarks((FloatingWindow) this.target).getAll().values()) {
                        // The flag stays true once any stored value ends with the separator plus
                        // the current URL; for URL u, a value Title#keyandvalue#u matches,
                        // whatever the title.
                        saved |= String.valueOf(bookmark).endsWith("#keyandvalue#" + currentUrl);
                    }
                    // Toggle: remove the bookmark if the URL is already saved, otherwise add it
                    if (saved) {
                        // Every entry saved with this URL is removed, so duplicates are
                        // cleared together. The loop reads from getAll, not from the editor, so
                        // removing entries here does not disturb the iteration.
                        for (Map.Entry<String, ?> entry : FloatingWindow.getBookmarks((FloatingWindow) this.target).getAll().entrySet()) {
                            String key = entry.getKey();
                            String value = String.valueOf(entry.getValue());
                            currentWebView = ((FloatingWindow) this.target).getCurrentWebView();
                            if (currentWebView == null) {
                                Intrinsics.throwNpe();
                            }
                            currentUrl = currentWebView.getUrl();
                            // Same suffix test as the scan above, so the entries that set the flag
                            // are the ones removed.
                            if (value.endsWith("#keyandvalue#" + currentUrl)) {
                                FloatingWindow.getBookmarks((FloatingWindow) this.target).edit().remove(key).apply();
                                ((FloatingWindow) this.target).updateTheme();
                            }
                        }
                    } else {
                        StringBuilder stringBuilder = new StringBuilder();
                        currentWebView = ((FloatingWindow) this.target).getCurrentWebView();
                        if (currentWebView == null) {
                            Intrinsics.throwNpe();
                        }
                        // The stored value is the page title, then the separator, then the URL;
                        // the suffix tests above depend on this order.
                        stringBuilder = stringBuilder.append(currentWebView.getTitle()).append("#keyandvalue#");
                        currentWebView = ((FloatingWindow) this.target).getCurrentWebView();
                        if (currentWebView == null) {
                            Intrinsics.throwNpe();
                        }
                        String bookmarkValue = stringBuilder.append(currentWebView.getUrl()).toString();
                        // The counter is raised and saved before the put, so each added bookmark
                        // gets a fresh key: a stored count of 4 gives the key 5.
                        int count = ThemeUtils.getIntPref((FloatingWindow) this.target, "bookmarks_count") + 1;
                        ThemeUtils.setIntPref((FloatingWindow) this.target, "bookmarks_count", count);
                        FloatingWindow.getBookmarks((FloatingWindow) this.target).edit().putString(Integer.toString(count), bookmarkValue).apply();
                    }
                    ((FloatingWindow) this.target).updateTheme();
                    return;
                }
                return;
            case 2:
                // Sets the tab colour back to the floating-window colour from the theme settings.
                FloatingWindow.setTabColor((FloatingWindow) this.target, ThemeUtils.getFloatingWindowColor((FloatingWindow) this.target));
                return;
            case 3:
                // Hides the shadow view before resizing, as the navigation buttons also do.
                FloatingWindow.getShadow((FloatingWindow) this.target).setVisibility(View.GONE);
                // The flag records the state before this click, so a window not yet full screen is
                // grown to the display size and the flag set true.
                if (!FloatingWindow.isFullScreen((FloatingWindow) this.target)) {
                    FloatingWindow.getLayoutParams((FloatingWindow) this.target).width = FloatingWindow.getWindowManager((FloatingWindow) this.target).getDefaultDisplay().getWidth();
                    FloatingWindow.getLayoutParams((FloatingWindow) this.target).height = FloatingWindow.getWindowManager((FloatingWindow) this.target).getDefaultDisplay().getHeight();
                    FloatingWindow.getFullscreenButton((FloatingWindow) this.target).setImageResource(R.drawable.ic_fullscreen);
                    FloatingWindow.setFullScreen((FloatingWindow) this.target, true);
                } else {
                    // Leaving full screen restores the size stored in the window and clears the
                    // flag.
                    FloatingWindow.getLayoutParams((FloatingWindow) this.target).width = FloatingWindow.getWidth((FloatingWindow) this.target);
                    FloatingWindow.getLayoutParams((FloatingWindow) this.target).height = FloatingWindow.getHeight((FloatingWindow) this.target);
                    FloatingWindow.getFullscreenButton((FloatingWindow) this.target).setImageResource(R.drawable.ic_fullscreen_exit);
                    FloatingWindow.setFullScreen((FloatingWindow) this.target, false);
                }
                // A white tab colour, the default colour, or a dark theme keeps the menu-item
                // tint; only a custom colour on a light theme uses white.
                if (FloatingWindow.getTabColor((FloatingWindow) this.target) == Color.WHITE || FloatingWindow.getTabColor((FloatingWindow) this.target) == FloatingWindow.getDefaultColor((FloatingWindow) this.target) || ThemeUtils.isDarkTheme((FloatingWindow) this.target)) {
                    FloatingWindow.getFullscreenButton((FloatingWindow) this.target).setColorFilter(ContextCompat.getColor((FloatingWindow) this.target, R.color.menu_item), PorterDuff.Mode.SRC_IN);
                } else {
                    FloatingWindow.getFullscreenButton((FloatingWindow) this.target).setColorFilter(ContextCompat.getColor((FloatingWindow) this.target, R.color.white), PorterDuff.Mode.SRC_IN);
                }
                // The changed layout parameters take effect only once pushed to the window manager
                // for the attached container.
                FloatingWindow.getWindowManager((FloatingWindow) this.target).updateViewLayout(FloatingWindow.getContainerLayout((FloatingWindow) this.target), FloatingWindow.getLayoutParams((FloatingWindow) this.target));
                ((FloatingWindow) this.target).updateTheme();
                return;
            default:
                // An action code other than 0 to 3 throws a NullPointerException.
                throw null;
        }
    }

    public FloatingWindowClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }
}
