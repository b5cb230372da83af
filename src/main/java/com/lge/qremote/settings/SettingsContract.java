package com.lge.qremote.settings;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.ArrayList;

/**
 * The class defines the contract of the settings storing information.<br/>
 * It defines the different tables and their columns.
 * 
 */
public final class SettingsContract {
    /**
     * TAG.
     */
    protected static final String TAG = "QRemoteSettingsContract";

    /**
     * The authority for accessing the settings storage.
     */
    public static final String AUTHORITY = "com.lge.qremote.settings.provider";

    /**
     * The default uri used to access the settings storage.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/");
    
    /**
     * The defined table with a set of columns which are related to the preferences.
     */
    public interface PreferencesColumns extends BaseColumns {
        /**
         * The table name.
         */
        public static final String TABLE_NAME = "tblPreferences";
        /**
         * The content uri for the preferences table.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
        /**
         * The name of the preference parameter.
         */
        public static final String NAME = "name";
        /**
         * The value of the preference parameter.
         */
        public static final String VALUE = "value";
    }
    
    /**
     * The defined table with a set of columns which are related to the devices.
     */
    public interface DevicesColumns extends BaseColumns {
        /**
         * The content uri for the devices table.<br/>
         * That means that the devices are selected regardless of the group they are connected to.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + DevicesColumns.TABLE_NAME);
        /**
         * The content uri for the devices table no connected to a group.
         */
        public static final Uri CONTENT_URI_NO_ROOM = Uri.parse("content://" + AUTHORITY + "/" + DevicesColumns.TABLE_NAME + "/NoRoom");
        /**
         * The table name.
         */
        public static final String TABLE_NAME = "tblDevices";
        /**
         * The device name.
         */
        public static final String DEVICE_NAME = "device_name";
        /**
         * The device ID.
         */
        public static final String DEVICE_ID = "device_id";
        /**
         * The type name of the device.
         */
        public static final String DEVICE_TYPE_NAME = "device_type_name";
        /**
         * The brand of the device.
         */
        public static final String DEVICE_BRAND = "device_brand";
        /**
         * The order of the device in the device adding list.
         */
        public static final String DEVICE_ORDER = "device_order";
        /**
         * The flag to identify the current device by 1.<br/>
         * The default value is 0 which means it is not the current device.
         */
        public static final String CURRENT_DEVICE = "current_device";
        /**
         * The flag to identify that the device is selected.<br/>
         * The default value is 0 which means that it is not selected.
         */
        public static final String SELECTED = "selected";
        /**
         * ID of the room containing the device.
         */
        public static final String ROOM_KEY = "room_key";
    }
    
    /**
     * The utility class to get, insert, update and delete tuples in the Devices table.
     */
    public static final class DevicesTable implements DevicesColumns, RoomsColumns {

        /**
         * Gets the default value.
         * 
         * @return 0
         */
        private static int getDefaultValue() {
            return 0;
        }

        /**
         * Inserts the device into the devices table.
         * 
         * @param context
         *            The Context to use to obtain the ContentResolver.
         * @param devId
         *            The device ID.
         * @param devName
         *            The device name.
         * @param devType
         *            The device type.
         * @param devBrand
         *            The device brand.
         * @return If the device successfully inserts return the Uri of inserted row, <code>null</code> otherwise in case of any error.
         */
        public static Uri insertDevice(final Context context, final int devId, final String devName, final String devType, final String devBrand) {
            new StringBuilder("Insert the device into ")
            .append(DevicesColumns.CONTENT_URI.toString());
            Uri result = null; // The return value.
            if (context != null) {
                final ContentResolver cr = context.getContentResolver();
                final ContentValues cv = new ContentValues();
                cv.put(DEVICE_ID, devId);
                // The name and the type of the device are only set together.
                if (devType != null) {
                    cv.put(DEVICE_NAME, getNextDeviceName(context, devName, devType));
                    cv.put(DEVICE_TYPE_NAME, devType);
                }
                if (devBrand != null) {
                    cv.put(DEVICE_BRAND, devBrand);
                }
                cv.put(DEVICE_ORDER, getDefaultValue());
                cv.put(CURRENT_DEVICE, getDefaultValue());
                cv.put(SELECTED, getDefaultValue());
                cv.put(ROOM_KEY, -1); // The device is added to room [-1].
                result = cr.insert(DevicesColumns.CONTENT_URI, cv);
            } else {
                Log.e(TAG, "The Context is NULL. insertDevice failed.");
            }
            return result;
        }

        /**
         * Gets the name of the device to set for new addition of the device.<br/>
         * The result device name is formed as "[devName] [n]" where "n" is
         * the smallest number not yet used by the devices of the same type and name in the room [-1].
         * 
         * @param context
         *            The Context to use to obtain the ContentResolver.
         * @param devName
         *            The name of the device to add.
         * @param devType
         *            The type of the device to add.
         * @return Return the name of the device that is going to be inserted.
         */
        private static String getNextDeviceName(final Context context, String devName, final String devType) {
            String result = devName;
            if (context != null) {
                final ContentResolver cr = context.getContentResolver();
                final String[] projection = { DEVICE_ID, DEVICE_NAME };
                // The number to append to the device name.
                Integer newId = null;
                // All the numbers already used by the devices of the device type.
                ArrayList<Integer> oldIds = null;
                int roomId = -1;
                Cursor cursor = null;
                try {
                    // Select all id columns of the devices of the current device type.
                    cursor = cr.query(DevicesColumns.CONTENT_URI, // The content URI of the devices table.
                            projection, // The columns to return for each row.
                            ROOM_KEY + "=" + roomId
                            + " AND " + DEVICE_TYPE_NAME + "=?",
                            new String[] { devType },
                            DEVICE_ID +" ASC"); // Sort order. Sort by IDs ascending.
                    if ((cursor == null) || (cursor.getCount() <= 0)) {
                        newId = 1;
                        new StringBuilder("The empty Cursor of devices in the room [roomId: ").append(roomId)
                        .append("] for the device type [device type: ").append(devType).append("].");
                    }  else {
                        // Store the old IDs.
                        oldIds = new ArrayList<Integer>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            // Extract the number from the name as "[device name] [number]".
                            final String name = cursor.getString(cursor.getColumnIndex(DEVICE_NAME));
                            final int index = name.lastIndexOf(" ");
                            if (index != -1) {
                                // Get the beginning of the name.
                                final String interName = name.substring(0, index);
                                // Only the devices with the same name are taken into account.
                                if (devName.equals(interName)) {
                                    // Get the ID.
                                    final String lastId = name.substring(index + 1);
                                    try {
                                        // Add the old ID.
                                        oldIds.add(Integer.parseInt(lastId));
                                    } catch (final NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    new StringBuilder("The found device [deviceName : ").append(interName)
                                    .append(" ] does not correspond to the original [deviceName : ")
                                    .append(devName).append(" ]. Skip it.");
                                }
                            }
                        }
                        /*
                         * Find the smallest unused number starting from "1".
                         * If all the numbers up to the count are used, [count + 1] is the result.
                         */
                        int i = 1;
                        for ( ;i <= cursor.getCount(); ++i) {
                            if (!oldIds.contains(i)) {
                                break;
                            }
                        }
                        newId = i != -1 ? i : cursor.getCount() + 1;
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // Make the resultant name.
                result = new String(new StringBuilder(devName).append(" ").append(newId).toString());
                new StringBuilder("As the device name returns ").append(devName).append("].");
            } else {
                Log.e(TAG, "The Context is NULL. getNextDeviceName failed.");
                new StringBuilder("As the device name returns ").append(devName).append(".");
            }
            return result;
        }
        
        /**
         * Deletes the device with the required device ID.
         * 
         * @param context
         *        The Context to use to obtain the ContentResolver.
         * @param devId
         *        The required device ID.
         * @return The number of rows deleted.
         */
        public static int deleteDevice(final Context context, final int devId) {
            int deletedRows = 0;
            if (context != null) {
                final ContentResolver cr = context.getContentResolver();
                deletedRows = cr.delete(DevicesColumns.CONTENT_URI, DEVICE_ID + "=" + devId, null);
                new StringBuilder("").append(deletedRows).append(" rows are deleted from ").append(DevicesColumns.CONTENT_URI);
            } else {
                Log.e(TAG, "The Context is NULL. deleteDevice failed.");
            }
            return deletedRows;
        }
        
        /**
         * Gets the current device ID.
         * 
         * @param context
         *            The Context to use to obtain the ContentResolver.
         * @param roomId
         *            The ID of the room.
         * @return Return the current device ID if success, return -1 if fail.
         */
        private static int getCurrentDevice(final Context context, final int roomId) {
            int result = -1;
            if (context != null) {
                final ContentResolver cr = context.getContentResolver();
                Cursor c = null;
                try {
                    // Check if there is already some current device in the room.
                    c = cr.query(DevicesColumns.CONTENT_URI,
                            new String[] {DEVICE_ID},
                            ROOM_ID + "=" + roomId
                            + " AND " + CURRENT_DEVICE + "=" + "1",
                            null, 
                            null);
                    if ((c != null) && (c.getCount() == 1) && (c.moveToFirst())) {
                        result = c.getInt(c.getColumnIndex(DEVICE_ID));
                        new StringBuilder("[devId: ").append(result).append("] is the current device in the room [roomId: ").append(roomId).append("].");
                    } else {
                        Log.e(TAG, "Problem with the query of the current device in the room [roomId: " + roomId + "]. getCurrentDevice failed.");
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            } else {
                Log.e(TAG, "The Context is NULL. getCurrentDevice failed.");
            }
            return result;
        }

        /**
         * Sets the device in the room. Converts the previous "current device" into non current.
         * 
         * @param context
         *            The Context to use to obtain the ContentResolver.
         * @param devId
         *            The device ID of the current device.
         * @param roomId
         *            The ID of the room.
         */
        private static boolean setCurrentDevice(final Context context, final int devId, final int roomId) {
            boolean result = true;
            // Initialize the ContentResolver.
            if (context != null) {
                final ContentResolver cr = context.getContentResolver();
                // Check if there is already some current device in the room.
                int curDevId = getCurrentDevice(context, roomId);
                if (curDevId != -1) {
                    new StringBuilder("Reset current field of the device [deviceId: ").append(curDevId).append("].");
                    // Construct the content values for the update.
                    ContentValues cv = new ContentValues(1);
                    cv.put(SettingsContract.DevicesColumns.CURRENT_DEVICE, 0);
                    // Update the value of the current field.
                    int repliedRows = cr.update(DevicesColumns.CONTENT_URI, cv, SettingsContract.DevicesColumns.DEVICE_ID + "=" + curDevId, null);
                    if ((repliedRows > 1) || (repliedRows == 0)) {
                        final String errorMsg = "Abnormal behavior. No row or more than one row updated [updatedRows: " + repliedRows + "].";
                        Log.e(TAG, errorMsg);
                        throw new IllegalStateException(errorMsg);
                    }
                } else {
                    new StringBuilder("There is no currently selected device in the room [roomId: ").append(roomId).append("].");
                }
                // Set the provided device as the current in the room.
                new StringBuilder("Set the device [deviceId: ").append(devId).append("] as the current in the room [roomId: ").append(roomId).append("].");
                // Construct the content values for the update.
                ContentValues cv = new ContentValues(1);
                cv.put(SettingsContract.DevicesColumns.CURRENT_DEVICE, 1);
                // Set the current field of the provided device.
                int repliedRows = cr.update(DevicesColumns.CONTENT_URI, cv, SettingsContract.DevicesColumns.DEVICE_ID + "=" + devId, null);
                if ((repliedRows > 1) || (repliedRows == 0)) {
                    final String errorMsg = "Abnormal behavior. No row or more than one row updated [updatedRows: " + repliedRows + "].";
                    Log.e(TAG, errorMsg);
                    throw new IllegalStateException(errorMsg);
                }
            } else {
                Log.e(TAG, "The Context is NULL. setCurrentDevice failed.");
                result = false;
            }
            return result;
        }
    }
    
    /**
     * The utility class to get, insert and delete tuples in the brand names table.
     */
    public static final class BrandNames implements BrandNamesColumns {

        /**
         * Insert the brand name of the TV in the table of brand names.
         * 
         * @param context
         *            The Context to use to obtain the ContentResolver.
         * @param devId
         *            The device ID.
         * @param langId
         *            The language ID.
         * @param brandName
         *            The brand name of TV.
         * @return If the brand name successfully inserts return the Uri of inserted row, <br/>return <code>null</code> otherwise in case of any error.
         */
        private static Uri insertBrandName(final Context context, final int devId, String langId, String brandName) {
            new StringBuilder("Insert the brand name into ")
            .append(CONTENT_URI.toString())
            .append(" for the device [device ID : ")
            .append(devId)
            .append(" ].");
            Uri result = null; // The return value.
            if (context != null) {
                final ContentResolver cr = context.getContentResolver();
                final ContentValues cv = new ContentValues();
                cv.put(DEVICE_ID, devId);
                // The lang ID and the brand name are only set together.
                if ((langId != null) && (brandName != null)) {
                    cv.put(LANG_ID, langId);
                    cv.put(BRAND_NAME, brandName);
                }
                result = cr.insert(BrandNames.CONTENT_URI, cv);
            } else {
                Log.e(TAG, "The Context is NULL. insertBrandName failed.");
            }
            return result;
        }

        /**
         * Gets the brand name from table of brand names for the device.
         * 
         * @param context
         *            The Context to use to obtain the ContentResolver.
         * @param langId
         *            The language ID.
         * @param devId
         *            The required device ID.
         * @return Return the brand name if success, return <code>null</code> if fail.
         */
        private static String getBrandName(final Context context, final String langId, final int devId) {
            String result = null; 
            if (context != null) {
                final ContentResolver cr = context.getContentResolver();
                Cursor c = null;
                if (langId != null) {
                    try {
                        // Look for the brand name of the device in the language.
                        c = cr.query(CONTENT_URI,
                                new String[] {BRAND_NAME},
                                LANG_ID + "=?"
                                + " AND " + DEVICE_ID + "=" + devId,
                                new String[] { langId }, 
                                null);
                        if ((c != null) && (c.getCount() == 1) && (c.moveToFirst())) {
                            result = c.getString(c.getColumnIndex(BRAND_NAME));
                            new StringBuilder("[brand name : ").append(result).append(" ] for the ")
                            .append("[devId : ").append(devId).append("] and [language : ").append(langId).append(" ].");
                        } else {
                            Log.e(TAG, "Problem with the query of the brand name for the [devId : "
                                    + devId + "] and [language : " + langId + " ]. getBrandName failed.");
                        }
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }
                }
            } else {
                Log.e(TAG, "The Context is NULL. getCurrentDevice failed.");
            }
            return result;
        }
        
        /**
         * Deletes the brand names for the requested device ID.
         * 
         * @param context
         *        The Context to use to obtain the ContentResolver.
         * @param devId
         *        The required device ID.
         * @return The number of rows deleted.
         */
        private static int deleteBrandsForDevice(final Context context, final int devId) {
            int deletedRows = 0;
            if (context != null) {
                final ContentResolver cr = context.getContentResolver();
                deletedRows = cr.delete(CONTENT_URI, DEVICE_ID + "=" + devId, null);
                new StringBuilder("").append(deletedRows).append(" rows are deleted from ").append(CONTENT_URI);
            } else {
                Log.e(TAG, "The Context is NULL. deleteBrandsForDevice failed.");
            }
            return deletedRows;
        }
    }
    
    /**
     * The defined table with a set of columns for the information related to the brand names for different device IDs.
     */
    public interface BrandNamesColumns extends BaseColumns {
        /**
         * The content uri for the brand names table.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BrandNamesColumns.TABLE_NAME);
        /**
         * The table name.
         */
        public static final String TABLE_NAME = "tblBrandNames";
        /**
         * The device ID.
         */
        public static final String DEVICE_ID = "device_id";
        /**
         * The language ID.
         */
        public static final String LANG_ID = "lang_id";
        /**
         * The brand name of the TV for the specified device and language IDs.
         */
        public static final String BRAND_NAME = "brand_name";
    }
    
    /**
     * The utility class for the default favorite channels.
     */
    public static final class FavoriteChannels implements FavoriteChannelsColumns {
        
        /**
         * A default channel entry.
         */
        protected static final class Channel {
            /**
             * The channel number.
             */
            public String number;
            /**
             * The channel name.
             */
            public String name;
            /**
             * The channel icon name.
             */
            public String icon;
            /**
             * Constructor.
             * 
             * @param channelNumber
             *            The given channel's number.
             * @param channelName
             *            The given channel's name.
             * @param channelIcon
             *            The given channel's icon.
             */
            public Channel(final String channelNumber, final String channelName, final String channelIcon) {
                this.number = channelNumber;
                this.name = channelName;
                this.icon = channelIcon;
            }
            /**
             * Make a string representation of the channel.
             */
            @Override
            public final String toString() {
                if (this.name == null) {
                    Log.e(TAG, "The default [number: " + this.number + "]  channel name is NULL.");
                    this.name = new String("");
                }
                return "[channel name: " + this.name + "]; [channel number: " + this.number + "].";
            }
        }
        
        /**
         * Creates the list of the default channels.
         *
         * @return  Always <strong>null</strong> as there is no default channel list.
         */
        private static ArrayList<Channel> getChannelList() {
            return null;
        }

        /**
         * Adds default channels into the list depending on the given name.
         * 
         * @param channelList
         *            The list of the channels in the same format as the table of channels.
         * @param city
         *            The name that selects the set of default channels.
         */
        private static void addDefaultChannels(final ArrayList<Channel> channelList, final String city) {
            // Differentiate the default update channels.
            if (("").equals(city) || ("").equals(city) || ("").equals(city)) {
                addChannels(channelList, new String[] {});
            } else if (("olleh TV").equals(city) || ("").equals(city) || ("Olleh-Skylife").equals(city) || ("").equals(city) || ("").equals(city)) {
                addChannels(channelList, new String[] {});
            } else if (("SK Broadband").equals(city) || ("").equals(city) || ("").equals(city)) {
                addChannels(channelList, new String[] {});
            }
        }
        
        /**
         * Adds the default channels with the given numbers into the list.
         * 
         * @param channelList
         *            The list of the channels in the same format as the table of channels.
         * @param channelNumbers
         *            The numbers of the channels to add.
         */
        private static void addChannels(final ArrayList<Channel> channelList, final String[] channelNumbers) {
            channelList.add(new Channel(channelNumbers[0], "", ""));
            channelList.add(new Channel(channelNumbers[1], "", ""));
            channelList.add(new Channel(channelNumbers[2], "", ""));
            channelList.add(new Channel(channelNumbers[3], "", ""));
            channelList.add(new Channel(channelNumbers[4], "", ""));
            channelList.add(new Channel(channelNumbers[5], "", ""));
            channelList.add(new Channel(channelNumbers[6], "", ""));
            channelList.add(new Channel(channelNumbers[7], "MBC DramaNet", "text://MBC DramaNet"));
            channelList.add(new Channel(channelNumbers[8], "KBS Drama", "text://KBS Drama"));
            channelList.add(new Channel(channelNumbers[9], "", ""));
            channelList.add(new Channel(channelNumbers[10], "", ""));
            channelList.add(new Channel(channelNumbers[11], "", "text://SBS Plus"));
            channelList.add(new Channel(channelNumbers[12], "", ""));
            channelList.add(new Channel(channelNumbers[13], "", ""));
            channelList.add(new Channel(channelNumbers[14], "", "text://SBS ESPN"));
        }

        /**
         * Generates the default favorite channels.
         * 
         * @param context
         *            The Context to use to obtain the ContentResolver.
         * @return Always <code>false</code> as there is no default channel list.
         */
        private static boolean generateDefaultChannels(final Context context) {
            context.getContentResolver();
            // There is no list of the default channels, so nothing is generated.
            Log.e(TAG, "The default favorite channels were not generated. It's NULL.");
            return false;
        }
    }
    
    /**
     * The defined table with a set of columns which are related to the favorite channels.
     */
    public static interface FavoriteChannelsColumns extends BaseColumns {
        /**
         * The content uri for the favorite channels table.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + FavoriteChannelsColumns.TABLE_NAME);
        /**
         * The table name.
         */
        public static final String TABLE_NAME = "tblFavoriteChannels";
        /**
         * The channel number.
         */
        public static final String CHANNEL_NUMBER = "channel_number";
        /**
         * The channel name.
         */
        public static final String CHANNEL_NAME = "channel_name";
        /**
         * The name of the icon in the repository of icons.
         */
        public static final String ICON = "icon";
        /**
         * The device ID.
         */
        public static final String DEVICE_ID = "device_id";
        /**
         * The order number of the channel.
         */
        public static final String CHANNEL_ORDER = "channel_order";
    }
    
    /**
     * The utility class to get and update tuples of rooms.
     */
    public static final class RoomsTable implements RoomsColumns {
        
        /**
         * Sets the room [roomId] as the current selected room.
         * 
         * @param context
         *            The Context to use to obtain the ContentResolver.
         * @param roomId
         *            The id of the selected room.
         */
        private static boolean setCurrentRoom(final Context context, final int roomId) {
            boolean result = true;
            // Initialize the ContentResolver.
            if (context != null) {
                final ContentResolver cr = context.getContentResolver();
                // Check if there is already some current room.
                final int curRoomId = getCurrentRoom(context);
                if (curRoomId != -1) {
                    new StringBuilder("Reset current field of the room [roomId: ").append(curRoomId).append("].");
                    // Construct the content values for the update.
                    final ContentValues cv = new ContentValues(1);
                    cv.put(SettingsContract.RoomsColumns.CURRENT_ROOM, 0);
                    // Update the value of the current field.
                    int repliedRows = cr.update(CONTENT_URI,
                            cv,
                            SettingsContract.RoomsColumns.ROOM_ID + "=" + curRoomId,
                            null);
                    if ((repliedRows > 1) || (repliedRows == 0)) {
                        Log.e(TAG, "Abnormal behavior. No row or more than one row updated.");
                        throw new IllegalStateException("Abnormal behavior. No row or more than one row updated.");
                    }
                }
                // Set the provided room as the current.
                new StringBuilder("Set the room [roomId: ").append(roomId).append("] as current.");
                // Construct the content values for the update.
                final ContentValues cv = new ContentValues(1);
                cv.put(SettingsContract.RoomsColumns.CURRENT_ROOM, 1);
                // Set the current field of the provided room.
                int repliedRows = cr.update(CONTENT_URI,
                        cv, SettingsContract.RoomsColumns.ROOM_ID + "=" + roomId,
                        null);
                if ((repliedRows > 1) || (repliedRows == 0)) {
                    Log.e(TAG, "Abnormal behavior. No row or more than one row updated.");
                    throw new IllegalStateException("Abnormal behavior. No row or more than one row updated.");
                }
            } else {
                Log.e(TAG, "The Context is NULL. getCurrentDevice failed.");
                result = false;
            }
            return result;
        }
        
        /**
         * Gets the current room ID.
         * 
         * @param context
         *            The Context to use to obtain the ContentResolver.
         * @return Return the current room ID if success, return -1 if fail.
         */
        private static int getCurrentRoom(final Context context) {
            int result = -1;
            if (context != null) {
                final ContentResolver cr = context.getContentResolver();
                Cursor c = null;
                try {
                    // Look for the current room.
                    c = cr.query(CONTENT_URI,
                            new String[] {ROOM_ID, CURRENT_ROOM},
                            CURRENT_ROOM + "=" + "1",
                            null, 
                            null);
                    if ((c != null) && (c.getCount() == 1) && (c.moveToFirst())) {
                        result = c.getInt(c.getColumnIndex(ROOM_ID));
                    } else {
                        Log.e(TAG, "Problem with the query of the current room.");
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            } else {
                Log.e(TAG, "The Context is NULL. getCurrentRoom failed.");
            }
            return result;
        }
        
        /**
         * Sets the number of the icon for defined room in the table.
         * 
         * @param context
         *            The Context to use to obtain the ContentResolver.
         * @param roomId
         *            The room ID.
         * @param iconNumber
         *            The number of the icon.
         */
        private static boolean setRoomIcon(final Context context, final int roomId, final int iconNumber) {
            boolean result = true;
            // Initialize the ContentResolver.
            if ((context != null) && (roomId >= 0)) {
                final ContentResolver cr = context.getContentResolver();
                // Set the requested icon.
                new StringBuilder("Set the number of the icon for the room [roomId: ").append(roomId).append("").append(iconNumber).append(".");
                // Construct the content values for the update.
                final ContentValues cv = new ContentValues(1);
                cv.put(SettingsContract.RoomsColumns.ICON, Integer.toString(iconNumber));
                // Set the icon field of the room.
                int repliedRows = cr.update(CONTENT_URI,
                        cv,
                        SettingsContract.RoomsColumns.ROOM_ID + "=" + roomId,
                        null);
                if (repliedRows != 1) {
                    Log.e(TAG, "Abnormal behavior. No row or more than one row updated.");
                    throw new IllegalStateException("Abnormal behavior. No row or more than one row updated.");
                }
            } else {
                Log.e(TAG, "Bad parameters. setRoomIcon failed.");
                Log.e(TAG, "The icon is not set.");
                result = false;
            }
            return result;
        }
        
        /**
         * Gets the number of the room icon from the table.
         * 
         * @param context
         *            The Context to use to obtain the ContentResolver.
         * @param roomId
         *            The required room ID.
         * @return Return the icon number, or -1 if it cannot be extracted.
         */
        private static int getRoomIcon(final Context context, final int roomId) {
            if ((context != null) && (roomId >= 0)) {
                final ContentResolver cr = context.getContentResolver();
                Cursor c = null;
                try {
                    c = cr.query(CONTENT_URI,
                            new String[] {ICON},
                            ROOM_ID + "=" + roomId,
                            null, 
                            null);
                    if ((c != null) && (c.getCount() == 1) && (c.moveToFirst())) {
                        int value = -1;
                        try {
                            final int columnIndex = c.getColumnIndex(ICON);
                            // Get the icon value of the room.
                            final String strValue = c.getString(columnIndex);
                            if (strValue == null) {
                                Log.e(TAG, "There is no icon value in the Cursor.");
                            } else {
                                value = Integer.parseInt(strValue);
                                return value;
                            }
                        } catch (final NumberFormatException e) {
                            e.printStackTrace();
                        }
                    } else {
                       Log.e(TAG, "Problem with the query of the current room.");
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            } else {
                Log.e(TAG, "Bad parameters. getRoomIcon failed.");
            }
            Log.e(TAG, "The icon is not extracted.");
            return -1;
        }

        /**
         * Sets the name of the room in the rooms table.
         * 
         * @param context
         *            The Context to use to obtain the ContentResolver.
         * @param roomId
         *            The room ID.
         * @param roomName
         *            The new name of the room.
         */
        private static boolean setRoomName(final Context context, final int roomId, final String roomName) {
            boolean result = true;
            // Initialize the ContentResolver.
            if ((context != null) && (roomId >= 0) && (roomName != null)) {
                final ContentResolver cr = context.getContentResolver();
                // Set the requested name for the room.
                new StringBuilder("Set the name of the room [roomId: ").append(roomId).append("").append(roomName).append(".");
                // Construct the content values for the update.
                final ContentValues cv = new ContentValues(1);
                cv.put(RoomsColumns.ROOM_NAME, roomName);
                // Set the name field of the room.
                int repliedRows = cr.update(CONTENT_URI,
                        cv,
                        SettingsContract.RoomsColumns.ROOM_ID + "=" + roomId,
                        null);
                if (repliedRows != 1) {
                    Log.e(TAG, "Abnormal behavior. No row or more than one row updated.");
                    throw new IllegalStateException("Abnormal behavior. No row or more than one row updated.");
                }
            } else {
                Log.e(TAG, "Bad parameters. setRoomName failed.");
                Log.e(TAG, "The name is not set.");
                result = false;
            }
            return result;
        }
        
        /**
         * Gets the name of the room from rooms table.
         * 
         * @param context
         *            The Context to use to obtain the ContentResolver.
         * @param roomId
         *            The required room ID.
         * @return Return the current name of the room.
         */
        private static String getRoomName(final Context context, final int roomId) {
            String roomName = null;
            if ((context != null) && (roomId >= 0)) {
                final ContentResolver cr = context.getContentResolver();
                Cursor c = null;
                try {
                    c = cr.query(CONTENT_URI,
                            new String[] {RoomsColumns.ROOM_NAME},
                            RoomsColumns.ROOM_ID + "=" + roomId,
                            null, 
                            null);
                    if ((c != null) && (c.getCount() == 1) && (c.moveToFirst())) {
                        // Get the name of the room.
                        roomName = c.getString(c.getColumnIndex(RoomsColumns.ROOM_NAME));
                        return roomName;
                    } else {
                       Log.e(TAG, "Problem with the query of the current room.");
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            } else {
                Log.e(TAG, "Bad parameters. getRoomName failed.");
            }
            Log.e(TAG, "The name is not extracted.");
            return roomName;
        }
    }
    
    /**
     * The defined table with a set of columns which are related to the rooms.
     */
    public static interface RoomsColumns extends BaseColumns {
        /**
         * The content uri for the rooms table.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + RoomsColumns.TABLE_NAME);
        /**
         * The table name.
         */
        public static final String TABLE_NAME = "tblRooms";
        /**
         * The ID of the room containing the devices. 
         */
        public static final String ROOM_ID = "room_id";
        /**
         * The name of the room.
         */
        public static final String ROOM_NAME = "room_name";
        /**
         * The number of the icon of the room.
         */
        public static final String ICON = "icon";
        
        /**
         * The flag to identify the current room by 1.<br/>
         * The value 0 means that it is not the current room.
         */
        public static final String CURRENT_ROOM = "current_room";
    }
    
    /**
     * The utility class to insert and delete tuples in the Wi-Fi remote table.
     */
    public static final class MagicRemoteTable implements MagicRemoteColumns {
        
        /**
         * Adds the row to the table.
         * @param context
         *        The Context to use to obtain the ContentResolver.
         * @param uuid
         *        The UUID of the magic remote device to insert in the SQL query.
         * @param password
         *        The PASSWORD of the magic remote device to insert in the SQL query.
         * @param deviceId
         *        The DEVICE ID of the magic remote device to insert in the SQL query.
         */
        private static Uri insertMagicRemote(final Context context, final String uuid, final String password, final int deviceId) {
            new StringBuilder("Insert the device into ")
            .append(MagicRemoteColumns.CONTENT_URI.toString());
            Uri result = null; // The return value.
            // Initialize the ContentResolver.
            if ((context != null) && (deviceId != -1)
                    && (uuid != null) && (password != null)) {
                final ContentResolver cr = context.getContentResolver();
                final ContentValues cv = new ContentValues();
                // Insert all the initialized above values into the table.
                cv.put(SettingsContract.MagicRemoteColumns.UUID, uuid);
                cv.put(SettingsContract.MagicRemoteColumns.PASSWORD, password);
                cv.put(MagicRemoteColumns.DEVICE_ID, deviceId);
                result = cr.insert(SettingsContract.MagicRemoteColumns.CONTENT_URI, cv);
            } else {
                Log.e(TAG, "Faidled parameter of the function. insertDevice failed.");
            }
            return result;
        }
        
        /**
         * Deletes the row of the table.
         * @param context
         *        The Context to use to obtain the ContentResolver.
         * @param devId
         *        The Device ID of the magic remote device.
         */
        private static int deleteMagicRemote(final Context context, final int devId) {
            int result = 0;
            // Initialize the ContentResolver.
            if (context != null) {
                final ContentResolver cr = context.getContentResolver();
                result = cr.delete(SettingsContract.MagicRemoteColumns.CONTENT_URI,
                        SettingsContract.MagicRemoteColumns.DEVICE_ID + "=" + devId, null);
                new StringBuilder("").append(result).append(" rows are deleted from ")
                .append(SettingsContract.MagicRemoteColumns.CONTENT_URI);
            } else {
                Log.e(TAG, "Faidled parameter of the function. deleteMagicRemote failed.");
            }
            return result;
        }
        
        /**
         * Delete the rows of the table with the given UUID.
         * @param context
         * The Context to use to obtain the ContentResolver
         * @param uuid the UUID to delete it if it exists.
         * @return
         * The result of the deletion: number of affected rows.
         */
        private static int deleteMagicRemoteByUuid(final Context context, final String uuid) {
            int result = 0;
            // Initialize the ContentResolver.
            if ((context != null) && (uuid != null)) {
                final ContentResolver cr = context.getContentResolver();
                result = cr.delete(SettingsContract.MagicRemoteColumns.CONTENT_URI,
                        SettingsContract.MagicRemoteColumns.UUID + "=?", new String[] { uuid });
                new StringBuilder("").append(result).append(" rows are deleted from ")
                .append(SettingsContract.MagicRemoteColumns.CONTENT_URI);
            } else {
                Log.e(TAG, "Faidled parameter of the function. deleteMagicRemote failed.");
            }
            return result;
        }
    }
    
    /**
     * The columns of the table [tblWiFiRemoteTvInfo].
     */
    public interface MagicRemoteColumns extends BaseColumns {
        /**
         * The table name.
         */
        public static final String TABLE_NAME = "";
        /**
         * The content URI for the table.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "tblWiFiRemoteTvInfo");
        /**
         * The UUID of the TV.
         */
        public static final String UUID = "uuid";
        /**
         * The password.
         */
        public static final String PASSWORD = "password";
        /**
         * The device ID.
         */
        public static final String DEVICE_ID = "device_id";
        /**
         * The TV name.
         */
        public static final String TV_NAME = "tv_name";
        /**
         * The friendly TV name.
         */
        public static final String TV_NAME_FRIENDLY = "tv_name_friendly";
        /**
         * The MAC address.
         */
        public static final String MAC_ADDRESS = "mac_address";
        /**
         * The authorization flag.
         */
        public static final String IS_AUTHORIZED = "is_authorized";
        /**
         * The IP Address string
         */
        public static final String IP_ADDRESS = "ip_address";
        /**
         * The port.
         */
        public static final String PORT = "port";
        /**
         * An empty column name.
         */
        public static final String EMPTY_COLUMN = "";
        /**
         * The IS_APP_TO_APP, String to store is_app_to_app value.
         */
        public static final String IS_APP_TO_APP = "is_app_to_app";
        /**
         * The IS_SMART_TEXT, String to store is_smart_text value.
         */
        public static final String IS_SMART_TEXT = "is_smart_text";
        /**
         * The IS_MOBILE_HOME, String to store is_mobile_home value.
         */
        public static final String IS_MOBILE_HOME = "is_mobile_home";
        /**
         * The AUTH_CODE, String to store authentication code.
         */
        public static final String AUTH_CODE = "auth_code";
    }
}
