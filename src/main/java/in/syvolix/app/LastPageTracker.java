/*
 * Callback contract for recording the last page and toggling a spinner.
 */
package in.syvolix.app;

public interface LastPageTracker {
    public void tracklastpage();
    public void spinnerShowOrnot(boolean showOrnot);
}
