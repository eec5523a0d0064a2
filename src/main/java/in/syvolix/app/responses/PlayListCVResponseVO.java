/*
 * Carries one Concept together with a list of Doubt objects and a can_ask_doubts flag; the
 * constructor also sets the inherited success flag.
 */
package in.syvolix.app.responses;

import in.syvolix.app.models.Concept;
import in.syvolix.app.models.Doubt;

import java.util.ArrayList;

public class PlayListCVResponseVO extends BaseResponseVO {
    public final Concept playlist_cv;
    public final ArrayList<Doubt> doubts;
    public final boolean can_ask_doubts;

    public PlayListCVResponseVO(Concept playlist_cv, boolean success, ArrayList<Doubt> doubts, boolean can_ask_doubts) {
        this.success = success;
        this.playlist_cv = playlist_cv;
        this.doubts = doubts;
        this.can_ask_doubts = can_ask_doubts;
    }
}
