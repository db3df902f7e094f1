/*
 * Wraps LoginManager, built from the same context, and turns each LoginResponseType result into a
 * boolean.
 */
package com.oblaro.academiaanantu.Networking;

import android.content.Context;

import com.oblaro.academiaanantu.Helpers.Enums.LoginResponseType;
import com.oblaro.academiaanantu.Manager.BaseClass;

import java.util.HashMap;

/**
 * The old stack's login as OptimizedServerCallAsyncTask asks for it: true when LoginManager's
 * chain ends in TRUE.
 */
public class LoginManager2 extends BaseClass {

    private final LoginManager loginManager;

    public LoginManager2(Context context) {
        super(context);
        loginManager = new LoginManager(context);
    }

    public boolean validateUserNameAndPassword(HashMap<String, String> mapValues) {
        // Every result other than TRUE, whatever failure it names, becomes false, so callers
        // cannot tell the failures apart.
        return loginManager.validateUserNameAndPassword(mapValues) == LoginResponseType.TRUE;
    }

    public boolean googleSignin(HashMap<String, String> mapValues) {
        return loginManager.googleSignin(mapValues) == LoginResponseType.TRUE;
    }
}
