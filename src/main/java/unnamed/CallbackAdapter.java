package unnamed;

import java.util.List;

class CallbackAdapter<T> implements Listener<T> {
    private final Callback2<T> callback;
    private final Parser<T> parser;
    private final boolean enabled;

    public CallbackAdapter(Callback2<T> callback, Parser<T> parser, boolean enabled) {
        this.callback = callback;
        this.parser = parser;
        this.enabled = enabled;
    }

    @Override
    public void track(String name, String info) {
        callback.addAll(parser.createList(name, info));
    }

    @Override
    public void flush(List<T> items) {
        callback.addAll(items);
    }
}
