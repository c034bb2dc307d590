/*
 * VIP tiers named by their constants, with a lookup that ignores case.
 */
package unnamed;

public enum VipTier {
    None,
    Bronze,
    Silver,
    Gold,
    Platinum,
    Ruby,
    Diamond,
    Black;

    private VipTier() {
    }

    /**
     * Compares against the constant name, so "gold" gives Gold. Null or unknown input returns
     * null.
     */
    public static VipTier fromString(String label) {
        if (label != null) {
            VipTier[] levels = values();
            int count = levels.length;

            for(int i = 0; i < count; ++i) {
                VipTier vl = levels[i];
                if (label.equalsIgnoreCase(vl.toString())) {
                    return vl;
                }
            }
        }

        return null;
    }
}
