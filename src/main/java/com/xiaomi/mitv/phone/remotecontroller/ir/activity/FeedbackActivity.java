/*
 * Shows a feedback screen whose one button fires a deep link that opens a group QR page in an
 * external chat app, appending a fixed key. If no installed app can take the link, a short toast
 * says so.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;

public class FeedbackActivity extends BaseActivity {
	public static final String TAG = "FeedbackActivity";
	private void initViews() {
		setContentView(R.layout.activity_feedback);
		setTitle(R.string.feedback);
		qqButton = (Button)findViewById(R.id.btn_toqq);			
		qqButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!openQqQrCode("U0YsK6zEz0c3YetkIZu7TnPaIYyImhKi")) {
					Toast.makeText(FeedbackActivity.this, getString(R.string.no_qq), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Returns true once `startActivity` returns. Any exception, such as no app handling the
	 * scheme, is swallowed and gives false. The key is appended to the already URL-encoded query.
	 */
	public final boolean openQqQrCode(String key) {
		Intent intent = new Intent();
		intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
		try {
			startActivity(intent);
			return true;
		} catch (Exception e) {
			// 未安装手Q或安装的版本不支持
		}
		return false;
	}
	
	
	private Button qqButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		initViews();
	}
}
