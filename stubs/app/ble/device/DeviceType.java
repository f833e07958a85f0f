// Stand-in for the breathalyzer maker's SDK (app.ble.device.DeviceType): the breathalyzer models the SDK tells apart.
package app.ble.device;

public enum DeviceType {
    RenbeTecDeviceType_VIO,
    RenbeTecDeviceType_C6,
    RenbeTecDeviceType_C8,
    RenbeTecDeviceType_UNKNOWN
}
