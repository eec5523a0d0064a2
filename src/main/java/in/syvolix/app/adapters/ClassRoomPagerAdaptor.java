/*
 * Holds a classroom's items, the user's answers and the user's doubts, and turns each item into a
 * page fragment. getItem pairs a ClassRoomQuestion with the first answer whose question field
 * equals its key, or with an empty ClassRoomUserAnswer, and treats any other item as a CRConcept.
 * Each fragment it builds that implements Observer is registered with mObservers. addDoubt
 * attaches a new doubt to the item with the matching key and passes that item to the observers
 * through changeValue, so pages already built can show it.
 */
package in.syvolix.app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import in.syvolix.app.fragments.CRConceptFragment;
import in.syvolix.app.fragments.CRQuestionFragment;
import in.syvolix.app.models.CRConcept;
import in.syvolix.app.models.ClassRoomQuestion;
import in.syvolix.app.models.ClassRoomUserAnswer;
import in.syvolix.app.models.Doubts;
import in.syvolix.app.models.FakeParceble;
import in.syvolix.app.observers.CRfragmentObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

/**
 * This class implements a FragmentPagerAdapter for the viewpager
 * which displays questions and other items of a class room.
 *
 * There are two kinds of fragments added in this pager.
 * 1. ConceptFragment
 * 2. QuestionFragment
 *
 * When calling the getItem(position) it
 * creates a quesion fragment corresponding the question, and its state.
 */
public class ClassRoomPagerAdaptor extends FragmentPagerAdapter {


    protected ArrayList<FakeParceble> questions_to_display = new ArrayList<>();
    protected ArrayList<ClassRoomUserAnswer> user_answers = new ArrayList<>();
    protected ArrayList<Doubts> user_doubts = new ArrayList<>();

    /**
     * Every getItem call that builds an Observer fragment adds one more registration here; nothing
     * in this adapter removes them.
     */
    public CRfragmentObserver mObservers = new CRfragmentObserver();

    public ClassRoomPagerAdaptor(FragmentManager fm) {
        super(fm);
    }//Set fragment manager

    @Override
    public Fragment getItem(int position) {

        // Anything that is not a ClassRoomQuestion is cast to CRConcept, so the list may only hold
        // these two kinds.
        if (questions_to_display.get(position) instanceof ClassRoomQuestion) {

            ArrayList<ClassRoomUserAnswer> a = new ArrayList<>();

            ClassRoomQuestion question = (ClassRoomQuestion) questions_to_display.get(position);
            String k = question.key;

            // With no answers at all, the question gets an empty answer ("","") so the fragment
            // always receives a non-null answer object.
            if (user_answers.isEmpty()) {
                CRQuestionFragment cf = CRQuestionFragment.newInstance((ClassRoomQuestion) questions_to_display.get(position), new ClassRoomUserAnswer("",""), position);
                if(cf instanceof Observer){
                    mObservers.addObserver((Observer) cf);
                    return cf;
                }else{return cf;}
            }

            // The first answer whose question equals the key wins and later duplicates are
            // ignored, unlike CRButtonAdapter.getStateAllow, where the last match decides.
            for (ClassRoomUserAnswer x : user_answers) {
                if (k.equals(x.question)) {
                    CRQuestionFragment cf = CRQuestionFragment.newInstance((ClassRoomQuestion) questions_to_display.get(position), x, position);
                    if(cf instanceof Observer){
                        mObservers.addObserver((Observer) cf);
                        return cf;
                    }else{return cf;}
                }
            }

            CRQuestionFragment cf = CRQuestionFragment.newInstance((ClassRoomQuestion) questions_to_display.get(position), new ClassRoomUserAnswer("",""), position);
            if(cf instanceof Observer){
                mObservers.addObserver((Observer) cf);
                return cf;
            }else{return cf;}
        } else {
            CRConceptFragment cf = CRConceptFragment.newInstance((CRConcept) questions_to_display.get(position));
            if(cf instanceof Observer){
                mObservers.addObserver((Observer) cf);
                return cf;
            }else{return cf;}
        }
    }//Set pager content, default fragment


    @Override
    public int getCount() {
        return questions_to_display.size();
    }//number of items int the viewpager

    public void addQuestion(FakeParceble question) {

        questions_to_display.add(question);
    }

    public void addAnswer(ClassRoomUserAnswer user_answer) {

        user_answers.add(user_answer);
    }

    /**
     * Questions are added before answers, then one notifyDataSetChanged covers both; an answer
     * only reaches a page when getItem builds that page's fragment.
     */
    public void addQuestions(List<FakeParceble> questions, List<ClassRoomUserAnswer> answers) {


        for (int i = 0; i < questions.size(); i++) {
            addQuestion(questions.get(i));
        }
        for (ClassRoomUserAnswer j : answers)
            addAnswer(j);

        notifyDataSetChanged();
    }

    /**
     * Matches questions and concepts by key and returns the first hit, or null when no item has
     * that key.
     */
    private FakeParceble getQuestionForKey(String key) {
        for(FakeParceble x : questions_to_display){
            if(x instanceof ClassRoomQuestion){
                if(((ClassRoomQuestion) x).key.equals(key)){
                    return  x;
                }
            }
            if(x instanceof CRConcept){
                if(((CRConcept) x).key.equals(key)){
                    return x;
                }
            }
        }
        return null;
    }

    /**
     * These doubts only go into user_doubts; unlike addDoubt they are not attached to any item and
     * no observer is told.
     */
    public void addDoubts(List<Doubts> doubts) {

        for (Doubts doubt:
             doubts) {
            user_doubts.add(doubt);
        }
        notifyDataSetChanged();
    }

    public void addDoubt(Doubts doubt) {
        user_doubts.add(doubt);

        // If no item has the doubt's key, fp is null, both instanceof checks fail, and the doubt
        // is only kept in user_doubts.
        FakeParceble fp = getQuestionForKey(doubt.getQuestion());
        if (fp instanceof ClassRoomQuestion) {
            ((ClassRoomQuestion) fp).doubts.add(doubt);
            mObservers.changeValue((ClassRoomQuestion) fp);
        }
        if (fp instanceof CRConcept) {
            ((CRConcept) fp).doubts.add(doubt);
            mObservers.changeValue((CRConcept) fp);
        }

        notifyDataSetChanged();
    }
}
