package unnamed;

public enum VipLevel2 {
    None,
    Bronze,
    Silver,
    Gold,
    Platinum,
    Ruby,
    Diamond,
    Black;

    private VipLevel2() {
    }

    /**
     * No labels here, so text is matched against constant names ignoring case: "gold" gives Gold;
     * otherwise null.
     */
    public static VipLevel2 fromString(String label) {
        if (label != null) {
            VipLevel2[] levels = values();
            int count = levels.length;

            for(int i = 0; i < count; ++i) {
                VipLevel2 vl = levels[i];
                if (label.equalsIgnoreCase(vl.toString())) {
                    return vl;
                }
            }
        }

        return null;
    }
}
