/*
 * Plays one remote audio item at a time in a foreground service that clients bind to through
 * PlayLocalBinder. A client passes a PlayVO to setPlay, which resets the MediaPlayer and prepares
 * the URL asynchronously, and the prepared callback marks the player ready and calls Play. Play
 * and Pause keep four things in step: the custom notification's play button, a call-state
 * listener, audio focus and a one-second progress tick. Each change is reported to the rest of the
 * app as a broadcast. Notification buttons, headset unplugging, ringing calls and focus loss all
 * lead back into Play, Pause or setServiceStop.
 */
package org.calvelin.church.audio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.io.IOException;

import org.calvelin.church.R;
import org.calvelin.church.activity.MainActivity;
import org.calvelin.church.util.CommonUtil;
import org.calvelin.church.vo.PlayVO;

public class AudioService extends Service implements AudioManager.OnAudioFocusChangeListener {

    private final String TAG = AudioService.class.getSimpleName();
    /**
     * The AUDIO_ actions are broadcast by the service so other components can follow its state,
     * while the NOTI_ actions are sent by the notification buttons and handled by mRecevier.
     */
    public static final String AUDIO_PLAY = "org.calvelin.church.Audio.play";           //재생
    public static final String AUDIO_PAUSE = "org.calvelin.church.Audio.pause";         //일시정지
    public static final String AUDIO_STOP = "org.calvelin.church.Audio.stop";           //재생중지
    public static final String AUDIO_PROGRESS_START = "org.calvelin.church.Audio.progress_start";
    public static final String AUDIO_PROGRESS_STOP = "org.calvelin.church.Audio.progress_stop";
    public static final String AUDIO_HANDLER = "org.calvelin.church.Audio.handler";
    public static final String NOTI_PLAY = "org.calvelin.church.Audio.noti_play";       //노티피케이션 플레이 버튼
    public static final String NOTI_CLOSE = "org.calvelin.church.Audio.noti_close";     //노티피케이션 닫기 버튼

    private AudioManager mAudioManager;
    private TelephonyManager mTelMan;                           //전화받을때 멈춤, 받지 않을때 다시 재생위한 telephonyManager
    private PlayVO mPlayVO;
    /**
     * Created in setPlayerInit and released and set to null only in onDestroy; most methods use it
     * without a null check, so they need the service to be between onCreate and onDestroy.
     */
    public MediaPlayer mPlayer = null;                          //오디오 플레이어.
    /**
     * Stays 0 until Play first builds and posts the full control notification, then 1 so later
     * Play calls only swap the button image; onConfigurationChanged rebuilds only when it is 1.
     */
    private int notiCheck = 0;                                  //노티피케이션 알림 표시판

    /**
     * Set to 1 by the error listener; while it is 1, Play shows only a network-error toast, and
     * setPlay clears it before loading a new item.
     */
    private int errorCheck = 0;
    /**
     * Is 1 only while playback is paused by a ringing call, so the end of the call resumes it and
     * Pause keeps the call listener registered meanwhile.
     */
    private int Phone_state = 0;                                //전화 상태를 체크한다. 전화가 오면 일시정지 시키기 위함.
    private RemoteViews mRemoteViews;
    /**
     * True from onPrepared until a new load, a player error or setServiceStop; the notification
     * button, call, focus and headset paths check it before touching the player.
     */
    private boolean prepared = false;

    /**
     * Nothing in this class sets it to true; a caller sets it before seekTo so onSeekComplete
     * restarts playback, and that callback clears it again.
     */
    public boolean wasPlaying=false;
    /**
     * One id for the foreground notification and every later notify call, so each update replaces
     * the same notification.
     */
    private int NOTIFICATION_open = 111222333;
    private int NOTIFICATION_close = 0;
    private Notification notification;
    /**
     * The current time cut to an int in onCreate; it serves as the request code of every
     * PendingIntent and as the notification's when value.
     */
    private int requestID;
    private NotificationManager mNM;

    //binder
    private final IBinder mBinder = new PlayLocalBinder();

    /*
    ---------------------------------------- AudioService ------------------------------------------------
     */
    @Override
    public void onCreate() {
        Log.i(TAG, "Service_onCreate");

        requestID = (int) System.currentTimeMillis();
        // Goes foreground at once with a bare notification; the player controls are added only
        // when Play first runs.
        startForeground();      //노티피케이션 시작

        setPlayerInit();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NOTI_PLAY);      //재생
        intentFilter.addAction(NOTI_CLOSE);     //닫기
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG); //유선이어폰

        // Stays registered for the whole life of the service and is unregistered in onDestroy.
        registerReceiver(mRecevier, intentFilter);

        mTelMan = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "Service_onDestroy");

        notiCheck=0;

        // Resetting before release stops any playback or pending prepare; after nulling,
        // getPlayMaxTime and getPlayPositionTime return an empty string.
        if(mPlayer!=null)
        {
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }

        unregisterReceiver(mRecevier);
        mTelMan.listen(mCallListener, PhoneStateListener.LISTEN_NONE);  //전화상태 멈춤으로 해야한다.
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.i(TAG, "Service_onConfigurationChanged");

        // Rebuilds only if Play has already shown the control notification; the progress tick is
        // stopped around the rebuild and restarted afterwards only while still playing.
        if (notiCheck == 1) {
            if (getPrepared() && isPlaying()) {
                mProgressHandler.removeMessages(0);
            }

            // 버전 < 24에서는 close 아이디로 포그라운드를 갱신하고, 그 외에는 포그라운드를 해제한 뒤 알림을 다시 연다.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                startForeground(NOTIFICATION_close, notification);
            } else {
                stopForeground(true);
            }

            // The play button shows the current state again.
            showNotification();
            // showNotification replaced the notification field, so the rebuilt content goes
            // foreground under the open id.
            startForeground(NOTIFICATION_open, notification);

            if(getPrepared() && isPlaying()) {
                mProgressHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start request adds nothing beyond onCreate; all control comes through the binder, and
        // the system will not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients cast this to PlayLocalBinder and call getService to reach the service's methods
        // directly within the same process.
        return mBinder;
    }


    /*
    ---------------------------------------- AudioService 관련 연동 ------------------------------------------------
     */
    public class PlayLocalBinder extends Binder
    {
        public AudioService getService() { return AudioService.this; }
    }


    /*
    ---------------------------------------- AudioService Nofication 관련 ------------------------------------------------
     */
    private void startForeground() {
        String NOTIFICATION_CHANNEL_ID = "AudioService";
        String channelName = "AudioService";

        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder;
        // Creating a channel whose id already exists does not add a second channel, so repeating
        // this on every call is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
            mNM.createNotificationChannel(chan);
            builder = new NotificationCompat.Builder(getApplicationContext(), chan.getId());
        } else {
            builder = new NotificationCompat.Builder(getApplicationContext());
        }

        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setTicker(getString(R.string.app_name));
        builder.setWhen(System.currentTimeMillis());

        // This first notification has no content views or tap action; it only keeps the service in
        // the foreground until Play replaces it.
        notification = builder.build();
        startForeground(NOTIFICATION_open, notification);
    }

    /**
     * Builds the full player notification into the notification field without posting it, so
     * callers must then pass it to startForeground or notify; it needs a PlayVO, since the remote
     * views read the title and subtitle.
     */
    private void showNotification() {
        String NOTIFICATION_CHANNEL_ID = "AudioService";
        String channelName = "AudioService";

        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
            mNM.createNotificationChannel(chan);
            builder = new NotificationCompat.Builder(getApplicationContext(), chan.getId());
        } else {
            builder = new NotificationCompat.Builder(getApplicationContext());
        }

        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setTicker(getString(R.string.app_name));
        builder.setWhen(requestID);

        Intent notificationIntent = new Intent(AudioService.this, MainActivity.class);
        // Tapping the notification body opens MainActivity; FLAG_UPDATE_CURRENT keeps one
        // PendingIntent per request code and refreshes its extras.
        PendingIntent intent = PendingIntent.getActivity(AudioService.this, requestID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(intent);

        notification = builder.build();

        RemoteViews rViews = getRemoteViews();
        // The button icon follows the player: the pause image while playing, the play image
        // otherwise.
        rViews.setImageViewResource(R.id.noti_audio_play_bt, isPlaying() ? R.drawable.audio_pause : R.drawable.audio_playbt);
        notification.contentView = rViews;
    }

    /**
     * The RemoteViews object is made once and reused, but click targets and texts are set again on
     * each call so they follow the current PlayVO. The play and close PendingIntents share
     * requestID yet stay distinct because their intent actions differ.
     */
    private RemoteViews getRemoteViews() {
        if(mRemoteViews == null)
            mRemoteViews = new RemoteViews(getPackageName(), R.layout.view_audio_noti);

        Intent playIntent = new Intent(NOTI_PLAY);
        PendingIntent playPendingIntent = PendingIntent.getBroadcast(this, requestID, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent closeIntent = new Intent(NOTI_CLOSE);
        PendingIntent closePendingIntent = PendingIntent.getBroadcast(this, requestID, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mRemoteViews.setOnClickPendingIntent(R.id.noti_audio_play_bt, playPendingIntent);
        mRemoteViews.setOnClickPendingIntent(R.id.noti_audio_close_bt, closePendingIntent);

        mRemoteViews.setTextViewText(R.id.noti_audio_title, getTitle());
        mRemoteViews.setTextViewText(R.id.noti_audio_subtitle, getSubTitle());

        return mRemoteViews;
    }

    /*
    ---------------------------------------- AudioService MediaPlayer 관련 ------------------------------------------------
     */
    private void setPlayerInit() {
        // Listeners are attached only when a new player is made, so repeated calls keep the
        // existing player and its listeners.
        if(mPlayer == null)
        {
            mPlayer = new MediaPlayer();

            mPlayer.setOnCompletionListener(mOnComplete);
            mPlayer.setOnSeekCompleteListener(mOnSeekComplete);
            mPlayer.setOnErrorListener(mOnError);
            mPlayer.setOnPreparedListener(mediaPrepared);
        }
    }


    /**
     * Expects a prepared player; within this class it is called from onPrepared and, after a
     * prepared check, from the notification play button and the end of a call.
     */
    public void Play() {
        if(errorCheck == 0) {
            mPlayer.start();

            // The first call builds the full notification and promotes it to the foreground; later
            // calls only switch the button to the pause image and post it again.
            if (notiCheck == 0) {
                showNotification();
                startForeground(NOTIFICATION_open, notification);

                mNM.notify(NOTIFICATION_open, notification);
                notiCheck = 1;
            } else {
                RemoteViews remoteViews = getRemoteViews();
                remoteViews.setImageViewResource(R.id.noti_audio_play_bt, R.drawable.audio_pause);
                notification.contentView = remoteViews;
                mNM.notify(NOTIFICATION_open, notification);
            }

            //재생시작 액티비티 전달
            Intent intent = new Intent(AUDIO_PLAY);
            sendBroadcast(intent);

            // 전화 오면 멈추기 위함
            mTelMan.listen(mCallListener, PhoneStateListener.LISTEN_CALL_STATE);

            // 포커스를 받아 준다.
            mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

            // Starts the self-rescheduling tick, replacing any chain already running. Every stop
            // path calls removeMessages(0), which removes all pending ticks.
            mProgressHandler.removeMessages(0);
            mProgressHandler.sendEmptyMessageDelayed(0, 1000);

        }
        else {
            // After a player error Play stays blocked until setPlay loads an item again.
            setToast(R.string.network_error);
        }
    }

    /**
     * Shared by the notification buttons, call ringing, focus loss, headset unplug and completion,
     * so each of them updates the notification, broadcasts AUDIO_PAUSE and stops the progress tick
     * the same way.
     */
    public void Pause() {
        mPlayer.pause();

        //현재 재생상태 -> 일시정지 상태 이미지변경
        RemoteViews rViews = getRemoteViews();
        rViews.setImageViewResource(R.id.noti_audio_play_bt, R.drawable.audio_playbt);
        notification.contentView = rViews;
        mNM.notify(NOTIFICATION_open, notification);

        //정지상태 전달
        Intent intent = new Intent(AUDIO_PAUSE);
        sendBroadcast(intent);

        if(Phone_state == 0) {
            // 전화로 멈춘 상태가 아니면 전화상태 감시를 해제한다
            mTelMan.listen(mCallListener, PhoneStateListener.LISTEN_NONE);
        }

        mProgressHandler.removeMessages(0);
    }

    /**
     * 새로운 파일을 로드한다.
     * @param playVO 재생할 항목
     */
    public void setPlay(PlayVO playVO) {
        // Clearing errorCheck first lets Play work for the new item even after an earlier player
        // error.
        errorCheck = 0;
        this.mPlayVO = playVO;

        // A prepared item is paused first, so the notification and receivers show a paused state
        // while the new item loads.
        if(prepared)
            Pause();

        // 로딩 시작을 알린다
        sendBroadcast(new Intent(AUDIO_PROGRESS_START));
        // No progress ticks are sent while loading; Play starts them again after the prepared
        // callback.
        mProgressHandler.removeMessages(0);

        // Since setPlayerInit keeps an existing player, the same MediaPlayer is reused and reset
        // by setLoadMedia.
        setPlayerInit();
        setLoadMedia();
    }

    public boolean getPrepared() {
        return prepared;
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    public long getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    public long getDuration() {
        return mPlayer.getDuration();
    }

    /**
     * Both need a PlayVO already stored by setPlay.
     */
    public String getTitle() {
        return mPlayVO.getPlayTitle();
    }

    public String getSubTitle() {
        return mPlayVO.getPlaySubTitle();
    }

    public PlayVO getPlayVO() {
        return mPlayVO;
    }

    public String getPlayMaxTime() {
        // The duration is in milliseconds and is turned into display text by
        // CommonUtil.getChangeTime.
        if(mPlayer != null)
            return CommonUtil.getChangeTime(getDuration());

        return "";
    }

    public String getPlayPositionTime() {
        if(mPlayer != null)
            return CommonUtil.getChangeTime(getCurrentPosition());

        return "";
    }

    /**
     * If wasPlaying is true, onSeekComplete resumes playback once the seek finishes.
     */
    public void seekTo(int msec) {
        mPlayer.seekTo(msec);
    }

    private void setLoadMedia() {
        Log.d(TAG, "LoadMedia");

        // Cleared before the reset so no guarded path treats the player as ready while it loads.
        prepared = false;

        try {
            // reset is needed before setDataSource on a reused player. If any call below throws,
            // the error is logged, prepared stays false and AUDIO_PROGRESS_STOP ends the loading.
            mPlayer.reset();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setDataSource(mPlayVO.getPlayURL());
            mPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            sendBroadcast(new Intent(AUDIO_PROGRESS_STOP));
        } catch (IllegalStateException e) {
            e.printStackTrace();
            sendBroadcast(new Intent(AUDIO_PROGRESS_STOP));
        } catch (IOException e) {
            e.printStackTrace();
            sendBroadcast(new Intent(AUDIO_PROGRESS_STOP));
        }

    }


    /*
    ---------------------------------------- AudioService 라디오 프로그래스 핸들러 ------------------------------------------------
     */
    Handler mProgressHandler = new Handler() {
        // Created on the main thread with its looper, so ticks run there. Each message schedules
        // the next one a second later before broadcasting AUDIO_HANDLER, so one message keeps the
        // chain going until removeMessages(0) drops the pending one.
        @Override
        public void handleMessage(Message msg) {
            mProgressHandler.sendEmptyMessageDelayed(0, 1000);

            Intent intent = new Intent(AUDIO_HANDLER);
            sendBroadcast(intent);
        }
    };


    /*
    ---------------------------------------- AudioService MediaPlayer EVENT 관련 ------------------------------------------------
     */
    //방송 준비가 끝나는 시점
    private MediaPlayer.OnPreparedListener mediaPrepared = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer player) {
            // Ends the loading indicator started by setPlay.
            Intent intent = new Intent(AUDIO_PROGRESS_STOP);
            sendBroadcast(intent);

            prepared = true;

            // Every successful load starts playing at once, with no separate call from the client.
            Play();
        }
    };

    //플레이가 완료된 시점
    private MediaPlayer.OnCompletionListener mOnComplete = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
            // Pause updates the notification and stops the tick; seeking to 0 rewinds so a later
            // Play starts from the beginning, and AUDIO_STOP reports the end of the item.
            Pause();
            mPlayer.seekTo(0);
            mProgressHandler.removeMessages(0);

            Intent intent = new Intent(AUDIO_STOP);
            sendBroadcast(intent);
        }
    };

    //플레이 에러 발생 - 주로 네트워크, 방송 파일 확인
    private MediaPlayer.OnErrorListener  mOnError = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer player, int what, int extra) {
            Log.d(TAG, "onPlayerError");
            setToast(R.string.network_error);

            // errorCheck blocks Play until the next setPlay, and prepared false makes every
            // guarded pause or resume path skip the player.
            errorCheck = 1;
            prepared = false;

            if(getPrepared())
                mPlayer.pause();

            mProgressHandler.removeMessages(0);

            // Any player error broadcasts AUDIO_STOP and asks the service to stop.
            setServiceStop();
            // Handled here: returning true keeps MediaPlayer from calling mOnComplete on the errored player.
            return true;
        }
    };

    //탐색시점 완료
    private MediaPlayer.OnSeekCompleteListener mOnSeekComplete = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer player) {
            if(wasPlaying) {
                mPlayer.start();
                wasPlaying = false;
            }
        }
    };


    /*
    ---------------------------------------- AudioService 전화 및 상태 관련 ------------------------------------------------
     */
    //전화 체크용
    PhoneStateListener mCallListener = new PhoneStateListener() {
        // Registered in Play and kept by Pause only when a call caused the pause, so it is still
        // active to see that call end.
        public void onCallStateChanged(int state, String incomingNumber) {
            switch(state) {
                case TelephonyManager.CALL_STATE_IDLE:          //전화상태 멈춤
                    System.out.println("CALL_STATE_IDLE");

                    // Resumes only a pause this listener caused, not one the user chose.
                    if(getPrepared()) {
                        if (Phone_state == 1) {
                            Phone_state = 0;
                            Play();
                        }
                    }
                    break;

                case TelephonyManager.CALL_STATE_RINGING:       //전화 벨이 울릴때
                    System.out.println("CALL_STATE_RINGING");

                    // A call that rings while playback is already paused leaves Phone_state at 0,
                    // so the end of that call does not start playback.
                    if(getPrepared())
                    {
                        if(isPlaying())
                        {
                            Phone_state = 1;
                            Pause();
                        }
                    }
                    // 이어서 OFFHOOK 로그도 출력된다

                case TelephonyManager.CALL_STATE_OFFHOOK:       //통화중
                    System.out.println("CALL_STATE_OFFHOOK");
                    break;
            }
        }
    };

    /**
     * Called because Play requests focus with this service as listener; both permanent and
     * transient loss pause a prepared player, and a duck request leaves playback running.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch(focusChange)
        {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:       //처리하지 않음
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:                //일시정지
            case AudioManager.AUDIOFOCUS_LOSS:                          //미디어 멈춤
                if (getPrepared())
                    Pause();

                break;
        }
    }

    /*
    ---------------------------------------- AudioService 각종 리시버 ------------------------------------------------
     */
    private BroadcastReceiver mRecevier = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The play button toggles: it pauses while playing and otherwise plays only if an item
            // is prepared.
            if(intent.getAction().equals(NOTI_PLAY)) {
                if(isPlaying()) {
                    Pause();
                }else {
                    if(prepared) {
                        Play();
                    }
                }
            }else if(intent.getAction().equals(NOTI_CLOSE)) {
                // Pause first so the notification and listeners see the paused state before
                // AUDIO_STOP. A player still loading or after an error cannot be paused.
                if(prepared)
                    Pause();
                setServiceStop();

            }else if(intent.getAction().equalsIgnoreCase(Intent.ACTION_HEADSET_PLUG)) {

                // Wired headset broadcasts carry state 0 on unplug, and only that case acts,
                // pausing a prepared player that is playing; plugging in does not resume. The
                // sticky broadcast delivered when the receiver registers does nothing, because
                // prepared is still false then.
                if (intent.hasExtra("state")) {
                    if (intent.getIntExtra("state", 0) == 0) { // 이어폰 제거
                        if (getPrepared()) {
                            if (isPlaying()) {
                                Pause();
                            }
                        }
                    } else if (intent.getIntExtra("state", 0) == 1) { // 이어폰삽입
                    } else {
                    }
                }
            }
        }
    };


    /*
    ---------------------------------------- AudioService 토스트 메세지 관련 ------------------------------------------------
     */
    public void setToast(int message){
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void setToast(String message){
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void setToastLong(int message){
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void setToastLong(String message){
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * AUDIO_STOP goes out before stopSelf; stopSelf does not end the service while clients are
     * still bound, and clearing prepared keeps guarded paths away from the player.
     */
    private void setServiceStop() {
        Intent intent = new Intent(AUDIO_STOP);
        sendBroadcast(intent);
        stopSelf();
        prepared = false;
    }
}
