/*
 * Plain mutable holder for the printer details that IMTPrinter.getPrinterInfo returns. Every field
 * has one getter and one setter, and nothing is validated, so any value, including a null string,
 * is stored as given.
 */
package mu.meituan.os.printer;

public class PrinterInfo {

    private String brandName;
    private String firmwareVersion;
    private String hardwareVersion;
    private int cutPaperTimes;
    private int paperType;
    private int printedLength;
    private String printerSerialNo;
    private int printerType;
    private boolean checkPrinterConnection;
    /**
     * The field is named isPrinterExist, but its accessors are isPrinterExist and setPrinterExist,
     * so bean-style tools see the property as printerExist.
     */
    private boolean isPrinterExist;
    /**
     * Starts at -10 rather than Java's default 0, so a status that was never set stays distinct
     * from 0. Every other numeric field starts at 0 and every string starts at null.
     */
    private int printerStatus = -10;

    public String getBrandName() {
        return this.brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getFirmwareVersion() {
        return this.firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getHardwareVersion() {
        return this.hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public int getCutPaperTimes() {
        return this.cutPaperTimes;
    }

    public void setCutPaperTimes(int cutPaperTimes) {
        this.cutPaperTimes = cutPaperTimes;
    }

    public int getPaperType() {
        return this.paperType;
    }

    public void setPaperType(int paperType) {
        this.paperType = paperType;
    }

    public int getPrintedLength() {
        return this.printedLength;
    }

    public void setPrintedLength(int printedLength) {
        this.printedLength = printedLength;
    }

    public String getPrinterSerialNo() {
        return this.printerSerialNo;
    }

    public void setPrinterSerialNo(String printerSerialNo) {
        this.printerSerialNo = printerSerialNo;
    }

    public int getPrinterType() {
        return this.printerType;
    }

    public void setPrinterType(int printerType) {
        this.printerType = printerType;
    }

    public boolean isCheckPrinterConnection() {
        return this.checkPrinterConnection;
    }

    /**
     * checkPrinterConnection is a separate flag from isPrinterExist, and nothing here ties the two
     * together.
     */
    public void setCheckPrinterConnection(boolean checkPrinterConnection) {
        this.checkPrinterConnection = checkPrinterConnection;
    }

    public boolean isPrinterExist() {
        return this.isPrinterExist;
    }

    public void setPrinterExist(boolean printerExist) {
        this.isPrinterExist = printerExist;
    }

    public int getPrinterStatus() {
        return this.printerStatus;
    }

    public void setPrinterStatus(int printerStatus) {
        this.printerStatus = printerStatus;
    }
}
