/*
 * Provides a single shared TVProvider, a remote-call interface whose methods each return a
 * Transport, backed by a Controller built from RequestBuilder with SessionProvider as codec. The
 * instance is created lazily on the first getProvider call, stops its controller right after
 * construction, and restarts it each time AssistantConfig reports a device change. Flags holds
 * single-bit masks, and SocialChecker sends an asynchronous checkSocial HTTP request to the
 * current device.
 */
package com.xiaomi.mitv.phone.assistant.request;

import com.xiaomi.mitv.udt.UdtClient;
import com.xiaomi.mitv.http.HttpRequest;
import com.xiaomi.mitv.http.NetExecutor;
import com.xiaomi.mitv.http.Result;
import com.xiaomi.mitv.request.RequestBuilder;
import com.xiaomi.mitv.social.Controller;
import com.xiaomi.mitv.social.Transport;
import com.xiaomi.mitv.phone.assistant.AssistantConfig;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;

public final class TVRequest {
	private static final String TAG = "SocialRequestManager";
	private static final short APP_ID = 1026;
	private static final short DEFAULT_TIMEOUT = 10000;

	/**
	 * The controller created with TVProvider.class supplies the implementation handed out by
	 * getProvider.
	 */
	public interface TVProvider {
		Transport sendIntent(String action, String flags);

		Transport sendIntent(String action, String data, String flags);

		Transport sendIntent(String action, int flags, String extra);

		Transport startScreenRecorder(String packageName);

		Transport stopScreenRecorder(String packageName);

		Transport getInstalledPackages(int flags);

		Transport longPressHome();

		Transport reboot();

		Transport getVersion();

		Transport openApp(String pkg, String activityName);

		Transport getAccount();

		Transport startEnterVideo(String videoId);

		Transport getShareInfo();

		Transport installApp(String packageName, boolean packageVersion,
				double originVersion, int id);

		Transport requestAppSession(String pkg, String session);

		Transport getBluetoothMac();

		Transport installAppByURL(String packageName, String packageVersion,
				boolean originVersion, double verCode, String md5);

		Transport getPackageInfo(Integer packageType, String[] packageNames);
	}

	private static final class InstanceHolder {
		/**
		 * Holder idiom: INSTANCE is built when InstanceHolder is first touched, i.e. on the first
		 * getProvider call, and JVM class initialization makes that happen once even across
		 * threads.
		 */
		private static TVRequest INSTANCE = new TVRequest();
	}

	public static TVProvider getProvider() {
		// The returned provider belongs to a controller that stays stopped until a device-change
		// callback starts it.
		return InstanceHolder.INSTANCE.provider.getResult();
	}

	Controller<TVProvider> provider = null;

	private TVRequest() {
		provider = new RequestBuilder(Long.parseLong("1008156"))
				.setCodec(SessionProvider.getInstance()).create(
						TVProvider.class);
		// The controller starts stopped; start is called again only from a device-change callback
		// or connect().
		provider.stop();

		// The listener keeps this instance reachable from AssistantConfig; since only the
		// singleton's constructor registers it, each device change triggers one start.
		AssistantConfig.getInstance().addConfigListener(
				new AssistantConfig.IAssistantConfig() {
					@Override
					public void onDeviceChanged(String oldDevice,
							String old_name, String newDevice, String name) {
						connectProvider(TVRequest.this);
					}
				});
	}

	private static void connectProvider(TVRequest request) {
		request.provider.start();
	}

	private static Object createStandbyConnection() {
		AssistantConfig config = AssistantConfig.getInstance();
		String device = config.getCurrentDeviceId();
		// Builds a UdtClient for the current device id on port 9093 with APP_ID;
		// createConnectionConfig below builds an identical one.
		return new UdtClient(APP_ID, device, 9093);
	}

	private static Object createConnectionConfig() {
		AssistantConfig config = AssistantConfig.getInstance();
		String device = config.getCurrentDeviceId();
		return new UdtClient(APP_ID, device, 9093);
	}

	private void connect() {
		provider.start();
	}

	public interface Flags {
		/**
		 * Single-bit masks that can be ORed together, e.g. FLAG_BIT_0 | FLAG_BIT_3 = 1 + 8 = 9;
		 * bits 11 to 17 have no name.
		 */
		int FLAG_BIT_0 = 1 << 0;
		int FLAG_BIT_1 = 1 << 1;
		int FLAG_BIT_2 = 1 << 2;
		int FLAG_BIT_3 = 1 << 3;
		int FLAG_BIT_4 = 1 << 4;
		int FLAG_BIT_5 = 1 << 5;
		int FLAG_BIT_6 = 1 << 6;
		int FLAG_BIT_7 = 1 << 7;
		int FLAG_BIT_8 = 1 << 8;
		int FLAG_BIT_9 = 1 << 9;
		int FLAG_BIT_10 = 1 << 10;
		int FLAG_BIT_18 = 1 << 18;
		int FLAG_BIT_19 = 1 << 19;
	}

	public static final class SocialChecker {
		private static final int LOCAL_PORT = 6095;

		private static void checkSocial() {
			AssistantConfig config = AssistantConfig.getInstance();
			String device = config.getCurrentDeviceId();
			// With no current device nothing is sent and no callback fires.
			if (device != null) {

				// Targets plain HTTP on the device at LOCAL_PORT, path /controller, with
				// action=checkSocial added below.
				HttpRequest.Builder builder = new HttpRequest.Builder(device,
						"/controller").schemeAndPort(
						HttpRequest.Scheme.HTTP, LOCAL_PORT);
				HttpRequest req = builder.build();

				req.addParam("action", "checkSocial");
				// loadAsync returns at once; the string result is delivered later to the shared
				// SocialCheckCallback instance.
				new NetExecutor(XMRCApplication.getInstance()
						.getApplicationContext(), req).asString().loadAsync(
						SocialCheckCallback.getInstance());
			}
		}

		private static void logCheckResult(Result result) {
			new StringBuilder("check social :").append(result);
		}

		private static void logCheckError(Result result) {
			new StringBuilder("check social :").append(result);
		}
	}
}
