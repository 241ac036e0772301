/*
 * Plays a single quick-start video in a fragment and, when looping is enabled, shows a replay
 * button over a dimmed window each time playback ends. newInstance stores the video URI and loop
 * flag in fields and also in the arguments bundle, which onCreateView reads back so the values
 * survive recreation. onCreateView starts playback only if the fragment is user-visible. playVideo
 * and setReplayVisible switch between playing and the dimmed replay state.
 */
package quickstart;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.dorlero.MapItFast.R;

public class QuickStartFragment extends Fragment {
    private String videoUri;
    private VideoView videoView;
    private ImageButton replayButton;
    /**
     * Any nonzero value brings up the replay button when the video completes; zero leaves the
     * completion event without effect.
     */
    private int loopVideo;

    public static Fragment newInstance(String videoUri, Context context, int loop) {
        QuickStartFragment qsf = new QuickStartFragment();
        qsf.videoUri = videoUri;
        qsf.loopVideo = loop;
        Bundle args = new Bundle();
        args.putString("videoUri", videoUri);
        args.putInt("loop", loop);
        qsf.setArguments(args);
        return qsf;
    }

    public void dimWindow() {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.dimAmount = .75f;
        // dimAmount only takes effect while FLAG_DIM_BEHIND is set; undimWindow sets the amount
        // back to 0 but leaves the flag on.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(lp);
    }

    public void undimWindow() {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.dimAmount = 0f;
        getActivity().getWindow().setAttributes(lp);
    }


    public void seekToStart() {
        // Seeks to 1 ms rather than 0.
        videoView.seekTo(1);
    }

    public void setReplayVisible(boolean show) {
        if(show==true) {
            stopVideo();
            dimWindow();
            replayButton.setVisibility(View.VISIBLE);
        }
        else {
            playVideo();
        }
    }

    public void playVideo() {
        replayButton.setVisibility(View.GONE);
        undimWindow();
        // The URI is set again before start because stopPlayback releases the player that the
        // earlier playback used.
        videoView.setVideoURI(Uri.parse(videoUri));
        videoView.start();
    }

    public void stopVideo() {
        videoView.stopPlayback();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            videoUri = args.getString("videoUri");
            loopVideo = args.getInt("loop");
        }
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.quick_start_fragment, container, false);
        videoView = (VideoView) rootView.findViewById(R.id.quick_start_video);
        replayButton = (ImageButton) rootView.findViewById(R.id.replay_button);
        replayButton.setVisibility(View.GONE);
        replayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setReplayVisible(false);
            }
        });
        videoView.setVideoURI(Uri.parse(videoUri));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if(loopVideo != 0) {
                    setReplayVisible(true);
                }
            }
        });
        // Playback starts only when the fragment reports itself user-visible; otherwise playVideo
        // has to be called from outside.
        if(getUserVisibleHint()==true) {
            playVideo();
        }

        return rootView;
    }
}
