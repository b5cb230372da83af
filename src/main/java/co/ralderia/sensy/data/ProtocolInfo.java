/*
 * Copies a remote protocol's id, title, IRP notation and program into an app-side object. Its
 * single constructor is package-private, so only code in this package can create one.
 */
package co.ralderia.sensy.data;

import co.ralderia.sensy.api.data.RemoteProtocolInfo;

public class ProtocolInfo {

    public int id;
    public String title;
    public String irpNotation;
    public String program;

    ProtocolInfo(RemoteProtocolInfo remoteProtocolInfo) {
        this.id = remoteProtocolInfo.id;
        this.title = remoteProtocolInfo.title;
        this.irpNotation = remoteProtocolInfo.irpNotation;
        this.program = remoteProtocolInfo.program;
    }
}
