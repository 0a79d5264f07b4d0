/*
 * Customer record with a VAT number, a discount, a postal address and two document permission
 * flags, all fixed at construction. Customers sort by name using the default-locale collator.
 */
package si.quasara.androidpos.data;

import java.text.Collator;

import si.quasara.android.commons.data.Discount;
import si.quasara.android.commons.data.NamedEntity;

public class Customer extends NamedEntity implements Comparable<Customer> {

	private String vatNumber;
	private Discount discount;
	private String addressLine;
	private String zipCode;
	private String city;
	private String country;
	
	/**
	 * The constructor sets these flags and the class has no setters, so they keep their values for
	 * the life of the object.
	 */
	private boolean canBeIssuedDispatchDocument;
    private boolean canBeIssuedRepresentation;
	
	/**
	 * The name goes to the named-entity base class; every other argument is stored as given, with
	 * no validation or defaults.
	 */
	public Customer(long id, String name, String vatNumber, Discount discount, String addressLine, String zipCode,
            String city, String country, boolean canBeIssuedDispatchDocument,
            boolean canBeIssuedRepresentation) {
	    super(id, name);
	    this.vatNumber = vatNumber;
		this.discount = discount;
		this.addressLine = addressLine;
		this.zipCode = zipCode;
		this.city = city;
		this.country = country;
        this.canBeIssuedDispatchDocument = canBeIssuedDispatchDocument;
        this.canBeIssuedRepresentation = canBeIssuedRepresentation;
	}

	public String getVatNumber() {
		return vatNumber;
	}

	public Discount getDiscount() {
		return discount;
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

	public boolean isCanBeIssuedDispatchDocument() {
        return canBeIssuedDispatchDocument;
    }

    public boolean isCanBeIssuedRepresentation() {
        return canBeIssuedRepresentation;
    }
	
	@Override
	public int compareTo(Customer another) {
		// Uses locale-aware collation on names, so accented letters sort near their base letter
		// instead of after 'z' as they would by char code.
		return Collator.getInstance().compare(getName(), another.getName());
	}
	
}
