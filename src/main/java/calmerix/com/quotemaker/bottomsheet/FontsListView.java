package calmerix.com.quotemaker.bottomsheet;

import android.content.Context;
import android.graphics.Typeface;

import java.io.IOException;

import calmerix.com.quotemaker.MenuSheetView;
import calmerix.com.quotemaker.classes.General;

/**
 * A sheet listing the fonts in assets/fonts, each row in its own font; a tap stores that font's
 * file name under "font" and hands the font on.
 */
public class FontsListView extends MenuSheetView {
    public interface OnFontItemClickListener {
        void onFontSelected(Typeface typeface);
    }

    public FontsListView(Context context, String title, OnFontItemClickListener listener) {
        super(context, MenuType.LIST, title, null);
        try {
            for (String name : context.getAssets().list("fonts")) {
                Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
                addRow(name.replaceFirst("\\.[^.]*$", ""), view -> {
                    General.saveData(context, "font", name);
                    listener.onFontSelected(typeface);
                }).setTypeface(typeface);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
