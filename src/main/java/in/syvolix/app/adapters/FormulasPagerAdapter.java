/*
 * Supplies a ViewPager with one FormulaFragment for each formula. addFormulas appends the given
 * formulas to the internal list and notifies once. getItem builds the fragment for the formula at
 * that index.
 */
package in.syvolix.app.adapters;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import in.syvolix.app.fragments.FormulaFragment;
import in.syvolix.app.responses.FormulasResponseVO;

import java.util.ArrayList;

public class FormulasPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<FormulasResponseVO.Formula> mFormulas = new ArrayList<>();

    public FormulasPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public FormulaFragment getItem(int position) {
        final FormulasResponseVO.Formula formula = mFormulas.get(position);
        return FormulaFragment.newInstance(formula);
    }

    @Override
    public int getCount() {
        return mFormulas.size();
    }

    private void addFormula(final FormulasResponseVO.Formula formula) {
        mFormulas.add(formula);
    }

    /**
     * Appends to the formulas already held. Passing a null list throws before any change is made.
     */
    public void addFormulas(ArrayList<FormulasResponseVO.Formula> formulas){
        for(int i = 0; i<formulas.size(); i++){
            addFormula(formulas.get(i));
        }
        notifyDataSetChanged();
    }

}
