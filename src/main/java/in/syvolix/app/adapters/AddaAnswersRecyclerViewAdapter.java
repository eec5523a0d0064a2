/*
 * Builds a discussion thread as a mixed list: an item whose is_question flag is set is drawn as a
 * post card with counters and Follow, Like and Answer buttons, and any other item is drawn as an
 * answer card with a single upvote button. getItemViewType turns the flag into 1 or 0, and
 * onCreateViewHolder and onBindViewHolder both branch on that same number to pick the layout and
 * the holder cast. Like, follow and upvote taps call static AddaFragment methods and change the
 * row and the item's fields only when those calls return true. Row taps go to one static
 * MyClickListener shared by every holder. The two WebViewClient subclasses send any non-null link
 * to an external app.
 */
package in.syvolix.app.adapters;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.curioustechizen.ago.RelativeTimeTextView;

import in.syvolix.app.R;
import in.syvolix.app.activities.AddaAnswerActivity;
import in.syvolix.app.fragments.AddaFragment;
import in.syvolix.app.responses.AddaAnswerResponseVO;
import in.syvolix.app.responses.AddaHomeResponseVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

public class AddaAnswersRecyclerViewAdapter extends RecyclerView
        .Adapter<RecyclerView.ViewHolder> {
    private static String LOG_TAG = "AddaAnswerRecyclerViewAdapter";
    /**
     * The field is static, so it is shared by every instance of this adapter. Setting it through
     * any adapter replaces it for all of them, and both holder types read it on each tap.
     */
    private static MyClickListener myClickListener;
    /**
     * The list passed to the constructor, kept by reference; addItem, addItems and deleteItem
     * change it in place.
     */
    private ArrayList<AddaAnswerResponseVO.AddaAnswer> mDataset;

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    /**
     * Holds the views of card_adda_post. Views, answers and likes each appear twice: once as a
     * bare number and once as a labelled "_b" text.
     */
    public static class QuestionObjectHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        private ImageView person_photo;
        private Button answer_button;
        private Button like_button;
        private Button follow_button;
        private TextView user_name;
        private TextView view_count;
        private TextView answer_count;
        private TextView upvote_count;
        TextView question_text;
        RelativeTimeTextView time_text;
        private TextView view_count_b;
        private TextView answers_count_b;
        private TextView upvotes_count_b;
        private TextView faculty_btn;

        public QuestionObjectHolder(View itemView) {
            super(itemView);
            person_photo = (ImageView) itemView.findViewById(R.id.person_photo);
            answer_button = (Button) itemView.findViewById(R.id.answer_button);
            like_button = (Button) itemView.findViewById(R.id.like_button);
            follow_button = (Button) itemView.findViewById(R.id.follow_button);
            user_name = (TextView) itemView.findViewById(R.id.name);
            view_count = (TextView) itemView.findViewById(R.id.views);
            answer_count = (TextView) itemView.findViewById(R.id.replies);
            upvote_count = (TextView) itemView.findViewById(R.id.upvotes);
            question_text = (TextView) itemView.findViewById(R.id.question);
            time_text = (RelativeTimeTextView) itemView.findViewById(R.id.time);
            view_count_b = (TextView) itemView.findViewById(R.id.views_b);
            answers_count_b = (TextView) itemView.findViewById(R.id.replies_b);
            upvotes_count_b = (TextView) itemView.findViewById(R.id.upvotes_b);
            faculty_btn = (TextView) itemView.findViewById(R.id.faculty);
            // The whole card forwards taps to onClick. The buttons get their own listeners in
            // onBindViewHolder, so taps on them are handled there instead.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is being
            // removed or before a pending layout runs, and the listener receives that value as
            // given.
            if(myClickListener != null) myClickListener.onItemClick(getAdapterPosition(), view);
        }
    }

    /**
     * Returning true stops the WebView from loading the URL itself and opens the link in whichever
     * app handles ACTION_VIEW. A null URL returns false and leaves the load to the WebView.
     */
    public static class AddaPostClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(url != null){
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            else{
                return false;
            }
        }
    }

    /**
     * Behaves the same as AddaPostClient: non-null links open outside the WebView through
     * ACTION_VIEW.
     */
    public static class AddaAnswerClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(url != null){
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            else{
                return false;
            }
        }
    }

    /**
     * Holds the views of card_adda_answer. Here the upvote count and its toggle share one Button.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        ImageView person_photo;
        TextView user_name;
        TextView answer;
        Button upvotes;
        RelativeTimeTextView time_text;
        TextView faculty;

        public DataObjectHolder(View itemView) {
            super(itemView);
            person_photo = (ImageView) itemView.findViewById(R.id.person_photo);
            user_name = (TextView) itemView.findViewById(R.id.name);
            upvotes = (Button) itemView.findViewById(R.id.upvotes);
            time_text = (RelativeTimeTextView) itemView.findViewById(R.id.time);
            answer =  itemView.findViewById(R.id.answer);
            faculty = itemView.findViewById(R.id.faculty);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if(myClickListener != null) myClickListener.onItemClick(getAdapterPosition(), view);
        }
    }

    public AddaAnswersRecyclerViewAdapter(ArrayList<AddaAnswerResponseVO.AddaAnswer> mDataset,
                                          AddaHomeResponseVO.AddaQuestion question) {
        this.mDataset = mDataset;
    }

    /**
     * Question items map to 1 and answers to 0. onCreateViewHolder and onBindViewHolder check for
     * 1, so these numbers must stay in step across all three methods.
     */
    @Override
    public int getItemViewType(int position) {
        if(mDataset.get(position).is_question){
            return 1;
        }
        else{
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        if(viewType == 1){

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_adda_post, parent, false);

            return new QuestionObjectHolder(view);
        }
        else{

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_adda_answer, parent, false);

            return new DataObjectHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final AddaAnswerResponseVO.AddaAnswer addaAnswer = mDataset.get(position);
        // Branches on the holder's own type, set when it was created. The cast below therefore
        // matches the layout that was inflated.
        if(viewHolder.getItemViewType() == 1){
            final QuestionObjectHolder holder = (QuestionObjectHolder)viewHolder;
            if(addaAnswer != null && addaAnswer.user_image != null && !addaAnswer.user_image.equals("")) {
                holder.person_photo.setImageResource(R.drawable.profile);
            }
            else{
                holder.person_photo.setImageResource(R.drawable.profile);
            }

            // Image tags are stripped before the HTML is rendered as text
            String html_text = addaAnswer.answer_text.replaceAll("(<(/)img>)|(<img.+?>)", "");
            // Html.FROM_HTML_MODE_COMPACT and the two-argument fromHtml exist only from API 24
            // (N), so older devices use the one-argument form. LinkMovementMethod makes the links
            // in the text respond to taps.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.question_text.setMovementMethod(LinkMovementMethod.getInstance());
                holder.question_text.setText(Html.fromHtml(html_text, Html.FROM_HTML_MODE_COMPACT));
            }
            else{
                holder.question_text.setMovementMethod(LinkMovementMethod.getInstance());
                holder.question_text.setText(Html.fromHtml(html_text));
            }
            holder.question_text.setLinkTextColor(Color.BLUE);

            // Integer.toString is required because setText(int) would treat the number as a string
            // resource id.
            holder.answer_count.setText(Integer.toString(addaAnswer.answers_count));
            holder.view_count.setText(Integer.toString(addaAnswer.view_count));
            holder.upvote_count.setText(Integer.toString(addaAnswer.upvotes_count));
            holder.view_count_b.setText(addaAnswer.view_count+" Views");
            holder.answers_count_b.setText(addaAnswer.answers_count+" Answers");
            holder.upvotes_count_b.setText(addaAnswer.upvotes_count+" Likes");
            holder.user_name.setText(addaAnswer.user_name);
            // The pattern needs a full timestamp with milliseconds and a literal Z, read in GMT. A
            // null or mismatched pub_date throws, and the catch skips setReferenceTime.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            long now = 0;
            try {
                now = simpleDateFormat.parse(addaAnswer.pub_date).getTime();
                // RelativeTimeTextView shows this epoch-millisecond value as a time relative to
                // now.
                holder.time_text.setReferenceTime(now);

            } catch (Exception e) {

            }
            // Because holders are reused, both branches must set visibility; otherwise a recycled
            // card would keep the previous post's badge.
            if(addaAnswer.is_faculty){
                holder.faculty_btn.setVisibility(View.VISIBLE);
            }else{
                holder.faculty_btn.setVisibility(View.GONE);

            }

            // Both branches set text, background and text colour, so a recycled card fully takes
            // on this item's follow state.
            if(addaAnswer.is_followed){
                holder.follow_button.setText("Following");
                holder.follow_button.setBackgroundColor(holder.itemView.getResources().getColor(R.color.colorBlueAccent));
                holder.follow_button.setBackground(holder.itemView.getResources().getDrawable(R.drawable.plain_button_blue));
                holder.follow_button.setTextColor(holder.itemView.getResources().getColor(R.color.whiteText));
            }
            else{
                holder.follow_button.setText("Follow");
                holder.follow_button.setBackgroundColor(holder.itemView.getResources().getColor(R.color.colorGreyBg));
                holder.follow_button.setBackground(holder.itemView.getResources().getDrawable(R.drawable.plain_button_grey));
                holder.follow_button.setTextColor(holder.itemView.getResources().getColor(R.color.darkText));
            }

            // The Like button's look reflects is_upvoted in the same way the Follow button
            // reflects is_followed.
            if(addaAnswer.is_upvoted){
                holder.like_button.setText("Liked");
                holder.like_button.setBackgroundColor(holder.itemView.getResources().getColor(R.color.colorRedAccent));
                holder.like_button.setBackground(holder.itemView.getResources().getDrawable(R.drawable.plain_button_red));
                holder.like_button.setTextColor(holder.itemView.getResources().getColor(R.color.whiteText));
            }
            else{
                holder.like_button.setText("Like");
                holder.like_button.setBackgroundColor(holder.itemView.getResources().getColor(R.color.colorGreyBg));
                holder.like_button.setBackground(holder.itemView.getResources().getDrawable(R.drawable.plain_button_grey));
                holder.like_button.setTextColor(holder.itemView.getResources().getColor(R.color.darkText));
            }
            // A new listener is set on each bind. It captures this position's item and holder, so
            // a recycled card never acts on an earlier item.
            holder.like_button.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The toggle runs only when upvoteQuestion returns true; otherwise the button,
                    // the counts and the item stay as they were. For example, 3 likes and not
                    // liked becomes 4 likes and "Liked" after a successful tap, and a second
                    // successful tap goes back to 3.
                    if(AddaFragment.upvoteQuestion(addaAnswer.datapost_id)){
                        if(addaAnswer.is_upvoted){
                            holder.like_button.setText("Like");
                            holder.like_button.setBackgroundColor(holder.itemView.getResources().getColor(R.color.colorGreyBg));
                            holder.like_button.setBackground(holder.itemView.getResources().getDrawable(R.drawable.plain_button_grey));
                            holder.like_button.setTextColor(holder.itemView.getResources().getColor(R.color.darkText));
                            addaAnswer.is_upvoted = false;
                            // The item in mDataset is changed as well as the views, so the card
                            // shows the new count and state when it is bound again after
                            // scrolling.
                            --addaAnswer.upvotes_count;
                            // Both the bare count and the "N Likes" label are updated, so the two
                            // stay equal.
                            holder.upvote_count.setText(Integer.toString(addaAnswer.upvotes_count));
                            holder.upvotes_count_b.setText(addaAnswer.upvotes_count+" Likes");
                        }
                        else{
                            holder.like_button.setText("Liked");
                            holder.like_button.setBackgroundColor(holder.itemView.getResources().getColor(R.color.colorRedAccent));
                            holder.like_button.setBackground(holder.itemView.getResources().getDrawable(R.drawable.plain_button_red));
                            holder.like_button.setTextColor(holder.itemView.getResources().getColor(R.color.whiteText));
                            addaAnswer.is_upvoted = true;
                            ++addaAnswer.upvotes_count;
                            holder.upvote_count.setText(Integer.toString(addaAnswer.upvotes_count));
                            holder.upvotes_count_b.setText(addaAnswer.upvotes_count+" Likes");
                        }
                    }
                }
            });

            holder.follow_button.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the same gate as Like: the card and is_followed change only when
                    // followQuestion returns true. No follower count is shown, so only the button
                    // flips.
                    if(AddaFragment.followQuestion(addaAnswer.datapost_id)){
                        if(addaAnswer.is_followed) {
                            holder.follow_button.setText("Follow");
                            holder.follow_button.setBackgroundColor(holder.itemView.getResources().getColor(R.color.colorGreyBg));
                            holder.follow_button.setBackground(holder.itemView.getResources().getDrawable(R.drawable.plain_button_grey));
                            holder.follow_button.setTextColor(holder.itemView.getResources().getColor(R.color.darkText));
                            addaAnswer.is_followed = false;
                        }
                        else{
                            holder.follow_button.setText("Following");
                            holder.follow_button.setBackgroundColor(holder.itemView.getResources().getColor(R.color.colorBlueAccent));
                            holder.follow_button.setBackground(holder.itemView.getResources().getDrawable(R.drawable.plain_button_blue));
                            holder.follow_button.setTextColor(holder.itemView.getResources().getColor(R.color.whiteText));
                            addaAnswer.is_followed = true;
                        }
                    }
                }
            });
            // Opens AddaAnswerActivity for this post, passing datapost_id under the extra key
            // "questionNumber".
            holder.answer_button.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent answerActivityIntent = new Intent(view.getContext(), AddaAnswerActivity.class);
                    answerActivityIntent.putExtra("questionNumber", addaAnswer.datapost_id);
                    view.getContext().startActivity(answerActivityIntent);
                }
            });
        }
        else{
            final DataObjectHolder holder = (DataObjectHolder)viewHolder;
            if(addaAnswer.user_image != null && !addaAnswer.user_image.equals("")) {
                holder.person_photo.setImageResource(R.drawable.profile);
            }
            else{
                holder.person_photo.setImageResource(R.drawable.profile);
            }

            // Image tags are stripped before the HTML is rendered as text
            String htmlText = addaAnswer.answer_text.replaceAll("(<(/)img>)|(<img.+?>)", "");
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.answer.setMovementMethod(LinkMovementMethod.getInstance());
                holder.answer.setText(Html.fromHtml(htmlText, Html.FROM_HTML_MODE_COMPACT) );
            }
            else{
                holder.answer.setMovementMethod(LinkMovementMethod.getInstance());
                holder.answer.setText(Html.fromHtml(htmlText) );
            }
            holder.answer.setLinkTextColor(Color.BLUE);
            // The faculty badge is shown or hidden on every bind, for the same recycling reason as
            // on the question card.
            if(addaAnswer.is_faculty){
                holder.faculty.setVisibility(View.VISIBLE);
            }else{
                holder.faculty.setVisibility(View.GONE);
            }

            // Again uses Integer.toString so the number is not read as a resource id.
            holder.upvotes.setText(Integer.toString(addaAnswer.upvotes_count));
            holder.user_name.setText(addaAnswer.user_name);
            // Same parsing rules as the question row. A null or unparsable pub_date hides the
            // time view for this binding.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            long now = 0;
            try {
                now = simpleDateFormat.parse(addaAnswer.pub_date).getTime();
                holder.time_text.setReferenceTime(now);
                // Set back to VISIBLE on success, because a recycled holder may still be INVISIBLE
                // from an earlier item whose date failed to parse.
                holder.time_text.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                // INVISIBLE, unlike GONE, keeps the view's space, so the card layout does not
                // shift.
                holder.time_text.setVisibility(View.INVISIBLE);
            }

            // The colour and the left-hand icon follow is_upvoted. The 0 arguments leave the top,
            // right and bottom drawables empty.
            if(addaAnswer.is_upvoted){
                holder.upvotes.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.colorRedAccent));
                holder.upvotes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_red,0,0,0);
            }else{
                holder.upvotes.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.darkText));
                holder.upvotes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.likes,0,0,0);
            }

            // Each tap whose upvote request succeeds flips is_upvoted and moves upvotes_count by one, e.g. 3 and not upvoted
            // becomes 4 and upvoted. The label, colour and icon follow the new state.
            holder.upvotes.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!AddaFragment.upvoteQuestion(addaAnswer.datapost_id)) return;
                    if(addaAnswer.is_upvoted){
                        --addaAnswer.upvotes_count;
                        addaAnswer.is_upvoted = false;
                        holder.upvotes.setText(Integer.toString(addaAnswer.upvotes_count));
                        holder.upvotes.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.darkText));
                        holder.upvotes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.likes,0,0,0);
                    }
                    else{
                        holder.upvotes.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.colorRedAccent));
                        holder.upvotes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_red,0,0,0);
                        ++addaAnswer.upvotes_count;
                        addaAnswer.is_upvoted = true;
                        holder.upvotes.setText(Integer.toString(addaAnswer.upvotes_count));
                    }
                }
            });
        }
    }

    /**
     * List.add throws IndexOutOfBoundsException unless index is between 0 and size.
     * notifyItemInserted then shifts the positions of the rows after it.
     */
    public void addItem(AddaAnswerResponseVO.AddaAnswer dataObj, int index) {
        mDataset.add(index, dataObj);
        notifyItemInserted(index);
    }

    /**
     * Appends the new items to the end of the list. notifyDataSetChanged redraws every row, not
     * just the added ones.
     */
    public void addItems(ArrayList<AddaAnswerResponseVO.AddaAnswer> addaAnswers) {
        mDataset.addAll(addaAnswers);
        notifyDataSetChanged();
    }

    /**
     * remove(int) shifts later items down by one, and notifyItemRemoved tells RecyclerView about
     * the same shift so the rows stay matched to their items.
     */
    public void deleteItem(int index) {
        mDataset.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Receives the adapter position (possibly NO_POSITION) and the tapped card view.
     */
    public interface MyClickListener {
        public void onItemClick(int position, View v);
    }

}
