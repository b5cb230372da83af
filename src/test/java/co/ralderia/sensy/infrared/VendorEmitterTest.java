package co.ralderia.sensy.infrared;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.lge.qremote.settings.SettingsContract;

import com.xiaomi.mitv.phone.remotecontroller.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import standin.ir.QRemoteService;
import standin.ir.QuickSetService;

/**
 * IR2 (vendor senders): ConsumerIRManager.create picks the phone's sender by its maker, and each
 * turns carrier cycles into the pattern its emitter wants.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rIN", shadows = ShadowIrEmitter.class)
public class VendorEmitterTest {
    private static final int[] CYCLES = {38, 19, 38};

    @Before
    public void startSdk() throws Exception {
        IrTestSetup.startSdk();
    }

    @After
    public void stopIrManager() throws Exception {
        IrTestSetup.forgetIrManager(); // made by the first sender, for the maker of that test
    }

    private static int[] sendThrough(String maker) throws InterruptedException {
        ShadowBuild.setManufacturer(maker);
        ConsumerIRManager.create(RuntimeEnvironment.getApplication()).transmit(38000, CYCLES);
        return ShadowIrEmitter.awaitTransmit(1);
    }

    @Test
    public void htcSenderAddsATrailingTenMillisecondGap() throws Exception {
        assertArrayEquals(new int[] {1000, 500, 1000, 10000}, sendThrough("HTC"));
    }

    @Test
    public void huaweiSenderUsesHalfTheMicrosecondFactor() throws Exception {
        assertArrayEquals(new int[] {500, 250, 500}, sendThrough("HUAWEI"));
    }

    /** A Letv phone without a usable emitter sends through the QuickSet app's IR blaster service, in microseconds. */
    @Test
    public void ir2LetvPhoneWithoutEmitterSendsThroughTheQuickSetService() throws Exception {
        QuickSetService service = IrTestSetup.installQuickSet("com.elvora.quicksetsdk.letv");
        ShadowIrEmitter.present = false;

        ShadowBuild.setManufacturer("Letv");
        ConsumerIRManager letv = ConsumerIRManager.create(RuntimeEnvironment.getApplication());
        ShadowLooper.idleMainLooper(); // the service connects
        letv.transmit(38000, CYCLES);

        assertArrayEquals(new int[] {38000, 1000, 500, 1000}, service.sent.get(0));
    }

    /** An LG phone with the QRemote app sends through its QuickSet IR blaster, once the blaster tells it is ready. */
    @Test
    public void ir2LgPhoneSendsThroughTheQRemoteBlaster() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        QRemoteService service = new QRemoteService();
        for (String name : new String[] {"com.lge.qremote", "com.elvora.lg.quicksetsdk"}) {
            Screens.installPackage(name);
        }
        ComponentName component = new ComponentName("com.elvora.lg.quicksetsdk", "com.elvora.control.Service");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.elvora.control.IControl").setComponent(component), component, service.control);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.elvora.control.ISetup").setComponent(component), component, service.setup);

        ShadowBuild.setManufacturer("LGE");
        ConsumerIRManager lg = ConsumerIRManager.create(app);
        for (int i = 0; i < 1000 && !lg.isUsable(); i++) {
            ShadowLooper.idleMainLooper(); // the services connect; the blaster tells it is ready from its own thread
            Thread.sleep(20);
        }
        lg.transmit(38000, CYCLES);

        assertArrayEquals(new int[] {38000, 1000, 500, 1000}, service.sent.get(0));
    }

    /** IR2 (LG): a device added to the QRemote settings is named with the next number of its name and type. */
    @Test
    public void ir2LgSettingsNameANewDeviceWithTheNextNumber() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE tblDevices (_id INTEGER PRIMARY KEY, device_id INTEGER, device_name TEXT, device_type_name TEXT,"
                + " device_brand TEXT, device_order INTEGER, current_device INTEGER, selected INTEGER, room_key INTEGER)");
        ShadowContentResolver.registerProviderInternal(SettingsContract.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
                return db.query(uri.getLastPathSegment(), columns, where, args, null, null, order);
            }
            @Override public Uri insert(Uri uri, ContentValues values) {
                return ContentUris.withAppendedId(uri, db.insert(uri.getLastPathSegment(), null, values));
            }
            @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
            @Override public int delete(Uri uri, String where, String[] args) { return 0; }
            @Override public String getType(Uri uri) { return null; }
        });

        SettingsContract.DevicesTable.insertDevice(RuntimeEnvironment.getApplication(), 7, "TV", "TV", "LG");
        SettingsContract.DevicesTable.insertDevice(RuntimeEnvironment.getApplication(), 8, "TV", "TV", "LG");

        Cursor names = db.query("tblDevices", new String[] {"device_name"}, null, null, null, null, "device_id");
        names.moveToLast();
        assertEquals("TV 2", names.getString(0));
    }
}
