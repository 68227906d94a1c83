package dk.meltatec.rating.dialog.feedback;

/**
 * Where feedback goes, with its subject and content.
 */
public class FeedbackEmail {
    private final String address;
    private final String subject;
    private final String content;

    public FeedbackEmail(String address, String subject, String content) {
        this.address = address;
        this.subject = subject;
        this.content = content;
    }

    public String getAddress() {
        return address;
    }

    public String getSubject() {
        return subject;
    }

    public String getContent() {
        return content;
    }
}
