/*
 * Static helpers for boosters. They build tasks that fetch the available and the owned boosters,
 * show an expiry notification, map type strings to booster types and icon names, and format a
 * duration. Both fetch methods are gated by a feature toggle and return an already completed task
 * with an empty list when the feature is off, so callers handle the result the same way in both
 * cases. The owned-boosters task also writes the mapped items into the inventory when one is
 * given.
 */
package com.ixledor.gta.app.usecases;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.AppClient;
import unnamed.AppUtils;
import unnamed.Booster;
import unnamed.CompletedTask;
import unnamed.ErrorFormatter;
import unnamed.FeatureConfig;
import unnamed.Inventory;
import unnamed.InventoryItem;
import unnamed.Lists;
import unnamed.Localization;
import unnamed.Mapper;
import unnamed.Notifications;
import unnamed.OwnedBoosterEntry;
import unnamed.OwnedBoostersResponse;
import unnamed.RequestOptions;
import unnamed.Response;
import unnamed.ResponseListener;
import unnamed.ResultTask;
import unnamed.Session;

public class BoosterUseCases {

    public static ResultTask<List<Booster>> fetchBoosters(final Session session, final ErrorFormatter errorFormatter,
                                                          final RequestOptions qoptions, final FeatureConfig.Toggle slotsUsage) {

        // The two fetch methods read the toggle differently. Here only null or OFF skip the
        // request, so any other value fetches, while fetchOwnedBoosters fetches only when the
        // toggle is exactly ON.
        if (slotsUsage == null || FeatureConfig.Toggle.OFF.equals(slotsUsage)) {
            return CompletedTask.of(new ArrayList<Booster>());
        }

        return new BoosterFetchTask(session, errorFormatter, qoptions);
    }

    public static ResultTask<List<InventoryItem>> fetchOwnedBoosters(final Session session, final Inventory inventory,
                                                                     final ErrorFormatter errorFormatter,
                                                                     final RequestOptions qoptions, final FeatureConfig.Toggle slotsUsage) {

        // ON.equals(null) is false, so a null toggle also returns the empty list.
        if (!FeatureConfig.Toggle.ON.equals(slotsUsage)) {
            return CompletedTask.of(new ArrayList<InventoryItem>());
        }

        return new ResultTask<List<InventoryItem>>() {
            @Override
            public void run(final Object data) {
                session.requestOwnedBoosters(new ResponseListener() {
                    @Override
                    public void onResponse(final Response response) {
                        if (response instanceof OwnedBoostersResponse) {
                            // Any non-200 status fails the task with the formatted message, and
                            // the entries are not mapped.
                            if (response.getStatusCode() != 200) {
                                fail(response, errorFormatter.format(response.getStatusCode(), BoosterUseCases.class) + "#1");
                                return;
                            }
                            List<InventoryItem> ownedBoosters = Lists.map(((OwnedBoostersResponse) response).entries, new Mapper<InventoryItem, OwnedBoosterEntry>() {
                                @Override
                                public InventoryItem map(final OwnedBoosterEntry entry) {
                                    // The entry id is used for both constructor arguments.
                                    InventoryItem result = new InventoryItem(entry.id, entry.id);
                                    result.setType(entry.type);
                                    result.setCount(entry.count);
                                    result.setDuration(entry.duration);
                                    result.setExpiresAt(entry.expiresAt);
                                    return result;
                                }
                            });
                            if (inventory != null) {
                                // The inventory is replaced with the full array before complete,
                                // so code reacting to completion already sees the updated items.
                                inventory.setItems(ownedBoosters.toArray(new InventoryItem[0]));
                            }
                            complete(ownedBoosters);
                            return;
                        }
                        // The tag ends in #1 here and #2 in BoosterFetchCallback, which tells the
                        // two wrong-type failures apart.
                        fail(response, "Unexpected response type. #BOUSCA#1");
                    }
                }, qoptions);
            }
        };
    }

    public static void notifyBoosterExpired(AppClient client, Booster.Type type) {
        client.getServices().getNotifications().show(Notifications.Type.BOOSTER_EXPIRED, type, Notifications.Location.LOBBY);
    }

    /**
     * Matching is a case-insensitive substring test, and Locale.ROOT keeps the lowercasing
     * independent of the device locale. "xp" is checked first, so a string such as "xp_time" gives
     * Xp. A null string, or one with neither substring, gives null.
     */
    public static Booster.Type parseBoosterType(final String type) {
        if (type != null) {
            final String t = type.toLowerCase(Locale.ROOT);
            if (t.contains("xp")) {
                return Booster.Type.Xp;
            }
            if (t.contains("time")) {
                return Booster.Type.TimeBonus;
            }
        }
        return null;
    }

    /**
     * Uses the same matching order as parseBoosterType but returns an icon resource name.
     */
    public static String getBoosterIcon(String type) {
        if (type != null) {
            final String t = type.toLowerCase(Locale.ROOT);
            if (t.contains("xp")) {
                return "xpbooster_icon";
            }
            if (t.contains("time")) {
                return "timebooster_icon";
            }
        }
        return null;
    }

    public static String formatDuration(final Localization resources, final long minutes) {
        // Minutes are multiplied by 60 into seconds, for example 90 becomes 5400. The unit labels
        // are localized and upper-cased.
        return AppUtils.formatTime(60 * minutes, null, null,
                // hours
                resources.getString("loc_hours_abbrev").toUpperCase(),
                // hour
                resources.getString("loc_hour_abbrev").toUpperCase(),
                // minutes
                resources.getString("loc_minutes_abbrev").toUpperCase(),
                // minute
                resources.getString("loc_minute_abbrev").toUpperCase(),
                // seconds
                resources.getString("loc_seconds_abbrev").toUpperCase(),
                // second
                resources.getString("loc_second_abbrev").toUpperCase(),
                false, true, false
        );
    }
}
