package si.quasara.androidpos;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import si.quasara.androidpos.data.PaymentMethod;

/**
 * Singleton provider of the cash payment method. The cash payment method is looked up upon the {@link #init()} method call and then
 * kept as a cached value.
 */
public class CashPaymentMethodProvider {

	private static CashPaymentMethodProvider instance;
	
	private static Set<String> cashPaymentMethodNames;
	
	private PaymentMethod cashPaymentMethod;
	
	/*
	 * Static initialisation.
	 */
	static {
		// Entries must be upper case, because names are upper-cased before lookup.
		cashPaymentMethodNames = new HashSet<String>();
		cashPaymentMethodNames.add("GOTOVINA");
		cashPaymentMethodNames.add("BAR");
		cashPaymentMethodNames.add("CASH");
	}
	
	
	public static CashPaymentMethodProvider getInstance() {
		if (instance == null) {
			instance = new CashPaymentMethodProvider();
		}
		
		return instance;
	}
	
	private CashPaymentMethodProvider() {
	}
	
	
	/**
	 * getCashPaymentMethod() returns null until this runs. The result is cached, so later changes
	 * need another init().
	 */
	public void init() {
		cashPaymentMethod = initCashPaymentMethod();
	}
	
	public boolean hasCashPaymentMethod() {
		return cashPaymentMethod != null;
	}
	
	public PaymentMethod getCashPaymentMethod() {
		return cashPaymentMethod;
	}
	
	/**
	 * Prefers the first active method whose upper-cased name is listed. Otherwise it takes the
	 * first method, active or not. Null only when there are none.
	 */
	private PaymentMethod initCashPaymentMethod() {
		List<PaymentMethod> paymentMethods = PosApplication
				.getInstance()
				.getTransientStorageManager()
				.getPaymentMethodEntityManager()
				.findAll();
		
		// Try to find an active cash payment method.
		for (PaymentMethod pm : paymentMethods) {
			String name = pm.getName().toUpperCase();
			
			if (pm.isActive() && cashPaymentMethodNames.contains(name)) {
				return pm;
			}
		}
		
		// Fall back to the first payment method, if there is one.
		return paymentMethods.isEmpty() ? null : paymentMethods.get(0);
	}
}
