/*
 * Click handler that flips the checked state of the CheckBox given as target, so tapping a
 * surrounding view toggles that box; codes 0 to 4 all do the same toggle, and any other code
 * throws a NullPointerException.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;

public final class CheckBoxClickListener implements View.OnClickListener {
    // Selects which click handler runs.
    public final int action;
    /**
     * Must be a CheckBox; a different type fails with ClassCastException when clicked.
     */
    public final Object target;

    public CheckBoxClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                CheckBox checkBox = (CheckBox) target;
                // Sets the opposite of the current state, e.g. an unchecked box becomes checked;
                // setChecked also notifies the box's own checked-change listener when the state
                // changes.
                checkBox.setChecked(!checkBox.isChecked());
            }
            return;
            case 1: {
                CheckBox checkBox = (CheckBox) target;
                checkBox.setChecked(!checkBox.isChecked());
            }
            return;
            case 2: {
                CheckBox checkBox = (CheckBox) target;
                checkBox.setChecked(!checkBox.isChecked());
            }
            return;
            case 3: {
                CheckBox checkBox = (CheckBox) target;
                checkBox.setChecked(!checkBox.isChecked());
            }
            return;
            case 4: {
                CheckBox checkBox = (CheckBox) target;
                checkBox.setChecked(!checkBox.isChecked());
            }
            return;
            default:
                throw null;
        }
    }
}
