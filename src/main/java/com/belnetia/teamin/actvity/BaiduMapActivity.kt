/*
 * Shows a Baidu map centred either on a point passed in or on the device position, with one
 * marker. With no point, the toolbar offers a send button that hands the current location to a
 * callback and closes the screen. With a point, it offers a menu to share or cancel the message.
 * Location comes from the shared Loca object: a one-shot listener is placed on Loca.onRecvLocation
 * and then Loca.start() is called. The activity's resume, pause and destroy hooks are passed on to
 * the map view.
 */
package com.belnetia.teamin.actvity

import android.content.Context
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView

import com.baidu.location.BDLocation
import com.baidu.location.BDLocationListener
import com.baidu.mapapi.map.BitmapDescriptor
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.model.LatLng
import com.belnetia.teamin.customView.ActCompat
import com.belnetia.teamin.model.Loca
import com.belnetia.teamin.model.api
import com.belnetia.teamin.model.zz_msg
import com.belnetia.teamin.view.PopListMenu
import com.belnetia.teamin.view.View_toolbar

import com.pelsazo.zzb.R

import rxaa.df.ActivityEx
import rxaa.df.Func1
import rxaa.df.df
import rxaa.df.onClick

/**
 * The callback given to addIntentPara casts the activity it receives and copies the arguments into
 * its fields. A null point selects send mode in onCreateEx.
 */
fun Context?._BaiduMapActivity(point: LatLng?, msg: zz_msg?, onSend: Func1<BDLocation>? = null): Intent {
    val inte = Intent(this, BaiduMapActivity::class.java)
    ActivityEx.addIntentPara(inte) { act ->
        val act1 = act as BaiduMapActivity
        act1.mOnSend = onSend
        act1.mPoint = point
        act1.mMsg = msg
    }
    return inte
}

class BaiduMapActivity : ActCompat() {
    internal var mOnSend: Func1<BDLocation>? = null
    internal var mPoint: LatLng? = null
    var mMsg: zz_msg? = null
    /**
     * The second item calls msgCancel on the server. Only in its async block is the message marked
     * cancelled and the screen finished.
     */
    val popMenu by bind({
        PopListMenu(this)
                .addItem("转发") {
                    mMsg?.let { msg -> startActivity(_ShareSelectActivity(msg.contentText, msg)) }
                }
                .addItem("撤销") {

                    mMsg?.let { msg ->
                        api.msgCancel(msg._id)
                                .msg(true).async {
                                    msg.cancel()
                                    finish()
                                }
                    }
                }
    }
    )
    val viewToolbar: View_toolbar by bind({ View_toolbar(context as AppCompatActivity, find<View>(R.id.viewToolbar), "位置") })
    val bmapView: MapView by bind({ find<MapView>(R.id.bmapView) })
    /**
     * Tapping the icon recentres on the cached position and then asks for a fresh fix.
     */
    val imageViewMy: ImageView by bind({ find<ImageView>(R.id.imageViewMy).onClick { myLocation() } })
    internal var mark1 = BitmapDescriptorFactory
            .fromResource(R.drawable.team_star)
    private var mRecvListener: BDLocationListener? = null

    internal fun RePos() {
        // Assigning the listener replaces any earlier one. It clears itself after the first
        // callback, so each call gives at most one update.
        mRecvListener = object : BDLocationListener {
            override fun onReceiveLocation(arg0: BDLocation?) {
                InitMyPos(arg0)
                Loca.onRecvLocation = null
            }
        }
        Loca.onRecvLocation = mRecvListener
        Loca.start()
    }

    internal fun InitMyPos(location: BDLocation?) {

        // A null location changes nothing on the map.
        if (location != null) {
            var x = location!!.longitude
            var y = location.latitude
            var locData = MyLocationData.Builder().accuracy(location!!.radius)
                    .direction(location.direction).latitude(y)
                    .longitude(x).build()
            bmapView.map.setMyLocationData(locData)

            // The map is cleared before the marker is added, so only one marker remains after each
            // update.
            bmapView.map.clear()

            // A given mPoint wins over the device position: the map moves to mPoint even though
            // the location data set above still reflects the device.
            this.mPoint?.let {
                moveMap(it.longitude, it.latitude);
                addIcon(it, mark1)
            } ?: {
                moveMap(x, y);
                addIcon(x, y, mark1)
            }()
        }

    }

    /**
     * x is longitude and y is latitude, but LatLng takes latitude first. So moveMap(116.4, 39.9)
     * centres on LatLng(39.9, 116.4).
     */
    internal fun moveMap(x: Double, y: Double) {

        val ll = LatLng(y, x)
        val u = MapStatusUpdateFactory.newLatLng(ll)
        bmapView.map.animateMapStatus(u)
    }

    //添加一个点
    internal fun addIcon(point: LatLng, icon: BitmapDescriptor): Marker {
        val option = MarkerOptions()
                .position(point)
                .icon(icon)
        return bmapView.map.addOverlay(option) as Marker
    }

    internal fun addIcon(x: Double, y: Double, icon: BitmapDescriptor): Marker {
        val point = LatLng(y, x)
        return addIcon(point, icon)
    }


    private fun myLocation() {
        //移动到自己的位置
        InitMyPos(Loca.myPos)
        //定位监听
        RePos()
    }

    private fun onSendClick() {
        // Sending needs a cached position. Until Loca.myPos is set, only a notice is shown and the
        // screen stays open.
        if (Loca.myPos == null) {
            df.msg("正在定位中...")
        } else {
            mOnSend?.run(Loca.myPos)
            finish()
        }
    }

    override fun onCreateEx() {


        setContentView(R.layout.activity_baidu_map)
        renderAll()


        // A null mPoint means the user picks their own location to send; otherwise the screen
        // shows an existing message's location.
        if (mPoint == null)
            viewToolbar.setRightButton("发送") {
                onSendClick()
            }
        else {


            viewToolbar.setMenu(popMenu, true)
        }

        var u = MapStatusUpdateFactory.zoomTo(17.0f);
        bmapView.map.animateMapStatus(u);

        bmapView.map.isMyLocationEnabled = true
        bmapView.map.setOnMapTouchListener {  }

        // This draws the cached position at once and then starts a fresh location request.
        myLocation()


    }

    override fun onPreDraw() {


    }

    override fun onResumeEx() {
        bmapView.onResume()
    }

    override fun onPauseEx() {
        bmapView.onPause()
    }

    override fun onDestoryEx() {
        // Errors from the map view's destroy are caught and printed, so closing the screen does
        // not crash.
        if (Loca.onRecvLocation === mRecvListener) {
            Loca.onRecvLocation = null
            Loca.stop()
        }
        try {
            bmapView.onDestroy()
        } catch (e:Exception
        ) {
            e.printStackTrace()
        }
    }
}
