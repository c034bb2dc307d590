/*
 * Turns the gateway's slot index into GameInfo objects and keeps a local copy of that index in
 * storage. loadSlots fetches "index.json" and reads its "Slots" vector. It then loads the remote
 * game list, and syncSlots writes a start URL, and client info where a match is found, into each
 * slot table. A finalizer on that task builds the games and resolves generic parameters. It then
 * merges the new slots into the stored index, marking changed versions with "update" set to "1",
 * removes stored slots the new index lacks, saves the index and notifies the listener. games and
 * genericParameters are set only by that finalizer, so their getters return null until a load has
 * finished.
 */
package unnamed;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class GameSlotManager {
    /**
     * Reported when the index request returns 200 but the body is null, is not a JSON object, or
     * has no "Slots" vector. Any other status is passed on as is.
     */
    public static final int UNKNOWN_ERROR = -1;

    /**
     * Callers supply this to getFilteredGames to pick a subset of the loaded games.
     */
    public interface GameFilter {
        Collection<GameInfo> filter(Collection<GameInfo> collection);
    }

    /**
     * The value in nrgsGWBaseUrl becomes the base URL for gateway start URLs, and os becomes the
     * OS prefix for version keys. Both outcomes run syncSlots. On error it runs with a null list,
     * so every slot gets a gateway start URL, and the task still fails afterwards.
     */
    private VoidTask createLoadCallback(final NrgsClient nrgsClient, final Vector<Hashtable> allSlots, final String nrgsGWBaseUrl,
                                        final String os) {
        return new VoidTask() {
            @Override
            public void process(Object value) {
                // These fixed client values go into the game-list request, and syncSlots copies
                // them into each matched slot.
                ClientType clientTech = ClientType.HTML5;
                DeviceType clientDeviceType = DeviceType.APPLICATION_EMBEDDED;
                GameActions.fetchGameList(nrgsClient, clientTech, clientDeviceType)
                        .setSuccessHandler(new ValueConsumer<List<NrgsGame>>() {
                            public void accept(List<NrgsGame> remoteGameInfo) {
                                GameSlotManager.this.syncSlots(remoteGameInfo, allSlots, nrgsGWBaseUrl, os, clientTech, clientDeviceType);
                                complete();
                            }
                        }).setErrorHandler(new ValueCallback() {
                            @Override
                            public void onValue(Object errorValue, String message) {
                                syncSlots(null, allSlots, nrgsGWBaseUrl, os, clientTech, clientDeviceType);
                                onFailure(errorValue, message);
                            }
                        }).start();
            }
        };
    }

    /**
     * Reads and writes the local "index.json" through this handle.
     */
    private FileAccess storage;
    private List<GameInfo> games;
    private Hashtable genericParameters;

    public GameSlotManager(FileAccess fileAccess) {
        this.storage = fileAccess;
    }

    public void loadSlots(String nrgsGWBaseUrl, final String gwETSort, AppMvcController controller, final ResultListener listener) {
        // The millisecond timestamp makes every index URL different. Together with the no-cache
        // header, this keeps a cached older index from being returned.
        String indexFileUrl = nrgsGWBaseUrl + "/index.json?" + new Date().getTime();
        HttpRequest indexRequest = new HttpRequest(indexFileUrl, "GET");
        indexRequest.addHeader("Cache-Control", "no-cache");
        controller.onGameReady().executeAsync(indexRequest, new ResponseListener() {
            @Override
            public void onResponse(String responseBody, Hashtable headers, int statusCode) {

                if (statusCode == HttpURLConnection.HTTP_OK) {

                    if (responseBody != null) {
                        Object response = JsonCodec.fromJson(responseBody);

                        if (response instanceof Hashtable) {
                            Hashtable index = (Hashtable) response;
                            final Vector allSlots = (Vector) index.get("Slots");
                            // The stored index is read before the new one is processed. Its
                            // "GenericSlotInfo" is replaced only when both the old and new index
                            // have that key.
                            final Hashtable preservedIndex = GameSlotManager.this.getIndex();

                            if (preservedIndex != null && preservedIndex.containsKey("GenericSlotInfo") && index.containsKey("GenericSlotInfo")) {
                                preservedIndex.put("GenericSlotInfo", index.get("GenericSlotInfo"));
                            }

                            // mergeSlot and removeMissingSlots edit this stored vector in place,
                            // and saveIndex writes the stored index when there is one. Those edits
                            // are therefore what gets saved.
                            final Vector<Hashtable> preservedSlots = preservedIndex != null ? (Vector<Hashtable>) preservedIndex.get("Slots") : null;

                            if (allSlots != null) {

                                // The device model is matched against "Machines" entries in
                                // isAvailableForDevice. The platform enum name is the prefix for
                                // OS-specific version and parameter keys.
                                LocaleProvider currentDevice = controller.isMuted();
                                final String machine = currentDevice.getModel();
                                final String os = currentDevice.getPlatform().name();

                                LogFacade.info(getClass().getSimpleName() + " - Machine: " + machine);
                                LogFacade.info(getClass().getSimpleName() + " - OS: " + os);

                                // Start URLs are built on the gwETSort argument, while the index
                                // itself came from nrgsGWBaseUrl.
                                createLoadCallback(controller.getNrgsClient(), allSlots, gwETSort, os)
                                        .setFinalizer(new Runnable() {
                                            public void run() {
                                                // buildGames must run after syncSlots because it
                                                // reads "startUrl", "clientTech", "clientDeviceType"
                                                // and "<os>version" values that sync wrote.
                                                // removeMissingSlots comes after mergeSlot has added
                                                // new slots, so those are kept. saveIndex comes last
                                                // because it writes genericParameters.
                                                games = buildGames(allSlots, preservedSlots, machine, os, controller.getNavigationState());
                                                genericParameters = GameSlotManager.this.resolveGenericParameters(index, os);
                                                removeMissingSlots(allSlots, preservedSlots);
                                                GameSlotManager.this.saveIndex(index, preservedIndex);
                                                listener.onDone();
                                            }
                                        }).start();
                                // Returning here leaves the listener to the finalizer. Every other
                                // path through this response handler reports a failure.
                                return;
                            }
                        }
                    }

                    listener.onFailure(UNKNOWN_ERROR);

                } else {

                    listener.onFailure(statusCode);
                }
            }
        });
    }

    /**
     * One accessor is reused by swapping in each slot's table. Each matched remote game is removed
     * from the given list, so it can match only one slot. A null list gives every slot a gateway
     * URL and no client info.
     */
    final void syncSlots(List<NrgsGame> n1gGamesList, Vector<Hashtable> allSlots, String nrgsGWBaseUrl, String os, ClientType tech,
                         DeviceType clientDeviceType) {
        ConfigAccessor slot = new ConfigAccessor();
        for (Hashtable set : allSlots) {
            slot.setValues(set);
            int gameId = slot.getInt("ID", -1);
            NrgsGame gameInfo = n1gGamesList != null ? findGameById(n1gGamesList, gameId) : null;
            setStartUrl(slot, gameInfo, nrgsGWBaseUrl, os);
            setClientInfo(slot, gameInfo, tech, clientDeviceType);
            if (gameInfo != null) {
                n1gGamesList.remove(gameInfo);
            }
        }
    }

    /**
     * IDs of zero or below never match. Elements that are not NrgsGame are skipped.
     */
    private NrgsGame findGameById(List gamesList, int id) {
        if (id > 0) {
            for (Object game : gamesList) {
                if (game instanceof NrgsGame) {
                    NrgsGame gameInfo = (NrgsGame) game;
                    if (gameInfo.gameId == id) {
                        return gameInfo;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A remote game counts as having a start URL only when its url is non-null and non-empty.
     */
    private boolean hasStartUrl(NrgsGame gameInfo) {
        return gameInfo != null && gameInfo.url != null && !gameInfo.url.isEmpty();
    }

    /**
     * A remote vendor URL wins unless the slot sets "direct" to "1". For example, url
     * "a/b/1.2/" loses its trailing slash, the last segment "1.2" becomes the version, and
     * startUrl becomes "a/b/1.2/1.2.zip". Otherwise the URL is "<base>/<shortID>_<version>.zip",
     * e.g. base "g", shortID "abc", version "3" gives "g/abc_3.zip".
     */
    private void setStartUrl(ConfigAccessor slot, NrgsGame n1gGameInfo, String nrgsGWBaseUrl, String os) {
        // A slot with "direct" set to "1" always uses the gateway URL, even when the remote game
        // has its own URL.
        boolean enableDirectStartupOption = "1".equals(slot.getString2("direct", null));
        String startUrl;

        if (hasStartUrl(n1gGameInfo) && !enableDirectStartupOption) {
            String startUrlBase = n1gGameInfo.url;
            if (startUrlBase.endsWith("/")) {
                startUrlBase = startUrlBase.substring(0, startUrlBase.length() - 1);
            }

            String[] vendorUrlParts = startUrlBase.split("/");

            if (vendorUrlParts.length > 0) {
                // The last path segment of the vendor URL is taken as the version
                String version = vendorUrlParts[vendorUrlParts.length - 1];
                startUrl = String.format("%s/%s.zip", startUrlBase, version);
                // The version goes under the OS-prefixed key, such as "Xversion" for os "X".
                // getVersion reads that key first, so the remote version takes precedence over the
                // index's plain "version".
                slot.getValues().put(new StringBuilder().append(os).append("version").toString(), version);
                slot.getValues().put("startUrl", startUrl);
                return;
            }
        }

        // If getVersion finds no version, String.format writes "null"; for example base "g" and
        // shortID "abc" give "g/abc_null.zip".
        startUrl = String.format("%s/%s_%s.zip", nrgsGWBaseUrl, slot.getString2("shortID", null), getVersion(slot, os));
        slot.getValues().put("startUrl", startUrl);

    }

    /**
     * Only slots that matched a remote game with a url get these keys. buildGames reads null
     * for all other slots.
     */
    private void setClientInfo(ConfigAccessor slot, NrgsGame n1gGameInfo, ClientType clientTech, DeviceType clientDeviceType) {
        if (hasStartUrl(n1gGameInfo)) {
            slot.getValues().put("clientTech", clientTech.toString());
            slot.getValues().put("clientDeviceType", clientDeviceType.toString());
        }
    }

    /**
     * Returns the slot's own "Parameter" table, creating and storing an empty one if it is absent.
     * Entries from "<os>Parameter" then overwrite same-named keys; e.g. os "X" reads
     * "XParameter". The merge stays in the slot, so later reads see it.
     */
    private Hashtable getParameters(ConfigAccessor slot, String os) {
        Hashtable parameters = slot.getHashtable("Parameter", null);
        if (parameters == null) {
            parameters = new Hashtable();
            slot.getValues().put("Parameter", parameters);
        }
        Hashtable commonParameters = slot.getHashtable(new StringBuilder().append(os).append("Parameter").toString(), null);
        if (commonParameters != null) {
            parameters.putAll(commonParameters);
        }
        return parameters;
    }

    /**
     * Merges the OS-specific generic parameters through getParameters. That call also stores the
     * merged table as the "Parameter" entry of the index's GenericSlotInfo. Returns null when the
     * index has no GenericSlotInfo.
     */
    private Hashtable resolveGenericParameters(Hashtable index, String os) {
        Hashtable genericSlotInfo = (Hashtable) index.get("GenericSlotInfo");
        if (genericSlotInfo != null) {
            return getParameters(new ConfigAccessor(genericSlotInfo), os);
        }
        return null;
    }

    /**
     * Drops stored slots whose shortID, compared ignoring case, no longer appears in the new
     * index. Obsolete entries are collected first and removed afterwards through an iterator, so
     * the vector is never changed while it is being scanned. Removal uses equals, so every stored
     * table equal to an obsolete one is removed.
     */
    private void removeMissingSlots(Vector<Hashtable> allSlots, Vector<Hashtable> preservedSlots) {
        if (preservedSlots != null) {
            Vector obsoleteSlots = new Vector();
            for (Hashtable allSlotsValues : preservedSlots) {
                boolean slotFound = false;
                for (Hashtable slotsValues : allSlots) {
                    if (((String) allSlotsValues.get("shortID")).equalsIgnoreCase((String) slotsValues.get("shortID"))) {
                        slotFound = true;
                        break;
                    }
                }
                if (!slotFound) {
                    obsoleteSlots.add(allSlotsValues);
                }
            }
            if (!obsoleteSlots.isEmpty()) {
                Iterator<Hashtable> obsoleteIterator = obsoleteSlots.iterator();
                while (obsoleteIterator.hasNext()) {
                    Hashtable obsoleteSlotValues = obsoleteIterator.next();
                    Iterator<Hashtable> preservedSlotsIterator = preservedSlots.iterator();
                    while (preservedSlotsIterator.hasNext()) {
                        Hashtable preservedSlotsValues = preservedSlotsIterator.next();
                        if (preservedSlotsValues.equals(obsoleteSlotValues)) {
                            preservedSlotsIterator.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * The OS-specific key is tried first, and "version" is the fallback when that key is missing
     * or empty. For example, with os "X", {"Xversion":"", "version":"2"} gives "2". Returns null
     * when neither key holds a value.
     */
    String getVersion(ConfigReader input, String os) {
        String version = null;
        if (os != null) {
            version = input.getString2(new StringBuilder().append(os).append("version").toString(), null);
        }
        if (version == null || version.isEmpty()) {
            version = input.getString2("version", null);
        }
        if (version != null) {
            LogFacade.info(new StringBuilder().append(getClass().getSimpleName()).append(" - Using version ").append(version).append(" for game ").append(
                    input.getString2("shortID", "<unknown>")).toString());
        }
        return version;
    }

    /**
     * Slots with a negative ID or no shortID are skipped entirely. Slots excluded for this device
     * are still built, but with "available" set to "0". The accessor is pointed at nested tables
     * several times in this loop and must be restored to the slot each time, because later reads
     * go through it.
     */
    private List<GameInfo> buildGames(Vector<Hashtable> allSlots, Vector<Hashtable> preservedSlots, String deviceType, String deviceOS,
                                      GameLaunchHandler launchHandler) {
        List<GameInfo> games = new ArrayList();
        for (Hashtable currentGameConfig : allSlots) {
            ConfigAccessor slot = new ConfigAccessor(currentGameConfig);
            int id = slot.getInt("ID", -1);
            if (id < 0) {
                continue;
            }
            String shortId = slot.getString2("shortID", null);
            if (shortId == null) {
                continue;
            }
            if (!isAvailableForDevice(slot, deviceType, deviceOS)) {
                slot.getValues().put("available", "0");
                LogFacade.info(new StringBuilder().append(getClass().getSimpleName()).append(" - ").append("Exclude Game: ").append(shortId).toString());
            }
            Hashtable gameSettings = slot.getHashtable("languageMapping", null);
            if (gameSettings != null) {
                launchHandler.putGameSettings(id, gameSettings);
            }

            // The version is read before mergeSlot runs, and GameInfo is later given this value.
            String gameVersion = getVersion(slot, deviceOS);

            ConfigProvider.ConfigEntry extraParams = new ConfigProvider.ConfigEntry();

            // Examples of the normalisation: "img/a" becomes "/img/a/splashscreen.jpg", "img/a/"
            // becomes "/img/a/splashscreen.jpg", and "img/a.png" becomes "/img/a.png".
            String splashscreenPath = slot.getString2("splashscreenPath", null);
            if (splashscreenPath != null) {
                if (!splashscreenPath.startsWith("/")) {
                    splashscreenPath = "/" + splashscreenPath;
                }
                if (!(splashscreenPath.endsWith(".jpg") || splashscreenPath.endsWith(".png") || splashscreenPath.endsWith(".webp"))) {
                    if (!splashscreenPath.endsWith("/")) {
                        splashscreenPath = splashscreenPath + "/";
                    }
                    splashscreenPath = splashscreenPath + "splashscreen.jpg";
                }
                extraParams.name = splashscreenPath;
            }
            extraParams.variant = ConfigProvider.Variant.parse(slot.getString2("splashscreenVersion", ConfigProvider.Variant.v1.toString()));

            // When several "language" entries exist, the last one's "Parameter" becomes the title.
            Vector directUrlParameters = slot.getVector2("DirectURLParmExchange", null);
            if (directUrlParameters != null) {
                Hashtable gameConfig = slot.getValues();

                for (Object urlParamObj : directUrlParameters) {
                    if (urlParamObj instanceof Hashtable) {
                        slot.setValues((Hashtable) urlParamObj);
                        String parameterType = slot.getString2("Type", null);
                        if ("language".equalsIgnoreCase(parameterType)) {
                            extraParams.title = slot.getString2("Parameter", null);
                        }
                    }
                }

                slot.setValues(gameConfig);
            }

            List<ConfigProvider.Rule> rulesList = new ArrayList();

            Vector urlRules = slot.getVector2("URLAction", null);
            if (urlRules != null) {
                Hashtable gameConfig = slot.getValues();

                for (Object queryRule : urlRules) {
                    if (queryRule instanceof Hashtable) {
                        slot.setValues((Hashtable) queryRule);
                        ConfigProvider.Rule rule = new ConfigProvider.Rule();
                        rule.action = ConfigProvider.Rule.parseAction(slot.getString2("Action", null));
                        // Entries whose action parses to None are dropped and do not become rules.
                        if (rule.action != ConfigProvider.Rule.RuleAction.None) {
                            rule.keyword = slot.getString2("URL", null);
                            rulesList.add(rule);
                        }
                    }
                }

                slot.setValues(gameConfig);
            }
            extraParams.rules = rulesList;

            // Falls back to Full whenever parsing returns null, including when "userbar" is
            // absent.
            ConfigProvider.Visibility visibility = ConfigProvider.Visibility.parse(slot.getString2("userbar", null));
            if (visibility == null) {
                visibility = ConfigProvider.Visibility.Full;
            }
            extraParams.visibility = visibility;

            // "XP" defaults to "1", so a slot without it counts as tracked. Only an explicit value
            // other than "1" turns tracking off.
            extraParams.autoStart = "1".equals(slot.getString2("direct", null));
            extraParams.tracked = "1".equals(slot.getString2("XP", "1"));

            // "clientTech" and "clientDeviceType" exist only on slots that syncSlots matched to a
            // remote game with a URL, so both read null for all other slots.
            extraParams.text = slot.getString2("clientTech", null);

            extraParams.label = slot.getString2("clientDeviceType", null);

            extraParams.header = slot.getString2("fixedLanguage", null);

            extraParams.enabledFlag = slot.getString2("ExternalMessageApi", "0");

            extraParams.secure = "1".equals(slot.getString2("forcedXWalk", "0"));

            // A missing "respectSafeArea" counts as "1" and gives true, while a missing
            // "forcedXWalk" gives false.
            extraParams.testOnly = "1".equals(slot.getString2("respectSafeArea", "1"));

            extraParams.code = gameVersion;

            // getParameters also stores the merged table as the slot's "Parameter". That stored
            // table is read again below, and mergeSlot copies it into the stored slot.
            Hashtable gameParameters = getParameters(slot, deviceOS);
            if (gameParameters != null) {
                Hashtable oldConfig = slot.getValues();
                slot.setValues(gameParameters);
                extraParams.url = slot.getString2("skin", null);
                slot.setValues(oldConfig);
            }

            launchHandler.putLaunchConfig(id, extraParams);

            // mergeSlot can set "update" to "1" on this slot when the version changed, which is
            // why the fields below are read only after it.
            mergeSlot(slot, preservedSlots, deviceOS);
            String slotNumber = slot.getString2("Slot", null);
            shortId = slot.getString2("shortID", null);
            String gameName = slot.getString2("iconName", null);
            gameParameters = slot.getHashtable("Parameter", null);
            String url = slot.getString2("startUrl", null);
            // Takes the text after the last slash; for example "g/abc_3.zip" gives "abc_3.zip". A
            // URL with no slash is used whole, and a null URL gives "".
            String fileName = url != null ? url.substring(url.lastIndexOf("/") + 1) : "";
            boolean isUpdate = "1".equals(slot.getString2("update", null));
            // Only an explicit "1" makes the game available. A missing key or the "0" set for
            // excluded devices gives false.
            boolean isAvailable = "1".equals(slot.getString2("available", null));
            boolean isCustomBetLimits = slot.getBoolean("supports_minmax_bet_override", true);
            games.add(new GameInfo(slotNumber, id, shortId, gameName, gameParameters, gameVersion, url, fileName, isUpdate, isAvailable, isCustomBetLimits));
        }
        return games;
    }

    /**
     * Returns false only when a DeviceInfo entry has an OS equal to deviceOS, ignoring case, and a
     * "Visible" value other than 1, and its "Machines" list has deviceType, also ignoring case.
     * For example {OS:"X", Visible:0, Machines:["M"]} excludes device "M" on "X", while a missing
     * "Visible" does not. The slot's own table is put back before every return after the scan.
     */
    private boolean isAvailableForDevice(ConfigAccessor slot, String deviceType, String deviceOS) {
        if (slot == null || deviceType == null || deviceOS == null) {
            return true;
        }
        Hashtable values = slot.getValues();
        Vector<Hashtable> deviceInfo = slot.getVector2("DeviceInfo", null);
        if (deviceInfo != null) {
            for (Object entry : deviceInfo) {
                if (entry instanceof Hashtable) {
                    slot.setValues((Hashtable) entry);
                    if (deviceOS.equalsIgnoreCase(slot.getString2("OS", null))) {
                        Integer visibility = slot.getInt2("Visible", null);
                        if (visibility == null || visibility.equals(Integer.valueOf(1))) {
                            continue;
                        }
                        Vector<Object> machines = slot.getVector2("Machines", null);
                        if (machines != null) {
                            for (Object value : machines) {
                                if ((value instanceof String) && deviceType.equalsIgnoreCase((String) value)) {
                                    LogFacade.info(new StringBuilder().append(getClass().getSimpleName()).append(" - ").append("Device info available: ").append(
                                            value.toString()).toString());
                                    slot.setValues(values);
                                    return false;
                                }
                            }
                            continue;
                        } else {
                            continue;
                        }
                    }
                }
            }
        }
        slot.setValues(values);
        return true;
    }

    /**
     * Clears the flag on the first stored slot whose shortID matches ignoring case. The index is
     * rewritten even when no slot matched. Nothing happens when no stored index or "Slots" exists.
     */
    public void clearUpdateFlag(String gameName) {
        Hashtable index = this.getIndex();
        if (index == null || index.get("Slots") == null) {
            return;
        }
        for (Hashtable slot : (Vector<Hashtable>) index.get("Slots")) {
            Object slotName = slot.get("shortID");
            if ((slotName instanceof String) && ((String) slotName).equalsIgnoreCase(gameName)) {
                slot.put("update", "0");
                break;
            }
        }
        this.storage.writeFile("index.json", JsonCodec.toJson(index));
    }

    /**
     * Returns null when the file is missing or does not parse. A parsed value is logged and then
     * cast to a table.
     */
    public Hashtable getIndex() {
        if (this.storage.exists3("index.json")) {
            Object json = JsonCodec.fromJson(this.storage.readFile("index.json"));
            if (json != null) {
                LogFacade.info(json.toString());
                return (Hashtable) json;
            }
        }
        return null;
    }

    /**
     * The stored index is written when one exists, so the merged old slots are saved rather than
     * the raw new index. The new index is saved only on the first load. On that path,
     * resolveGenericParameters has already put the merged parameters into its GenericSlotInfo.
     */
    private void saveIndex(Hashtable index, Hashtable preservedIndex) {
        if (preservedIndex != null) {
            Object genericSlotInfo = preservedIndex.get("GenericSlotInfo");
            if (genericSlotInfo instanceof Hashtable && this.genericParameters != null) {
                ((Hashtable) genericSlotInfo).put("Parameter", this.genericParameters);
            }
        }
        this.storage.writeFile("index.json", JsonCodec.toJson(preservedIndex != null ? preservedIndex : index));
    }

    public void deleteIndex() {
        if (storage.exists3("index.json")) {
            storage.existsAbsolute("index.json");
        }
    }

    /**
     * Finds the stored slot with the same shortID, ignoring case, and copies over the ID,
     * "available" and "Parameter". If the stored version is null or equal to the new one, a
     * missing "update" becomes "0" and a stored "1" is carried to the new slot. Otherwise both are
     * marked "1" and the version keys are copied. For example, stored "Xversion" "2" with new "3"
     * marks both slots and stores "3". A slot with no match is appended to the stored vector.
     */
    private void mergeSlot(ConfigAccessor slot, Vector<Hashtable> preservedSlots, String deviceOS) {
        if (preservedSlots != null) {
            boolean slotFound = false;
            Hashtable updatedSlotsValues = slot.getValues();
            for (Hashtable preservedSlotsValues : preservedSlots) {
                ConfigAccessor preservedSlot = new ConfigAccessor(preservedSlotsValues);
                if (preservedSlot.getString2("shortID", "").equalsIgnoreCase(slot.getString2("shortID", null))) {
                    slotFound = true;

                    preservedSlotsValues.put("ID", slot.getInt2("ID", null));
                    copyValue("available", slot, preservedSlotsValues);

                    Hashtable params = slot.getHashtable("Parameter", null);
                    if (params != null) {
                        preservedSlotsValues.put("Parameter", params);
                    } else {
                        preservedSlotsValues.remove("Parameter");
                    }

                    String currentVersion = getVersion(preservedSlot, deviceOS);
                    String newVersion = getVersion(slot, deviceOS);
                    String update = preservedSlot.getString2("update", null);

                    if (currentVersion == null || currentVersion.equalsIgnoreCase(newVersion)) {
                        if (update == null) {
                            preservedSlotsValues.put("update", "0");
                        } else if (update.equals("1")) {
                            updatedSlotsValues.put("update", "1");
                        }
                    } else {
                        preservedSlotsValues.put("update", "1");
                        updatedSlotsValues.put("update", "1");
                        copyValue(deviceOS + "version", slot, preservedSlotsValues);
                        copyValue("version", slot, preservedSlotsValues);
                    }
                    break;
                }
            }
            if (!slotFound) {
                preservedSlots.add(updatedSlotsValues);
            }
        }
    }

    /**
     * A key that is missing in the source is removed from the destination, so the stored slot does
     * not keep an outdated value.
     */
    private void copyValue(String key, ConfigReader src, Hashtable dst) {
        String value = src.getString2(key, null);
        if (value != null) {
            dst.put(key, value);
        } else {
            dst.remove(key);
        }
    }

    public Hashtable getGenericParameters() {
        return genericParameters;
    }

    /**
     * Returns null before any load and when the filter gives null or nothing. A filtered result is
     * copied into a new list, while a null filter returns the internal list itself.
     */
    public List<GameInfo> getFilteredGames(GameFilter filter) {
        if (games != null) {
            if (filter != null) {
                Collection<GameInfo> filteredGames = filter.filter(games);
                if (filteredGames == null || filteredGames.isEmpty()) {
                    return null;
                }
                return new ArrayList(filteredGames);
            }
            return games;
        }
        return null;
    }

    public List<GameInfo> getGames() {
        return games;
    }
}
