/*
 * Shows the detail of one stored message picked by an intent extra, offers copy, forward and
 * revoke from the toolbar menu, and plays the message when it is a voice message. Lazy bind
 * properties load the message from db by id, parse its voice JSON and find the views after the
 * layout is set. onCreateEx draws the item, starts listening for call state and starts the voice
 * download and play. onResumeEx and onPauseEx register and unregister the proximity sensor, which
 * switches the speakerphone, and a ringing call pauses playback. onDestoryEx stops audio and
 * removes the call listener.
 */
@file:JvmName("MsgDetailActivityKt")

package com.belnetia.teamin.actvity

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.util.Log
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.belnetia.teamin.customView.ActCompat
import com.belnetia.teamin.model.db
import com.belnetia.teamin.model.DownloadFid
import com.belnetia.teamin.model.MsgType
import com.belnetia.teamin.model.MsgVoice
import com.belnetia.teamin.model.api
import com.belnetia.teamin.util.AudioUtil
import com.belnetia.teamin.view.Chat_list_item
import com.belnetia.teamin.view.PopListMenu
import com.belnetia.teamin.view.View_toolbar
import com.pelsazo.zzb.R
import rxaa.df.Clip
import rxaa.df.df
import rxaa.df.FileExt
import rxaa.df.Json
import rxaa.df.getAudioManager
import rxaa.df.gone
import rxaa.df.getPowerManager
import rxaa.df.getSensorManager
import rxaa.df.show
import rxaa.df.onClick
import rxaa.df.ActivityEx

class MsgDetailActivity : ActCompat(), SensorEventListener {
    /**
     * Filled from the intent set by _MsgDetailActivity; when absent, msg stays null and every
     * msg-guarded action does nothing.
     */
    var msgId by getStringExtra()

    /**
     * Takes the first stored message whose _id equals msgId.
     */
    val msg by bind { msgId?.let { db.zzMsg.where{ msg->eq(msg._id,it  ) }.connect { first() }  } }
    /**
     * Only voice-type messages get a MsgVoice parsed from their txt JSON; any other type gives
     * null, which hides viewPlay and blocks startSound and pauseSound.
     */
    val msgVoice by bind { msg?.takeIf { it.type ==MsgType.voice }?.let {Json.jsonToObj(it.txt, MsgVoice()) }}

    val audioManager by bind { getAudioManager() }

    val _sensorManager by bind { getSensorManager() }
    /**
     * Null when there is no sensor manager or the device has no proximity sensor.
     */
    val mProximiny by bind { _sensorManager?.getDefaultSensor(Sensor.TYPE_PROXIMITY) }
    val popMenu by bind {
        PopListMenu(this)
                .addItem("复制") {
                    msg?.let {
                        Clip.copy(it.contentText,this)
                        df.msg("已复制到粘贴板")
                    }
                }
                .addItem("转发") {
                    msg?.let {
                        startActivity(_ShareSelectActivity(it.contentText,it))
                    }
                }
                .addItem("撤销") {
                    // The local cancel and finish run only inside the callback given to async,
                    // after the msgCancel request chain for this message id.
                    msg?.let{msg-> api.msgCancel(msg._id).msg(true).async{
                        msg.cancel()
                        finish()
                    }}
                }
    }
    val viewToolbar by bind {
        View_toolbar(getContext(), find(R.id.viewToolbar), "详细")
                .setMenu(popMenu,true)
    }

    val window_layout by bind { find<LinearLayout>(R.id.window_layout) }
    val msg_container by bind { find<LinearLayout>(R.id.msg_container) }
    val viewChatItem by bind { Chat_list_item( getContext(), find(R.id.viewChatItem)) }
    val ll_task_todo by bind { find<LinearLayout>(R.id.ll_task_todo) }
    val viewBotButton by bind { find<LinearLayout>(R.id.viewBotButton)
            .render { gone } }
    val icon_task by bind { find<ImageView>(R.id.icon_task) }
    val text_task by bind { find<TextView>(R.id.text_task)
            .render {} }
    val viewAddApprove by bind { find<LinearLayout>(R.id.viewAddApprove) }
    val textViewApprove by bind { find<TextView>(R.id.textViewApprove)
            .render {  }}
    /**
     * Visible only when msgVoice was parsed.
     */
    val viewPlay by bind { find<LinearLayout>(R.id.viewPlay).render { if(msgVoice==null)gone else show }     }
    val imagePlay by bind { find<ImageView>(R.id.imagePlay)
            .onClick {startSound()}
    }
  val TAG:String ="wwwwwwwwwwwwwwwwww"

    /**
     * Only the ringing state acts, by pausing playback; idle and off-hook just log.
     */
    internal var phoneLister: PhoneStateListener = object : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, incomingNumber: String) {
            Log.i(TAG, "[Listener]电话号码:" + incomingNumber!!)
            when (state) {
                TelephonyManager.CALL_STATE_RINGING -> {
                    pauseSound()
                    Log.i(TAG, "[Listener]等待接电话:" + incomingNumber!!)
                }
                TelephonyManager.CALL_STATE_IDLE -> {
                    Log.i(TAG, "[Listener]电话挂断:" + incomingNumber!!)
                }
                TelephonyManager.CALL_STATE_OFFHOOK -> {
                    Log.i(TAG, "[Listener]通话中:" + incomingNumber!!)
                }
                else -> {
                }
            }
            super.onCallStateChanged(state, incomingNumber)
        }
    }

    override fun onSensorChanged(se: SensorEvent?) {
        se?.apply {

            // speaker on only while nothing is near the proximity sensor
            if (values[0] == mProximiny?.maximumRange) {
                // With a maximumRange of 5.0, a reading of 5.0 turns the speaker on and a reading
                // of 0.0 turns it off.
                FileExt.setSpeakerphoneOn(true)
            } else {
                FileExt.setSpeakerphoneOn(false)
            }

        }

    }
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }


    /**
     * The layout must be set before renderAll and the lazy view lookups; the message is shown at
     * position 0, then call listening and automatic playback start.
     */
    override fun onCreateEx( ) {
        setContentView(R.layout.activity_msg_detail)
        renderAll()

        msg?.apply {
            viewChatItem.showItem(this, 0)
        }

        listenPhone()
        startSound()
    }
    override fun onPreDraw() {
    }


    internal fun pauseSound() {
        // Acts only for a loaded voice message with a non-empty fid while the player reports it is
        // playing.
        if(msg!=null && msg!!.fid!="" && msgVoice!=null && AudioUtil.getInstence().isPlaying ) {
            AudioUtil.getInstence().startPlaying(imagePlay ,DownloadFid.fidMenu(msg!!.fid).toString(),null)
        }
    }
    fun stopSound() {
        AudioUtil.getInstence().stopPlaying()
    }

    fun startSound() {
        if(msg!=null && msg!!.fid!="" && msgVoice!=null) {
            // Same path as tapping imagePlay: fetches the sound for this fid and ties it to that
            // view.
            DownloadFid(msg!!.fid).activity(getContext()).downSound(imagePlay)
        }
    }
    internal fun listenPhone() {
        val telephony = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        telephony.listen(phoneLister, PhoneStateListener.LISTEN_CALL_STATE)
    }
    internal fun cancelPhone() {
        val telephony = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Undoes listenPhone with the same listener object, which is why phoneLister is kept in a
        // field.
        telephony.listen(phoneLister, PhoneStateListener.LISTEN_NONE)
    }


    override fun onResumeEx() {
        _sensorManager?.apply {
            // Paired with onPauseEx, so the sensor drives the speaker only while the screen is in
            // the foreground.
            registerListener(this@MsgDetailActivity, mProximiny,
                    SensorManager.SENSOR_DELAY_NORMAL)
        }
    }
    override fun onPauseEx() {
        _sensorManager?.unregisterListener(this)
        getPowerManager().apply {
                // If the screen has turned off, playback is left running; only leaving with the
                // screen on pauses it.
                if(isScreenOn())
                    pauseSound()
        }
    }
    override fun onDestoryEx() {
        stopSound()
        cancelPhone()
    }
}


/**
 *组织通知消息详情
 */
fun Context?._MsgDetailActivity(msgId: String) = ActivityEx.newIntent<MsgDetailActivity>(this,
    {
      // The msgId extra set here is what getStringExtra reads back in the activity.
      this.msgId=msgId
  })
