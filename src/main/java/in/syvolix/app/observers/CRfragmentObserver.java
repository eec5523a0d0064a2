/*
 * Pushes a FakeParceble to registered Observers; setChanged must come first or notifyObservers
 * sends nothing.
 */
package in.syvolix.app.observers;

import in.syvolix.app.models.FakeParceble;

import java.util.Observable;

public class CRfragmentObserver extends Observable

{
    public String name = "Observable";

    public void changeValue(FakeParceble fakeParceble) {
        setChanged();
        notifyObservers(fakeParceble);
    }
}
