/*
 * Row builder contract: a type tag plus a row view, which may reuse a recycled view.
 */
package com.sm.xmusic.view;

import android.view.View;

public interface DelegateView {
	String getTypeView();

	View getView(int posotion, View view);
}
