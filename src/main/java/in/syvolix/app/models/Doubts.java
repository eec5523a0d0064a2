package in.syvolix.app.models;

/**
 * A doubt asked in a classroom on a question or concept (question holds its key), as stored in
 * the realtime database.
 */
public class Doubts {
    private String doubt;
    private String question;
    private long created_at;
    private User user;

    public Doubts() {
    }

    public String getDoubt() {
        return doubt;
    }

    public void setDoubt(String doubt) {
        this.doubt = doubt;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public long getCreated_at() {
        return created_at;
    }

    public User getUser() {
        return user;
    }
}
