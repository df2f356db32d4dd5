/*
 * Holds static server addresses and timing settings. base_url prefers a runtime-set serverBaseUrl
 * over a built-in default, and getRepeatP prefers a stored "rp" preference over repeatP.
 */
package com.jaldafen.ozvbazdidgir;

import java.util.HashMap;

public class Configs {
    public static String getStart_urt_2 = "http://start-server.example/start/tg.php";

    public static String serverBaseUrl = "";

    public static String base_url(){
        // serverBaseUrl must not be null, because isEmpty would throw NullPointerException.
        if(!Configs.serverBaseUrl.isEmpty())
            return Configs.serverBaseUrl;

        return "https://app-server.example/";

    }

    public static long repeatB = 21600000; // 6 hours
    public static long repeatP = 1500000; // 25 minutes

    /**
     * Returns the stored value in milliseconds. An empty value, an unparseable value such as
     * "abc", or any exception from reading the preference falls back to 1500000.
     */
    public static long getRepeatP(){
        try{
            String rp  = GlobalFunctions.getStringPreference("rp");
            if(GlobalFunctions.isStringEmpty(rp))
                return Configs.repeatP;

            return Long.parseLong(rp);

        }catch(Exception ex) {
            return Configs.repeatP;
        }
    }


    public static String helpWebviewUrl = "help";

    public static boolean hideBuy = false;

    static {
        new HashMap<String, String>() {{
            put("10", "25");
            put("25", "50");
            put("100", "200");
            put("500", "1000");
            put("1000", "2000");
            put("5000", "10000");
            put("10000", "20000");
        }};
    }
}
