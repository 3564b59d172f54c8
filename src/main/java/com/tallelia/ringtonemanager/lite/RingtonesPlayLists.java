/*
 * Lists the ringtones saved in RingtoneDatabase and lets the user set one as the ringtone or
 * remove it. onCreate loads a cursor over all rows, deletes each row whose stored file no longer
 * exists on disk, then builds the list. The cursor field is shared by the adapter and the click
 * handler, so a clicked list position is used directly as a cursor row. Removing a row reloads the
 * cursor and rebuilds the adapter. Set and remove both call an interstitial ad helper whose flag
 * decides whether an ad is requested.
 */
package com.tallelia.ringtonemanager.lite;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

public class RingtonesPlayLists extends AppCompatActivity {
	ListView ringtoneList;
	/**
	 * Shared by the adapter and the item click handler. loadCursor closes and replaces it, and
	 * onDestroy closes the last one.
	 */
	Cursor cursor;
	RingtoneCursorAdapter adapter;
	AdView bannerAd;

	/**
	 * True means the next showInterstitialAd call requests an ad; only a loaded ad sets it to
	 * false.
	 */
	Boolean showInterstitial = true;
	private InterstitialAd interstitialAd;

	/**
	 * Closes the cursor field and replaces it with a new cursor over all rows. setupList must run
	 * afterwards for the list to show it.
	 */
	public final void loadCursor() {
		if (cursor != null) cursor.close();
		RingtoneDatabase Database = new RingtoneDatabase(this);
		cursor = Database.getAllRingtones();
	}

	public final void setupList() {
		// Looked up on each call, so the field is set even when the cursor is null and the method
		// returns before attaching an adapter.
		ringtoneList = findViewById(R.id.lvRingtones);
		if(cursor == null) return;

		adapter = new RingtoneCursorAdapter(this, cursor);
		ringtoneList.setAdapter(adapter);
		ringtoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
				// The adapter wraps this same cursor, so the clicked position is the cursor row;
				// column 0 holds the row id.
				cursor.moveToPosition(position);
				final int ringtoneId = cursor.getInt(0); // Used to remove ringtone

				AlertDialog.Builder builder = new AlertDialog.Builder(RingtonesPlayLists.this);
				LayoutInflater inflater = getLayoutInflater();
				final RingtoneDatabase Database = new RingtoneDatabase(RingtonesPlayLists.this);

				// Name and path come from a fresh lookup by id, not from the cursor row.
				ContentValues values = Database.getRingtoneById(ringtoneId);
				final String name = values.getAsString("NAME");
				final String path = values.getAsString("URI");

				View layout = inflater.inflate(R.layout.custom_ringtoneslist_dialog, null);
				builder.setView(layout);
				final TextView nameText = layout.findViewById(R.id.tvName);
				final TextView pathText = layout.findViewById(R.id.tvPath);
				final Button setButton = layout.findViewById(R.id.bSet);
				final Button removeButton = layout.findViewById(R.id.bRemove);
				builder.setTitle("Ringtone informations:");
				builder.setView(layout);
				builder.setCancelable(true);

				final AlertDialog dialog = builder.create();

				setButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						RingtoneHelper.setAsRingtone(getApplicationContext(), name, path);
						AppPreferences settings = new AppPreferences(RingtonesPlayLists.this);
						// Stores the list position, not the database id.
						settings.update(position);
						showInterstitialAd();
						dialog.cancel();
					}
				});
				removeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Delete, then reload, then rebuild. The old adapter still wraps the
						// cursor that loadCursor closes, so setupList must attach a new adapter.
						Database.deleteRingtone(ringtoneId);
						loadCursor();
						setupList();
						showInterstitialAd();
						dialog.cancel();
					}
				});

				dialog.show();

				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
				dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);

				nameText.setText(name);
				pathText.setText(path);
			}
		});
	}

	/**
	 * Each call alternates on the flag. The flag is cleared only in the listener's onAdLoaded,
	 * and the next call then shows nothing and sets it again.
	 */
	final void showInterstitialAd() {
		if(!showInterstitial) {
			showInterstitial = true;
			return;
		}
		else {
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_songs));

			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice("380BF86B05F721791862DA3FEEAEC421")
					.build();
			interstitialAd.loadAd(adRequest);

			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					interstitialAd.show();
					showInterstitial = false;
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
				}

				@Override
				public void onAdClosed() {
				}
			});
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ringtones_play_lists);

		bannerAd = findViewById(R.id.bannerPlaylist);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("380BF86B05F721791862DA3FEEAEC421")
				.build();
		bannerAd.loadAd(adRequest);

		loadCursor();
		// Test the ringtones
		if(cursor != null && cursor.getCount() != 0) {
			boolean deleted = false;
			RingtoneDatabase database = new RingtoneDatabase(this);
			// Move cursor to first row
			cursor.moveToFirst();
			do {
				// If file doesn't exists
				if(!new File(cursor.getString(2)).exists()) {
					deleted = true;
					// This cursor is not refreshed here. After the loop, a reload gives the list a
					// cursor without the deleted rows.
					database.deleteRingtone(cursor.getInt(0));
					Log.e("SL","Ringtone \""+cursor.getString(2)+"\" cannot be found and therefore will be deleted!");
				}
			} while(cursor.moveToNext());
			// If something was deleted, refresh the cursor
			if(deleted) loadCursor();
		}
		// With zero rows the list still gets an adapter over the empty cursor; only a null cursor
		// leaves it without one.
		setupList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (cursor != null) cursor.close();
	}
}
