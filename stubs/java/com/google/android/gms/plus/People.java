// Stand-in for com.google.android.gms.plus.People (Google Play services).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;

/** Google+ people of the signed-in account. */
public class People {

    /** People loaded by loadVisible. */
    public interface LoadPeopleResult {
        PersonBuffer getPersonBuffer();
    }

    People() {
    }

    public Person getCurrentPerson(GoogleApiClient client) {
        return client.isConnected() ? Plus.getPerson() : null;
    }

    /**
     * pageToken is ignored and one buffer holds every visible person, or none when not connected;
     * the library pages its results with the token.
     */
    public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken) {
        final PersonBuffer buffer = new PersonBuffer(client.isConnected() ? Plus.getVisiblePeople() : new ArrayList<Person>());
        return new PendingResult<LoadPeopleResult>(new LoadPeopleResult() {
            @Override
            public PersonBuffer getPersonBuffer() {
                return buffer;
            }
        });
    }
}
