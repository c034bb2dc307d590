/*
 * Exposes the wallet, store and inventory models. Every default method is another name that
 * returns one of these three, so an implementer supplies only the three abstract getters.
 */
package unnamed;

public interface Providers {
    CoinShopModel getWallet();

    StampCardModel getStore();

    ShopBonusModel getInventory();

    /** The names callers use for {@link #getWallet()}. */
    default CoinShopModel getCoinShopModel() { return getWallet(); }
    default CoinShopModel getShopModel() { return getWallet(); }
    default CoinShopModel getPackCatalog() { return getWallet(); }
    /**
     * getModel and getData are generic names that still return the coin shop model.
     */
    default CoinShopModel getModel() { return getWallet(); }
    default CoinShopModel getShops() { return getWallet(); }
    default CoinShopModel getPricing() { return getWallet(); }
    default CoinShopModel getData() { return getWallet(); }

    /** The names callers use for {@link #getInventory()}. */
    default ShopBonusModel getBonusModel() { return getInventory(); }
    default ShopBonusModel getShopBonusModel() { return getInventory(); }
    default ShopBonusModel getBonus() { return getInventory(); }
    default ShopBonusModel getShopBonus() { return getInventory(); }

    /** The names callers use for {@link #getStore()}. */
    default StampCardModel getStampCard() { return getStore(); }
    /**
     * getObservable returns the stamp card model, the same as getStampCard.
     */
    default StampCardModel getObservable() { return getStore(); }
}
