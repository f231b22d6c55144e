/*
 * Opens the system content picker for a video as soon as the screen is created, then plays the
 * picked video in a VideoView and restarts it whenever it ends, so it loops. A cancelled pick or
 * an empty result closes the screen.
 */
package calmerix.com.quotemaker;

import android.content.Intent;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * Picks a video from the device and plays it looping as the background.
 */
public class VideoBackgroundActivity extends ToolbarActivity {
    private static final int PICK_VIDEO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithToolbar(R.layout.activity_video_background, "Video Background");
        // Only on first creation, so a rotation does not open the picker again.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), PICK_VIDEO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_VIDEO) {
            return;
        }
        // A cancelled pick leaves nothing to play, so the screen closes.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            finish();
            return;
        }
        VideoView videoView = findViewById(R.id.videoView);
        videoView.setVideoURI(data.getData());
        videoView.setOnPreparedListener(mp -> videoView.start());
        // Restarting on completion loops the video, as the feed does
        videoView.setOnCompletionListener(mp -> videoView.start());
        // Returning true marks the error as handled, which keeps VideoView from showing its own
        // error dialog.
        videoView.setOnErrorListener((mp, what, extra) -> true);
        videoView.start();
    }
}
