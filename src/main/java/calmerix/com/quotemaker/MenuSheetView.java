/*
 * Builds a vertical white sheet: a bold title row, then one plain text row per menu item inflated
 * from a menu resource. Rows are added in menu order, so the position passed to the listener
 * equals the item's index in the menu. The title is added in the constructor, so inflateMenu must
 * come after construction and each call adds more rows below.
 */
package calmerix.com.quotemaker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

/**
 * A sheet with a title and one row a menu item; a tap on a row calls the listener with the item
 * and its position in the menu.
 */
public class MenuSheetView extends LinearLayout {
    public enum MenuType { LIST }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item, int position);
    }

    private final OnMenuItemClickListener listener;

    public MenuSheetView(Context context, MenuType menuType, String title, OnMenuItemClickListener listener) {
        super(context);
        this.listener = listener;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // The title row has no click handler.
        addRow(title, null).setTypeface(null, Typeface.BOLD);
    }

    public void inflateMenu(int menuRes) {
        // The PopupMenu is used only to obtain an empty Menu to inflate into; it is never shown.
        Menu menu = new PopupMenu(getContext(), this).getMenu();
        new MenuInflater(getContext()).inflate(menuRes, menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Copied to a final local so that the click lambda keeps this row's own index; the
            // title row is not counted.
            int position = i;
            addRow(item.getTitle(), view -> listener.onMenuItemClick(item, position));
        }
    }

    /**
     * Returns the row so callers can style it, as the constructor does by making the title bold.
     */
    protected TextView addRow(CharSequence text, OnClickListener onClick) {
        TextView row = new TextView(getContext());
        // 16 dp turned into pixels: on a screen of density 2 the padding is 32 pixels.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setTextColor(Color.BLACK);
        row.setText(text);
        row.setOnClickListener(onClick);
        addView(row);
        return row;
    }
}
