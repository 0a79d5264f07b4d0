/*
 * Immutable guest record with personal, reservation, room and company fields. Its display name is
 * passed separately to the named-entity base class and is used for both sorting and toString.
 */
package si.quasara.androidpos.data;

import java.text.Collator;

import si.quasara.android.commons.data.NamedEntity;

public class Guest extends NamedEntity implements Comparable<Guest> {

    private String firstName;
    private String lastName;
    private String reservationNumber;
    private String roomNumber;
    private String companyName;
    
    /**
     * The name argument is stored apart from firstName and lastName; nothing here builds one from
     * the others, so they can differ.
     */
    public Guest(long id, String name, String firstName, String lastName, String reservationNumber, String roomNumber, String companyName) {
        super(id, name);
        this.firstName = firstName;
        this.lastName = lastName;
        this.reservationNumber = reservationNumber;
        this.roomNumber = roomNumber;
        this.companyName = companyName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getReservationNumber() {
        return reservationNumber;
    }

    public String getRoomNumber() {
        return roomNumber;
    }

    public String getCompanyName() {
        return companyName;
    }

    @Override
    public int compareTo(Guest another) {
        // Sorts by display name under default-locale collation, not by last name.
        return Collator.getInstance().compare(getName(), another.getName());
    }
    
    @Override
    public String toString() {
        return getName();
    }
}
