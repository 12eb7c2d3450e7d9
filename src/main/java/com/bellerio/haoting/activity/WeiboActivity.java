/*
 * The two steps share the static consumer and provider, so the callback can only complete after
 * onClick has filled them in the same process: onNewIntent needs the request token they hold.
 * onCreate hands its own launch intent to onNewIntent, so a callback that starts a fresh instance
 * is handled the same way as one delivered to a running one. A failure in either step shows
 * toast_err and leaves the screen open for another try.
 */
package com.bellerio.haoting.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.bellerio.haoting.R;
import com.bellerio.haoting.dao.SinaDao;
import com.bellerio.haoting.data.pojo.UserInfo;
import com.bellerio.haoting.data.store.SinaOAuth;

import oauth.signpost.OAuth;
import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.basic.DefaultOAuthProvider;

/**
 * Binds a Weibo account through OAuth 1.0: the button gets a request token and opens Weibo's
 * authorisation page in the browser, which comes back to CALLBACK with the verifier; the access
 * token is then stored with SinaDao.
 */
public class WeiboActivity extends Activity implements View.OnClickListener {
	public static final String CALLBACK = "haoting://weibo";
	// Kept across the browser's round trip, which may bring a new instance of this screen
	private static OAuthConsumer consumer;
	private static OAuthProvider provider;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sina);
		findViewById(R.id.sina_btn).setOnClickListener(this);
		onNewIntent(getIntent());
	}

	@Override
	public void onClick(View v) {
		// Every click makes a fresh consumer and provider, so a retry drops any earlier request
		// token.
		consumer = new DefaultOAuthConsumer(SinaOAuth.CONSUMER_KEY, SinaOAuth.CONSUMER_SECRET);
		provider = new DefaultOAuthProvider(SinaOAuth.WEIBO_URL + "oauth/request_token",
				SinaOAuth.WEIBO_URL + "oauth/access_token", SinaOAuth.WEIBO_URL + "oauth/authorize");
		try {
			// retrieveRequestToken passes CALLBACK along, keeps the request token in consumer and
			// returns the authorisation URL that the browser opens.
			String authUrl = provider.retrieveRequestToken(consumer, CALLBACK);
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(authUrl)));
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.toast_err, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Uri uri = intent.getData();
		// Ordinary launches carry no data and other URIs are ignored, so only the callback reaches
		// the token exchange.
		if (uri == null || !uri.toString().startsWith(CALLBACK)) {
			return;
		}
		try {
			// Swaps the request token held in consumer for the access token, so the getToken and
			// getTokenSecret calls below read the access pair.
			provider.retrieveAccessToken(consumer, uri.getQueryParameter(OAuth.OAUTH_VERIFIER));
			UserInfo userInfo = new UserInfo();
			userInfo.setUserId(provider.getResponseParameters().getFirst("user_id"));
			userInfo.setToken(consumer.getToken());
			userInfo.setTokenSecret(consumer.getTokenSecret());
			SinaDao sinaDao = new SinaDao(this);
			sinaDao.save(userInfo);
			sinaDao.close();
			finish();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.toast_err, Toast.LENGTH_LONG).show();
		}
	}
}
