package com.xiaomi.mitv.phone.assistant.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.evlerio.airkan.phone.api.AirkanVideoPlayer;
import com.evlerio.airkan.phone.api.DeviceManager;
import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.media.MediaFileInfo;
import com.xiaomi.media.album.VideoAlbumItem;
import com.xiaomi.media.album.VideoAlbumList;
import com.xiaomi.media.source.VideoSource;
import com.xiaomi.mitv.phone.assistant.adapter.LocalVideoAdapter;
import com.xiaomi.mitv.phone.assistant.adapter.LocalVideoAlbumAdapter;
import com.xiaomi.mitv.phone.assistant.request.AssistantRequestManager;
import com.xiaomi.mitv.phone.assistant.request.VideoPlayingListener;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * The phone's own videos, by folder; a folder opens its videos, a video plays on the connected TV
 * through the TV's video player.
 */
public class VideoLocalActivity extends BaseActivity {
    private ListView listView;
    private AssistantRequestManager manager;
    private VideoAlbumList albums;
    private boolean showingFiles = false;

    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            if (tag instanceof VideoAlbumItem) {
                showFiles((VideoAlbumItem) tag);
            } else if (tag instanceof MediaFileInfo) {
                play((MediaFileInfo) tag);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_local);
        setTitle(R.string.my_video_title);
        listView = (ListView) findViewById(R.id.video_local_list);
        listView.setEmptyView(findViewById(R.id.empty_view)); // a phone with no video: a word, not a blank screen
        manager = new AssistantRequestManager(getApplicationContext());
        manager.deviceManager = new DeviceManager(manager.context, manager);
        manager.deviceManager.open();
        manager.videoPlayer = new AirkanVideoPlayer(getPackageName(), manager.deviceManager, new VideoPlayingListener(manager));
        albums = new VideoAlbumList(VideoSource.query(this));
        showAlbums();
    }

    private void showAlbums() {
        showingFiles = false;
        listView.setAdapter(new LocalVideoAlbumAdapter(this, albums, itemClickListener));
    }

    final void showFiles(VideoAlbumItem album) {
        showingFiles = true;
        listView.setAdapter(new LocalVideoAdapter(this, new VideoSource(new ArrayList<MediaFileInfo>(album.files)), itemClickListener, false));
    }

    final void play(MediaFileInfo file) {
        try {
            manager.videoPlayer.setVideoUri(this, Uri.fromFile(new File(file.getPath())),
                    (String) file.getMetadata().get(MediaFileInfo.METADATA_TITLE), 0);
            manager.refresh();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Could not play the video on the TV", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        if (showingFiles) {
            showAlbums();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        manager.released = true;
        manager.deviceManager.close();
    }
}
