/*
 * Shows a rating bar row whose value persists in the private "setting" preferences under "star".
 * Each bind reads the saved value back into the bar and attaches a listener. Ratings of 4 or more
 * are saved, open this package's store page through a market: URI and show a toast. Lower ratings
 * are only saved.
 */
package com.sm.xmusic.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.widget.AppCompatRatingBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;

import com.sm.xmusic.R;
import com.sm.xmusic.util.Util;

import org.json.JSONObject;

public class RateView implements DelegateView {
	private Context context;
	private ViewHolder viewHolder = null;

	/**
	 * The jsonObject and type arguments are accepted but not kept.
	 */
	public RateView(Context context, JSONObject jsonObject, String type) {
		this.context = context;
	}

	@Override
	public View getView(int position, View view) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.adapter_rate,
					null);
			viewHolder = new ViewHolder();
			viewHolder.ratting = (AppCompatRatingBar) view
					.findViewById(R.id.ratting);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// A missing value reads as 0, which shows an empty bar.
		float starR = preferences.getFloat("star", 0);

		viewHolder.ratting.setRating(starR);

		viewHolder.ratting.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
				// Compares against the new value v. For example, 3.5 goes to the else branch while
				// 4.0 opens the store. The flag b, which tells whether the user made the change,
				// is not checked.
				if(v>=4){
					SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putFloat("star", v);
					editor.commit();

					Intent goToMarket = new Intent(Intent.ACTION_VIEW)
							.setData(Uri.parse("market://details?id=" + context.getPackageName()));
					// If no app handles the market: URI, the exception is printed and the toast
					// below still shows.
					try {
						context.startActivity(goToMarket);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					Util.showToast(context, context.getString(R.string.rate));
				}else{
					SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putFloat("star", v);
					editor.commit();
				}
			}
		});

		return view;
	}

	@Override
	public String getTypeView() {
		return null;
	}

	private class ViewHolder {
		AppCompatRatingBar ratting;
	}
}
