/*
 * Plays looping white-noise tracks from the app's assets, chosen from a four-column grid backed by
 * the shared Base.sWhiteNoiseList, with an optional countdown that pauses playback when it runs
 * out. Base.mPlayName holds the track last chosen, and the play/pause button, the timer switch and
 * the completion listener all resume or reload that name. The grid, play/pause and timer-switch
 * handlers call stopMusic on the activity's music fragment before acting on the noise player. The
 * countdown runs on a java.util.Timer thread that decrements maxTime and sends redraws to
 * mHandler. stopTimer both cancels the countdown and pauses playback, so every handler that pauses
 * noise goes through it.
 */
package com.vellenia.junmle.jiashiqi.ui.fragment;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellenia.audiolibrary.mediaplayer.core.AudioPlayer;
import com.vellenia.audiolibrary.mediaplayer.utils.TimeUtils;
import com.vellenia.junmle.R;
import com.vellenia.junmle.jiashiqi.base.Base;
import com.vellenia.junmle.jiashiqi.ui.activity.JiaShiQiMainActivity;
import com.vellenia.junmle.jiashiqi.ui.adapter.WhiteNoiseAdapter;
import com.vellenia.junmle.jiashiqi.utils.BaseUtils;
import com.vellenia.junmle.base.view.LoadingDialog;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class NoiseFragment extends Fragment {

    private static final String TAG = "NoiseFragment";

    private LoadingDialog mLoadingDialog;
    private RecyclerView rvNoise;
    private WhiteNoiseAdapter mBirdsongAdapter;
    private ImageView ivPlayerOrPause;
    private ImageView ivTimerSwitch;
    private TextView tvNoiseName;
    private TextView tvTimer;
    /**
     * True while a countdown is running (set in setTimer, cleared in stopTimer); it also drives
     * the selected state of the timer-switch icon.
     */
    private boolean timerSwitch = false;//定时器开关
    private AudioPlayer mAudioPlayer;

    private AssetFileDescriptor fd = null;

    private Timer mTimer;
    private TimerTask mTimerTask;

    /**
     * Asset folder prefix; playNoise appends the track name and ".mp3", so a name Rain opens
     * whitenoise/Rain.mp3.
     */
    private String fileName = "whitenoise/";
    /**
     * Countdown time left in milliseconds, where 0 means no duration is set; volatile because the
     * Timer thread decrements it while click handlers set or clear it.
     */
    private volatile long maxTime = 0;

    public NoiseFragment() {
    }

    public static NoiseFragment newInstance() {
        return new NoiseFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_noise, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.e(TAG, "===onViewCreated: " + Base.sMusicList.size());
        initAudioPlayer();
        // 初始化
        init(view);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The countdown and the player go with the screen.
        stopTimer();
        // Releases whichever player is current, since the completion listener may have replaced
        // the one made in onViewCreated.
        mAudioPlayer.release();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Acts only when the fragment becomes visible; an empty list means the tracks have not
        // been loaded yet, so they are requested from the activity behind a loading dialog.
        if (!hidden) {
            if (Base.sWhiteNoiseList.size() <= 0) {
                mLoadingDialog.show();
                // The 10 ms delay lets the dialog be shown before the load call runs on the main
                // thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((JiaShiQiMainActivity) getActivity()).getLocalMusic(Base.sWhiteNoiseList, "whitenoise");

                        mBirdsongAdapter.notifyDataSetChanged();

                        mLoadingDialog.dismiss();

                        // Records and shows the selected entry's name without starting playback,
                        // so the play button has a track to start.
                        if (Base.sWhiteNoiseList != null && Base.sWhiteNoiseList.size() > 0) {
                            Base.mPlayName = Base.sWhiteNoiseList.get(mBirdsongAdapter.getSelectPosition()).getMusicName();
                            String noiseName = checkMusicName(mBirdsongAdapter.getSelectPosition());
                            tvNoiseName.setText(noiseName);
                        }
                    }
                }, 10);
            } else {
                if (Base.sWhiteNoiseList != null && Base.sWhiteNoiseList.size() > 0) {
                    Base.mPlayName = Base.sWhiteNoiseList.get(mBirdsongAdapter.getSelectPosition()).getMusicName();
                    String noiseName = checkMusicName(mBirdsongAdapter.getSelectPosition());
                    tvNoiseName.setText(noiseName);
                }
            }
        }
    }

    /**
     * Builds a fresh player; the completion listener calls this again after releasing the finished
     * player, then reloads Base.mPlayName on the new instance.
     */
    private void initAudioPlayer() {
        mAudioPlayer = new AudioPlayer();
        mAudioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mAudioPlayer.start();
            }
        });
        mAudioPlayer.setLooping(true);

        mAudioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                initAudioPlayer();//重新初始化mAudioPlayer
                playNoise(Base.mPlayName);
            }
        });
    }

    private void init(View view) {
        initView(view);
        initListener(view);
    }

    private void initView(View view) {
        mLoadingDialog = new LoadingDialog(getActivity());
        rvNoise = view.findViewById(R.id.rv_noise);
        ivPlayerOrPause = view.findViewById(R.id.iv_player_or_pause);
        ivTimerSwitch = view.findViewById(R.id.iv_timer_switch);
        tvNoiseName = view.findViewById(R.id.tv_noise_name);
        tvTimer = view.findViewById(R.id.tv_timer);

        mBirdsongAdapter = new WhiteNoiseAdapter(getActivity(), Base.sWhiteNoiseList, new WhiteNoiseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                ((JiaShiQiMainActivity) getActivity()).mMusicFragment.stopMusic();

                if (mAudioPlayer != null) {
                    // Tapping the recorded track toggles it: if playing, stopTimer pauses it and
                    // clears the countdown; otherwise it resumes and starts a set countdown unless
                    // one is already running.
                    if (Base.mPlayName.equals(Base.sWhiteNoiseList.get(position).getMusicName())) {
                        if (mAudioPlayer.isPlaying()) {
                            stopTimer();
                        } else {
                            mAudioPlayer.start();
                            ivPlayerOrPause.setImageResource(R.mipmap.ic_music_pause);

                            if (maxTime > 0) {
                                if (!timerSwitch) {
                                    setTimer();
                                }
                            }
                        }
                    } else {
                        // A different track is loaded and started, and a countdown already running
                        // keeps its remaining time.
                        String musicName = Base.sWhiteNoiseList.get(position).getMusicName();
                        playNoise(musicName);
                        if (maxTime > 0) {
                            if (!timerSwitch) {
                                setTimer();
                            }
                        }
                    }
                }
                // Selection and shown name update in every case, even when the player is null.
                mBirdsongAdapter.setSelectPosition(position);
                String noiseName = checkMusicName(position);
                tvNoiseName.setText(noiseName);
            }
        });
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        rvNoise.setLayoutManager(layoutManager);
        rvNoise.setAdapter(mBirdsongAdapter);

    }

    /**
     * Only the one exact name compared here is shortened: for a name of the form X(Y), the first
     * substring leaves Y) and the second drops the closing bracket, giving Y; every other name
     * returns unchanged.
     */
    private String checkMusicName(int position) {
        String noiseName = Base.sWhiteNoiseList.get(position).getMusicName();
        if (noiseName.equals("水中的喃木诺娜(葫芦丝曲)")) {
            noiseName = noiseName.substring(noiseName.indexOf("(") + 1);
            noiseName = noiseName.substring(0, noiseName.lastIndexOf(")"));
        }
        return noiseName;
    }

    public void playNoise(String musicName) {
        try {
            //每一次播放就记录当前播放的内容
            Base.mPlayName = musicName;

            fd = getActivity().getApplicationContext().getAssets().openFd(fileName + musicName + ".mp3");

            mAudioPlayer.reset();
            // The offset and length pick this track's bytes inside the packaged asset data.
            mAudioPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd
                    .getLength());
            fd.close();
            // prepare is synchronous, so start follows directly and the button switches to the
            // pause icon.
            mAudioPlayer.prepare();
            mAudioPlayer.start();
            ivPlayerOrPause.setImageResource(R.mipmap.ic_music_pause);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses without touching the countdown, and does nothing unless the player is playing.
     */
    public void stopNoise() {
        try {
            if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
                mAudioPlayer.pause();
                ivPlayerOrPause.setImageResource(R.mipmap.ic_music_play);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pause as stopNoise, used by stopTimer.
     */
    private void pauseNoise() {
        try {
            if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
                mAudioPlayer.pause();
                ivPlayerOrPause.setImageResource(R.mipmap.ic_music_play);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initListener(View view) {
        ivTimerSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch does nothing until a duration has been chosen, so maxTime must be
                // positive.
                if (maxTime > 0) {
                    timerSwitch = !timerSwitch;
                    if (timerSwitch) {
                        // Turning on with a recorded track resumes it if paused or reloads it
                        // otherwise; setTimer then starts the countdown even if no track is
                        // recorded.
                        if (!Base.mPlayName.equals("")) {
                            ((JiaShiQiMainActivity) getActivity()).mMusicFragment.stopMusic();
                            if (mAudioPlayer.getState() == AudioPlayer.Status.PAUSED) {
                                mAudioPlayer.start();
                                ivPlayerOrPause.setImageResource(R.mipmap.ic_music_pause);
                            } else {
                                playNoise(Base.mPlayName);
                            }
                        }
                        setTimer();
                    } else {
                        // Turning off pauses playback and clears the remaining time, since
                        // stopTimer does both.
                        stopTimer();
                    }
                }
            }
        });

        tvTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //弹出定时器设置窗口
                BaseUtils.showDialog(getActivity(), 1, new BaseUtils.OnPositive() {
                    @Override
                    public void onSure(int time, String[] allTime) {
                        // each step is 30 minutes
                        maxTime = time * 30 * 60 * 1000;

                        // For example a value of 2 gives 2 * 30 * 60 * 1000 = 3,600,000 ms, shown
                        // as one hour.
                        String formatTime = TimeUtils.formatTime(maxTime);
                        tvTimer.setText(formatTime);

                        // A new duration restarts the countdown only while noise plays; otherwise
                        // it waits for the play button, a grid tap or the switch to start it.
                        if (mAudioPlayer.isPlaying()) {
                            setTimer();
                        }
                    }
                });
            }
        });

        ivPlayerOrPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty recorded name means no track has been chosen, so the button does
                // nothing.
                if (!Base.mPlayName.equals("")) {
                    ((JiaShiQiMainActivity) getActivity()).mMusicFragment.stopMusic();
                    // Pausing here goes through stopTimer, which also sets maxTime to 0, so the
                    // next press starts no countdown unless a duration is chosen again.
                    if (mAudioPlayer.isPlaying()) {
                        stopTimer();
                    } else {
                        // PAUSED resumes in place; any other state reloads the recorded track from
                        // its asset.
                        if (mAudioPlayer.getState() == AudioPlayer.Status.PAUSED) {
                            mAudioPlayer.start();
                            ivPlayerOrPause.setImageResource(R.mipmap.ic_music_pause);
                        } else {
                            playNoise(Base.mPlayName);
                        }

                        if (maxTime > 0) {
                            setTimer();
                        }
                    }
                }
            }
        });
    }

    /**
     * Bound to the looper of the thread that constructs the fragment; timer ticks send what 1 and
     * stopTimer sends what 2, and both just redraw tvTimer from maxTime.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (maxTime < 0) {
                maxTime = 0;
            }
            String formatTime = TimeUtils.formatTime(maxTime);
            switch (msg.what) {
                case 1:
                case 2:
                    tvTimer.setText(formatTime);
                    break;
            }
        }
    };

    private void setTimer() {
        // Forces the switch on whatever the caller did, and shows the icon selected.
        if (!timerSwitch) {
            timerSwitch = true;
        }
        ivTimerSwitch.setSelected(timerSwitch);
        // A running countdown is cancelled first, so each choice runs one countdown.
        if (mTimer != null) {
            mTimer.cancel();
        }
        // A cancelled Timer cannot schedule again, so each start builds a new one.
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Counts down one second per tick, starting at once. When the task sees 0 it
                // has the main thread stop it, but still subtracts, so maxTime ends at -1000; the
                // handler clamps that back to 0 for display.
                if (maxTime == 0) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            stopTimer();
                        }
                    });
                }
                maxTime -= 1000;
                mHandler.sendEmptyMessage(1);
            }
        };
        // No delay, then every 1000 ms: with maxTime 2000 the ticks show 1000, then 0, then the
        // third tick posts stopTimer and leaves -1000, which still shows as 0.
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    public void stopTimer() {
        // Only a positive remainder is cleared; a negative one left by the last tick stays, and
        // the handler shows it as 0.
        if (maxTime > 0) {
            maxTime = 0;
        }
        // Because the pause lives here, ending the countdown by any path also pauses the noise.
        pauseNoise();

        timerSwitch = false;
        // Message 2 redraws the timer text from the cleared maxTime.
        mHandler.sendEmptyMessage(2);

        ivTimerSwitch.setSelected(timerSwitch);
        try {
            // Both references are nulled so the next setTimer builds fresh ones and a repeated
            // call finds nothing to cancel.
            if (mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
