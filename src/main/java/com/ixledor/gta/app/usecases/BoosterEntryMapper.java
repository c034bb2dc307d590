/*
 * Converts a server booster entry into a Booster whose expiry is an absolute time, computed from
 * one base timestamp.
 */
package com.ixledor.gta.app.usecases;

import unnamed.Booster;
import unnamed.BoosterEntry;
import unnamed.Mapper;

public class BoosterEntryMapper implements Mapper<Booster, BoosterEntry> {

    public final BoosterFetchCallback callback;
    public final long timestamp;

    public BoosterEntryMapper(BoosterFetchCallback callback, final long timestamp) {
        this.callback = callback;
        this.timestamp = timestamp;
    }

    @Override
    public Booster map(final BoosterEntry entry) {
        // Expiry is the base millis plus secondsLeft times 1000, for example a base of 1000000
        // with 90 seconds left gives 1090000. The 1000L keeps the product in long arithmetic.
        return new Booster(Booster.Type.parse(entry.type), entry.value, timestamp + (1000L * entry.secondsLeft));
    }
}
