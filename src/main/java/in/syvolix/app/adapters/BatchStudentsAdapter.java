/*
 * Lists batch students as rows holding a name and a circular avatar. Each bind sets the name and
 * then either loads the student's image URL through Glide, with avatar2 as the placeholder, or
 * sets avatar2 directly when the URL is null or empty. A null student list yields zero rows.
 */
package in.syvolix.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import in.syvolix.app.R;
import in.syvolix.app.responses.BatchTaskResponseVO;

import java.util.ArrayList;

public class BatchStudentsAdapter extends RecyclerView.Adapter<BatchStudentsAdapter.DataObjectHolder> {


    private ArrayList<BatchTaskResponseVO.BatchStudent> students;



    public BatchStudentsAdapter(ArrayList<BatchTaskResponseVO.BatchStudent> students) {
        this.students = students;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.batch_student, parent, false);
        return new BatchStudentsAdapter.DataObjectHolder(view);
    }

    public class DataObjectHolder extends RecyclerView.ViewHolder {
        TextView user_name;
        CircleImageView user_profile;


        public DataObjectHolder(View itemView) {
            super(itemView);
            user_name = itemView.findViewById(R.id.user_name);
            user_profile = itemView.findViewById(R.id.profile);

        }

    }




    @Override
    public void onBindViewHolder(final DataObjectHolder holder, int position) {
        BatchTaskResponseVO.BatchStudent student = students.get(position);
        holder.user_name.setText(student.name);

        // The else branch sets the default image explicitly because holders are recycled; without
        // it, a row could keep the picture of the student it showed before.
        if (student.image != null && !student.image.isEmpty()){

            Glide.with(holder.user_profile.getContext())
                    .load(student.image)
                    .placeholder(R.drawable.avatar2)
                    .into(holder.user_profile);
        }

        else{
            holder.user_profile.setImageResource(R.drawable.avatar2);
        }
    }


    @Override
    public int getItemCount() {
        // Null-safe count, so the adapter can be built before the students have loaded.
        return (students != null) ? students.size() : 0;
    }

}
