package unnamed;

// callback from AnswerFetcher
public interface AnswerListener {
    void onAnswer(Answer answer);
    void onError(int errorCode);
}
