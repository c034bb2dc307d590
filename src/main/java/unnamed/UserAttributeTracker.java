/*
 * Fans tracking events and user properties out to every registered EventTracker. The app is held
 * only weakly. registerUserObservers subscribes to four user-model attributes and sends the device
 * model once, and collectDependencies turns each change into named user properties. Because that
 * device property reaches only listeners already in the Vector, addListener must be called before
 * registerUserObservers for them to see it.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

public class UserAttributeTracker implements DependencyCollector {

    protected WeakReference<AppMvcController> appRef;

    protected Vector<EventTracker> listeners;

    public UserAttributeTracker(AppMvcController app) {
        this.appRef = new WeakReference<>(app);
        listeners = new Vector<>();
    }

    public void registerUserObservers() {
        if (WeakReferences.isAlive(appRef)) {
            UserModel user = ((UserComponent)appRef.get().getScreenProvider().getComponent(UserComponent.COMPONENT_KEY)).getModelsProvider().getUserModel();
            user.addObserver(this, "userId");
            user.addObserver(this, "isGuestUser");
            user.addObserver(this, "countryIso3Code");
            user.addObserver(this, "isReceivingNewsletter");

            sendProperty("DeviceModelIdentifier", appRef.get().getDeviceInfo().getModel());
        }
    }

    public void addListener(EventTracker listener) {
        // Null is ignored; the same listener can be added twice and then receives each call twice,
        // while remove drops only one occurrence.
        if (listener == null) return;
        listeners.add(listener);
    }

    public void removeListener(EventTracker listener) {
        if (listener == null) return;
        listeners.remove(listener);
    }

    public void sendEvent(TrackingEvent event) {
        String externalUserId = null;
        if (WeakReferences.isAlive(appRef)) {
            // If the app is no longer reachable, listeners still get the event, with a null user
            // id.
            externalUserId = ((UserComponent)appRef.get().getScreenProvider().getComponent(UserComponent.COMPONENT_KEY)).getModelsProvider().getUserModel().getUserId();
        }
        for (EventTracker listener : listeners) {
            listener.trackEvent(event, externalUserId);
        }
    }

    /** Callers' name for {@link #sendEvent}. */
    public void track(TrackingEvent event) {
        sendEvent(event);
    }

    public void sendProperties(HashMap<String, String> properties) {
        for (EventTracker listener : listeners) {
            listener.setUserProperties(properties);
        }
    }

    public void sendProperty(final String key, final String value) {
        for (EventTracker listener : this.listeners) {
            // Each listener receives its own new single-entry map.
            listener.setDeviceProperties(new HashMap<String, String>() {{
                put(key, value);
            }});
        }
    }

    @Override
    public void collectDependencies(DataModel sender, Set<String> changedAttributes) {
        HashMap<String, String> properties = new HashMap<>();
        // String.valueOf turns a null id into the text "null".
        if (changedAttributes.contains("userId"))
            properties.put("UserID", String.valueOf(((UserModel) sender).getUserId()));

        if (changedAttributes.contains("isGuestUser"))
            properties.put("UserType", ((UserModel) sender).isGuestUser() ? "Guest" : "Registered");

        if (changedAttributes.contains("countryIso3Code"))
            properties.put("UserGeoLocation", ((UserModel) sender).getCountryIso3Code());

        if (changedAttributes.contains("isReceivingNewsletter")) {
            UserModel user = (UserModel) sender;
            // A null newsletter flag is reported as "Deactivated".
            boolean isUserOptedIn = user.getReceivingNewsletter() != null && user.getReceivingNewsletter();
            properties.put("UserNewsletter",isUserOptedIn ? "Activated" : "Deactivated");
        }

        // Called even when no tracked attribute changed, so listeners can receive an empty map.
        sendProperties(properties);
    }
}
