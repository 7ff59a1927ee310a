package unnamed;

import android.view.View;
import android.widget.CheckBox;
import kotlin.jvm.internal.Intrinsics;

/**
 * One listener class serves five checkboxes. Each action code differs only in the label passed
 * along with the checkbox.
 */
public final class CheckBoxClickListener implements View.OnClickListener {
    // Selects which click handler runs.
    public final int action;
    public final Object target;

    public CheckBoxClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    /**
     * Every case flips the checkbox's current checked state. An action code outside 0..4 throws a
     * NullPointerException via "throw null".
     */
    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                CheckBox checkBox = (CheckBox) target;
                Intrinsics.checkExpressionValueIsNotNull(checkBox, "checkbox0");
                CheckBox current = (CheckBox) target;
                Intrinsics.checkExpressionValueIsNotNull(current, "checkbox0");
                // XOR with true inverts the state: checked becomes unchecked and back.
                checkBox.setChecked(current.isChecked() ^ true);
            }
            return;
            case 1: {
                CheckBox checkBox = (CheckBox) target;
                Intrinsics.checkExpressionValueIsNotNull(checkBox, "checkbox1");
                CheckBox current = (CheckBox) target;
                Intrinsics.checkExpressionValueIsNotNull(current, "checkbox1");
                checkBox.setChecked(current.isChecked() ^ true);
            }
            return;
            case 2: {
                CheckBox checkBox = (CheckBox) target;
                Intrinsics.checkExpressionValueIsNotNull(checkBox, "checkbox2");
                CheckBox current = (CheckBox) target;
                Intrinsics.checkExpressionValueIsNotNull(current, "checkbox2");
                checkBox.setChecked(current.isChecked() ^ true);
            }
            return;
            case 3: {
                CheckBox checkBox = (CheckBox) target;
                Intrinsics.checkExpressionValueIsNotNull(checkBox, "checkbox3");
                CheckBox current = (CheckBox) target;
                Intrinsics.checkExpressionValueIsNotNull(current, "checkbox3");
                checkBox.setChecked(current.isChecked() ^ true);
            }
            return;
            case 4: {
                CheckBox checkBox = (CheckBox) target;
                Intrinsics.checkExpressionValueIsNotNull(checkBox, "checkbox4");
                CheckBox current = (CheckBox) target;
                Intrinsics.checkExpressionValueIsNotNull(current, "checkbox4");
                checkBox.setChecked(current.isChecked() ^ true);
            }
            return;
            default:
                throw null;
        }
    }
}
