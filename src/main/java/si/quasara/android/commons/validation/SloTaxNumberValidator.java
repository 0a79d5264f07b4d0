/*
 * Checks tax numbers with the "si" prefix. The inherited validate step runs first, then a weighted
 * mod-11 checksum runs on the digits left after trimPrefix.
 */
package si.quasara.android.commons.validation;

public class SloTaxNumberValidator extends AbstractTaxNumberValidator {


	private static final int NUMBER_PART_LENGTH = 8;
	
	
	/**
	 * Validate taxNumber.
	 * @param taxNumber taxNumber
	 * @return {@code true} if taxNumber is valid, {@code false} otherwise.
	 */
	@Override
	public boolean isValid(String taxNumber) {
		// Null or empty input counts as valid; otherwise validate must pass before the checksum
		// runs.
		return taxNumber == null || taxNumber.length() <= 0 || validate(taxNumber) && isChecksumOk(taxNumber);
	}

	@Override
	protected String getCountryPrefix() {
		return "si";
	}

	protected boolean isChecksumOk(String taxNumber) {
		taxNumber = trimPrefix(taxNumber);
		boolean ret = false;
		
		for (int i = 0; i < taxNumber.length(); i++) {
			if (!Character.isDigit(taxNumber.charAt(i))) { 
				return false;
			}
		}
		
		int sum = 0;
		for (int i = 0; i < NUMBER_PART_LENGTH - 1; i++) {
			sum = sum + (NUMBER_PART_LENGTH - i) * (taxNumber.charAt(i) - '0');
		}

		// With digits 1234567 and weights 8 down to 2, the sum is 112 and the remainder is 2, so
		// the check digit must be 9; remainder 0 gives 11, which no digit matches.
		int checkDigit = sum % 11;
		if (checkDigit == 1) {
			checkDigit = 0;
		} else {
			checkDigit = 11 - checkDigit;
		}

		if (taxNumber.charAt(7) - '0' == checkDigit) {
			ret = true;
		}

		return ret;
	}

	@Override
	protected int getNumberLength() {
		return NUMBER_PART_LENGTH;
	}
}
