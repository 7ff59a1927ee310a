/*
 * Sets the "needs_intro" flag to false through ThemeUtils when the tap-target tour finishes or is
 * cancelled, so both endings behave the same. Single steps change nothing.
 */
package app.browser

import app.util.ThemeUtils
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetSequence
import com.lemon.lime.MainActivity

class IntroListener(private val activity: MainActivity) : TapTargetSequence.Listener {
    override fun onSequenceFinish() {
        ThemeUtils.putBoolean(activity, "needs_intro", false)
    }

    override fun onSequenceStep(lastTarget: TapTarget, targetClicked: Boolean) {}
    override fun onSequenceCanceled(lastTarget: TapTarget) {
        ThemeUtils.putBoolean(activity, "needs_intro", false)
    }
}
