package in.syvolix.app.models;

/**
 * An offer in the offers list: its title, its icon and the slug of its payment page.
 */
public class Offer {
    public String title;
    public String media;
    public String slug;
}
