/*
 * Holds three ConfigEntry values and a marketing Boolean in a DataModel, with one getter and one
 * setter per key; each setter commits its single value in its own transaction.
 */
package unnamed;

public class GdprModel extends DataModel {

    public static final String MODEL_KEY = "GdprController";

    public static final String GTC_DATA = "gtcData";
    /**
     * Accessor names follow the stored key strings rather than the constant names: DPP_DATA backs
     * the offers accessors and MP_DATA backs the consent ones.
     */
    public static final String DPP_DATA = "offersData";
    public static final String MP_DATA = "consentData";
    public static final String MARKETING = "marketing";

    public GdprModel() {
        super(MODEL_KEY, null);

        add(GTC_DATA, ConfigEntry.class);
        add(DPP_DATA, ConfigEntry.class);
        add(MP_DATA, ConfigEntry.class);
        add(MARKETING, Boolean.class);
    }

    public ConfigEntry getGtcData() {
        return get(GTC_DATA);
    }

    public void setGtcData(ConfigEntry gtcData) {
        beginTransaction().put(GTC_DATA, gtcData).commit();
    }

    public ConfigEntry getOffersData() {
        return get(DPP_DATA);
    }

    public void setOffersData(ConfigEntry offersData) {
        beginTransaction().put(DPP_DATA, offersData).commit();
    }

    public ConfigEntry getConsentData() {
        return get(MP_DATA);
    }

    public void setConsentData(ConfigEntry consentData) {
        beginTransaction().put(MP_DATA, consentData).commit();
    }

    public Boolean getMarketing() {
        return get(MARKETING);
    }

    public void setMarketing(Boolean marketing) {
        beginTransaction().put(MARKETING, marketing).commit();
    }
}
