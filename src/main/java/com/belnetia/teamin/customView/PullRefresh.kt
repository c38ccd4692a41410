/*
 * Wraps one scrolling child, an AdapterView or a ScrollView, in a RelativeLayout. Pulling down at
 * the top reveals an inflated header, and pulling up at the bottom reveals a footer; releasing far
 * enough runs a listener. onFinishInflate appends the header and footer as the last two children,
 * and the first onLayout records their resting positions, parks them outside the bounds and
 * replays any moves queued before layout. onInterceptTouchEvent asks isRefreshViewScroll whether a
 * vertical drag belongs to this layout, and onTouchEvent then drags the header or footer plus the
 * content children and on release either starts a refresh or slides back. Callers end a refresh
 * with RefreshHeaderComplete or RefreshFooterComplete.
 */
package com.belnetia.teamin.customView

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.pelsazo.zzb.R
import rxaa.df.animator
import rxaa.df.gone
import rxaa.df.hide
import rxaa.df.logException
import rxaa.df.px2dp
import rxaa.df.show
import kotlin.math.abs

class PullRefresh : RelativeLayout {

    /**
     * Header and footer states use only the first three values; mPullState uses only the last
     * three and stays PULL_NOT_STATE until the first intercepted drag.
     */
    enum class PullState {
        PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, PULL_UP_STATE, PULL_DOWN_STATE, PULL_NOT_STATE
    }


    /**
     * Both flags are read in isRefreshViewScroll and onTouchEvent, so once set, drags in that
     * direction are never intercepted; nothing clears them.
     */
    private var disableFooter = false
    private var disableHeater = false
    /**
     * Zero doubles as the not-yet-laid-out marker: onLayout does its setup only while this is 0,
     * and setHeaderY/setFooterY queue their work instead of animating.
     */
    private var footerStartY = 0

    /**
     * Header y when fully shown, taken from its first layout position; its hidden y is this minus
     * mHeaderViewHeight.
     */
    private var headerStartY = 0
    private var initList: ArrayList<() -> Unit>? = null

    private var mAdapterView: AdapterView<*>? = null
    private var mFooterText: TextView? = null
    private var mFooterView: View? = null
    private var mFooterViewHeight: Int = 0
    private var mHeaderText: TextView? = null
    private var mHeaderView: View? = null
    private var mHeaderViewHeight: Int = 0
    /**
     * Raw screen coordinates from ACTION_DOWN; onTouchEvent advances mLastMotionY on each move,
     * while mLastMotionX stays at the down position so horizontal drift is measured from the
     * start.
     */
    private var mLastMotionX: Int = 0
    private var mLastMotionY: Int = 0
    private var mOnFooterRefreshListener: ((PullRefresh) -> Unit)? = null

    private var mOnHeaderRefreshListener: ((PullRefresh) -> Unit)? = null
    private var mScrollView: ScrollView? = null
    /**
     * Shared by header and footer once pulled past the threshold.
     */
    internal val refreshStr = "释放刷新"
    internal val refreshingStr = "加载中......"
    val animTime = 150L
    private var mHeaderState: PullState = PullState.PULL_TO_REFRESH
    private var mFooterState: PullState = PullState.PULL_TO_REFRESH
    private var mPullState: PullState = PullState.PULL_NOT_STATE
    /**
     * Content children, meaning every child except the last two, which move with the header or
     * footer; viewStartY holds each one's laid-out y at the same index as the base for animated
     * offsets.
     */
    private val viewList = ArrayList<View>()
    private var viewStartY = ArrayList<Float>()

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)


    fun disableFooter(): PullRefresh {
        disableFooter = true
        return this
    }

    fun disableHeader(): PullRefresh {
        disableHeater = true
        return this
    }


    /**
     * Header must be added before footer: the last two children are treated as header and footer
     * and everything before them as content.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        //添加头部视图
        addHeaderView()
        //添加底部视图
        addFooterView()
        initContentAdapterView()
    }


    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        var isIntercept = false
        val y = e.rawY.toInt()
        val x = e.rawX.toInt()
        when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                mLastMotionY = y
                mLastMotionX = x
                // If the layout was resized after the first onLayout, re-derives the footer's
                // revealed y from the current height and parks the footer just below the bottom
                // again.
                if (footerStartY > 0 && height > mFooterViewHeight) {
                    val footerStartYnew = headerStartY + height - mFooterViewHeight
                    if (footerStartY != footerStartYnew) {
                        footerStartY = footerStartYnew
                        mFooterView!!.y = (headerStartY + height).toFloat()
                    }
                }
            }
            MotionEvent.ACTION_MOVE -> {
                // deltaY is measured from the down position because mLastMotionY is not updated
                // here; thresholds are in dp, and a true result from isRefreshViewScroll has
                // already set mPullState.
                val deltaY = y - mLastMotionY
                //忽略微小的竖直移动和明显的水平滑动
                if (abs(px2dp(deltaY)) < 3) {
                } else if (abs(px2dp(x - mLastMotionX)) > 8) {
                } else if (isRefreshViewScroll(deltaY)) {
                    isIntercept = true
                }
            }
        }
        return isIntercept
    }


    override fun onTouchEvent(event: MotionEvent): Boolean {

        val y = event.rawY.toInt()
        when (event.action) {
            // A header whose y has reached headerStartY is fully visible, so release starts a
            // refresh; otherwise it slides back out. The footer mirrors this with y at or above
            // footerStartY.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (!disableHeater && mPullState == PullState.PULL_DOWN_STATE) {
                    if (mHeaderView!!.y >= headerStartY) {
                        headerRefreshing()
                    } else {
                        hideHeader()
                    }
                } else if (!disableFooter && mPullState == PullState.PULL_UP_STATE) {
                    if (mFooterView!!.y <= footerStartY) {
                        footerRefreshing()
                    } else {
                        hideFooter()
                    }
                }
            }
            MotionEvent.ACTION_MOVE -> {
                // The first move after interception is measured from the ACTION_DOWN position, so
                // it includes the distance dragged during the slop check.
                val deltaY = y - mLastMotionY
                if (!disableHeater && mPullState == PullState.PULL_DOWN_STATE) {
                    headerPrepareToRefresh(deltaY)
                } else if (!disableFooter && mPullState == PullState.PULL_UP_STATE) {
                    footerPrepareToRefresh(deltaY)
                }
                mLastMotionY = y
            }
        }
        return super.onTouchEvent(event)
    }

    private fun addHeaderY(deltaY: Int) {
        mHeaderView!!.show

        // When dragging back up, movement stops once the header reaches its hidden y, headerStartY
        // minus its height.
        if (deltaY < 0 && mPullState == PullState.PULL_DOWN_STATE) {
            if (mHeaderView!!.y <= headerStartY - mHeaderViewHeight) {
                return
            }
        }

        // Header and content move by half the finger distance: a 100px header starting at -100
        // reaches 0, the release threshold, after a 200px drag. Pulling further down has no limit.
        mHeaderView!!.y = mHeaderView!!.y + deltaY * 0.5f

        viewList.forEach { it.y += deltaY * 0.5f }
    }

    private fun addFooterY(deltaY: Int) {
        mFooterView!!.show

        // Mirror of addHeaderY: moving the finger back down stops once the footer reaches its
        // hidden y, footerStartY plus its height.
        if (deltaY > 0 && mPullState == PullState.PULL_UP_STATE) {
            if (mFooterView!!.y >= footerStartY + mFooterViewHeight) {
                return
            }
        }


        mFooterView!!.y = mFooterView!!.y + deltaY * 0.5f
        viewList.forEach { it.y += deltaY * 0.5f }

    }

    /**
     * 头部刷新准备
     * 当拉伸超出头部时，mHeaderText变换文字
     *
     * @param deltaY 手指移动的距离
     */
    private fun headerPrepareToRefresh(deltaY: Int) {
        addHeaderY(deltaY)
        // Only the change into RELEASE_TO_REFRESH sets the text, while the pull label is rewritten
        // on every move below the threshold.
        if (mHeaderView!!.y >= headerStartY && mHeaderState != PullState.RELEASE_TO_REFRESH) {
            mHeaderText!!.text = refreshStr
            mHeaderState = PullState.RELEASE_TO_REFRESH
        } else if (mHeaderView!!.y < headerStartY) {
            mHeaderState = PullState.PULL_TO_REFRESH
            mHeaderText!!.text = "下拉刷新"
        }
    }


    /**
     * 底部刷新准备
     * 当拉伸超出底部时，mFooterText变换文字
     *
     * @param deltaY 手指移动的距离
     */
    private fun footerPrepareToRefresh(deltaY: Int) {
        addFooterY(deltaY)
        if (mFooterView!!.y <= footerStartY && mFooterState != PullState.RELEASE_TO_REFRESH) {
            mFooterText!!.text = refreshStr
            mFooterState = PullState.RELEASE_TO_REFRESH
        } else if (mFooterView!!.y > footerStartY) {
            mFooterState = PullState.PULL_TO_REFRESH
            mFooterText!!.text = "上拉刷新"
        }
    }

    /**
     * 头部刷新操作
     */
    fun headerRefreshing() {
        // Also callable from code; before the first layout the slide is queued until onLayout, but
        // state, text and listener take effect at once.
        setHeaderY(headerStartY)

        mHeaderState = PullState.REFRESHING
        mHeaderText!!.text = refreshingStr

        // Listener exceptions are logged and swallowed; the header stays REFRESHING until
        // RefreshHeaderComplete.
        if (mOnHeaderRefreshListener != null) {
            try {
                mOnHeaderRefreshListener!!.invoke(this)
            } catch (e: Throwable) {
                logException(e)
            }

        }

    }

    /**
     * 底部刷新操作
     */
    fun footerRefreshing() {
        // Slides the footer to its fully shown y and lifts the content by the footer height;
        // queueing and listener handling match headerRefreshing.
        setFooterY(footerStartY)

        mFooterState = PullState.REFRESHING
        mFooterText!!.text = refreshingStr

        if (mOnFooterRefreshListener != null) {
            try {
                mOnFooterRefreshListener!!.invoke(this)
            } catch (e: Throwable) {
                logException(e)
            }

        }

    }


    /**
     * 隐藏头部视图
     * 头部刷新完成操作，隐藏HeaderView视图
     */
    fun RefreshHeaderComplete() {
        // Ignored unless a header refresh is running, so calls during a pull or repeated calls
        // change nothing.
        if (mHeaderState == PullState.REFRESHING) {

            mHeaderState = PullState.PULL_TO_REFRESH
            hideHeader()
        }
    }

    private fun hideFooter() {

        // Footer goes to just below the bottom edge and content back to its start; hide is applied
        // after the footer animation ends.
        setFooterY(footerStartY + mFooterViewHeight) {
            mFooterView!!.hide
        }
    }

    private fun hideHeader() {
        setHeaderY(headerStartY - mHeaderViewHeight) {
            mHeaderView!!.hide
        }
    }

    /**
     * True from headerRefreshing until RefreshHeaderComplete; while either refresh runs,
     * isRefreshViewScroll refuses drags.
     */
    fun isHeaderRefresh(): Boolean {
        return mHeaderState == PullState.REFRESHING
    }

    fun isFooterRefresh(): Boolean {
        return mFooterState == PullState.REFRESHING
    }


    /**
     * 底部刷新完成
     * 执行后，隐藏FooterView视图
     */
    fun RefreshFooterComplete() {
        if (mFooterState == PullState.REFRESHING) {

            mFooterState = PullState.PULL_TO_REFRESH

            //隐藏
            hideFooter()
        }
    }

    private fun initListAdd(func: () -> Unit) {
        if (initList == null)
            initList = ArrayList()
        initList!!.add(func)
    }

    private fun setHeaderY(y: Int, onOk: () -> Unit = {}) {
        if (footerStartY == 0) {//初始化过程中设置y获取不到正确数据
            initListAdd {
                setHeaderY(y, onOk)
            }
        } else {
            mHeaderView!!.show
            // btom is the content offset from its start: with headerStartY 0 and header height
            // 100, showing (y 0) gives 100 so content sits below the header, and hiding (y -100)
            // gives 0.
            val btom = y - headerStartY + mHeaderViewHeight
            // Content animates to absolute positions from viewStartY, so any offset left by
            // half-speed dragging is replaced.
            viewList.forEachIndexed { index, view -> view.animator { y(viewStartY[index] + btom, animTime) } }
            // onOk waits only for the header's animation, not the content animations.
            mHeaderView?.animator { y(y.toFloat(), animTime) { onOk() } }
        }

    }

    private fun setFooterY(y: Int, onOk: () -> Unit = {}) {
        if (footerStartY == 0) {//初始化过程中设置y获取不到正确数据
            initListAdd {
                setFooterY(y, onOk)
            }
        } else {
            mFooterView!!.show
            // With footerStartY 920 and footer height 80, showing (y 920) gives -80 so content
            // rises above the footer, and hiding (y 1000) gives 0.
            val btom = y - footerStartY - mFooterViewHeight
            viewList.forEachIndexed { index, view -> view.animator { y(viewStartY[index] + btom, animTime) } }
            mFooterView?.animator { y(y.toFloat(), animTime) { onOk() } }
        }
    }

    fun setOnHeaderRefreshListener(headerRefreshListener: (PullRefresh) -> Unit): PullRefresh {
        mOnHeaderRefreshListener = headerRefreshListener
        return this
    }

    fun setOnFooterRefreshListener(footerRefreshListener: (PullRefresh) -> Unit): PullRefresh {
        mOnFooterRefreshListener = footerRefreshListener
        return this
    }



    /**
     * 是否应该由父View,即PullRefresh滑动
     *
     * @param deltaY , deltaY > 0 是向下运动,< 0是向上运动
     */
    private fun isRefreshViewScroll(deltaY: Int): Boolean {
        // During a refresh, drags always go to the children, so a second refresh cannot start.
        if (mHeaderState == PullState.REFRESHING || mFooterState == PullState.REFRESHING) {
            return false
        }
        if (mAdapterView != null) {
            // 子view(ListView or GridView)滑动到最顶端
            if (deltaY > 0) {
                if (disableHeater) return false
                // An adapter with no child views always allows pulling down.
                val child = mAdapterView!!.getChildAt(0) ?: return true.apply { mPullState = PullState.PULL_DOWN_STATE }
                // 如果首个元素的上边缘，距离父布局值为0,就说明ListView滑动到了最顶端，此时应该允许下拉刷新
                if (mAdapterView!!.firstVisiblePosition == 0 && child.top == 0) {
                    // 最顶端时，后续的操作应该是将header部分展示
                    mPullState = PullState.PULL_DOWN_STATE
                    return true
                }
                // Allows up to 8px between the first item's top and the list's top padding, which
                // covers padded lists.
                val top = child.top
                val padding = mAdapterView!!.paddingTop
                if (mAdapterView!!.firstVisiblePosition == 0 && Math.abs(top - padding) <= 8) {
                    mPullState = PullState.PULL_DOWN_STATE
                    return true
                }


            } else if (deltaY < 0) {
                // Returning here also skips the ScrollView check below.
                if (disableFooter) return false
                val lastChild = mAdapterView!!.getChildAt(mAdapterView!!.childCount - 1)
                // 没有子view时直接展示footer部分
                if (lastChild == null) {
                    mPullState = PullState.PULL_UP_STATE
                    return true
                }
                // 最后一个子view的Bottom不超过父view的高度
                if (lastChild.bottom <= height) {
                    val lastVisiblePosition = mAdapterView!!.lastVisiblePosition
                    //当最后一个可见item的position等于count-1时，表明已显示到最后一个item
                    if (lastVisiblePosition == mAdapterView!!.count - 1) {
                        mPullState = PullState.PULL_UP_STATE
                        return true
                    }
                }
            }
        }
        if (mScrollView != null) {
            // 子view(ScrollView)滑动到最顶端
            val child = mScrollView!!.getChildAt(0)
            if (deltaY > 0 && !disableHeater && mScrollView!!.scrollY == 0) {
                mPullState = PullState.PULL_DOWN_STATE
                return true
            } else if (deltaY < 0 && !disableFooter && child.measuredHeight <= height + mScrollView!!.scrollY) {
                mPullState = PullState.PULL_UP_STATE
                return true
            }
        }
        return false
    }


    /**
     * Header and footer are already appended, so a count below 3 means no content child, and
     * 0..count-3 skips them; if several AdapterView or ScrollView children exist, the last of each
     * kind is kept.
     */
    private fun initContentAdapterView() {
        val count = childCount
        if (count < 3) {
            throw IllegalArgumentException(
                    "PullRefreshl里至少需要包含一个View!")
        }

        for (i in 0..count - 3) {
            val view = getChildAt(i)
            viewList.add(view)
            viewStartY.add(0f)
            if (view is AdapterView<*>) {
                mAdapterView = view
            }
            if (view is ScrollView) {
                mScrollView = view
            }
        }
        if (mAdapterView == null && mScrollView == null) {
            throw IllegalArgumentException(
                    "至少要包含一个 AdapterView 或 ScrollView!")
        }
    }


    private fun addHeaderView() {
        mHeaderView = LayoutInflater.from(context).inflate(R.layout.refresh_header, this, false)
        mHeaderText = mHeaderView!!.findViewById<View>(R.id.pull_to_load_text) as TextView

        mHeaderView!!.gone
        // Measured before any layout pass so its height is known for the layout params and for the
        // parked position computed in onLayout.
        measureView(mHeaderView!!)
        mHeaderViewHeight = mHeaderView!!.measuredHeight

        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeaderViewHeight)

        addView(mHeaderView, params)
    }


    private fun addFooterView() {

        mFooterView = LayoutInflater.from(context).inflate(R.layout.refresh_footer, this, false)

        mFooterView!!.gone
        mFooterText = mFooterView!!.findViewById<View>(R.id.pull_to_load_text) as TextView
        measureView(mFooterView!!)
        mFooterViewHeight = mFooterView!!.measuredHeight
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mFooterViewHeight)



        addView(mFooterView, params)


    }


    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Runs once, on the first layout with a real height; footerStartY becoming non-zero marks
        // it done.
        if (mFooterView == null || height <= 0 || footerStartY != 0)
            return
        // With height 1000, header 100, footer 80 and header laid out at 0: footerStartY is 920,
        // the header is parked at -100 and the footer at 1000.
        headerStartY = mHeaderView!!.y.toInt()
        footerStartY = headerStartY + height - mFooterViewHeight
        mHeaderView!!.y = mHeaderView!!.y - mHeaderViewHeight
        mFooterView!!.y = (headerStartY + height).toFloat()

        var i = 0
        val count = childCount
        // Same index range as viewList, so viewStartY[i] matches viewList[i].
        while (i <= count - 3) {
            val view = getChildAt(i)
            viewStartY[i] = view.y
            i++
        }
        // Queued setHeaderY/setFooterY calls now see a non-zero footerStartY and animate instead
        // of queueing again.
        if (initList != null) {
            initList?.forEach { it.invoke() }
            initList?.clear()
            initList = null
        }


    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    private fun measureView(child: View) {


        var p: ViewGroup.LayoutParams? = child.layoutParams
        if (p == null) {
            p = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        // With a parent spec of 0, width is unconstrained unless a fixed width is set. Height is
        // exact for a fixed positive height and otherwise unconstrained, so measuredHeight is the
        // natural content height.
        val childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width)
        val lpHeight = p.height

        val childHeightSpec: Int

        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY)
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        }


        child.measure(childWidthSpec, childHeightSpec)
    }
}
