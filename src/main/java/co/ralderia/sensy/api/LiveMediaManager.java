/*
 * Caches per-show media from the live-media endpoint and serves it by show id. init starts the
 * fetch; on success the result is wrapped in LiveMedia and indexed into an image map and a clip
 * map. A LiveMediaChangedEvent then tells listeners to re-read. Lookups before that first success
 * return null.
 */
package co.ralderia.sensy.api;

import android.os.Environment;

import co.ralderia.sensy.Backend;
import co.ralderia.sensy.Logger;
import co.ralderia.sensy.SensySDK;
import co.ralderia.sensy.api.data.EPGLiveMedia;
import co.ralderia.sensy.data.LiveMedia;
import co.ralderia.sensy.data.ShowMedia;
import co.ralderia.sensy.events.LiveMediaChangedEvent;

import retrofit2.Response;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public class LiveMediaManager {

    private static Logger LOGGER = new Logger(LiveMediaManager.class.getName());

    private HashMap<Integer, ShowMedia> showImagesMap = new HashMap<>();
    private HashMap<Integer, String> showClipMap = new HashMap<>();

    private void setLiveMedia(LiveMedia liveMedia) {
        // Only the image map is rebuilt from scratch; clip entries are added or overwritten by
        // show id.
        showImagesMap.clear();

        for (ShowMedia showImageSet : liveMedia.showImages) {
            // Shows with a null or empty image list get no entry, so getShowImageSet returns null
            // for them.
            if (showImageSet.images != null && showImageSet.images.size() > 0) {
                showImagesMap.put(showImageSet.showId, showImageSet);
            }
            if (showImageSet.showClip != null) {
                showClipMap.put(showImageSet.showId, showImageSet.showClip);
            }
        }
        // signal
        final LiveMediaChangedEvent mediaChangedEvent = new LiveMediaChangedEvent();
        SensySDK.getEventBus().post(mediaChangedEvent);
    }

    public String getShowClip(int showId) {
        if (showClipMap.containsKey(showId))
            return showClipMap.get(showId);
        return null;
    }

    public String getShowClipFile(int showId) {
        // Looks for a locally stored clip, e.g. show 42 maps to <external storage>/BP/42.mp4; null
        // when that file is absent.
        String filePath = Environment.getExternalStorageDirectory().getPath() + String.format(Locale.getDefault(), "/BP/%d.mp4", showId);
        if (!new File(filePath).exists()) {
            return null;
        }
        return filePath;
    }

    public ShowMedia getShowImageSet(int showId) {
        if (showImagesMap.containsKey(showId))
            return showImagesMap.get(showId);
        return null;
    }

    public void init() {
        Backend.getLiveMedia(new Callback<EPGLiveMedia>() {
            @Override
            public void failure(RetrofitError error) {
                LOGGER.info("Live Media FAIL");
            }

            @Override
            public void success(EPGLiveMedia epgLiveMedia, Response response) {
                LOGGER.info("Live Media " + epgLiveMedia.showMedia.size());
                setLiveMedia(new LiveMedia(epgLiveMedia));
            }
        });
    }
}
