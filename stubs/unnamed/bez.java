// Stand-in for Google Play's in-app review: its completed task, under the shortened names the code calls
// (a(listener) adds a completion listener, b() tells success, c() gives the result).
package unnamed;

public class bez {
    public interface Listener {
        void a(bez task);
    }

    private final boolean successful;
    private final Object result;

    bez(boolean successful, Object result) {
        this.successful = successful;
        this.result = result;
    }

    public bez a(Listener listener) {
        listener.a(this);
        return this;
    }

    public boolean b() {
        return successful;
    }

    public Object c() {
        return result;
    }
}
