/*
 * Payment methods, each tied to the string toString returns. ValidatePurchaseRequest sends that
 * string as the paymentType value. There is no reverse lookup from string to constant.
 */
package unnamed;

public enum PaymentType
{
    PAYSAFECARD("Paysafecard"),
    PAYBOX("Paybox"),
    BANKINGTRANSFER("Bankingtransfer"),
    INSHOPPAYMENT("InShopPayment"),
    PAYSAFECARDGBP("PaysafecardGBP"),
    UKASH("Ukash"),
    MONEYBOOKERSDIRECT("MoneybookersDirect"),
    SOFORTUW("SofortUw"),
    PAYSAFECARDCHF("PaysafecardCHF"),
    DAOPAY("DaoPay"),
    MONEYBOOKERSWALLET("MoneybookersWallet"),
    CLICKTOPAY("ClickToPay"),
    PAYPAL("PayPal"),
    NETELLER("Neteller"),
    MONEYBOOKERSCARTEBLEUE("MoneybookersCarteBleue"),
    MONEYBOOKERSBTHU("MoneybookersBtHu"),
    MONEYBOOKERSSPAINCARDS("MoneybookersSpainCards"),
    MONEYBOOKERSCC("MoneybookersCc"),
    MONEYBOOKERSPRZELEWY24("MoneybookersPrzelewy24"),
    WALLETPAYMENT("WalletPayment"),
    DIMOCOSMS("DimocoSms"),
    ADYENCC("AdyenCc"),
    MONEYBOOKERSITA("MoneybookersIta"),
    ADYENIDEAL("AdyenIDeal"),
    PPROGIRO("PProGiro"),
    MONEYBOOKERSJCB("MoneybookersJcb"),
    MONEYBOOKERSENETS("MoneybookersENets"),
    PPROEPS("PProEps"),
    PPROTELEINGRESO("PProTeleingreso"),
    INPAY("Inpay"),
    ZONG("Zong"),
    ADYENSOFORT("AdyenSofort"),
    ZONGPLUS("ZongPlus"),
    IOSAPPSTORE("IosAppStore"),
    ANDROIDPLAYSTORE("AndroidPlayStore"),
    BANKTRANSFERWORDWIDE("BanktransferWordWide"),
    SKRILLOBT("SkrillObt"),
    DAOPAYCALL("DaoPayCall"),
    DAOPAYSMS("DaoPaySms"),
    CASHLOG("Cashlog"),
    PPROTRUSTPAY("PProTrustpay"),
    PPROSAFETYPAY("PProSafetypay"),
    PPROP24("PProP24"),
    PPROQIWI("PProQiwi"),
    ONECARD("OneCard"),
    CASHU("CashU"),
    FILSPAY("FilsPay"),
    CASHNA("Cashna"),
    DIXIPAY("DixiPay"),
    CASHI("Cashi"),
    PPROSOFORT("PProSofort"),
    ADYENYANDEX("AdyenYandex"),
    ADYENWEBMONEY("AdyenWebMoney"),
    ADYENWALLETRU("AdyenWalletRu"),
    ADYENMONETA("AdyenMoneta"),
    ADYENQIWI("AdyenQiwi"),
    AMAZON("Amazon"),
    SKRILL1TAP("Skrill1Tap"),
    ALLOPASSSMS("AllopassSms"),
    ALLOPASSCALL("AllopassCall"),
    GENERALCREDITCARD("GeneralCreditcard"),
    WORLDPAYCC("WorldpayCc"),
    TESTCREDITCARD("TestCreditcard"),
    CUBITSBITCOIN("CubitsBitcoin"),
    PPROSEPAPAYOUT("PProSepaPayout"),
    ADYENBANKTRANSFERPAYOUT("AdyenBankTransferPayout"),
    ECOMCHARGE("EcomCharge"),
    TRUSTLY("Trustly"),
    PAYVISION("PayVision"),
    BANKTRANSFERCLOSEDLOOP("BanktransferClosedLoop"),
    ADYENCREDITCARDREDIRECT("AdyenCreditCardRedirect");

    /**
     * The name sent in requests. It differs from the constant name in case and, for some
     * constants, in spelling.
     */
    private final String apiName;
    
    PaymentType(String apiName)
    {
        this.apiName = apiName;
    }
    
    /**
     * Returns apiName rather than the constant name. For example, PAYPAL.toString() gives
     * "PayPal", not "PAYPAL".
     */
    @Override
    public String toString()
    {
        return this.apiName;
    }
}
