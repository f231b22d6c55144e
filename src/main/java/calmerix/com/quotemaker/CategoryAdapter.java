/*
 * Binds a list of Category objects (or subclasses such as Author) to card rows that show the name
 * on a background colour taken from a resource array. Colours repeat in order through the list,
 * and a tap passes the bound item's id, the tapped view and its current position to the listener.
 * The adapter never changes the list itself; the caller owns it.
 */
package calmerix.com.quotemaker;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import calmerix.com.quotemaker.classes.Category;

/**
 * Lists names (categories, authors or users); a tap reports the entry's id to the listener.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {
    /**
     * The wildcard lets callers pass lists of any Category subclass without copying them.
     */
    private final List<? extends Category> list;
    private final onItemClickListner listener;
    /**
     * Read once in the constructor; each colour string must be in a form that Color.parseColor
     * accepts.
     */
    private final String[] colors;

    public interface onItemClickListner {
        void onClick(String id, View view, int position);
    }

    public CategoryAdapter(Context context, List<? extends Category> list, onItemClickListner listener) {
        this.list = list;
        this.listener = listener;
        colors = context.getResources().getStringArray(R.array.list_colors);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.category_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Category item = list.get(position);
        // Colours cycle by position: with a five-colour array, position 7 takes colors[2].
        holder.cardView.setCardBackgroundColor(Color.parseColor(colors[position % colors.length]));
        holder.txtName.setText(item.name);
        // The id comes from the item captured at bind time, while the position is read when the
        // tap happens, so it reflects any later moves in the adapter.
        holder.itemView.setOnClickListener(view -> listener.onClick(item.id, view, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView txtName;

        ViewHolder(@NonNull View v) {
            super(v);
            cardView = v.findViewById(R.id.categoryCardView);
            txtName = v.findViewById(R.id.txtCategoryName);
        }
    }
}
