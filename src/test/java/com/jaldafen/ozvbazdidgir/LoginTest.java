package com.jaldafen.ozvbazdidgir;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.telegram.messenger.R;

public class LoginTest extends AppTest {

    @Test
    public void newUserSignsInAndLandsOnGetCoinsWithServerBalance() {
        GetCoins coins = signIn("989350000001");
        assertEquals("50", ((TextView) coins.findViewById(R.id.lbl_coin_count)).getText().toString());
        assertEquals("989350000001", GlobalFunctions.getPhone());
    }
}
