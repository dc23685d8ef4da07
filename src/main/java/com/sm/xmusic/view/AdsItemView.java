/*
 * Supplies a list row holding a banner ad. Each getView call inflates or reuses the row, attaches
 * a new listener and starts a fresh ad request. The row is shown at once and set to GONE if the
 * load fails.
 */
package com.sm.xmusic.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.sm.xmusic.R;

public class AdsItemView implements DelegateView {

	private boolean isLoad = false;

	private ViewHolder viewHolder = null;

	private Context context;

	public AdsItemView(Context context) {
		super();
		this.context = context;
	}

	@Override
	public View getView(final int position, View view) {
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.item_ads, null);
			viewHolder.adView = (AdView) view
					.findViewById(R.id.adView);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		final View finalView = view;

		// The callbacks use the captured row and its tag, not the shared viewHolder field, so a
		// later getView for another row does not redirect them.
		viewHolder.adView.setAdListener(new AdListener(){
			@Override
			public void onAdFailedToLoad(int i) {
				super.onAdFailedToLoad(i);
				finalView.setVisibility(View.GONE);
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				((ViewHolder) finalView.getTag()).adView.setVisibility(View.VISIBLE);
			}
		});
		viewHolder.adView.loadAd(new AdRequest.Builder().build());
		viewHolder.adView.setVisibility(View.VISIBLE);
		// Needed because a reused row may have been set to GONE by an earlier failed load.
		view.setVisibility(View.VISIBLE);
		return view;
	}

	@Override
	public String getTypeView() {
		return "ads";
	}

	private class ViewHolder {
		AdView adView;
	}
}
