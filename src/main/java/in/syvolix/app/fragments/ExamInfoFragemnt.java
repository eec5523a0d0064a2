package in.syvolix.app.fragments;

import android.os.Bundle;

/**
 * Exam info page for one exam slug.
 */
public class ExamInfoFragemnt extends CourseBaseFragment {
    private static final String ARG_SLUG = "slug";


    public ExamInfoFragemnt() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param slug
     * @return A new instance of fragment ExamInfoFragemnt.
     */
    public static ExamInfoFragemnt newInstance(String slug) {
        ExamInfoFragemnt fragment = new ExamInfoFragemnt();
        Bundle args = new Bundle();
        // Kept in the arguments so the slug survives fragment recreation.
        args.putString(ARG_SLUG, slug);
        fragment.setArguments(args);
        return fragment;
    }
}
