// Stand-in for the breathalyzer maker's SDK (sdk.model.DeviceUnit): the units a device can show its result in, in the
// order of the app's units list (UnitsActivity indexes values() by list position).
package sdk.model;

public enum DeviceUnit {
    BAC,
    MILLIGRAMS_PER_LITER,
    PERMILLE,
    PERMILLE_BY_MASS,
    MILLIGRAMS
}
