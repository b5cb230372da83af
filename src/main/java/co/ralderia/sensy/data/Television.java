/*
 * Mutable holder with no behaviour, grouping a TVManufacturer, TvInfo, ProviderInfo, the tvRemotes
 * and stbRemotes arrays and selectedRemote, which can be null because it is an Integer.
 */
package co.ralderia.sensy.data;

import co.ralderia.sensy.api.data.ProviderInfo;
import co.ralderia.sensy.api.data.RemoteControlData;
import co.ralderia.sensy.api.data.TVManufacturer;
import co.ralderia.sensy.api.data.TvInfo;

public class Television {
    public TVManufacturer tvManufacturer;
    public TvInfo tvInfo;
    public ProviderInfo providerInfo;
    public RemoteControlData tvRemotes[];
    public RemoteControlData stbRemotes[];
    public Integer selectedRemote;
}
