/*
 * Click handler for the main browser screen whose action code picks one control. Codes cover
 * opening the drawer, opening a home-page tab, selecting the current tab, resetting or clearing
 * the URL bar and showing the menu. They also cover going back, going forward or reloading in the
 * current WebView, and opening the drawer menu from the favicon. Each case casts target to
 * MainActivity and works through that activity's views and static helpers. Codes outside 0 to 11
 * throw a NullPointerException.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import app.util.ThemeUtils;

import com.lemon.lime.MainActivity;
import com.lemon.lime.R;
import com.mxn.soul.flowingDrawer.FlowingDrawer;
import kotlin.jvm.internal.Intrinsics;

public final class MainActivityClickListener implements View.OnClickListener {
    // Selects which click handler runs.
    public final int action;
    /**
     * Must be the MainActivity that owns these controls; another type fails with
     * ClassCastException on click.
     */
    public final Object target;

    public MainActivityClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                MainActivity.openDrawer((MainActivity) target);
            }
            return;
            case 1: {
                // findViewById returns null when the layout has no view with this id, which would
                // fail at startAnimation.
                ImageView imageView = (ImageView) ((MainActivity) target).findViewById(R.id.new_tab_btn);
                Animation animation = MainActivity.shakeAnimation((MainActivity) target);
                imageView.startAnimation(animation);
                // The home page comes from ThemeUtils and the activity's own setting decides
                // whether the tab opens in the background; updateUi runs after openTab, so it sees
                // the newly added tab.
                MainActivity.openTab((MainActivity) target, ThemeUtils.getHomePage((MainActivity) target), MainActivity.isNewTabInBackground((MainActivity) target));
                MainActivity.updateUi((MainActivity) target);
            }
            return;
            case 2: {
                // The outer check skips selection when no tab is current; the inner check repeats
                // the lookup, so throwNpe runs only if the current WebView turns null between the
                // two calls, and updateUi runs in either case.
                if (((MainActivity) target).getCurrentWebView() != null) {
                    MainActivity mainActivity = (MainActivity) target;
                    WebView currentWebView = ((MainActivity) target).getCurrentWebView();
                    if (currentWebView != null) {
                        mainActivity.selectTab(currentWebView);
                    } else {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                }
                MainActivity.updateUi((MainActivity) target);
            }
            return;
            case 3: {
                // Opens the same home-page tab as case 1 but without the shake animation or the
                // updateUi call.
                MainActivity.openTab((MainActivity) target, ThemeUtils.getHomePage((MainActivity) target), MainActivity.isNewTabInBackground((MainActivity) target));
            }
            return;
            // Marks the toolbar as shown before resetting the search state.
            case 4: {
                ((MainActivity) target).setToolbarShown(true);
                MainActivity.resetUrlBar((MainActivity) target);
            }
            return;
            case 5: {
                AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) ((MainActivity) target).findViewById(R.id.editUrl);
                autoCompleteTextView.clearFocus();
            }
            return;
            case 6: {
                ((MainActivity) target).showMenu();
            }
            return;
            case 7: {
                AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) ((MainActivity) target).findViewById(R.id.editUrl);
                // A tap on a non-empty field only erases its text, and a tap on an already empty
                // field resets the URL bar; e.g. with "abc" typed, the first tap clears it and the
                // second resets.
                if (autoCompleteTextView.getText().toString().length() == 0) {
                    MainActivity.resetUrlBar((MainActivity) target);
                } else {
                    autoCompleteTextView.getText().clear();
                }
            }
            return;
            case 8: {
                if (((MainActivity) target).getCurrentWebView() != null) {
                    WebView v2 = ((MainActivity) target).getCurrentWebView();
                    if (v2 != null) {
                        // canGoBack is checked first, so nothing happens when the tab has no
                        // earlier page.
                        if (v2.canGoBack()) {
                            // The current WebView is looked up three times; if it turns null
                            // between lookups, throwNpe raises a NullPointerException.
                            WebView v3 = ((MainActivity) target).getCurrentWebView();
                            if (v3 != null) {
                                v3.goBack();
                            } else {
                                Intrinsics.throwNpe();
                                throw null;
                            }
                        }
                    } else {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                }
            }
            return;
            case 9: {
                if (((MainActivity) target).getCurrentWebView() != null) {
                    WebView v2 = ((MainActivity) target).getCurrentWebView();
                    if (v2 != null) {
                        // Mirrors case 8 for the forward direction, checking canGoForward before
                        // moving.
                        if (v2.canGoForward()) {
                            WebView v3 = ((MainActivity) target).getCurrentWebView();
                            if (v3 != null) {
                                v3.goForward();
                            } else {
                                Intrinsics.throwNpe();
                                throw null;
                            }
                        }
                    } else {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                }
            }
            return;
            case 10: {
                // With no current WebView the reload is skipped without any message.
                if (((MainActivity) target).getCurrentWebView() != null) {
                    WebView v2 = ((MainActivity) target).getCurrentWebView();
                    if (v2 != null) {
                        v2.reload();
                    } else {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                }
            }
            return;
            case 11: {
                ImageView imageView = (ImageView) ((MainActivity) target).findViewById(R.id.favicon);
                Animation animation = MainActivity.shakeAnimation((MainActivity) target);
                imageView.startAnimation(animation);
                // As in case 1, the shake starts before the action; here the drawer layout's menu
                // is opened.
                FlowingDrawer flowingDrawer = (FlowingDrawer) ((MainActivity) target).findViewById(R.id.drawerLayout);
                flowingDrawer.openMenu(true);
            }
            return;
            default:
                throw null;
        }
    }
}
