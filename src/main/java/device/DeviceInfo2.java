/*
 * Mutable holder for a device's product name, firmware version and serial number, with plain
 * accessors and no validation. Each field starts as null.
 */
package device;

public class DeviceInfo2 {
    private String productName; // 产品名称
    private String firmwareVersion; // 固件版本
    private String serialNumber; // 序列号

    public String getProductName() {
        return productName;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
