// Stand-in for the maker's duia_login module (com.evdanix.duia_login): no registry serves it.
package com.evdanix.duia_login;

/**
 * Looks up the shared-sign-in account of a mobile number. The stand-in keeps no accounts of other apps, so
 * every number gets a fresh account (user id 0) named after the number, without an avatar.
 */
public class LoginAccountHelper {

    public static LoginAccount getAccount(String mobile) {
        return new LoginAccount(0, mobile, "");
    }
}
