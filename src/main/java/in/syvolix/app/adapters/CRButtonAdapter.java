/*
 * Backs a list of question buttons, one CRQButtonView per item, each marked by how the user
 * answered it. getView reuses or creates the button, gives it the item and its index, then sets
 * its state from getStateAllow, which looks up the item's question key in user_answers. Taps are
 * forwarded to the hosting context, which must implement CRQDrawer.CRQDrawerInteractionListener.
 */
package in.syvolix.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import in.syvolix.app.models.ClassRoomQuestion;
import in.syvolix.app.models.ClassRoomUserAnswer;
import in.syvolix.app.models.FakeParceble;
import in.syvolix.app.views.CRQButtonView;
import in.syvolix.app.views.CRQDrawer;

import java.util.ArrayList;

public class CRButtonAdapter extends BaseAdapter {

    private ArrayList<FakeParceble> qc;

    ArrayList<ClassRoomUserAnswer> user_answers;

    private Context mContext;

    private boolean isSolutions = false;

    public CRButtonAdapter(Context context, ArrayList<FakeParceble> q, ArrayList<ClassRoomUserAnswer> user_answers) {
        super();

        this.user_answers = new ArrayList<>();

        mContext = context;
        qc = q;
        this.user_answers=user_answers;
    }

    public void setIsSolutions(boolean solutions) {
        this.isSolutions = solutions;
    }

    @Override
    public int getCount() {
        return qc.size();
    }

    /**
     * Returns 0 when the item is not a ClassRoomQuestion or has no recorded answer, 1 when the
     * recorded answer differs from question.answer, and 2 when it equals it.
     */
    public int getStateAllow(int pos) {
        if ( getItem(pos) instanceof ClassRoomQuestion) {
            ClassRoomQuestion question = (ClassRoomQuestion) getItem(pos);

            String k = question.key;
            if (user_answers.isEmpty()) {
                return 0;
            }

            ClassRoomUserAnswer answer_temp = null;

            boolean b = false;
            // The loop does not stop at the first match, so when several answers share a key the
            // last one in the list decides the state.
            for (ClassRoomUserAnswer x : user_answers) {
                if (k.equals(x.question)) {
                    answer_temp = x;
                    b = true;
                }
            }

            if (b && answer_temp!=null ) {
                if (question.answer.equals(answer_temp.answer))
                    return 2;
                else {
                    return 1;
                }
            } else {
                return 0;
            }
        }
        return 0;
    }

    @Override
    public FakeParceble getItem(int position) {
        return qc.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        CRQButtonView btn;
        // A recycled convertView is cast straight to CRQButtonView, which holds because this
        // adapter only ever creates that view type.
        if (convertView == null) {
            btn = new CRQButtonView(mContext);
        } else {
            btn = (CRQButtonView) convertView;
        }

        // The cast of mContext happens inside the tap handler, so a context that does not
        // implement the listener fails with ClassCastException only when a button is pressed.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CRQDrawer.CRQDrawerInteractionListener) mContext).onDrawerQueButton(position);
            }
        });

        btn.setPosition(getItem(position), position);
        btn.setAnswer(getStateAllow(position));
        return btn;
    }

}
