// Stand-in for the ToggleButtonLayout library (not served by a registry): a row whose child views
// are single-choice toggles; a tap selects one and tells the listener.
package com.savvyapps.togglebuttonlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ToggleButtonLayout extends LinearLayout {
    private OnToggledListener listener;

    public interface OnToggledListener {
        Object onToggled(ToggleButtonLayout layout, Toggle toggle, boolean selected);
    }

    public ToggleButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setOnClickListener(v -> {
                setToggled(v.getId(), true);
                if (listener != null) {
                    listener.onToggled(this, new Toggle(v.getId()), true);
                }
            });
        }
    }

    public void setToggled(int id, boolean toggled) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setSelected(child.getId() == id ? toggled : child.isSelected() && !toggled);
        }
    }

    public void setOnToggledListener(OnToggledListener listener) {
        this.listener = listener;
    }
}
