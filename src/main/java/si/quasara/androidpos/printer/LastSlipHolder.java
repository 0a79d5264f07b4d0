/*
 * Process-wide single holder for the most recent electronic payment slip and the internal
 * transaction id saved with it; reads and the paired write are synchronized on the instance.
 */
package si.quasara.androidpos.printer;

import si.quasara.androidpos.paymentplugins.ElectronicPaymentSlip;

public class LastSlipHolder {
	private static LastSlipHolder instance;
	private ElectronicPaymentSlip slip;
	private String internalTransactionId;

	private LastSlipHolder() {
		
	}
	
	public static LastSlipHolder getInstance() {
		if(instance == null) {
			instance = new LastSlipHolder();
		}
		return instance;
	}

	public synchronized ElectronicPaymentSlip getSlip() {
		return slip;
	}

	public synchronized String getInternalTransactionId() {
		return internalTransactionId;
	}

	/**
	 * Sets both values under one lock, so a synchronized reader never sees a slip paired with
	 * another transaction's id.
	 */
	public synchronized void setSlip(ElectronicPaymentSlip slip, String internalTransactionId) {
		this.slip = slip;
		this.internalTransactionId = internalTransactionId;
	}


	/**
	 * True once a non-null slip is stored; passing null to setSlip makes it false again.
	 */
	public synchronized boolean isSlipSet() {
		return this.slip != null;
	}

	
}
