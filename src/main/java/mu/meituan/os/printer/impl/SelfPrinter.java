/*
 * Drives a printer exposed by a separate service process over Android binder IPC. init binds to
 * that service asynchronously, and the ServiceConnection stores the resulting PrinterManager proxy
 * in mPrinterService, clearing it when the link drops. Every other method reads that field. If the
 * field is null, or the remote call throws RemoteException, the method logs the stack trace and
 * falls back to a fixed default instead of failing. Callers must therefore wait for onConnected
 * before printing or querying, or they get the defaults.
 */
package mu.meituan.os.printer.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.meituan.printerservice2.PrinterManager;

import mu.meituan.os.printer.IMTPrinter;
import mu.meituan.os.printer.PrinterInfo;
import mu.meituan.os.printer.callback.InitCallback;
import mu.meituan.os.printer.callback.PrintCallback;

public class SelfPrinter implements IMTPrinter {

    /**
     * Proxy to the bound printer service. It is null before the first connection and after a
     * disconnect, which is the state every method tests first.
     */
    private PrinterManager mPrinterService;

    /**
     * The context that init bound the service with and its connection, which release unbinds.
     */
    private Context mContext;
    private ServiceConnection mConnection;

    @Override
    public void init(Context context, final InitCallback initCallback) {
        Intent mServiceIntent = new Intent();
        // Action and package together make the intent explicit, because Android 5.0 and later
        // reject implicit intents in bindService.
        mServiceIntent.setAction("com.meituan.printerservice2.PRINTER");
        mServiceIntent.setPackage("com.meituan.printerservice2");
        final ServiceConnection mPrinterConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // asInterface turns the raw binder into a callable PrinterManager proxy. If the
                // service restarts, Android calls this again and the field is refreshed.
                mPrinterService = PrinterManager.Stub.asInterface(service);
                if (initCallback != null) {
                    initCallback.onConnected();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing the field makes later calls return defaults instead of reaching a dead
                // binder.
                mPrinterService = null;
                if (initCallback != null) {
                    initCallback.onDisconnected();
                }
            }
        };

        // BIND_AUTO_CREATE starts the service if it is not running. The call returns immediately,
        // and mPrinterService stays null until onServiceConnected runs, so a print issued straight
        // after init returns 404.
        context.bindService(mServiceIntent, mPrinterConnection, Context.BIND_AUTO_CREATE);
        mContext = context;
        mConnection = mPrinterConnection;
    }

    @Override
    public void release() {
        // Later calls see the unbound state, so print returns 404 again.
        if (mContext != null) {
            mContext.unbindService(mConnection);
            mContext = null;
        }
        mPrinterService = null;
    }

    @Override
    public int print(byte[] task, final PrintCallback callback) {
        try {
            if (mPrinterService != null) {
                // The service reports the outcome asynchronously through this adapter, which
                // relays it unchanged. callback must be non-null because it is dereferenced
                // without a check.
                mPrinterService.print(task, new com.meituan.printerservice2.PrintCallback.Stub() {
                    @Override
                    public void onSuccess() throws RemoteException {
                        callback.onSuccess();
                    }

                    @Override
                    public void onFailure(int errorId, String errorMsg) throws RemoteException {
                        callback.onFailure(errorId,errorMsg);
                    }

                    @Override
                    public IBinder asBinder() {
                        return this;
                    }
                });

                // 0 only means the job was handed to the service; success or failure arrives later
                // through callback.
                return 0;
            } else {
                // When the service is not bound yet or has disconnected, no job is sent and
                // callback is never called.
                return 404;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // Reached only when the remote call threw, and callback is not called in that case either.
        return 400;
    }

    @Override
    public int printOrder(String orderInfo, byte[] task, PrintCallback callback) {
        try {
            if (mPrinterService != null) {
                // Same flow as print, except the order text travels with the task bytes to the
                // service's printOrder. The return codes 0, 404 and 400 mean the same here.
                mPrinterService.printOrder(orderInfo, task, new com.meituan.printerservice2.PrintCallback.Stub() {
                    @Override
                    public void onSuccess() throws RemoteException {
                        callback.onSuccess();
                    }

                    @Override
                    public void onFailure(int errorId, String errorMsg) throws RemoteException {
                        callback.onFailure(errorId,errorMsg);
                    }

                    @Override
                    public IBinder asBinder() {
                        return this;
                    }
                });

                return 0;
            } else {
                return 404;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return 400;
    }

    @Override
    public boolean isSupported() {
        try {
            if (mPrinterService != null) {
                // Unbound and remote failure both yield false, so callers cannot tell a missing
                // printer from a missing service.
                return mPrinterService.isPrinterExist();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean isConnected() {
        try {
            if (mPrinterService != null) {
                return mPrinterService.checkPrinterConnection();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public int getConnectionType() {
        try {
            if (mPrinterService != null) {
                // Integer getters fall back to -1 in both the unbound case and the failure case.
                return mPrinterService.getPrinterType();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int getPaperType() {
        try {
            if (mPrinterService != null) {
                return mPrinterService.getPaperType();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int getPrintedLength() {
        try {
            if (mPrinterService != null) {
                return mPrinterService.getPrintedLength();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int getCutPaperTimes() {
        try {
            if (mPrinterService != null) {
                return mPrinterService.getCutPaperTimes();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public String getFirmwareVersion() {
        try {
            if (mPrinterService != null) {
                // String getters fall back to an empty string rather than null.
                return mPrinterService.getFirmwareVersion();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public String getHardwareVersion() {
        try {
            if (mPrinterService != null) {
                return mPrinterService.getHardwareVersion();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public String getBrandName() {
        try {
            if (mPrinterService != null) {
                return mPrinterService.getBrandName();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public String getPrinterSerialNo() {
        try {
            if (mPrinterService != null) {
                return mPrinterService.getPrinterSerialNo();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public int getPrinterStatus() {
        try {
            if (mPrinterService != null) {
                return mPrinterService.getPrinterStatus();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Status uses -10 as its fallback rather than -1.
        return -10;
    }

    @Override
    public PrinterInfo getPrinterInfo() {
        // A PrinterInfo is returned even when unbound, so the result is never null. Fields are
        // queried one by one, and if a call throws midway, the fields already set are kept while
        // the rest stay at PrinterInfo's defaults.
        PrinterInfo printerInfo = new PrinterInfo();
        try {
            if (mPrinterService != null) {
                printerInfo.setBrandName(mPrinterService.getBrandName());
                printerInfo.setFirmwareVersion(mPrinterService.getFirmwareVersion());
                printerInfo.setHardwareVersion(mPrinterService.getHardwareVersion());
                printerInfo.setCutPaperTimes(mPrinterService.getCutPaperTimes());
                printerInfo.setPaperType(mPrinterService.getPaperType());
                printerInfo.setPrintedLength(mPrinterService.getPrintedLength());
                printerInfo.setPrinterSerialNo(mPrinterService.getPrinterSerialNo());
                printerInfo.setPrinterType(mPrinterService.getPrinterType());
                printerInfo.setCheckPrinterConnection(mPrinterService.checkPrinterConnection());
                printerInfo.setPrinterExist(mPrinterService.isPrinterExist());
                printerInfo.setPrinterStatus(mPrinterService.getPrinterStatus());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return printerInfo;
    }
}
