package unnamed;

import android.content.Context;

import cz.msebera.android.httpclient.HttpEntity;

import java.util.ArrayList;
import java.util.List;

/** The push SDK's XMPP event channel: there is no XMPP server, sent events are kept. */
public class EventSender {
    public static final List<HttpEntity> sent = new ArrayList<>();

    public void send(Context context, HttpEntity event) { sent.add(event); }
}
