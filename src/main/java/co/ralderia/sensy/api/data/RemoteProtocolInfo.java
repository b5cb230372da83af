package co.ralderia.sensy.api.data;

import com.google.a.a.c_2;

/**
 * Protocol record. ACRemote builds a ProtocolInfo from each entry of its key protocol map.
 */
public class RemoteProtocolInfo {

    public int id;
    @c_2(a = "irp_notation")
    public String irpNotation;
    public String title;
    public String program;
}
