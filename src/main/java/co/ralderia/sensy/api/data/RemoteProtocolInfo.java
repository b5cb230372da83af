/*
 * Gson model of a protocol entry: id, title, program, and the IRP notation read from irp_notation.
 */
package co.ralderia.sensy.api.data;

import com.google.gson.annotations.SerializedName;

public class RemoteProtocolInfo {

    public int id;
    @SerializedName("irp_notation")
    public String irpNotation;
    public String title;
    public String program;
}
