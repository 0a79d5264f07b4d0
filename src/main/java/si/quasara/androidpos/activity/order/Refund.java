/*
 * Holds a person's name, surname, the emso value and a refund amount, plus a list of further
 * Refund entries as donors.
 */
package si.quasara.androidpos.activity.order;

import java.util.Collections;
import java.util.List;

import si.quasara.android.commons.data.Money;

public class Refund {
    private String name;
    private String surname;
    private String emso;
    private Money amount;
    private List<Refund> donors;

    public Refund(String name, String surname, String emso, Money amount) {
        // Collections.emptyList cannot be added to, so donors can only be given through the longer
        // constructor, and hasDonors is false here.
        this(name, surname, emso, amount, Collections.<Refund> emptyList());
    }

    public Refund(String name, String surname, String emso, Money amount, List<Refund> donors) {
        this.name = name;
        this.surname = surname;
        this.emso = emso;
        this.amount = amount;
        this.donors = donors;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getEmso() {
        return emso;
    }

    public Money getAmount() {
        return amount;
    }

    public List<Refund> getDonors() {
        return donors;
    }

    public boolean hasDonors() {
        // Relies on the list passed to the constructor being non-null.
        return !donors.isEmpty();
    }
}
