package com.selnevik.activity;

import android.content.Intent;
import android.widget.EditText;

import com.godrej.eagleiproplus.AppTestBase;
import com.godrej.eagleiproplus.R;
import com.meltazo.ip116.Meltazo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

import cloudstub.CloudStub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LoginSmokeTest extends AppTestBase {
    @Test
    public void logsInAndOpensMain() {
        CloudStub.addAccount("a@b.com", "secret1");
        CloudStub.addDevice("a@b.com", "0001c13000000001", "Door");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginEditEmail)).setText("a@b.com");
        ((EditText) login.findViewById(R.id.loginEditPass)).setText("secret1");
        login.findViewById(R.id.loginBtnLogin).performClick();
        waitUntil("main screen", () -> {
            Intent next = shadowOf(login).peekNextStartedActivity();
            return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
        });
        waitUntil("camera online", () -> Meltazo.AccountManager.getAccount("0001c13000000001") != null
                && Meltazo.AccountManager.getAccount("0001c13000000001").getOnline() == 1);
        assertEquals("Door", Meltazo.AccountManager.getAccount("0001c13000000001").getNickName());
    }
}
