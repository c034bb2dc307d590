/*
 * Lazily creates one shared MainThreadBus; getBus must run before register or unregister, which
 * forward to that bus.
 */
package unnamed;

public class BusProvider extends com.squareup.otto.Bus {
    private static MainThreadBus bus;

    public static MainThreadBus getBus() {
         if(bus == null) {
            bus = new MainThreadBus();
         }

        return bus;
    }

    @Override
    public void register(Object object) {
        bus.register(object);
    }

    @Override
    public void unregister(Object object) {
        bus.unregister(object);
    }

}
