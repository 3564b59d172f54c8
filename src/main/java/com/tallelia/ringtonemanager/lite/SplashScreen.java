/*
 * Shows a logo and an animated progress bar for a random 3 to 6 seconds, starts ForegroundService,
 * then plays a closing animation and opens WelcomeActivity. The waits run on background threads so
 * the UI thread stays free. The closing animation is started through runOnUiThread, and a second
 * thread waits for it before starting the next activity and finishing this one.
 */
package com.tallelia.ringtonemanager.lite;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Random;

public class SplashScreen extends AppCompatActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);

		// Load UI
		final ImageView logoView = findViewById(R.id.ivLogo);
		final ProgressBar progressBar = findViewById(R.id.progressBar);
        // Start transition to make realize it's loading
        Animation loading = AnimationUtils.loadAnimation(this, R.anim.splashscreen_transition);
        progressBar.startAnimation(loading);

        // Start the service
        Intent intent = new Intent(this, ForegroundService.class);
        intent.setAction("ACTION_START_FOREGROUND_SERVICE");
        // From API 26 startForegroundService is used, which obliges the service to call
        // startForeground soon after; older versions use startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }

        // Start a "loading" thread and open the activity when is loaded
		new Thread() {
			@Override
			public void run() {
                // Random "loading" time
                Random random = new Random();
                // nextInt(3000) yields 0 to 2999, so the wait is 3000 to 5999 ms; a draw of 1200
                // gives 4200 ms.
                int loadingTime = random.nextInt(3000) + 3000; // Random between 3000ms and 6000ms
                try {
                    sleep(loadingTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // View animations must start on the UI thread, hence the hop back from the waiting
                // thread.
                SplashScreen.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // One Animation object drives both views, so they move together.
                        Animation transition = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.splashscreen_transitionback);
                        logoView.startAnimation(transition);
                        progressBar.startAnimation(transition);

                        final Intent intent = new Intent(SplashScreen.this, WelcomeActivity.class);
                        // Start the next activity and kill this one
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    sleep(1500); // short delay for the animation
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                } finally {
                                    // Placed in finally, so the next activity opens and this one
                                    // finishes even if the sleep is interrupted.
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }.start();
                    }
                });
			}
		}.start();
	}
}
