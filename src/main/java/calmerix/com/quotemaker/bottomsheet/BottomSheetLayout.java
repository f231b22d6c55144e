package calmerix.com.quotemaker.bottomsheet;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Shows one sheet view at its bottom, over its content; a touch outside the sheet dismisses it.
 */
public class BottomSheetLayout extends FrameLayout {
    private View sheetView;

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showWithSheetView(View view) {
        dismissSheet();
        sheetView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public boolean isSheetShowing() {
        return sheetView != null;
    }

    public void dismissSheet() {
        if (sheetView != null) {
            removeView(sheetView);
            sheetView = null;
        }
    }

    // The sheet has no expanded state here, so it always closes straight from where it shows and
    // there is nothing to peek at
    public void setPeekOnDismiss(boolean peekOnDismiss) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (sheetView != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Rect bounds = new Rect();
            sheetView.getHitRect(bounds);
            if (!bounds.contains((int) event.getX(), (int) event.getY())) {
                dismissSheet();
                return true;
            }
        }
        return super.onInterceptTouchEvent(event);
    }
}
