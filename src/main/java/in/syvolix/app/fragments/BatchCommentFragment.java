/*
 * Shows a dialog listing a batch activity's comments and lets the user post a new comment or a
 * reply, optionally with a picked image. Callers open it through showDialog, which reuses one
 * shared instance and stores the list, activity id, context and focus flag on it before showing,
 * and onCreateDialog then builds the views from that state. postReply sets the shared parent_id
 * and focuses the shared input, so the next send from postComment becomes a reply; otherwise
 * parent_id is 0 and the send is a top-level comment. Image picks arrive in onActivityResult,
 * which stores a Base64 JPEG in encodedImage for postComment to include.
 */
package in.syvolix.app.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import in.syvolix.app.Helper;
import in.syvolix.app.R;
import in.syvolix.app.adapters.BatchCommentsAdapter;
import in.syvolix.app.models.Doubt;
import in.syvolix.app.requests.AskDoubtRequestVO;
import in.syvolix.app.responses.AskDoubtResponseVO;
import in.syvolix.app.services.SyvolixService;
import in.syvolix.app.views.SyvolixEditText;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BatchCommentFragment extends DialogFragment  {

    /**
     * Single shared dialog instance used by showDialog; it is created on the first call and reused
     * by every later call.
     */
    static BatchCommentFragment _instance;
    private List<Doubt> doubts;
    boolean focus_input = false;
    /**
     * Static, so it is shared by all instances and reachable from the static postReply; the
     * callbacks use it for toasts and for the keyboard service.
     */
    public static Context mContext;
    BatchCommentsAdapter repliesAdapter;
    private int activity_id;
    /**
     * Parent comment id for the next post: 0 for a top-level comment, or the id set by postReply
     * for a reply. Static so postReply can change it without an instance.
     */
    static int parent_id;
    ImageView imageView;
    /**
     * Base64 JPEG of the picked image, sent with the next post; null until an image is picked, and
     * set to an empty string after the preview is closed or a post succeeds.
     */
    String encodedImage;
    /**
     * Static so the static postReply can focus it; it holds the input of the most recently built
     * dialog.
     */
    static SyvolixEditText commentText;
    ImageView clsoe_image;
    FrameLayout preview_layout;


    public interface BatchCommentListener {
        public void showCommentPopUp(List<Doubt> doubts, int activity_id , boolean focus_input);
    }


    /**
     * Creates the shared instance on first use. If that instance is already added, the call
     * returns without changing it, so a second call while the dialog is open neither replaces its
     * list nor shows it twice. Otherwise the arguments are stored on the instance before show,
     * because onCreateDialog reads them when it builds the views.
     */
    public static void  showDialog(FragmentManager fm, List<Doubt> doubts, int activity_id , boolean focus_input , Context mContext){

        if(_instance == null)
            _instance = new BatchCommentFragment();
            if(_instance.isAdded()) {
                return;
            }
            _instance.doubts = doubts;
            _instance.activity_id = activity_id;
            _instance.mContext = mContext;
            _instance.focus_input = focus_input;
            _instance.show(fm, "Comment");
        }

    public Dialog onCreateDialog(Bundle savedInstanceState){

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity() , R.style.MyDialog);
        View v = getActivity().getLayoutInflater().inflate(R.layout.batch_comment,null);
        builder.setView(v);
        preview_layout = (FrameLayout)v.findViewById(R.id.preview);
        // Reset on each build so an image picked during an earlier showing of the shared instance
        // is not sent with a new comment.
        encodedImage = null;
        imageView = (ImageView)v.findViewById(R.id.customView);
        RecyclerView commentsList = (RecyclerView)v.findViewById(R.id.replies_list);

        repliesAdapter = new BatchCommentsAdapter(doubts , mContext,activity_id);
        commentsList.setAdapter(repliesAdapter);
        ImageView imageButton = (ImageView)v.findViewById(R.id.image) ;

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK , MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request code 100 is the one onActivityResult checks before handling the picked
                // image.
                startActivityForResult(intent , 100);
            }
        });
        final ImageView submitComment = (ImageView) v.findViewById(R.id.send);
        commentText = v.findViewById(R.id.commenttext);
        submitComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postComment(submitComment,commentText,activity_id);
            }
        });

        clsoe_image = (ImageView)v.findViewById(R.id.button1);
        clsoe_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preview_layout.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                imageView.setImageBitmap(null);
                encodedImage="";
            }
        });
        // With focus_input the keyboard is shown once the input gains focus. Both branches reset
        // parent_id to 0, so each new dialog starts with a top-level comment rather than a reply
        // left over from a previous showing.
        if(focus_input){
            parent_id = 0;
            commentText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Posted to the input's message queue so the keyboard request runs after the
                    // focus change has been handled.
                    commentText.post(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager keyboard = (InputMethodManager)
                                    mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            keyboard.showSoftInput(commentText, 1);
                        }
                    });
                }
            });
            commentText.requestFocus();
        }

        else
        {
            parent_id = 0;
            commentText.setHint("Add a comment here");
        }


        return  builder.create();
    }
    /**
     * Turns the next post into a reply to comment id: sets the shared parent_id, then focuses the
     * shared input and shows the keyboard the same way onCreateDialog does. Because it works on
     * the static input, a dialog must have been built first.
     */
    public static void postReply(int id){
        parent_id = id;
        commentText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                commentText.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager keyboard = (InputMethodManager)
                                mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        keyboard.showSoftInput(commentText, 1);
                    }
                });
            }
        });
        commentText.requestFocus();
    }
    public void postComment(final ImageView submitComment, final EditText commentText , int activity_id) {
        // Disabled first so repeated taps cannot send duplicates while a request is in flight;
        // each branch below turns it back on.
        submitComment.setEnabled(false);
        String doubt = commentText.getText().toString();
        // Whitespace-only text such as "   " trims to length 0 and is rejected like an empty
        // string, with no request sent.
        if(doubt==null || doubt.equals("") || doubt.trim().length()==0){
            Toast.makeText(mContext,"Doubt should not be empty",Toast.LENGTH_LONG).show();
            submitComment.setEnabled(true);
        }

        else {

            // Sends the shared parent_id, so whether this is a reply depends on the last postReply
            // or dialog build, along with encodedImage, which may be null, empty or a picked
            // image.
            AskDoubtRequestVO askDoubtRequestVO = new AskDoubtRequestVO(doubt, activity_id, "Batch", parent_id, 0, "Batch", "cat",encodedImage);
            Call<AskDoubtResponseVO> call = SyvolixService.getAPI().askdoubt(askDoubtRequestVO);
            call.enqueue(new Callback<AskDoubtResponseVO>() {
                @Override
                public void onResponse(Call<AskDoubtResponseVO> call, Response<AskDoubtResponseVO> response) {
                    Log.d("MainActivity", "Status Code = " + response.code());
                    AskDoubtResponseVO askDoubtResponseVO = response.body();

                    if (response.isSuccessful() && askDoubtResponseVO.success) {
                        Doubt doubt = askDoubtResponseVO.doubt;

                        // The doubt returned by the server decides where it goes: parent 0 is
                        // appended to the top level through the adapter; otherwise addChildDoubt
                        // attaches it under its parent and the whole list is redrawn.
                        if(doubt.parent == 0) {
                            Toast.makeText(mContext,"Your doubt submitted",Toast.LENGTH_LONG).show();
                            submitComment.setEnabled(true);
                            commentText.getText().clear();
                            commentText.getText().clear();

                            repliesAdapter.addItem(doubt);
                        }

                        else{
                            addChildDoubt(doubt);
                            Toast.makeText(mContext,"Your doubt submitted",Toast.LENGTH_LONG).show();
                            submitComment.setEnabled(true);
                            commentText.getText().clear();
                            commentText.getText().clear();
                            repliesAdapter.notifyDataSetChanged();
                        }
                        // After either kind of success the preview is hidden and the image cleared
                        // so it is not sent again with the next post.
                        preview_layout.setVisibility(View.GONE);
                        imageView.setVisibility(View.GONE);
                        imageView.setImageBitmap(null);
                        encodedImage="";
                    } else {
                        Toast.makeText(mContext,R.string.something_wrong,Toast.LENGTH_LONG).show();
                        submitComment.setEnabled(true);
                    }
                }

                @Override
                public void onFailure(Call<AskDoubtResponseVO> call, Throwable t) {
                    Toast.makeText(mContext,R.string.something_wrong,Toast.LENGTH_LONG).show();
                    submitComment.setEnabled(true);

                }
            });

        }

    }public void addChildDoubt(Doubt doubt){

        // Scans only the top-level list and attaches the reply under every item whose id equals
        // its parent, creating the child list when it is null. Example: a reply with parent 42 is
        // added to the item with id 42; if no item has id 42, nothing changes.
        for(int i=0;i<doubts.size();i++){
            Doubt d = doubts.get(i);
            if(d.id == doubt.parent){
                if(d.child_doubts==null){
                    ArrayList<Doubt> doubtList = new ArrayList<>();
                    doubtList.add(doubt);
                    d.child_doubts = doubtList;
                }
                else {
                    d.child_doubts.add(doubt);
                }
            }
        }

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the pick started with request code 100 is handled; resultCode is not checked, and a
        // null data intent is skipped.
        if (requestCode == 100 && data != null) {
            Bitmap bmp = null;
            Uri imageUri = data.getData();
            InputStream inputStream = null;
            // Helper.sampleToScreen fills these options from the image's URI; inJustDecodeBounds
            // is then forced to false so the decode below returns a bitmap rather than only its
            // dimensions.
            BitmapFactory.Options options = new BitmapFactory.Options();
            Helper.sampleToScreen(mContext, imageUri, options);
            options.inJustDecodeBounds = false;
            try {
                inputStream = mContext.getContentResolver().openInputStream(
                        imageUri);
                bmp = BitmapFactory.decodeStream(inputStream, null, options);
                inputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The picked file could not be opened or decoded
            if (bmp == null) {
                return;
            }
            preview_layout.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(bmp);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The bitmap is only used for the preview; what is sent is this JPEG at quality 100,
            // encoded with Base64.DEFAULT, which wraps lines, and kept for the next post.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] byteArray = baos.toByteArray();
            encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);

        }
    }


}
