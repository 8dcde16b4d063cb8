// Stand-in for com.google.android.gms.plus.model.people.PersonBuffer (Google Play services).
package com.google.android.gms.plus.model.people;

import java.util.ArrayList;
import java.util.List;

/** A loaded list of people. */
public class PersonBuffer {

    private List<Person> people;

    /**
     * Built here from a list; Play services builds a PersonBuffer from a DataHolder.
     */
    public PersonBuffer(List<Person> people) {
        this.people = new ArrayList<Person>(people);
    }

    public int getCount() {
        return people.size();
    }

    public void release() {
        people = new ArrayList<Person>();
    }
}
