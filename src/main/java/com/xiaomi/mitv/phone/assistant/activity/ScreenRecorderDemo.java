/*
 * Drives a TV screen recording from the phone: three buttons send start and stop requests through
 * the TV request provider and then fetch the resulting video over HTTP. The stop callback stores
 * the recorded file name from the reply's data object in the fileName field. The download button
 * reads that field on a background thread, so a download names a real recording only after a stop
 * has succeeded. The fetched bytes land at one fixed path under external storage, replacing any
 * earlier copy.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.assistant.request.TVRequest;
import com.xiaomi.mitv.social.ResultCallback;
import com.xiaomi.mitv.json.JsonBuilder;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ScreenRecorderDemo extends Activity {

    private static final String TAG = "ScreenRecorderDemo";
    /**
     * Set only by the stop callback; until then it is null, and string concatenation in
     * downloadFile turns it into the text "null" in the query.
     */
    private String fileName;

    /**
     * Streams the named recording from the TV's HTTP endpoint into a fixed local file; exceptions
     * are printed and swallowed, so the caller gets no result either way.
     */
    private static void downloadFile(String fileName) {

        OutputStream outputStream = null;
        InputStream inputStream = null;
        HttpURLConnection connection = null;

        String fileInfo = "http://192.168.31.127:9095/screenrecorder?action=getfile&name="+fileName;

        try{
            URL url = new URL(fileInfo);
            Log.e(TAG,"request file:"+fileInfo);
            connection = (HttpURLConnection)url.openConnection();
            String dir = Environment.getExternalStorageDirectory()+"";
            // The local name does not depend on fileName, so each download overwrites the previous
            // one.
            String pieceFileName = dir+"/mitvassistant/assist_screen_recorder.mp4";
            File outputFile = new File(pieceFileName);
            // The input stream is opened before the local file is touched, so a request that fails
            // here leaves any existing copy in place.
            inputStream = connection.getInputStream();
            // 判断是否已下载过该文件,如果为true则从头开始下载
            if (outputFile.exists()) {
                Log.e(TAG,"exits");
                outputFile.delete();
            }

            // mkdir creates only this last directory level and needs the storage root to exist
            // already.
            new File(dir+"/mitvassistant").mkdir();
            outputFile.createNewFile();
            outputStream = new FileOutputStream(outputFile);
            byte[] buffer = new byte[4096];
            int readNum = -1;
            // read returns -1 only at end of stream, and writing just readNum bytes keeps a short
            // final chunk from adding stale buffer bytes. For example, a 10000-byte file is copied
            // as 4096, 4096 and 1808 bytes.
            while((readNum = inputStream.read(buffer)) != -1){
                outputStream.write(buffer, 0, readNum);
            }
            outputStream.flush();
            Log.e(TAG,"FILE:"+outputFile+",dir:"+dir+"/mitvassistant");

        }catch(MalformedURLException e){
            e.printStackTrace();
        }catch(IOException e){
            e.printStackTrace();
        }finally {
            // Each stream is closed in its own try block, so a failure closing one still lets the
            // other close and the connection disconnect.
            try {
                if(outputStream != null){
                    outputStream.close();
                }
                // This log depends only on the output stream closing, not on whether the transfer
                // itself succeeded.
                Log.e(TAG,"success");
            } catch (IOException e) {
                Log.e(TAG,"fail");
                e.printStackTrace();
            }
            try {
                if(inputStream != null){
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(connection != null){
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screenrecorder);

        View start = this.findViewById(R.id.recorder_start);
        View stop = this.findViewById(R.id.recorder_stop);
        View downloadFile = this.findViewById(R.id.recorder_file);

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TVRequest.getProvider().startScreenRecorder("").subscribe(new ResultCallback() {
                    @Override
                    public void onError(int i, String s) {
                        Log.e(TAG,"start failed, code:"+i+",msg:"+s);
                    }

                    @Override
                    public void onSuccess(String s, byte[] bytes) {
                        Log.e(TAG,"start success : "+s);
                    }
                });
            }
        });
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TVRequest.getProvider().stopScreenRecorder("").subscribe(new ResultCallback() {
                    @Override
                    public void onError(int i, String s) {
                        Log.e(TAG,"stop failed, code:"+i+",msg:"+s);
                    }

                    @Override
                    public void onSuccess(String s, byte[] bytes) {
                        Log.e(TAG,"stop success : "+s);
                        // The reply is expected to look like {"data":{"file":...}}; optString
                        // yields an empty string when "file" is absent.
                        JSONObject json = new JsonBuilder(s).toJsonObject();
                        JSONObject data = json.optJSONObject("data");
                        fileName = data.optString("file");
                    }
                });
            }
        });

        downloadFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The download runs off the UI thread because Android rejects network calls made
                // on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        downloadFile(fileName);
                    }
                }).start();
            }
        });
    }
}
