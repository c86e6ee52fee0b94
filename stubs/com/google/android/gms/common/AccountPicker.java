/*
 * Stand-in for Play services' account picker (not served; Google sign-in can't be had here): the
 * system's own account chooser.
 */
package com.google.android.gms.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public final class AccountPicker {
    private AccountPicker() {
    }

    public static Intent newChooseAccountIntent(Account selected, ArrayList<Account> allowable, String[] types,
                                                boolean alwaysPrompt, String description, String tokenType,
                                                String[] features, Bundle options) {
        return AccountManager.newChooseAccountIntent(selected, allowable, types, alwaysPrompt, description, tokenType, features, options);
    }
}
