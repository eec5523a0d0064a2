package in.syvolix.app.models;

/**
 * One user's running score in a classroom, kept in the realtime database and shown on the
 * leaderboard.
 */
public class CRScores {
    private float score;
    private User user;

    public CRScores() {
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
