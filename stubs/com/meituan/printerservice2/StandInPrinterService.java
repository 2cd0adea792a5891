/*
 * Plain stand-in for the printer device behind the printer service (and, through
 * MTHardwareCenter, behind the hardware center): it prints by showing the bytes it gets as
 * "device <name>: ..." lines; the printed length counts those bytes and the cut count the paper
 * cuts (GS V) among them. As over binder, it gets a print callback as its binder and answers it
 * after the call has returned.
 */
package com.meituan.printerservice2;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

public class StandInPrinterService extends PrinterManager.Stub {
    private final String name;
    private int printedLength;
    private int cutPaperTimes;

    public StandInPrinterService(String name) {
        this.name = name;
    }

    public void record(String orderVoucherNo, byte[] data) {
        printedLength += data.length;
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            hex.append(String.format("%02X", data[i]));
            if (data[i] == 0x1D && i + 1 < data.length && data[i + 1] == 0x56) {
                cutPaperTimes++;
            }
        }
        System.out.println("device " + name + ": printed " + hex
                + (orderVoucherNo == null ? "" : " for order " + orderVoucherNo));
    }

    @Override
    public int print(byte[] data, PrintCallback callback) throws RemoteException {
        return printOrder(null, data, callback);
    }

    @Override
    public int printOrder(String orderVoucherNo, byte[] data, PrintCallback callback) throws RemoteException {
        record(orderVoucherNo, data);
        PrintCallback remote = PrintCallback.Stub.asInterface(callback.asBinder());
        answerLater(() -> remote.onSuccess());
        return 0;
    }

    /**
     * A print callback's answer, which may fail across binder.
     */
    public interface Answer {
        void send() throws RemoteException;
    }

    /**
     * Sends the answer once the print call has returned, as the printer finishes.
     */
    public static void answerLater(Answer answer) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                answer.send();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public boolean isPrinterExist() {
        return true;
    }

    @Override
    public boolean checkPrinterConnection() {
        return true;
    }

    @Override
    public int getPrinterType() {
        return 1;
    }

    @Override
    public int getPaperType() {
        return 80;
    }

    @Override
    public int getPrintedLength() {
        return printedLength;
    }

    @Override
    public int getCutPaperTimes() {
        return cutPaperTimes;
    }

    @Override
    public String getFirmwareVersion() {
        return "1.0.0";
    }

    @Override
    public String getHardwareVersion() {
        return "1.0";
    }

    @Override
    public String getBrandName() {
        return "Stand-in " + name;
    }

    @Override
    public String getPrinterSerialNo() {
        return "SN-" + name.replace(' ', '-');
    }

    @Override
    public int getPrinterStatus() {
        return 0;
    }
}
