/*
 * Scans external storage for audio files, lists them with a search filter, and either plays a song
 * or opens an action menu for it, depending on how it was selected. onCreate attaches the adapter
 * and starts SongSearchTask, which walks each storage root off the UI thread and feeds matches to
 * the adapter through publishProgress. Touches stay blocked until the task finishes. From the menu
 * the user can add the song to the ringtone database, set it as ringtone (both through
 * showSetDialog) or open a cut activity. stopPlayback releases the single mediaPlayer before new
 * playback, before the menu and on stop or destroy.
 */
package com.tallelia.ringtonemanager.lite;

import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SongsList extends AppCompatActivity {

	ListView songList;
	ProgressBar progressBar;
	TextView statusText;
	EditText searchField;
	/**
	 * Null when nothing plays; stopPlayback releases and clears it.
	 */
	MediaPlayer mediaPlayer;
	ArrayList<SongItem> songs;
	AdView bannerAd;
	SongAdapter songAdapter;

	int selection = 0;
	Boolean showInterstitial = true;
	private InterstitialAd interstitialAd;

    /**
     * id selects the mode: 0 adds the song to the ringtone database, and any other value sets it
     * as the ringtone directly; the callers here pass 0 or 1. songname is the default name and
     * path is the file to use.
     */
    public final void showSetDialog(final long id, final String songname, final String path) {
        final Dialog dialog = new Dialog(this,R.style.TransparentDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //Hide the dialog title
        dialog.setContentView(R.layout.dialog_setringtone);
        dialog.setCanceledOnTouchOutside(true);

        selection = 0;

        final TextView title = dialog.findViewById(R.id.tDialogTitle);
        final CheckBox changeNameCheckBox = dialog.findViewById(R.id.cbChangeName);
        final EditText changeNameEditText = dialog.findViewById(R.id.etChangeName);
        final CheckBox copyFileCheckBox = dialog.findViewById(R.id.cbCopyFile);
        final Button changeNameHelpButton = dialog.findViewById(R.id.bCNHelp);
        final Button copyFileHelpButton = dialog.findViewById(R.id.bCFHelp);
        final Button applyButton = dialog.findViewById(R.id.bApply);
        final Button cancelButton = dialog.findViewById(R.id.bSetCancel);

        // Create the directory if doesn't exists
		File directory = new File(Environment.getExternalStorageDirectory(), "/RingtonesManager");
		// The copy on apply writes into this folder, so it must exist first; mkdirs also creates
		// missing parents, and its result is not checked.
		if(!directory.exists()) directory.mkdirs();

        // Set the title depending if the ringtone is added in the list or set as ringtone
        if(id == 0) {
            // The string resource carries a $song_name placeholder that is replaced with the
            // song's name.
            title.setText(getResources().getString(R.string.dialog_add_ringtone_name).replace("$song_name", songname));
            applyButton.setText(R.string.add);
        }
        else {
            title.setText(getResources().getString(R.string.dialog_set_ringtone_name).replace("$song_name", songname));
            applyButton.setText(R.string.set);
        }

        // Set the EditText hint with the song name
        changeNameEditText.setHint(songname);
        // The name field stays disabled, with no input type, until the change-name box is checked.
        changeNameEditText.setEnabled(false);
        changeNameCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                changeNameEditText.setEnabled(isChecked);
				changeNameEditText.setInputType(isChecked? InputType.TYPE_CLASS_TEXT : InputType.TYPE_NULL);
            }
        });

        // Help (?) buttons
        changeNameHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelpDialog(getResources().getString(R.string.help_changename));
            }
        });

        copyFileHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelpDialog(getResources().getString(R.string.help_copyfile));
            }
        });

        // Confirm button listener
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // newPath starts as the original path. With copy checked, "/x/Music/song.mp3"
                // becomes "<external storage>/RingtonesManager/song.mp3". If the copy throws,
                // newPath goes back to the original path.
                String newPath = path;
                if(copyFileCheckBox.isChecked()) {
                	File copyFile = new File(path);
                	// lastIndexOf gives -1 when the path has no slash, so +1 yields 0 and the
                	// whole path becomes the file name.
                	String fileName = path.substring(path.lastIndexOf("/")+1);
                	newPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/RingtonesManager/"+fileName;
					File pasteFile = new File(newPath);
					try {
						FileCopier.copy(copyFile, pasteFile);
					} catch (IOException e) {
						e.printStackTrace();
						newPath = path;
					}
                }

                String name = songname; // Set new name if he checked to change it
                if(changeNameCheckBox.isChecked()) {
                    name = changeNameEditText.getText().toString();
                    // An empty new name shows a message and leaves the dialog open; the copy above
                    // has already run and runs again on the next click.
                    if(name.isEmpty()) showHelpDialog(getResources().getString(R.string.dialog_name_empty));
                    else {
                        if(id == 0) {
                            RingtoneDatabase Database = new RingtoneDatabase(getApplicationContext());
                            long result = Database.insertRingtone(name, newPath);
                            // A result of 1 is treated as the song already being in the list; any
                            // other result passes without a message.
                            if(result == 1) {
                                Toast.makeText(getApplicationContext(), "Already in your Ringtone List.", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            RingtoneHelper.setAsRingtone(getApplicationContext(), name, newPath);
                        }
                        // The ad helper runs before dismissing, on both the add and the set path.
                        showInterstitialAd();
                        dialog.dismiss();
                    }
                } else {
                    // Same two branches as above, but with the original song name.
                    if(id == 0) {
                        RingtoneDatabase Database = new RingtoneDatabase(getApplicationContext());
                        long result = Database.insertRingtone(name, newPath);
                        if(result == 1) {
                            Toast.makeText(getApplicationContext(), "Already in your Ringtone List.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        RingtoneHelper.setAsRingtone(getApplicationContext(), name, newPath);
                    }
                    showInterstitialAd();
                    dialog.dismiss();
                }
            }
        });

        // Cancel button listener
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInterstitialAd();
                dialog.dismiss();
            }
        });

        // Copying is on each time the dialog opens; the box has no listener, so checking it here
        // triggers nothing else.
        copyFileCheckBox.setChecked(true);

        dialog.show();
    }

	/**
	 * Shows message in a title-less dialog that closes on an outside touch; used for the help
	 * texts and the empty-name warning.
	 */
	public final void showHelpDialog(String message) {
		final Dialog d = new Dialog(this,R.style.TransparentDialog);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE); //Hide the dialog title
		d.setContentView(R.layout.dialog_help);
		TextView textView = d.findViewById(R.id.tvHelpMessage);
		d.setCanceledOnTouchOutside(true);
		textView.setText(message);
		d.show();
	}

    // Search task
	final class SongSearchTask extends AsyncTask {
		/**
		 * Read from the list in onPreExecute, so the adapter must be attached before execute is
		 * called.
		 */
		private SongAdapter songAdapter;

		@Override
        protected final void onPreExecute() {
            super.onPreExecute();
            songAdapter = (SongAdapter) songList.getAdapter();
        }

		@Override
		protected final void onProgressUpdate(Object[] v) {
			// publishProgress receives one String[] as its whole varargs array, so v is that
			// array: index 0 is the display name, index 1 the absolute path.
			String[] song = (String[]) v;
			songAdapter.add(new SongItem(song[0], song[1]));
		}

		@Override
		protected final Object doInBackground(Object[] voids) {
			// Runs on a background thread; the returned message is shown by onPostExecute.
			return searchStorage();
		}

		@Override
		protected final void onPostExecute(Object result) {
			// Runs on the UI thread only after onCreate has returned, so progressBar and
			// statusText, which are assigned after execute, are set by then.
			progressBar.setVisibility(View.INVISIBLE);
			statusText.setVisibility(View.INVISIBLE);
			// Restores the touch input that onCreate disabled when the scan started.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			Toast.makeText(getApplicationContext(), (String)result, Toast.LENGTH_SHORT).show();
		}

		private String searchStorage() {
			// From API 23 each app cache directory on external storage yields a storage root.
			// Below that, the primary storage and the SECONDARY_STORAGE variable are scanned.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				File[] storages = getExternalCacheDirs();
				for (File file : storages) {
					// Unavailable storages are reported as null
					if (file == null) continue;
					// Keeps the part before /Android: "/storage/emulated/0/Android/data/.../cache"
					// gives "/storage/emulated/0".
					String path = file.getPath().split("/Android")[0];
					scanDirectory(path);
				}
			} else {
				scanDirectory(Environment.getExternalStorageDirectory().getAbsolutePath());
				// If the variable is unset, the null path makes new File throw inside
				// scanDirectory, and its catch ends that call.
				scanDirectory(System.getenv("SECONDARY_STORAGE"));
			}

			// Returned even when some directories failed, since scanDirectory catches its own
			// exceptions.
			return "Search successfully finished.";
		}

		/**
		 * Recursive depth-first walk. listFiles returns null for unreadable paths, so the loop
		 * throws; the catch stops only this directory, and the caller's loop goes on with its next
		 * entry.
		 */
		private void scanDirectory(String path) {
			try {
				File[] files = new File(path).listFiles();

				for (File singleFile : files) {
					// Directories whose path contains RingtonesManager are not entered, so files
					// copied there by showSetDialog are not listed; such a directory falls to the
					// extension checks instead.
					if (singleFile.isDirectory() && !singleFile.getAbsolutePath().contains("RingtonesManager")) {
						scanDirectory(singleFile.getAbsolutePath());
					} else {
						String[] song = null;
						// Suffixes are case-sensitive, so "Song.MP3" is skipped; replace removes
						// every occurrence, so "a.mp3.mp3" is listed as "a".
						if (singleFile.getName().endsWith(".mp3")) {
							song = new String[]{singleFile.getName().replace(".mp3", ""), singleFile.getAbsolutePath()};
						} else if (singleFile.getName().endsWith(".ogg")) {
							song = new String[]{singleFile.getName().replace(".ogg", ""), singleFile.getAbsolutePath()};
						} else if (singleFile.getName().endsWith(".wav")) {
							song = new String[]{singleFile.getName().replace(".wav", ""), singleFile.getAbsolutePath()};
						} else if (singleFile.getName().endsWith(".m4a")) {
							song = new String[]{singleFile.getName().replace(".m4a", ""), singleFile.getAbsolutePath()};
						}
						// Each match reaches the adapter through onProgressUpdate on the UI
						// thread, one song at a time.
						if(song != null) publishProgress(song);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same alternation as in the playlist activity: after onAdLoaded clears the flag, the
	 * next call only sets it again.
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

			// onAdLoaded shows the ad as soon as it loads. A failed load leaves the flag true, so
			// the next call requests an ad again.
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					interstitialAd.show();
					showInterstitial = false;
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {}

				@Override
				public void onAdClosed() {}
			});
		}
	}

	/**
	 * stop comes before release; clearing the field lets later null checks see that nothing plays.
	 */
	final void stopPlayback() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_songs_list);

		bannerAd = findViewById(R.id.bannerSongs);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("380BF86B05F721791862DA3FEEAEC421")
				.build();
		bannerAd.loadAd(adRequest);

		songList = findViewById(R.id.lvSongs);
		searchField = findViewById(R.id.etSearch);
		songs = new ArrayList<>();

		// Init the song adapter
		songAdapter = new SongAdapter(songs, getApplicationContext(), new SongAdapter.SongSelectListener() {
			// When song is selected, open the action menu, otherwise play it
			@Override
			public void onSongSelected(SongItem song, boolean isSelected) {
				// true opens the action menu; false replaces any current playback with this song.
				if(isSelected) {
					showSongMenu(song.name, song.path);
				} else {
					stopPlayback();
					// Play the song
					mediaPlayer = new MediaPlayer();
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					try {
						mediaPlayer.setDataSource(getApplicationContext(), Uri.parse(song.path));
						// prepare is synchronous, so the UI thread waits until the file is ready;
						// any failure is only printed.
						mediaPlayer.prepare();
						mediaPlayer.start();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}

			// Stops playback before the menu shows, so the selected song does not keep playing
			// behind it.
			private void showSongMenu(final String name, final String path) {
				final Dialog dialog = new Dialog(SongsList.this, R.style.TransparentDialog);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_song_selectaction);
				dialog.setCanceledOnTouchOutside(true);

				final Button addButton = dialog.findViewById(R.id.bAddList);
				final Button setButton = dialog.findViewById(R.id.bSetRingtone);
				final Button cutButton = dialog.findViewById(R.id.bCutRingtone);
				final Button cancelButton = dialog.findViewById(R.id.bCancel);

				addButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showSetDialog(0, name, path); // The 0 means, it's added in the list
						dialog.dismiss();
					}
				});

				setButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showSetDialog(1, name, path); // The 1 means it's directly added as ringtone
						dialog.dismiss();
					}
				});

				cutButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = null;
						try {
							// Open the cut activity
							intent = new Intent(Intent.ACTION_EDIT, Uri.parse(path));
							// The explicit class name targets the cut activity in this app's
							// package. If starting it throws, a toast is shown, and the ad helper
							// and dismiss still run.
							intent.setClassName("com.tallelia.ringtonemanager.lite", "com.tallelia.ringtonemanager.lite.CutRingtoneActivity");
							startActivityForResult(intent, 1);
						} catch (Exception e) {
							Toast.makeText(SongsList.this, "Something went wrong!", Toast.LENGTH_LONG).show();
						}
						showInterstitialAd();
						dialog.dismiss();
					}
				});

				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});

				stopPlayback();
				dialog.show();
			}
		});

		// Must come before execute, because onPreExecute reads the adapter from this list.
		songList.setAdapter(songAdapter);

		// Start search task which is only scanning audio files
		new SongSearchTask().execute();

		// Get progress bar and status text
		progressBar = findViewById(R.id.pbSearching);
		statusText = findViewById(R.id.tvSearching);
		// Made visible here and hidden again by onPostExecute.
		progressBar.setVisibility(View.VISIBLE);
		statusText.setVisibility(View.VISIBLE);

		// Disable user interaction when song list is loading
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

		// EditText listener
		searchField.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				// Each text change passes the full current text to the adapter's filter.
				songAdapter.getFilter().filter(charSequence);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopPlayback();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Playback also stops whenever the activity leaves the screen, not only on destroy.
		stopPlayback();
	}
}
