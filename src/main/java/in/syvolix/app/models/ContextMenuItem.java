package in.syvolix.app.models;

/**
 * One entry of a popup context menu: an icon and its label.
 */
public class ContextMenuItem {
    public final int icon;
    public final String text;

    public ContextMenuItem(int icon, String text) {
        this.icon = icon;
        this.text = text;
    }
}
