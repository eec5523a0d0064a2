package in.syvolix.app.models;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

/**
 * A mock section as a group of the drawer's expandable list; its children are the section's
 * questions.
 */
public class Sectional extends ExpandableGroup<SectionQuestions> {
    private String name;

    public Sectional(String title, List<SectionQuestions> items, String name) {
        super(title, items);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
