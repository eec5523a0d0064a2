/*
 * Lists exam information entries as cards, each with an HTML-rendered title and description and
 * one of five stock drawables chosen from the exam id. Tapping a card opens
 * ExamInfoIndividualActivity with the exam's slug and title. The list comes from the constructor
 * and is read by position at bind time. A null list gives zero rows.
 */
package in.syvolix.app.adapters;

import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import in.syvolix.app.R;
import in.syvolix.app.activities.ExamInfoIndividualActivity;
import in.syvolix.app.responses.ExamsResponseVO;

import java.util.ArrayList;

public class ExamInfoAdapter extends RecyclerView.Adapter<ExamInfoAdapter.DataObjectHolder> {

    /**
     * The empty list set here is always replaced by the constructor argument, which may be null.
     */
    public ArrayList<ExamsResponseVO.ExamInfo> examInfos = new ArrayList<>();

    public ExamInfoAdapter(ArrayList<ExamsResponseVO.ExamInfo> examInfos) {
        this.examInfos = examInfos;
    }

    @NonNull
    @Override
    public ExamInfoAdapter.DataObjectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.examinfo_card, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DataObjectHolder holder, int position) {
        final ExamsResponseVO.ExamInfo examInfo = examInfos.get(position);

        // The compact HTML mode needs API 24 (N), so each field checks the version separately.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            holder.title.setText(Html.fromHtml(examInfo.title,Html.FROM_HTML_MODE_COMPACT));
        }else {
            holder.title.setText(Html.fromHtml(examInfo.title));
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            holder.description.setText(Html.fromHtml(examInfo.description,Html.FROM_HTML_MODE_COMPACT));
        }else {
            holder.description.setText(Html.fromHtml(examInfo.description));
        }

        // The title is passed as the raw string, including any HTML markup, not as the rendered
        // text.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ExamInfoIndividualActivity.class);
                intent.putExtra("slug", examInfo.slug);
                intent.putExtra("title", examInfo.title);
                v.getContext().startActivity(intent);
            }
        });

        // The image is chosen by the id modulo 5. For example, id 12 gives 2 and shows exam2,
        // while id 10 gives 0 and shows exam5. A negative id gives a negative remainder in Java,
        // for example -3 % 5 = -3, which falls to the default.
        switch (examInfo.id%5) {
            case 0:
                holder.image.setImageResource(R.drawable.exam5);
                break;
            case 1:
                holder.image.setImageResource(R.drawable.exam1);
                break;
            case 2:
                holder.image.setImageResource(R.drawable.exam2);
                break;
            case 3:
                holder.image.setImageResource(R.drawable.exam3);
                break;
            case 4:
                holder.image.setImageResource(R.drawable.exam4);
                break;
            default:
                holder.image.setImageResource(R.drawable.exam4);

        }
    }

    @Override
    public int getItemCount() {
        if(examInfos!=null)
            return examInfos.size();
        else
            return 0;
    }

    /**
     * Caches the card's views once per inflation for reuse across binds.
     */
    public class DataObjectHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        TextView title;
        TextView description;
        ImageView image;

        public DataObjectHolder(View itemView) {
            super(itemView);

            cardView = (CardView) itemView.findViewById(R.id.card_view);
            image = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
            description = (TextView) itemView.findViewById(R.id.desc);

        }
    }
}
