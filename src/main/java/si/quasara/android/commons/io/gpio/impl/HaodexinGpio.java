/*
 * Adapts the GpioDevice interface to the HdxUtil library; only printer activation and deactivation
 * make library calls, while every other method is a no-op or returns false or an empty array.
 */
package si.quasara.android.commons.io.gpio.impl;

import hdx.HdxUtil;

import si.quasara.android.commons.io.gpio.GpioDevice;

public class HaodexinGpio implements GpioDevice {

    @Override
    public synchronized boolean activatePrinter() {
        // The serial function is switched before power is applied, and the method returns false
        // even after both calls.
        HdxUtil.SwitchSerialFunction(0);
        HdxUtil.SetPrinterPower(1);
        return false;
    }

    @Override
    public synchronized boolean deactivatePrinter() {
        HdxUtil.SetPrinterPower(0);
        return false;
    }

    @Override
    public synchronized boolean convertPrinter() {
        return false;
    }

    @Override
    public byte[] getPrinterStatusCommand() {
        return new byte[0];
    }

    @Override
    public boolean checkPrinterStatusResult(byte[] result) {
        return false;
    }

    @Override
    public synchronized boolean isPrinterActive() {
        return false;
    }

    @Override
    public synchronized void showOnCustomerDisplay(String text) {
    }

    @Override
    public synchronized void openCashBox() {
    }

}
