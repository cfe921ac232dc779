/*
 * Reads a token string extra from the launching intent; if the token is not empty, it sends the
 * token to SplashScreenActivityNew and closes, otherwise it stays on its own layout.
 */
package com.cysaro.dronalite.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.cysaro.dronalite.SplashScreenActivityNew;
import com.drona5.R;

public class ThirdpartySSOActivity extends AppCompatActivity
{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_thirdparty_sso);

		String tokenvalue = "";
		Intent intent = getIntent();
		if(intent.hasExtra("")){
			tokenvalue = intent.getExtras().getString("");
		}
		if(!TextUtils.isEmpty(tokenvalue)){
			Intent intent1 = new Intent(ThirdpartySSOActivity.this, SplashScreenActivityNew.class);
			intent1.putExtra("", tokenvalue);
			startActivity(intent1);
			finish();
		}
	}
}
