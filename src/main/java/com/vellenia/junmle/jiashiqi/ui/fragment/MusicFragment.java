/*
 * Shows the music player screen: a list backed by the shared Base.sMusicList, transport buttons, a
 * seek bar and a play-mode toggle, all driving the application-wide AudioController singleton.
 * Player events come back through mAudioCallbackHelper, which updates the title, the highlighted
 * row, the play/pause state and the progress views. That helper is registered in onViewCreated and
 * removed in onDestroy. The click handlers that change playback first stop the timer and noise of
 * the host JiaShiQiMainActivity's mNoiseFragment. When the fragment becomes visible with an empty
 * list, it asks the activity to load music after a short delay. A separate button toggles a
 * gradient mode on the shared BLE device, or offers the system Bluetooth settings when the
 * activity's getBleDevice() check is false.
 */
package com.vellenia.junmle.jiashiqi.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellenia.audiolibrary.mediaplayer.AudioController;
import com.vellenia.audiolibrary.mediaplayer.AudioController.PlayMode;
import com.vellenia.audiolibrary.mediaplayer.core.AudioPlayer;
import com.vellenia.audiolibrary.mediaplayer.events.AudioCallbackHelper;
import com.vellenia.audiolibrary.mediaplayer.model.Music;
import com.vellenia.audiolibrary.mediaplayer.utils.TimeUtils;
import com.vellenia.junmle.R;
import com.vellenia.junmle.base.SjtyApplication;
import com.vellenia.junmle.jiashiqi.base.Base;
import com.vellenia.junmle.jiashiqi.bean.LightInfo;
import com.vellenia.junmle.jiashiqi.ui.activity.JiaShiQiMainActivity;
import com.vellenia.junmle.jiashiqi.ui.adapter.MusicAdapter;
import com.vellenia.junmle.jiashiqi.utils.BaseUtils;
import com.vellenia.junmle.base.view.LoadingDialog;

/**
 * 音乐界面.
 */
public class MusicFragment extends Fragment {

  private static final String TAG = MusicFragment.class.getSimpleName();

  private boolean isOn = false;
  /**
   * Local index of the play mode picked through llPlayMode, cycling 0, 1, 2, 0. The click handler
   * maps it to REPEAT, SHUFFLE and REPEAT_ONE; it is never read back from the controller.
   */
  private int playMode = 0;
  private LoadingDialog mLoadingDialog;
  private RecyclerView rvMusic;
  private MusicAdapter mMusicAdapter;
  private TextView tvSing;
  private TextView tvTotalTime;
  private TextView tvCurrentTime;
  private SeekBar sbMusicTime;
  private ImageView ivUp;
  private ImageView ivPlayerOrPause;
  private ImageView ivNext;
  private ImageView ivRhythmSwitch;
  private LinearLayout llPlayMode;
  private ImageView ivPlayMode;
  private TextView tvPlayMode;
  /**
   * True only between onStartTrackingTouch and onStopTrackingTouch. This lets onProgressChanged
   * tell a user drag apart from the setProgress calls made in audioProgress, so routine progress
   * updates are not sent back to the player as seeks.
   */
  private boolean isOnTouch = false;

  /**
   * Receives player events from AudioController and mirrors them onto the views. Its methods use
   * view fields that initView assigns, and it stays registered from onViewCreated until onDestroy.
   */
  private final AudioCallbackHelper mAudioCallbackHelper = new AudioCallbackHelper() {
    @Override
    public void audioPause() {
      super.audioPause();
      // The selected state of the play/pause button follows playback: it is cleared here on pause
      // and set in audioStart.
      ivPlayerOrPause.setSelected(false);
    }

    @Override
    public void audioLoaded(Music music) {
      super.audioLoaded(music);
      // Resets the bar for the new track before any progress report arrives. It then highlights
      // and scrolls to the controller's current index, keeping the list row in step with the queue
      // position.
      sbMusicTime.setProgress(0);
      tvSing.setText(music.getName());
      int playIndex = AudioController.getInstance(SjtyApplication.getInstance()).getPlayIndex();
      mMusicAdapter.setSelectPosition(playIndex);
      rvMusic.smoothScrollToPosition(playIndex);
    }

    @Override
    public void audioStart() {
      super.audioStart();
      ivPlayerOrPause.setSelected(true);
    }

    @Override
    public void audioProgress(AudioPlayer.Status status, int progress, int duration) {
      super.audioProgress(status, progress, duration);

      // Drops inconsistent reports. For example, progress 5000 with duration 0, or progress -1,
      // leaves the labels and the bar untouched.
      if (progress > duration || progress < 0) {
        return;
      }
      tvTotalTime.setText(TimeUtils.formatTime(duration));
      tvCurrentTime.setText(TimeUtils.formatTime(progress));
      // The max is set before the progress, because SeekBar clamps a progress value to its current
      // max.
      sbMusicTime.setMax(duration);
      sbMusicTime.setProgress(progress);
    }
  };

  public static MusicFragment newInstance() {
    return new MusicFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_music, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Registered against the fragment's lifetime rather than the view's: it is only removed in
    // onDestroy.
    AudioController.getInstance(SjtyApplication.getInstance()).addAudioCallback(mAudioCallbackHelper);
    init(view);
  }


  @Override
  public void onDestroy() {
    super.onDestroy();
    AudioController.getInstance(SjtyApplication.getInstance()).removeAudioCallback(mAudioCallbackHelper);
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    // Acts only when the fragment is being shown. With an empty shared list, it shows the loading
    // dialog and waits 10 ms. It then has the activity's getMusic() fill the list, refreshes the
    // adapter and dismisses the dialog.
    if (!hidden) {
      if (Base.sMusicList.size() <= 0) {
        mLoadingDialog.show();
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            ((JiaShiQiMainActivity) getActivity()).getMusic();
            mMusicAdapter.notifyDataSetChanged();
            mLoadingDialog.dismiss();
            if (AudioController.getInstance(SjtyApplication.getInstance()).getQueue().size() > 0) {
              // If the title still shows the no_songs placeholder, it fills in the title, total
              // time and seek bar max from the queue entry at the adapter's selected position.
              // getTotalTime() must hold a plain integer string, or parsing throws
              // NumberFormatException.
              if (tvSing.getText().equals(getString(R.string.no_songs))) {
                Music music =
                    AudioController.getInstance(SjtyApplication.getInstance())
                        .getQueue()
                        .get(mMusicAdapter.getSelectPosition());
                tvSing.setText(music.getName());
                // The same string is parsed as a long for the label and as an int for the max, so
                // a value above Integer.MAX_VALUE passes the first parse and throws at the second.
                tvTotalTime.setText(TimeUtils.formatTime(Long.parseLong(music.getTotalTime())));
                sbMusicTime.setMax(Integer.parseInt(music.getTotalTime()));
              } else {
                // If a title is already shown, it only brings the selected row into view.
                rvMusic.smoothScrollToPosition(mMusicAdapter.getSelectPosition());
              }
            }
          }
        }, 10);
      } else {
        // The list is already loaded, so the placeholder fill runs right away, without the delay,
        // the dialog or a scroll.
        if (AudioController.getInstance(SjtyApplication.getInstance()).getQueue().size() > 0) {
          if (tvSing.getText().equals(getString(R.string.no_songs))) {
            Music music =
                AudioController.getInstance(SjtyApplication.getInstance())
                    .getQueue()
                    .get(mMusicAdapter.getSelectPosition());
            tvSing.setText(music.getName());
            tvTotalTime.setText(TimeUtils.formatTime(Long.parseLong(music.getTotalTime())));
            sbMusicTime.setMax(Integer.parseInt(music.getTotalTime()));
          }
        }
      }
    }
  }

  private void init(View view) {
    initView(view);
    initListener(view);
  }

  private void initView(View view) {
    mLoadingDialog = new LoadingDialog(getActivity());
    rvMusic = view.findViewById(R.id.rv_music);
    tvSing = view.findViewById(R.id.tv_sing);
    tvTotalTime = view.findViewById(R.id.tv_total_time);
    tvCurrentTime = view.findViewById(R.id.tv_current_time);
    sbMusicTime = view.findViewById(R.id.sb_music_time);
    ivUp = view.findViewById(R.id.iv_up);
    ivPlayerOrPause = view.findViewById(R.id.iv_player_or_pause);
    ivNext = view.findViewById(R.id.iv_next);
    ivRhythmSwitch = view.findViewById(R.id.iv_rhythm_switch);
    llPlayMode = view.findViewById(R.id.ll_music_mode);
    ivPlayMode = view.findViewById(R.id.iv_play_mode);
    tvPlayMode = view.findViewById(R.id.tv_music_mode);

    // The adapter is given the shared Base.sMusicList. onHiddenChanged calls notifyDataSetChanged
    // after the activity loads music into that list.
    mMusicAdapter =
        new MusicAdapter(
            getActivity(),
            Base.sMusicList,
            new MusicAdapter.OnItemClickListener() {
              // A row tap stops the noise playback, marks the row and hands the index to the
              // controller. Any playback change that follows comes from setPlayIndex and the
              // callbacks.
              @Override
              public void onItemClick(int position) {
                ((JiaShiQiMainActivity) getActivity()).mNoiseFragment.stopTimer();
                ((JiaShiQiMainActivity) getActivity()).mNoiseFragment.stopNoise();

                mMusicAdapter.setSelectPosition(position);
                AudioController.getInstance(SjtyApplication.getInstance()).setPlayIndex(position);
                rvMusic.smoothScrollToPosition(position);
              }
            });
    LinearLayoutManager manager = new LinearLayoutManager(getActivity());
    manager.setOrientation(LinearLayoutManager.VERTICAL);
    rvMusic.setLayoutManager(manager);
    rvMusic.setAdapter(mMusicAdapter);
  }

  private void initListener(View view) {
    ivUp.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // With an empty queue there is nothing to step to, so it returns before touching the
            // noise fragment.
            if (AudioController.getInstance(SjtyApplication.getInstance()).getQueue().size() == 0) {
              return;
            }

            Log.e(TAG, "===onClick: " + AudioController.getInstance(SjtyApplication.getInstance()).getPlayIndex());
            ((JiaShiQiMainActivity) getActivity()).mNoiseFragment.stopTimer();
            ((JiaShiQiMainActivity) getActivity()).mNoiseFragment.stopNoise();
            // In REPEAT_ONE the index is stepped here with wraparound instead of calling
            // previous(). With a 5-track queue, index 0 goes to 4 and index 3 goes to 2.
            if (AudioController.getInstance(SjtyApplication.getInstance()).getPlayMode() == PlayMode.REPEAT_ONE) {
              int previous = AudioController.getInstance(SjtyApplication.getInstance()).getPlayIndex();
              if (previous <= 0) {
                previous =
                    (AudioController.getInstance(SjtyApplication.getInstance()).getQueue().size() - 1);
              } else {
                previous -= 1;
              }
              AudioController.getInstance(SjtyApplication.getInstance()).setPlayIndex(previous);
              rvMusic.smoothScrollToPosition(previous);
            } else {
              // In other modes the controller chooses the previous track, and the list scrolls to
              // whatever index it settled on.
              AudioController.getInstance(SjtyApplication.getInstance()).previous();
              rvMusic.smoothScrollToPosition(
                  AudioController.getInstance(SjtyApplication.getInstance()).getPlayIndex());
            }
          }
        });
    ivPlayerOrPause.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {

            if (AudioController.getInstance(SjtyApplication.getInstance()).getQueue().size() == 0) {
              return;
            }

            ((JiaShiQiMainActivity) getActivity()).mNoiseFragment.stopTimer();
            ((JiaShiQiMainActivity) getActivity()).mNoiseFragment.stopNoise();
            // State dispatch: playing pauses and paused resumes. Idle, or any other state, calls
            // play().
            if (AudioController.getInstance(SjtyApplication.getInstance()).isStartState()) {
              Log.e(TAG, "===onClick 1: " + AudioController.getInstance(SjtyApplication.getInstance()).getPlayIndex());
              AudioController.getInstance(SjtyApplication.getInstance()).pause();
            } else if (AudioController.getInstance(SjtyApplication.getInstance()).isPauseState()) {
              Log.e(TAG, "===onClick2: " + AudioController.getInstance(SjtyApplication.getInstance()).getPlayIndex());
              AudioController.getInstance(SjtyApplication.getInstance()).resume();
            } else if (AudioController.getInstance(SjtyApplication.getInstance()).isIdleState()) {
              Log.e(TAG, "===onClick3: " + AudioController.getInstance(SjtyApplication.getInstance()).getPlayIndex());
              AudioController.getInstance(SjtyApplication.getInstance()).play();
            } else {
              Log.e(TAG, "===onClick4: " + AudioController.getInstance(SjtyApplication.getInstance()).getPlayIndex());
              AudioController.getInstance(SjtyApplication.getInstance()).play();
            }
          }
        });
    ivNext.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {

            if (AudioController.getInstance(SjtyApplication.getInstance()).getQueue().size() == 0) {
              return;
            }
            Log.e(TAG, "===onClick: " + AudioController.getInstance(SjtyApplication.getInstance()).getPlayIndex());
            ((JiaShiQiMainActivity) getActivity()).mNoiseFragment.stopTimer();
            ((JiaShiQiMainActivity) getActivity()).mNoiseFragment.stopNoise();
            if (AudioController.getInstance(SjtyApplication.getInstance()).getPlayMode() == PlayMode.REPEAT_ONE) {
              int next = AudioController.getInstance(SjtyApplication.getInstance()).getPlayIndex();
              // Forward wraparound in REPEAT_ONE. With 5 tracks, index 2 goes to 3, and index 4
              // (size - 1) goes back to 0.
              if (next < (AudioController.getInstance(SjtyApplication.getInstance()).getQueue().size() - 1)) {
                next += 1;
              } else {
                next = 0;
              }
              AudioController.getInstance(SjtyApplication.getInstance()).setPlayIndex(next);
              rvMusic.smoothScrollToPosition(next);
            } else {
              AudioController.getInstance(SjtyApplication.getInstance()).next();
              rvMusic.smoothScrollToPosition(AudioController.getInstance(SjtyApplication.getInstance()).getPlayIndex());
            }
          }
        });
    sbMusicTime.setOnSeekBarChangeListener(
        new SeekBar.OnSeekBarChangeListener() {
          @Override
          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Seeks only during a user drag while playing. The fromUser flag is not consulted;
            // isOnTouch decides. Dragging while paused moves the bar without seeking.
            if (isOnTouch
                && AudioController.getInstance(SjtyApplication.getInstance()).isStartState()) {
              AudioController.getInstance(SjtyApplication.getInstance()).seekTo(progress);
            }
          }

          @Override
          public void onStartTrackingTouch(SeekBar seekBar) {
            isOnTouch = true;
          }

          @Override
          public void onStopTrackingTouch(SeekBar seekBar) {
            isOnTouch = false;
          }
        });

    llPlayMode.setOnClickListener((View v) -> {


      // Advances the cycle before applying it, so the first tap moves from 0 to 1 (SHUFFLE), and a
      // tap from 2 wraps to 0 (REPEAT).
      playMode++;
      if (playMode > 2) {
        playMode = 0;
      }
      switch (playMode) {
        case 0:
          tvPlayMode.setText(getActivity().getResources().getString(R.string.tv_music_list_mode));
          ivPlayMode.setImageResource(R.mipmap.ic_runloop);
          AudioController.getInstance(SjtyApplication.getInstance()).setPlayMode(PlayMode.REPEAT);
          break;
        case 1:
          tvPlayMode.setText(
              getActivity().getResources().getString(R.string.tv_music_random_mode));
          ivPlayMode.setImageResource(R.mipmap.ic_music_random_blue);
          AudioController.getInstance(SjtyApplication.getInstance()).setPlayMode(PlayMode.SHUFFLE);
          break;
        case 2:
          tvPlayMode.setText(
              getActivity().getResources().getString(R.string.tv_music_single_mode));
          ivPlayMode.setImageResource(R.mipmap.ic_single_runloop);
          AudioController.getInstance(SjtyApplication.getInstance())
              .setPlayMode(PlayMode.REPEAT_ONE);
          break;
        default:
          break;
      }
    });


    ivRhythmSwitch.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Log.e(TAG, "===getBleDevice: " + ((JiaShiQiMainActivity) getActivity()).getBleDevice());
        // Takes the device branch only when the activity's getBleDevice() returns true; otherwise
        // it shows the music hint dialog.
        if (((JiaShiQiMainActivity) getActivity()).getBleDevice()) {
          if (Base.sSjtyJiaShiQiBleDevice != null) {
            // Toggles the device gradient mode: if LightInfo.lightMode is 5 it sends 0, otherwise
            // it sends 5. The call passes no callback.
            if (LightInfo.lightMode != 5) {
              Base.sSjtyJiaShiQiBleDevice.setGradientMode(5, null);
            } else {
              Base.sSjtyJiaShiQiBleDevice.setGradientMode(0, null);
            }
            // After 50 ms it asks the device for its light status, re-checking the shared static
            // field first because it may be null by then.
            new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {
                if (Base.sSjtyJiaShiQiBleDevice != null) {
                  Base.sSjtyJiaShiQiBleDevice.queryLightStatus(null);
                }
              }
            }, 50);
          }
        } else {
          BaseUtils.musicHintDialog(getActivity(), new BaseUtils.OnPositiveListener() {
            @Override
            public void onToConnection() {
              // The dialog's positive action opens the system Bluetooth settings screen through
              // toBlueSetting.
              toBlueSetting();
            }
          });
        }
      }
    });

  }

  /**
   * Pauses only when the controller is playing. An empty queue, or any other state, makes this a
   * no-op.
   */
  public void stopMusic() {
    if (AudioController.getInstance(SjtyApplication.getInstance()).getQueue().size() == 0) {
      return;
    }
    if (AudioController.getInstance(SjtyApplication.getInstance()).isStartState()) {
      AudioController.getInstance(SjtyApplication.getInstance()).pause();
    }
  }

  /**
   * Resumes when paused and plays when idle; other states are left alone. The play button, by
   * contrast, calls play() for any state it does not match.
   */
  public void playMusic() {
    if (AudioController.getInstance(SjtyApplication.getInstance()).getQueue().size() == 0) {
      return;
    }
    if (AudioController.getInstance(SjtyApplication.getInstance()).isPauseState()) {
      AudioController.getInstance(SjtyApplication.getInstance()).resume();
    } else if (AudioController.getInstance(SjtyApplication.getInstance()).isIdleState()) {
      AudioController.getInstance(SjtyApplication.getInstance()).play();
    }
  }

  private void toBlueSetting() {
    startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
  }

  /**
   * Marks the switch selected only when Base.isBound is true, the shared device is non-null and
   * LightInfo.lightMode is 5. Every other combination clears it.
   */
  public void updateUi() {
    if (!Base.isBound) {
      ivRhythmSwitch.setSelected(false);
      return;
    }
    if (Base.sSjtyJiaShiQiBleDevice != null) {
      if (LightInfo.lightMode == 5) {
        ivRhythmSwitch.setSelected(true);
      } else {
        ivRhythmSwitch.setSelected(false);
      }
    } else {
      ivRhythmSwitch.setSelected(false);
    }
  }

}
