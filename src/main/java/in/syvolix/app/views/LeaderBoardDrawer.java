package in.syvolix.app.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import de.hdodenhof.circleimageview.CircleImageView;

import in.syvolix.app.R;
import in.syvolix.app.models.CRScores;
import in.syvolix.app.models.FireBaseJWT;

/*Drawer that shows the leaderboard scores loaded from Firebase*/
public class LeaderBoardDrawer extends RelativeLayout {
    private RelativeLayout main;
    private static final String TAG = "LeaderBoardDrawer";
    private ProgressBar mProgressBar;
    private FirebaseAuth mFirebaseAuth;
    private LeaderBoardDrawer.LBDrawerInteractionListener lbDrawerInteractionListener;
    private FirebaseRecyclerAdapter<CRScores, RecyclerView.ViewHolder> mFirebaseAdapter;
    private RecyclerView mMessageRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private ImageButton close;
    private DatabaseReference root,scores;
    private FireBaseJWT mFireBaseJWT;

    /**
     * The context has to be an Activity that implements LBDrawerInteractionListener. The check
     * below throws otherwise, and setTaskBarColored casts it to Activity.
     */
    public LeaderBoardDrawer(Context context, FireBaseJWT fireBaseJWT) {
        this(context, null, fireBaseJWT);
    }

    private LeaderBoardDrawer(Context context, AttributeSet attrs, FireBaseJWT fireBaseJWT) {
        this(context, attrs, 0, fireBaseJWT);
    }

    private LeaderBoardDrawer(Context context, AttributeSet attrs, int defStyleAttr, FireBaseJWT fireBaseJWT) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.lb_drawer_layout, this);
        // This check runs after inflation but before any view is looked up, so a bad host fails
        // before sign-in starts.
        if (!(context instanceof LeaderBoardDrawer.LBDrawerInteractionListener)) {
            throw new RuntimeException(context.toString() + " must implement ChatMockDrawerInteractionListener");
        } else {
            lbDrawerInteractionListener = (LeaderBoardDrawer.LBDrawerInteractionListener) context;
        }

        int statusbarheight = getStatusBarHeight(context); //get the height of the status bar of the user's device. This is dynamic
        main = (RelativeLayout) findViewById(R.id.main);
        Log.d(TAG, "The height is:" + statusbarheight);
        main.setPadding(0, statusbarheight, 0, 0); //set the padding of the status bar to the dynamic height of the status bar.
        setTaskBarColored(context);  //colors the status bar on API level 21 and above
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mMessageRecyclerView = (RecyclerView) findViewById(R.id.messageRecyclerView);
        close = (ImageButton) findViewById(R.id.close);
        mLinearLayoutManager = new LinearLayoutManager(context);
        // The query returns scores in ascending order. Reverse layout draws the last item, which
        // is the highest score, at the top, and stacking from the end keeps it anchored there.
        mLinearLayoutManager.setReverseLayout(true);
        mLinearLayoutManager.setStackFromEnd(true);
        mFirebaseAuth = FirebaseAuth.getInstance();

        // The sign-in is asynchronous. The list and the close button are wired only once it
        // succeeds.
        fireAuth(mFirebaseAuth, fireBaseJWT, context);

    }

    //Signs in to Firebase with the custom token and loads the scores on success
    public void fireAuth(final FirebaseAuth mAuth, final FireBaseJWT fireBaseJWT, Context context) {
        mAuth.signInWithCustomToken(fireBaseJWT.jwtToken)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signInWithCustomToken:success");
                            mAuth.getCurrentUser();
                            Log.d(TAG, fireBaseJWT.firebase_url);
                            mFireBaseJWT = fireBaseJWT;
                            if (ViewCompat.isAttachedToWindow(LeaderBoardDrawer.this)) {
                                getDataFromFirebase(fireBaseJWT);
                            }

                        } else {
                            // On failure no adapter is set; the progress bar is hidden and close
                            // still works.
                            Log.w(TAG, "signInWithCustomToken:failure", task.getException());
                            mProgressBar.setVisibility(ProgressBar.INVISIBLE);
                            close.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    lbDrawerInteractionListener.closel();
                                }
                            });
                        }
                    }
                });
    }

    //Called from the function where the Authentication to Firebase is succeeded
    public void getDataFromFirebase(FireBaseJWT fireBaseJWT) {
        // Scores are read from <firebase_url>/user_scores under the database root.
        root = FirebaseDatabase.getInstance().getReference().child(fireBaseJWT.firebase_url);
        scores = root.child("user_scores");

        //The user scores, ordered by score below
        DatabaseReference usersRef = scores;
        // The layout passed here is not used for rows, because onCreateViewHolder below inflates
        // crlb_recyclelayout itself.
        mFirebaseAdapter = new FirebaseRecyclerAdapter<CRScores, RecyclerView.ViewHolder>( //Firebase Recylerview Adapter is used so that the Data operations from Firebase can be handled easier from the Adapter
                CRScores.class,
                R.layout.other,
                RecyclerView.ViewHolder.class,
                usersRef.orderByChild("score")) {

            @Override
            public int getItemViewType(int position) { //All rows use the same view type
                return 0;
            }


            @Override
            protected void populateViewHolder(RecyclerView.ViewHolder viewHolder, final CRScores score, final int position) {
                // Hidden when the first row binds, so it stays visible if there are no scores at
                // all.
                mProgressBar.setVisibility(ProgressBar.INVISIBLE);
                // The cast holds because onCreateViewHolder only ever creates LeaderViewHolder.
                populateType((LeaderViewHolder) viewHolder, score, position);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {       //Creates the view holder for a leaderboard row
                View view;
                RecyclerView.ViewHolder viewHolder;
                if (viewType == 0) {
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.crlb_recyclelayout, viewGroup, false);
                    viewHolder = new LeaderBoardDrawer.LeaderViewHolder(view);


                } else {
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.crlb_recyclelayout, viewGroup, false);
                    viewHolder = new LeaderBoardDrawer.LeaderViewHolder(view);
                }

                return viewHolder;
            }

        };

        mMessageRecyclerView.setLayoutManager(mLinearLayoutManager);
        mMessageRecyclerView.setAdapter(mFirebaseAdapter); //Setting the adapter of the recycler view as the Firebase Adapter which manages the data locally.

        // Set here rather than in the constructor, so the button does nothing until sign-in has
        // completed.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lbDrawerInteractionListener.closel();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mFirebaseAdapter == null && mFireBaseJWT != null) {
            getDataFromFirebase(mFireBaseJWT);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mFirebaseAdapter != null) {
            mFirebaseAdapter.cleanup();
            mFirebaseAdapter = null;
        }
    }

    protected void populateType(LeaderBoardDrawer.LeaderViewHolder viewHolder, final CRScores scores, final int position) {
        // getUser() must not be null for any score entry, or binding that row throws.
        viewHolder.name.setText(scores.getUser().getName());
        // Appending "" turns the score into a string, so a numeric value is shown as text and not
        // looked up as a string resource id.
        viewHolder.score.setText(scores.getScore() + "");
        if(scores.getUser().getPic_url() == null){
            Glide.with(viewHolder.imageview.getContext())
                    .load(R.drawable.no_avatar)
                    .into(viewHolder.imageview);
        }else {
            // pic_url is a path that gets appended to the portal host; a null path shows the
            // bundled avatar instead.
            Glide.with(viewHolder.imageview.getContext())
                    .load("https://portal.example" + scores.getUser().getPic_url()) //Glide loads the image using the URL.
                    .placeholder(R.drawable.no_avatar) //The placeholder is added when the image is loading or failed to load
                    .into(viewHolder.imageview);      //Where is the image to loaded.
        }

    }

    /**
     * Returns the height in pixels. It uses the system status_bar_height dimen when available, or
     * else 24dp (API 23 and up) or 25dp, rounded up. Example: 25dp at density 1.5 gives 37.5,
     * which becomes 38 px.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the resource is not found, which selects the fallback
        // below.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        } else {
            int statusBarHeightInDp = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 24 : 25;
            Resources r = resources;
            float px = statusBarHeightInDp * (r.getDisplayMetrics().density);
            result = (int) Math.ceil(px);
        }
        return result;
    }


    //function to set the status bar color on API level 21 and above
    public static void setTaskBarColored(Context context) {
        // setStatusBarColor needs API 21. Translucent status must be cleared and system bar
        // backgrounds enabled, or the color does not show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Set statusbar's color, if API>=21
            Window window = ((Activity) context).getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(context.getResources().getColor(R.color.primary));
        }
    }

    //View holder class for every row of the leaderboard
    public static class LeaderViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView score;
        CircleImageView imageview;


        /**
         * The ids belong to crlb_recyclelayout, the layout inflated in onCreateViewHolder.
         */
        public LeaderViewHolder(View v) {

            super(v);
            name = (TextView) itemView.findViewById(R.id.name);
            score=(TextView) itemView.findViewById(R.id.score);
            imageview=(CircleImageView) itemView.findViewById(R.id.ImageView);

        }
    }



    // The context hosting this drawer has to
    // implement this interaction listener
    public interface LBDrawerInteractionListener {


               /**
                * Called when the close button is tapped.
                */
               void closel();
    }
}
