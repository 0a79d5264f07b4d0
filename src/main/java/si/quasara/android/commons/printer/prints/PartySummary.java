/*
 * Holds a document's customer details as six final text fields, set once in the constructor and
 * only read afterwards. No argument is checked, so each getter returns exactly what was passed,
 * including null.
 */
package si.quasara.android.commons.printer.prints;

/**
 * The customer of a printed document: name, VAT number and address. Any part may be null.
 */
public class PartySummary {

    private final String name;
    private final String vatNumber;
    private final String addressLine;
    private final String zipCode;
    private final String city;
    private final String country;

    /**
     * The arguments are, in order, name, VAT number, address line, zip code, city and country. All
     * six are Strings, so swapping two of them still compiles.
     */
    public PartySummary(String name, String vatNumber, String addressLine, String zipCode, String city, String country) {
        this.name = name;
        this.vatNumber = vatNumber;
        this.addressLine = addressLine;
        this.zipCode = zipCode;
        this.city = city;
        this.country = country;
    }

    public String getName() {
        return name;
    }

    public String getVatNumber() {
        return vatNumber;
    }

    public String getAddressLine() {
        return addressLine;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }
}
