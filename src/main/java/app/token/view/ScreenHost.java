/*
 * Token screen fragment with one shared instance. Creating its view lists the stored tokens and
 * starts a ticker on the ticker's own handler, with the timer adapter as its listener; destroying
 * the view flags the ticker stopped. Tokens live in the private "tokens" preferences, keyed by URI
 * path with the full URI text as the value. Each listed row gets an OtpTagClickHandler, which also
 * serves as that row's next button.
 */
package app.token.view;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.token.config.AppConfig;
import hk.com.ayers.yins.token.R;

import java.util.ArrayList;
import java.util.TreeMap;

/** The token screen: the list of tokens and the progress of the time step */
public class ScreenHost extends Fragment {

	public static final ScreenHost instance = new ScreenHost();
	/** The view of the token screen created last */
	public static View rootView;
	/**
	 * Built from the config period when the instance is created, so a later change to that field
	 * does not reach it.
	 */
	public final TimeStep timeStep = new TimeStep(AppConfig.getInstance().period);
	public final TimerCallbackAdapter adapter = new TimerCallbackAdapter(this);
	public boolean countdownRunning;
	public Intent noticeIntent;
	public TimeStepTicker ticker;
	public ProgressBar progressBar;
	public ListView listView;

	public static ScreenHost getInstance() {
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.token_view, container, false);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
		listView = (ListView) rootView.findViewById(R.id.token_list);
		listView.setOnItemClickListener(new OtpItemClickListener());
		showAccounts(inflater.getContext());
		ticker = new TimeStepTicker(timeStep, AppConfig.getInstance());
		ticker.listener = adapter;
		ticker.handler.post(ticker);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ticker.stopped = true;
	}

	public void setProgress(double fraction) {
		// Example: a fraction of 0.25 with a max of 100 sets 25; the cast truncates any remainder.
		progressBar.setProgress((int) (fraction * progressBar.getMax()));
	}

	/** An expired code is cleared and its row can show the next one */
	public void setCodeExpired(boolean expired) {
		if (expired) {
			// Only rows that are currently child views of the list are touched.
			for (int i = 0; i < listView.getChildCount(); i++) {
				View row = listView.getChildAt(i);
				((TextView) row.findViewById(R.id.code)).setText("");
				row.findViewById(R.id.next_otp).setEnabled(true);
			}
		}
	}

	/** Stores the otpauth URI, lists it and tells of it */
	public void addAccount(Context context, Uri uri) {
		// The path is the key, so adding a URI with the same path replaces the old one.
		tokens(context).edit().putString(uri.getPath(), uri.toString()).apply();
		showAccounts(context);
		adapter.onNotice(new Intent(Intent.ACTION_VIEW, uri));
	}

	public SharedPreferences tokens(Context context) {
		return context.getSharedPreferences("tokens", Context.MODE_PRIVATE);
	}

	public void showAccounts(Context context) {
		ArrayList<OtpTagClickHandler> handlers = new ArrayList<>();
		// TreeMap sorts the tokens by path, so rows appear in key order.
		for (Object uri : new TreeMap<>(tokens(context).getAll()).values()) {
			handlers.add(new OtpTagClickHandler(this, Uri.parse((String) uri)));
		}
		listView.setAdapter(new ArrayAdapter<OtpTagClickHandler>(context, R.layout.token_row, R.id.label, handlers) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				// Ties the handler to the row it now fills, because list rows are reused and its
				// click needs that row.
				getItem(position).row = row;
				row.setTag(getItem(position));
				row.findViewById(R.id.next_otp).setOnClickListener(getItem(position));
				return row;
			}
		});
	}
}
