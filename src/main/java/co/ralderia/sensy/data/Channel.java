/*
 * Turns guide channel records into a parcelable channel model and answers display questions about
 * a channel: its remote code, whether it looks HD, which image URL to show, and whether it is a
 * favourite. Codes come from RemoteManager and favourite state from Backend.favoritesManager, so
 * both must be ready before the matching methods are called. Changing a favourite also reports the
 * resulting state through the SDK's analytics and posts a ChannelPreferenceChangedEvent on its
 * event bus. A static int-keyed weight table is shared by all instances and is filled lazily by
 * populateWeights. Instances are rebuilt across parcels by writeToParcel and the nested
 * Deserializer, which handle the same seven fields in the same order.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import co.ralderia.sensy.Backend;
import co.ralderia.sensy.Logger;
import co.ralderia.sensy.SensySDK;
import co.ralderia.sensy.api.data.EPGChannel;
import co.ralderia.sensy.events.ChannelPreferenceChangedEvent;
import co.ralderia.sensy.infrared.RemoteManager;

import java.util.ArrayList;
import java.util.Locale;

public class Channel implements Parcelable {
    private static final Logger LOGGER = new Logger(Channel.class.getName());

    static final String AD_BREAK_LABEL = "Ad Break";
    /**
     * Shared by every Channel and public, so any caller may read or change it, and it stays empty
     * until populateWeights runs. SparseArray.get returns null for a key that was never put, so
     * callers that unbox the result must handle missing keys.
     */
    public static final SparseArray<Integer> weights = new SparseArray<>();

    public int id;
    public String name;
    public String image;
    /**
     * Neither constructor nor the Deserializer sets it, so it stays null until other code assigns
     * it.
     */
    public Episode episode;
    public boolean showingAd;
    /**
     * Always null after the EPGChannel constructor; it only gets a value from a parcel or by
     * direct assignment.
     */
    public String adLastShown;
    public String genre, language;

    /**
     * Used by the Deserializer, which then fills each field from the parcel; fields it leaves
     * unset keep the defaults 0, false and null.
     */
    public Channel() {}

    /**
     * Copies the guide record field by field and resets adLastShown to null; episode is not taken
     * from it. A null channelObject throws NullPointerException on the first read.
     */
    public Channel(EPGChannel channelObject) {
        this.id = channelObject.id;
        this.name = channelObject.name;
        this.image = channelObject.image;
        this.showingAd = channelObject.showingAd;
        this.adLastShown = null;
        this.genre = channelObject.genre;
        this.language = channelObject.language;
    }

    /**
     * Builds one Channel per guide record in input order, so the result has the same size; an
     * empty list gives an empty list and a null list throws NullPointerException from the loop.
     */
    public static ArrayList<Channel> fromEPGChannels(ArrayList<EPGChannel> epgChannels) {
        ArrayList<Channel> channels = new ArrayList<>();
        for (EPGChannel epgChannel : epgChannels) {
            channels.add(new Channel(epgChannel));
        }
        return channels;
    }

    public String getCode() {
        // Looks the code up on every call and keeps nothing on the Channel, so the result follows
        // RemoteManager's current mapping for this id.
        return RemoteManager.getChannelCode(id);
    }

    public boolean isHD() {
        // A null name counts as not HD rather than throwing.
        if (name == null) {
            return false;
        }

        // Matches the lowercased name against " hd" including its leading space, so "Sports HD"
        // and "Sports HD+" are HD, while "HDNews" is not because its "hd" has no space before it.
        return name.toLowerCase().contains(" hd");
    }

    /**
     * Returns the stored image only for the co.ralderia.appsense package off a TV platform. In
     * every other case the image field is ignored and the URL is built from the id.
     */
    public String getImage() {
        // The null check comes first so equals is never called on a null package name; a null
        // package name falls through to the built URL.
        if (SensySDK.packageName != null && SensySDK.packageName.equals("co.ralderia.appsense") && !SensySDK.getIsTVPlatform()) {
            return image;
        } else {
            // Formats the id with %d into a path under STATIC_ROOT, so id 42 gives STATIC_ROOT
            // followed by "/channels-sized/42.jpg".
            return String.format(
                    Locale.getDefault(),
                    SensySDK.STATIC_ROOT + "/channels-sized/%d.jpg",
                    this.id);
        }
    }

    public boolean isFavourite() {
        // Asks the favourites manager on each call; nothing about favourite state is stored on the
        // Channel.
        return Backend.favoritesManager.isFavoriteChannel(id);
    }

    /**
     * The stored state is flipped only when it differs from the requested state.
     */
    public void setFavourite(boolean isFavourite, String eventCategory, int durationMillis) {
        if (isFavourite() != isFavourite) {
            Backend.favoritesManager.toggleFavoriteChannel(id);
        }
        // The label and the posted event both read isFavourite() again after the possible toggle,
        // so they report the manager's resulting state, and both are sent even when no toggle
        // happened. durationMillis is handed to sendEvent unchanged.
        SensySDK.getAnalytics().sendEvent(eventCategory, isFavourite() ? "ChannelFav" : "ChannelUnFav", name, durationMillis);
        // Posted after the analytics call and carries the channel name with the state read back
        // from the favourites manager.
        SensySDK.getEventBus().post(new ChannelPreferenceChangedEvent(name, isFavourite()));
    }

    /**
     * Uses the same lookup as getCode: name "News" with code "105" gives "News • 105", and a null
     * code gives just the name.
     */
    public String getNameWithCode() {
        String code = RemoteManager.getChannelCode(id);
        return code != null ? name + " • " + code : name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel values carry no names, so this write order must match the read order in
        // createFromParcel exactly; a new field has to be added at the same position in both.
        dest.writeInt(id);
        dest.writeString(name);
        // Writes the result of getImage rather than the image field, so the restored Channel's
        // image field holds whichever value getImage chose on the writing side.
        dest.writeString(getImage());
        dest.writeString(adLastShown);
        // The boolean goes out as 1 or 0 because Parcel is written with plain ints here.
        dest.writeInt(showingAd ? 1 : 0);
        dest.writeString(genre);
        dest.writeString(language);
    }

    /**
     * Android finds this public static CREATOR field by name when it rebuilds Channel objects from
     * a parcel.
     */
    public static final Deserializer CREATOR = new Deserializer();
    public static class Deserializer implements Creator<Channel> {

        @Override
        public Channel createFromParcel(Parcel source) {
            // Starts from the empty constructor, so every field the parcel does not carry keeps
            // its default.
            Channel channel = new Channel();

            channel.id = source.readInt();
            channel.name = source.readString();
            // Receives the value getImage produced when writing, which may be the built URL rather
            // than the original image field.
            channel.image = source.readString();
            channel.adLastShown = source.readString();
            // Any value other than 1 reads back as false.
            channel.showingAd = source.readInt() == 1;
            channel.genre = source.readString();
            // This is the last value for a Channel; reading further would consume whatever the
            // parcel holds next, such as ChannelEvent's start time when a Channel is nested inside
            // one.
            channel.language = source.readString();

            return channel;
        }

        @Override
        public Channel[] newArray(int size) {
            // Returns an array of nulls of the requested size, which Parcel fills when it reads
            // typed arrays.
            return new Channel[size];
        }
    }

    public static void populateWeights() {
        // Weights are filled only once; later calls do nothing.
        if (weights.size() > 0) {
            return;
        }

        // The keys are put in strictly ascending order, so each put lands at the end of
        // SparseArray's sorted key array instead of shifting earlier entries, and no key is put
        // twice. Some keys map to 0; get returns that 0 as a stored value, unlike an absent key,
        // which yields null.
        weights.put(2, 1);
        weights.put(3, 40);
        weights.put(4, 19);
        weights.put(6, 23);
        weights.put(8, 58);
        weights.put(10, 10);
        weights.put(12, 9);
        weights.put(14, 23);
        weights.put(15, 10);
        weights.put(16, 42);
        weights.put(19, 26);
        weights.put(21, 36);
        weights.put(22, 23);
        weights.put(23, 24);
        weights.put(24, 27);
        weights.put(27, 42);
        weights.put(28, 34);
        weights.put(29, 37);
        weights.put(30, 24);
        weights.put(36, 50);
        weights.put(37, 0);
        weights.put(38, 43);
        weights.put(41, 49);
        weights.put(43, 44);
        weights.put(44, 7);
        weights.put(46, 6);
        weights.put(47, 35);
        weights.put(50, 41);
        weights.put(53, 39);
        weights.put(54, 61);
        weights.put(55, 33);
        weights.put(57, 39);
        weights.put(58, 31);
        weights.put(60, 46);
        weights.put(61, 42);
        weights.put(62, 37);
        weights.put(64, 9);
        weights.put(66, 50);
        weights.put(68, 31);
        weights.put(69, 31);
        weights.put(70, 11);
        weights.put(71, 28);
        weights.put(72, 42);
        weights.put(73, 39);
        weights.put(80, 22);
        weights.put(86, 28);
        weights.put(87, 26);
        weights.put(88, 38);
        weights.put(89, 15);
        weights.put(90, 8);
        weights.put(92, 22);
        weights.put(94, 38);
        weights.put(95, 18);
        weights.put(96, 36);
        weights.put(98, 17);
        weights.put(99, 11);
        weights.put(100, 21);
        weights.put(101, 1);
        weights.put(103, 3);
        weights.put(104, 42);
        weights.put(108, 47);
        weights.put(110, 45);
        weights.put(111, 46);
        weights.put(114, 36);
        weights.put(115, 3);
        weights.put(116, 48);
        weights.put(120, 11);
        weights.put(121, 6);
        weights.put(123, 7);
        weights.put(124, 8);
        weights.put(125, 1);
        weights.put(126, 12);
        weights.put(132, 26);
        weights.put(133, 16);
        weights.put(135, 9);
        weights.put(136, 6);
        weights.put(137, 9);
        weights.put(138, 18);
        weights.put(139, 1);
        weights.put(140, 7);
        weights.put(142, 40);
        weights.put(143, 11);
        weights.put(144, 14);
        weights.put(145, 17);
        weights.put(146, 14);
        weights.put(147, 21);
        weights.put(149, 6);
        weights.put(150, 45);
        weights.put(151, 7);
        weights.put(155, 13);
        weights.put(157, 38);
        weights.put(158, 20);
        weights.put(159, 49);
        weights.put(160, 6);
        weights.put(162, 53);
        weights.put(163, 29);
        weights.put(167, 29);
        weights.put(168, 15);
        weights.put(169, 33);
        weights.put(170, 51);
        weights.put(172, 34);
        weights.put(173, 28);
        weights.put(174, 35);
        weights.put(176, 28);
        weights.put(177, 27);
        weights.put(178, 30);
        weights.put(180, 1);
        weights.put(181, 33);
        weights.put(182, 53);
        weights.put(185, 49);
        weights.put(186, 14);
        weights.put(188, 30);
        weights.put(191, 7);
        weights.put(192, 3);
        weights.put(195, 13);
        weights.put(196, 32);
        weights.put(199, 0);
        weights.put(200, 24);
        weights.put(204, 25);
        weights.put(205, 26);
        weights.put(210, 61);
        weights.put(212, 49);
        weights.put(213, 43);
        weights.put(214, 58);
        weights.put(219, 58);
        weights.put(220, 28);
        weights.put(222, 49);
        weights.put(224, 28);
        weights.put(225, 62);
        weights.put(226, 29);
        weights.put(227, 34);
        weights.put(228, 48);
        weights.put(229, 45);
        weights.put(230, 52);
        weights.put(231, 24);
        weights.put(232, 54);
        weights.put(233, 30);
        weights.put(234, 41);
        weights.put(235, 23);
        weights.put(236, 13);
        weights.put(237, 15);
        weights.put(238, 10);
        weights.put(239, 23);
        weights.put(240, 1);
        weights.put(241, 21);
        weights.put(242, 16);
        weights.put(245, 42);
        weights.put(246, 41);
        weights.put(248, 22);
        weights.put(249, 53);
        weights.put(250, 29);
        weights.put(251, 40);
        weights.put(252, 36);
        weights.put(253, 0);
        weights.put(254, 17);
        weights.put(255, 20);
        weights.put(256, 18);
        weights.put(257, 8);
        weights.put(258, 14);
        weights.put(259, 8);
        weights.put(260, 8);
        weights.put(261, 48);
        weights.put(262, 48);
        weights.put(264, 7);
        weights.put(265, 36);
        weights.put(266, 26);
        weights.put(268, 36);
        weights.put(270, 18);
        weights.put(273, 37);
        weights.put(274, 34);
        weights.put(275, 44);
        weights.put(276, 35);
        weights.put(277, 58);
        weights.put(278, 42);
        weights.put(279, 25);
        weights.put(281, 36);
        weights.put(282, 49);
        weights.put(289, 39);
        weights.put(290, 27);
        weights.put(291, 28);
        weights.put(293, 60);
        weights.put(294, 25);
        weights.put(297, 40);
        weights.put(298, 38);
        weights.put(426, 44);
        weights.put(429, 3);
        weights.put(430, 56);
        weights.put(436, 16);
        weights.put(437, 12);
        weights.put(441, 29);
        weights.put(445, 30);
        weights.put(446, 38);
        weights.put(447, 35);
        weights.put(448, 36);
        weights.put(449, 37);
        weights.put(450, 38);
        weights.put(451, 1);
        weights.put(452, 40);
        weights.put(453, 59);
        weights.put(454, 31);
        weights.put(456, 26);
        weights.put(457, 19);
        weights.put(460, 34);
        weights.put(465, 9);
        weights.put(466, 6);
        weights.put(467, 8);
        weights.put(479, 10);
        weights.put(480, 9);
        weights.put(485, 17);
        weights.put(486, 14);
        weights.put(488, 15);
        weights.put(489, 59);
        weights.put(490, 14);
        weights.put(492, 14);
        weights.put(494, 18);
        weights.put(496, 6);
        weights.put(497, 21);
        weights.put(502, 10);
        weights.put(503, 0);
        weights.put(511, 13);
        weights.put(514, 16);
        weights.put(515, 17);
        weights.put(516, 48);
        weights.put(517, 25);
        weights.put(518, 26);
        weights.put(520, 20);
        weights.put(523, 11);
        weights.put(534, 0);
        weights.put(535, 0);
        weights.put(537, 19);
        weights.put(539, 22);
        weights.put(542, 12);
        weights.put(544, 7);
        weights.put(549, 20);
        weights.put(550, 24);
        weights.put(551, 17);
        weights.put(552, 20);
        weights.put(553, 14);
        weights.put(554, 20);
        weights.put(555, 12);
        weights.put(558, 36);
        weights.put(559, 15);
        weights.put(560, 31);
        weights.put(561, 30);
        weights.put(566, 5);
        weights.put(567, 46);
        weights.put(568, 48);
        weights.put(570, 51);
        weights.put(571, 43);
        weights.put(572, 28);
        weights.put(576, 29);
        weights.put(577, 27);
        weights.put(579, 22);
        weights.put(585, 37);
        weights.put(591, 2);
        weights.put(593, 36);
        weights.put(594, 6);
        weights.put(598, 34);
        weights.put(599, 35);
        weights.put(606, 14);
        weights.put(617, 8);
        weights.put(618, 8);
        weights.put(620, 4);
        weights.put(621, 0);
        weights.put(622, 5);
        weights.put(623, 10);
        weights.put(625, 3);
        weights.put(628, 57);
        weights.put(630, 47);
        weights.put(631, 13);
        weights.put(632, 47);
        weights.put(633, 20);
        weights.put(639, 7);
        weights.put(644, 1);
        weights.put(650, 4);
        weights.put(654, 30);
        weights.put(658, 34);
        weights.put(660, 34);
        weights.put(662, 34);
        weights.put(663, 36);
        weights.put(665, 33);
        weights.put(667, 34);
        weights.put(669, 3);
        weights.put(671, 20);
        weights.put(674, 11);
        weights.put(675, 21);
        weights.put(683, 0);
        weights.put(686, 0);
        weights.put(687, 0);
        weights.put(688, 35);
        weights.put(690, 20);
        weights.put(691, 6);
        weights.put(692, 18);
        weights.put(695, 15);
        weights.put(704, 2);
        weights.put(707, 30);
        weights.put(712, 1);
        weights.put(714, 3);
        weights.put(719, 23);
        weights.put(731, 0);
        weights.put(732, 6);
        weights.put(734, 5);
        weights.put(740, 0);
        weights.put(741, 3);
        weights.put(742, 17);
        weights.put(743, 1);
        weights.put(749, 20);
        weights.put(750, 24);
        weights.put(753, 2);
        weights.put(754, 0);
        weights.put(758, 0);
        weights.put(762, 6);
        weights.put(763, 10);
        weights.put(764, 29);
        weights.put(765, 14);
        weights.put(766, 18);
        weights.put(767, 10);
        weights.put(772, 2);
        weights.put(778, 28);
        weights.put(781, 9);
        weights.put(782, 4);
        weights.put(783, 37);
        weights.put(796, 4);
        weights.put(797, 44);
        weights.put(800, 7);
        weights.put(808, 48);
        weights.put(809, 40);
        weights.put(810, 31);
        weights.put(822, 2);
        weights.put(825, 3);
        weights.put(836, 15);
        weights.put(848, 3);
        weights.put(868, 2);
        weights.put(872, 0);
        weights.put(873, 0);
        weights.put(877, 15);
        weights.put(884, 8);
        weights.put(895, 6);
        weights.put(896, 0);
        weights.put(922, 0);
        weights.put(946, 10);
        weights.put(987, 9);
        weights.put(1039, 0);
        weights.put(1088, 21);
        weights.put(1089, 31);
        weights.put(1090, 31);
        weights.put(1091, 23);
        weights.put(1092, 26);
        weights.put(1093, 7);
        weights.put(1095, 25);
        weights.put(1096, 4);
        weights.put(1114, 13);
        weights.put(1119, 15);
        weights.put(1146, 31);
        weights.put(1151, 23);
        weights.put(1169, 15);
        weights.put(1176, 30);
        weights.put(1179, 13);
        weights.put(1182, 30);
        weights.put(1183, 20);
        weights.put(1187, 30);
        weights.put(1189, 27);
        weights.put(1203, 18);
        weights.put(1204, 10);
        weights.put(1211, 9);
        weights.put(1250, 32);
        weights.put(1263, 7);
        weights.put(1269, 22);
        weights.put(1272, 16);
        weights.put(1300, 36);
        weights.put(1308, 21);
        weights.put(1311, 15);
        weights.put(1321, 37);
        weights.put(1333, 16);
        weights.put(1380, 4);
        weights.put(1381, 25);
        weights.put(1529, 7);
        weights.put(1531, 0);
        weights.put(1541, 17);
        weights.put(1542, 14);
        weights.put(1611, 0);
        weights.put(1617, 0);
        weights.put(1623, 3);
        weights.put(1624, 11);
        weights.put(1630, 0);
        weights.put(1632, 0);
        weights.put(1635, 10);
        weights.put(1660, 3);
        weights.put(1671, 0);
        weights.put(1675, 10);
        weights.put(1676, 4);
        weights.put(6709, 23);
        weights.put(6710, 5);
        weights.put(6711, 7);
        weights.put(6712, 0);
        weights.put(6713, 0);
        weights.put(7419, 17);
        weights.put(7433, 7);
    }
}
