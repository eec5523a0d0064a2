/*
 * Carries only the inherited fields; its constructor leaves success true and message empty.
 */
package in.syvolix.app.responses;

public class AddaUpVoteResponseVO extends BaseResponseVO {

    public AddaUpVoteResponseVO() {
    }
}
