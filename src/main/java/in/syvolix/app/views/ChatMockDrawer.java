/*
 * Shows a live chat panel backed by Firebase. It signs in with the custom token from a
 * FireBaseJWT, then binds a RecyclerView to the messages child of the JWT's database path and
 * keeps an online count from a presence reference that the host passes in. Each message row takes
 * one of three styles, chosen by the same tests in getItemViewType and populateViewHolder: the
 * signed-in user's own message, another user's message, or a declaration with no user. The send
 * button pushes a new message with a server timestamp, link-aware HTML text and a sender built
 * from JWT fields. The host context must implement ChatMockDrawerInteractionListener, and
 * detaching releases both database listeners until the next attach rebuilds them from the stored
 * JWT and presence reference.
 */
package in.syvolix.app.views;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;

import in.syvolix.app.R;
import in.syvolix.app.models.ChatMessages;
import in.syvolix.app.models.FireBaseJWT;
import in.syvolix.app.models.User;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ChatMockDrawer extends RelativeLayout {
    private static final String TAG = "ChatMockDrawerL";
    private FirebaseUser mFirebaseUser;
    private String firebase_url;
    private FirebaseAuth mFirebaseAuth;
    private ProgressBar mProgressBar;
    private RecyclerView mMessageRecyclerView;
    /**
     * Null until sign-in succeeds and getDataFromFirebase builds it, which is why
     * onDetachedFromWindow checks it before releasing.
     */
    private FirebaseRecyclerAdapter<ChatMessages, RecyclerView.ViewHolder> mFirebaseAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    private RelativeLayout main;
    /**
     * The host context, cast in the constructor; it receives inserted-message counts and close
     * taps.
     */
    private ChatMockDrawerInteractionListener chatMockDrawerInteractionListener;
    /**
     * Holds the online count text, which mOnlineListener updates.
     */
    private TextView textView;
    private EditText mMessageEditText;
    /**
     * The messages child of root; the adapter listens to it and the send button pushes new entries
     * into it.
     */
    private DatabaseReference messages;
    private ImageButton mSendButton;
    private ImageView mAddMessageImageView;
    private static final String LOADING_IMAGE_URL = "https://www.google.com/images/spin-32.gif";
    private ImageButton close;

    /**
     * Chat node found by treating the JWT's firebase_url as a child path under the database root.
     */
    private DatabaseReference root;
    /**
     * Kept along with mOnlineMembers so onAttachedToWindow can rebuild the bindings after a
     * detach.
     */
    private FireBaseJWT mFireBaseJWT;
    private DatabaseReference mOnlineMembers;
    /**
     * Counts the children of mOnlineMembers; held in a field so onDetachedFromWindow can remove
     * this same instance.
     */
    private ValueEventListener mOnlineListener;
    /**
     * True from a detach that released the listeners until the next attach. It stops cleanup from
     * running twice, and because it starts false, an attach with no earlier release does nothing
     * and the first binding is left to fireAuth.
     */
    private boolean mReleased;

    /**
     * The only public constructor. It delegates down the chain, so the context must implement
     * ChatMockDrawerInteractionListener or construction throws, and sign-in starts before it
     * returns.
     */
    public ChatMockDrawer(Context context, FireBaseJWT fireBaseJWT, ValueEventListener onlineCountListner, DatabaseReference firepresence) {
        this(context, null, fireBaseJWT, onlineCountListner, firepresence);
    }

    private ChatMockDrawer(Context context, AttributeSet attrs, FireBaseJWT fireBaseJWT, ValueEventListener onlineCountListner, DatabaseReference firepresence) {
        this(context, attrs, 0, fireBaseJWT, onlineCountListner, firepresence);
    }

    /**
     * Every view that the sign-in callbacks touch is found before fireAuth starts the asynchronous
     * sign-in.
     */
    private ChatMockDrawer(Context context, AttributeSet attrs, int defStyleAttr, FireBaseJWT fireBaseJWT, ValueEventListener onlineCountListner, DatabaseReference firepresence) {
        super(context, attrs, defStyleAttr);
        // Fails fast with a RuntimeException when the host lacks the listener, since the close
        // button and the insert observer call it unconditionally.
        if (context instanceof ChatMockDrawerInteractionListener) {
            chatMockDrawerInteractionListener = (ChatMockDrawerInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ChatMockDrawerInteractionListener");
        }
        // Inflates chat_drawer_layout with this view as parent, so the findViewById calls below
        // search the inflated children.
        LayoutInflater.from(context).inflate(R.layout.chat_drawer_layout, this);
        int statusBarHeight = LeaderBoardDrawer.getStatusBarHeight(context);

        // Progress Bar
        main =  findViewById(R.id.main);
        Log.d("ChatMockDrawerL", "The height is:" + statusBarHeight);
        // Top padding equal to the status bar height keeps the panel's content below the status
        // bar.
        main.setPadding(0, statusBarHeight, 0, 0);
        // Stays visible until the first row is bound or sign-in fails.
        mProgressBar = findViewById(R.id.progressBar);

        // RecyclerView
        mMessageRecyclerView = findViewById(R.id.messageRecyclerView);
        textView = findViewById(R.id.online_count);
        mLinearLayoutManager = new LinearLayoutManager(context);
        close = findViewById(R.id.close);
        // Stacking from the end anchors the list to the bottom, where the newest messages land.
        mLinearLayoutManager.setStackFromEnd(true);
        mFirebaseAuth = FirebaseAuth.getInstance();
        fireAuth(mFirebaseAuth, fireBaseJWT, context, onlineCountListner, firepresence);
    }

    /**
     * Callbacks the host context must provide.
     */
    public interface ChatMockDrawerInteractionListener {

        /**
         * Receives the size of each inserted batch from the adapter observer, not the total
         * message count.
         */
        void onChangeCount(int number);

        void hide();

        /**
         * Called when the close button is tapped.
         */
        void closer();
    }




    /**
     * Signs in asynchronously with the JWT's custom token. On success it binds the chat data; on
     * failure it hides the spinner and shows a toast.
     */
    public void fireAuth(final FirebaseAuth mAuth, final FireBaseJWT fireBaseJWT, Context context, final ValueEventListener onlineCountListner, final DatabaseReference firepresence) {
        mAuth.signInWithCustomToken(fireBaseJWT.jwtToken)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in succeeded, start loading the chat data
                            Log.d(TAG, "signInWithCustomToken:success");
                            mAuth.getCurrentUser();
                            Log.d(TAG, fireBaseJWT.firebase_url);
                            getDataFromFirebase(fireBaseJWT, onlineCountListner, firepresence);
                        } else {
                            Log.w(TAG, "signInWithCustomToken:failure", task.getException());
                            // No row will ever be bound to hide the spinner, so it is hidden here.
                            mProgressBar.setVisibility(ProgressBar.INVISIBLE);
                            Toast.makeText(getContext(), "Unable to load chat", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Builds all chat bindings: the adapter over root/messages, the online count listener, the
     * scroll observer, and the input and button listeners. It runs after sign-in succeeds and
     * again from onAttachedToWindow after a release, each time replacing the adapter and online
     * listener stored in fields.
     */
    public void getDataFromFirebase(final FireBaseJWT fireBaseJWT, ValueEventListener valueEventListener, DatabaseReference onlineMembers) {

        root = FirebaseDatabase.getInstance().getReference().child(fireBaseJWT.firebase_url);
        messages =  root.child("messages");
        mFireBaseJWT = fireBaseJWT;
        mOnlineMembers = onlineMembers;
        // onCreateViewHolder below chooses the layout and holder for each view type, instead of
        // the single layout and holder passed here.
        mFirebaseAdapter = new FirebaseRecyclerAdapter<ChatMessages
                , RecyclerView.ViewHolder>(
                ChatMessages.class,
                R.layout.other,
                RecyclerView.ViewHolder.class,
                messages) {
            @Override
            protected void populateViewHolder(RecyclerView.ViewHolder viewHolder, ChatMessages friendlyMessage, int position) {
                // Hides the spinner on every bind; the first bound row is what removes it after
                // loading.
                mProgressBar.setVisibility(ProgressBar.INVISIBLE);
                // A message without a user is a declaration. The casts below match the holder that
                // onCreateViewHolder made for the same view type.
                if (friendlyMessage.getUser() != null) {
                    Log.d(TAG, friendlyMessage.getText());
                    if (friendlyMessage.getUser().getId() == fireBaseJWT.user_id) {
                        populateSentMessage((MyMessageViewHolder) viewHolder, friendlyMessage);
                    } else {
                        populateReceivedMessage((MessageViewHolder) viewHolder, friendlyMessage);
                    }
                } else  {
                    Log.d(TAG, friendlyMessage.getText());
                    populateDeclaration((EmptyMessageVH) viewHolder, friendlyMessage);
                }

            }
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                // Maps each view type to its layout and holder: received to other, declaration to
                // empty_item, and anything else, which is the sent type, to me.
                if (i == VIEW_TYPE_MESSAGE_RECEIVED) {
                    View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.other, viewGroup, false);
                    return new in.syvolix.app.views.ChatMockDrawer.MessageViewHolder(view);
                } else if (i == VIEW_TYPE_DECLARATION) {
                    View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.empty_item, viewGroup, false);
                    return new in.syvolix.app.views.ChatMockDrawer.EmptyMessageVH(view);
                } else {
                    View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.me, viewGroup, false);
                    return new in.syvolix.app.views.ChatMockDrawer.MyMessageViewHolder(view);
                }

            }

            public static final int VIEW_TYPE_MESSAGE_RECEIVED = 0;
            public static final int VIEW_TYPE_MESSAGE_SENT = 1;
            public static final int VIEW_TYPE_DECLARATION = 2;

            // Uses the same tests as populateViewHolder: no user gives a declaration, a user id
            // equal to the JWT's user_id gives sent, and any other id gives received.
            @Override
            public int getItemViewType(int position) {
                if (getItem(position).getUser() != null) {
                    if (getItem(position).getUser().getId() == (fireBaseJWT.user_id))
                        return VIEW_TYPE_MESSAGE_SENT;
                    else
                        return VIEW_TYPE_MESSAGE_RECEIVED;
                } else {
                    return VIEW_TYPE_DECLARATION;
                }
            }

        };

        mOnlineListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The child count of the presence node is the online number; it arrives as a long
                // and is narrowed to int, so 12 children show as 12 Online.
                int count = Long.valueOf(dataSnapshot.getChildrenCount()).intValue();
                textView.setText(count + " Online");

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        // Attached right away and removed in onDetachedFromWindow.
        onlineMembers.addValueEventListener(mOnlineListener);
        // Reports each insert to the host, and scrolls to new messages when the list is first
        // loading or already at the bottom.
        mFirebaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                chatMockDrawerInteractionListener.onChangeCount(itemCount);
                super.onItemRangeInserted(positionStart, itemCount);
                int friendlyMessageCount = mFirebaseAdapter.getItemCount();
                // A value of -1 means no row is fully visible, as on the first load.
                int lastVisiblePosition =
                        mLinearLayoutManager.findLastCompletelyVisibleItemPosition();
                // If the recycler view is initially being loaded or the
                // user is at the bottom of the list, scroll to the bottom
                // of the list to show the newly added message.
                if (lastVisiblePosition == -1 ||
                        (positionStart >= (friendlyMessageCount - 1) &&
                                lastVisiblePosition == (positionStart - 1))) {
                    // Example: with 10 rows shown through position 9, a new message at position 10
                    // makes the count 11, so 10 >= 10 and 9 == 10 - 1 both hold and the list
                    // scrolls to it; a user scrolled up to position 5 stays put.
                    mMessageRecyclerView.scrollToPosition(positionStart);
                }
            }
        });

        mMessageRecyclerView.setLayoutManager(mLinearLayoutManager);
        mMessageRecyclerView.setAdapter(mFirebaseAdapter);

        mMessageEditText = (EditText) findViewById(R.id.messageEditText);

        // Enables send only for text with non-whitespace characters. It reads mSendButton, which
        // is assigned below in this same method before any typing can happen.
        mMessageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // For example, three spaces trim to length 0 and keep the button disabled.
                if (charSequence.toString().trim().length() > 0) {
                    mSendButton.setEnabled(true);
                } else {
                    mSendButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        mSendButton = (ImageButton) findViewById(R.id.sendButton);
        // Starts disabled because the field starts empty and the watcher only reacts to changes.
        mSendButton.setEnabled(false);
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Builds the message as a map of created_at, text and user, matching the
                // ChatMessages getters that the rows read.
                Map<String, Object> map = new HashMap<>();
                // The server fills in its own time on write, so every client's created_at comes
                // from one clock.
                map.put("created_at", ServerValue.TIMESTAMP);
                SpannableString spannableString = new SpannableString(mMessageEditText.getText());
                // Wraps web URLs in link spans so Html.toHtml emits them as anchors, which the
                // rows render as clickable links.
                Linkify.addLinks(spannableString, Linkify.WEB_URLS);
                // Strips the paragraph wrapper and underline tags that Html.toHtml adds, leaving
                // the text and anchors.
                map.put("text", Html.toHtml(spannableString).replaceAll("(<p dir=\"ltr\">|</p>|<u>|</u>)", ""));
                // The sender comes from the JWT fields, so rows compare its id against
                // fireBaseJWT.user_id to style the message as sent.
                User user = new User(fireBaseJWT.user_id, fireBaseJWT.is_staff, fireBaseJWT.user_name, fireBaseJWT.user_avatar);
                map.put("user", user);
                // push() makes a new child with a unique, time-ordered key. The write is not
                // awaited; the adapter shows the message when the database reports it.
                messages.push().setValue(map);
                // Clearing the field fires the watcher, which disables send again.
                mMessageEditText.setText("");
            }
        });

        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chatMockDrawerInteractionListener.closer();
            }
        });
    }

    /**
     * Rebinds only after a detach released the bindings, using the stored JWT and presence
     * reference.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mReleased) {
            mReleased = false;
            getDataFromFirebase(mFireBaseJWT, null, mOnlineMembers);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Skips when sign-in never produced an adapter or the bindings are already released.
        if (mFirebaseAdapter != null && !mReleased) {
            // Stops the adapter listening to the messages node.
            mFirebaseAdapter.cleanup();
            mOnlineMembers.removeEventListener(mOnlineListener);
            mReleased = true;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Fills a row for the signed-in user's own message: bubble background, HTML text with
     * clickable links, and the time it was sent.
     */
    protected void populateSentMessage(MyMessageViewHolder viewHolder, ChatMessages friendlyMessage) {
        viewHolder.bubble.setBackgroundResource(R.drawable.path4240);

        // API 24 and up use the overload that takes flags; older releases use the single-argument
        // one.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // LinkMovementMethod makes the anchors produced on the send path clickable.
            viewHolder.messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
            viewHolder.messageTextView.setText(Html.fromHtml(friendlyMessage.getText(), Html.FROM_HTML_MODE_COMPACT));
        } else {
            viewHolder.messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
            viewHolder.messageTextView.setText(Html.fromHtml(friendlyMessage.getText()));
        }
        viewHolder.messageTextView.setVisibility(TextView.VISIBLE);

        // created_at is epoch milliseconds, written by the server on send.
        Date date = new Date(friendlyMessage.getCreated_at());
        // Gives a two-digit day, a short month name, then 12-hour time with AM/PM, in the device's
        // default locale and time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM,hh:mm a");
        String dateText = simpleDateFormat.format(date);
        viewHolder.datetext.setText(dateText);

    }

    /**
     * Declarations are set as plain text, so any markup in them shows as typed.
     */
    protected void populateDeclaration(EmptyMessageVH viewHolder, ChatMessages friendlyMessage) {

        viewHolder.bubble.setBackgroundResource(R.drawable.rect4156);
        viewHolder.declaration.setText(friendlyMessage.getText());
    }

    /**
     * Fills another user's row: staff badge, time sent, bubble, HTML text, a name colored by user
     * id, and an avatar.
     */
    protected void populateReceivedMessage(MessageViewHolder viewHolder, ChatMessages friendlyMessage) {


        Random rand = new Random();
        // The user id picks the name color
        int index = friendlyMessage.getUser().getId();
        // Both branches set visibility because recycled rows keep whatever state they were last
        // bound with.
        if (friendlyMessage.getUser().getIs_staff()) {
            viewHolder.adminstatus.setVisibility(View.VISIBLE);
        } else {
            viewHolder.adminstatus.setVisibility(View.GONE);
        }


        Date date = new Date(friendlyMessage.getCreated_at());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM,hh:mm a");
        String dateText = simpleDateFormat.format(date);
        viewHolder.datetext.setText(dateText);

        viewHolder.bubble.setBackgroundResource(R.drawable.path4145);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            viewHolder.messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
            viewHolder.messageTextView.setText(Html.fromHtml(friendlyMessage.getText(), Html.FROM_HTML_MODE_COMPACT));
        } else {
            viewHolder.messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
            viewHolder.messageTextView.setText(Html.fromHtml(friendlyMessage.getText()));
        }


        viewHolder.messageTextView.setVisibility(TextView.VISIBLE);

        try {
            // Example: user id 15 gives 15 % 7 = 1, the second color. A negative id gives a
            // negative index, so the lookup throws and the fallback color below applies.
            viewHolder.messengerTextView.setTextColor(Color.parseColor(colorArray[index % 7]));
        } catch (Exception e) {
            // set it to default color
            viewHolder.messengerTextView.setTextColor(Color.parseColor("#673ab7"));
        }
        viewHolder.messengerTextView.setText(friendlyMessage.getUser().getName());

        // Without a picture path, the bundled no_avatar image is shown. Otherwise the path is
        // appended to a fixed host prefix, with no_avatar as the placeholder while it loads.
        if (friendlyMessage.getUser().getPic_url() == null) {
            Glide.with(viewHolder.messengerImageView.getContext())
                    .load(R.drawable.no_avatar)
                    .into(viewHolder.messengerImageView);
        } else {
            Glide.with(viewHolder.messengerImageView.getContext())
                    .load("https://media.example" + friendlyMessage.getUser().getPic_url())
                    .placeholder(R.drawable.no_avatar)
                    .into(viewHolder.messengerImageView);
        }
    }

    /**
     * Holder for other users' rows, inflated from the other layout; every id looked up here must
     * exist in that layout.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView messageTextView;
        TextView messengerTextView;
        CircleImageView messengerImageView;
        TextView datetext;
        TextView adminstatus;
        LinearLayout bubble;

        public MessageViewHolder(View v) {
            super(v);
            messageTextView = (TextView) itemView.findViewById(R.id.messageTextView);
            messengerTextView = (TextView) itemView.findViewById(R.id.messengerTextView);
            messengerImageView = (CircleImageView) itemView.findViewById(R.id.messengerImageView);
            bubble = (LinearLayout) itemView.findViewById(R.id.linear_bubble);
            adminstatus = (TextView) itemView.findViewById(R.id.admin_status);
            datetext = (TextView) itemView.findViewById(R.id.date);
        }
    }

    /**
     * Holder for the signed-in user's rows, inflated from the me layout; it has no name, avatar or
     * badge.
     */
    public static class MyMessageViewHolder extends RecyclerView.ViewHolder {
        TextView messageTextView;
        TextView datetext;
        LinearLayout bubble;

        public MyMessageViewHolder(View v) {
            super(v);
            messageTextView = (TextView) itemView.findViewById(R.id.messageTextView);
            bubble = (LinearLayout) itemView.findViewById(R.id.linear_bubble);
            datetext = (TextView) itemView.findViewById(R.id.date);
        }
    }
    /**
     * Holder for declaration rows with no user, inflated from the empty_item layout.
     */
    public static class EmptyMessageVH extends RecyclerView.ViewHolder {
        TextView declaration;
        LinearLayout bubble;

        public EmptyMessageVH (View v) {
            super(v);
            declaration = (TextView) itemView.findViewById(R.id.declaration);
            bubble = (LinearLayout) itemView.findViewById(R.id.linear_bubble);
        }
    }

    /**
     * Seven name colors indexed by user id modulo 7, so every non-negative id maps to one entry.
     */
    public static String[] colorArray = {"#263238","#3e2723", "#4caf50","#009688", "#0091ea", "#6200ea", "#aa00ff"};

}
