/*
 * Shows the infocredit layout as a screen that its OK button closes.
 */
package com.eltavan.activewallpaper.pumpkin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class InfoCredit extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infocredit);

		findViewById(R.id.OK).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Finishing is the only action; WallpaperTest checks isFinishing after a click.
				finish();
			}

		});
	}

}
