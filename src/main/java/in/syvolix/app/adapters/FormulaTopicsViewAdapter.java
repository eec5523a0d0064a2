/*
 * Lists formula topics as numbered cards. Tapping a card opens FormulasActivity with the topic's
 * id and title. setItems swaps in a new list and context and redraws everything.
 */
package in.syvolix.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import in.syvolix.app.R;
import in.syvolix.app.activities.FormulasActivity;
import in.syvolix.app.models.Topic;

import java.util.ArrayList;

public class FormulaTopicsViewAdapter extends RecyclerView.Adapter<FormulaTopicsViewAdapter.DataObjectHolder> {
    private ArrayList<Topic> topics;
    /**
     * Used only to build the click Intent. setItems replaces it.
     */
    private Context mContext;

    public FormulaTopicsViewAdapter(ArrayList<Topic> topics, Context mContext) {
        this.topics = topics;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public DataObjectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.batches_card_all, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DataObjectHolder holder, int position) {
        final Topic topic = topics.get(position);
        holder.title.setText(topic.title);
        // Numbering is 1-based within the current list, so position 0 shows "1".
        holder.counter.setText(Integer.toString(position+1));

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The Intent is built with the stored context but started from the tapped
                    // view's context.
                    Intent intent = new Intent(mContext, FormulasActivity.class);
                    intent.putExtra("topic_id", topic.id);
                    intent.putExtra("topic_title", topic.title);
                    v.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        if(topics!=null)
            return topics.size();
        else
            return 0;
    }

    /**
     * Replaces both the list and the context before redrawing, so later clicks use the new
     * context.
     */
    public void setItems(ArrayList<Topic> items, Context context){
        this.topics = items;
        this.mContext = context;
        notifyDataSetChanged();
    }

    /**
     * Finds the card, title and count views in the shared card layout once per inflation.
     */
    public class DataObjectHolder extends RecyclerView.ViewHolder {

        CardView root;
        TextView title;
        TextView counter;

        public DataObjectHolder(View itemView) {
            super(itemView);

            root = (CardView) itemView.findViewById(R.id.card_view);
            title = (TextView) itemView.findViewById(R.id.title);
            counter = (TextView) itemView.findViewById(R.id.count);
        }
    }
}
