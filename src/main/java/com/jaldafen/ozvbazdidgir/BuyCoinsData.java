/*
 * Holds one coin package as strings. When hasT is "1", it swaps cc and ccp, so coinCount keeps the
 * original count (shown struck through) and coinCountTakhfif keeps the discounted count (shown
 * large).
 */
package com.jaldafen.ozvbazdidgir;

public class BuyCoinsData {
    public String coinCount;
    public String coinCountTakhfif;
    public String price;
    public String code_mahsul;
    public Boolean hasTakhfif;

    public BuyCoinsData(String cc, String ccp, String p, String cm, String hasT){
        // An empty hasT is treated as "0", meaning no discount.
        if(GlobalFunctions.isStringEmpty(hasT))
            hasT = "0";



        if(hasT.equals("1")) {
            this.coinCount = ccp;
            this.coinCountTakhfif = cc;
            this.price = p;
            this.code_mahsul = cm;
            this.hasTakhfif = true;
        }else {
            this.coinCount = cc;
            this.coinCountTakhfif = "";
            this.price = p;
            this.code_mahsul = cm;
            this.hasTakhfif = false;
        }
    }

    /**
     * Returns the count shown as the main number; Integer.parseInt throws NumberFormatException on
     * an empty or fractional string.
     */
    public int getCoinCount() {
        if (hasTakhfif)
            return Integer.parseInt(coinCountTakhfif);
        return Integer.parseInt(coinCount);
    }
}
