/*
 * Process-wide singleton of public, unsynchronized mutable fields shared between screens. It holds
 * references to the Login, LaunchActivity and SMS login view instances, a channel to join, and the
 * chosen post's id and text. It also holds order data lists and coin request maps for the two
 * order kinds. The instance is created eagerly, and the lists and maps stay null until some caller
 * assigns them.
 */
package com.jaldafen.ozvbazdidgir;

import com.jaldafen.ozvbazdidgir.adapter_data.ShowOrderData;

import java.util.HashMap;
import java.util.List;

import org.telegram.tgnet.TLRPC;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.LoginActivity;

public class GlobalVar {

    private static GlobalVar self = new GlobalVar();

    public static GlobalVar getInstanse() {
        if (self == null) {
            self = new GlobalVar();
        }
        return self;
    }

    private GlobalVar() {
        login_ins = null;
    }

    public TLRPC.Chat channalJoin = null;
    public boolean directJoin = false;
    public Login login_ins = null;
    public LaunchActivity lunch_ins = null;
    public LoginActivity.LoginActivitySmsView loginSms_ins = null;

    public TLRPC.FileLocation imgLoc = null;

    public int countLogin = 0;

    public  boolean canReturn = false;

    public boolean selectPost = false;

    public int idPost = -1;

    public String msgPost = "";

    public int msgView=-1;
    public boolean openGetCoin=false;

    public List<ShowOrderData> order_ozv_data;
    public List<ShowOrderData> order_view_data;

    public HashMap<String, String> req_coin_map_ozv;
    public HashMap<String, String> req_coin_map_view;
}
