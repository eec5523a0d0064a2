/*
 * Holds an author's id, staff flag, display name and picture address as plain fields, each with a
 * getter and setter; nothing is checked, so any value, including a null name or picture, is stored
 * as given.
 */
package in.syvolix.app.models;

/**
 * The author of a classroom score, chat message or doubt, as stored in the realtime database.
 */
public class User {
    private int id;
    private boolean is_staff;
    private String name;
    private String pic_url;

    /**
     * Lets a mapper build the object first and fill it through the setters.
     */
    public User() {
    }

    public User(int id, boolean is_staff, String name, String pic_url) {
        this.id = id;
        this.is_staff = is_staff;
        this.name = name;
        this.pic_url = pic_url;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean getIs_staff() {
        return is_staff;
    }

    public void setIs_staff(boolean is_staff) {
        this.is_staff = is_staff;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }
}
