/*
 * Plays a video resource named logo, with a curtain layout covering it until half a second after
 * the player is prepared. Playback is paused and resumed along with the activity, and a toast is
 * shown when the video completes.
 */
package pk.brivolia.aldermin.Activities;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.VideoView;

import pk.brivolia.aldermin.R;

public class IntroActivity extends AppCompatActivity {
    Context _context = this ;
    VideoView vidVw1 ;
    LinearLayout lnlt_curtain ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        lnlt_curtain = (LinearLayout)findViewById(R.id.lnlt_curtain) ;
        // playing the logo video from raw resources
        vidVw1 = (VideoView)findViewById(R.id.videoView1);
        // The android.resource URI addresses the raw resource inside this app's own package.
        vidVw1.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/raw/logo"));
        vidVw1.start();

        vidVw1.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // hide the curtain shortly after the video is ready
                new CountDownTimer(500, 100) {

                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        lnlt_curtain.setVisibility(View.GONE);
                    }
                }.start();
            }
        });
        vidVw1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                Toast.makeText(_context, "competed", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes playback when the activity comes back to the foreground, pairing with the pause
        // in onPause.
        vidVw1.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        vidVw1.pause();
    }
}
