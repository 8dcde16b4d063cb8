// Stand-in for com.google.android.gms.plus.Plus (Google Play services, not on Maven Central). Holds the Google+
// account a test has given with setAccount; without one nobody can sign in. Nothing reaches a network.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.List;

/** Entry point of the Google+ API. */
public final class Plus {

    public static final Api API = new Api("Plus.API");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();

    private static Person person;
    private static String accountName;
    private static List<Person> visiblePeople = new ArrayList<Person>();

    /** The account a sign-in signs in: its profile, e-mail and the people in its circles; null person signs out. */
    public static synchronized void setAccount(Person profile, String email, List<Person> circles) {
        person = profile;
        accountName = email;
        visiblePeople = circles != null ? new ArrayList<Person>(circles) : new ArrayList<Person>();
    }

    static synchronized Person getPerson() {
        return person;
    }

    static synchronized String getAccountName() {
        return accountName;
    }

    static synchronized List<Person> getVisiblePeople() {
        return new ArrayList<Person>(visiblePeople);
    }

    /** Whether an account is given, i.e. whether a sign-in can succeed. */
    public static synchronized boolean hasAccount() {
        return person != null;
    }
}
