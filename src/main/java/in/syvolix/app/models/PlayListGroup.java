package in.syvolix.app.models;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

/**
 * A group of playlists in a topic, as the server sends it: its name, id, how many of its items the
 * user finished, and its playlists as the group's children.
 */
public class PlayListGroup extends ExpandableGroup<PlayListElement> {
    private int id;
    private String name;
    private int finished_item;
    private int total_items;

    public PlayListGroup(String name, List<PlayListElement> items) {
        super(name, items);
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getFinished_item() {
        return finished_item;
    }

    public int getTotal_items() {
        return total_items;
    }
}
