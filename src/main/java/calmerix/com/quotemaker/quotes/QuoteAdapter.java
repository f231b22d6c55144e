/*
 * Binds a list of Quote objects to card rows in a RecyclerView. Each row shows the quote text.
 * When quote.exists() is true it shows the used label and the used colour. When use_count is
 * positive it shows the use count. Tapping a card calls onItemClick with the quote and its current
 * position; the base method does nothing, so callers such as QuoteListActivity override it.
 */
package calmerix.com.quotemaker.quotes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import calmerix.com.quotemaker.R;

public class QuoteAdapter extends  RecyclerView.Adapter<QuoteAdapter.QuoteViewHolder> {

    /**
     * The list is held by reference, so rows the owner adds or clears appear after
     * notifyDataSetChanged.
     */
    public List<Quote> quoteList;

    Context context;
    int textColor;

    public QuoteAdapter(Context context, List<Quote> quoteList) {
        this.quoteList = quoteList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return quoteList.size();
    }

    @Override
    public void onBindViewHolder( QuoteViewHolder quoteViewHolder, int i) {
        final Quote quote = quoteList.get(i);


        quoteViewHolder.vTitle.setText(quote.text);
        try {


            // Both branches set visibility and colour explicitly because holders are recycled; a
            // branch that skipped one would keep the previous row's state.
            if(!quote.exists()) {
                quoteViewHolder.vUsed.setVisibility(View.GONE);
                quoteViewHolder.vTitle.setTextColor(context.getResources().getColor(R.color.text_color));
            } else {
                quoteViewHolder.vUsed.setVisibility(View.VISIBLE);
                quoteViewHolder.vTitle.setTextColor(context.getResources().getColor(R.color.used_quote_text_color));
            }
            if(quote.use_count > 0) {
                // A use_count of 3 shows "3 People use"; zero or less hides the text.
                quoteViewHolder.txtUseCount.setText(String.valueOf(quote.use_count) + " People use");
                quoteViewHolder.txtUseCount.setVisibility(View.VISIBLE);
            }
            else
                quoteViewHolder.txtUseCount.setVisibility(View.GONE);
        } catch (Exception e) {
            // If exists() or the resource lookup throws, the row falls back to showing the used
            // label.
            quoteViewHolder.vUsed.setVisibility(View.VISIBLE);
        }
        quoteViewHolder.card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read from the holder at click time rather than the bound index,
                // so it reflects the row's current place in the list.
                onItemClick(quoteList.get(quoteViewHolder.getPosition()), quoteViewHolder.getPosition());
            }
        });
    }

    @Override
    public QuoteViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.quote_row, viewGroup, false);
            return new QuoteViewHolder(itemView);
    }

    public static class QuoteViewHolder extends RecyclerView.ViewHolder {
        protected TextView vTitle;
        protected TextView vUsed;
        CardView card_view;
        TextView txtUseCount;

        public QuoteViewHolder(View view) {
            super(view);
            vTitle = view.findViewById(R.id.title);
            card_view = view.findViewById(R.id.card_view);
            vUsed = view.findViewById(R.id.userdLabel);
            txtUseCount = view.findViewById(R.id.txtUseCount);
        }

    }
    // Overridden by callers to handle a tapped quote
    public void onItemClick(Quote quote,int pos) {
    }
    public static class NativeAdViewRowHolder extends RecyclerView.ViewHolder {

        public NativeAdViewRowHolder(View view) {
            super(view);
        }
    }
}
