package unnamed;

// callback from FaqFetcher
public interface FaqListener {
    void onFaqs(FaqList faqs);
    void onError(int errorCode);
}
