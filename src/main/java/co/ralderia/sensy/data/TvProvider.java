/*
 * Builds a provider from ProviderInfo: copies the provider's scalar fields, splits its remote ids
 * and converts each EPGChannel into a Channel. Every converted channel goes into the channels
 * list. Those with a non-empty code are also indexed both ways: code to Channel in channelsMap and
 * channel id to code in channelCodes. Lookups and the prefix search read those maps, and
 * parcelling stores channelsMap as positions into channels so the rebuilt map points at the
 * rebuilt list's objects.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;

import co.ralderia.sensy.api.data.EPGChannel;
import co.ralderia.sensy.api.data.ProviderInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parcelable TV provider with its channels. The channels list and the code lookup maps are
 * parcelled.
 */
public class TvProvider implements Parcelable {
    public int id;
    public String title;
    public String slug;
    public TVProviderBrand brand;
    /**
     * Comma-separated remote ids. The constructor splits it into all_remotes and takes the first
     * part as active_remote, e.g. "a,b" gives ["a","b"] and "a".
     */
    public String remote_ids;
    public String all_remotes[];
    public String active_remote;
    public String region;
    public String state;

    public HashMap<Integer, String> channelCodes;
    public HashMap<String, Channel> channelsMap = new HashMap<>();
    /**
     * Holds every converted channel, including those without a code, which appear in neither map.
     */
    public List<Channel> channels = new ArrayList<>();

    public TvProvider() {
        channelCodes = new HashMap<>();
    }

    public TvProvider(ProviderInfo providerInfo) {
        channelCodes = new HashMap<>();

        this.id = providerInfo.tvProvider.id;
        this.slug = providerInfo.tvProvider.slug;
        this.title = providerInfo.tvProvider.title;
        this.remote_ids = providerInfo.tvProvider.remote_ids;
        // When remote_ids is null, all_remotes and active_remote stay null.
        if(this.remote_ids != null) {
            this.all_remotes = this.remote_ids.split(",");
            this.active_remote = this.all_remotes[0];
        }
        this.region = providerInfo.tvProvider.region;
        this.state = providerInfo.tvProvider.state;
        if(providerInfo.tvProvider.brand != null)
            this.brand = new TVProviderBrand(providerInfo.tvProvider.brand);

        for(Map.Entry<String, EPGChannel> epgChannelEntry : providerInfo.channels.entrySet()) {
            EPGChannel epgChannel = epgChannelEntry.getValue();
            Channel channel = new Channel(epgChannel);
            channels.add(channel);
            String channelCode = epgChannelEntry.getKey();
            if(channelCode != null && !channelCode.isEmpty()) {
                // If two channels share an id, only the later code is kept here. Codes cannot
                // repeat because they come from map keys.
                channelCodes.put(channel.id, channelCode);
                channelsMap.put(channelCode, channel);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Channel getChannel(String channelCode) {
        return channelsMap.get(channelCode);
    }

    public String getChannelCode(int channelId) {
        return channelCodes.get(channelId);
    }

    /**
     * Returns the live code-to-Channel map, not a copy, so any change a caller makes also changes
     * what getChannel and getChannels see.
     */
    public HashMap<String, Channel> getChannelCodes() {
        return channelsMap;
    }

    public boolean isDth() {
        if(brand == null)
            return false;
        return brand.isDth;
    }

    /**
     * Scans all codes and keeps those that start with the prefix, e.g. prefix "1" matches "10" and
     * "101" but not "21". A null prefix yields an empty list, and the result order follows HashMap
     * iteration, so it is not fixed.
     */
    public ArrayList<Channel> getChannels(String channelCodePrefix) {
        ArrayList<Channel> retval = new ArrayList<>();

        for(Map.Entry<String, Channel> channelEntry : channelsMap.entrySet()) {
            String channelCode = channelEntry.getKey();
            if(channelCodePrefix != null && channelCode!= null && channelCode.startsWith(channelCodePrefix))
                retval.add(channelEntry.getValue());
        }

        return retval;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // channelCodes is written as is. channelsMap is written as codes with indexes into channels.
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(slug);
        dest.writeString(remote_ids);
        dest.writeStringArray(all_remotes);
        dest.writeString(active_remote);
        dest.writeString(region);
        dest.writeString(state);
        // brand may be null; writeParcelable then writes a null marker that readParcelable turns
        // back into null.
        dest.writeParcelable(brand, 0);
        dest.writeTypedList(channels);
        dest.writeMap(channelCodes);
        dest.writeInt(channelsMap.size());
        for(Map.Entry<String, Channel> channelEntry : channelsMap.entrySet()) {
            dest.writeString(channelEntry.getKey());
            // indexOf gives the Channel's position in channels, or -1 when it is not there; each
            // lookup walks the whole list.
            dest.writeInt(channels.indexOf(channelEntry.getValue()));
        }
    }

    public static final Deserializer CREATOR = new Deserializer();
    public static class Deserializer implements Creator<TvProvider> {
        @Override
        public TvProvider createFromParcel(Parcel source) {
            TvProvider provider = new TvProvider();
            // Reads in exactly the order writeToParcel wrote.
            provider.id = source.readInt();
            provider.title = source.readString();
            provider.slug = source.readString();
            provider.remote_ids = source.readString();
            provider.all_remotes = source.createStringArray();
            provider.active_remote = source.readString();
            provider.region = source.readString();
            provider.state = source.readString();
            provider.brand = (TVProviderBrand) source.readParcelable(TVProviderBrand.class.getClassLoader());
            source.readTypedList(provider.channels, Channel.CREATOR);
            source.readMap(provider.channelCodes, Integer.class.getClassLoader());
            int mapSize = source.readInt();
            for(int i = 0; i < mapSize; i++) {
                String channelCode = source.readString();
                int index = source.readInt();
                // Positions outside channels, such as -1 from indexOf, are skipped, so that code
                // is left out of the rebuilt map.
                if(index >= 0 && index < provider.channels.size())
                    provider.channelsMap.put(channelCode, provider.channels.get(index));
            }
            return provider;
        }

        @Override
        public TvProvider[] newArray(int size) {
            return new TvProvider[size];
        }
    }
}
