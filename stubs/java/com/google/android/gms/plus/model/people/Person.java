// Stand-in for com.google.android.gms.plus.model.people.Person (Google Play services, not on Maven Central).
package com.google.android.gms.plus.model.people;

/** A Google+ profile. */
public class Person {

    private final String id;
    private final String displayName;
    private final String url;
    private final String currentLocation;
    private final String birthday;
    private final int gender;
    private final Image image;

    /** gender: 0 male, 1 female, 2 other, -1 not given; birthday and imageUrl null when not given. */
    public Person(String id, String displayName, String url, String currentLocation, String birthday, int gender, String imageUrl) {
        this.id = id;
        this.displayName = displayName;
        this.url = url;
        this.currentLocation = currentLocation;
        this.birthday = birthday;
        this.gender = gender;
        this.image = imageUrl != null ? new Image(imageUrl) : null;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getUrl() {
        return url;
    }

    public String getCurrentLocation() {
        return currentLocation;
    }

    public boolean hasBirthday() {
        return birthday != null;
    }

    public String getBirthday() {
        return birthday;
    }

    public boolean hasGender() {
        // Any negative gender counts as not given, so -1 gives false, whereas the library reports
        // whether the field was present rather than testing a sentinel value.
        return gender >= 0;
    }

    public int getGender() {
        return gender;
    }

    public boolean hasImage() {
        return image != null;
    }

    public Image getImage() {
        return image;
    }

    @Override
    public String toString() {
        return "Person{id=" + id + ", displayName=" + displayName + "}";
    }

    /** A profile picture. */
    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
