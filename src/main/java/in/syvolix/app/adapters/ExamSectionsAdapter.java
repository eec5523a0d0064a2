/*
 * Supplies a ViewPager with one ExamSectionFragment for each information section of a single exam.
 * addSections stores the exam, appends the sections and notifies once. getItem then builds each
 * page's fragment from that exam, the section at the given index and the index itself.
 */
package in.syvolix.app.adapters;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import in.syvolix.app.fragments.ExamSectionFragment;
import in.syvolix.app.responses.ExamsResponseVO;

import java.util.ArrayList;

public class ExamSectionsAdapter extends FragmentPagerAdapter {

    private final ArrayList<ExamsResponseVO.InfoSection> mSections = new ArrayList<>();
    private ExamsResponseVO.ExamInfo exam;

    public ExamSectionsAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public ExamSectionFragment getItem(int position) {
        final ExamsResponseVO.InfoSection section = mSections.get(position);
        return ExamSectionFragment.newInstance(exam, section, position);
    }

    @Override
    public int getCount() {
        return mSections.size();
    }

    private void addFormula(final ExamsResponseVO.InfoSection section) {
        mSections.add(section);
    }

    /**
     * Sections are appended, not replaced. Calling this twice keeps both sets, and every page then
     * uses the exam from the latest call.
     */
    public void addSections(ExamsResponseVO.ExamInfo exam, ArrayList<ExamsResponseVO.InfoSection> sections) {
        this.exam = exam;
        for (int i = 0; i < sections.size(); i++) {
            addFormula(sections.get(i));
        }
        notifyDataSetChanged();
    }
}
