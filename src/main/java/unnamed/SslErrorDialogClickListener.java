/*
 * Dialog button handler for a WebView certificate error that continues loading despite the error
 * for action 0 or cancels the load for action 1 through the SslErrorHandler held as target,
 * throwing a NullPointerException for other codes.
 */
package unnamed;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

public final class SslErrorDialogClickListener implements DialogInterface.OnClickListener {
    // Selects which click handler runs.
    public final int action;
    /**
     * The handler of the error being decided; the WebView holds the load until proceed or cancel
     * is called on it.
     */
    public final Object target;

    public SslErrorDialogClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (action) {
            case 0: {
                ((SslErrorHandler) target).proceed();
            }
            return;
            case 1: {
                ((SslErrorHandler) target).cancel();
            }
            return;
            default:
                throw null;
        }
    }
}
