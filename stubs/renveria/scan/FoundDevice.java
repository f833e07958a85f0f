// Stand-in for the breathalyzer maker's SDK (renveria.scan.FoundDevice): a breathalyzer the scanner found, as reported
// to the app's RenveriaListener.
package renveria.scan;

public class FoundDevice {

    public final String name;
    public final String address;

    public FoundDevice(String name, String address) {
        this.name = name;
        this.address = address;
    }
}
