package unnamed;

// callback from EvaluationSender and MailSender
public interface EvaluationListener {
    void onRequestCompleted();
    void onError(int errorCode);
}
