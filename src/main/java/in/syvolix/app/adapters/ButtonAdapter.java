/*
 * Supplies one MockButtonView per UserAnswer to an AdapterView. getView reuses convertView when
 * one is given, sets the button's serial number and answer state, passes isSolutions through, and
 * sends taps to the context as onDrawerMockButton with the answer's s_no. A null answer list gives
 * a count of zero.
 */
package in.syvolix.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import in.syvolix.app.models.UserAnswer;
import in.syvolix.app.views.MockButtonView;
import in.syvolix.app.views.MockNewDrawer;

import java.util.List;

public class ButtonAdapter extends BaseAdapter {
    private Context mContext;
    private List<UserAnswer> userAnswers;
    private boolean isSolutions = false;

    public ButtonAdapter(Context c, List<UserAnswer> list) {
        mContext = c;
        userAnswers = list;
    }

    /**
     * Nothing is refreshed here, so the flag only affects views that are built or reused after the
     * call.
     */
    public void setIsSolutions(boolean flag) {
        isSolutions = flag;
    }

    @Override
    public int getCount() {
        return (userAnswers != null) ? userAnswers.size() : 0;
    }

    @Override
    public UserAnswer getItem(int position) {
        return userAnswers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the stable id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        MockButtonView view;

        // Casting a recycled view is possible because this adapter only ever creates
        // MockButtonView rows.
        if (convertView == null) {
            view = new MockButtonView(mContext);
        } else {
            view = (MockButtonView) convertView;
        }
        final UserAnswer ans = getItem(position);
        // The context must implement MockNewDrawerInteractionListener, otherwise the cast fails
        // with a ClassCastException when a button is tapped.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MockNewDrawer.MockNewDrawerInteractionListener)mContext).onDrawerMockButton(ans.s_no);
            }
        });
        view.setPosition(ans.s_no);
        view.setAnswer(getItem(position), isSolutions);

        return view;
    }


}
