package in.syvolix.app.models;

/**
 * One message of a classroom or mock chat, as stored in the realtime database: its HTML text,
 * the server time it was written at and its author.
 */
public class ChatMessages {
    private String text;
    private long created_at;
    private User user;

    public ChatMessages() {
    }

    public String getText() {
        return text;
    }

    public long getCreated_at() {
        return created_at;
    }

    public User getUser() {
        return user;
    }
}
