package galbetia.matrix.activator;

/**
 * 设备的 Wi-Fi 模组类型。
 */
public enum DeviceType {
    ESP8266
}
